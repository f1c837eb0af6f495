package avm.romize.constantpool;

/**
 * Holds an int constant. Equal values from different classes are one entry of the total pool.
 */
public class CPInt extends ConstantPoolElement {
	int value;
	public CPInt(int v){
		value = v;
	}

	public String toString(){
		return Integer.toString(value);
	}

	/**Returns a hash code value for this object. 
	 * @return a hash code value for this object.
	 */
	public int hashCode(){
		return value;
	}

	/**
	 * Compares this object with the specified object. A CPInt object is considered
	 * equal to another if it holds the same value.
	 * @param that an object to be compared.
	 * @return  <code>true</code> if the given object represents a CPInt 
	 * equivalent to this object, <code>false</code> otherwise
	 */
	public boolean equals(Object that){
		try{
			CPInt cpi = (CPInt)that;
			if(value!=cpi.value) return false;
			return true;
		}catch(ClassCastException e){
			return false;
		}
	}
	public int getValue(){return value;}
}
