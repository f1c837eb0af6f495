/*
 * Runs the romizer in a separate process on the library and the sample application, and checks the
 * generated C as text. The class setup compiles the application and romizes it once with only
 * -startupclass pkg/A; that output, plain, is the baseline each switch is compared with. The
 * helpers pull markers out of the C: the class list from its debug lines, the first UTF8 table
 * decoded back to text, and the count of pkg/A's field records. Where Tools.gcc gives a result,
 * the C must also compile with no diagnostics.
 */
package avm.romize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The romizer (avm.romize.main.romizer) run as a user runs it, on the library and classes compiled here. */
public class RomizerTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static File dir, app;
    /** romizer -startupclass pkg/A with no other switch: what each switch is compared with. */
    static String plain;

    @BeforeClass
    public static void compileApp() throws Exception {
        dir = tmp.getRoot();
        app = Tools.compile(dir, Tools.app());
        // Built once and reused by several tests, so only the switched runs are romized in each
        // test.
        plain = romize("plain.c", "-startupclass", "pkg/A");
    }

    /** Runs the romizer on the library and the application with the given options; returns the C. */
    static String romize(String out, String... options) throws Exception {
        // Library inputs come first, then the application and the output name, then the options
        // under test.
        List<String> args = new ArrayList<>(Arrays.asList(Tools.lib("-i", "-jar")));
        args.addAll(Arrays.asList("-i", app.getPath(), "-o", out));
        args.addAll(Arrays.asList(options));
        Tools.Run r = Tools.run(dir, "avm.romize.main.romizer", args.toArray(new String[0]));
        // The process output is the failure message, so a failed run shows what the romizer
        // printed.
        assertEquals(r.out, 0, r.exit);
        return Tools.read(new File(dir, out));
    }

    /** Classes in the output, from its closing list of names. */
    static List<String> classes(String c) {
        List<String> l = new ArrayList<>();
        // Each class in the output follows a *DBGINFO_INC_CLASS* marker, and the name runs up to
        // the next whitespace.
        Matcher m = Pattern.compile("\\*DBGINFO_INC_CLASS\\*(\\S+)").matcher(c);
        while (m.find()) l.add(m.group(1));
        return l;
    }

    /** The bytes of the first UTF8_TABLE of the output (names and descriptors). */
    static String utf8(String c) {
        int i = c.indexOf("UTF8_TABLE[] = {");
        // Only the text up to the first closing brace is searched, so a later UTF8 table is
        // ignored. Each two-digit hex byte becomes one char, so multi-byte UTF-8 is not combined.
        Matcher m = Pattern.compile("0x([0-9A-Fa-f]{2})").matcher(c.substring(i, c.indexOf("};", i)));
        StringBuilder b = new StringBuilder();
        while (m.find()) b.append((char) Integer.parseInt(m.group(1), 16));
        return b.toString();
    }

    static int fieldsOfA(String c) {
        int i = c.indexOf("CLS_pkg_0A_fields[] = {");
        // Each field record starts with a pointer to CLS_pkg_0A, so splitting on it gives one
        // piece more than there are records; three records give four pieces.
        return c.substring(i, c.indexOf("};", i)).split("\\{ \\(ClassFileT\\*\\) &CLS_pkg_0A,").length - 1;
    }

    @Test
    public void romizesLibraryAndKeptClassesIntoCThatCompiles() throws Exception {
        // Keeps every pkg class except those matching pkg/Oth*, so pkg/Other must be absent here
        // as well as in the plain run.
        String c = romize("rom.c", "-keep", "pkg/*", "-nokeep", "pkg/Oth*");
        InputStream h = getClass().getClassLoader().getResourceAsStream("romizer.h");
        byte[] header = new byte[h.available()];
        h.read(header);
        // Under ISO-8859-1 each byte maps to one char, so the output must begin with the header
        // from the classpath byte for byte.
        assertTrue(c.startsWith(new String(header, StandardCharsets.ISO_8859_1)));
        List<String> cls = classes(c);
        // the library's start class and necessary classes, the kept classes and what they use
        assertTrue(cls.containsAll(Arrays.asList("startup", "java/lang/Object", "java/lang/Thread", "[Ljava/lang/String;",
                "pkg/A", "pkg/Sq", "pkg/Base", "pkg/Shape", "java/lang/IllegalArgumentException")));
        assertFalse(cls.contains("pkg/Other"));
        assertFalse(classes(plain).contains("pkg/Other"));
        String gcc = Tools.gcc(new File(dir, "rom.c"));
        // An empty string means gcc printed no warning or error.
        if (gcc != null) assertEquals("", gcc);
    }

    @Test
    public void methodReductionRemovesAnUnusedMethod() throws Exception {
        String reduced = romize("reduced.c", "-startupclass", "pkg/A", "-method_reduction");
        // The name unused is in the plain table but not in the reduced one, while func and pkg/Sq
        // are kept.
        assertTrue(utf8(plain).contains("unused"));
        assertFalse(utf8(reduced).contains("unused"));
        assertTrue(utf8(reduced).contains("func"));
        assertTrue(classes(reduced).contains("pkg/Sq"));
        String gcc = Tools.gcc(new File(dir, "reduced.c"));
        if (gcc != null) assertEquals("", gcc);
    }

    @Test
    public void switchesChangeTheOutput() throws Exception {
        String c = romize("switched.c", "-startupclass", "pkg/A", "-be", "-jdwp", "-extern_prototype",
                "-remove_linenumbertable", "-remove_unused_private_static_field");
        // -be with -jdwp: one fixed UTF8 table, guarded against a build of another byte order
        assertTrue(plain.split("UTF8_TABLE\\[\\] = \\{").length > 2);
        // Splitting on the table header gives one piece more than there are tables, so 2 means
        // exactly one table.
        assertEquals(2, c.split("UTF8_TABLE\\[\\] = \\{").length);
        assertTrue(c.contains("#error \"NANO_BIG_ENDIAN not defined.\""));
        assertTrue(plain.contains("static const ClassFileT CLS_pkg_0A;"));
        assertTrue(c.contains("extern const ClassFileT CLS_pkg_0A;"));
        assertTrue(plain.contains("_LineNumbers[]"));
        assertFalse(c.contains("_LineNumbers[]"));
        // LIMIT is private static final and read by no code: total and name stay
        assertEquals(3, fieldsOfA(plain));
        assertEquals(2, fieldsOfA(c));
        File f = new File(dir, "switched.c");
        // With both defines the file must compile cleanly; without them the byte-order guard makes
        // gcc report the #error, so its output is not empty.
        String gcc = Tools.gcc(f, "-DNANO_BIG_ENDIAN", "-DJDWP=1");
        if (gcc != null) {
            assertEquals("", gcc);
            assertNotEquals("", Tools.gcc(f));
        }
    }

    @Test
    public void resourcesAndImagesBecomeRomizedObjects() throws Exception {
        File res = new File(dir, "res/sub"), img = new File(dir, "img");
        res.mkdirs();
        img.mkdirs();
        Files.write(new File(res, "a.txt").toPath(), "hello".getBytes(StandardCharsets.US_ASCII));
        // A 2 by 2 RGB image whose pixels start black; only the top-left pixel is set to pure red.
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, 0xff0000);
        javax.imageio.ImageIO.write(bi, "png", new File(img, "p.png"));

        // Romizing an image without -order must fail, with a message that names both the missing
        // option and the image path.
        Tools.Run r = Tools.run(dir, "avm.romize.main.romizer", Tools.lib("-i", "-jar")[0], Tools.lib(), "-i", app.getPath(),
                "-startupclass", "pkg/A", "-resources", "res", "-rom_resources", "img", "-o", "noinfo.c");
        assertNotEquals(0, r.exit);
        assertTrue(r.out, r.out.contains("-order") && r.out.contains("/p.png"));

        // With RGB and 5,6,5, red 0xFF becomes 31 in the top five bits, so 31 << 11 = 0xF800, and
        // green and blue, both 0, fill the lower eleven bits.
        String c = romize("res.c", "-startupclass", "pkg/A", "-resources", "res", "-rom_resources", "img",
                "-order", "RGB", "-bitlen", "5,6,5");
        String pages = c.substring(c.indexOf("const RomizeInstanceT static_pages[] = {"));
        // Resource names are taken relative to the given folder with a leading slash, so
        // res/sub/a.txt is stored as /sub/a.txt.
        assertTrue(pages.contains("\"/sub/a.txt\",\n\t\t(InstanceT *) &RomizedByteArray_"));
        assertTrue(pages.contains("\"/p.png\",\n\t\t(InstanceT *) &RomizedImage_"));
        // "hello" as the bytes of the array
        assertTrue(c.contains("0x68, 0x65, 0x6C, 0x6C, 0x6F"));
        // 16-bit pixels, 5,6,5: red, then three black
        assertTrue(c.contains("0xF800, 0x0000, 0x0000, 0x0000,"));
        String gcc = Tools.gcc(new File(dir, "res.c"));
        if (gcc != null) assertEquals("", gcc);
    }

    @Test
    public void reportsTheMistakesItChecks() throws Exception {
        // Without the library a class the romizer requires is missing, so it stops with that
        // message.
        Tools.Run r = Tools.run(dir, "avm.romize.main.romizer", "-i", app.getPath(), "-o", "x.c");
        assertNotEquals(0, r.exit);
        assertTrue(r.out, r.out.contains("Indispensable class \"java/lang/NullPointerException\" doesn't exist."));
        // Giving -o twice is rejected with its own message.
        r = Tools.run(dir, "avm.romize.main.romizer", "-i", app.getPath(), "-o", "x.c", "-o", "y.c");
        assertTrue(r.out, r.out.contains("Do not define two or more -o option."));
        // With no -o the romizer prints only its banner, as the trimmed comparison requires.
        r = Tools.run(dir, "avm.romize.main.romizer", "-i", app.getPath());
        assertEquals("nano VM Romizer 1.12", r.out.trim());
        // None of these runs may leave x.c or y.c behind.
        assertFalse(new File(dir, "x.c").exists() || new File(dir, "y.c").exists());
    }
}
