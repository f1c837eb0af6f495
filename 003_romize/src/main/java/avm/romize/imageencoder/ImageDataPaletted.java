/*
 * Copies an indexed image into one palette-index byte per pixel, row by row, and keeps its palette
 * as ARGB ints. For BITMASK images the first palette entry with alpha 0 becomes the transparent
 * index. getFlags packs the palette length together with the transparency bit.
 */
package avm.romize.imageencoder;

import avm.romize.PixelInfo;

import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;

public final class ImageDataPaletted extends ImageData {
	private int[] palette;// RGB
	
	private byte[] d;
	private int transparentIndex=-1;

	public ImageDataPaletted(BufferedImage img){
		w=img.getWidth();
		h=img.getHeight();
		IndexColorModel icm=(IndexColorModel)img.getColorModel();
		Raster r=img.getData();
		d=new byte[w*h];
		int y,x;
		int indexOfData;
		for(y=0, indexOfData=0; y< h; y++){
			for(x=0; x<w; x++){
				// Band 0 of an indexed raster holds the palette index; the byte cast keeps only
				// its low 8 bits.
				int s=r.getSample(x, y, 0);
				d[indexOfData++] = (byte)s;
			}
			
		}
		int mapSize = icm.getMapSize();
		palette=new int[mapSize];
		int index;
		for(index=0; index<mapSize; index++){
			palette[index]=icm.getRGB(index);
		}
		int transparency=img.getTransparency();
		// transparentIndex stays -1 when the image is not BITMASK or when no palette entry has
		// alpha 0.
		if(transparency==Transparency.BITMASK){
			// the first fully transparent palette entry becomes the transparent index
			for(index=0; index< mapSize; index++){
				if((palette[index]&0xff000000)==0) break;
			}
			if(index<mapSize){
				transparentIndex=index;
			}
		}
	}
	public boolean isPalettedImage(){return true;}
	
	public int getTransparentColor(){
		return transparentIndex;
	}
	
	public Object getEncodedArrayData(PixelInfo pi){
		return d;
	}
	public Object getPaletteArrayData(PixelInfo pi){
		return pi.cvtR8G8B8toDepend(palette,palette.length, 1);
	}
	
	public int getFlags(){
		// Example: 16 palette entries with a transparent index give 0xFF0000 | 0x0400 | 16 =
		// 0xFF0410.
		return 	0xFF0000
				| (this.transparentIndex==-1?0:FLAG_HAS_TRANSPARENT)
				| palette.length;
	}
	
	
}
