package avm.romize;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Switches that the two mains set before loading (so none of them is final) and small helpers
 * shared by the whole romizer.
 */
public final class C {
    private C() {
    }

    /** String constants as RUCS2 (UTF-16 table) instead of RUTF8. romizer always sets it. */
    public static boolean CP_STRING_KEEP_AS_UCS2 = false;
    /** Two rounds, the second leaving out what the first found unreachable. */
    public static boolean METHOD_REDUCTION = false;
    /** float/double bytecodes and pool sections. */
    public static boolean SUPPORT_FLOAT = false;
    /** -1 unspecified, 0 -nojdwp, 1 -jdwp. */
    public static int JDWP = -1;
    /** -1 unspecified, 0 little endian (-le), 1 big endian (-be). */
    public static int ENDIAN = -1;
    /** Strings are referenced by their table offset; set when both ENDIAN and JDWP are given. */
    public static boolean FIXED_STRING = false;
    public static boolean KEEP_PACKAGE_PRIVATE_FIELDNAME = true;
    public static boolean KEEP_PACKAGE_PRIVATE_STATIC_METHODNAME = true;
    public static boolean KEEP_LINENUMBER_TABLES = true;
    public static boolean KEEP_CLASS_FILENAME = true;
    /** Private static final fields no code refers to are left out of the layout. */
    public static boolean REMOVE_UNUSED_PRIVATE_STATIC_FIELD = false;
    /** Images in -rom_resources and in jars are romized as image objects. */
    public static boolean ENABLE_ROMIZE_RAWIMAGE = true;
    /** Warns when a package-private method is overridden by a public or protected one. */
    public static boolean CREANROOM_WARNING = false;
    /** Class-name prefix rewrite (slash form), first matching key wins; null: none. */
    public static LinkedHashMap<String, String> classNameSubstitutionTable = null;

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static String toHex(long v, int digits) {
        char[] c = new char[digits];
        for (int i = digits - 1; i >= 0; i--) {
            c[i] = HEX[(int) (v & 0xf)];
            v >>>= 4;
        }
        return new String(c);
    }

    /** Two hex digits of the low byte. */
    public static String toHex2(int v) {
        return toHex(v & 0xff, 2);
    }

    /**
     * At least four hex digits; larger values keep all their digits, since the result names C
     * symbols (UTF8_xxxx, CPSTR_xxxx) that must stay distinct.
     */
    public static String toHex4(int v) {
        if ((v & 0xffff0000) != 0)
            return toHex(v & 0xffffffffL, 8);
        return toHex(v, 4);
    }

    /** Eight hex digits, two's complement. */
    public static String toHex8(int v) {
        return toHex(v & 0xffffffffL, 8);
    }

    /** Readable name of a class-file pool tag or of a resolved tag of TotalConstantPool. */
    public static String getTypeName(int tag) {
        switch (tag) {
            case 1: return "Utf8";
            case 3: return "Integer";
            case 4: return "Float";
            case 5: return "Long";
            case 6: return "Double";
            case 7: return "Class";
            case 8: return "String";
            case 9: return "Fieldref";
            case 10: return "Methodref";
            case 11: return "InterfaceMethodref";
            case 12: return "NameAndType";
            case 23: return "Class(resolved)";
            case 25: return "Field";
            case 26: return "Method";
            case 57: return "Field(ref)";
            case 89: return "StaticField";
            case 121: return "StaticField(ref)";
            case 153: return "Field(64bit)";
            case 217: return "StaticField(64bit)";
            default: return "Unknown(" + tag + ")";
        }
    }

    public static void printlnNotice(String s) {
        System.out.println("Notice: " + s);
    }

    /** "Lpkg/C;" gives "pkg/C". */
    public static String getClassNameFromType(String desc) {
        return desc.substring(1, desc.length() - 1);
    }

    /** True for a class type descriptor "L...;". */
    public static boolean typeIsClass(String desc) {
        return desc.length() > 2 && desc.charAt(0) == 'L' && desc.charAt(desc.length() - 1) == ';';
    }

    /**
     * Escapes a string for one line of output (C comments, messages): backslash, quote, control
     * characters and everything outside ASCII become escapes.
     */
    public static String addESC(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20 || ch >= 0x7f)
                        sb.append("\\u").append(toHex(ch, 4));
                    else
                        sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Stores the checksum of a CAP image in its last two bytes: CRC-16/CCITT (polynomial 0x1021,
     * initial 0xFFFF) of every byte before them, big-endian (romizer.h states the layout).
     */
    public static void setCRC(byte[] cap) throws IOException {
        int crc = crc16(cap, cap.length - 2);
        cap[cap.length - 2] = (byte) (crc >> 8);
        cap[cap.length - 1] = (byte) crc;
    }

    static int crc16(byte[] data, int len) {
        int crc = 0xffff;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int b = 0; b < 8; b++)
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
            crc &= 0xffff;
        }
        return crc;
    }
}
