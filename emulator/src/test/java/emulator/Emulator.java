/*
 * Test harness shared by the emulator tests; all of it is static. start installs the settings
 * files and runs the startup class's main on its own thread. It then waits for the terminal's
 * device file and reads that file into screen on a daemon thread. Console output passes through a
 * tee into console and still reaches the real stdout. Tests type lines into keyboard and poll
 * screen or console for up to WAIT_MS. start must run first, since keyboard and the reader exist
 * only after it.
 */
package emulator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Runs startup in this JVM (the device stand-in is loaded with -agentpath by Surefire) and acts as
 * the user at the terminal: the pseudo-terminal linked at /nano/dev/COM8 ($NANO_DEV/COM8 when set). What the program prints
 * on its console (System.out/err: the application's output, stack traces) is kept in console.
 */
final class Emulator {
    /**
     * NANO_DEV is read once, when the class loads; the file name COM8 is fixed.
     */
    static final File TTY = new File(System.getenv("NANO_DEV") != null ? System.getenv("NANO_DEV") : "/nano/dev", "COM8");
    static final long WAIT_MS = 10000;

    /**
     * console only grows for the whole run, so tests pass a length taken before their action as
     * from and match only the output that follows it.
     */
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * A StringBuffer, because the reader thread appends while test threads call indexOf and
     * substring.
     */
    static final StringBuffer screen = new StringBuffer();
    static Thread main;
    static OutputStream keyboard;

    private Emulator() {
    }

    /** Installs the shipped settings as the start script does, starts startup and attaches. */
    static void start(final String... args) throws Exception {
        install();
        // Autoflush sends each println to console at once. err shares the same stream, so stack
        // traces land in order with the application's output.
        PrintStream out = new PrintStream(new TeeStream(console, System.out), true, "UTF-8");
        System.setOut(out);
        System.setErr(out);
        // The startup main runs on its own thread so that start can go on to attach to the
        // terminal. Exceptions from the reflective call are printed and so end up in console.
        main = new Thread(new Runnable() {
            public void run() {
                try {
                    Class.forName("startup").getMethod("main", String[].class).invoke(null, (Object)args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        main.start();
        // Polls every 50 ms for up to WAIT_MS. If the file never appears, the FileInputStream
        // below throws FileNotFoundException.
        for (long end = System.currentTimeMillis() + WAIT_MS; !TTY.exists() && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        final InputStream tty = new FileInputStream(TTY);
        keyboard = new FileOutputStream(TTY);
        Thread reader = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    // The loop ends when read returns -1 or 0, for example when the port closes.
                    for (int n; (n = tty.read(buf)) > 0;) {
                        screen.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    // the port closed
                }
            }
        });
        // Daemon, so a read that is still blocked does not keep the JVM alive after the tests.
        reader.setDaemon(true);
        reader.start();
        // start returns only after the terminal's start banner has appeared.
        await(screen, "um03koVM Terminal I/F Start", 0);
    }

    /** Types a line and returns what the terminal printed until its echo and expected text came. */
    static String type(String line, String expected) throws Exception {
        // from is the screen length before typing, so the waits below ignore earlier output, such
        // as an earlier command with the same text.
        int from = screen.length();
        keyboard.write((line + "\r").getBytes(StandardCharsets.US_ASCII));
        keyboard.flush();
        // The echo is awaited first, then the expected text. Both searches start at from, so an
        // expected text that is part of the typed line can be matched by the echo itself.
        await(screen, line, from);
        if (expected != null) {
            await(screen, expected, from);
        } else {
            Thread.sleep(300);   // give the command time to print
        }
        // The extra 100 ms lets the command's trailing output arrive before the snapshot is taken.
        Thread.sleep(100);
        return screen.substring(from);
    }

    /** Backspaces over whatever the terminal holds of a line. */
    static void erase() throws Exception {
        // 256 backspace bytes (value 8) cover any line up to that length; the 500 ms wait lets the
        // terminal process them.
        byte[] bs = new byte[256];
        java.util.Arrays.fill(bs, (byte)8);
        keyboard.write(bs);
        keyboard.flush();
        Thread.sleep(500);
    }

    /** Waits until text appears in the console after position from, or fails. */
    static String awaitConsole(String text, int from) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        String s;
        // The whole console is decoded on each poll. from counts bytes, since consoleLength
        // returns console.size(), while substring counts chars, and multi-byte characters make the
        // text shorter than the byte count. Clamping to the text length keeps substring in range.
        while (!(s = console.toString("UTF-8")).substring(Math.min(from, s.length())).contains(text)) {
            if (System.currentTimeMillis() > end) {
                // The message carries the whole console and terminal text, so the cause can be
                // read from the test report.
                throw new AssertionError("console lacks \"" + text + "\": " + s + "\nterminal: " + screen);
            }
            Thread.sleep(20);
        }
        return s;
    }

    static int consoleLength() {
        return console.size();
    }

    /**
     * Same polling as awaitConsole, but on a StringBuffer, with from counted in chars of that
     * buffer.
     */
    static void await(StringBuffer where, String text, int from) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (where.indexOf(text, from) < 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("terminal lacks \"" + text + "\": " + where.substring(from));
            }
            Thread.sleep(20);
        }
    }

    private static void install() throws IOException {
        File shipped = new File(System.getProperty("nano.settings"));
        // copyAbsent skips files that already exist, so settings left by an earlier run are kept.
        copyAbsent(new File(shipped, "properties"), new File("/nano/properties"));
        copyAbsent(new File(shipped, "samples"), new File("/nano/samples"));
        // The two input files are created empty if missing; createNewFile leaves an existing file
        // as it is.
        for (String f : new String[] {"/nano/spi/input.txt", "/nano/i2c/input.txt"}) {
            new File(f).getParentFile().mkdirs();
            new File(f).createNewFile();
        }
    }

    private static void copyAbsent(File from, File to) throws IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            File dest = new File(to, f.getName());
            if (!dest.exists()) {
                Files.copy(f.toPath(), dest.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    private static final class TeeStream extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
