/*
 * Wraps a native class ID and answers name, kind, assignability and superclass questions by
 * passing that ID to native methods. Class objects are built only through a shared map from ID to
 * instance, so forName, getFor and getSuperclass hand back one object per ID. forName first turns
 * a dotted name into a slash-separated one, because the native lookup takes that form. The map is
 * created lazily under the class lock, and each lookup or insert locks the map itself.
 */
package java.lang;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.belsabex.io.ResourceConnection;

/** 
 *	Bootstrap 用の Class の定義です。
 *	
 */
public final class Class<T> {
	/** クラス ID です。 */
	private final int classId;

	// コンストラクタです。
	private Class(int classId) {
		this.classId = classId;
	}
	// ネイティブメソッドの定義です。
	private static native int nGetClassID(Object o);
	private static native String nGetClassName(int classId);
	static native String nGetObjectName(Object o);
	static native boolean nIsInterface(int classId);
	private static native int nGetEntryMethod(int classId);

	// インスタンスを生成するためのメソッドです。
	private static Object NEWINSTANCECAPV(int entryMethod, int temp) {
		return null;
	}
	/** 
	 *	クラスの名前を返します。
	 *	
	 */
	public String getName() {
		return nGetClassName(classId);
	}
	/** 
	 *	情報の文字列を返します。
	 *	
	 */
	public String toString() {
		return (nIsInterface(classId) ? "interface " : "class ")
									+ nGetClassName(classId);
	}
	/** 
	 *	インスタンスを生成します。
	 *	
	 */
	public T newInstance() throws InstantiationException,
	IllegalAccessException {
		// The native entry code is 0 when the class cannot be instantiated and -1 when it is not
		// accessible; each has its own exception.
		int entryMethod = nGetEntryMethod(classId);
		if (entryMethod == 0){
			throw new InstantiationException();
		}
		if (entryMethod == -1){
			throw new IllegalAccessException();
		}
		@SuppressWarnings("unchecked")
		T t = (T)NEWINSTANCECAPV(entryMethod, entryMethod);
		return t;
	}
	/** 
	 *	等値比較を行います。
	 *	
	 */
	@SuppressWarnings("rawtypes")
	public boolean equals(Object obj) {
		// Any argument that is not a Class is compared as ID 0.
		int i = 0;

		if (obj instanceof Class) {
			i = ((Class) obj).classId;
		}
		  
		return (classId == i);
	}
	/** 
	 *	ストリームを取得します。
	 *	
	 */
	public InputStream getResourceAsStream(String nm){
		try {
			// The name is prefixed with the resource scheme and opened through ResourceConnection;
			// any IOException is reported as null instead.
			return new ResourceConnection("resource://" + nm).openInputStream();
		}catch(IOException e) {
			return null;
		}
	}
	/** 
	 *	配列かどうかを調べます。
	 *	
	 */
	public boolean isArray() {
		return nIsArray(classId);
	}
	private static native boolean nIsArray(int classId);
	//------------------------------------------------------------------------
	//	クラスcls1のインスタンスをクラスcls2へ代入可能か
	//------------------------------------------------------------------------
	private static native boolean nIsAssignableFrom(int cls1, int cls2);
	/** 
	 *	代入可能かどうかを調べます。
	 *	
	 */
	public boolean isAssignableFrom(Class<?> cls) {
		// The argument's ID goes first as the source and this class's ID second as the target,
		// matching the native method's order.
		return nIsAssignableFrom(cls.classId,classId);
	}
	/** 
	 *	インスタンスかどうかを調べます。
	 *	
	 */
	public boolean isInstance(Object obj) {
		if( obj == null ) {
			return false;
		}else{
			// The object's runtime class ID is the source and this class is the target.
			return nIsAssignableFrom(nGetClassID(obj), classId);
		}
	}
	/** 
	 *	インターフェースかどうかを調べます。
	 *	
	 */
	public boolean isInterface() {
		return nIsInterface(classId);
	}
	/** 
	 *	文字列からクラスを取得します。
	 *	
	 */
	public static Class<?> forName(String s) throws ClassNotFoundException {
		int id = getClassID(s);
		if (id == 0) {
			throw new ClassNotFoundException();
		}
		return getAndStoreCache(id);
	}
	@SuppressWarnings("rawtypes")
	private static Class<?> getAndStoreCache(int clsid){
		// The get and put both happen under the map's lock, so two threads asking for the same new
		// ID still share one Class object.
		Map c = getCache();
		synchronized(c){
			Class<?> cc = (Class<?>)c.get(clsid);
			if( cc != null ){
				return cc;
			}else{
				Class<?> newCc = new Class(clsid);
				c.put(clsid,newCc);
				return newCc;
			}
		}
	}
	private static Map<Integer,Class<?>> classCache_;
	private static synchronized Map<Integer,Class<?>> getCache(){
		if( classCache_ == null  ){
			classCache_ = new HashMap<Integer,Class<?>>();
		}
		return classCache_;
	}
	@SuppressWarnings("unchecked")
	public Class<? super T> getSuperclass() {
		int sclsid = nativeGetSuperClassID(classId);
		// A super ID of 0 or an interface gives null. Array types report Object, and any other
		// class gets the cached Class for the native super ID.
		if( sclsid != 0 && !isInterface() ){
			try {
				if( isArray() ){
					return (Class<? super T>) forName("java.lang.Object");
				}
			}catch(ClassNotFoundException e){
				
			}
			return (Class<? super T>) getAndStoreCache(sclsid);
		}else{
			return null;
		}
	}
	private static native int nativeGetSuperClassID(int clsid);
	private static native int nativeGetClassIDByName(byte[] name);
	private static int getClassID(String s){
		// The bytes are edited in place, so "java.lang.Object" is looked up as "java/lang/Object".
		byte[] sb = s.getBytes();
		int len = sb.length;
		for( int i = 0; i < len; ++i ){
			if( sb[i] == '.' ){
				sb[i] = '/';
			}
		}
		return nativeGetClassIDByName(sb);
	}

	static Class<?> getFor(Object obj) {
		return getAndStoreCache(nGetClassID(obj));
	}
}
