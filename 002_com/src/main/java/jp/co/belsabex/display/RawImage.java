package jp.co.belsabex.display;

/**
 * An image of a ROM resource. The romizer (-rom_resources) writes one instance of this class for
 * each image file, with the fields in this order, and the VM's display natives read them by the
 * field indexes that it also writes.
 */
public class RawImage {
	int width;
	int height;
	/** the pixels: a byte[], short[] or int[], by the bit length of a pixel */
	Object image;
	int transparentColor;
	int flags;
}
