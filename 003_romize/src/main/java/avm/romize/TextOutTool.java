/*
 * Writes generated C source text to a Writer given by setWriter, which must be called before any
 * output; each IOException is printed and rethrown unchecked. The hex printers lay out array
 * initialisers as comma-separated 0x literals, with a tab at the start of each line. They share
 * one column counter, so consecutive calls continue the same line until returnPrintHex ends it.
 */
package avm.romize;

import java.io.IOException;
import java.io.Writer;

public abstract class TextOutTool 
{
	private int cols = 0;
	/**
	 * Items per line for bytes, shorts and chars; ints use six per line instead.
	 */
	private static final int COLS = 12;
	private Writer os;

	TextOutTool()
	{
	}

	public void setWriter( Writer os)
	{
		this.os = os;
	}

	public void closeWriter()
	{
		try{
			os.close();
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("close failed.");
		}
	}
	
	public void printChars( char[] buf, int count)
	{
		try{
			os.write( buf, 0, count);
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("output failed.");
		}
	}

	public void print( String s)
	{
		try{
			os.write( s);
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("output failed.");
		}
		
	}

	public void println( String s)
	{
		try{
			os.write( s);
			os.write( '\n');
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("output failed.");
		}
	}

	public void printlnHexBytes(byte[] t)
	{
		printHexBytes( t, t.length);
		returnPrintHex();
	}

	/**
	 * Scratch buffer for one item; it is static, so every instance shares it. The longest item (a
	 * tab, a four-digit hex literal, a comma and a separator) fills nine of its sixteen chars.
	 */
	private static  char[] work = new char[16];

	public void printHexBytes( byte[] t, int len)
	{
		try{
			for(int i=0; i<len; i++){
				int idx = 0; // this MUST be initialized in each loop

				if(cols == 0) work[idx++] = '\t';
				work[idx++] = '0';
				work[idx++] = 'x';
				byte b0 = t[i];
				// Each nibble becomes an upper-case hex digit. For 11, '0'+11 = 59 is past '9', so
				// 7 is added to reach 66, 'B'.
				int d = (b0>>4) & 0xf;
				d += '0';
				if(d > '9') d+=('A'-'0'-10);
				work[idx++] = (char)d;
				d = b0 & 0xf;
				d += '0'; if(d > '9') d+=('A'-'0'-10);
				work[idx++] = (char)d;
				work[idx++] = ',';

				cols++;
				// After the twelfth item the separator is a newline and the count restarts, so the
				// next item begins with a tab.
				if(cols == COLS){
					work[idx++] = '\n';
					cols = 0;
				}else{
					work[idx++] = ' ';
				}
				os.write( work, 0, idx);
			}
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException( );
		}
	}

	public void returnPrintHex()
	{
		// Only a partial line needs a newline, since a full line already ended with one. Either
		// way the counter is reset for the next table.
		if(cols == 0){
		}else{
			try{
				os.write( '\n');
			}catch(IOException e){
				e.printStackTrace();
				throw new RuntimeException( );
			}
		}
		cols = 0;
	}

	public void printlnHexShorts( short[] t)
	{
		printHexShorts(t);
		returnPrintHex();
	}

	private void printHexShorts(short[] t)
	{
		int len = t.length;
		try{
			for(int i=0; i<len; i++){
				int idx = 0;

				if(cols == 0) work[idx++] = '\t';
				work[idx++] = '0';
				work[idx++] = 'x';

				short b0 = t[i];
				// Masking after the shift drops the sign extension, so -1 prints as 0xFFFF.
				int d = (b0>>12) & 0xf;
				d+='0'; if(d > '9') d+=('A'-'0'-10);
				work[idx++] = (char)d;

				d = (b0>>8) & 0xf;
				d+= '0'; if(d > '9') d+=('A'-'0'-10);
				work[idx++] = (char)d;

				d = (b0>>4) & 0xf;
				d+='0'; if(d > '9') d+=('A'-'0'-10);
				work[idx++] = (char)d;

				d = (b0>>0) & 0xf;
				d+= '0'; if(d > '9') d+=('A'-'0'-10);
				work[idx++] = (char)d;

				work[idx++] = ',';

				cols++;
				if(cols == COLS){
					work[idx++] = '\n';
					cols = 0;
				}else{
					work[idx++] = ' ';
				}
				os.write( work, 0, idx);
			}
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException( );
		}
	}

	public void printlnHexChars( char[] t)
	{
		printHexChars(t);
		returnPrintHex();
	}

	public void printHexChars( char[] t)
	{
		int len = t.length;
		try{
			for(int i=0; i<len; i++){
				int idx = 0;

				if(cols == 0) work[idx++] = '\t';
				work[idx++] = '0';
				work[idx++] = 'x';

				char b0 = t[i];
				int d = (b0>>12) & 0xf;
				d+='0'; if(d > '9') d+=('A'-'0'-10);
				work[idx++] = (char)d;

				d = (b0>>8) & 0xf;
				d+= '0'; if(d > '9') d+=('A'-'0'-10);
				work[idx++] = (char)d;

				d = (b0>>4) & 0xf;
				d+='0'; if(d > '9') d+=('A'-'0'-10);
				work[idx++] = (char)d;

				d = (b0>>0) & 0xf;
				d+= '0'; if(d > '9') d+=('A'-'0'-10);
				work[idx++] = (char)d;

				work[idx++] = ',';

				cols++;
				if(cols == COLS){
					work[idx++] = '\n';
					cols = 0;
				}else{
					work[idx++] = ' ';
				}
				os.write( work, 0, idx);
			}
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException( );
		}
	}

	public void printlnHexInts( int[] t)
	{
		printHexInts(t);
		returnPrintHex();
	}
	
	public void printHexInts( int[] t)
	{
		try{
			for(int i=0; i<t.length; i++){
				if(cols == 0) os.write( '\t');
				os.write("0x");
				int i0 = t[i];
				// Each int is written as 0x, then C.toHex8's text, then ", ". After six items a
				// newline follows.
				os.write(C.toHex8(i0));
				os.write(", ");
				cols ++;
				if(cols == 6){
					os.write('\n');
					cols = 0;
				}
			}
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException( );
		}	
	}

}
