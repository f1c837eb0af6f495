/*
 * Base for the methods of a romized class. It derives the argument slot count from the descriptor,
 * checks access from another class, and builds the native function name by mangling the owner's
 * class name, the method name and, for overloaded natives, the argument descriptor. It also
 * carries the method index, the method ID and the mark flags set through aaMarkMethod, where the
 * static-caller flag only ever accumulates.
 */
package avm.romize;

public abstract class MethodDef extends Member {
    private int method_index;
    private int throws_table[];
    private int methodID;
    /**
     * Set by aaMarkMethod and reset by aaClearMark.
     */
    boolean aaMethodMarked_;
    private boolean aaIsCalledByStaticMethod_; // このメソッドがstaticメソッドから呼ばれるならtrue。

    public void setMethodID(int id) {
        methodID = id;
    }

    public int getMethodID() {
        return methodID;
    }


    public String getCodingName() {
        return getOwner().getCodingName() + "_method_" + C.toHex4(getTypeID());
    }

    public int getArgSize() {
        RUTF8 desc = getDescriptor();
        int ret = 0;
        // Starts at 1 to skip the opening '('; each byte up to ')' is then classified.
        int i = 1;
        while (true) {
            if (i >= desc.length()) {
                throw new RuntimeException("!!!");
            }
            switch (desc.byteAt(i)) {
            case ')':
                // Adds one slot for the receiver unless the method is static; a non-static
                // (IJLjava/lang/String;[[D)V gives 1+2+1+1, plus 1, which is 6.
                return ret + (isStatic() ? 0 : 1);

            case 'L':
                ret++;
                do {
                    i++;
                } while (desc.byteAt(i) != ';');
                break;
            case '[': 
                ret++;
                byte ch;
                // Skips every dimension marker. Only an L element type needs the extra scan to
                // ';', and a primitive element byte is passed by the i++ at the end of the loop.
                do {
                    i++;
                    ch = desc.byteAt(i);
                } while (ch == '[');
                if (ch == 'L') {
                    do {
                        i++;
                    } while (desc.byteAt(i) != ';');
                }
                break;

            case 'J':
            case 'D':
                ret += 2;
                break;


            case 'B':
            case 'C':
            case 'F':
            case 'I':
            case 'S':
            case 'Z':
                ret++;
                break;

            default:
                throw new RuntimeException("!!!");
            }
            i++;
        }
    }

    MethodDef(int access_flags, RUTF8 name, RUTF8 descriptor, int throws_table[], RClass this_class) {
        super(access_flags, name, descriptor, this_class);
        this.throws_table = throws_table;
    }

    /**
     * Shares the same throws_table array instance rather than copying it.
     */
    MethodDef(MethodDef defMethod, RClass this_class) {
        super(defMethod, this_class);
        throws_table = defMethod.throws_table;
    }


    public boolean isConstructor() {
        return (getAccessFlags() & 0x8000) != 0;
    }

    public boolean isClinit() {
        return (getAccessFlags() & 0x4000) != 0;
    }

    public boolean isInstanceMethod() {
        return !isStatic() && !isConstructor();
    }

    public boolean isAccessable(RClass client_class) {
        // Public and protected members are accepted from any class; private needs the same owner
        // class, and package access needs the same package.
        if (isPublic() || isProtected())
            return true;
        if (isPrivate())
            return client_class.equals(this.getOwner());
        else
            return client_class.isSamePackage(getOwner());
    }

    public void setMethodIndex(int index) {
        method_index = index;
    }

    public int getMethodIndex() {
        return method_index;
    }

    private static String wr_short_ascii(int num) {
        // Returns '0' followed by four uppercase hex digits of the low 16 bits, most significant
        // first; 0x2F gives "0002F".
        StringBuffer ret = new StringBuffer();
        ret.append('0');
        for (int i = 4; i != 0; i--) {
            int top = (num >> 12) & 0xf;
            num <<= 4;
            if (top < 10) {
                ret.append((char) (48 + top));
            } else {
                ret.append((char) (55 + top));
            }
        }

        return ret.toString();
    }

    /**
     * ネイティブメソッド呼び出しのための名前(関数名)変換
     */
    private static String convert(RUTF8 name) {
        StringBuffer buf = new StringBuffer();
        int prev = 0;
        int ch = 0;

        for (int b = 0; b < name.length(); b++) {
            // Decodes one character from one, two or three UTF-8 bytes, moving b past the
            // continuation bytes.
            int a = name.byteAt(b) & 0xff; // unsigned

            if ((a & 0x80) == 0x00) {
                ch = a;
            } else if ((a & 0xe0) == 0xc0) {
                b++;
                int d = name.byteAt(b) & 0xff; // unsigned
                if ((d & 0xc0) == 0x80) {
                    ch = ((a & 0x1f) << 6) | (d & 0x3f);
                }
            } else if ((a & 0xf0) == 0xe0) {
                b++;
                int d = name.byteAt(b) & 0xff; // unsigned
                b++;
                int e = name.byteAt(b) & 0xff; // unsigned
                ch = ((a & 0x0f) << 12) | ((d & 0x3f) << 6) | (e & 0x3f);
            }

            int now = 0;

            if (ch >= '0' && ch <= '9') {
                // A digit right after '/' or '$' is preceded by that character's hex code, so
                // "a/1" becomes "a_0002F1".
                if (prev != 0) {
                    buf.append(wr_short_ascii(prev));
                }
                buf.append((char) ch);
            } else if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                buf.append((char) ch);
            } else {
                buf.append('_');
                // '/' and '$' become a bare '_', while '_', ';' and '[' become "_1", "_2" and
                // "_3"; any other character becomes '_' plus its five-character hex form, so '<'
                // gives "_0003C".
                switch (ch) {
                case '/':
                case '$':
                    now = ch;
                    ch = 0;
                    break;
                case '_':
                    ch = '1';
                    break;
                case ';':
                    ch = '2';
                    break;
                case '[':
                    ch = '3';
                    break;
                default:
                    buf.append(wr_short_ascii(ch));
                    ch = 0;
                    break;
                }
                if (ch != 0) {
                    buf.append((char) ch);
                }
            }
            // prev is nonzero only right after '/' or '$', and the digit case above reads it.
            prev = now;
        }
        return buf.toString();
    }

    private static RUTF8 get_argument_string(final RUTF8 descriptor) {
        // Cuts the descriptor from index 1 up to the first ')'.
        int last = descriptor.indexOf((byte) ')');
        RUTF8 ret = descriptor.substring(1, last);
        return ret;
    }

    public String getNativeMethodName() {
        RClass my = getOwner();
        MethodDef[] methods = my.getMethods();
        boolean is_dup = false;

        int count = 0;
        // Counts the native methods in the owner that have the same name; a second match marks the
        // name as overloaded and ends the scan.
        for (int i = 0; i < methods.length; i++) {
            MethodDef method = methods[i];

            // 0x100: ACC_NATIVE
            if (method.getName().equals(getName()) && ((method.getAccessFlags() & 0x100) != 0)) {
                count++;
                if (count > 1) {
                    is_dup = true;
                    break;
                }

            }
        }

        // For an owner name p/Foo and a method bar this gives Java_p_Foo_bar; if bar is
        // overloaded, a (I)V descriptor adds __I.
        String name = "Java_" + convert(my.getAbsClassNameUTF8()) + '_' + convert(getName());
        if (is_dup) {
            name += "__" + convert(get_argument_string(getDescriptor()));
        }
        return name;
    }

    public String getSimpleNativeMethodName() {
        String name = getName().convertToString();
        return name;
    }

    void aaMarkMethod() {
        if ( !aaMethodMarked_ ) {
            aaMethodMarked_ = true;
        }
    }

    public void aaMarkMethod( boolean isCalledByStaticMethod ) {
        aaMarkMethod();
        // OR-assignment keeps the flag true once any static caller has marked the method, and
        // aaClearMark does not reset it.
        aaIsCalledByStaticMethod_ |= isCalledByStaticMethod;
    }

    public final boolean aaIsMethodMarked() {
        return aaMethodMarked_;
    }

    public final void aaDumpMethod() {
    }

    void aaClearMark() {
        aaMethodMarked_ = false;
    }

    boolean aaIsCalledByStaticMethod() {
        return aaIsCalledByStaticMethod_;
    }
}
