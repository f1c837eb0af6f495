/*
 * Runs without a workspace, with ProjectStandIn as the IProject, its properties kept in a map and
 * its files under a temporary folder. One test sets six properties, saves them to the config file,
 * then loads them into a second project on the same folder and compares each key. Another test
 * loads when no file exists. A third calls configure twice on a spec that already holds the Java
 * builder.
 */
package jp.co.belsabex.nano.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A project's CAP settings: the property page keeps them in the project's nanoapp.conf, from which
 * the launch reads them back; the nature puts the builder into the project's build spec.
 */
public class ProjectConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * KEYS and the values array in the first test pair up by index, so both must keep the same
     * length and order.
     */
    private static final String[] KEYS = { "CapModuleName", "CapModuleVendor", "CapModuleVersion",
            "CapModuleEntrySelectionNo", "CapModuleMethodEntryName", "CapKeepClass" };

    @Test
    public void settingsSavedToTheConfigFileLoadIntoAFreshProject() throws Exception {
        ProjectStandIn saved = new ProjectStandIn(tmp.getRoot());
        String[] values = { "DEMO", "ACME", "2.5", "1", "demo/Hello#run()V", "pkg/* other/B" };
        for (int i = 0; i < KEYS.length; i++)
            C.zSetProp(saved.project, KEYS[i], values[i]);
        ThePropertyPage.zSavePropertyToConfigFile(saved.project);

        // The second project shares only the folder, not the property map, so every value it
        // returns must have come through the file.
        ProjectStandIn fresh = new ProjectStandIn(tmp.getRoot());
        ThePropertyPage.zLoadPropertyFromConfigFile(fresh.project);
        for (int i = 0; i < KEYS.length; i++)
            assertEquals(KEYS[i], values[i], C.zGetProp(fresh.project, KEYS[i], null));
    }

    @Test
    public void withoutAConfigFileNothingIsSet() throws Exception {
        ProjectStandIn fresh = new ProjectStandIn(tmp.getRoot());
        // Nothing was written to this test's fresh temporary folder, so the load finds no file and
        // the property is expected to stay null.
        ThePropertyPage.zLoadPropertyFromConfigFile(fresh.project);
        assertNull(C.zGetProp(fresh.project, "CapModuleName", null));
    }

    @Test
    public void natureAddsTheBuilderAfterTheJavaBuilderOnce() throws Exception {
        ProjectStandIn p = new ProjectStandIn(tmp.getRoot(), "org.eclipse.jdt.core.javabuilder");
        TheProjectNature nature = new TheProjectNature();
        nature.setProject(p.project);
        nature.configure();
        // The second call must find the builder already present and add nothing, leaving exactly
        // two entries.
        nature.configure();
        assertArrayEquals(new String[] { "org.eclipse.jdt.core.javabuilder", "NanoJBlendPlugin.Builders" },
                p.builders());
    }
}
