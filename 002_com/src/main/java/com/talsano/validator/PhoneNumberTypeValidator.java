/*
 * Checks a type code string against the phone number given at construction. Empty input passes
 * unless required; input that is not an integer, or is not one of the four listed codes, fails.
 * When a number is set, two tests on it pick the only code accepted: whether it has a leading "+"
 * and whether it contains any of *, #, A–C or a–c. The results are 144 for "+" with a symbol, 145
 * for "+" without one, 128 for no "+" with a symbol, and 129 for neither.
 */
package com.talsano.validator;

import com.talsano.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 電話番号種別に関するチェック.
 * 
 */
public class PhoneNumberTypeValidator implements Validator {

    // 電話番号種別の許容リスト
    // 128：非国際での英数字含有
    // 129：非国際での数字のみ
    // 144：国際での英数字含有
    // 145：国際での数字のみ
    private static final List<Integer> validTypeList = new ArrayList<Integer>() {
        {
            add(128);
            add(129);
            add(144);
            add(145);
        }
    };
    
    // 必須フラグ
    private boolean required = false;
    
    // 電話番号
    private String phoneNumber = null;
    
    /**
     * コンストラクタ
     * 
     * @param required 必須フラグ
     * @param phoneNumber 電話番号
     */
    public PhoneNumberTypeValidator(boolean required, String phoneNumber) {
        this.required = required;
        this.phoneNumber = phoneNumber;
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
        String type = (String)obj;
        // 必須チェック
        if (StringUtil.isEmpty(type)) {
            return !required;
        }
        
        int typeNum = 0;
        try {
            // Surrounding spaces make parsing fail, so " 129" is rejected as NG rather than
            // trimmed.
            typeNum = Integer.valueOf(type);
        } catch (NumberFormatException e) {
            return false;
        }
        if (!validTypeList.contains(typeNum)) {
            return false;
        }
        //電話番号との妥当性チェック（国際）
        if (phoneNumber != null && phoneNumber.startsWith("+")) {
            if (hasSymbolicChar(phoneNumber)) {
                if (typeNum != 144) {
                    return false;
                }
            } else {
                if (typeNum != 145) {
                    return false;
                }
            }
        }
        //電話番号との妥当性チェック（非国際）
        if (phoneNumber != null && !phoneNumber.startsWith("+")) {
            if (hasSymbolicChar(phoneNumber)) {
                if (typeNum != 128) {
                    return false;
                }
            } else {
                if (typeNum != 129) {
                    return false;
                }
            }
        }
        return true;
    }
    
  /**
   * 電話番号に記号が含まれるかどうか。.
   * 
   * @param number 電話番号
   * @return true：含まれる/false：含まれない
   */
    private boolean hasSymbolicChar(String number) {
        // Returns on the first matching character. An empty number contains no symbols, so the
        // result is false.
        for (int i = 0; i < number.length(); i++) {
            if (isSymbolicChar(number.charAt(i))) {
                return true;
            }
        }
        return false;
    }
    
  /**
   * 電話番号に含まれる文字が記号の場合のチェック.
   * 
   * @param ch 対象文字
   * @return true：含まれる/false：含まれない
   */
    private boolean isSymbolicChar(char ch) {
        // * # 英字(A～C、大小)
        return "*#AaBbCc".indexOf(ch) >= 0;
    }
}
