/*
 * Represents a constant-pool reference to a field or method as a class index plus a name-and-type
 * index, and turns it into a display name or resolves it to a FieldDef or MethodDef. The name
 * builders read the pool this element was built with, while the resolve methods read the pool of
 * the class passed in. Field lookup checks a class's own fields, then its interfaces depth-first,
 * then climbs the superclass chain. Method lookup walks the superclass chain and then the virtual
 * method table. Interface lookup tries the method table, then declared methods, superinterfaces
 * and finally java/lang/Object.
 */
package avm.romize.constantpool;

import avm.romize.FieldDef;
import avm.romize.MethodDef;
import avm.romize.RClass;
import avm.romize.RUTF8;

public final class CPFieldOrMethod extends ConstantPoolElement{
	private final ConstantPools cpool_;
	private final int class_index,name_and_type_index;

	public CPFieldOrMethod(ConstantPools cpool, int classIndex,int nameAndTypeIndex) {
		cpool_ = cpool;
		class_index=classIndex;
		name_and_type_index=nameAndTypeIndex;
	}
	/**
	 * 
	 * @return classIndex
	 */
	public int getClassIndex(){return class_index;}
	/**
	 * 
	 * @return nameAndTypeIndex
	 */
	public int getNameAndTypeIndex(){return name_and_type_index;}
	/**
	 * 
	 * @return absoluteClassName+'#'+name+descriptor
	 */
	public String getTrueName() {
		// The name_and_type_index entry must hold a CPNameAndType; only the cast of the class
		// entry is caught below, so a wrong entry here throws ClassCastException to the caller.
		CPNameAndType c_nane_and_type=(CPNameAndType)cpool_.getInfo(name_and_type_index);
		RUTF8 name=c_nane_and_type.name;
		RUTF8 type=c_nane_and_type.type;
		RClass clazz;
		try{
			clazz=(RClass)cpool_.getInfo(class_index);
		}catch(ClassCastException e){
			// The class entry is not yet an RClass, so the class name comes from get_classname,
			// which accepts both tag 7 and tag 23 entries.
			RUTF8 c_name_index=cpool_.get_classname(class_index);
			return c_name_index.convertToString()+'#'+
										name.convertToString()+type.convertToString();
		}
		return clazz.getAbsClassNameString()+'#'+
									name.convertToString()+type.convertToString();
	}
	/**
	 * 
	 * @return absoluteClassName+'#'+name+descriptor, or "&lt;UNNECESSARY&gt;#"+name+descriptor
	 * if the class is not resolved
	 */
	public String getName() {
		CPNameAndType c_nane_and_type=(CPNameAndType)cpool_.getInfo(name_and_type_index);
		RUTF8 name=c_nane_and_type.name;
		RUTF8 type=c_nane_and_type.type;
		RClass clazz;
		try{
			clazz=(RClass)cpool_.getInfo(class_index);
		}catch(ClassCastException e){
			// Unlike getTrueName, a class entry that is not yet an RClass yields a fixed
			// placeholder prefix instead of the name stored in the pool.
			return "<UNNECESSARY>#"+
										name.convertToString()+type.convertToString();
		}
		return clazz.getAbsClassNameString()+'#'+
							name.convertToString()+type.convertToString();
	}
	
	private static FieldDef find_own_field(RClass clazz, RUTF8 name, RUTF8 descriptor){
		FieldDef[] field_defs=clazz.getFields();
		for(FieldDef fdef:field_defs){
			if(fdef.getName().equals(name) && fdef.getDescriptor().equals(descriptor)){
				return fdef;
			}
		}
		return null;
	}

	/**
	 * Depth-first: each direct interface is checked, then its own superinterfaces, before the next
	 * direct interface is tried; a null interface array means the class has none.
	 */
	private static FieldDef find_interface_field(RClass clazz, RUTF8 name, RUTF8 descriptor){
		final RClass[] interfaces=clazz.getInterfaces();
		if(interfaces!=null){
			for(RClass iface:interfaces){
				FieldDef f=find_own_field(iface,name,descriptor);
				if(f!=null) return f;
				f=find_interface_field(iface,name,descriptor);
				if(f!=null) return f;
			}
		}
		return null;
	}
	
	/**
	 * Order per class is own fields, then interfaces, then the superclass; so a field declared
	 * both in an interface of C and in C's superclass resolves to the interface's field.
	 */
	private static FieldDef find_field(RClass clazz, RUTF8 name, RUTF8 descriptor){
		do{
			FieldDef f=find_own_field(clazz,name,descriptor);
			if(f!=null) return f;
			f=find_interface_field(clazz,name, descriptor);
			if(f!=null) return f;
			clazz=clazz.getSuperClass();
		}while(clazz!=null);
		return null;
	}
	
	public String getDetail(RClass clazz){
		// Reads the pool of the given class and casts its class entry to RClass, so that entry
		// must already be resolved; name and type are joined through their toString.
		RClass c=(RClass)clazz.getConstantPools().getInfo(class_index);
		CPNameAndType nat=(CPNameAndType)clazz.getConstantPools().getInfo(name_and_type_index);
		RUTF8 name=nat.name;
		RUTF8 type=nat.type;
		return c.getAbsClassNameString()+'#'+
		name+" - "+type;
	}
	
	/**
	 * Returns null when no class or interface reached by find_field declares a field with this
	 * exact name and descriptor.
	 */
	public FieldDef resolveField(RClass clazz){
		RClass c=(RClass)clazz.getConstantPools().getInfo(class_index);
		CPNameAndType nat=(CPNameAndType)clazz.getConstantPools().getInfo(name_and_type_index);
		RUTF8 name=nat.name;
		RUTF8 type=nat.type;
		return find_field(c,name, type);
	}

	public MethodDef resolveIFaceMethod(RClass clazz){
		RClass c=(RClass)clazz.getConstantPools().getInfo(class_index);
		CPNameAndType nat=(CPNameAndType)clazz.getConstantPools().getInfo(name_and_type_index);
		RUTF8 name=nat.name;
		RUTF8 type=nat.type;
		// An interface-method reference whose class entry is not an interface is reported as a
		// RuntimeException naming the calling class and member.
		if(!c.isInterface()){
			throw new RuntimeException("IncompatibleClassChangeError in resolving interface method :"+
					clazz+'#'+name.convertToString()+type.convertToString());
		}
		return get_method_from_interface(c, name, type);
	}
	/**
	 * @param clazz
	 * @return MethodDef
	 */
	public MethodDef resolveMethod(RClass clazz){
		RClass c=(RClass)clazz.getConstantPools().getInfo(class_index);
		CPNameAndType nat=(CPNameAndType)clazz.getConstantPools().getInfo(name_and_type_index);
		RUTF8 name=nat.name;
		RUTF8 type=nat.type;
		if(c.isInterface()){
			throw new RuntimeException("IncompatibleClassChangeError in resolving method :"+
					clazz+'#'+name.convertToString()+type.convertToString());
		}
		return get_method_from_class(c, name, type);
	}
	

	/**
	 * @return String descriptor of the method or is field.
	 */
	public String toString() {
		return getTrueName();
	}
	
	
	private static MethodDef find_method(RClass clazz, RUTF8 name, RUTF8 descriptor){
		final MethodDef[] methods=clazz.getMethods();
		for(MethodDef mdef:methods){
			if(mdef.getName().equals(name) && mdef.getDescriptor().equals(descriptor)){
				return mdef;
			}
		}
		return null;
	}
	private static MethodDef find_from_methodtable(RClass clazz, RUTF8 name, RUTF8 descriptor){
		final MethodDef[] methodtable=clazz.getVMethodTable();
		if(methodtable!=null){
			for(MethodDef mdef:methodtable){
				if(mdef.getName().equals(name) && mdef.getDescriptor().equals(descriptor)){
					return mdef;
				}
			}
		}
		return null;
	}
	private static MethodDef get_method_from_class(RClass c, RUTF8 name, RUTF8 descriptor){
		final RClass orig_class=c;
		// Constructors are not inherited: for "<init>" a miss in the referenced class throws at
		// once instead of moving on to the superclass.
		final boolean init_required=name.convertToString().equals("<init>");
		do{
			MethodDef m = find_method(c,name, descriptor);
			if(m!=null){
				return m;// should check private/protected/public 
			}
			if(init_required){
				throw new RuntimeException(c.getAbsClassNameString()+" doesn't have "+name.convertToString()+descriptor.convertToString());
			}
			c=c.getSuperClass();
			
		}while(c!=null);
		// methods not defined along the superclass chain are looked up in the method table
		MethodDef m=find_from_methodtable(orig_class, name, descriptor);
		// Null means neither the superclass chain nor the method table of the referenced class
		// holds a match.
		if(m!=null) return m;
		return null;
	}
	
	/**
	 * After the class's own methods, each superinterface is searched recursively through
	 * get_method_from_interface, and java/lang/Object, as found by the class's loader, is the last
	 * fallback.
	 */
	private static MethodDef find_from_methoddefine(RClass clazz, RUTF8 name, RUTF8 descriptor){
		MethodDef m=find_method(clazz, name, descriptor);
		if(m==null){
			final RClass[] interfaces=clazz.getInterfaces();
			for (RClass iface : interfaces) {
				m = get_method_from_interface(iface, name, descriptor);
				if (m != null) {
					return m;
				}
			}
			if(m==null){
				m=find_method(clazz.getClassLoader().findLoadedClass("java/lang/Object"), name, descriptor);
				
			}
		}
		return m;
	}
	/**
	 * The method table is tried first; declared methods and superinterfaces are searched only when
	 * it has no match or is null.
	 */
	private static MethodDef get_method_from_interface(RClass c, RUTF8 name, RUTF8 descriptor){
		MethodDef m=find_from_methodtable(c, name, descriptor);
		if(m==null){
			m=find_from_methoddefine(c, name, descriptor);
		}
		return m;// should check private/protected/public 
	}
}
