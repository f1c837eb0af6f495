/*
 * Compiles the shared sample application, runs CapBuilder in a separate process with library,
 * entry, module, dependency and resource options, and parses the written app.cap with Cap once in
 * the class setup. Each test then checks one part of that parsed image. One covers the header,
 * CRC, module records, the split into local and external classes, and the resource archive.
 * Another covers the pool kinds, the opcodes and pool operands in pkg/A.func()V, and its handler
 * type. The last two cover the method tables, and the errors for a missing entry class and an
 * unknown option.
 */
package avm.romize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CapBuilder (avm.romize.main.CapBuilder) run as the plug-in runs it; the CAP read back by the layout in romizer.h. */
public class CapBuilderTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by all tests: the temporary folder, the compiled application and the parsed CAP are
     * built once in build().
     */
    static File dir, app;
    static Cap cap;

    @BeforeClass
    public static void build() throws Exception {
        dir = tmp.getRoot();
        app = Tools.compile(dir, Tools.app());
        File res = new File(dir, "res");
        res.mkdirs();
        // A three-byte resource that the layout test expects back under the name /x.bin.
        Files.write(new File(res, "x.bin").toPath(), new byte[] { 1, 2, 3 });
        List<String> args = new ArrayList<>(Arrays.asList(Tools.lib("-base", "-basejar")));
        args.addAll(Arrays.asList("-i", app.getPath(), "-entry", "pkg/A", "-method", "func()V",
                "-module", "VENDOR:NAME:1.2", "-depmodule", "X:Y:2", "-res", "res", "-o", "app.cap"));
        Tools.Run r = Tools.run(dir, "avm.romize.main.CapBuilder", args.toArray(new String[0]));
        // The process output is the failure message, so a non-zero exit shows what CapBuilder
        // printed.
        assertEquals(r.out, 0, r.exit);
        cap = new Cap(Files.readAllBytes(new File(dir, "app.cap").toPath()));
    }

    @Test
    public void writesTheCapLayout() throws Exception {
        assertEquals(0x53524D41, cap.magic);
        // The declared length must equal the point where the parser finished the image, the byte
        // after the CRC.
        assertEquals(cap.imageEnd, cap.length);
        // The CRC covers everything before its own two bytes at the end of the image.
        assertEquals(Cap.crc(cap.b, cap.length - 2), cap.crc);
        // -depmodule X:Y:2 gives no minor part, yet the record holds one, which reads back as 0.
        assertEquals("VENDOR NAME 1.2 [X Y 2.0]", cap.module);
        assertEquals("pkg/A", cap.className[cap.entryClass]);
        assertEquals("pkg/A.func()V", cap.methodName[cap.entryMethod]);
        // local classes: the application's, not Other (no one uses it); the library's used ones are external
        List<String> local = cap.localClasses();
        assertTrue(local.containsAll(Arrays.asList("pkg/A", "pkg/Sq", "pkg/Base", "pkg/Shape")));
        assertFalse(local.contains("pkg/Other"));
        assertTrue(cap.externalClasses.contains("java/lang/Object"));
        assertTrue(cap.externalClasses.contains("java/lang/IllegalArgumentException"));
        // the resource archive after the image
        assertEquals(Arrays.asList("/x.bin"), cap.resources);
        assertArrayEquals(new byte[] { 1, 2, 3 }, cap.resourceData.get(0));
    }

    @Test
    public void resolvesThePoolByKindAndUsesTheVmOpcodes() throws Exception {
        assertTrue(cap.poolStrings.contains("nano"));
        assertTrue(cap.poolLongs.contains(1234567890123L) && cap.poolLongs.contains(100L));
        // A pool index is 0 when the name is absent, hence the check that all three are positive.
        int iae = cap.poolIndexOfClass("java/lang/IllegalArgumentException");
        int sq = cap.poolIndexOfClass("pkg/Sq");
        int total = cap.poolIndexOfField("pkg/A.total");
        assertTrue(iae > 0 && sq > 0 && total > 0);
        // The operand after each opcode is the pool index in two big-endian bytes, so an index of
        // 300 is searched as 1, 44.
        byte[] code = cap.code.get("pkg/A.func()V");
        // new pkg/Sq (187 + 4), getstatic/putstatic of the long field: VM opcode + 1 (179, 181)
        assertTrue(contains(code, 191, sq >> 8, sq & 0xff));
        assertTrue(contains(code, 179, total >> 8, total & 0xff));
        assertTrue(contains(code, 181, total >> 8, total & 0xff));
        // the typed handler catches IllegalArgumentException, by its pool index
        assertEquals(Arrays.asList(iae), cap.catchTypes.get("pkg/A.func()V"));
    }

    @Test
    public void methodTablesGiveEveryInterfaceMethodASlot() throws Exception {
        // Slot i stands for the same method in both tables, so the tables must be the same length.
        int[] base = cap.methodTable("pkg/Base"), sq = cap.methodTable("pkg/Sq");
        assertEquals(base.length, sq.length);
        int area = -1, sides = -1;
        for (int i = 0; i < sq.length; i++) {
            // Slots hold method IDs; the loop finds which slot index holds each of the two methods
            // in Sq's table.
            if ("pkg/Sq.area()I".equals(cap.methodName[sq[i]])) area = i;
            if ("pkg/Base.sides()I".equals(cap.methodName[sq[i]])) sides = i;
        }
        assertTrue(area >= 0 && sides >= 0);
        // Base does not implement area: its slot holds a not-implemented record of Shape.area
        assertTrue("no not-implemented record in Base's slot " + area, cap.notImplemented.containsKey(base[area]));
        assertEquals("pkg/Shape.area()I", cap.methodName[cap.notImplemented.get(base[area])]);
        // Sq's table holds Base.sides in that slot, so both tables must hold the same method ID
        // there.
        assertEquals(sq[sides], base[sides]);
        // slots of java/lang/Object's methods belong to the base's tables
        assertEquals(0, sq[0]);
    }

    @Test
    public void reportsMissingEntryClassAndBadOption() throws Exception {
        // The library arguments go before the input, and the entry names a class that the
        // application does not have.
        Tools.Run r = Tools.run(dir, "avm.romize.main.CapBuilder", Tools.lib("-base", "-basejar")[0], Tools.lib(),
                "-i", app.getPath(), "-entry", "pkg/Nope", "-o", "bad.cap");
        assertNotEquals(0, r.exit);
        assertTrue(r.out, r.out.contains("There is no specified entry class:pkg/Nope"));
        r = Tools.run(dir, "avm.romize.main.CapBuilder", "-i", app.getPath(), "-bogus", "-o", "bad.cap");
        assertNotEquals(0, r.exit);
        assertTrue(r.out, r.out.contains("bad option:-bogus"));
        // Neither failing run may leave an output file behind.
        assertFalse(new File(dir, "bad.cap").exists());
    }

    static boolean contains(byte[] code, int... seq) {
        // Tries each start position where the whole sequence still fits, and a mismatch jumps to
        // the next start, so a sequence longer than the code gives false.
        outer: for (int i = 0; i + seq.length <= code.length; i++) {
            for (int k = 0; k < seq.length; k++) if ((code[i + k] & 0xff) != seq[k]) continue outer;
            return true;
        }
        return false;
    }
}
