/*
 * Checks an SMS number string. It must be non-empty, must not start with a listed prefix, must
 * have at most 20 characters not counting a leading "+", and may contain only digits, A–C, a–c, *
 * and #, with "+" allowed only as the first character. Unlike the other validators, an empty value
 * always fails.
 */
package com.talsano.validator;

import com.talsano.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SMS電話番号.
 * 
 */
public class ShortMessagePhoneNumberValidator implements Validator {

    // 上限値
    private static final int MAX = 20;
    // 不正値リスト
    private static final List<String> illegalPrefix = new ArrayList<String>() {{
        add("184");
        add("186");
    }};
    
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
        String number = (String)obj;
        // 必須チェック
        if (StringUtil.isEmpty(number)) {
            return false;
        }
        
        // 不正値リストチェック
        for (String prefix : illegalPrefix) {
            // The prefix test runs on the raw string, so "+184..." does not match here.
            if (number.startsWith(prefix)) {
                return false;
            }
        }
        
        // 上限値チェック（先頭の"+"は数えない）
        if (number.length() > MAX) {
            // A 21-character value starting with "+" counts as 20 and passes; 21 characters
            // without "+", or 22 with it, fail.
            if (number.startsWith("+") && number.length() - 1 <= MAX) {
                // ok
            } else {
                return false;
            }
        }
        
        // 許可文字チェック（先頭のみ"+"許容）
        for (int i = 0; i < number.length(); i++) {
            if (!validateChar(number.charAt(i))) {
                // Example: "1+2" fails at index 1, while in "+12" the only disallowed character is
                // the "+" at index 0, which is allowed.
                if (i != 0) {
                    return false;
                } else if (number.charAt(0) != '+') {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * 許可文字であるかどうか.
     * 
     * @param ch 対象文字
     * @return true：許可文字/false：許可文字以外
     */
    private boolean validateChar(char ch) {
        // 半角数字,英字（大小）,記号
        return (ch >= '0' && ch <= '9')
                || (ch >= 'A' && ch <= 'C')
                || (ch >= 'a' && ch <= 'c')
                || ch == '*'
                || ch == '#';
    }
}
