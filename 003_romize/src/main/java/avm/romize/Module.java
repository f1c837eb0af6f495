/*
 * Holds a module's maker, name and major/minor version, parsed from a text form. It writes them to
 * CAP output as length-prefixed name bytes followed by two 2-byte versions. A dummy writer emits
 * the same layout with empty names and zero versions.
 */
package avm.romize;

import java.io.IOException;
import java.util.Vector;

public class Module {
    private RUTF8 maker;
    private RUTF8 modname;
    private int   major;
    private int   minor;

    public RUTF8 getMakerName(){return maker;}
    public RUTF8 getModuleName(){return modname;}
    public int getMajorVersion(){return major;}
    public int getMinorVersion(){return minor;}

    public String toString(){
	return maker + "/"+ modname + "/" + major + "." + minor;
    }

    /**
     * Returns null for a null vector and an empty array for an empty one.
     */
    public static Module [] vectorToArray( Vector<Module> v ) {
	Module [] mod_array = null;
	if( v != null ){
	    mod_array = new Module[ v.size() ];
	    for( int  i  = 0 ; i < mod_array.length ; i++ ){
		mod_array[i] = v.elementAt(i);
	    }
	}
	return mod_array;
    }
    /**
     * Parses "maker:name:major[.minor]": "a:b:3.1" gives maker a, name b, major 3, minor 1, and
     * "a:b:3" gives minor 0. Fewer than two colons throws IllegalArgumentException; non-numeric
     * versions throw NumberFormatException from parseInt.
     */
    public Module( String str ){
	int i1 = str.indexOf(':');
	
	if( i1 != -1 ){
	    maker = new RUTF8(str.substring(0, i1));
	    int i2 = str.indexOf(':', i1+1 );
	    if( i2 != -1 ){
		modname = new RUTF8( str.substring(i1+1, i2));
		int i3 = str.indexOf('.', i2+1);
		String major_s = null;
		String minor_s = "0";
		if( i3 != -1 ){
		    major_s = str.substring(i2+1, i3);
		    minor_s = str.substring(i3+1);
		} else {
		    major_s = str.substring(i2+1);
		}
		major = Integer.parseInt(major_s);
		minor = Integer.parseInt(minor_s);
		return;
	    }
	}
	throw new IllegalArgumentException("bad module data:"+str);
    }

    /**
     * Same layout as outputCAP with two zero-length names and versions 0.0.
     */
    public static void outputCAPDummy(MyDataOutputStream out) throws IOException {
	out.writeVU( 0 );
	out.writeVU( 0 );
	out.writeChar( 0 );
	out.writeChar( 0 );
    }
    public void outputCAP(MyDataOutputStream out) throws IOException {
	out.writeVU( maker.length() );
	out.write( maker.getBytes() );
	out.writeVU( modname.length() );
	out.write( modname.getBytes() );
	// writeChar writes two bytes, so only the low 16 bits of each version are kept.
	out.writeChar( major );
	out.writeChar( minor );
    }

}
