/*
 * Collects the distinct UTF-8 strings of the romized classes and writes them out as a packed C
 * byte table plus macros that point into it. Entries come in through addElementX, which marks them
 * general, or addElementByCodeVariableTable, which does not. outputClassData first calls
 * finish(false) to fix each entry's index, then re-sorts the list and emits one table per
 * endianness/JDWP variant inside preprocessor guards. findUTF8 and getUTF8ID look entries up later
 * by value and throw if a string was never added.
 */
package avm.romize;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final
class TotalUTF8 implements Outputable{
	/**
	 * Holds each string once: both add methods skip a value that equals one already present, and
	 * the comparators throw on equal entries.
	 */
	private Vector<RUTF8>vutf8=new Vector<RUTF8>();
	private RClassLoader loader;
	/**
	 * Number of leading entries that outputOnce emits; sortWithoutJDWP lowers it to the count of
	 * general entries, and sortWithJDWP restores it to the full size.
	 */
	private int vcount;

    /**
     * Orders by byte length first, then by unsigned byte value, so that for example "ab" comes
     * before "abc" and 0x80 sorts after 0x7f.
     */
    private boolean need_swapCmp(int x, int y) {
        RUTF8 i = vutf8.elementAt(x);
        RUTF8 j = vutf8.elementAt(y);

        int len_i = i.length();
        int len_j = j.length();

        if(len_i!=len_j)return len_i>len_j;
        for(int n=0; n<len_i; n++){
            int bi = 0xff & (int)i.byteAt(n);
            int bj = 0xff & (int)j.byteAt(n);
            if(bi!=bj)return bi>bj;
        }
        // Two equal strings can only get here if the list holds duplicates, which the add methods
        // never create.
        throw new RuntimeException("same UTF8 added!");
    }

    /**
     * Puts general entries ahead of the rest, then uses the same length-then-bytes order;
     * returning jj swaps only when the later entry is the general one.
     */
    private boolean need_swapCmp2(int x, int y) {
        RUTF8 i = vutf8.elementAt(x);
        RUTF8 j = vutf8.elementAt(y);

        boolean ii = i.isGeneral();
        boolean jj = j.isGeneral();

        if(ii!=jj)return jj;

        int len_i = i.length();
        int len_j = j.length();

        if(len_i!=len_j)return len_i>len_j;
        for(int n=0; n<len_i; n++){
            int bi = 0xff & (int)i.byteAt(n);
            int bj = 0xff & (int)j.byteAt(n);
            if(bi!=bj)return bi>bj;
        }
        throw new RuntimeException("same UTF8 added!");
    }

    /**
     * Shell sort over the whole list; the gap starts at the first value of 1, 4, 13, 40… that is
     * not below the size, so for 5 entries it runs gaps 13, 4 and 1.
     */
    private void sortWithJDWP(){
        vcount = vutf8.size();
        
        int h = 1;
        while(h < vcount){
            h = 3*h + 1;
        }

        while(h > 0){
            for(int i = h; i < vcount; i++){
                for(int j = i; j >= h && need_swapCmp(j-h, j); j = j - h){
                    RUTF8 tmp = vutf8.elementAt(j);
                    vutf8.set(j, vutf8.elementAt(j-h));
                    vutf8.set(j-h, tmp);
                }
            }
            // Walks the gap sequence back down; (1-1)/3 gives 0, which ends the loop after the
            // gap-1 insertion pass.
            h = (h - 1) / 3;
        }
    }

    private void sortWithoutJDWP(){
        vcount = vutf8.size();
        
        int h = 1;
        while(h < vcount){
            h = 3*h + 1;
        }

        while(h > 0){
            for(int i = h; i < vcount; i++){
                for(int j = i; j >= h && need_swapCmp2(j-h, j); j=j-h){
                    RUTF8 tmp = vutf8.elementAt(j);
                    vutf8.set(j, vutf8.elementAt(j-h));
                    vutf8.set(j-h, tmp);
                }
            }
            h = (h - 1) / 3;
        }

        // After sorting, every general entry comes before every non-general one, so the first
        // non-general index is the number of entries to output.
        for(int i = 0; i < vcount; i++){
            if(!vutf8.elementAt(i).isGeneral()){
                vcount = i;
                break;
            }
        }
    }

    /**
     * Swaps only a non-general entry that sits before a general one; length and bytes are not
     * compared, so the order within each group is not defined.
     */
    private boolean need_swap(int x, int y){
        RUTF8 i = vutf8.elementAt(x);
        RUTF8 j = vutf8.elementAt(y);
        boolean ii = i.isGeneral();
        boolean jj = j.isGeneral();
        return (ii ? 1 : 0) < (jj ? 1 : 0);
    }

    private void sort()
    {
        int h = 1;
        while(h < vutf8.size()){
            h = 3*h + 1;
        }

        while(h > 0){
            for(int i = h; i < vutf8.size(); i++){
                for(int j = i; j >= h && need_swap(j-h, j); j=j-h){
                    RUTF8 tmp = vutf8.elementAt(j);
                    vutf8.set(j, vutf8.elementAt(j-h));
                    vutf8.set(j-h, tmp);
                }
            }
            h = (h - 1) / 3;
        }
    }

	/**
	 * Registers the empty string as general, so it is always present and findUTF8 can map it
	 * without a search.
	 */
	public 
	TotalUTF8(RClassLoader loader)
  	{
        this.loader = loader;
        RUTF8 zeroUTF8 = new RUTF8("");
        this.addElementX(zeroUTF8);
  	}

	/**
	 * Adds a string without marking it general; an equal entry already present is kept unchanged.
	 */
	public void addElementByCodeVariableTable(RUTF8 r)
  	{
        Enumeration _e=vutf8.elements();
        while (_e.hasMoreElements()) {
            RUTF8 rr=(RUTF8)(_e.nextElement());
            if(rr.equals(r))return; 
		}
        vutf8.addElement(r);
   	}

    /*
     * add utf8 which is used as non-code-variable-table object.
     */
	public void addElementX(RUTF8 r)
  	{
        Enumeration _e=vutf8.elements();
        while (_e.hasMoreElements()) {
            RUTF8 rr=(RUTF8)(_e.nextElement());
            // A string that was first added from a code variable table becomes general once any
            // other use adds it.
            if(rr.equals(r)){
                rr.setGeneral();
                return;
            }
        }
        r.setGeneral();
        vutf8.addElement(r);
   	}

    /**
     * Returns a C expression for the string: in FIXED_STRING mode a table element at the byte
     * offset set by outputOnce, otherwise the UTF8_xxxx macro name built from the index given by
     * finish.
     */
    public String findUTF8(RUTF8 r)
    {
        if(C.FIXED_STRING){
            if(r.length()==0) return "UTF8_TABLE[0]";
            Enumeration<RUTF8> _e=vutf8.elements();
            while (_e.hasMoreElements()) {
                RUTF8 rr=(RUTF8)(_e.nextElement());
                if(r.equals(rr)){
                    return "UTF8_TABLE["+ rr.getBindex() + "]"; 
                }
            }
        }else{
            if(r.length()==0) return "UTF8_ZERO";
            Enumeration<RUTF8> _e=vutf8.elements();
            while (_e.hasMoreElements()) {
                RUTF8 rr=(RUTF8)(_e.nextElement());
                if(r.equals(rr))return "UTF8_"+C.toHex4(rr.getIndex());
            }
        }

        throw new RuntimeException("not defined UTF8:"+r);
    }

    /**
     * IDs start at 1, so index 0 becomes ID 1.
     */
    public int getUTF8ID(RUTF8 r)
    {
        Enumeration _e=vutf8.elements();
        while (_e.hasMoreElements()) {
            RUTF8 rr=(RUTF8)(_e.nextElement());
            if(r.equals(rr))return rr.getIndex()+1;
        }
        throw new RuntimeException("not defined UTF8:"+r);
    }

    /**
     * Indexes follow the sorted order and run 0 to size-1.
     */
    public void finish(boolean jdwp)
    {
        if(jdwp)sortWithJDWP();
        else sort();
        setIndexAll();
    }

    private void setIndexAll()
    {
        int index=0;
        Enumeration _e=vutf8.elements();
        while (_e.hasMoreElements()) {
            RUTF8 rr=(RUTF8)(_e.nextElement());
            rr.setIndex(index++);
        }
    }
    /**
     * Writes the entry count, then each entry's length and bytes, in list order.
     */
    public void outputCAP(MyDataOutputStream cap) throws IOException{
        int index=1;
        cap.writeVU(vutf8.size()); 
        Enumeration _e=vutf8.elements();
        while (_e.hasMoreElements()) {
            RUTF8 rutf8=(RUTF8)(_e.nextElement());
            cap.writeVU(rutf8.length());
            cap.write(rutf8.getBytes());
            index++;
        }
    }


    /**
     * True for a byte in the Shift_JIS lead-byte ranges.
     */
    static boolean isSjisKanji(byte a){
        int i = 0xff & (int)a;
        return (i >= 0x81  && (
                (i <= 0x9f) ||
                (0xe0 <= i  && i <= 0xfc)
               ));
    }

    static boolean isSjisKanji2(byte a){
        int i = 0xff & (int)a;
        return (0x40 <= i && i <= 0xfc && i != 0x7f);
    }

    /**
     * Returns one 16-bit unit per character, with the lead byte 0 for single-byte characters, in
     * the byte order chosen by le; returns null if either charset conversion fails.
     */
    static byte[] utf8_to_sjis(byte[] u8, boolean le){
        byte[] sj;
        try{
            sj = new String(u8, "UTF8").getBytes("SJIS");
        }catch(Exception e){
            return null;
        }

        // Each source byte yields at most two output bytes, so twice the length always fits; the
        // result is trimmed to adr bytes.
        byte[] rt = new byte[sj.length * 2];
        int adr = 0;
        for(int i = 0; i< sj.length; i++){
            byte a = 0, b = 0;
            if(i+1 < sj.length){
                if( isSjisKanji(sj[i]) && isSjisKanji2(sj[i+1]) ){
                    a = sj[i];
                    b = sj[i+1];
                    ++i;
                }else{
                    a = 0;
                    b = sj[i];
                }
            }else{
                a = 0;
                b = sj[i];
            }
            if(le){
                rt[adr++] = b;
                rt[adr++] = a;
            }else{
                rt[adr++] = a;
                rt[adr++] = b;
            }
       	}

        byte[] r = new byte[adr];
        for(int i = 0; i < adr; i++){
            r[i] = rt[i]; 
        }
        return r;
    }

    /**
     * Each record is a 16-bit length, the bytes, and a zero pad byte when the length is odd, so
     * every record starts at an even offset; s tracks that offset for the macros or for setBindex.
     */
    private void outputOnce(boolean le)
    {
        ByteArrayOutputStream b=new ByteArrayOutputStream();
        DataOutputStream cap=new DataOutputStream(b);
        try{
            try{
                int s=0;
                for(int h = 0; h < vcount; h++){
                    RUTF8 r = vutf8.elementAt(h);
                    int len = r.length();
                    if( !C.FIXED_STRING ){
                        if(len == 0) loader.println("#define UTF8_ZERO UTF8_TABLE["+ s + "]");
                        else loader.println("#define UTF8_" + C.toHex4(r.getIndex()) + " UTF8_TABLE[" + s + "]");
                    }else{
                        r.setBindex(s);
                   	}

                    byte[] bs = r.getBytes();
                    len = bs.length;
                    if( le ){
                        // writeChar keeps the low 16 bits, so swapping the halves of len=0x0102
                        // gives 0x0201, which is written as 02 01.
                        cap.writeChar((len << 8) | (len >>> 8));
                    }else{
                        cap.writeChar(len);
                    }
                    cap.write(bs);
                    // Example: "abc" advances s by 2+3 and then by 1 for the pad, so the next
                    // record starts 6 bytes later.
                    s += 2 + len;
                    if( (len & 1) != 0 ){
                        cap.writeByte(0);
                        ++s;
                    }
                }
            }finally{
                // The table is printed even if a write failed, before the failure is rethrown as a
                // RuntimeException.
                cap.close();
                b.close();
                byte[] bs =b.toByteArray();
                loader.println("static const unsigned char UTF8_TABLE[] = {");
                loader.printlnHexBytes(bs);
                loader.println("};");
            }
        }catch(IOException e){
            throw new RuntimeException();
        }
    }

    /**
     * finish(false) fixes the indexes used in the macro names once; the later re-sorts move
     * entries but keep those indexes, so each variant defines the same UTF8_xxxx names with
     * different offsets.
     */
    @Override
    public void outputClassData() {
        finish(false);
        if( C.ENDIAN == 1 ){
            loader.println("#if !defined(NANO_BIG_ENDIAN)");
            loader.println("  #error \"NANO_BIG_ENDIAN not defined.\"");
            loader.println("#endif");
        }else if( C.ENDIAN == 0 ){
            loader.println("#if !defined(NANO_LITTLE_ENDIAN)");
            loader.println("  #error \"NANO_LITTLE_ENDIAN not defined.\"");
            loader.println("#endif");
        }else{
            loader.println("#if !defined(NANO_LITTLE_ENDIAN) && !defined(NANO_BIG_ENDIAN)");
            loader.println("  #error \"NANO_LITTLE_ENDIAN, NANO_BIG_ENDIAN not defined.\"");
            loader.println("#endif");
        }
        if( C.JDWP == 1 ){
            loader.println("#if (JDWP != 1)");
            loader.println("  #error \"JDWP != 1\"");
            loader.println("#endif");
        }else if( C.JDWP == 0 ){
            loader.println("#if (JDWP != 0)");
            loader.println("  #error \"JDWP != 0\"");
            loader.println("#endif");
        }

       	// With no fixed endianness, four tables are emitted: two with only general entries for
       	// JDWP == 0, then two with every entry for JDWP == 1.
       	if( C.ENDIAN == -1 ){
            sortWithoutJDWP();
            loader.println("#if defined(NANO_BIG_ENDIAN) && (JDWP == 0)");
            outputOnce( false );
            loader.println("#elif defined(NANO_LITTLE_ENDIAN) && (JDWP == 0)");
            outputOnce( true );
            // Must run before the JDWP tables, because it restores vcount to the full list after
            // sortWithoutJDWP shortened it.
            sortWithJDWP();
            loader.println("#elif defined(NANO_BIG_ENDIAN) && (JDWP == 1)");
            outputOnce( false );
            loader.println("#elif defined(NANO_LITTLE_ENDIAN) && (JDWP == 1)");
            outputOnce( true );
            loader.println("#endif");
        }else{
            // C.ENDIAN 0 selects little endian; here C.JDWP -1 emits both variants under
            // #if/#else.
            boolean le = (C.ENDIAN == 0);

            if( C.JDWP == -1 ){
                loader.println("#if (JDWP == 0)");
            }
            if( C.JDWP != 1 ){
                sortWithoutJDWP();
                outputOnce(le);
            }

            if( C.JDWP == -1 ){
                loader.println("#else");
            }
            if( C.JDWP != 0 ){
                sortWithJDWP();
                outputOnce(le);
            }

            if( C.JDWP == -1 ){
                loader.println("#endif");
            }
        }
    }

	/**
	 * Always throws; this class has no coding name.
	 */
	@Override
	public 
	String getCodingName(){
  		throw new RuntimeException();
  	}
}
