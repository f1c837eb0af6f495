package java.lang.reflect;

/**
 * 呼び出しターゲットで発生した例外Throwableをラップします。
 */
public class InvocationTargetException extends Exception {
}
