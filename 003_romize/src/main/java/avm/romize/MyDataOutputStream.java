/*
 * Adds to DataOutputStream a variable-length unsigned integer writer used for CAP output.
 */
package avm.romize;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MyDataOutputStream extends DataOutputStream {
    public MyDataOutputStream(OutputStream out){
	super(out);
    }

    /**
     * Writes big-endian groups of 7 bits with the high bit set on every byte but the last. For
     * example, 300 becomes 0x82 0x2C. Any value with one of its top four bits set, negatives
     * included, takes five bytes.
     */
    public void writeVU( int v) throws IOException {
	if((v&0xf0000000) != 0){
	    // 5bytes vl
	    writeByte( ((v>>28)&0x7f)|0x80 );
	    writeByte( ((v>>21)&0x7f)|0x80 );
	    writeByte( ((v>>14)&0x7f)|0x80 );
	    writeByte( ((v>> 7)&0x7f)|0x80 );
	    writeByte( ((v>> 0)&0x7f)|0x00 );
	} else if( v >= (1<<21)){
	    //4bytes
	    writeByte( ((v>>21)&0x7f)|0x80 );
	    writeByte( ((v>>14)&0x7f)|0x80 );
	    writeByte( ((v>> 7)&0x7f)|0x80 );
	    writeByte( ((v>> 0)&0x7f)|0x00 );
	} else if( v >= (1<<14)){
	    //3bytes
	    writeByte( ((v>>14)&0x7f)|0x80 );
	    writeByte( ((v>> 7)&0x7f)|0x80 );
	    writeByte( ((v>> 0)&0x7f)|0x00 );
	} else if( v >= (1<<7)){
	    //2bytes
	    writeByte( ((v>> 7)&0x7f)|0x80 );
	    writeByte( ((v>> 0)&0x7f)|0x00 );
	} else {
	    //1bytes
	    writeByte( ((v>> 0)&0x7f)|0x00 );
	}
    }

}
