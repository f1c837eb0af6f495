package jp.co.belsabex.avm;

/**
 * SimpleNativeは、nativeメソッドのみを持つJAVAクラスが実装するインターフェースです。<br>
 */
public interface SimpleNative {
}
