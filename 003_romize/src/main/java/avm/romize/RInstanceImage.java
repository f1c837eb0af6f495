/*
 * Turns an encoded image file into romized C data. The constructor decodes the file with
 * ImageData, keeps its size, flags and transparent colour, and wraps the pixel array in an array
 * instance that it registers with the loader; for paletted images it does the same with the
 * palette. outputClassData then writes a static C struct whose header points at this image's cell
 * and class, and whose fields refer to those arrays by their cells. setID and setCellName must be
 * called before output, and the array instances need their cells assigned as well.
 */
package avm.romize;

import avm.romize.imageencoder.ImageData;

import java.io.IOException;
import java.util.Hashtable;

public class RInstanceImage extends RInstance {
	private String name;
	private int width, height;
    private int transparentColor;
    private int flags;
    private RClassLoader loader;
    int id;

	private RInstance rarray;
	private RInstance rarray_pal = null;

	RInstanceImage(RClassLoader loader, String name, byte[] image_data, PixelInfo pi)
		throws IOException, NanoNoPixelInfoException
	{
		this.loader = loader;
		this.name = name;

		ImageData idata = ImageData.createImageData(image_data);

		width = idata.getWidth();
		height = idata.getHeight();
        flags = idata.getFlags();
        transparentColor = idata.getTransparentColor();
		// The PixelInfo is checked only after decoding, so a malformed file fails with an
		// IOException before a missing PixelInfo is reported.
		if(pi == null)
			throw new NanoNoPixelInfoException("Required extracting image file \"" + name + "\"");
		Object sdata = idata.getEncodedArrayData(pi);
		// The encoded data may be a byte[], short[] or int[]. Each cast is tried in that order,
		// and a failed cast falls through to the next, so the wrapper class matches the element
		// width.
		try{
			byte[] bdata = (byte[])sdata;
			rarray = new RInstanceByteArray(loader, null, bdata);
		}catch(ClassCastException e){
			try{
				short[] sarray = (short[])sdata;
				rarray = new RInstanceShortArray( loader, null, sarray);
			}catch(ClassCastException e2){
				int[] iarray = (int[])sdata;
				rarray = new RInstanceIntArray(loader, null, iarray);
			}
		}

    	// Registering the array lets it get its own id and cell and be written as a separate
    	// object that this image points to.
    	loader.getTotalRomizeInstance().add(rarray);
    	if(idata.isPalettedImage())
    	{
			Object spdata = idata.getPaletteArrayData(pi);

			try{
				byte[] bdata = (byte[])spdata;
				rarray_pal = new RInstanceByteArray( loader, null, bdata);
			}catch(ClassCastException e){
				try{
					short[] sarray = (short[])spdata;
					rarray_pal = new RInstanceShortArray( loader, null, sarray);
				}catch(ClassCastException e2){
					int[] piarray = (int[])spdata;
					rarray_pal = new RInstanceIntArray( loader, null, piarray);
				}
			}

    		loader.getTotalRomizeInstance().add( rarray_pal);
    	}
    }

    void setID(int id)
    {
    	this.id = id;
    }

    void setCellName( String cellname)
    {
    	cell = cellname;
    }

	public void outputClassData()
	{
		boolean paletted = (rarray_pal != null);

		String typename = paletted ? "PalImgInstanceT" : "ImgInstanceT";
		String structname = paletted ? "_PalImgInstanceT" : "_ImgInstance";

	    Hashtable bmh = loader.get_bmethod_hash();
		// emit the struct typedef only once per type
		if(bmh.get(typename) == null)
		{
			loader.println("\ttypedef struct "+structname+" {");
			loader.println("\t\tObjectHeaderT h;");
			// A plain image has five fields: width, height, pixel array, transparent colour and
			// flags. A paletted image adds the palette array and a trailing zero, giving seven.
			if(rarray_pal==null)
			{
    			loader.println("\t\tnano_s4 field["+5+"];");
			}
			else
			{
				loader.println("\t\tnano_s4 field["+7+"];");
			}
			loader.println("\t} "+typename+";"); 
			bmh.put( typename, typename);
		} 

		loader.println("static "+typename+" "+ getCodingName()+" = {");

		loader.println("\t{");

		loader.println("\t  #if (JDWP == 1)");
		loader.println("\t\t"+id+"LU,");
		loader.println("\t  #endif /* (JDWP == 1) */");

		loader.println("\t\t(CellT*) &"+cell+",");

		if(paletted)
		{
			loader.println("\t\t(ClassFileT*) &" + loader.findLoadedClass("jp/co/belsabex/display/RawPalettedImage").getCodingName() + ",");
		}
		else
		{
			loader.println("\t\t(ClassFileT*) &" + loader.findLoadedClass("jp/co/belsabex/display/RawImage").getCodingName() + ",");
		}

		loader.println("\t\tNULL");
		loader.println("\t},");

		loader.println("\t{");
		loader.println("\t\t"+width+"L, "+height+"L,");
		loader.println("\t\t(nano_s4) &"+rarray.cell+",");

		// Both values are printed as unsigned hex, so a transparent colour of -1 comes out as
		// 0xffffffffL.
		loader.println("\t\t0x"+Integer.toHexString(transparentColor)+"L, 0x"+Integer.toHexString(flags)+"L,");

		if( paletted)
		{
			loader.println("\t\t(nano_s4) &"+rarray_pal.cell+", 0");
		}

		loader.println("\t}");
		loader.println("};");
	}

	public String getCodingName()
	{return "RomizedImage_"+id;}

	public String getName()
	{return name;}

}
