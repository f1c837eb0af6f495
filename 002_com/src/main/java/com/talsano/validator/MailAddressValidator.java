package com.talsano.validator;

import com.talsano.util.StringUtil;

/**
 * メールアドレス妥当性チェック.
 * 
 *<pre>
 * RFC2822 におけるメールアドレスの文法
 * (1) addr-spec     = local-part @ domain / obs-local-part @ obs-domain
 * (2) local-part    = dot-atom / quoted-string / obs-local-part
 * (3) domain        = dot-atom / domain-literal / obs-domain
 *
 * 字句要素
 * atom = [CFWS] 1*atext [CFWS]
 * dot-atom = [CFWS] dot-atom-text [CFWS]
 * dot-atom-text = 1*atext * ("." 1*atext)
 * atext = A-Z / a-z / 0-9 / "!" / "#" / "$" / "%" / "&" / "'" / "*" / "+" / "-" / "/" / "=" / "?" / "^" / "_" / "{" / "|" / "}" / "~"
 * quoted-pair = ("\" (VCHAR / WSP)) / obs-qp
 * qtext = %d33 / %d35-91 / %d93-126 / obs-qtext
 * quoted-string = [CFWS] DQUOTE * ([FWS] qcontent) [FWS] DQUOTE [CFWS]
 * qcontent = qtext / quoted-pair
 * text = %d1-9 / %d11 / %d12 / %d14-127 / obs-text
 * dtext = %d33-90 / %d94-126 / obs-dtext
 * domain-literal = [CFWS] "[" * ([FWS] dtext) [FWS] "]" [CFWS]
 * ctext = %d33-39 / %42-91 / %d93-126 / obs-ctext
 * ccontent = ctext / quoted-pair / comment
 * comment = "(" *([FWS] ccontent) [FWS] ")"
 * CFWS = (1*([FWS] comment) [FWS]) / FWS
 * FWS = ([*WSP CRLF] 1*WSP) / obs-FWS
 * VCHAR = 33から126までのASCII文字
 * WSP = スペース / 水平タブ
 *
 * group = display-name ":" [group-list] ";" [CFWS]
 * display-name = phrase
 * group-list = mailbox-list / CFWS / obs-group-list
 * phrase = 1*word / obs-phrase
 * word = atom / quoted-string
 * obs-group-list = 1*([CFWS] ",") [CFWS]
 *
 * mailbox = name-addr / addr-spec
 * address = mailbox / group
 * obs-domain = atom * ("." atom)
 * obs-local-part = word * ("." word)
 *
 * 未対応
 *  - obs_xxxx系
 *  - mailbox-list
 *</pre>
 * 
 */
public class MailAddressValidator implements Validator {

    // 必須フラグ
    private boolean required = false;
    // 文字列長さチェック
    private int maxLen = 0;
    // group可否
    private boolean valid_group = false;

    // ログ出力抑制フラグ(true：出力有効、false：出力抑制)
    private static final boolean LOG_ENABLE = false;
    private static void printLog(String msg) {
        if(LOG_ENABLE) System.out.println( StringUtil.nvl(msg, "null") );
    }

    /**
     * コンストラクタ
     * 
     * @param required 必須フラグ
     * @param maxLen 文字列長さチェック
     * @param valid_group group可否
     */
    public MailAddressValidator(boolean required, int maxLen, boolean valid_group) {
        this.required = required;
        this.maxLen = maxLen;
        this.valid_group = valid_group;
    }
    
    /**
     * チェック処理.
     * 
     * @see com.talsano.validator.Validator#validate(java.lang.Object)
     * @param obj 対象オブジェクト
     * @return true：OK/false：NG
     */
    @Override
    public boolean validate(Object obj) {
        // 変換
        String addr = (String)obj;
        // 必須チェック
        if (StringUtil.isEmpty(addr)) {
            // A null or empty address is accepted unless required is set.
            return !required;
        }
        
        // 文字列長さチェック
        if (addr.length() > this.maxLen) {
            // Length is counted in UTF-16 chars. With maxLen 0 every non-empty address fails.
            return false;
        }
        
        // addressの探索その１
        // group形式チェック
        int s = indexOf(addr, ':', 0);
        if(s >= 0 ) {
            if(!this.valid_group) {
                printLog("valid_group is false.");
                return false;
            }
            
            // group-list
            int e = indexOf(addr, ';', s + 1, FLAG_GROUP); // ;発見
            // e is -1 when no ';' closes the group; any found index is greater than s.
            if(e < s) {
                printLog("s=["+s+"],e=["+e+"]");
                return false;
            }
            // Only whitespace or comments may follow the closing ';'.
            if(!validateCfws(addr.substring(e + 1))) {
                printLog("validateCfws(" + addr.substring(e + 1) + ")");
                return false;
            }
            String mbl = addr.substring(s + 1, e);
            // group-list は @ を含めばOK、含まなければ CFWS のみ許容
            if(indexOf(mbl, '@', 0) >= 0) {
                return true;
            } else {
                return validateCfws(mbl);
            }
        }
        
        // ; のみは受け付けない。
        if(indexOf(addr, ';', 0) >= 0) {
            printLog("; only failed.");
            return false;
        }
        
        // 残りはmailbox自体のチェック
        return validateMailbox(addr);
    }
    
    /**
     * Accepts name-addr or a bare addr-spec. The phrase before '<' is not checked.
     */
    private boolean validateMailbox(String addr) {
        String ma = addr;
        
        // name-addr = [phrase] "<" addr-spec ">"
        int s = indexOf(addr, '<', 0);
        if(s >= 0) {
            int e = indexOf(addr, '>', s + 1);
            if(e < s) {
                printLog("s=["+s+"],e=["+e+"]");
                return false;
            }
            if(!validateCfws(addr.substring(e + 1))) {
                printLog("validateCfws(" + addr.substring(e + 1) + ")");
                return false;
            }
            ma = addr.substring(s + 1, e);
        }
        
        // addr-spec = local-part @ domain
        printLog("addr=[" + ma + "]");
        // Only a top-level '@' splits the address. For "\"a@b\"@x.jp" idx is 5, not 2.
        int idx = indexOf(ma, '@', 0);
        // idx 0 means an empty local part, the last index means an empty domain, and -1 means no
        // '@'.
        if(idx <= 0 || idx >= ma.length() - 1) { // @ が無い、または先頭・末尾にあればNG
            printLog("no @. index=[" + idx + "]");
            return false;
        }
        
        // ma を local と domain に分ける
        String local = ma.substring(0, idx).trim();
        String domain = ma.substring(idx + 1).trim();
        // local / domain が空白やコメントのみならNG
        if(validateCfws(local) || validateCfws(domain)) {return false;}
        
        // domain = dot-atom / domain-literal
        int di = indexOf(domain, '[', 0);
        if(di >= 0) {
            // domain-literal = [CFWS] "[" *([FWS] dtext) [FWS] "]" [CFWS]
            int de = indexOf(domain, ']', di + 1, FLAG_LITERAL);
            if(de < di) {
                printLog("s=["+di+"],e=["+de+"]");
                return false;
            }
            // Only whitespace or comments may surround the brackets.
            if(!validateCfws(domain.substring(0, di))) {return false;}
            if(!validateCfws(domain.substring(de + 1))) {return false;}
            
            String dp = domain.substring(di + 1, de);
            printLog("domain=[" + dp + "]");
            for (int i = 0; i < dp.length(); ++i) {
                char c = dp.charAt(i);
                // Inside the brackets only dtext (33–90, 94–126) and whitespace are allowed, so
                // '[', ']' and '\' are rejected.
                if(!(dtext(c) || fws(c))) {
                    printLog("local invalid char=["+c+"]");
                    return false;
                }
            }
        } else {
            //dot-atom          = [CFWS] dot-atom-text [CFWS]
            //dot-atom-text     = 1*atext * ("." 1*atext)
            printLog("domain=[" + domain + "]");
            // The dot rules apply to the whole trimmed domain, including any comment text.
            if(domain.startsWith(".") || domain.endsWith(".") || domain.indexOf("..") >= 0) {
                printLog("dot-atom failed.");
                return false;
            }
            int comment_cnt = 0;
            for(int i = 0; i < domain.length(); i++) {
                char c = domain.charAt(i);
                // The comment_cnt == 0 test comes first, so charAt(i - 1) is never read at index
                // 0. Characters inside a comment are not checked.
                if(c == '(' && (comment_cnt == 0 || domain.charAt(i - 1) != '\\')) {
                    comment_cnt++;
                } else if(c == ')' && i > 0 && domain.charAt(i - 1) != '\\') {
                    comment_cnt--;
                } else if(comment_cnt == 0 && !dot_atom(c)) {
                    printLog("domain invalid char=["+c+"]");
                    return false;
                }
            }
            // An unclosed '(' or an extra ')' leaves a nonzero count.
            if(comment_cnt != 0) { // +1とか-1してたらコメントエラー
                printLog("domain comment_count=["+comment_cnt+"]");
                return false;
            }
        }
        
        int li;
        // local = dot-atom / quoted-string
        li  = indexOf(local, '"', 0);
        if(li >= 0) {
            // quoted-string     = [CFWS] DQUOTE *([FWS] qcontent) [FWS] DQUOTE [CFWS]
            // qcontent          = qtext / quoted-pair
            int le = indexOf(local, '"', li + 1, FLAG_DQUOTE);
            if(le < li) {
                printLog("s=["+li+"],e=["+le+"]");
                return false;
            }
            if(!validateCfws(local.substring(0, li))) {return false;}
            if(!validateCfws(local.substring(le + 1))) {return false;}
            
            String lp = local.substring(li + 1, le);
            printLog("local=[" + lp + "]");
            for (int i = 0; i < lp.length(); ++i) {
                char c1 = lp.charAt(i);
                // A backslash followed by VCHAR or WSP is a quoted pair. i++ consumes the escaped
                // char so it is not tested as qtext.
                if(c1 == '\\' && i + 1 < lp.length() && quoted_pair(c1, lp.charAt(i + 1))) {
                    i++;
                } else if(qtext(c1) || fws(c1)) {
                } else {
                    printLog("local invalid char=["+c1+"]");
                    return false;
                }
            }
        } else {
            //dot-atom          = [CFWS] dot-atom-text [CFWS]
            //dot-atom-text     = 1*atext * ("." 1*atext)
            printLog("local=[" + local + "]");
            // The same dot and comment rules as the domain apply to an unquoted local part.
            if(local.startsWith(".") || local.endsWith(".") || local.indexOf("..") >= 0) {
                printLog("dot-atom failed.");
                return false;
            }
            int comment_cnt = 0;
            for(int i = 0; i < local.length(); i++) {
                char c1 = local.charAt(i);
                if(c1 == '(' && (comment_cnt == 0 || local.charAt(i - 1) != '\\')) {
                    comment_cnt++;
                } else if(c1 == ')' && i > 0 && local.charAt(i - 1) != '\\') {
                    comment_cnt--;
                } else if(comment_cnt == 0 && !dot_atom(c1)) {
                    printLog("local invalid char=["+c1+"]");
                    return false;
                }
            }
            if(comment_cnt != 0) { // +1とか-1してたらコメントエラー
                printLog("local comment_count=["+comment_cnt+"]");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns true for an empty string. Outside parentheses only space, tab, CR and LF are
     * allowed. Comment contents and the final depth are not checked.
     */
    private boolean validateCfws(String s) {
        int comment_cnt = 0;
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c == '(' && (comment_cnt == 0 || s.charAt(i - 1) != '\\')) {
                comment_cnt++;
            } else if(c == ')' && i > 0 && s.charAt(i - 1) != '\\') {
                comment_cnt--;
            } else if(comment_cnt == 0 && !fws(c)) {
                printLog("validateCfws c=["+c+"]");
                return false;
            }
        }
        return true;
    }
    
    // dtext
    private boolean dtext(char c) { return (c >= 33 && c <= 90) || (c >= 94 && c <= 126); }
    
    // RFC2822-3.2.3
    // WSP （スペースORタブ）
    private boolean wsp(char c) { return (c == ' ') || (c == '\t'); }
    // FWS
    private boolean fws(char c) { return wsp(c) || (c == '\r') || (c == '\n'); }
    // dot-atom 内の規定文字（"." を含む）
    private boolean dot_atom(char c) { return Checker.CheckHalfAlphabet(c) || Checker.CheckHalfNumber(c) || "!#$%&\'*+-/=?^_`{|}~.".indexOf(c)>= 0; }
    // quoted
    private boolean qtext(char c) { return (c == 33) || (c >= 35 && c <= 91) || (c >= 93 && c <= 126); }
    private boolean quoted_pair(char c1, char c2) { return (c1 == '\\') && ((c2 >= 33 && c2 <= 126) || wsp(c2)); }
    
    final int FLAG_GROUP = 0x01;
    final int FLAG_COMMENT = 0x02;
    final int FLAG_DQUOTE = 0x04;
    final int FLAG_LITERAL = 0x08;
    
    private int indexOf(String s, char c, int f) { return indexOf(s, c, f, 0); }
    /**
     * Returns the index of c at nesting level zero at or after i, or -1. iFlg marks the search as
     * already inside that construct. While inside one, a char after a backslash is skipped.
     */
    private int indexOf(String s, char c, int i, int iFlg) {
        int cc = 0;
        int f = iFlg;
        for(; i < s.length(); i++) {
            // This test comes before the switch, so a search for ':', '[', '"' or '(' finds the
            // opener itself instead of entering a mask.
            if(s.charAt(i) == c && f == 0) {break;}
            char ch = s.charAt(i);
            if(f == 0) {
                // マスキングしていない
                switch(ch) {
                case    ':': f |= FLAG_GROUP;   break;
                case    '[': f |= FLAG_LITERAL; break;
                case    '"': f |= FLAG_DQUOTE;  break;
                case    '(': f |= FLAG_COMMENT; cc++; break;
                }
            } else {
                if(ch == '\\') {i++; continue;}
                switch(ch) {
                case    ';': f &= ~FLAG_GROUP;   break;
                case    ']': f &= ~FLAG_LITERAL; break;
                case    '"': f &= ~FLAG_DQUOTE;  break;
                case    '(': cc++; break;
                case    ')': 
                // Nested comments are tracked by depth. For "(a(b))" the comment ends at the last
                // ')'.
                if(--cc == 0) {
                    f &= ~FLAG_COMMENT;
                }
                break;
                }
                // When masked, only ';', ')', '"' or ']' can be found, and only when that char
                // closes the last open construct.
                if(f == 0 && ";)\"]".indexOf(c) >= 0 && ch == c) {
                    break;
                }
            }
        }
        return (i >= s.length()) ? -1 : i;
    }
}
