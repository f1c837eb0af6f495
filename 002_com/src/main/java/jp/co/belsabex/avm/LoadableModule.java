/*
 * Wraps one module loaded by native code from a byte range and exposes its maker, name, version,
 * dependency lists and entry point. The constructor loads the module and maps the native result
 * code to exceptions, and destroy unloads it and sets unloaded. The query and entry methods check
 * unloaded under lockObj and throw IllegalStateException after destroy. toString reports the
 * unloaded state instead of throwing.
 */
package jp.co.belsabex.avm;

/**
 * LoadableModuleをカプセル化したオブジェクトを表します。<br />
 * LoadableModuleの生成(ロード)/破棄(アンロード)、ロード済LoadableModuleの各情報の取得/エントリメソッドの実行
 * を行うためのクラスです。<br />
 */
public final class LoadableModule
{
    /**
     * Set only by destroy after a successful unload; every other instance method reads it under
     * lockObj.
     */
    private boolean unloaded = false;
    
    /**
     * entry_type 1 marks a static entry method for invokeEntryMethod and 2 an instance-creating
     * entry for createInstance; entry_method 0 means there is no entry.
     */
    private int entry_type;
    private int entry_method;
    @SuppressWarnings("unused")
    private int loader;
    
    /**
     * Guards unloaded so that a check and the native query after it cannot interleave with
     * destroy.
     */
    private Object lockObj = new Object();
    
    
    private static void  INVOKESTATICCAPV(int method) {}
    private static Object NEWINSTANCECAPV(int method, int parameters) {
        return null;
    }
    
    
    private native static Object[]  nGetAll();
    
    /**
     * 指定した配列を元に、ロード済LoadableModuleオブジェクトを生成します。<br />
     * @param data	モジュール化したバイト列
     * @exception LoadableModuleException	ロードに失敗した場合(理由はcauseによって異なります)
     * @exception NullPointerException		data が null である 場合
     * @exception OutOfMemoryError			メモリ不足のためロードできない場合。
     */
    public LoadableModule(byte[] data)
        throws LoadableModuleException
    {
        // data.length is evaluated before delegating, so a null array throws NullPointerException
        // here.
        this(data, 0, data.length);
    }
    
    
    /**
     * 指定した配列を元に、ロード済LoadableModuleオブジェクトを生成します。<br />
     * @param data	モジュール化したバイト列
     * @param off	モジュールが始まる位置
     * @param len	モジュールの長さ
     * @exception LoadableModuleException	ロードに失敗した場合(理由はcauseによって異なります)
     * @exception NullPointerException		data が null である 場合
     * @exception IndexOutOfBoundsException	指定されたデータ領域にアクセスできない場合。
     * @exception OutOfMemoryError			メモリ不足のためロードできない場合。
     */
    public LoadableModule(byte[] data, int off, int len)
        throws LoadableModuleException
    {
        // Rejects ranges outside the array before native code sees them: with a 100-byte array,
        // off 90 and len 20 give 110 > 100 and throw.
        if (off < 0 || len < 0 || off + len > data.length) {
            throw new IndexOutOfBoundsException();
        }
        
        // nCre loads the module and reports the outcome as a result code rather than by throwing.
        int cause = nCre(data, off, len);
        
        // -1 becomes OutOfMemoryError and 0 is success. Codes 1 to 18 become
        // LoadableModuleException carrying the same number, matching the constants from
        // NO_REQUIRED_MODULE to BAD_LINKAGE. Any other code becomes RuntimeException.
        switch (cause) {
  	    case -1:
  	        throw new OutOfMemoryError();
  	    	
        case 0:
            break;
        
        /* ロード失敗の原因コード */
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
  	    	throw new LoadableModuleException(cause);
  	    
  	    default:
  	        throw new RuntimeException("unknown");
        }
    }


    /**
     * カプセル化したモジュールのエントリメソッドを実行します。<br />
     * @exception IllegalStateException	LoadableModuleが既にアンロードされている場合。
     * @exception LoadableModuleException エントリメソッド が存在しない場合。
     * @exception LoadableModuleException エントリの種類がエントリメソッドでない場合。
     */
    public void invokeEntryMethod()
        throws LoadableModuleException
    {
        // The checks run under lockObj, but the call below runs after the lock is released, so a
        // long-running entry method does not block the other methods.
        synchronized (lockObj) {
            if (unloaded){
                throw new IllegalStateException();
            }
            
            if (entry_method == 0) {
                throw new LoadableModuleException(LoadableModuleException.NO_ENTRY_METHOD);
            }
            // Type 2 entries belong to createInstance and are rejected here with
            // BAD_METHOD_ARGUMENT.
            if (entry_type != 1) {
                throw new LoadableModuleException(LoadableModuleException.BAD_METHOD_ARGUMENT);
            }
        }
        
        INVOKESTATICCAPV(entry_method);
    }


    /**
     * カプセル化したモジュールのエントリインスタンスを生成、取得します<br />
     * @exception IllegalStateException	LoadableModuleが既にアンロードされている場合。
     * @exception LoadableModuleException エントリメソッド が存在しない場合。
     * @exception LoadableModuleException エントリの種類がインスタンス生成でない場合。
     */
    public Object createInstance()
        throws LoadableModuleException
    {
        synchronized (lockObj) {
            if (unloaded){
                throw new IllegalStateException();
            }
            
            if (entry_method == 0) {
                throw new LoadableModuleException(LoadableModuleException.NO_ENTRY_METHOD);
            }
            if (entry_type != 2) {
                throw new LoadableModuleException(LoadableModuleException.BAD_METHOD_ARGUMENT);
            }
        }
        
        return NEWINSTANCECAPV(entry_method, entry_method);
    }


    /**
     * カプセル化したLoadableModuleをアンロードします。<br />
     * @exception LoadableModuleException	アンロード・破棄に失敗した場合(理由はcauseによって異なります)
     */
    public void destroy()
        throws LoadableModuleException
    {
        // Calling destroy again does no harm: once unloaded is set, the block skips the native
        // work.
        synchronized (lockObj) {
            if (!unloaded) {
                // Refuses to unload while another loaded module depends on this one;
                // getDependedModules returns null when there are none.
                if (getDependedModules() != null) {
                    throw new LoadableModuleException(LoadableModuleException.DEPENDING_ON_THIS_MODULE_EXIST);
                }
                // When nDel returns false, unloaded stays false, so destroy can be called again
                // later.
                if (!nDel()){
                    throw new LoadableModuleException(LoadableModuleException.CLASS_OF_THIS_MODULE_IS_STILL_USED);
                }
            }
            unloaded = true;
        }
    }

    /**
     * カプセル化したモジュールのMakerを取得します。<br />
     * @return モジュールのMaker
     * @exception IllegalStateException	LoadableModuleが既にアンロードされている場合。
     */
    public String getMakerName()
    {
    	synchronized (lockObj) {
	    	if (unloaded){
	    		throw new IllegalStateException();
	    	}
       
	        return nGetMakerName();
    	}
    }
    
    private native String nGetMakerName();

    /**
     * カプセル化したモジュールのModule nameを取得します。<br />
     * @return モジュールのModule name
     * @exception IllegalStateException	LoadableModuleが既にアンロードされている場合。
     */
    public String getModuleName()
    {
   	    synchronized (lockObj) {
	    	if (unloaded){
	    		throw new IllegalStateException();
	    	}
       
	        return nGetModName();
    	}
    }
    
    
    private native String nGetModName();

    /**
     * カプセル化したモジュールのバージョンを取得します。<br />
     * 上位16ビットと下位16ビットに分かれた値です。<br />
     * @return モジュールのバージョン
     * @exception IllegalStateException	LoadableModuleが既にアンロードされている場合。
     */
    public int getVersion()
    {
   	    synchronized (lockObj) {
	    	if (unloaded){
	    		throw new IllegalStateException();
	    	}
       
	        return nGetVer();
    	}
    }
    
    
    private native int nGetVer();


    /**
     * このLoadableModuleをStringの表記に変換します。
     * 例) LoadableModule maker/module/1.0
     */
    @Override
    public String toString()
    {
    	synchronized (lockObj) {
	    	if (unloaded){
                return "LoadableModule (unloaded)";
	    	} else {
    	        // getVersion and the name getters take lockObj again, which Java allows because
    	        // the lock is reentrant. A version of 0x00010002 prints as 1.2: the high 16 bits,
    	        // then the low 16.
    	        int ver = getVersion();
    	        
    	        return "LoadableModule " + getMakerName() +
    	            "/" + getModuleName() +
    	            "/" + (ver >>> 16) + "." +
    	            (ver & 0x0000ffff);
    	    }
    	}
    }
    
    
    /**
     * このLoadableModuleが依存しているLoadableModuleの一覧を取得します。
     * @return	このLoadableModuleが依存しているLoadableModuleの一覧。依存している LoadbleModule がない場合 null。
     * @exception IllegalStateException		LoadableModuleが既にアンロードされている場合。
     */
    public LoadableModule[] getDependingModules()
    {
   	    synchronized (lockObj) {
	        if (unloaded)
	        {
	            throw new IllegalStateException();
	        }
	        
	        // toApps turns a null native result into null, not an empty array.
	        return toApps(nGetDepending());
    	}
    }
    
    private native Object[] nGetDepending();

    /**
     * このLoadableModuleに依存しているLoadableModuleの一覧を取得します。
     * @return	このLoadableModuleに依存しているLoadableModuleの一覧。依存している LoadbleModule がない場合 null。
     * @exception IllegalStateException		LoadableModuleが既にアンロードされている場合。
     */
    public LoadableModule[] getDependedModules()
    {
   	    synchronized (lockObj) {
   	        if (unloaded) {
	            throw new IllegalStateException();
	        }
	        
	        return toApps(nGetDepended());
    	}
    }

    private native Object[] nGetDepended();


    /**
     * 現在ロードされている LoadableModule の一覧を返します。<br />
     * @return 現在ロードされている全ての LoadableModule を返します。
     */
    public static LoadableModule[] getLoadedModules()
    {
        // Static and unlocked, so it works without any instance.
        return toApps(nGetAll());
    }
    
    
    /**
     * Copies the native Object array into a LoadableModule array, casting each element; a null
     * input returns null.
     */
    private static LoadableModule[] toApps(Object[] objs)
    {
        LoadableModule[]    ans = null;
        
        if (objs != null){
            ans = new LoadableModule[objs.length];
            
            for (int i = 0; i < ans.length; i++){
                ans[i] = (LoadableModule)objs[i];
            }
        }

        return ans;
    }
    
    
    
    private native boolean nDel();
    
    private native int nCre(byte[] data, int off, int len);
}
