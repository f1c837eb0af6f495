/*
 * Represents a method whose generated MethodInfoT carries only the owner, access flags, argument
 * size, an optional method index and the name and descriptor, with no bytecode reference.
 * outputPrototype prints the matching forward declaration under the same coding name.
 */
package avm.romize;

import avm.romize.main.romizer;

public class MethodDefAbstract extends MethodDef {
    MethodDefAbstract(int access_flags, RUTF8 name, RUTF8 descriptor, int throws_table[], RClass this_class) {
        super(access_flags, name, descriptor, throws_table, this_class);
    }

    MethodDefAbstract(MethodDefAbstract defMethod, RClass this_class) {
        super(defMethod, this_class);
    }


    /**
     * MethodInfoT構造体をアウトプットする。
     */
    public void outputClassData() {
        RClassLoader classloader = getOwner().getClassLoader();
        TotalUTF8 theUTF8Table = classloader.getTotalUTF8();

        // The definition takes RClass.storage() as its prefix, while the prototype below uses
        // romizer.static_prototype.
        classloader.println((new StringBuilder()).append(RClass.storage()).append("const MethodInfoT ").append(getCodingName())
                .append("= {").toString());
        classloader.println((new StringBuilder()).append("\t(ClassFileT*) &")
                .append(getOwner().getCodingName()).append(",").toString());
        classloader.println((new StringBuilder()).append("\t0x").append(C.toHex4(getAccessFlags()))
                .append(",").toString());
        classloader.println((new StringBuilder()).append("\t").append(getArgSize()).append(",").toString());

        // The method index is present only when the C side builds with METHOD_TABLE_ENABLE set to
        // 1.
        classloader.println("\t  #if (METHOD_TABLE_ENABLE == 1)");
        classloader.println((new StringBuilder()).append("\t\t").append(getMethodIndex())
                .append(",").toString());
        classloader.println("\t  #endif /* (METHOD_TABLE_ENABLE == 1) */");

        classloader.println("\t{");
        // The name is written as NULL only when the keep flag is off and the method is static and
        // neither public nor protected; instance methods always keep their name.
        if (C.KEEP_PACKAGE_PRIVATE_STATIC_METHODNAME || !isStatic() || (!isPrivate() && !isPackagePrivate())) {
            classloader.println((new StringBuilder()).append("\t\t(Utf8InfoT*) &")
                    .append(theUTF8Table.findUTF8(this.getName())).append(",").toString());
        } else {
            classloader.println("\t\tNULL,");
        }
        classloader.println((new StringBuilder()).append("\t\t(Utf8InfoT*) &")
                .append(theUTF8Table.findUTF8(this.getDescriptor())).toString());
        classloader.println("\t}");
        classloader.println("};");
    }

    public void outputPrototype() {
        getOwner().getClassLoader().println((new StringBuilder()).append(romizer.static_prototype).append("const MethodInfoT ")
                .append(getCodingName()).append(";").toString());
    }
}
