/*
 * Pools the distinct constant-pool strings and lays them out back to back in one char table, each
 * as a length char followed by its characters. Each added string's index is its offset in that
 * table. outputClassData writes the table as C, and outputCAP writes a count followed by each
 * string's length and characters.
 */
package avm.romize;

import java.io.IOException;
import java.util.Vector;

public class TotalCPString
{
    private Vector<RUCS2> vec_ucs2 = new Vector<RUCS2>();
    private int curIndex = 0;
    private RClassLoader loader;
    
    public TotalCPString(RClassLoader r)
    {
        loader = r;
    }
    
    public void addElementX( RUCS2 rucs2)
    {
        boolean dup = false;
        for(RUCS2 r : vec_ucs2){
            if(r.equals(rucs2)){
                dup = true;
                break;
            }
        }
        // A duplicate is dropped without being given an index, so its coding name must be taken
        // from the stored copy through findUCS2.
        if(dup) return;

        vec_ucs2.addElement( rucs2);
        rucs2.setIndex( curIndex);
        // Adding "ab" and then "xyz" gives indices 0 and 3 and leaves curIndex at 7, for the table
        // [2,'a','b',3,'x','y','z'].
        curIndex += rucs2.length()+1;       // rucs2 is embedded with length of itself
    }

	public void outputClassData()
	{
		final String TYPE = "unsigned short";
        int sz = curIndex;              
		loader.println("\n");
		char[] cstr_table = new char[ sz];
		int p = 0;
 		for(int i=0; i<vec_ucs2.size(); i++){
			RUCS2 rucs2 = (RUCS2)vec_ucs2.elementAt( i);
			String s = rucs2.convertToString();		
			int index = rucs2.getIndex();
			if(!C.FIXED_STRING){
				loader.println("#define "+rucs2.getCodingName()+" CPSTR_TABLE["+index+"]");
			}
			{
				int len = s.length();
				cstr_table[p] = (char)len;
				System.arraycopy( s.toCharArray(), 0, cstr_table, p+1, len);
				p += (len+1);
			}
		}
		loader.println("static const "+TYPE+" CPSTR_TABLE[] = {");
		loader.printlnHexChars( cstr_table);	
		loader.println("};");
	}

    public String findUCS2( RUCS2 rucs2)
    {
        for(int i=0; i<vec_ucs2.size(); i++)
        {
            RUCS2 r = (RUCS2)vec_ucs2.elementAt( i);
            if( r.equals( rucs2))
                return r.getCodingName();
        }
        throw new RuntimeException("no ucs2 found!");
    }
    
	public void outputCAP( MyDataOutputStream dos) throws IOException
	{
		int s = 1;
		dos.writeVU( vec_ucs2.size());
		for(RUCS2 rucs2 : vec_ucs2)
		{
			String str = rucs2.convertToString();
			int len = str.length();
			dos.writeVU( len);
			dos.writeChars( str);
			s++;
		}
	}

	public int getUCS2ID(RUCS2 r)
	{
		for(int i=0; i<vec_ucs2.size(); i++){
			RUCS2 r2 = (RUCS2)vec_ucs2.elementAt(i);
			// Matches by identity, so a duplicate that addElementX rejected is not found and this
			// throws. IDs start at 1.
			if(r2==r) return i+1;
		}	
		throw new RuntimeException("no ucs2 found!");
	}
}
