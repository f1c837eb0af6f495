/*
 * Stand-in for the remote execution agent and for the network-connected remote device that it
 * drives (the plug-in's launch target "network remote device"). The real agent sends the CAP to
 * the device at -addr and runs it there; this one runs the CAP on this machine's module emulator,
 * as the SDK's VM stand-in does (<sdk>/app/um03koVM/build/win32vc_custom4/vmexec.exe <cap>, from
 * the working directory, i.e. the project folder), passes its input and output through and
 * returns its exit code. The address is not used. The SDK assembly (sdk/) builds it into
 * <sdk>/tools/bin/remoteagent.jar, the path the preference page derives for NJB.RemoteAgent.
 */
package mkIII;

import java.io.File;

public final class MkIIIHostMain {
    private MkIIIHostMain() {
    }

    public static void main(String[] args) throws Exception {
        String cap = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-addr")) {
                i++;
            } else if (!args[i].startsWith("-")) {
                cap = args[i];
            }
        }
        if (cap == null) {
            System.out.println("usage: java -classpath remoteagent.jar mkIII.MkIIIHostMain -addr <address> [-nojdwp] <app.cap>");
            System.exit(1);
        }
        // <sdk>/tools/bin/remoteagent.jar
        File sdk = new File(MkIIIHostMain.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParentFile().getParentFile().getParentFile();
        File vmexec = new File(sdk, "app/um03koVM/build/win32vc_custom4/vmexec.exe");
        final Process vm = new ProcessBuilder(vmexec.getPath(), cap).inheritIO().start();
        // a launch terminated in the IDE ends the emulator with the agent
        Runtime.getRuntime().addShutdownHook(new Thread(vm::destroy));
        System.exit(vm.waitFor());
    }
}
