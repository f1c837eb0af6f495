/*
 * Parses a Java class file held in a byte array into the romizer's model: constant pool, class and
 * interface names, fields and methods. The constructor first walks the whole layout once to
 * bounds-check every section and record the offsets of access_flags, methods_count and the class
 * attributes. It then builds the constant pool and reads the class names. getFieldAndMethods must
 * be called afterwards, since it reads fields, methods and class attributes from those recorded
 * offsets. Class names and descriptors pass through the loader's substitution methods as they are
 * read, and malformed input ends in a RuntimeException.
 */
package avm.romize;

import avm.romize.constantpool.CPDouble;
import avm.romize.constantpool.CPFieldOrMethod;
import avm.romize.constantpool.CPFloat;
import avm.romize.constantpool.CPInt;
import avm.romize.constantpool.CPLong;
import avm.romize.constantpool.CPNameAndType;
import avm.romize.constantpool.ConstantPoolElement;
import avm.romize.constantpool.ConstantPools;

final class RClass_Helper {
    /**
     * Offset of access_flags, the first byte after the constant pool; every later offset is
     * computed from it.
     */
    private int access_flags_index;
    /**
     * Offset of the methods_count u2, found by walking past all fields.
     */
    private int method_count_index;
    /**
     * Offset of the class-level attributes_count u2, found by walking past all methods.
     */
    private int attribute_count_index;
    /**
     * Raw constant_pool_count from the file, one more than the number of usable slots; slot 0 is
     * never filled.
     */
    private int constantpool_count;
    private int interfaces_count;
    private int fields_count;
    /**
     * Count from the file; get_methods_data lowers it to the kept methods only when
     * C.METHOD_REDUCTION is on and some were dropped.
     */
    private int methods_count;
    public ConstantPools cpool;
    public int access_flags;
    public RUTF8 this_class;
    public RUTF8 super_class_name;
    public RUTF8[] interfaces_name;
    public FieldDef[] fields;
    /**
     * Number of instance field slots, with long and double fields counting twice.
     */
    public int instance_size;
    /**
     * Number of static field slots, counted the same way as instance_size.
     */
    public int class_fields_count;
    public MethodDef[] methods;
    public RUTF8 sourcefile;
    // this loader is only used to get substituteClassName method
    private final RClassLoader loader_;

    /**
     * Order matters: offsets and constantpool_count must be known before the pool is built, and
     * the pool must exist before class names can be resolved from it.
     */
    public RClass_Helper(byte[] classdata, RClassLoader loader) {
        this.loader_ = loader;
        get_classdata_offset_info(classdata);
        cpool = get_constant_pools(classdata);
        access_flags = (new Bytep(classdata, access_flags_index)).get_u2();
        get_classnames(classdata);
    }

    /**
     * Must follow the constructor, because fields and methods are read from the offsets and pool
     * it recorded; clazz becomes the owner of each FieldDef and MethodDef.
     */
    public void getFieldAndMethods(byte[] classdata, UnnecessaryInfo ui, RClass clazz) {
        get_fields_data(classdata, clazz);
        get_methods_data(classdata, ui, clazz);
        get_attributes_data(classdata);
    }

    /**
     * ClassFile {
     * u4 magic;
     * u2 minor_version;
     * u2 major_version;
     * u2 constant_pool_count;
     * cp_info constant_pool[constant_pool_count-1];
     * u2 access_flags;
     * u2 this_class;
     * u2 super_class;
     * u2 interfaces_count;
     * u2 interfaces[interfaces_count];
     * u2 fields_count;
     * field_info fields[fields_count];
     * u2 methods_count;
     * method_info methods[methods_count];
     * u2 attributes_count;
     * attribute_info attributes[attributes_count];
     * }
     * <p/>
     */
    private void get_classdata_offset_info(byte[] classdata) {
        // Validation pass: each section is bounds-checked with check_length before it is read or
        // skipped, which lets the later parsing passes read the same bytes without checks.
        check_magic_and_version(classdata);
        get_constantpools_count(classdata);
        Bytep p = new Bytep(classdata, access_flags_index);
        // Eight bytes cover access_flags, this_class, super_class and interfaces_count; skipping
        // six lands on interfaces_count.
        p.check_length(8);
        p.skip(6);
        this.interfaces_count = p.get_u2();
        // Only the length is checked here; the interface indexes themselves are read later in
        // get_classnames.
        p.check_length(interfaces_count * 2);
        get_fields_count(classdata);
        get_methods_count(classdata);

        // Class attributes are the last section of the layout, so check_eof is called once they
        // have been skipped.
        Bytep p2 = new Bytep(classdata, this.attribute_count_index);
        p2.check_length(2);
        skip_attribute(p2.get_u2(), p2);
        p2.check_eof();
    }

    private void check_magic_and_version(byte[] classdata) {
        int magic;
        Bytep p;
        p = new Bytep(classdata);
        // Eight bytes cover the magic number and both version fields; only the magic is compared,
        // against the standard class-file signature 0xCAFEBABE.
        p.check_length(8);
        magic = p.get_u4();
        if (magic != 0xcafebabe)
            throw new RuntimeException("ClassFormatError, magic");
    }

    private void get_constantpools_count(byte[] classdata) {
        // The constant pool count sits at offset 8, right after magic, minor and major version.
        Bytep p = new Bytep(classdata, 8);
        p.check_length(2);
        this.constantpool_count = p.get_u2();
        // A count of zero would mean minus one entries; the smallest accepted value is 1, an empty
        // pool.
        if (constantpool_count == 0)
            throw new RuntimeException("ClassFormatError, constantpools count");
        int count, size, i;
        // Walks count-1 slots down to zero; a Long or Double fills two slots, so i is decremented
        // once more inside the switch.
        count = this.constantpool_count - 1;
        for (i = count; i != 0; i--) {
            size = 0;
            p.check_length(1);
            int tag = p.get_u1();
            switch (tag) {
                case 1: // Utf8
                    p.check_length(2);
                    // A Utf8 entry stores its byte length, which is the size skipped.
                    size = p.get_u2();
                    break;
                case 3: // Integer
                case 4: // Float
                case 9: // Field
                case 10: // Method
                case 11: // InterfaceMethod
                case 12: // NameAndType
                    size = 4;
                    break;
                case 5: // Long
                case 6: // Double
                    size = 8;
                    // When i is 1 only one slot is left, too few for a two-slot entry. Example:
                    // pool count 3 gives i = 2 then i = 1; a Long as the second entry would need
                    // slot 3, which does not exist, so it throws.
                    if (i == 1)
                        throw new RuntimeException("bad classfile format.");
                    i -= 1;
                    break;
                case 7: // Class
                case 8: // String
                    size = 2;
                    break;
                default:
                    throw new RuntimeException("bad classfile bad constantpool: 0x" + Integer.toHexString(tag));
            }
            p.check_length(size);
            p.skip(size);
        }
        // The byte after the last entry is where access_flags starts.
        this.access_flags_index = p.get_index();
    }

    private void get_fields_count(byte[] classdata) {
        // Skips access_flags, this_class, super_class and interfaces_count (8 bytes) plus two
        // bytes per interface; e.g. 3 interfaces put fields_count at access_flags_index + 14.
        Bytep p = new Bytep(classdata, this.access_flags_index + 8 + this.interfaces_count * 2);
        p.check_length(2);
        int count = p.get_u2();
        for (int i = count; i != 0; i--) {
            // Each field_info header is 8 bytes; the first 6 are stepped over and the last u2 is
            // its attributes_count.
            p.check_length(8);
            p.skip(6);
            skip_attribute(p.get_u2(), p);
        }
        this.fields_count = count;
        // The reader now sits on methods_count.
        this.method_count_index = p.get_index();
    }

    private void get_methods_count(byte[] classdata) {
        Bytep p = new Bytep(classdata, this.method_count_index);
        p.check_length(2);
        int count = p.get_u2();
        for (int i = count; i != 0; i--) {
            p.check_length(8);
            p.skip(6);
            skip_attribute(p.get_u2(), p);
        }
        this.methods_count = count;
        // The reader now sits on the class attributes_count.
        this.attribute_count_index = p.get_index();
    }

    private void skip_attribute(int attribute_count, Bytep p) {
        // Each attribute is a u2 name index, a u4 length and that many bytes; only the length is
        // used, to step over the body.
        for (int i = attribute_count; i != 0; i--) {
            p.check_length(6);
            p.skip(2);
            int length = p.get_u4();
            p.check_length(length);
            p.skip(length);
        }
    }

    private void get_attributes_data(byte[] classdata) {
        // Reads without bounds checks, relying on get_classdata_offset_info having walked this
        // same section.
        boolean has_sourcefile = false;
        RUTF8 utf8;
        int length, count, name_index;
        Bytep p = new Bytep(classdata, this.attribute_count_index);
        count = p.get_u2();
        for (int i = count; i != 0; i--) {
            utf8 = this.cpool.get_utf8string(p.get_u2());
            length = p.get_u4();
            // p2 keeps the start of the body while p jumps past it by the declared length, so the
            // next attribute is found from the length alone.
            final Bytep p2 = new Bytep(p);
            p.skip(length);
            if (utf8.equals(RUTF8.SourceFile)) {
                if (has_sourcefile)
                    throw new RuntimeException("ClassFormatError MultipleSourceFileAttribute");
                has_sourcefile = true;
                // A SourceFile body is exactly one u2 constant pool index.
                if (length != 2)
                    throw new RuntimeException("ClassFormatError_BadAttribute");
                name_index = p2.get_u2();
                // When C.KEEP_CLASS_FILENAME is off the attribute is still checked, but sourcefile
                // stays null.
                if (C.KEEP_CLASS_FILENAME) {
                    this.sourcefile = this.cpool.get_utf8string(name_index);
                }
            }
            // else ignore
        }
    }

    private void get_classnames(byte[] classdata) {
        // Starts two bytes after access_flags, at this_class.
        Bytep p = new Bytep(classdata, this.access_flags_index + 2);
        int this_index = p.get_u2();
        this.this_class = this.cpool.get_classname(this_index);
        int super_index = p.get_u2();
        // A zero super_class index leaves super_class_name null.
        if (super_index != 0)
            this.super_class_name = this.cpool.get_classname(super_index);
        // Steps over interfaces_count, which is already stored in the field of that name.
        p.skip(2);
        this.interfaces_name = new RUTF8[this.interfaces_count];
        for (int i = 0; i < this.interfaces_count; i++) {
            int index = p.get_u2();
            this.interfaces_name[i] = this.cpool.get_classname(index);
        }
    }

    /**
     * constantpool check on loading
     * a constant pool use this info must have index < constantpool_count
     */
    private ConstantPools get_constant_pools(byte[] classdata) {
        // tags is indexed by slot number so that references can be checked in the second pass;
        // slot 0 and the second slot of each Long or Double stay 0, so any reference to them fails
        // the tag tests.
        int[] tags = new int[constantpool_count];
        ConstantPools pool = new ConstantPools(constantpool_count);
        // Pool entries start after the 8-byte header and the u2 count.
        final int off = 8 + 2;
        int u1;
        Bytep p = new Bytep(classdata, off);
        // first pass: record tags and read the Utf8 entries
        for (int i = 1; i < constantpool_count; i++) {
            // No bounds checks here; get_constantpools_count already walked these bytes with
            // check_length.
            u1 = p.get_u1();
            tags[i] = u1;
            switch (u1) {
                case 1: // Utf8
                    int length = p.get_u2();
                    pool.set(i, u1, new RUTF8(p.get_bytes(length)));
                    break;
                case 3: // Integer
                case 4: // Float
                case 9: // Field
                case 10: // Method
                case 11: // InterfaceMethod
                case 12: // NameAndType
                    p.skip(4);
                    break;
                case 5: // Long
                case 6: // Double
                    p.skip(8);
                    // The extra increment passes over the unused second slot of a Long or Double,
                    // keeping i equal to the slot number.
                    i++;
                    break;
                case 7: // Class
                case 8: // String
                    p.skip(2);
                    break;
                default:
                    throw new RuntimeException("unkown");
            }
        }
        // Rewinds to the first entry, so a Class, String or NameAndType can refer to a Utf8 entry
        // stored after it, which the first pass has already filled in.
        p = new Bytep(classdata, off);
        // second pass: resolve the remaining entries
        for (int i = 1; i < constantpool_count; i++) {
            u1 = p.get_u1();
            switch (u1) {
                case 1: { // Utf8
                    p.skip(p.get_u2());
                    break;
                }
                case 7: { // Class
                    int name_index = p.get_u2();
                    // A name index must lie in 1..constantpool_count-1 and point at a Utf8 slot;
                    // e.g. with constantpool_count 10, index 10 or an index tagged 7 throws.
                    if ((name_index <= 0 || name_index >= constantpool_count) || tags[name_index] != 1) {
                        throw new RuntimeException("bad constantpool");
                    }
                    RUTF8 nameRu8 = pool.get_utf8string(name_index);
                    // Names starting with '[' are array types written in descriptor form, so they
                    // go through the descriptor substitution; plain names go through the
                    // class-name one.
                    RUTF8 name = (nameRu8.convertToString().charAt(0) == '[') ?
                            // In case there is something to substitute or to warn about.
                            loader_.substituteClassNameInDescriptorIfNecessary(nameRu8) :
                            loader_.substituteClassNameIfNecessary(nameRu8);
                    // The Class slot holds the possibly substituted name itself, not its index.
                    pool.set(i, u1, name);
                    break;
                }
                case 8: { // String
                    int string_index = p.get_u2();
                    if ((string_index <= 0 || string_index >= constantpool_count) || tags[string_index] != 1) {
                        throw new RuntimeException("bad constantpool");
                    }
                    ConstantPoolElement stringelem = pool.get_utf8string(string_index);
                    // With C.CP_STRING_KEEP_AS_UCS2 the slot holds an RUCS2 built from the Utf8
                    // entry; otherwise it holds that same RUTF8 object.
                    if (C.CP_STRING_KEEP_AS_UCS2)
                        stringelem = new RUCS2((RUTF8) stringelem);
                    pool.set(i, u1, stringelem);
                    break;
                }
                case 3: { // Integer
                    pool.set(i, u1, new CPInt(p.get_u4()));
                    break;
                }
                case 4: { // Float
                    // CPFloat receives the raw u4 bits read from the file.
                    pool.set(i, u1, new CPFloat(p.get_u4()));
                    break;
                }
                case 5: { // Long
                    // The masks stop sign extension: with hi 0x00000001 and lo 0xFFFFFFFF, an
                    // unmasked lo would widen to -1 and the OR would wipe out hi; masked, the
                    // result is 0x1FFFFFFFF.
                    long hi = p.get_u4() & 0xffffffffL;
                    long lo = p.get_u4() & 0xffffffffL;
                    long i64 = (hi << 32) | lo;
                    pool.set(i, u1, new CPLong(i64));
                    i++;
                    break;
                }
                case 6: { // Double
                    long hi = p.get_u4() & 0xffffffffL;
                    long lo = p.get_u4() & 0xffffffffL;
                    long r64 = (hi << 32) | lo;
                    // CPDouble receives the raw 64-bit pattern assembled the same way as a Long.
                    pool.set(i, u1, new CPDouble(r64));
                    i++;
                    break;
                }
                case 9: // Field
                case 10: // Method
                case 11: { // InterfaceMethod
                    int class_index = p.get_u2();
                    int nameandtype_index = p.get_u2();
                    // Checked against the first-pass tags: the class index must name a Class slot
                    // and the second index a NameAndType slot.
                    if ((class_index <= 0 || class_index >= constantpool_count) || tags[class_index] != 7) {
                        throw new RuntimeException("bad constantpool");
                    }
                    if ((nameandtype_index <= 0 || nameandtype_index >= constantpool_count) || tags[nameandtype_index] != 12) {
                        throw new RuntimeException("bad constantpool");
                    }
                    // Receives the pool itself and both indexes; a NameAndType slot later in the
                    // pool is not yet filled at the moment this entry is created.
                    pool.set(i, u1, new CPFieldOrMethod(pool, class_index, nameandtype_index));
                    break;
                }
                case 12: { // NameAndType
                    int name_index = p.get_u2();
                    int desc_index = p.get_u2();
                    if ((name_index <= 0 || name_index >= constantpool_count) || tags[name_index] != 1) {
                        throw new RuntimeException("bad constantpool");
                    }
                    if ((desc_index <= 0 || desc_index >= constantpool_count) || tags[desc_index] != 1) {
                        throw new RuntimeException("bad constantpool");
                    }
                    RUTF8 name = pool.get_utf8string(name_index);
                    RUTF8 descriptorOrigin = pool.get_utf8string(desc_index);
                    // In case there is something to substitute or to warn about.
                    RUTF8 descriptor = loader_.substituteClassNameInDescriptorIfNecessary(descriptorOrigin);
                    // The stored descriptor is the substituted one, while both original indexes
                    // are kept alongside it.
                    pool.set(i, u1, new CPNameAndType(name_index, desc_index, name, descriptor));
                    break;
                }
                default:
                    throw new RuntimeException("unkown");
            }
        }
        return pool;
    }

    /*
     * field_info
     * {
     *     u2             access_flags;
     *     u2             name_index;
     *     u2             descriptor_index;
     *     u2             attributes_count;
     *     attribute_info attributes[attributes_count];
     * }
     */
    private void get_fields_data(byte[] classdata, RClass clazz) {
        int i, u2, ins_count, cls_count, attr_count, attr_length, name_index;
        RUTF8 attr_name;
        // Same start offset as in get_fields_count: the fields_count u2.
        Bytep p = new Bytep(classdata, this.access_flags_index + 8 + this.interfaces_count * 2);

        u2 = p.get_u2();
        // The count is reread and must match the one found during the validation walk.
        if (u2 != this.fields_count)
            throw new RuntimeException();
        this.fields = new FieldDef[u2];
        ins_count = cls_count = 0;
        for (i = 0; i < u2; i++) {
            int access_flags = p.get_u2();
            // keep only the low access bits, without 0x20
            access_flags &= 0xdf;
            // Following field_info order, the first u2 read here is the name index and the second
            // the descriptor index.
            int des_ind = p.get_u2();
            int srt_ind = p.get_u2();

            RUTF8 name = cpool.get_utf8string(des_ind);
            RUTF8 descriptorOrigin = cpool.get_utf8string(srt_ind);
            // In case there is something to substitute or to warn about.
            RUTF8 descriptor = loader_.substituteClassNameInDescriptorIfNecessary(descriptorOrigin);
            attr_count = p.get_u2();
            // Zero means no ConstantValue attribute; a later ConstantValue on the same field
            // overwrites an earlier one.
            int cval_index = 0;
            for (; attr_count != 0; attr_count--) {
                name_index = p.get_u2();
                attr_name = cpool.get_utf8string(name_index);
                attr_length = p.get_u4();
                if (attr_name.equals(RUTF8.ConstantValue)) {
                    if (attr_length != 2)
                        throw new RuntimeException("bad ConstantValue");
                    // The 2-byte body is consumed by this read, so no skip is needed.
                    cval_index = p.get_u2();
                } else {
                    p.skip(attr_length);
                }
            }
            int index_in_class;
            // static field; long and double take two slots
            if ((access_flags & 8) != 0) {
                // Each field takes the next free slot of its own counter; e.g. instance fields int
                // a, long b, int c get slots 0, 1 and 3, leaving instance_size 4.
                index_in_class = cls_count;
                cls_count++;
                if (descriptor.byteAt(0) == 'J' || descriptor.byteAt(0) == 'D') {
                    cls_count++;
                }
            } else {
                index_in_class = ins_count;
                ins_count++;
                if (descriptor.byteAt(0) == 'J' || descriptor.byteAt(0) == 'D') {
                    ins_count++;
                }
            }
            this.fields[i] = new FieldDef(access_flags, name, descriptor, cval_index, clazz, index_in_class);
            // The type ID is the field's declaration position, counting static and instance fields
            // together.
            this.fields[i].setTypeID(i);
        }
        this.instance_size = ins_count;
        this.class_fields_count = cls_count;
    }


    /*
    * Method_info {
    * u2 access_flags;
    * u2 name_index;
    * u2 descriptor_index;
    * u2 attributes_count;
    * attribute_info attributes[attributes_count];
    * }
    */
    private void get_method_total_size(ConstantPools pool, byte[] classdata) {
        // Validation only: it walks the methods and throws on bad access flags, on a repeated Code
        // or Exceptions attribute, or on a Code attribute present or missing against the method
        // kind; it builds nothing.
        boolean fcode_found, fexcept_found;
        int access_flags, i, j, u4, attr_count;
        int name_index, desc_index, attr_name_index;
        RUTF8 name, desc, attr_name;
        // Starts right after the methods_count u2.
        Bytep p = new Bytep(classdata, this.method_count_index + 2);

        for (i = 0; i < this.methods_count; i++) {
            access_flags = p.get_u2();
            name_index = p.get_u2();
            desc_index = p.get_u2();
            name = pool.get_utf8string(name_index);
            desc = pool.get_utf8string(desc_index);
            // A method named by RUTF8.clinit with descriptor RUTF8.sig_V_V_Method has its flags
            // reduced to bit 0x800 plus bit 8, so the flag checks below are bypassed and it must
            // carry code.
            if (name.equals(RUTF8.clinit) && desc.equals(RUTF8.sig_V_V_Method))
                access_flags = (access_flags & 0x800) | 8;
            else if ((access_flags & 0x200) != 0) {
                // With bit 0x200 set, both 0x400 and 0x1 must be set and none of the bits in
                // 0x13e.
                if ((access_flags & 0x401) != 0x401)
                    throw new RuntimeException("bad interface accessflags");
                if ((access_flags & 0x13e) != 0)
                    throw new RuntimeException("bad interface accessflags");
            } else {
                // Bits 1, 2 and 4 may not be combined; e.g. flags 0x0003 trip the first test and
                // 0x0006 the second.
                if (((access_flags & 1) != 0 && (access_flags & 6) != 0) ||
                        ((access_flags & 2) != 0 && (access_flags & 5) != 0) ||
                        ((access_flags & 4) != 0 && (access_flags & 3) != 0))
                    throw new RuntimeException("bad method accessflags");
                // With 0x400 set, none of the bits in 0x13a may be set.
                if ((access_flags & 0x400) != 0 && (access_flags & 0x13a) != 0)
                    throw new RuntimeException("bad method accessflags");
                // A method named by RUTF8.init may not carry any bit of 0x538.
                if (name.equals(RUTF8.init) && (access_flags & 0x538) != 0)
                    throw new RuntimeException("bad method accessflags");
            }
            attr_count = p.get_u2();
            fcode_found = fexcept_found = false;
            for (j = 0; j < attr_count; j++) {
                attr_name_index = p.get_u2();
                attr_name = pool.get_utf8string(attr_name_index);
                u4 = p.get_u4();
                if (attr_name.equals(RUTF8.Code)) {
                    if (fcode_found)
                        throw new RuntimeException("duplicate Code attribute");
                    else
                        fcode_found = true;
                } else if (attr_name.equals(RUTF8.Exceptions)) {
                    if (fexcept_found)
                        throw new RuntimeException("duplicate Exceptions attribute");
                    else
                        fexcept_found = true;
                }
                // Every attribute body is stepped over by its length after the name check,
                // whatever its name.
                p.skip(u4);
            }
            // abstract or native methods must not have code, all others must
            if ((access_flags & 0x500) != 0) {
                if (fcode_found)
                    throw new RuntimeException("wrong.");
            } else if (!fcode_found)
                throw new RuntimeException("wrong.");
        }
    }


    private void get_methods_data(byte[] classdata, UnnecessaryInfo ui, RClass clazz) {
        // Runs the validation walk first, so the loop below reads without checks and finds exactly
        // one Code attribute on each non-abstract, non-native method.
        get_method_total_size(this.cpool, classdata);
        int i, u2, ci, ch, code_length, attr_count, attr_length;
        int attr_name_index, name_index, desc_index, access_flags, mi_count;
        RUTF8 attr_name, name, desc;
        CodeExceptionHandler except_handler;
        CodeLineNumberTable line_handler;
        CodeVariableTable variable_handler;
        int[] exception_table;
        int max_stack, var_len;
        byte[] code;

        this.methods = new MethodDef[this.methods_count];
        Bytep p = new Bytep(classdata, this.method_count_index + 2);
        // Unnecessary-method handling applies only when ui is given and reports isSecond();
        // otherwise every method is kept with its code.
        boolean checkUnnecessary = (null != ui && ui.isSecond());
        mi_count = 0;
        for (i = 0; i < this.methods_count; i++) {
            // Masking with 0xd3f keeps only those bits of the file's flags, so bits 0x4000 and
            // 0x8000 can only come from the marking just below.
            access_flags = p.get_u2() & 0xd3f;
            name_index = p.get_u2();
            desc_index = p.get_u2();
            name = cpool.get_utf8string(name_index);
            RUTF8 descriptorOrigin = cpool.get_utf8string(desc_index);
            // In case there is something to substitute or to warn about.
            desc = loader_.substituteClassNameInDescriptorIfNecessary(descriptorOrigin);

            if (name.equals(RUTF8.clinit) && desc.equals(RUTF8.sig_V_V_Method)) {
                // The static initializer keeps only bit 0x800, gains bit 8 and is marked with
                // 0x4000; methods named by RUTF8.init are marked with 0x8000.
                access_flags = (access_flags & 0x800) | 8 | 0x4000;
            } else if (name.equals(RUTF8.init)) {
                access_flags |= 0x8000;
            }
            except_handler = null;
            line_handler = null;
            variable_handler = null;
            exception_table = null;
            max_stack = var_len = 0;
            code = null;
            // Check if this method is included in the special list of unnecessary methods.
            boolean fAllowCodeAttribute = true;
            // The lookup key joins the class name string, '#', the method name and its descriptor.
            // For a match, code becomes an empty array and every attribute is skipped, so no
            // handlers, tables or exception list are read.
            if (checkUnnecessary && ui.isDescriptorOnlyMethod(clazz.getAbsClassNameString() + '#' + name.convertToString() + desc.convertToString())) {
                fAllowCodeAttribute = false;
                code = new byte[0];
            }
            attr_count = p.get_u2();
            for (ci = 0; ci < attr_count; ci++) {
                attr_name_index = p.get_u2();
                attr_name = cpool.get_utf8string(attr_name_index);
                attr_length = p.get_u4();
                // p2 reads the body while p has already moved past it by the declared length, so
                // reading only part of a body never misaligns the next attribute.
                final Bytep p2 = new Bytep(p);
                p.skip(attr_length);
                if (!fAllowCodeAttribute) {
                    continue;
                }
                if (attr_name.equals(RUTF8.Code)) {
                    max_stack = p2.get_u2();
                    var_len = p2.get_u2();
                    code_length = p2.get_u4();
                    code = p2.get_bytes(code_length);

                    // ch is the exception table length; each entry is four u2 values passed to set
                    // in file order.
                    ch = p2.get_u2();
                    if (ch != 0) {
                        except_handler = new CodeExceptionHandler(ch);
                        for (int k = 0; k < ch; k++) {
                            except_handler.set(k, p2.get_u2(), p2.get_u2(), p2.get_u2(), p2.get_u2());
                        }
                    }
                    boolean fline_found = false;
                    boolean fvar_found = false;
                    u2 = p2.get_u2();
                    for (int k = 0; k < u2; k++) {
                        attr_name_index = p2.get_u2();
                        attr_name = cpool.get_utf8string(attr_name_index);
                        attr_length = p2.get_u4();
                        final Bytep p3 = new Bytep(p2);
                        // Same pattern one level down: p3 reads the nested attribute while p2
                        // skips it by length.
                        p2.skip(attr_length);
                        // Only the first LineNumberTable and the first LocalVariableTable are
                        // kept; later ones are skipped.
                        if (attr_name.equals(RUTF8.LineNumberTable)) {
                            if (!fline_found) {
                                fline_found = true;
                                ch = p3.get_u2();
                                line_handler = new CodeLineNumberTable(ch);
                                for (int l = 0; l < ch; l++) {
                                    line_handler.set(l, p3.get_u2(), p3.get_u2());
                                }
                            }
                        } else if (attr_name.equals(RUTF8.LocalVariableTable)) {
                            if (!fvar_found) {
                                fvar_found = true;
                                ch = p3.get_u2();
                                variable_handler = new CodeVariableTable(ch);
                                for (int l = 0; l < ch; l++) {
                                    variable_handler.set(l, p3.get_u2(), p3.get_u2(), p3.get_u2(), p3.get_u2(), p3.get_u2());
                                }
                            }
                        }
                    }
                } else if (attr_name.equals(RUTF8.Exceptions)) {
                    // The Exceptions body is a u2 count followed by that many u2 constant pool
                    // indexes, stored as raw indexes.
                    u2 = p2.get_u2();
                    exception_table = new int[u2];
                    for (int k = 0; k < u2; k++) {
                        exception_table[k] = p2.get_u2();
                    }
                }
            }
            final MethodDef m;
            // Abstract is tested before native; a method with neither bit becomes a
            // MethodDefBytecode, even when code is the empty array from the descriptor-only case.
            if ((access_flags & 0x400) != 0) {
                m = new MethodDefAbstract(access_flags, name, desc, exception_table, clazz);
            } else if ((access_flags & 0x100) != 0) {
                m = new MethodDefNative(access_flags, name, desc, exception_table, clazz);
            } else {
                m = new MethodDefBytecode(access_flags, name, desc, exception_table, clazz,
                        code, max_stack, var_len, except_handler, line_handler, variable_handler);
            }
            // Kept methods are packed from index 0 with consecutive type IDs; e.g. dropping the
            // second of three gives IDs 0 and 1 and leaves methods[2] null.
            if (!checkUnnecessary || !ui.isUnnecessaryMethod(m)) {
                m.setTypeID(mi_count);
                methods[mi_count] = m;
                mi_count++;
            }
        }

        // Without C.METHOD_REDUCTION the array keeps its original length and methods_count is not
        // lowered, so trailing slots stay null after drops.
        if (C.METHOD_REDUCTION && mi_count != methods_count) {
            MethodDef[] methods_tmp = new MethodDef[mi_count];
            System.arraycopy(methods, 0, methods_tmp, 0, mi_count);
            methods = methods_tmp;
            methods_count = mi_count;
        }
    }


}
