package avm.romize.constantpool;

/**
 * Holds a long constant. Equal values from different classes are one entry of the total pool.
 */
public class CPLong extends ConstantPoolElement {
	long value;
	public CPLong(long v){
		value = v;
	}

	public long getValue(){return value;}

	public String toString(){
		return Long.toString(value);
	}

	/**Returns a hash code value for this object. 
	 * @return a hash code value for this object.
	 */
	public int hashCode(){
		return (int)(value>>32) ^ (int)(value);
	}

	/**
	 * Compares this object with the specified object. A CPLong object is considered
	 * equal to another if it holds the same value.
	 * @param that an object to be compared.
	 * @return  <code>true</code> if the given object represents a CPLong 
	 * equivalent to this object, <code>false</code> otherwise
	 */
	public boolean equals(Object that){
		try{
			CPLong cpl = (CPLong)that;
			if(value!=cpl.value) return false;
			return true;
		}catch(ClassCastException e){
			return false;
		}
	}
}
