/*
 * Exception for module load and unload failures that carries an int code instead of a message. The
 * constructor is package-private, so only classes in this package, such as LoadableModule, create
 * it. getCause returns the stored code.
 */
package jp.co.belsabex.avm;

/**
 * LoadableModule のロードアンロードで発生したエラーを表します。<br />
 */
public class LoadableModuleException extends Exception {
    
    /**
     * Holds one of the constants below, as passed by the thrower.
     */
    private int cause;
    
    /* 
     * 以下の定数は、LoadableModuleException の原因ごとの値で、
     * LoadableModuleException が生じたとき、この値が LoadableModuleException#getCause() メソッドの戻り値になります。
     */
    public static final int NO_REQUIRED_MODULE = 1;
    /**
     * Codes 1 to 18 are the load results that the LoadableModule constructor passes through from
     * native code.
     */
    public static final int TOO_OLD_VERSION_OF_REQUIRED_MODULE = 2;
    public static final int ALREADY_LOADED_MODULE = 3;
    
    public static final int CAP_FORMAT_ERROR = 4;
    public static final int CAP_FORMAT_ERROR_INDEX_OVER = 5;
    public static final int CAP_FORMAT_ERROR_BAD_UTF8 = 6;
    public static final int CAP_FORMAT_ERROR_BAD_CLASSID = 7;
    public static final int CAP_FORMAT_ERROR_BAD_FIELDID = 8;
    public static final int CAP_FORMAT_ERROR_BAD_METHODID = 9;
    public static final int CAP_FORMAT_ERROR_BAD_SHORTVALUE = 10;
    public static final int CAP_FORMAT_ERROR_BAD_SIGNATURE = 11;
    public static final int CAP_FORMAT_ERROR_IN_EXTERNALINFO = 12;
    public static final int CAP_FORMAT_ERROR_IN_BODYREQUIRED = 13;
    public static final int CAP_FORMAT_ERROR_IN_DEFINEDCLASSES = 14;
    public static final int CAP_FORMAT_ERROR_IN_DEFINEDFIELDS = 15;
    public static final int CAP_FORMAT_ERROR_IN_DEFINEDMETHODS = 16;
    public static final int CAP_FORMAT_ERROR_CPOOLS = 17;
    
    public static final int BAD_LINKAGE = 18;
    
    /**
     * These two codes come from invokeEntryMethod and createInstance, and the next two from
     * destroy. A code is read together with the method that threw it: 6 from the constructor is
     * CAP_FORMAT_ERROR_BAD_UTF8, but from invokeEntryMethod it is NO_ENTRY_METHOD.
     */
    public static final int NO_ENTRY_METHOD = 6;
    public static final int BAD_METHOD_ARGUMENT = 7;
    
    public static final int DEPENDING_ON_THIS_MODULE_EXIST = 8;
    public static final int CLASS_OF_THIS_MODULE_IS_STILL_USED = 9;
    

    /**
     * LoadableModuleException を生成します。
     * @param cause	LoadableModuleException が生じた原因を示す整数値が入ります。
     */
    LoadableModuleException(int cause)
    {
        this.cause = cause;
    }


    /**
     * LoadableModuleException を生じさせた要因を表す整数値を返します。<br />
     */
    public int getCause()
    {
        return cause;
    }

}
