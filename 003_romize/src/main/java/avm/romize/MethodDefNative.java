/*
 * Emits a native method as C source: a MethodDefNativeT declaration and initializer holding the
 * common method header and a native function pointer. If the owning class is simple-native, the
 * pointer is the simple native name cast to nativefunc. Otherwise the name comes from loader.uinfo
 * when present, falling back to getNativeMethodName(), and the prototype adds an extern void
 * declaration under that same name.
 */
package avm.romize;

import avm.romize.main.romizer;

public final class MethodDefNative extends MethodDef {
    MethodDefNative( int accessFlags,
		     RUTF8 name,
		     RUTF8 descriptor,
		     int arg_info[],
		     RClass clazz ){
	super(accessFlags, name, descriptor, arg_info, clazz);
    }

    public void outputClassData(){
	RClassLoader loader = getOwner().getClassLoader();
	TotalUTF8 totalUTF8 = loader.getTotalUTF8();

	loader.println(RClass.storage()+"const MethodDefNativeT " + getCodingName() + "= {" );
	loader.println("\t{" );

	// method header
	loader.println("\t\t(ClassFileT*) &" + getOwner().getCodingName()+","  );
	loader.println("\t\t0x"+C.toHex4(getAccessFlags())+"," );
	loader.println("\t\t"+getArgSize()+"," );

	loader.println("	  #if (METHOD_TABLE_ENABLE == 1)");
	loader.println("\t\t"+getMethodIndex()+"," );
	loader.println("	  #endif /* (METHOD_TABLE_ENABLE == 1) */");

	loader.println("\t\t{");
        // Unlike bytecode methods there is no clinit exception: a static private or
        // package-private native method gets NULL unless C.KEEP_PACKAGE_PRIVATE_STATIC_METHODNAME
        // is set.
        if( C.KEEP_PACKAGE_PRIVATE_STATIC_METHODNAME  ||
            !isStatic() ||
            (!isPrivate() && !isPackagePrivate()) ) {
            loader.println("\t\t\t(Utf8InfoT*) &" + totalUTF8.findUTF8( getName() ) + "," );
        }else {
            loader.println("\t\t\tNULL,");
        }
	loader.println("\t\t\t(Utf8InfoT*) &" + totalUTF8.findUTF8( getDescriptor()));
	loader.println("\t\t}");
	loader.println("\t}," );

	// native method
	if( getOwner().isSimpleNative() ){
	    loader.println("\t(nativefunc) " +  getSimpleNativeMethodName() + "," );
	} else {
	    // A null result from uinfo, or no uinfo at all, falls back to the generated native name.
	    String nativeMethodName = null; 
	    if( loader.uinfo != null ){
		nativeMethodName = loader.uinfo.getNativeName(this);
	    }
	    if( nativeMethodName == null ){
		nativeMethodName = getNativeMethodName();
	    }
	    loader.println("\t" + nativeMethodName + "," );
	}
	loader.println("};" );
    }

    public void outputPrototype(){
	RClassLoader loader = getOwner().getClassLoader();

	loader.println(romizer.static_prototype+"const MethodDefNativeT " + getCodingName()+";");

	// native method
	if( ! getOwner().isSimpleNative() ){
	    String nativeMethodName = null; 
	    if( loader.uinfo != null ){
		nativeMethodName = loader.uinfo.getNativeName(this);
	    }
	    if( nativeMethodName == null ){
		nativeMethodName = getNativeMethodName();
	    }
	    loader.println( "extern void "+nativeMethodName+"(void);");
	}
    }
}
