/*
 * Describes a packed device pixel format built from an "r,g,b" bit-length string and a channel
 * order. It converts 0xRRGGBB ints into byte, short or int arrays. The constructor derives each
 * channel's bit length and shift, and the output size of 1, 2 or 4 bytes from the combined mask
 * width. The conversion then keeps the top bits of each 8-bit channel and ORs them into place.
 */
package avm.romize;

//  PixelInfo
public final class PixelInfo {
	public int bytesPerPixel;
	/**
	 * A single bit, 1<<or, set on every converted pixel; it stays 0 when or is 0.
	 */
	public int orPattern = 0;
	public int redMask, greenMask, blueMask;
	public int redLen, greenLen, blueLen;
	public int redShift, greenShift, blueShift;

	private byte[] cvtR8G8B8toDependB(int[] pixels, int w, int h) {
	    // pixels must hold w*h entries: more overflow ret, fewer leave trailing zeros.
	    byte[] ret = new byte[w*h];
	    int pos = 0;
	    for( int pixel : pixels ){
		// Keeps the top redLen bits of the red byte. With 5,6,5 RGB, pixel 0xFF8040 gives r=31,
		// g=32, b=8, and so packs to 0xFC08.
		int r = (pixel>>(16+(8-redLen)))&((1<<redLen)-1);
		int g = (pixel>>( 8+(8-greenLen)))&((1<<greenLen)-1);
		int b = (pixel>>( 0+(8-blueLen)))&((1<<blueLen)-1);
		int tmp = (r<<redShift)|(g<<greenShift)|(b<<blueShift)|orPattern;
		// The cast keeps the low 8 bits, which is all of a 1-byte format's mask.
		ret[pos++] = (byte)tmp;
	    }
	    return ret;
	}
	
	private short[] cvtR8G8B8toDependS(int[] pixels, int w, int h) {
	    short[] ret = new short[w*h];
	    int pos = 0;
	    for( int pixel : pixels ){
		int r = (pixel>>(16+(8-redLen)))&((1<<redLen)-1);
		int g = (pixel>>( 8+(8-greenLen)))&((1<<greenLen)-1);
		int b = (pixel>>( 0+(8-blueLen)))&((1<<blueLen)-1);
		int tmp = (r<<redShift)|(g<<greenShift)|(b<<blueShift)|orPattern;
		// The cast keeps the low 16 bits, enough for a mask chosen as 2 bytes.
		ret[pos++] = (short)tmp;
	    }
	    return ret;
	}
	
	private int[] cvtR8G8B8toDependI(int[] pixels, int w, int h) {
	    // default.
	    if( redMask == 0x00FF0000 &&
		greenMask == 0x0000FF00 &&
		blueMask == 0x000000FF &&
		orPattern == 0 ){
		// Standard 8,8,8 masks with no OR pattern return the input array itself, not a copy.
		return pixels;
	    }

	    int[] ret = new int[w*h];
	    int pos = 0;

	    for( int pixel : pixels ){
		int r = (pixel>>(16+(8-redLen)))&((1<<redLen)-1);
		int g = (pixel>>( 8+(8-greenLen)))&((1<<greenLen)-1);
		int b = (pixel>>( 0+(8-blueLen)))&((1<<blueLen)-1);
		int tmp = (r<<redShift)|(g<<greenShift)|(b<<blueShift)|orPattern;
		ret[pos++] = tmp;
	    }

	    return ret;
	}
	/**
	 * Returns byte[], short[] or int[] to match bytesPerPixel, and throws for any other size.
	 */
	public Object cvtR8G8B8toDepend(int pixels[],
					int w, int h) {
	    switch(bytesPerPixel) {
	    case 1:	
		return cvtR8G8B8toDependB(pixels, w, h);
	    case 2:
		return cvtR8G8B8toDependS(pixels, w, h);
	    case 4:
		return cvtR8G8B8toDependI(pixels, w, h);
	    default:
		throw new RuntimeException("unknown pixel format");
	    }
	}

	public PixelInfo( String type, String str, int or) throws NanoRomizerException{
	    // The OR bit is given as a bit position, e.g. 7 sets 0x80 on each pixel.
	    if( or != 0 ){
		orPattern = (1<<or);
	    }

	    int i1 = str.indexOf(',');
	    // Requires exactly two commas, with a non-empty part before, between and after them.
	    if( i1 > 0 && i1 != str.length()-1 ){
		int i2 = str.indexOf(',', i1+1);
		if( i2 >=  0 && i2 != (i1+1) && i2 != str.length()-1 ){
		    if( str.indexOf(',', i2+1) != -1 ){
			throw new NanoRomizerException("bad format -bitlen "+str);
		    }
		    int r = Integer.parseInt(str.substring(0, i1));
		    int g = Integer.parseInt(str.substring(i1+1, i2));
		    int b = Integer.parseInt(str.substring(i2+1));
		    if( r > 0 && g > 0 && b > 0 ){

			// The first length gets the highest bits and the last the lowest, e.g. "5,6,5" gives
			// shifts 11, 5 and 0 and mask 0xFFFF.
			int shift_b = 0;
			int shift_g = b;
			int shift_r = g + b;
			int b_mask = ((1<<b)-1)<<shift_b;
			int g_mask = ((1<<g)-1)<<shift_g;
			int r_mask = ((1<<r)-1)<<shift_r;
			int mask   = r_mask | g_mask | b_mask;

			// The mask width picks the storage: "3,3,2" fits in 0xFF for 1 byte, "5,6,5" in 0xFFFF
			// for 2 bytes, anything wider takes 4.
			if( (mask & ~0xff) == 0 ){
			    bytesPerPixel = 1;
			} else if( (mask & ~0xffff) == 0 ){
			    bytesPerPixel = 2;
			} else {
			    bytesPerPixel = 4;
			}
			// The order names which channel owns each field from high to low bits, so BGR gives
			// blue the first length and top field and red the last and lowest.
			if( type.equals("BGR") ){
			    redMask   = b_mask;
			    greenMask = g_mask;
			    blueMask  = r_mask;
			    redLen = b;
			    greenLen  = g;
			    blueLen   = r;
			    redShift   = shift_b;
			    greenShift = shift_g;
			    blueShift  = shift_r;
			} else if( type.equals("RGB") ){
			    redMask   = r_mask;
			    greenMask = g_mask;
			    blueMask  = b_mask;
			    redLen = r;
			    greenLen  = g;
			    blueLen   = b;
			    redShift   = shift_r;
			    greenShift = shift_g;
			    blueShift  = shift_b;
			} else if( type.equals("GRB" ) ){
			    greenMask = r_mask;
			    redMask = g_mask;
			    blueMask  = b_mask;
			    greenLen = r;
			    redLen  = g;
			    blueLen   = b;
			    greenShift  = shift_r;
			    redShift = shift_g;
			    blueShift  = shift_b;
			} else {
			    throw new NanoRomizerException("unsuported type -order "+type);
			}
			return;
		    }
		    // Reached when any length is zero or negative.
		    throw new NanoRomizerException("bad format -bitlen "+str);
		}
		// The message includes i2, the second comma's index or -1, to tell which comma check
		// failed.
		throw new NanoRomizerException("bad format -bitlen "+str+", reason:"+i2);
	    }
	    throw new NanoRomizerException("bad format -bitlen "+str);
	}

    }
