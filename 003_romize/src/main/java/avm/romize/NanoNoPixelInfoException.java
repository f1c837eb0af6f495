/*
 * Checked romizer exception subtype that only carries a message.
 */
package avm.romize;

//  RomizerException
public class NanoNoPixelInfoException extends NanoRomizerException {
	private static final long serialVersionUID = -7500565582896233929L;
	public NanoNoPixelInfoException(String string)
	    {
		super(string);
	    }
    }
