package com.talsano.validator;

/**
 * 文字種チェック.
 * 
 */
public class Checker {

    /**
     * 半角英字であるかどうか.
     * 
     * @param c 対象文字
     * @return true：A-Z,a-z/false：それ以外
     */
    public static boolean CheckHalfAlphabet(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * 半角数字であるかどうか.
     * 
     * @param c 対象文字
     * @return true：0-9/false：それ以外
     */
    public static boolean CheckHalfNumber(char c) {
        return c >= '0' && c <= '9';
    }
}
