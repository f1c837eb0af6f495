package jp.co.belsabex.display;

/**
 * An image of a ROM resource whose pixels are indexes into a palette; the class the romizer
 * requires before it romizes any image.
 */
public class RawPalettedImage extends RawImage {
	/** the palette's colours: a byte[], short[] or int[] */
	Object palette;
}
