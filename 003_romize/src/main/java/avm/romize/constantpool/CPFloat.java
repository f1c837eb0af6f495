package avm.romize.constantpool;

/**
 * Holds a float constant as its raw 32-bit pattern. The hash is the bits themselves, and 0.0f and
 * -0.0f are different entries.
 */
public class CPFloat extends ConstantPoolElement {
	int value;
	public CPFloat(int v){
		value = v;
	}

	public String toString(){
		return Float.toString(getFloatValue());
	}
	
	/**Returns a hash code value for this object. 
	 * @return a hash code value for this object.
	 */
	public int hashCode(){
		return value;
	}
	
	/**
	 * Compares this object with the specified object. A CPFloat object is considered
	 * equal to another if it holds the same raw int bits.
	 * @param that an object to be compared.
	 * @return  <code>true</code> if the given object represents a CPFloat 
	 * equivalent to this object, <code>false</code> otherwise
	 */
	public boolean equals(Object that){
		try{
			CPFloat cpf = (CPFloat)that;
			if(value!=cpf.value) return false;
			return true;
		}catch(ClassCastException e){
			return false;
		}
	}
	public int getValue(){return value;}
	public float getFloatValue(){return Float.intBitsToFloat(value);}
}
