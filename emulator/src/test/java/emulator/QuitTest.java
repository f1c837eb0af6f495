/*
 * Runs the emulator through bad loads, a good load and shutdown. Class setup starts one emulator
 * for all tests on a CAP cut to its first 100 bytes, and keeps the full bytes in `cap`. The tests
 * then read the console report of that start. They also load a bit-flipped copy and a freshly
 * built Runnable CAP through PluginLoader. Finally they type Quit, which stops the shared
 * emulator.
 */
package emulator;

import static emulator.Emulator.awaitConsole;
import static emulator.Emulator.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import avm.romize.main.CapBuilder;
import jp.co.belsabex.avm.AppendResource;
import jp.co.belsabex.avm.pluginbase.PluginLoader;

import org.junit.BeforeClass;
import org.junit.Test;

/** `startup` given a truncated CAP, a CAP that fails its checksum, a CAP of a Runnable, and Quit. */
public class QuitTest {
    /**
     * Full bytes of the CAP named by the nano.cap system property; tests clone it rather than
     * change it.
     */
    private static byte[] cap;

    @BeforeClass
    public static void startWithTruncatedCap() throws Exception {
        cap = Files.readAllBytes(new File(System.getProperty("nano.cap")).toPath());
        File truncated = File.createTempFile("truncated", ".cap");
        truncated.deleteOnExit();
        Files.write(truncated.toPath(), Arrays.copyOf(cap, 100));
        // Starting on the 100-byte prefix makes the emulator's first load fail on length, which
        // badCapsAreReported awaits.
        Emulator.start(truncated.getPath());
    }

    @Test
    public void badCapsAreReported() throws Exception {
        awaitConsole("bad length, file:", 0);

        // Flipping the low bit of byte 20 in a clone keeps the length whole, so the load fails
        // past the length check.
        byte[] corrupt = cap.clone();
        corrupt[20] ^= 1;
        File bad = File.createTempFile("corrupt", ".cap");
        bad.deleteOnExit();
        Files.write(bad.toPath(), corrupt);
        try {
            new PluginLoader(bad.getPath()).start();
        } catch (RuntimeException e) {
            assertEquals("error in create LoadableModule instance from " + bad.getPath(), e.getMessage());
            return;
        }
        // Reached only when start() returns without throwing.
        throw new AssertionError("a CAP with a bad checksum was loaded");
    }

    @Test
    public void aRunnableApplicationHasItsResourceWhileItRuns() throws Exception {
        File classes = Files.createTempDirectory("runnable").toFile();
        new File(classes, "emulator").mkdir();
        Files.copy(QuitTest.class.getResourceAsStream("RunnableApp.class"), new File(classes, "emulator/RunnableApp.class").toPath());
        File app = new File(classes, "runnable.cap");
        // The base jar is the file or directory PluginLoader was loaded from.
        String lib = new File(PluginLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The entry method is the constructor, so the loader runs the instance as a Runnable.
        CapBuilder.main(new String[] {"-module", "test:runnable:1.0", "-entry", "emulator/RunnableApp", "-method", "<init>()V",
                "-basejar", lib, "-i", classes.getPath(), "-res", "res", "-o", app.getPath()});
        new PluginLoader(app.getPath()).start();
        // run() stored the resource in a static field, so the test can read it after start
        // returns.
        assertNotNull(RunnableApp.resource.getByteArray("hello.txt"));
    }

    @Test
    public void quitEndsTheTerminalAndTheProgram() throws Exception {
        type("Quit", "um03koVM Terminal I/F Terminate");
        // Waits at most five seconds for the emulator's main thread to end.
        Emulator.main.join(5000);
        assertFalse(Emulator.main.isAlive());
        assertFalse(Emulator.TTY.exists());
    }
}

/** An application whose CAP entry is its constructor: PluginLoader runs it as a Runnable. */
class RunnableApp implements Runnable {
    static AppendResource resource;

    public void run() {
        resource = PluginLoader.getAppendResource();
    }
}
