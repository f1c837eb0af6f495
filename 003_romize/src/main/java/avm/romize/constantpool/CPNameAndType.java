/*
 * Holds a name-and-type constant-pool entry: the two pool indices together with the name and
 * descriptor strings they point to. Equality, hashing and the class-name helpers use only the
 * strings.
 */
package avm.romize.constantpool;

import avm.romize.C;
import avm.romize.RUTF8;

public final class CPNameAndType extends ConstantPoolElement{
	final int name_index,type_index;
	final RUTF8 name,type;//for convience
	public CPNameAndType(int name_index,int type_index,RUTF8 name, RUTF8 type){
		this.name_index = name_index;
		this.type_index = type_index;
		this.name=name;
		this.type=type;
	}
	/**
	 * 
	 * @return nameIndex
	 */
	public int getNameIndex(){return name_index;}
	/**
	 * 
	 * @return descriptorIndex
	 */
	public int getTypeIndex(){return type_index;}
	
	/**
	 * The indices are ignored, so entries from different pools with the same name and descriptor
	 * are equal and hash alike, matching equals.
	 */
	public int hashCode(){
		return name.hashCode()^type.hashCode();
	}
	
	public boolean equals(Object o){
		try{
			CPNameAndType name_type=(CPNameAndType)o;
			if(!name.equals(name_type.name)){
				return false;
			}
			if(!type.equals(name_type.type)){
				return false;
			}
			return true;
		}catch(ClassCastException e){
			return false;
		}
	}
	
	public String toString(){
		return '\"'+name.convertToString()+'\"'+", "+'\"'+type.convertToString()+'\"';
	}

	/**
	 * @return true if type is  class
	 */
	public boolean typeIsClass(){
		return C.typeIsClass(type.convertToString());
	}

	/**
	 * @return Name of class given by type
	 */
	public RUTF8 getClassNameOfType(){
		// A descriptor that is not a class type gives an RUTF8 of the empty string rather than
		// null.
		if(!typeIsClass()){
			return new RUTF8("");
		}
		return new RUTF8(C.getClassNameFromType(type.convertToString()));
	}
}
