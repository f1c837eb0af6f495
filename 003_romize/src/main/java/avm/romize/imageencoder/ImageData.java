/*
 * Decodes encoded image bytes with ImageIO and wraps the result as either a paletted or a direct
 * R8G8B8 image, chosen by whether the decoded color model is an IndexColorModel. Subclasses supply
 * width and height, pixel data, palette, transparency and a packed flag word.
 */
package avm.romize.imageencoder;

import avm.romize.PixelInfo;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public abstract class ImageData {
	static final int  FLAG_PALETTE_MASK=0x01ff;
	static final int	FLAG_HAS_TRANSPARENT	=  0x0400;
	static final int FLAG_ALPHA_MASK=0x00ff0000;
	
	static final boolean DEBUG_IMAGE=false;
	
	int w,h;
	
	public int getWidth(){return w;}
	public int getHeight(){return h;}
	
	public abstract boolean isPalettedImage();
	public abstract int getTransparentColor();
	public abstract int getFlags();

	public abstract Object getEncodedArrayData(PixelInfo pi);
	/**
	 * Only paletted images override this; any other subclass throws when asked for a palette.
	 */
	public Object getPaletteArrayData(PixelInfo i){
		throw new RuntimeException();
	}
	
	public static ImageData createImageData(byte[] data)throws IOException{
		ByteArrayInputStream in=new ByteArrayInputStream(data);
		try{
			BufferedImage img=ImageIO.read(in);

			if(!(img.getColorModel() instanceof IndexColorModel )){
				return new ImageDataR8G8B8(img);
			}
			return new ImageDataPaletted(img);
		}finally{
			in.close();
		}
	}
	protected ImageData(){}
}
