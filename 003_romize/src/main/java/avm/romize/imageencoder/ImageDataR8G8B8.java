/*
 * Holds a non-indexed image as one ARGB int per pixel. For BITMASK images the first fully
 * transparent pixel becomes the color key. Pixels are converted to the target format by PixelInfo
 * only when requested.
 */
package avm.romize.imageencoder;

import avm.romize.PixelInfo;

import java.awt.Transparency;
import java.awt.image.BufferedImage;

public final class ImageDataR8G8B8 extends ImageData {
	private int[] d;
	private boolean hasColorKey=false;
	private int colorKey;
	public boolean hasTransparent(){
		return hasColorKey;
	}
	
	public int getTransparentColor(){
		// Gives 0 when hasTransparent is false, so callers check that first.
		return colorKey;
	}
	ImageDataR8G8B8 (BufferedImage img){
		w=img.getWidth();
		h=img.getHeight();
		d=new int[w*h];
		// A scansize of w stores rows one after another, so pixel (x, y) lands at d[y*w+x].
		img.getRGB(0, 0, w, h, d, 0, w);
		if(img.getTransparency()==Transparency.BITMASK){
			// the first fully transparent pixel becomes the color key
			for(int c:d){
				if((c&0xFF000000)==0){
					hasColorKey=true;
					colorKey=c;
					break;
				}
			}
		}
	}
	public boolean isPalettedImage(){return false;}
	
	public Object getEncodedArrayData(PixelInfo pi){
		return pi.cvtR8G8B8toDepend(d,w,h);
	}
	
	public int getFlags() {
		// Carries no palette length: only 0xFF0000, plus 0x0400 when a color key was found.
		return 	0xFF0000
				| (hasTransparent()? FLAG_HAS_TRANSPARENT:0);
	}
	
}
