/*
 * Wraps an int array for romizing and writes it as a C constant table plus a static ArrayT object.
 * The object's header holds the JDWP id, the cell and a class pointer, and its body gives the
 * data's byte length and a pointer to the table.
 */
package avm.romize;

public class RInstanceIntArray extends RInstance {
	private String name;
    private int[] data;
    private RClassLoader loader;
	int id;

	void setID(int id)
	{
		this.id = id;
	}

	void setCellName( String cellname)
	{
		cell = cellname;
	}

	public RInstanceIntArray( RClassLoader loader, String name, int[] data)
	{
		this.loader = loader;
		this.name = name;
		this.data = data;
	}

	public void outputClassData()
	{
		String typename = "ArrayT";

		loader.println("static const nano_u4 "+ getCodingName() +"_ints[] = {");
		loader.printlnHexInts( data);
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
		// The length is in bytes, four per element, so three ints give 12LU.
		loader.println("\t"+data.length*4+"LU, (void*) &"+getCodingName()+"_ints");

		loader.println("};");
   }

	public String getCodingName()
	{return "RomizedIntArray_"+id;}

	public String getName()
	{return name;}

}
