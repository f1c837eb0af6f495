package avm.romize.constantpool;

import avm.romize.RClass;
import avm.romize.RUTF8;

/**
 * tag and info are parallel arrays of one length. Tag 1 marks a UTF8 entry, 7 an unresolved class
 * entry and 23 a resolved one. The checked getters reject index 0.
 */
public final class ConstantPools {
	private int [] tag;
	private ConstantPoolElement []  info;
	
	public ConstantPools(int count){
		tag=new int[count];
		info=new ConstantPoolElement[count];
	}
	/**
	 * @param nth index of ConstantPoolElement
	 * @return tag of index
	 */
	public int getTag(int nth){return tag[nth];}
	/**
	 * @param nth index of ConstantPoolElement
	 * @return ConstantPoolElement of index
	 */
	public ConstantPoolElement getInfo(int nth){return info[nth];}
	
	/**
	 * 
	 * @param nth a non-zero index of ConstantPoolElement
	 * @param clazz new class assigned to nth element
	 */
	public void setClassResolved(int nth,RClass clazz){
		// 7: class entry, 23: resolved class entry
		if(tag[nth]!=7 ||
				!info[nth].equals(clazz.getAbsClassNameUTF8())){
			// Only an unresolved class entry whose name matches clazz may be replaced. Anything
			// else throws, including resolving the same entry a second time, because its tag is
			// already 23.
			throw new RuntimeException("wrong. clazz="+clazz +" tag="+ tag[nth]+" info="+info[nth]);
		}
		// Tag and info change together, so getInfo returns an RClass wherever the tag is 23.
		tag[nth]=23;
		info[nth]=clazz;
	}
	
	/**
	 * Returns the number of elements of constant_pool[] of this class.
	 * limit of constant_pool is (constant_pool_count-1), where 
	 * constant_pool_count is u2.
	 * @return the number of elements of constant_pool[] of this class.
	 */
	public int getConstantPoolsCount(){
		return tag.length;
	}
	/**
	 * 
	 * @param nth non-zero index
	 * @param tag_num tag
	 * @param info corresponding element
	 */
	public void set(int nth,int tag_num, ConstantPoolElement info){
		tag[nth]=tag_num;
		this.info[nth]=info;
	}
	/**
	 * return CONSTANT_Utf8 Element. 
	 * @param nth index != 0
	 * @return RUTF8 element
	 */
	public RUTF8 get_utf8string(int nth){
		if(nth<=0 || nth>=tag.length || tag[nth]!=1){
			throw new RuntimeException("unknown");
		}
		return (RUTF8)info[nth];
	}
	
	
	/**
	 * 
	 * @param nth
	 * @return RUTF8
	 */
	public RUTF8 get_classname(int nth){
		if(nth<=0 || nth>=tag.length){
			throw new RuntimeException("unknown");
		}
		// Accepts both unresolved and resolved class entries. Any other tag throws.
		if(tag[nth]==7){
			return (RUTF8)info[nth];
		}else if(tag[nth]==23){
			return ((RClass)info[nth]).getAbsClassNameUTF8();
		}
		throw new RuntimeException("unknown");
	}
}
