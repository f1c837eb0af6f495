package jp.co.belsabex.avm;

/**
 *
 * 整数値を利用した数学関数
 *
 */
public final class IMath
{
    /**
     * Private constructor; only the static native functions are used.
     */
    private IMath() {};

    
    
    /**
     * 指定された角度のサイン値を整数値で返す。
     * @param d 角度の大きさを表す整数。
     * @return  角度のサイン値を表す整数。
     */
    public static native int sin(int d);
    
    
    /**
     * 指定された角度のコサイン値を整数値で返す。
     * @param d 角度の大きさを表す整数。
     * @return  角度のコサイン値を表す整数。
     */
    public static native int cos(int d);
}
