/*
 * End-to-end tests of the module emulator, all sharing one emulator that the class setup starts
 * once with the CAP named by nano.cap. Each test drives the terminal through Emulator.type. It
 * then checks the terminal text, the example application's "A: " lines on the console, or state
 * read back through the module API in the same JVM. Tests that switch on a failure switch it off
 * again before going on, because the emulator and its properties are shared by every test in the
 * class and JUnit does not fix their order.
 */
package emulator;

import static emulator.Emulator.awaitConsole;
import static emulator.Emulator.consoleLength;
import static emulator.Emulator.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talsano.io.ApplicationInstallManager;
import com.talsano.io.FFSAccessManager;
import com.talsano.io.FFSFile;
import com.talsano.io.IOProperties;
import com.talsano.io.NVMAccessManager;
import com.talsano.module.CommunicationFailureException;
import com.talsano.module.DeviceException;
import com.talsano.module.ModuleException;
import com.talsano.module.ModuleManager;
import com.talsano.module.ModuleProperties;
import com.talsano.module.connection.ConnectionException;
import com.talsano.module.connection.ConnectionProperties;
import com.talsano.module.connection.GPIOConnection;
import com.talsano.module.connection.SPIConnection;
import com.talsano.module.connection.SPIDevice;
import com.talsano.module.connection.SPIListener;
import com.talsano.module.location.LocationException;
import com.talsano.module.net.AreaMailBox;
import com.talsano.module.net.IPSettingInfo;
import com.talsano.module.net.NetProperties;
import com.talsano.module.net.PacketSession;
import com.talsano.module.net.SMSStatusReportBox;
import com.talsano.module.net.Session;
import com.talsano.module.net.SessionException;
import com.talsano.module.net.ShortMessageBox;
import com.talsano.module.net.ShortMessageException;
import com.talsano.module.net.ShortMessageManager;
import com.talsano.module.net.USSDFunctions;
import com.talsano.module.net.USSDServiceException;
import com.talsano.util.MessageDigest;
import com.talsano.util.Timer;
import com.talsano.util.TimerException;
import com.talsano.util.TimerListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.belsabex.avm.LoadableModuleException;
import jp.co.rentario.Version;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the module emulator as a user runs them: `startup A.cap` (the example application)
 * on the device stand-in, commands typed at its terminal, and the module API groups that only
 * applications reach.
 */
public class EmulatorTest {
    @BeforeClass
    public static void startEmulator() throws Exception {
        // The CAP path comes from the nano.cap system property, and its entry runs once for all
        // tests.
        Emulator.start(System.getProperty("nano.cap"));
    }

    @Test
    public void capEntryRunsWithItsAppendedResource() throws Exception {
        // The search starts at 0, over the whole console, because the greeting is printed during
        // startup, before any test runs.
        awaitConsole("A: Hello from the CAP's appended resource.", 0);
    }

    @Test
    public void helpAndVersion() throws Exception {
        // Waiting for "ShortMessageException\r\n" means the command list has printed that far. The
        // check accepts either the run of command names or the usage line.
        String help = type("?", "ShortMessageException\r\n");
        assertTrue(help.contains("Quit\r\nReset\r\nSystemUpdate\r\n") || help.contains("? <commands>"));
        // Help for named commands must show the UIM text and not the generic usage line, which
        // shows the arguments were understood.
        String uim = type("? uim quit", null);
        assertTrue(uim.contains("UIMの挿入状態を変更します。"));
        assertFalse(uim.contains("? <commands>"));
        // The version the terminal prints must equal the library's Version.getLocalVersion,
        // followed by a line end.
        type("LOCALVERSION", Version.getLocalVersion() + "\r\n");
    }

    @Test
    public void unknownCommandAndBadArgumentAnswerAndTheTerminalGoesOn() throws Exception {
        // Each bad input gets an error or usage answer, and the next line (UIM) is still answered,
        // which shows the terminal keeps reading. The error names the command in upper case,
        // NOSUCH.
        type("NoSuch 1", "コマンド(NOSUCH)は見つかりません。");
        type("SystemUpdateAbort 5", "systemupdateabort <status>");
        type("SignalStatus x", "signalstatus <status>");
        type("UIM", "UIM = true");
    }

    @Test
    public void moduleStateCommands() throws Exception {
        ModuleProperties mp = ModuleProperties.getInstance();
        // The console length is taken before typing, so the lines awaited below must come from
        // these commands.
        int from = consoleLength();
        type("Reset", null);
        type("SystemUpdate", null);
        type("SystemUpdateAbort 1", null);
        String console = awaitConsole("A: system update aborted, code 1", from);
        // The "\n" after "system update" tells that line apart from "system update aborted, code
        // 1", which contains the same words.
        assertTrue(console.contains("A: reset") && console.contains("A: system update\n"));

        type("CancelSystemUpdate false", null);
        // Terminal commands change ModuleProperties, and the test reads them directly because both
        // run in the same JVM.
        assertFalse(mp.getCancelSystemUpdate());
        type("CancelSystemUpdate true", null);
        // Answers show old→new. "UpdateStatus 0" moves DOWNLOADING back to IDLE, as its awaited
        // text shows.
        type("UpdateStatus DOWNLOADING", "→DOWNLOADING");
        type("UpdateStatus", "DOWNLOADING\r\n");
        type("UpdateStatus 0", "DOWNLOADING→IDLE");
        type("SignalStatus 1", "→1");
        type("AreaInfo 4", "→4");
        type("Regulation 2", "→2");
        type("ReceivedPower 20", "→20");
        assertEquals(1, mp.getSignalStatus());
        assertEquals(4, mp.getAreaInfo());
        assertEquals(2, mp.getRegulation());
        assertEquals(20, mp.getRecievedPower());
        // Lines typed ahead in one go all run, in order.
        int from2 = Emulator.screen.length();
        Emulator.keyboard.write("AreaInfo 5\rReceivedPower 30\r".getBytes("US-ASCII"));
        Emulator.keyboard.flush();
        Emulator.await(Emulator.screen, "→30", from2);
        assertEquals(5, mp.getAreaInfo());
        type("Regulation 0", "→0");
        // UIM is set back to true afterwards because another test expects "UIM = true".
        type("UIM false", null);
        assertFalse(mp.getUIM());
        type("UIM true", null);
    }

    /** Each switch sets its flag; the next call that reads it fails with that exception. */
    @Test
    public void failureSwitches() throws Exception {
        ModuleManager mm = ModuleManager.getInstance();
        // The switch line carries the flag and then a message, and the exception that follows has
        // that message, here "broken module".
        type("ModuleException true broken module", null);
        try {
            mm.getSystemUpdateStatus();
            fail();
        } catch (ModuleException e) {
            assertEquals("broken module", e.getMessage());
        }
        type("ModuleException false", null);

        // A packet session with PDP settings is built first; its send is the call that the
        // communication and session switches below are expected to break.
        PacketSession packet = (PacketSession)mm.getPacketController().createSession("apn.test");
        packet.setPDPTypeInfo(new IPSettingInfo(0, "user", "pass"));
        // Only the message is checked here; the number after true is not.
        type("CommunicationFailureException true 3 no signal", null);
        try {
            packet.send();
            fail();
        } catch (CommunicationFailureException e) {
            assertEquals("no signal", e.getMessage());
        }
        type("CommunicationFailureException false", null);
        type("SessionException true 2 busy", null);
        try {
            packet.send();
            fail();
        } catch (SessionException e) {
            assertEquals("busy", e.getMessage());
        }
        type("SessionException false", null);

        ShortMessageManager sms = ShortMessageManager.getInstance();
        // DeviceException is switched on without text, so only the exception type is checked.
        type("DeviceException true", null);
        try {
            sms.getMessageFormat();
            fail();
        } catch (DeviceException e) {
        }
        type("DeviceException false", null);
        type("ShortMessageException true 5 full", null);
        try {
            sms.getMessageFormat();
            fail();
        } catch (ShortMessageException e) {
            assertEquals("full", e.getMessage());
        }
        type("ShortMessageException false", null);

        type("USSDServiceException true", null);
        try {
            USSDFunctions.send("*100#");
            fail();
        } catch (USSDServiceException e) {
        }
        type("USSDServiceException false", null);

        type("LocationException true 1 no fix", null);
        try {
            mm.getLocationProvider(0).getLocation();
            fail();
        } catch (LocationException e) {
            assertEquals("no fix", e.getMessage());
        }
        type("LocationException false", null);

        type("TimerException true", null);
        try {
            new Timer().getResolution();
            fail();
        } catch (TimerException e) {
        }
        type("TimerException false", null);

        GPIOConnection gpio = (GPIOConnection)mm.getConnectionManager().getConnection(1);
        type("ConnectionException true", null);
        try {
            gpio.receiveControlSignal(0);
            fail();
        } catch (ConnectionException e) {
        }
        type("ConnectionException false", null);

        // The switch fails the serial streams too, the terminal's own included (its echo may
        // fail before the typed line is cleared): the test switches it off and erases the line.
        type("IOException true disk", null);
        try {
            FFSAccessManager.getInstance().getRemainSize();
            fail();
        } catch (IOException e) {
            assertEquals("disk", e.getMessage());
        }
        ConnectionProperties.getInstance().setIOExcepton(false, "");
        Emulator.erase();

        type("mailException true 4 no server", null);
        // mailException only sets a flag in NetProperties, so the test reads the flag instead of
        // calling a mail API.
        assertTrue(NetProperties.getInstance().getMailException());
        type("mailException false", null);
        assertFalse(NetProperties.getInstance().getMailException());
    }

    @Test
    public void callsAndMessages() throws Exception {
        // The answers name the session kind: the digit string opens a voice session and
        // apn.example a packet session.
        type("Send 0312345678", "音声セッション：0312345678");
        type("Receive 0312345678", null);
        type("Guidance 0312345678", null);
        type("Disconnect 0312345678", "音声切断：0312345678");
        type("Send apn.example", "パケットセッション：apn.example");
        type("Receive apn.example", null);
        type("Disconnect apn.example", "パケット切断：apn.example");
        // After Disconnect the session no longer exists, so Receive answers that it is not there.
        type("Receive apn.example", "セッション(apn.example)は存在しません");
        int typed = consoleLength();
        type("USSDSend *1a#", null);
        type("USSDSend *100#", null);
        // Both lines are typed in order, so if "*1a#" had reached the application it would appear
        // before "*100#". The search starts at typed, which keeps earlier USSD lines out.
        assertFalse(awaitConsole("A: USSD *100#", typed).contains("A: USSD *1a#"));

        // Calls made through the module API show up on the terminal, and each awaited line is
        // searched from shown.
        int shown = Emulator.screen.length();
        Session voice = ModuleManager.getInstance().getVoiceController().createSession("0398765432");
        voice.send();
        Emulator.await(Emulator.screen, "音声発信：0398765432", shown);
        voice.disconnect();
        Emulator.await(Emulator.screen, "音声切断：0398765432", shown);
        PacketSession packet = (PacketSession)ModuleManager.getInstance().getPacketController().createSession("apn.app");
        packet.setPDPTypeInfo(new IPSettingInfo(0, "user", "pass"));
        packet.send();
        Emulator.await(Emulator.screen, "パケット発信：apn.app", shown);
        packet.disconnect();

        int from = consoleLength();
        // The sample files were installed by Emulator.install. Each SMSSend delivers one message
        // to the application's listener.
        type("SMSSend /nano/samples/sms.txt", null);
        type("SMSSend /nano/samples/areamail.txt", null);
        type("SMSSend /nano/samples/status.txt", null);
        awaitConsole("A: SMS 4", from);
        awaitConsole("A: area mail Area mail: earthquake drill", from);
        awaitConsole("A: SMS 163", from);   // 0x4000 | slot: the status report box

        ShortMessageManager sms = ShortMessageManager.getInstance();
        ShortMessageBox box = sms.getShortMessageBox();
        // Delivered messages sit in the box as UNREAD. All three boxes are emptied so no message
        // stays behind for later tests.
        assertTrue(box.get("UNREAD").size() > 0);
        box.delete(ShortMessageBox.DELETE_TYPE_ALL);
        assertEquals(0, box.get("UNREAD").size());
        sms.getAreaMailBox().delete(AreaMailBox.DELETE_TYPE_ALL);
        sms.getSMSStatusReportBox().delete(SMSStatusReportBox.DELETE_TYPE_ALL);
    }

    @Test
    public void devices() throws Exception {
        // Plain AD lists the channels. "AD 0 512" sets channel 0's value, which the next query
        // shows at the end of its line.
        type("AD", "1:TEMPERATURE:8\r\n");
        type("AD 0 512", null);
        type("AD 0", "0:BATTERY:10:512");

        type("GPIO", "GPIO Outport : 3, 4");
        int from = consoleLength();
        // Setting input port 1 reaches the application's GPIO listener, which prints the new
        // state.
        type("GPIO 1 true", null);
        awaitConsole("A: GPIO 1 = true", from);
        type("GPIO 1", "GPIO Inport[1] = true");
        type("I2Csend", null);

        SPIConnection spi = (SPIConnection)ModuleManager.getInstance().getConnectionManager().getConnection(4);
        // The latch turns the listener call, which arrives on another thread, into a wait of up to
        // five seconds; only an "on" status counts down.
        final CountDownLatch started = new CountDownLatch(1);
        spi.getSPISlave(spi.getSPISpec().get(0)).setSPIListener(new SPIListener() {
            public void onChangedStatus(SPIDevice device, boolean on) {
                if (on) {
                    started.countDown();
                }
            }
        });
        type("SPIStart", null);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        type("SPIStop", null);

        type("Location 35 10 100 139 20 200", null);
        // Location takes two triples, and the query shows the second one under 経度.
        type("Location", "経度: 139, 20, 200");
        // ProvideLocation must not print its failure message.
        assertFalse(type("ProvideLocation", null).contains("位置提供に失敗しました。"));
        type("LocationStatus 1", null);
        type("LocationStatus", "status = 1");
    }

    @Test
    public void timerAndMd5() throws Exception {
        // A count of 2 means the listener must run twice within five seconds; a single call is not
        // enough.
        final CountDownLatch fired = new CountDownLatch(2);
        Timer timer = new Timer();
        timer.setTimerListener(true, 100, new TimerListener() {
            public void onTimerExpired(Timer t) {
                fired.countDown();
            }
        });
        timer.start();
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        timer.stop();
        timer.dispose();

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // update takes both a byte array and a single byte; the first digest covers all three
        // bytes, "abc".
        md5.update("ab".getBytes("US-ASCII"));
        md5.update((byte)'c');
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(md5.digest()));
        // digest is called again with no update in between, which checks what the object holds
        // after the first digest.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", hex(md5.digest()));
    }

    @Test
    public void storage() throws Exception {
        FFSAccessManager ffs = FFSAccessManager.getInstance();
        // The first listed file is overwritten (append false) and read back for as many bytes as
        // were written.
        FFSFile file = ffs.getFileList().get(0);
        OutputStream out = ffs.openOutputStream(file, false);
        out.write("stored".getBytes("US-ASCII"));
        out.close();
        assertArrayEquals("stored".getBytes("US-ASCII"), readAll(ffs.openInputStream(file), 6));

        NVMAccessManager nvm = NVMAccessManager.getInstance();
        // NVM is addressed by number; 10 is used for both the write and the read.
        out = nvm.openOutputStream(10);
        out.write(new byte[] {1, 2, 3});
        out.close();
        assertArrayEquals(new byte[] {1, 2, 3}, readAll(nvm.openInputStream(10), 3));

        ApplicationInstallManager apps = ApplicationInstallManager.getInstance();
        // The two bytes written to the first download file are what updateApplicationArea installs
        // into application area 1, where the last check reads them back.
        out = apps.openOutputStream(apps.getFileList().get(0), false);
        out.write(new byte[] {9, 9});
        out.close();
        FFSFile app = apps.getApplicationAreaList().get(1);
        type("LoadableModuleException true", null);
        try {
            apps.updateApplicationArea(app);   // the download is checked as a CAP: it is none
            fail();
        } catch (LoadableModuleException e) {
        }
        type("LoadableModuleException false", null);
        // With the switch off, the same update goes through, and the file in the application
        // directory holds the two bytes written above.
        apps.updateApplicationArea(app);
        assertArrayEquals(new byte[] {9, 9},
                readAll(new FileInputStream(IOProperties.getInstance().getAppDir() + app.getName()), 2));
    }

    private static byte[] readAll(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Reads exactly n single bytes. A stream that ends early gives -1, cast to (byte) -1,
            // for each missing byte, so the array comparison then fails.
            b[i] = (byte)in.read();
        }
        in.close();
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            // x & 0xff makes the byte non-negative, so %02x prints two digits; (byte) -112 gives
            // "90".
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }
}
