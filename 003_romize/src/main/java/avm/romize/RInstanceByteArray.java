/*
 * Writes one byte array as C source for the romized image: an optional static byte buffer, then an
 * ArrayT initializer pointing at the instance's cell, the class loaded under "[B" and that buffer.
 */
package avm.romize;

public final class RInstanceByteArray extends RInstance {
    private String name;
    private byte[] data;
    private RClassLoader loader;
    int id;

    @Override
    void setID(int id) {
        this.id = id;
    }

    @Override
    void setCellName(String cell) {
        this.cell = cell;
    }

    public RInstanceByteArray(RClassLoader loader, String name, byte[] data) {
        this.loader = loader;
        this.name = name;
        this.data = data;
    }

    @Override
    public void outputClassData() {
        String type = "ArrayT";
        // An empty array gets no byte buffer and is written with length 0 and a NULL pointer.
        if (data.length != 0) {
            loader.println("static const " + "nano_u1" + " " + getCodingName() + "_bytes[] = {");
            loader.printlnHexBytes(data);
            loader.println("};");
        }
        loader.println("static " + type + " " + getCodingName() + " = {");
        loader.println("\t{");
        loader.println("\t  #if (JDWP == 1)");
        // The id is emitted only under JDWP == 1, but it also forms the C symbol names.
        loader.println("\t\t" + id + "LU,");
        loader.println("\t  #endif /* (JDWP == 1) */");
        loader.println("\t\t(CellT*) &" + cell + ",");
        loader.println("\t\t(ClassFileT*) &" + loader.findLoadedClass("[B").getCodingName() + ",");
        loader.println("\t\tNULL");
        loader.println("\t},");
        loader.println("\t1, /* isPrimitive = 1 */");
        if (data.length != 0) {
            loader.println("\t" + data.length + "LU, (void*) &" + getCodingName() + "_bytes");
        } else {
            loader.println("\t0LU, NULL");
        }
        loader.println("};");
    }

    @Override
    public String getCodingName() {

        // E.g. id 5 gives RomizedByteArray_5 with buffer RomizedByteArray_5_bytes, so ids must be
        // set before output and differ between instances.
        return "RomizedByteArray_" + id;
    }

    @Override
    public String getName() {
        return name;
    }
}
