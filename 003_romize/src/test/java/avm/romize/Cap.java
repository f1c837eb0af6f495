/*
 * Parses a CAP image from a byte array in one pass of the constructor. The shared cursor p moves
 * through the header, the module records, the name table, the class, field and method records, the
 * method tables and the constant pool, and then an optional resource archive. IDs of classes,
 * fields, methods, UTF-8 entries and pool slots start at 1, so index 0 of each array stays empty
 * and a 0 in a lookup table means no entry. The tests read the parsed maps and lists, and
 * poolIndexOfClass and poolIndexOfField map names back to pool indexes after construction.
 */
package avm.romize;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads a CAP file by the layout that romizer.h states (UTF8 string mode, no float). */
final class Cap {
    final byte[] b;
    /**
     * Read cursor into b; every reader below consumes bytes from here and advances it.
     */
    int p;
    int magic, length, flags, crc, imageEnd, entryClass, entryMethod;
    String module;
    String[] utf8, className, methodName, fieldName;
    int nExternalClasses;
    final List<String> externalClasses = new ArrayList<>();
    final Map<String, int[]> methodTables = new HashMap<>();
    /**
     * Maps the method ID of each not-implemented record to the method ID that the record stores.
     */
    final Map<Integer, Integer> notImplemented = new HashMap<>();
    /**
     * Bytecode per method, keyed by owner class name, a dot, then name plus descriptor, e.g.
     * pkg/A.func()V.
     */
    final Map<String, byte[]> code = new HashMap<>();
    final Map<String, List<Integer>> catchTypes = new HashMap<>();
    final List<String> poolStrings = new ArrayList<>();
    final List<Long> poolLongs = new ArrayList<>();
    /** global pool index -> class ID / field ID, 0 elsewhere */
    int[] poolClass, poolField;
    final List<String> resources = new ArrayList<>();
    final List<byte[]> resourceData = new ArrayList<>();

    Cap(byte[] b) {
        this.b = b;
        magic = u4();
        length = u4();
        flags = u2();
        module = moduleRecord() + " " + Arrays.toString(moduleRecords());
        int nClasses = vu(), nFields = vu(), nMethods = vu(), nPool = vu();
        entryClass = vu();
        entryMethod = vu();
        // The UTF-8 count is read first and slot 0 is kept empty, so an index of n reads the nth
        // string.
        utf8 = new String[vu() + 1];
        for (int i = 1; i < utf8.length; i++) utf8[i] = str(vu());
        className = new String[nClasses + 1];
        fieldName = new String[nFields + 1];
        methodName = new String[nMethods + 1];
        int[] fieldOwner = new int[nFields + 1], methodOwner = new int[nMethods + 1];
        nExternalClasses = vu();
        // External classes take IDs 1 to nExternalClasses, so the local classes read below
        // continue from the next ID.
        for (int i = 1; i <= nExternalClasses; i++) externalClasses.add(className[i] = utf8[vu()]);
        // f and m keep counting across the external and local records, so external fields and
        // methods come first in their ID ranges.
        int f = 1, m = 1;
        for (int n = vu(); n > 0; n--, f++) { fieldOwner[f] = vu(); fieldName[f] = utf8[vu()]; vu(); }
        for (int n = vu(); n > 0; n--, m++) { methodOwner[m] = vu(); methodName[m] = utf8[vu()] + utf8[vu()]; }
        int c = nExternalClasses + 1;
        for (int n = vu(); n > 0; n--, c++) {
            className[c] = utf8[vu()];
            u2(); vu();
            for (int i = vu(); i > 0; i--) vu();
            vu(); vu(); vu(); vu();
        }
        for (int n = vu(); n > 0; n--, f++) { fieldOwner[f] = vu(); u2(); fieldName[f] = utf8[vu()]; vu(); vu(); }
        for (int n = vu(); n > 0; n--, m++) {
            methodOwner[m] = vu();
            int access = u2();
            methodName[m] = utf8[vu()] + utf8[vu()];
            // A method with either bit of 0x0500 set in its access flags has no code record, so
            // parsing goes straight to the next method.
            if ((access & 0x0500) != 0) continue;
            vu(); vu();
            int codeLength = vu(), lines = vu(), handlers = vu();
            vu();
            int vars = vu(), pairs = vu();
            // Copies the bytecode and moves p past it in the same expression.
            byte[] bc = Arrays.copyOfRange(b, p, p += codeLength);
            // Line entries take two numbers each, variable entries five and pairs two; they are
            // read only to step past them.
            for (int i = 0; i < lines * 2; i++) vu();
            List<Integer> catches = new ArrayList<>();
            for (int i = 0; i < handlers; i++) { vu(); vu(); vu(); catches.add(vu()); }
            for (int i = 0; i < vars * 5 + pairs * 2; i++) vu();
            String name = className[methodOwner[m]] + "." + methodName[m];
            code.put(name, bc);
            catchTypes.put(name, catches);
        }
        for (int n = vu(); n > 0; n--, m++) {
            methodOwner[m] = vu();
            notImplemented.put(m, vu());
        }
        // Names are qualified only after every class name is read, because a field or method
        // record may point to any class ID.
        for (int i = 1; i < fieldName.length; i++) fieldName[i] = className[fieldOwner[i]] + "." + fieldName[i];
        for (int i = 1; i < m; i++)
            if (!notImplemented.containsKey(i)) methodName[i] = className[methodOwner[i]] + "." + methodName[i];
        for (int n = vu(); n > 0; n--) {
            String owner = className[vu()];
            int[] slots = new int[vu()];
            for (int i = 0; i < slots.length; i++) slots[i] = vu();
            methodTables.put(owner, slots);
        }
        poolClass = new int[nPool + 1];
        poolField = new int[nPool + 1];
        // g tracks the global pool index across the kinds in order: strings, ints, longs, classes,
        // fields, then one more kind that is skipped. With 2 strings, 1 int and 1 long, the long
        // takes indexes 4 and 5 and the first class sits at 6.
        int g = 1;
        for (int n = vu(); n > 0; n--, g++) poolStrings.add(utf8[vu()]);
        for (int n = vu(); n > 0; n--, g++) u4();
        // The low word is masked because u4 can return a negative int, whose sign bits would
        // otherwise fill the high word.
        for (int n = vu(); n > 0; n--, g += 2) poolLongs.add(((long) u4() << 32) | (u4() & 0xffffffffL));
        for (int n = vu(); n > 0; n--, g++) poolClass[g] = vu();
        for (int n = vu(); n > 0; n--, g++) poolField[g] = vu();
        for (int n = vu(); n > 0; n--, g++) vu();
        crc = u2();
        // The CRC is the last item of the image, so imageEnd marks where any resource archive
        // begins.
        imageEnd = p;
        if (p < b.length) {
            int n = u4();
            // Skips four bytes per resource; each entry then follows as a u2-length name, a u4
            // length and that many data bytes.
            p += 4 * n;
            for (int i = 0; i < n; i++) {
                resources.add(str(u2()));
                int len = u4();
                resourceData.add(Arrays.copyOfRange(b, p, p += len));
            }
        }
    }

    List<String> localClasses() {
        return Arrays.asList(className).subList(nExternalClasses + 1, className.length);
    }

    int[] methodTable(String cls) {
        return methodTables.get(cls);
    }

    int poolIndexOfClass(String name) {
        // Linear scan that returns the first pool index whose class ID carries this name, or 0
        // when none does, which no real index can be.
        for (int i = 1; i < poolClass.length; i++) if (poolClass[i] != 0 && className[poolClass[i]].equals(name)) return i;
        return 0;
    }

    int poolIndexOfField(String name) {
        for (int i = 1; i < poolField.length; i++) if (poolField[i] != 0 && fieldName[poolField[i]].equals(name)) return i;
        return 0;
    }

    /** CRC-16/CCITT: polynomial 0x1021, initial 0xFFFF, not reflected, no final xor. */
    static int crc(byte[] b, int n) {
        // Each byte is xored into the high half and shifted out bit by bit, applying the
        // polynomial when the top bit falls out; the masks keep the register at 16 bits.
        int crc = 0xffff;
        for (int i = 0; i < n; i++) {
            crc ^= (b[i] & 0xff) << 8;
            for (int k = 0; k < 8; k++) crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) & 0xffff : (crc << 1) & 0xffff;
        }
        return crc;
    }

    private String moduleRecord() {
        // Two length-prefixed UTF-8 strings and a two-part version, formatted e.g. as VENDOR NAME
        // 1.2.
        return str(vu()) + " " + str(vu()) + " " + u2() + "." + u2();
    }

    private String[] moduleRecords() {
        String[] r = new String[vu()];
        for (int i = 0; i < r.length; i++) r[i] = moduleRecord();
        return r;
    }

    private String str(int n) {
        String s = new String(b, p, n, StandardCharsets.UTF_8);
        p += n;
        return s;
    }

    private int u2() {
        // Big-endian: the first byte is the high byte.
        return ((b[p++] & 0xff) << 8) | (b[p++] & 0xff);
    }

    private int u4() {
        // Comes out negative when the top bit is set; callers that need the unsigned value mask
        // it.
        return (u2() << 16) | u2();
    }

    private int vu() {
        int v = 0, x;
        do {
            // Base-128, big-endian: seven bits per byte, and a set high bit means more bytes
            // follow. The bytes 0x81 0x00 give (1 << 7) | 0 = 128.
            x = b[p++] & 0xff;
            v = (v << 7) | (x & 0x7f);
        } while ((x & 0x80) != 0);
        return v;
    }
}
