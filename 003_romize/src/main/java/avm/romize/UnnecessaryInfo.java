/*
 * Records which classes, methods and fields the romizer can drop, which methods keep only a
 * descriptor, how method names resolve, and the native names of methods. Every name is stored as
 * an RUTF8 of its absolute name. Lookups wrap the given string in a new RUTF8, so matches rely on
 * RUTF8 equality and hashing by content. The isSecond flag is a separate marker for callers.
 */
package avm.romize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/*
  The information of the methods which don't need to convert
 */
public final class UnnecessaryInfo {

	/**
	 * Absolute class names; add and lookup both key on getAbsClassNameUTF8.
	 */
	private Set<RUTF8> uClassNames     = new HashSet<RUTF8>();
	private Set<RUTF8> notInstantiatedClassNames = new HashSet<RUTF8>();
	private Set<RUTF8> uMethodNames    = new HashSet<RUTF8>();
	private Set<RUTF8> descriptorOnlyMethods_ = new HashSet<RUTF8>();
	/**
	 * Maps a method's absolute name before resolution to the absolute name of the method it
	 * resolved to.
	 */
	private HashMap<RUTF8, RUTF8> resolveCache = new HashMap<RUTF8, RUTF8>();
	private HashMap<RUTF8, String> nativeNames = new HashMap<RUTF8, String>();
    /**
     * Only setSecond changes it, and it cannot be cleared again.
     */
    private boolean isSecond = false;

	public
	UnnecessaryInfo(){
	}

	public 
	void setSecond(){
	    isSecond = true;
	}
	public
	boolean isSecond(){
	    return isSecond;
	}

	public
	void addUnnecessaryClass(final RClass possibleUnnecessaryClass){
		uClassNames.add( possibleUnnecessaryClass.getAbsClassNameUTF8() );
	}

	public
	void addNotInstantiatedClass(final RClass c){
		notInstantiatedClassNames.add(c.getAbsClassNameUTF8());
	}

    public
	void addUnnecessaryMethod(MethodDef unnecessaryMethod){
		// Stored as a new RUTF8 of the absolute string, the same key that isUnnecessaryMethod
		// builds for its lookup.
		uMethodNames.add( new RUTF8(unnecessaryMethod.getAbsString())  );
	}

	public
	void addDescriptorOnlyMethod(MethodDef dmd){
		descriptorOnlyMethods_.add(new RUTF8(dmd.getAbsString()));
	}

	public 
	RUTF8[] getUnnecessaryClasses(){
		RUTF8[] rutfs = new RUTF8[uClassNames.size()];
		uClassNames.toArray(rutfs);
		return rutfs;
	}

	public
	RUTF8[] getUnnecessaryMethods(){
		RUTF8[] rutfs = new RUTF8[uMethodNames.size()];
		uMethodNames.toArray(rutfs);
		return rutfs;
	}

	/**
	 * Prints each cached resolution to standard output, in HashMap key order, which is
	 * unspecified.
	 */
	public void showResolveCache(){
		System.out.println("\nTable of the method resolvation.");
		Set<RUTF8> keys = resolveCache.keySet();
		RUTF8[] keys_a = new RUTF8[keys.size()];
		keys.toArray(keys_a);
		for(RUTF8 k: keys_a){
			RUTF8 rv = resolveCache.get(k);
			System.out.println(k.convertToString() + " => " + rv.convertToString());
		}
	}
	
	public
	boolean isUnnecessaryClass(final RClass rclass){
		return uClassNames.contains(rclass.getAbsClassNameUTF8());
	}

	public
	boolean isUnnecessaryClass(final RUTF8 absClassNameUTF8){
		return uClassNames.contains(absClassNameUTF8);
	}

	public
	boolean isNotInstantiated(final RClass rclass){
		return notInstantiatedClassNames.contains(rclass.getAbsClassNameUTF8());
	}

	public
	boolean isUnnecessaryMethod(final MethodDef md){
		RUTF8 abs = new RUTF8(md.getAbsString());
		return uMethodNames.contains(abs);
	}
	
	/*
	  If the absName starts with '<UNNECESSARY>', then returns true.
	*/
	public
	boolean isUnnecessaryMethod(final String absName){
		// Names carrying the marker prefix count as unnecessary even when they were never added.
		if(absName.startsWith("<UNNECESSARY>"))return true;
		RUTF8 absN = new RUTF8(absName);
		return uMethodNames.contains(absN);
	}

	public
	boolean isDescriptorOnlyMethod(final String absName){
		RUTF8 absN = new RUTF8(absName);
		return descriptorOnlyMethods_.contains(absN);
	}

	/*
	  If the absName starts with '<UNNECESSARY>', then returns true.
	*/
	public
	boolean isUnnecessaryField(String absName){
		// Decided only by the marker prefix; no field set is kept.
		return (absName.startsWith("<UNNECESSARY>")) ? true : false;
	}

	public
	void addMethodResolve(String absBefore, MethodDef md){
		resolveCache.put(new RUTF8(absBefore), new RUTF8(md.getAbsString()));
	}

	public
	RUTF8 resolveFromCache(String absBefore){
		// Returns null when no resolution was cached for that name.
		return resolveCache.get(new RUTF8(absBefore));
	}

	public
	void addNativeNames(MethodDef md, String nativename){
		nativeNames.put(new RUTF8(md.getAbsString()), nativename);
	}

	public
	String getNativeName(MethodDef md){
		// Returns null when no native name was recorded for the method.
		return nativeNames.get(new RUTF8(md.getAbsString()));
	}
}
