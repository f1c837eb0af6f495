/*
 * Describes one field of a romized class: its constant-value index, slot index, field ID and a
 * referenced flag, plus descriptor checks for 64-bit and reference types. outputClassData prints
 * one FieldInfo initializer row. It takes the constant value's global index from the total
 * constant pool and the name and descriptor from the total UTF-8 table.
 */
package avm.romize;

import avm.romize.constantpool.ConstantPools;

public final class FieldDef extends Member {
    private int field_index;
    private int constant_value;
    private int fieldID;
    private boolean referenced = false;

    public void setReferenced() {
        referenced = true;
    }

    public boolean isUnreferencedPrivateStaticField() {
        // True only for a field that is static, private and final and has never had setReferenced
        // called on it.
        return !referenced && isStatic() && isPrivate() && isFinal();
    }

    public void setFieldID(int id) {
        fieldID = id;
    }

    public int getFieldID() {
        return fieldID;
    }

    public int getConstantValueIndex() {
        return constant_value;
    }

    public int getFieldIndex() {
        return field_index;
    }

    public String getCodingName() {
        // The subscript is the type ID set through setTypeID, written in hex by C.toHex4.
        return getOwner().getCodingName() + "_fields[0x" + C.toHex4(getTypeID()) + "]";
    }

    void set_field_index(int index) {
        field_index = index;
    }

    public boolean is64() {
        // Descriptors that start with J (long) or D (double) take two slots in the JVM.
        byte ch = getDescriptor().byteAt(0);
        if (ch == 'J' || ch == 'D') {
            return true;
        }
        return false;
    }

    FieldDef(int access_flags, RUTF8 name, RUTF8 descriptor, int constant_value, RClass this_class, int index) {
        super(access_flags, name, descriptor, this_class);
        this.constant_value = constant_value;
        this.field_index = index;
    }

    public boolean isObjectRef() {
        // An object or array type descriptor begins with L or [.
        if (getDescriptor().byteAt(0) == 'L' || getDescriptor().byteAt(0) == '[') {
            return true;
        }
        return false;
    }


    public void outputPrototype() {
        // Always throws, so any caller that asks a field for a prototype fails.
        throw new RuntimeException();
    }

    /**
     * FieldInfo構造体をアウトプットする。
     */
    public void outputClassData() {
        RClass this_class = getOwner();
        ConstantPools cp = this_class.getConstantPools();
        RClassLoader classloader = this_class.getClassLoader();
        TotalConstantPool thePool = classloader.getTotalConstantPool();
        TotalUTF8 theUTF8 = classloader.getTotalUTF8();
        // Because && binds tighter than ||, the name is kept when the flag is set or the field is
        // public or protected; otherwise the name pointer is written as NULL, while the descriptor
        // is still emitted.
        if (C.KEEP_PACKAGE_PRIVATE_FIELDNAME || !isPrivate() && !isPackagePrivate()) {
            classloader.println(new StringBuilder("\t{ (ClassFileT*) &").append(this_class.getCodingName())
                    .append(", 0x").append(C.toHex4(getAccessFlags())).append(", ")
                    .append(thePool.findGlobalIndex(cp, getConstantValueIndex())).append(", ").append("{ (Utf8InfoT*) &")
                    .append(theUTF8.findUTF8(getName())).append(", ").append("(Utf8InfoT*) &")
                    .append(theUTF8.findUTF8(getDescriptor())).append("}, ").append(getFieldIndex()).append(" },").toString());
        } else {
            classloader.println(new StringBuilder("\t{ (ClassFileT*) &").append(this_class.getCodingName())
                    .append(", 0x").append(C.toHex4(getAccessFlags())).append(", ")
                    .append(thePool.findGlobalIndex(cp, getConstantValueIndex())).append(", ").append("{ NULL, ")
                    .append("(Utf8InfoT*) &").append(theUTF8.findUTF8(getDescriptor())).append("}, ").append(getFieldIndex())
                    .append(" },").toString());
        }
    }

    public boolean isArray() {
        return getDescriptor().byteAt(0) == '[';
    }
}
