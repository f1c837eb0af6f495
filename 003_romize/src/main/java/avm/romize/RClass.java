package avm.romize;

import avm.romize.constantpool.CPFieldOrMethod;
import avm.romize.constantpool.ConstantPoolElement;
import avm.romize.constantpool.ConstantPools;
import avm.romize.main.romizer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One class of a loader: a class read from a class file, an array class, or the generated startup
 * class of -jam. The superclass and interfaces are looked up by name when first asked for, so
 * they may be loaded after this class. prepare, resolve and verify run once each, in this order,
 * whatever number of times a loader asks.
 */
public class RClass extends ConstantPoolElement implements Outputable {
    private final RUTF8 name;
    private final RClassLoader loader;
    private ConstantPools cpool;
    private int access_flags;
    private RUTF8 super_class_name;
    private RUTF8[] interfaces_name;
    private FieldDef[] fields;
    private MethodDef[] methods;
    // own instance cells from the class file; instance_size adds the superclass's in prepare
    private int own_instance_size;
    private int instance_size;
    private int class_fields_count;
    private RUTF8 sourcefile;

    private RClass superClass;
    private RClass[] interfaces;
    private MethodDef[] vtable = new MethodDef[0];

    private boolean used = false;
    private boolean prepared = false;
    private boolean resolved = false;
    private boolean verified = false;
    private boolean output_done = false;

    private int classID;
    private int typeID;

    // method reduction
    private boolean aaMarked = false;
    private Vector<RClass> aaSubclasses = new Vector<RClass>();
    private Vector<RClass> aaImplements = new Vector<RClass>();

    /**
     * A class from class-file bytes. The name is set before the helper builds fields and methods,
     * since under method reduction the helper asks this class for it.
     */
    RClass(byte[] classdata, RClassLoader loader) {
        this.loader = loader;
        RClass_Helper h = new RClass_Helper(classdata, loader);
        name = h.this_class;
        cpool = h.cpool;
        access_flags = h.access_flags;
        super_class_name = h.super_class_name;
        interfaces_name = h.interfaces_name;
        h.getFieldAndMethods(classdata, loader.aaGetUnnecessaryInfo(), this);
        fields = h.fields;
        methods = h.methods;
        own_instance_size = h.instance_size;
        instance_size = own_instance_size;
        class_fields_count = h.class_fields_count;
        sourcefile = h.sourcefile;
    }

    /**
     * The startup class of -jam: "startup", whose static main(String[]) passes its argument to
     * main(String[]) of appClassName (slash form).
     */
    RClass(String appClassName, RClassLoader loader) {
        this(startupClassFile(appClassName), loader);
    }

    /**
     * An array class such as "[I" or "[[La/B;": public final abstract, a subclass of
     * java/lang/Object with no members. It is ready for output as built, since arrays may be asked
     * for after prepare, resolve and verify.
     */
    RClass(RUTF8 arrayName, RClassLoader loader) {
        this.loader = loader;
        name = arrayName;
        cpool = new ConstantPools(1);
        access_flags = 0x0411;
        super_class_name = new RUTF8("java/lang/Object");
        interfaces_name = new RUTF8[0];
        fields = new FieldDef[0];
        methods = new MethodDef[0];
        interfaces = new RClass[0];
        prepared = resolved = verified = true;
        loader.getTotalUTF8().addElementX(name);
        loader.getTotalUTF8().addElementX(super_class_name);
    }

    /**
     * Class file of: public final class startup { public static void main(String[] a) {
     * App.main(a); } }
     */
    private static byte[] startupClassFile(String app) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeInt(0xcafebabe);
            d.writeShort(0);
            d.writeShort(50);
            d.writeShort(12);
            d.writeByte(1); d.writeUTF("startup");                  // 1
            d.writeByte(7); d.writeShort(1);                        // 2
            d.writeByte(1); d.writeUTF("java/lang/Object");         // 3
            d.writeByte(7); d.writeShort(3);                        // 4
            d.writeByte(1); d.writeUTF("main");                     // 5
            d.writeByte(1); d.writeUTF("([Ljava/lang/String;)V");   // 6
            d.writeByte(1); d.writeUTF(app);                        // 7
            d.writeByte(7); d.writeShort(7);                        // 8
            d.writeByte(12); d.writeShort(5); d.writeShort(6);      // 9
            d.writeByte(10); d.writeShort(8); d.writeShort(9);      // 10
            d.writeByte(1); d.writeUTF("Code");                     // 11
            d.writeShort(0x31);     // public final super
            d.writeShort(2);
            d.writeShort(4);
            d.writeShort(0);        // interfaces
            d.writeShort(0);        // fields
            d.writeShort(1);        // methods
            d.writeShort(0x09);     // public static
            d.writeShort(5);
            d.writeShort(6);
            d.writeShort(1);
            d.writeShort(11);
            byte[] code = {0x2a, (byte) 0xb8, 0, 10, (byte) 0xb1}; // aload_0 invokestatic #10 return
            d.writeInt(2 + 2 + 4 + code.length + 2 + 2);
            d.writeShort(1);        // max_stack
            d.writeShort(1);        // max_locals
            d.writeInt(code.length);
            d.write(code);
            d.writeShort(0);        // exception table
            d.writeShort(0);        // code attributes
            d.writeShort(0);        // class attributes
            d.close();
            return b.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ names and members

    public RUTF8 getAbsClassNameUTF8() {
        return name;
    }

    public String getAbsClassNameString() {
        return name.convertToString();
    }

    public RClassLoader getClassLoader() {
        return loader;
    }

    public MethodDef[] getMethods() {
        return methods;
    }

    public FieldDef[] getFields() {
        return fields;
    }

    public ConstantPools getConstantPools() {
        return cpool;
    }

    /** null for java/lang/Object, and while the superclass is not loaded. */
    public RClass getSuperClass() {
        if (superClass == null && super_class_name != null)
            superClass = loader.findLoadedClass(super_class_name);
        return superClass;
    }

    /** The direct superinterfaces that are loaded; never null. */
    public RClass[] getInterfaces() {
        if (interfaces != null)
            return interfaces;
        Vector<RClass> v = new Vector<RClass>();
        for (RUTF8 n : interfaces_name) {
            RClass rc = loader.findLoadedClass(n);
            if (rc != null)
                v.add(rc);
        }
        RClass[] a = v.toArray(new RClass[v.size()]);
        if (a.length == interfaces_name.length)
            interfaces = a;
        return a;
    }

    /** Slot i holds the method that a virtual call of slot i runs; built in prepare. */
    public MethodDef[] getVMethodTable() {
        return vtable;
    }

    public boolean isInterface() {
        return (access_flags & 0x200) != 0;
    }

    boolean isArray() {
        return name.length() > 0 && name.byteAt(0) == '[';
    }

    public boolean isACC_SUPER() {
        return (access_flags & 0x20) != 0;
    }

    /** Implements jp/co/belsabex/avm/SimpleNative directly. */
    public boolean isSimpleNative() {
        for (RUTF8 n : interfaces_name)
            if (n.equals(RUTF8.SimpleNative))
                return true;
        return false;
    }

    private static String packageOf(String s) {
        int i = s.lastIndexOf('/');
        return (i < 0) ? "" : s.substring(0, i);
    }

    boolean isSamePackage(RClass other) {
        return packageOf(getAbsClassNameString()).equals(packageOf(other.getAbsClassNameString()));
    }

    /** A proper subclass of c. */
    public boolean isSubClassOf(RClass c) {
        for (RClass s = getSuperClass(); s != null; s = s.getSuperClass())
            if (s == c)
                return true;
        return false;
    }

    boolean isUsed() {
        return used;
    }

    int getClassID() {
        return classID;
    }

    void setClassID(int id) {
        classID = id;
    }

    void setTypeID(int id) {
        typeID = id;
    }

    public String toString() {
        return getClass().getName() + "<\"" + C.addESC(getAbsClassNameString()) + "\">";
    }

    /**
     * Class-name pattern of -keep/-nokeep: '.' or '/' between names, '*' for any run of
     * characters, the whole name must match ("pkg/*", "a.b.C", "*Test").
     */
    public boolean matchPattern(String pattern) {
        return match(pattern.replace('.', '/'), 0, getAbsClassNameString(), 0);
    }

    private static boolean match(String p, int pi, String s, int si) {
        while (pi < p.length()) {
            char c = p.charAt(pi);
            if (c == '*') {
                for (int k = si; k <= s.length(); k++)
                    if (match(p, pi + 1, s, k))
                        return true;
                return false;
            }
            if (si >= s.length() || s.charAt(si) != c)
                return false;
            pi++;
            si++;
        }
        return si == s.length();
    }

    /**
     * The entry method of CapBuilder -method: "name(descriptor)", or a bare name; anything up to
     * '#' (a "pkg/A#" prefix) is ignored.
     */
    public MethodDef findEntryMethod(String spec) throws NanoRomizerException {
        String s = spec.substring(spec.indexOf('#') + 1);
        int p = s.indexOf('(');
        String mname = (p < 0) ? s : s.substring(0, p);
        String mdesc = (p < 0) ? null : s.substring(p);
        for (MethodDef m : methods) {
            if (m.getName().equals(mname) && (mdesc == null || m.getDescriptor().equals(mdesc)))
                return m;
        }
        throw new NanoRomizerException("There is no specified entry method:" + spec + " in " + getAbsClassNameString());
    }

    // ------------------------------------------------------------------ keeping

    /**
     * Keeps this class and, once, everything it names: superclass, interfaces and the classes of
     * its constant pool. A missing class is an error, except one that the first round of method
     * reduction found unnecessary.
     */
    public void classResolve() throws NanoRomizerException {
        if (used)
            return;
        used = true;
        if (super_class_name != null)
            need(super_class_name).classResolve();
        for (RUTF8 n : interfaces_name)
            need(n).classResolve();
        if (isArray() && name.byteAt(name.length() - 1) == ';') {
            // the element class of "[[La/B;"
            int dim = name.indexOf((byte) 'L');
            need(name.substring(dim + 1, name.length() - 1)).classResolve();
        }
        for (int i = 1; i < cpool.getConstantPoolsCount(); i++) {
            if (cpool.getTag(i) != 7)
                continue;
            RUTF8 n = (RUTF8) cpool.getInfo(i);
            RClass rc;
            if (n.byteAt(0) == '[') {
                rc = loader.requestArrayClass(n);
                if (rc == null)
                    continue;
            } else {
                UnnecessaryInfo ui = loader.aaGetUnnecessaryInfo();
                if (ui != null && ui.isSecond() && ui.isUnnecessaryClass(n) && loader.findLoadedClass(n) == null)
                    continue;
                rc = need(n);
            }
            rc.classResolve();
        }
    }

    private RClass need(RUTF8 n) throws NanoRomizerException {
        RClass rc = loader.findLoadedClass(n);
        if (rc == null)
            throw new NanoRomizerException("Class \"" + n.convertToString() + "\" referred from \""
                    + getAbsClassNameString() + "\" doesn't exist.");
        return rc;
    }

    // ------------------------------------------------------------------ prepare

    /**
     * Lays out instance fields after the superclass's, builds the method table and registers the
     * names the output refers to (those of the fields in verify, once unused ones are gone).
     */
    void prepare() {
        if (prepared)
            return;
        prepared = true;
        RClass s = getSuperClass();
        if (s != null)
            s.prepare();
        for (RClass i : getInterfaces())
            i.prepare();

        int base = (s == null || isInterface()) ? 0 : s.instance_size;
        for (FieldDef f : fields)
            if (!f.isStatic())
                f.set_field_index(base + f.getFieldIndex());
        instance_size = base + own_instance_size;

        TotalUTF8 u = loader.getTotalUTF8();
        u.addElementX(name);
        if (sourcefile != null)
            u.addElementX(sourcefile);
        for (MethodDef m : methods) {
            u.addElementX(m.getName());
            u.addElementX(m.getDescriptor());
        }
        // classes named here may end up as external classes of a module, written by name
        for (int i = 1; i < cpool.getConstantPoolsCount(); i++)
            if (cpool.getTag(i) == 7)
                u.addElementX((RUTF8) cpool.getInfo(i));

        buildMethodTable();
    }

    /**
     * The superclass's table, then this class's instance methods (an override takes the slot it
     * overrides), then an abstract stand-in for each interface method that has no slot yet.
     * Interfaces get a table of their own methods only.
     */
    private void buildMethodTable() {
        RClass s = getSuperClass();
        RClassMethodTable t = new RClassMethodTable((s == null || isInterface()) ? null : s.getVMethodTable());
        for (MethodDef m : methods)
            if (!m.isStatic() && !m.isConstructor())
                t.add(m);
        if (!isInterface()) {
            TotalUTF8 u = loader.getTotalUTF8();
            Vector<RClass> all = new Vector<RClass>();
            collectInterfaces(this, all);
            for (RClass i : all) {
                for (MethodDef im : i.getMethods()) {
                    // only abstract methods: a Java 8 default method has code and no stand-in
                    if (im.isStatic() || !(im instanceof MethodDefAbstract))
                        continue;
                    MethodDefAbstract missing = t.addInterface(im);
                    if (missing != null) {
                        MethodDefAbstractFake fake = new MethodDefAbstractFake(missing, this);
                        t.add(fake);
                        // a method record of its own: the CAP's not-implemented list and method ID
                        loader.getTotalConstantPool().addElementZ(26, fake);
                        u.addElementX(missing.getName());
                        u.addElementX(missing.getDescriptor());
                        u.addElementX(missing.getOwner().getAbsClassNameUTF8());
                    }
                }
            }
        }
        t.fix();
        vtable = t.getArray();
    }

    private static void collectInterfaces(RClass c, Vector<RClass> all) {
        for (RClass i : c.getInterfaces()) {
            if (!all.contains(i)) {
                all.add(i);
                collectInterfaces(i, all);
            }
        }
    }

    // ------------------------------------------------------------------ resolve

    /** Resolved pool tag of a field: 0x40 static, 0x80 long/double, 0x20 reference. */
    private static int fieldTag(FieldDef f) {
        int tag = 0x19;
        if (f.isStatic())
            tag |= 0x40;
        if (f.is64())
            tag |= 0x80;
        else if (f.isObjectRef())
            tag |= 0x20;
        return tag;
    }

    /**
     * Turns class entries into RClass (tag 23), then member entries into FieldDef/MethodDef with
     * the tags TotalConstantPool sorts by, and resolves the catch types of the handlers. In the
     * second round of method reduction, entries that name what the first round dropped stay
     * unresolved; no kept code uses them.
     */
    void resolve() {
        if (resolved)
            return;
        resolved = true;
        UnnecessaryInfo ui = loader.aaGetUnnecessaryInfo();
        boolean second = (ui != null && ui.isSecond());
        int n = cpool.getConstantPoolsCount();
        for (int i = 1; i < n; i++) {
            if (cpool.getTag(i) != 7)
                continue;
            RUTF8 cn = (RUTF8) cpool.getInfo(i);
            RClass rc = (cn.byteAt(0) == '[') ? loader.requestArrayClass(cn) : loader.findLoadedClass(cn);
            if (rc != null)
                cpool.setClassResolved(i, rc);
            else if (!second)
                throw new RuntimeException("Class \"" + cn.convertToString() + "\" referred from \""
                        + getAbsClassNameString() + "\" doesn't exist.");
        }
        for (int i = 1; i < n; i++) {
            int tag = cpool.getTag(i);
            if (tag != 9 && tag != 10 && tag != 11)
                continue;
            CPFieldOrMethod r = (CPFieldOrMethod) cpool.getInfo(i);
            if (second && (tag == 9 ? ui.isUnnecessaryField(r.getName()) : ui.isUnnecessaryMethod(r.getName())))
                continue;
            if (tag == 9) {
                FieldDef f = r.resolveField(this);
                if (f == null) {
                    if (second)
                        continue;
                    throw new RuntimeException("NoSuchFieldError: " + r.getTrueName() + " in " + getAbsClassNameString());
                }
                f.setReferenced();
                cpool.set(i, fieldTag(f), f);
            } else {
                MethodDef m = (tag == 10) ? r.resolveMethod(this) : r.resolveIFaceMethod(this);
                if (m == null) {
                    if (second)
                        continue;
                    throw new RuntimeException("NoSuchMethodError: " + r.getTrueName() + " in " + getAbsClassNameString());
                }
                if (ui != null && !second)
                    ui.addMethodResolve(r.getTrueName(), m);
                cpool.set(i, 26, m);
            }
        }
        for (MethodDef m : methods) {
            if (!(m instanceof MethodDefBytecode))
                continue;
            CodeExceptionHandler h = ((MethodDefBytecode) m).getCodeExceptionHandler();
            if (h == null)
                continue;
            for (int k = h.length() - 1; k >= 0; k--) {
                int ct = h.getCatchType(k);
                if (ct == 0)
                    continue;
                if (cpool.getTag(ct) == 23)
                    h.setResolvedCatchType(k, (RClass) cpool.getInfo(ct));
                else
                    h.removeEntry(k);   // the class was dropped, nothing can throw it
            }
        }
    }

    // ------------------------------------------------------------------ verify

    /**
     * Decodes the bytecode of every method, drops unreferenced private static final fields under
     * -remove_unused_private_static_field, and registers the names of the fields left and puts
     * their constant values into the total pool.
     */
    void verify() {
        if (verified)
            return;
        verified = true;
        for (MethodDef m : methods)
            if (m instanceof MethodDefBytecode)
                ((MethodDefBytecode) m).verifyer();
        if (C.REMOVE_UNUSED_PRIVATE_STATIC_FIELD)
            removeUnusedPrivateStaticFields();
        TotalConstantPool tcp = loader.getTotalConstantPool();
        for (FieldDef f : fields) {
            loader.getTotalUTF8().addElementX(f.getName());
            loader.getTotalUTF8().addElementX(f.getDescriptor());
            int cv = f.getConstantValueIndex();
            if (cv != 0)
                tcp.addElementZ(cpool.getTag(cv), cpool.getInfo(cv));
        }
    }

    /** Renumbers the remaining fields (TypeID) and static cells. */
    private void removeUnusedPrivateStaticFields() {
        Vector<FieldDef> keep = new Vector<FieldDef>();
        for (FieldDef f : fields)
            if (!f.isUnreferencedPrivateStaticField())
                keep.add(f);
        if (keep.size() == fields.length)
            return;
        fields = keep.toArray(new FieldDef[keep.size()]);
        int statics = 0;
        for (int i = 0; i < fields.length; i++) {
            FieldDef f = fields[i];
            f.setTypeID(i);
            if (f.isStatic()) {
                f.set_field_index(statics);
                statics += f.is64() ? 2 : 1;
            }
        }
        class_fields_count = statics;
    }

    // ------------------------------------------------------------------ method reduction

    void aaAddDirectSubclass(RClass sub) {
        if (!aaSubclasses.contains(sub))
            aaSubclasses.add(sub);
    }

    RClass[] aaGetDirectSubclasses() {
        return aaSubclasses.toArray(new RClass[aaSubclasses.size()]);
    }

    public RClass[] aaGetAllSubclasses() {
        Vector<RClass> all = new Vector<RClass>();
        addSubclasses(this, all);
        return all.toArray(new RClass[all.size()]);
    }

    private static void addSubclasses(RClass c, Vector<RClass> all) {
        for (RClass s : c.aaSubclasses) {
            if (!all.contains(s)) {
                all.add(s);
                addSubclasses(s, all);
            }
        }
    }

    /** Registers c with this interface and with its superinterfaces. */
    void aaAddImplementsClasses(RClass c) {
        if (aaImplements.contains(c))
            return;
        aaImplements.add(c);
        for (RClass i : getInterfaces())
            i.aaAddImplementsClasses(c);
    }

    /** The classes implementing this interface, directly, through a subinterface or by inheritance. */
    public RClass[] aaGetImplementClasses() {
        Vector<RClass> all = new Vector<RClass>();
        for (RClass c : aaImplements) {
            if (!all.contains(c))
                all.add(c);
            addSubclasses(c, all);
        }
        return all.toArray(new RClass[all.size()]);
    }

    /** An instance method with this name and descriptor, here or in a superclass; null if none. */
    public MethodDef aaFindInstanceMethod(RUTF8 mname, RUTF8 mdesc) {
        for (RClass c = this; c != null; c = c.getSuperClass())
            for (MethodDef m : c.methods)
                if (!m.isStatic() && m.getName().equals(mname) && m.getDescriptor().equals(mdesc))
                    return m;
        return null;
    }

    /**
     * Marks this class reachable, with its superclasses, interfaces and class initializer. Classes
     * of other loaders are not reduced and stay unmarked.
     */
    public void aaMarkClass() {
        if (aaMarked)
            return;
        aaMarked = true;
        RClass s = getSuperClass();
        if (s != null && s.loader == loader)
            s.aaMarkClass();
        for (RClass i : getInterfaces())
            if (i.loader == loader)
                i.aaMarkClass();
        for (MethodDef m : methods)
            if (m.isClinit())
                m.aaMarkMethod();
    }

    /**
     * Records the result of marking: an unmarked class is unnecessary; a marked class none of whose
     * constructors is marked is never instantiated; an unmarked method is unnecessary, unless a
     * marked method of a subclass overrides it, in which case only its declaration is kept.
     */
    void aaMarkThroughUseTree(UnnecessaryInfo ui) {
        if (isArray())
            return;
        if (!aaMarked) {
            ui.addUnnecessaryClass(this);
            return;
        }
        boolean instantiated = false;
        for (MethodDef m : methods)
            if (m.isConstructor() && m.aaIsMethodMarked())
                instantiated = true;
        if (!instantiated)
            ui.addNotInstantiatedClass(this);
        for (MethodDef m : methods) {
            if (m.aaIsMethodMarked())
                continue;
            if (!m.isStatic() && !m.isConstructor() && isOverriddenByMarked(m))
                ui.addDescriptorOnlyMethod(m);
            else
                ui.addUnnecessaryMethod(m);
        }
    }

    private boolean isOverriddenByMarked(MethodDef m) {
        for (RClass sub : aaGetAllSubclasses())
            for (MethodDef c : sub.methods)
                if (c.aaIsMethodMarked() && !c.isStatic() && c.isSameNameAndDesc(m))
                    return true;
        return false;
    }

    void aaClearMarks() {
        aaMarked = false;
        for (MethodDef m : methods)
            m.aaClearMark();
    }

    // ------------------------------------------------------------------ C output

    /**
     * C identifier of the class object; the prefix of the names of its fields, methods and tables.
     * Letters and digits stay, other characters become '_' and a digit ('/' _0, '_' _1, ';' _2,
     * '[' _3, '$' _4, others _5xxxx), so '_' plus a letter never comes from a class name.
     */
    public String getCodingName() {
        StringBuilder sb = new StringBuilder("CLS_");
        String s = getAbsClassNameString();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
                sb.append(ch);
            else if (ch == '/')
                sb.append("_0");
            else if (ch == '_')
                sb.append("_1");
            else if (ch == ';')
                sb.append("_2");
            else if (ch == '[')
                sb.append("_3");
            else if (ch == '$')
                sb.append("_4");
            else
                sb.append("_5").append(C.toHex4(ch));
        }
        return sb.toString();
    }

    /**
     * Storage class of a definition whose declaration output_prototype printed: with
     * -extern_prototype the symbols are external, otherwise file-local.
     */
    static String storage() {
        return romizer.static_prototype.startsWith("extern") ? "" : "static ";
    }

    /** Method-table stand-ins that this class's table introduced. */
    private Vector<MethodDefAbstractFake> ownFakes() {
        Vector<MethodDefAbstractFake> v = new Vector<MethodDefAbstractFake>();
        for (MethodDef m : vtable)
            if (m instanceof MethodDefAbstractFake && m.getOwner() == this)
                v.add((MethodDefAbstractFake) m);
        return v;
    }

    /** Declarations: the class object, its methods, and the functions of a SimpleNative class. */
    void output_prototype() {
        loader.println(romizer.static_prototype + "const ClassFileT " + getCodingName() + ";");
        for (MethodDef m : methods)
            m.outputPrototype();
        for (MethodDefAbstractFake f : ownFakes())
            f.outputPrototype();
        if (isSimpleNative()) {
            Hashtable<String, String> h = loader.get_bmethod_hash();
            for (MethodDef m : methods) {
                if (!(m instanceof MethodDefNative))
                    continue;
                String fn = m.getSimpleNativeMethodName();
                if (h.get("nativefunc " + fn) == null) {
                    loader.println("extern void " + fn + "(void);");
                    h.put("nativefunc " + fn, fn);
                }
            }
        }
    }

    void output_fields() {
        if (fields.length == 0)
            return;
        loader.println("static const FieldInfoT " + getCodingName() + "_fields[] = {");
        for (FieldDef f : fields)
            f.outputClassData();
        loader.println("};");
    }

    /**
     * Prints, once per size, the typedef of the status record of a class with nStatic static
     * cells: { init thread, { status, statics } } (romizer.h); returns the type name.
     */
    static String output_classStatusPrototype(RClassLoader loader, int nStatic) {
        String type = "ClassStatus" + nStatic + "T";
        Hashtable<String, String> h = loader.get_bmethod_hash();
        if (h.get(type) == null) {
            loader.println("typedef struct _" + type + " {");
            loader.println("\tvoid *init_thread;");
            loader.println("\tstruct {");
            loader.println("\t\tnano_u4 status;");
            if (nStatic > 0)
                loader.println("\t\tnano_u4 statics[" + nStatic + "];");
            loader.println("\t} s;");
            loader.println("} " + type + ";");
            h.put(type, type);
        }
        return type;
    }

    /**
     * Methods, tables, status record and the ClassFileT of romizer.h. Runs once: the bytecode
     * output rewrites pool indexes in place.
     */
    public void outputClassData() {
        if (output_done)
            return;
        output_done = true;
        String cn = getCodingName();
        TotalUTF8 u = loader.getTotalUTF8();
        for (MethodDef m : methods)
            m.outputClassData();
        for (MethodDefAbstractFake f : ownFakes())
            f.outputClassData();

        RClass[] ifs = getInterfaces();
        if (ifs.length != 0) {
            loader.println("static const ClassFileT * const " + cn + "_interfaces[] = {");
            for (RClass i : ifs)
                loader.println("\t(const ClassFileT*) &" + i.getCodingName() + ",");
            loader.println("};");
        }
        if (methods.length != 0) {
            loader.println("static const MethodInfoT * const " + cn + "_methods[] = {");
            for (MethodDef m : methods)
                loader.println("\t(const MethodInfoT*) &" + m.getCodingName() + ",");
            loader.println("};");
        }
        if (vtable.length != 0) {
            loader.println("static const MethodInfoT * const " + cn + "_vtable[] = {");
            for (MethodDef m : vtable)
                loader.println("\t(const MethodInfoT*) &" + m.getCodingName() + ",");
            loader.println("};");
        }
        String status;
        if (isArray()) {
            status = "CLS_ARRAYSTATUS";
        } else {
            status = cn + "_status";
            String type = output_classStatusPrototype(loader, class_fields_count);
            loader.println("static " + type + " " + status + " = { NULL, {CLASS_NOT_INITIALIZED} };");
        }
        RClass s = getSuperClass();
        loader.println(storage() + "const ClassFileT " + cn + " = {");
        loader.println("  #if (JDWP == 1)");
        loader.println("\t" + typeID + "LU,");
        loader.println("  #endif /* (JDWP == 1) */");
        loader.println("\t(Utf8InfoT*) &" + u.findUTF8(name) + ",");
        loader.println("\t0x" + C.toHex4(access_flags) + ",");
        loader.println("\t" + instance_size + ",");
        loader.println("\t" + ((s == null) ? "NULL" : "(ClassFileT*) &" + s.getCodingName()) + ",");
        loader.println("\t" + ifs.length + ", " + fields.length + ", " + methods.length + ", " + vtable.length + ",");
        loader.println("\t" + ((ifs.length == 0) ? "NULL" : cn + "_interfaces") + ",");
        loader.println("\t" + ((fields.length == 0) ? "NULL" : cn + "_fields") + ",");
        loader.println("\t" + ((methods.length == 0) ? "NULL" : cn + "_methods") + ",");
        loader.println("\t" + ((vtable.length == 0) ? "NULL" : cn + "_vtable") + ",");
        loader.println("\t(void*) &" + status + ",");
        loader.println("\t" + ((sourcefile == null) ? "NULL" : "(Utf8InfoT*) &" + u.findUTF8(sourcefile)));
        loader.println("};");
    }

    // ------------------------------------------------------------------ CAP output

    /** Class record of the CAP layout (romizer.h). */
    void outputCAP(MyDataOutputStream out) throws IOException {
        TotalUTF8 u = loader.getTotalUTF8();
        out.writeVU(u.getUTF8ID(name));
        out.writeChar(access_flags);
        RClass s = getSuperClass();
        out.writeVU((s == null) ? 0 : s.getClassID());
        RClass[] ifs = getInterfaces();
        out.writeVU(ifs.length);
        for (RClass i : ifs)
            out.writeVU(i.getClassID());
        out.writeVU(instance_size);
        out.writeVU(class_fields_count);
        out.writeVU((isInterface() || isArray()) ? 0 : vtable.length);
        out.writeVU((sourcefile == null) ? 0 : u.getUTF8ID(sourcefile));
    }

    /**
     * Method table record: class ID, slots, and per slot the method ID, or 0 where the slot holds
     * a method of another module (the superclass's table has it). index, the table's position
     * among those written, is not part of the record.
     */
    void outputCAPMt(int index, MyDataOutputStream out) throws IOException {
        out.writeVU(getClassID());
        out.writeVU(vtable.length);
        for (MethodDef m : vtable)
            out.writeVU((m.getOwner().getClassLoader() == loader) ? m.getMethodID() : 0);
    }
}
