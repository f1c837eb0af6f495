/*
 * Sample application whose static func is the entry. func prints the text of the appended
 * resource, then registers one new instance as the listener for module events, GPIO changes on the
 * port that getAvailableInPort returns, short messages and USSD replies. Each callback only prints
 * a line starting with "A: " to the console, and the emulator tests wait for those lines. A
 * failure during registration is caught and printed, so func returns normally either way.
 */
package pkg;

import com.talsano.module.ModuleListener;
import com.talsano.module.ModuleManager;
import com.talsano.module.connection.GPIOConnection;
import com.talsano.module.connection.GPIOListener;
import com.talsano.module.net.MessageBox;
import com.talsano.module.net.ShortMessage;
import com.talsano.module.net.ShortMessageListener;
import com.talsano.module.net.ShortMessageManager;
import com.talsano.module.net.USSDFunctions;
import com.talsano.module.net.USSDServiceListener;

import jp.co.belsabex.avm.AppendResource;
import jp.co.belsabex.avm.pluginbase.PluginLoader;

/**
 * Example application in the plug-in's default shape: the CAP's entry is pkg/A#func()V.
 * It greets with the text of its appended resource hello.txt and then reports, on the
 * console, what the module emulator's terminal commands do to it (Reset, SystemUpdate,
 * SystemUpdateAbort, GPIO on an input port, SMSSend, USSDSend).
 */
public class A implements ModuleListener, GPIOListener, ShortMessageListener, USSDServiceListener
{
    public static void func()
    {
        A app = new A();
        AppendResource res = PluginLoader.getAppendResource();
        // A missing resource source and a missing entry both produce the same "missing" line
        // rather than an exception.
        byte[] hello = (res == null) ? null : res.getByteArray("hello.txt");
        // trim drops surrounding whitespace, such as a trailing newline in the file. The bytes are
        // decoded with the platform default charset.
        System.out.println(hello == null ? "A: hello.txt is missing" : "A: " + new String(hello).trim());
        try {
            ModuleManager module = ModuleManager.getInstance();
            module.setModuleListener(app);
            // Connection 1 is cast to GPIOConnection. Any exception from here on, the cast
            // included, is caught below and skips the registrations that follow it.
            GPIOConnection gpio = (GPIOConnection)module.getConnectionManager().getConnection(1);
            gpio.setGPIOListener(gpio.getAvailableInPort(), app);
            ShortMessageManager.getInstance().setShortMessageListener(app);
            USSDFunctions.setListener(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReset()
    {
        System.out.println("A: reset");
    }

    public void onSystemUpdate()
    {
        System.out.println("A: system update");
    }

    public void onSystemUpdateAbort(int code)
    {
        // The code is printed exactly as the terminal passed it; "SystemUpdateAbort 1" gives "code
        // 1".
        System.out.println("A: system update aborted, code " + code);
    }

    public void onChangedStatus(int port, boolean flag)
    {
        System.out.println("A: GPIO " + port + " = " + flag);
    }

    public void onSMSReceived(MessageBox box, int messageNumber, boolean isNotice)
    {
        // Only the message number is printed, not the message itself.
        System.out.println("A: SMS " + messageNumber);
    }

    public void onAreaMailReceived(ShortMessage areaMail, boolean isNotice)
    {
        System.out.println("A: area mail " + areaMail.getMessage());
    }

    public void onSMSBoxFull(MessageBox box)
    {
        System.out.println("A: SMS box full");
    }

    public void onReceived(String ussdString)
    {
        System.out.println("A: USSD " + ussdString);
    }
}
