package avm.romize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/** Shared by the tests: the class library, sources compiled against it, and the tools run as a user runs them. */
final class Tools {
    private Tools() {}

    /** The 002_com class library (jar or classes folder), handed over by the build. */
    static String lib() {
        String lib = System.getProperty("nano.lib");
        assertNotNull("system property nano.lib (the 002_com library) is not set", lib);
        return lib;
    }

    /** Writes the sources (class name in slash form -> text) under dir/src and compiles them into dir/classes. */
    static File compile(File dir, Map<String, String> sources) throws IOException {
        File src = new File(dir, "src"), out = new File(dir, "classes");
        out.mkdirs();
        List<String> args = new ArrayList<>(Arrays.asList("-source", "8", "-target", "8", "-bootclasspath", lib(),
                "-g", "-encoding", "UTF-8", "-nowarn", "-Xlint:-options", "-d", out.getPath()));
        for (Map.Entry<String, String> e : sources.entrySet()) {
            File f = new File(src, e.getKey() + ".java");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), e.getValue().getBytes(StandardCharsets.UTF_8));
            args.add(f.getPath());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        assertEquals(err.toString(), 0, javac.run(null, null, err, args.toArray(new String[0])));
        return out;
    }

    /** Output and exit code of one run of a tool's main in its own JVM, started in dir. */
    static final class Run {
        final int exit;
        final String out;
        Run(int exit, String out) { this.exit = exit; this.out = out; }
    }

    static Run run(File dir, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        }
        return new Run(p.waitFor(), out.toString());
    }

    /** The library as a user passes it: the option for a classes folder or the one for a jar. */
    static String[] lib(String dirOption, String jarOption) {
        return new String[] { new File(lib()).isDirectory() ? dirOption : jarOption, lib() };
    }

    /** The sources of the application that the tests romize. */
    static Map<String, String> app() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("pkg/Shape", "package pkg; public interface Shape { int area(); int sides(); }");
        m.put("pkg/Base", "package pkg; public abstract class Base implements Shape { public int sides() { return 4; } }");
        m.put("pkg/Sq", "package pkg; public class Sq extends Base { private int s;"
                + " public Sq(int s) { this.s = s; } public int area() { return s * s; } }");
        m.put("pkg/A", "package pkg; public class A {\n"
                + " static long total = 1234567890123L;\n"
                + " static String name = \"nano\";\n"
                + " private static final int LIMIT = 100;\n"
                + " public static void func() {\n"
                + "  Shape sh = new Sq(3);\n"
                + "  total += sh.area() + sh.sides();\n"
                + "  try { if (total > LIMIT) throw new IllegalArgumentException(name); }\n"
                + "  catch (IllegalArgumentException e) { total = 0; }\n"
                + " }\n"
                + " static int unused(int x) { return x * 7; }\n"
                + " public static void main(String[] args) { func(); }\n"
                + "}");
        m.put("pkg/Other", "package pkg; public class Other { public static int twice(int x) { return 2 * x; } }");
        return m;
    }

    /** gcc -fsyntax-only on a C file; null when there is no gcc, else gcc's messages ("" when clean). */
    static String gcc(File c, String... defines) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("gcc", "-fsyntax-only"));
        cmd.addAll(Arrays.asList(defines));
        cmd.add(c.getPath());
        Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException noGcc) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        }
        return p.waitFor() == 0 ? "" : "gcc: " + out;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }
}
