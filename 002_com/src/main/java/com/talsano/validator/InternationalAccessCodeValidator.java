/*
 * Checks an access-code string by handing it, with the stored required flag and center number, to
 * PhoneNumberTypeValidator, so the code must be one of that class's type values and must match the
 * form of the center number.
 */
package com.talsano.validator;

import java.util.ArrayList;
import java.util.List;

public class InternationalAccessCodeValidator implements Validator {
    
    // InternationalAccessCodeの許容リスト
    //  129:国内配信
    //  145:国際配信
    private static final List<Integer> validCodeList = new ArrayList<Integer>() {
        {
            add(129);
            add(145);
        }
    };
    
    // 必須フラグ
    private boolean required = false;
    
    // 電話番号
    private String centerNumber = null;
    
    /**
     * コンストラクタ
     * 
     * @param required 必須フラグ
     * @param centerNumber センター番号
     */
    public InternationalAccessCodeValidator(boolean required, String centerNumber) {
        this.required = required;
        this.centerNumber = centerNumber;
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
        // A new delegate is built on each call. For example, with center number "+8190", the code
        // "145" passes and "129" fails, because a number starting with "+" that has no *, #, A–C
        // or a–c requires 145.
        Validator validator =
            new PhoneNumberTypeValidator(this.required, this.centerNumber);
        return validator.validate(obj);
    }
    
}
