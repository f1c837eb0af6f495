/*
 * Holds a class-file name or string as its raw modified-UTF-8 bytes. It decodes them to a Java
 * string only when asked and caches the interned result. Equality and hashing work on the bytes,
 * and sortArray orders instances by a signed byte-wise comparison.
 */
package avm.romize;

import avm.romize.constantpool.ConstantPoolElement;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class RUTF8 extends 	ConstantPoolElement 
{
	private byte[] bytes;
	private String s = null;
	private int index;
	private int bindex;
	private boolean useGeneral;

	/**
	 * Compares the raw bytes as signed values, so bytes of 0x80 and above sort before ASCII. When
	 * one array is a prefix of the other, the longer one is greater: "abc" gt "ab" is true.
	 */
	private boolean gt( RUTF8 r)
	{
		byte[] rbytes = r.bytes;
		int len = bytes.length;
		if(len > rbytes.length) len = rbytes.length;
		for(int i=0; i<len; i++){
			byte b0 = bytes[i];
			byte b1 = rbytes[i];
			if(b0!=b1) return (b0 > b1);
		}
		return (bytes.length > rbytes.length);
	}

	public static RUTF8[] sortArray( RUTF8[] a)
	{
		// shell sort
		int h=13, N = a.length;

		while( h < N){
			h = (h*3) + 1;
		}

		for(int g = h/9; g>0; g/=3){
			for(int i=g; i<N ;i++){
				RUTF8 v = a[i];
				int j;
				for(j=i-g; j >=0 && (a[j].gt( v)); j-=g){
					a[j+g] = a[j];
				}
				a[j+g] = v;
			}
		}
		return a;
	}


	public void setGeneral()
	{
		this.useGeneral = true;
	}

	public boolean isGeneral()
	{
		return this.useGeneral;
	}

	public void setIndex( int i)
	{
		index = i;
	}
	
	public int getIndex()
	{
		return index;
	}

	byte[] getBytes()
	{
		return bytes;
	}
	
	public int indexOf( byte b)
	{
		for(int i=0; i<bytes.length; i++){
			if(bytes[i] == b) return i;
		}
		return -1;
	}

	public RUTF8 substring(int from, int to)
	{
		byte[] target = new byte[ to-from];
		System.arraycopy( bytes, from, target, 0, to-from);
		return new RUTF8( target);
	}

	public RUTF8( byte[] bytes)
	{
		this.bytes = bytes;
	}

	public byte byteAt( int p)
	{
		return bytes[p];
	}

	public int length()
	{
		return bytes.length;
	}

	public boolean isArrayName()
	{
		// An empty name throws ArrayIndexOutOfBoundsException here instead of returning false.
		if(bytes[0] == '['){
			return true;		// object or primitive array
		}
		return false;
	}

	public RUTF8( String s)
	{
		byte[] bytes;
		try{
			// getBytes gives standard UTF-8, while convertToString decodes modified UTF-8; the two
			// differ for NUL and supplementary characters.
			bytes = s.getBytes("UTF-8");
		}catch( UnsupportedEncodingException e){
			throw new RuntimeException(e.getMessage());
		}
		this.bytes = bytes;
		this.s = s;
	}
	
	public boolean equals( Object o)
	{
		try{
			RUTF8 r = (RUTF8)o;
			if(bytes.length == r.bytes.length){
				for(int i=0; i<bytes.length; i++){
					if(bytes[i] != r.bytes[i]){
						return false;
					}
				}
				return true;
			}
		}catch(ClassCastException e){
			// A String argument is encoded as UTF-8 and compared to the bytes one by one.
			if(o instanceof String){
				try{
					byte[] rbytes = ((String)o).getBytes("UTF-8");
					if(bytes.length == rbytes.length){
						for(int i=0; i<bytes.length; i++){
							if(bytes[i] != rbytes[i]){
								return false;
							}
						}
						return true;
					}
				}catch(UnsupportedEncodingException wnever){
				}
			}
		}catch(NullPointerException e){
		}
		return false;
	}
	
	public int hashCode()
	{
		int ret=0;
		// Sums the signed bytes and XORs the sum with the length; "AB" gives 131 ^ 2 = 129.
		for(byte b : bytes) ret += b;
		return ret ^ bytes.length;
	}

	final public String convertToString()
	{
		if(s == null){
			try{
				// readUTF expects a big-endian unsigned 16-bit byte count ahead of the data, so
				// one is built in front of a copy of the bytes. Malformed input surfaces as an
				// IOException, which is wrapped in a RuntimeException.
				byte[] ucs2bytes = new byte[ 2/*length is 16 bit #*/ + bytes.length];
				ucs2bytes[0] = (byte)(bytes.length >> 8);
				ucs2bytes[1] = (byte)(bytes.length & 0xff);
				System.arraycopy( bytes, 0, ucs2bytes, 2, bytes.length);
	
				s = (new DataInputStream( new ByteArrayInputStream( ucs2bytes))).readUTF();
			}catch( IOException e){
				throw new RuntimeException(e);
			}
			// Interning lets RUCS2 compare decoded strings by identity.
			s = s.intern();
		}

		return s;
	}
	
	public String getString()
	{
		return convertToString();
	}

	public String toString()
	{
		return getClass().getName()+"<\""+C.addESC(convertToString())+"\">";
	}

	public static final RUTF8 
		ConstantValue = new RUTF8("ConstantValue"),
		clinit = new RUTF8("<clinit>"),
		sig_V_V_Method = new RUTF8("()V"),
		init = new RUTF8("<init>"),
	
		Code = new RUTF8("Code"),
		Exceptions = new RUTF8("Exceptions"),
		LineNumberTable = new RUTF8("LineNumberTable"),
		LocalVariableTable = new RUTF8("LocalVariableTable"),
		SimpleNative = new RUTF8("jp/co/belsabex/avm/SimpleNative"),
		SourceFile = new RUTF8("SourceFile");

	public void setBindex( int i)
	{
		bindex = i;
	}
	
	public int getBindex()
	{
		return bindex;
	}
}
