/*
 * Holds a method's local-variable table in parallel arrays and resolves each entry's name and
 * descriptor into RUTF8 values that are registered with the total UTF-8 table. registUTF8 has to
 * run before either output method, because only it fills name and desc. The C output sits inside a
 * JDWP preprocessor guard, and the CAP output writes five writeVU values per variable.
 */
package avm.romize;

import avm.romize.constantpool.ConstantPools;

import java.io.IOException;

public final class CodeVariableTable extends CodeAttribute {
    private int start_pc[];
    private int length[];
    private int name_index[];
    private int descriptor_index[];
    private int index[];

    /**
     * Resolved name and descriptor for each entry; both stay null until registUTF8 runs.
     */
    RUTF8 name[];
    RUTF8 desc[];

    CodeVariableTable(int len) {
        start_pc = new int[len];
        length = new int[len];
        name_index = new int[len];
        descriptor_index = new int[len];
        index = new int[len];
    }

    void set(int localvar_nr, int start_pc, int length, int name_index, int descriptor_index, int index) {
        this.start_pc[localvar_nr] = start_pc;
        this.length[localvar_nr] = length;
        this.name_index[localvar_nr] = name_index;
        this.descriptor_index[localvar_nr] = descriptor_index;
        this.index[localvar_nr] = index;
    }

    void registUTF8(TotalUTF8 totalutf8, ConstantPools pool) {
        // Both arrays are reallocated on every call, so a second call replaces the earlier
        // results.
        name = new RUTF8[start_pc.length];
        desc = new RUTF8[start_pc.length];
        for (int i = 0; i < start_pc.length; i++) {
            // name
            RUTF8 n;
            // Index 0 means there is no constant-pool entry, so an empty RUTF8 is registered
            // instead of doing a pool lookup.
            if (name_index[i] == 0)
                n = new RUTF8("");
            else
                n = pool.get_utf8string(name_index[i]);
            totalutf8.addElementByCodeVariableTable(n);
            name[i] = n;

            // desc
            RUTF8 d;
            if (descriptor_index[i] == 0)
                d = new RUTF8("");
            else
                d = pool.get_utf8string(descriptor_index[i]);
            totalutf8.addElementByCodeVariableTable(d);
            desc[i] = d;
        }
    }

    public int length() {
        return start_pc.length;
    }

    public void outputClassData() {
        RClassLoader classloader = getClassLoader();
        TotalUTF8 theUTF8Table = classloader.getTotalUTF8();
        classloader.println("#if (JDWP == 1)");
        classloader.println((new StringBuilder()).append("static const VariableTblT ").append(getCodingName())
                .append("[] = {").toString());
        for (int k = 0; k < length(); k++) {
            // Each row holds the start pc, the length and the slot index, followed by pointers to
            // the name and descriptor entries located by findUTF8.
            classloader.println((new StringBuilder("\t{ ")).append(start_pc[k]).append(", ").append(length[k])
                    .append(", ").append(index[k]).append(", ").append("(Utf8InfoT*) &").append(theUTF8Table.findUTF8(name[k]))
                    .append(", ").append("(Utf8InfoT*) &").append(theUTF8Table.findUTF8(desc[k])).append("},").toString());
        }

        classloader.println("};");
        classloader.println("#endif /* (JDWP == 1) */");
    }

    public String getCodingName() {
        return (new StringBuilder()).append(getMethod().getCodingName()).append("_VarTable").toString();
    }

    public void outputCAP(TotalUTF8 utf, MyDataOutputStream out) throws IOException {
        for (int k = 0; k < length(); k++) {
            out.writeVU(start_pc[k]);
            out.writeVU(length[k]);
            out.writeVU(index[k]);
            // Names and descriptors are written as IDs from the passed-in UTF-8 table rather than
            // as text.
            out.writeVU(utf.getUTF8ID(name[k]));
            out.writeVU(utf.getUTF8ID(desc[k]));
        }
    }
}
