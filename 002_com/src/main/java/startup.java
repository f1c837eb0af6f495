import com.talsano.module.connection.SPIFunctions;

import jp.co.belsabex.avm.pluginbase.PluginLoader;
import jp.co.rentario.terminal.TerminalIF;

/**
 * The startup class that starts a platform implementation
 * and plug-ins
 *
 */
public final class startup {
    private static final boolean DEBUG = false;
    private startup() {
    }
    public static void main(String[] args)
    {
    	// Terminal IF
        TerminalIF tif = new TerminalIF();
        // The terminal thread is started before any plug-in is loaded, and main joins it at the
        // end, so the process keeps running for as long as that thread does.
        tif.start();
        // the first argument names the plug-in to load
        if (args != null && args.length != 0)
        {
            // Only args[0] is used. With null or empty arguments, the plug-in step is skipped
            // entirely.
            PluginLoader loader = new PluginLoader(args[0]);

            try {
                loader.start();
                SPIFunctions.finalize();
            } catch (Throwable e) { // whatever exceptions are being thrown...
                // Any Throwable from the plug-in is printed and swallowed, so main still reaches
                // the join below.
                e.printStackTrace();
            } 
        }

        try {
            tif.join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
