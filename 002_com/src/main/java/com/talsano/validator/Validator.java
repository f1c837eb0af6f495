package com.talsano.validator;

/**
 * 妥当性チェック処理のインタフェース.
 * 
 */
public interface Validator {
    
    /**
     * 妥当性チェック.
     * 
     * @param obj チェック対象オブジェクト
     * @return true:OK/false:NG
     */
    boolean validate(Object obj);

}
