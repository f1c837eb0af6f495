package avm.romize.constantpool;

/**
 * Holds a double constant as its raw 64-bit pattern. Equality and hashing use these bits, so 0.0
 * and -0.0 are different entries.
 */
public class CPDouble extends ConstantPoolElement {
	long value;
	public CPDouble(long v){
		value = v;
	}
	
	public long getValue(){return value;}
	public double getDoubleValue(){return Double.longBitsToDouble(value);}
	
	public String toString(){
		return Double.toString(getDoubleValue());
	}
	
	/**Returns a hash code value for this object. 
	 * @return a hash code value for this object.
	 */
	public int hashCode(){
		// Folds the high and low 32-bit halves together, so values that differ only in the upper
		// word still hash apart.
		return (int)(value>>32) ^ (int)(value);
	}
	
	/**
	 * Compares this object with the specified object. A CPDouble object is considered
	 * equal to another if it holds the same raw long bits.
	 * @param that an object to be compared.
	 * @return  <code>true</code> if the given object represents a CPDouble 
	 * equivalent to this object, <code>false</code> otherwise
	 */
	public boolean equals(Object that){
		try{
			CPDouble cpd = (CPDouble)that;
			if(value!=cpd.value) return false;
			return true;
		}catch(ClassCastException e){
			return false;
		}
	}
}
