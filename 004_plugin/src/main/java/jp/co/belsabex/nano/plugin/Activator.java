package jp.co.belsabex.nano.plugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator. It holds the running instance, whose preference store keeps the SDK
 * settings, and finds images inside the bundle.
 */
public class Activator extends AbstractUIPlugin {

    /** the running instance; null before start and after stop */
    private static Activator plugin;

    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * @return the running instance.
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * @param path : path of an image inside this bundle, e.g. "icons/NanoLOGO.png".
     * @return : its descriptor, or null when the bundle has no such file.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(C.PLUGIN_ID, path);
    }
}
