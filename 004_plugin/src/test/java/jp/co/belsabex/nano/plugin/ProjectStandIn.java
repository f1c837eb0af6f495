/*
 * Backs an IProject with a dynamic proxy whose handler is this object, answering only persistent
 * properties, getFile, and the description with its build spec. Each getDescription returns a new
 * description proxy holding its own reference to the spec. A change reaches the project only when
 * setDescription copies that spec back, which is the get, change and set order that
 * TheProjectNature follows. builders() reads the current builder names for assertions.
 */
package jp.co.belsabex.nano.plugin;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;

/**
 * An IProject without a workspace, for tests: a folder on disk, persistent properties in a map, and
 * a description that holds only a build spec.
 */
final class ProjectStandIn implements InvocationHandler {
    final File folder;
    final Map<QualifiedName, String> props = new HashMap<QualifiedName, String>();
    ICommand[] buildSpec;
    /**
     * The proxy is built before the constructor body runs. This does no harm, because folder and
     * buildSpec are read only when a method is called on it.
     */
    final IProject project = (IProject) proxy(IProject.class, this);

    ProjectStandIn(File folder, String... builders) {
        this.folder = folder;
        List<ICommand> spec = new ArrayList<ICommand>();
        for (String b : builders)
            spec.add(command(b));
        buildSpec = spec.toArray(new ICommand[0]);
    }

    static Object proxy(Class<?> type, InvocationHandler h) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    static ICommand command(String builder) {
        final String[] name = { builder };
        // Every method of the ICommand proxy returns the current name, so getBuilderName works.
        // setBuilderName stores the new name first; the one-element array lets the lambda change
        // the captured name.
        return (ICommand) proxy(ICommand.class, (p, m, a) -> {
            if (m.getName().equals("setBuilderName"))
                name[0] = (String) a[0];
            return name[0];
        });
    }

    public Object invoke(Object p, Method m, Object[] a) {
        switch (m.getName()) {
        case "getPersistentProperty":
            return props.get(a[0]);
        case "setPersistentProperty":
            return props.put((QualifiedName) a[0], (String) a[1]);
        case "getFile":
            final File f = new File(folder, (String) a[0]);
            // The IFile proxy answers exists from the file on disk and every other method with a
            // Path of that file.
            return proxy(IFile.class, (fp, fm, fa) ->
                    fm.getName().equals("exists") ? (Object) f.exists() : new Path(f.getPath()));
        case "getDescription":
            // The one-element array lets setBuildSpec replace the spec inside the lambda without
            // touching the project's field until setDescription.
            final ICommand[][] spec = { buildSpec };
            return proxy(IProjectDescription.class, (dp, dm, da) -> {
                switch (dm.getName()) {
                case "getBuildSpec": return spec[0];
                case "setBuildSpec": spec[0] = (ICommand[]) da[0]; return null;
                // A new command's name is null until setBuilderName is called on it.
                case "newCommand": return command(null);
                // equals compares identity. Any other method throws, so an unexpected call shows
                // up as a test error.
                case "equals": return dp == da[0];
                default: throw new UnsupportedOperationException(dm.getName());
                }
            });
        case "setDescription":
            // Only the build spec is taken from the description; the other arguments are ignored.
            buildSpec = ((IProjectDescription) a[0]).getBuildSpec();
            return null;
        default:
            // Methods not listed throw, so code under test that needs more of IProject stops with
            // the method's name.
            throw new UnsupportedOperationException(m.getName());
        }
    }

    String[] builders() {
        String[] names = new String[buildSpec.length];
        for (int i = 0; i < names.length; i++)
            names[i] = buildSpec[i].getBuilderName();
        return names;
    }
}
