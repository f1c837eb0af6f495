package jp.co.belsabex.nano.wizard.wizards;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The wizard's rewrite of the copied Makefile: its line "TOP = ../.." becomes the path from the
 * new project to the SDK folder (two levels above baseApp).
 */
public class nanoNewWizardJavaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Calls the page's method; the rewrite uses no state of the page, which needs a running workbench to be built. */
    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object page = f.getType().getMethod("allocateInstance", Class.class).invoke(f.get(null), nanoNewWizardJava.class);
        Method m = nanoNewWizardJava.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(page, args);
    }

    @Test
    public void makefileTopPointsFromTheProjectToTheSdk() throws Exception {
        File makefile = tmp.newFile("Makefile");
        Files.write(makefile.toPath(),
                "TOP = ../..\r\ninclude config.gmk\nTOP = ../../x\n".getBytes(StandardCharsets.US_ASCII));
        // SDK /opt/nano-sdk (baseApp at /opt/nano-sdk/app/baseApp), project /home/u/ws/App
        String top = (String) call("getTop", new Class<?>[] { IPath.class, IPath.class },
                new Path("/opt/nano-sdk/app/baseApp").append("../.."), new Path("/home/u/ws/App"));
        assertEquals("../../../../opt/nano-sdk/", top);

        call("modify", new Class<?>[] { File.class, String.class }, makefile, top);
        // only the exact line is rewritten; every line ends in "\n"
        assertEquals("TOP = ../../../../opt/nano-sdk/\ninclude config.gmk\nTOP = ../../x\n",
                new String(Files.readAllBytes(makefile.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void topOfAProjectInsideTheSdkFolderClimbsOnlyToTheSharedFolder() throws Exception {
        String top = (String) call("getTop", new Class<?>[] { IPath.class, IPath.class },
                new Path("/sdk/app/baseApp/../.."), new Path("/sdk/ws/App"));
        assertEquals("../../", top);
    }
}
