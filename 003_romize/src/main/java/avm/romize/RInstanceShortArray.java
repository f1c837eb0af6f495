/*
 * Emits a short array the same way int arrays are emitted. It writes a const nano_u2 table of the
 * values in hex, then a static ArrayT that points at it and is named from the id given by setID.
 * setID and setCellName must therefore be called before outputClassData.
 */
package avm.romize;

public final class RInstanceShortArray extends RInstance {
	private String name;
    private short[] data;
    private RClassLoader loader;
    int id;

    void setID( int id)
    {
        this.id = id;
    }

    void setCellName( String cellname)
    {cell = cellname;}

    public RInstanceShortArray( RClassLoader loader, String name, short[] data)
    {
        this.loader = loader;
        this.name = name;
        this.data = data;
    }

    public void outputClassData()
    {
        String typename = "ArrayT";

        loader.println("static const nano_u2 "+ getCodingName() +"_shorts[] = {");
        // printlnHexShorts ends any partial last line itself, so the closing brace always starts
        // on its own line.
        loader.printlnHexShorts(data);
        loader.println("};");

        loader.println("static "+typename+" "+ getCodingName()+" = {");

        loader.println("\t{");

        loader.println("\t  #if (JDWP == 1)");
        loader.println("\t\t"+id+"LU,");
        loader.println("\t  #endif /* (JDWP == 1) */");

        loader.println("\t\t(CellT*) &"+cell+",");
        loader.println("\t\t(ClassFileT*) &" + loader.findLoadedClass("[B").getCodingName() + ",");
        loader.println("\t\tNULL");
        loader.println("\t},");

        loader.println("\t1, /* isPrimitive = 1 */");
        // The size is in bytes, two per element, so five shorts give 10LU.
        loader.println("\t"+data.length*2+"LU, (void*) &"+getCodingName()+"_shorts");

        loader.println("};");
   }
 
    public  String 	getCodingName()
    {return "RomizedShortArray_"+id;}
    
    public 	String 	getName()
    {return name;}
}
