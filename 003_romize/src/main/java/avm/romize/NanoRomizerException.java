/*
 * Checked exception used for romizer errors; it only carries a message.
 */
package avm.romize;

//  RomizerException
public class NanoRomizerException extends Exception
    {
	private static final long serialVersionUID = 1L;
	public NanoRomizerException(String string)
	    {
		super(string);
	    }
    }
