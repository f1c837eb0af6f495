/*
 * Accepts a non-empty string of at most 20 characters, each a digit or one of *, #, A, a, B, b, C,
 * c, after an optional leading '+' that counts toward neither the limit nor the character check;
 * anything else is rejected.
 */
package com.talsano.validator;

import com.talsano.util.StringUtil;

/**
 * SMSセンター番号.
 * 
 */
public class SMSCenterNumberValidator implements Validator {

    // 上限値
    private static final int MAX = 20;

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

        // 先頭の"+"は国際番号を示し、桁数にも許可文字にも数えない
        int start = number.startsWith("+") ? 1 : 0;
        // For "+" alone the count is 1 - 1 = 0, so it fails.
        if (number.length() - start == 0 || number.length() - start > MAX) {
            return false;
        }

        // 許可文字チェック（宛先番号と同じ文字種。184/186の発信者番号指定は宛先番号のみの規則）
        for (int i = start; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (!(Checker.CheckHalfNumber(ch) || "*#AaBbCc".indexOf(ch) >= 0)) {
                return false;
            }
        }
        return true;
    }
}
