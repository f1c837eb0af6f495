/*
 * Holds one constant-pool string as a decoded, interned Java string. TotalCPString assigns its
 * index, which is its offset in CPSTR_TABLE. getCodingName yields either a direct table reference
 * or a per-string macro name, depending on C.FIXED_STRING.
 */
package avm.romize;

import avm.romize.constantpool.ConstantPoolElement;

public class RUCS2 extends 	ConstantPoolElement 
{
	private String str = null;
	private int index;

	public RUCS2( RUTF8 rutf8)
	{
		str = rutf8.convertToString().intern();
	}

	public void setIndex( int i)
	{
		index = i;
	}

	public int getIndex()
	{
		return index;
	}
	
	public boolean equals( Object o)
	{
		try{
			RUCS2 r = (RUCS2)o;
			// strings are interned, so identity comparison works
			return (str == r.str);
		}catch(NullPointerException e){
		}
		return false;
	}
	
	public int length()
	{
		return str.length();
	}

	public String convertToString()
	{
		return str;
	}
	
	public String toString()
	{
		return getClass().getName()+"<\""+C.addESC(convertToString())+"\">";
	}

	public String getCodingName()
	{
		if(C.FIXED_STRING)
			return "CPSTR_TABLE["+index+"]";
		else
			return "CPSTR_"+C.toHex4(index);
	}
}
