/*
 * Runs a line-oriented serial console through which an operator drives the module layer's
 * settings, places and ends voice and packet sessions, and arms or disarms exceptions by typed
 * commands. The constructor fills a map from upper-cased command words to small handler objects,
 * wires listeners into the voice, packet, USSD and logging components, and opens the serial port
 * whose device name matches the configured terminal port. run() then enables that port and loops:
 * TerminalMessageListener assembles keystrokes into lines on the serial callback thread and queues
 * them, and run() takes each line, splits it on spaces and dispatches it to the matching handler.
 * Handlers and controller callbacks share sessionMap, keyed by destination, and all output goes
 * through print and println, which serialize writes to the port on this object.
 */
package jp.co.rentario.terminal;

import com.talsano.io.IOProperties;
import com.talsano.lang.Degree;
import com.talsano.module.CommunicationFailureException;
import com.talsano.module.DeviceException;
import com.talsano.module.IllegalSettingException;
import com.talsano.module.ModuleException;
import com.talsano.module.ModuleFunctions;
import com.talsano.module.ModuleManager;
import com.talsano.module.ModuleProperties;
import com.talsano.module.connection.ADChannel;
import com.talsano.module.connection.ADConverter;
import com.talsano.module.connection.ADConverterFunctions;
import com.talsano.module.connection.ConnectionException;
import com.talsano.module.connection.ConnectionManager;
import com.talsano.module.connection.ConnectionProperties;
import com.talsano.module.connection.GPIOConnection;
import com.talsano.module.connection.GPIOFunctions;
import com.talsano.module.connection.I2CConnection;
import com.talsano.module.connection.I2CSpec;
import com.talsano.module.connection.SPIFunctions;
import com.talsano.module.connection.Serial;
import com.talsano.module.connection.SerialConnection;
import com.talsano.module.connection.SerialListener;
import com.talsano.module.connection.SerialSpec;
import com.talsano.module.location.Location;
import com.talsano.module.location.LocationException;
import com.talsano.module.location.LocationProperties;
import com.talsano.module.location.LocationProviderImpl;
import com.talsano.module.net.IPSettingInfo;
import com.talsano.module.net.ModemController;
import com.talsano.module.net.ModemControllerTerminalListener;
import com.talsano.module.net.NetProperties;
import com.talsano.module.net.PPPSettingInfo;
import com.talsano.module.net.PacketControllerImpl;
import com.talsano.module.net.PacketSession;
import com.talsano.module.net.Session;
import com.talsano.module.net.SessionException;
import com.talsano.module.net.ShortMessageFunctions;
import com.talsano.module.net.USSDFunctions;
import com.talsano.module.net.USSDServiceTerminalListener;
import com.talsano.module.net.VoiceControllerImpl;
import com.talsano.module.net.VoiceSession;
import com.talsano.module.net.ssl.SSLProperties;
import com.talsano.win.LogListener;
import com.talsano.win.Logging;
import com.talsano.win.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.rentario.Version;

/**
 * All setup happens in the constructor, which must finish before start(); run() only reports an
 * error and ends when port is still null, which happens whenever the constructor returned early or
 * found no matching serial device.
 */
public class TerminalIF extends Thread {
	ModuleManager moduleMan;
	ConnectionManager connectionMan;

	VoiceControllerImpl voiceController;
	PacketControllerImpl packetController;

	/**
	 * Stays null if the module manager is unavailable, no serial spec matches the terminal device
	 * name, or opening the match throws; print and println then drop every message, and run()
	 * exits at once.
	 */
	Serial port = null;
	/**
	 * Display names in the order help prints them; the keys of commandMap are the same words
	 * upper-cased, so a new command needs an entry in both, and one added only to the map still
	 * works but is hidden from help, as LOCALVERSION is.
	 */
	List<String> commandList;
	/**
	 * Keyed by the upper-cased first token of a line. QUIT is present with a null value, so
	 * containsKey succeeds and the word is not reported as unknown, and the null handler is what
	 * makes run() leave its loop.
	 */
	Map<String, TerminalCommand> commandMap;

	/**
	 * The line most recently taken from the listener; written and read only on the run() thread.
	 */
	String      msg;

	/**
	 * Sessions keyed by destination string, shared between command handlers on the run() thread
	 * and the controller callbacks in TerminalSessionListener; Hashtable synchronizes each call,
	 * so the two sides can use it concurrently. A later session for the same destination replaces
	 * the earlier entry.
	 */
	Map<String, Session> sessionMap;

	/**
	 * Only a default; the constructor replaces it with the value from SystemProperties before it
	 * is used to look up the device name.
	 */
	String termPort = "COM8";
	
	/**
	 * Registers every command first, so the maps are complete even if a later step bails out, then
	 * acquires the module layer, installs listeners and looks up the terminal serial port.
	 */
	public TerminalIF() {
		sessionMap = new Hashtable<String, Session>();
		commandMap = new HashMap<String, TerminalCommand>();
		commandList = new ArrayList<String>();
		commandList.add("Quit");
		// A null handler is deliberate: run() treats it as the request to stop, and CommandHelp
		// skips it when printing usage.
		commandMap.put("QUIT", null);

		commandList.add("?");
		commandMap.put("?", new CommandHelp());

		// Registered in the map only, so it is accepted when typed but never appears in the help
		// list.
		commandMap.put("LOCALVERSION", new CommandLocalVersion());

		commandList.add("Reset");
		commandMap.put("RESET", new CommandReset());

		commandList.add("SystemUpdate");
		commandMap.put("SYSTEMUPDATE", new CommandSystemUpdate());

		commandList.add("SystemUpdateAbort");
		commandMap.put("SYSTEMUPDATEABORT", new CommandSystemUpdateAbort());

		commandList.add("CancelSystemUpdate");
		commandMap.put("CANCELSYSTEMUPDATE", new CommandCancelSystemUpdate());

		commandList.add("UpdateStatus");
		commandMap.put("UPDATESTATUS", new CommandUpdateSystemStatus());

		commandList.add("SignalStatus");
		commandMap.put("SIGNALSTATUS", new CommandSignalStatus());

		commandList.add("AreaInfo");
		commandMap.put("AREAINFO", new CommandAreaInfo());

		commandList.add("Regulation");
		commandMap.put("REGULATION", new CommandRegulation());

		commandList.add("ReceivedPower");
		commandMap.put("RECEIVEDPOWER", new CommandReceivedPower());

		commandList.add("Send");
		commandMap.put("SEND", new CommandSend());

		commandList.add("Receive");
		commandMap.put("RECEIVE", new CommandReceive());

		commandList.add("Disconnect");
		commandMap.put("DISCONNECT", new CommandDisconnect());

		commandList.add("USSDSend");
		commandMap.put("USSDSEND", new CommandUSSDSend());

		commandList.add("Guidance");
		commandMap.put("GUIDANCE", new CommandGuidance());

		commandList.add("SMSSend");
		commandMap.put("SMSSEND", new CommandSMSSend());

		commandList.add("I2Csend");
		commandMap.put("I2CSEND", new CommandI2CSend());

		commandList.add("AD");
		commandMap.put("AD", new CommandAD());

		commandList.add("GPIO");
		commandMap.put("GPIO", new CommandGPIO());

		commandList.add("SPIStart");
		commandMap.put("SPISTART", new CommandSPIStart());

		commandList.add("SPIStop");
		commandMap.put("SPISTOP", new CommandSPIStop());

		commandList.add("UIM");
		commandMap.put("UIM", new CommandUIM());

		commandList.add("Location");
		commandMap.put("LOCATION", new CommandLocation());

		commandList.add("ProvideLocation");
		commandMap.put("PROVIDELOCATION", new CommandProvideLocation());

		commandList.add("LocationStatus");
		commandMap.put("LOCATIONSTATUS", new CommandLocationStatus());

		commandList.add("ModuleException");
		commandMap.put("MODULEEXCEPTION", new CommandModuleException());

		commandList.add("CommunicationFailureException");
		commandMap.put("COMMUNICATIONFAILUREEXCEPTION", new CommandCommunicationFailureException());

		commandList.add("IOException");
		commandMap.put("IOEXCEPTION", new CommandIOException());
		commandList.add("DeviceException");
		commandMap.put("DEVICEEXCEPTION", new CommandDeviceException());
		commandList.add("ExternalStatusException");
		commandMap.put("EXTERNALSTATUSEXCEPTION", new CommandExternalStatusException());
		commandList.add("IllegalSettingException");
		commandMap.put("ILLEGALSETTINGEXCEPTION", new CommandIllegalSettingException());
		commandList.add("RegulationException");
		commandMap.put("REGULATIONEXCEPTION", new CommandRegulationException());
		commandList.add("LoadableModuleException");
		commandMap.put("LOADABLEMODULEEXCEPTION", new CommandLoadableModuleException());

		commandList.add("USSDServiceException");
		commandMap.put("USSDSERVICEEXCEPTION", new CommandUSSDServiceException());
		commandList.add("SecureHandshakeException");
		commandMap.put("SECUREHANDSHAKEEXCEPTION", new CommandSecureHandshakeException());
		commandList.add("IllegalCertificateException");
		commandMap.put("ILLEGALCERTIFICATEEXCEPTION", new CommandIllegalCertificateException());
		commandList.add("SessionException");
		commandMap.put("SESSIONEXCEPTION", new CommandSessionException());
		commandList.add("mailException");
		commandMap.put("MAILEXCEPTION", new CommandMailException());
		commandList.add("LocationException");
		commandMap.put("LOCATIONEXCEPTION", new CommandLocationException());
		commandList.add("TimerException");
		commandMap.put("TIMEREXCEPTION", new CommandTimerException());
		commandList.add("ConnectionException");
		commandMap.put("CONNECTIONEXCEPTION", new CommandConnectionException());
		commandList.add("ShortMessageException");
		commandMap.put("SHORTMESSAGEEXCEPTION", new CommandShortMessageException());

		// モデムコントローラーのリスナー設定
		TerminalSessionListener tsl = new TerminalSessionListener();
		// Every later step depends on the module manager, so a failure here is the one that
		// abandons the rest of construction.
		try 
		{
			moduleMan = ModuleManager.getInstance();
		} 
		catch (ModuleException e) 
		{
			e.printStackTrace();
			// Returning here skips listener wiring and port opening, so port stays null and run()
			// reports that the serial port cannot be opened.
			return;
		}

		connectionMan = moduleMan.getConnectionManager();

		// One TerminalSessionListener instance serves both controllers; its callbacks tell them
		// apart by comparing the controller argument with these two fields, so the fields must be
		// set before any callback can arrive.
		voiceController  = (VoiceControllerImpl)moduleMan.getVoiceController();
		voiceController.setModemControllerTerminalListener(tsl);

		packetController = (PacketControllerImpl)moduleMan.getPacketController();
		packetController.setModemControllerTerminalListener(tsl);

		//ussd 通知
		USSDFunctions.setTerminalListener(new TerminalUSSDListener());

		// From here the configured terminal port replaces the default held in termPort.
		termPort = SystemProperties.getInstance().getTerminalPort();
		// Log messages are routed to the terminal from now on, but println discards them until
		// port is set below.
		Logging.getInstance().setLogListener(new LogMessageListener());

		// The connection at index 3 is cast to SerialConnection; its listed specs are scanned for
		// the device name that ConnectionProperties gives for the configured terminal port.
		SerialConnection serialConnection = (SerialConnection)connectionMan.getConnection(3);
		List<SerialSpec> slist = serialConnection.getSerialSpec();

		String terminalDeviceName = ConnectionProperties.getInstance().getTerminalPort(termPort);

		// Only the first spec whose device name matches is opened; the loop breaks after it even
		// when opening throws, leaving port null.
		for (int i = 0; i < slist.size(); i++) {
			SerialSpec record = slist.get(i);
			if (record.getDeviceName().equals(terminalDeviceName)) {
				System.out.println("Terminal I/F open port" + record.getDeviceName());
				try {
					port = serialConnection.getSerial(record);
				} catch (ConnectionException e) {
					e.printStackTrace();
				}
				break;
			}
		}	
	}
	
	/**
	 * Runs the command loop on this thread until the line source is interrupted, QUIT is entered,
	 * or a handler returns false, then disables the port and stops logging.
	 */
	public void run(){		
		
		// システム起動時に、ログ記録を開始（セットアップ系終了直後）
		Logging.getInstance().start();

		// Both this return and the one after a failed enable end the thread before any command is
		// read.
		if (port == null) {
			System.out.println("Error Terminal I/F cannot open serial port!");
			return;
		} else {
			TerminalMessageListener tml = new TerminalMessageListener();
			
			try {
				// The speed is set before the port is enabled; a failure of either ends the thread
				// without attaching the listener, so no input is ever read.
				port.setCommSpeed(9600);
				port.setEnable(true);
			} catch (ConnectionException e1) {
				e1.printStackTrace();
				return;
			}
			// The listener is attached only after enabling, so bytes arriving from now on are
			// turned into lines that tml.read() below hands out in arrival order.
			port.setSerialListener(tml);
			
			println("==============================================");
			println("um03koVM Terminal I/F Start (SDK " + Version.getVersion() + ")");
			println("==============================================");
			
			// The label lets QUIT, a false handler result and an interrupted read all leave the
			// loop from inside nested blocks.
			proc: while (true){
				List<String> argv;
				// Blocks until a complete, non-empty line is queued; null only comes from an
				// interrupt of this thread.
				msg = tml.read();

				if(msg == null){
					break proc;
				}
				
				// Splitting on a single space drops leading spaces and collapses runs of them,
				// e.g. "  AD  2  " gives command AD with argv [2]; a line of spaces alone yields
				// no token and is skipped.
				StringTokenizer tokenizer = new StringTokenizer(msg, " ");
				if(!tokenizer.hasMoreTokens()){
					continue;
				}
			
				String command = tokenizer.nextToken(); 
					
				argv = new ArrayList<String> ();
				while(tokenizer.hasMoreTokens()){
					argv.add(tokenizer.nextToken());
				}
				// Only the command word is upper-cased; arguments keep their case, which matters
				// because they are used as session keys, booleans and messages.
				command = command.toUpperCase();
				// An unknown word gets a message written straight to the port's output stream, and
				// the loop carries on with the next line.
				if (!commandMap.containsKey(command)) {
					String buf = "コマンド("+ command +")は見つかりません。\r\n";
					try {
						port.getOutputStream().write(buf.getBytes());
						continue;
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
				}
				
				// Non-null for every registered word except QUIT, whose null value ends the loop.
				TerminalCommand procCommand = commandMap.get(command);
				if(procCommand == null){
					break proc;
				}
				// A false return ends the terminal; most handlers return true even after printing
				// a problem, but several return false on ModuleException, SessionException or a
				// failed connection lookup, which also stops the loop.
				try {
					if(!procCommand.CommandProc(argv)){
						break proc;
					}
				} catch (IOException e1) {
					// An IOException from writing output is only printed; the loop continues and
					// the usage text is not shown.
					e1.printStackTrace();
				}
				catch (Exception e2) {
					e2.printStackTrace();
					try {
						procCommand.Usage();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
			// Reached only by leaving the loop; the closing banner is written before the port is
			// disabled so that it still reaches the terminal.
			println("===============================");
			println("um03koVM Terminal I/F Terminate");
			println("===============================");

			try {
				port.setEnable(false);
			} catch (ConnectionException e) {
				e.printStackTrace();
			}
		}
		// システム停止時に、ログ記録停止（まだログ記録するものは残っている）
		Logging.getInstance().stopLogging();
	}
	
	/**
	 * Contract of every command: CommandProc receives the tokens after the command word, as an
	 * empty list when there are none, and returns false only to stop the terminal; Usage writes
	 * that command's help text to the port.
	 */
	private interface TerminalCommand
	{
		/**
		 * May throw unchecked exceptions for malformed arguments; run() catches them and shows
		 * Usage.
		 */
		public boolean CommandProc(List<String> argv) throws IOException;
		public void Usage() throws IOException;
	}
	
	/**
	 * With no arguments prints its own usage followed by every display name in commandList; with
	 * arguments prints the usage of each named command in turn, skipping unknown names silently.
	 */
	private class CommandHelp implements TerminalCommand
	{
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.isEmpty()){
				Usage();
			}
			else{
				for(int idx = 0; idx < argv.size(); idx++){
					// Names are upper-cased to match the map keys, so "? send ad" finds SEND and
					// AD.
					String key = argv.get(idx).toUpperCase();
					// QUIT is mapped to null (no handler, no usage).
					if(commandMap.get(key) != null){
						TerminalCommand command = commandMap.get(key);
						command.Usage();
					}
				}
				
			}
			return true;
		}
		public void Usage() throws IOException {
			print("help\r\n");
			print("? <commands>\r\n");
			// Prints the display names, not the upper-cased keys, one per line in registration
			// order.
			for (int i = 0; i < commandList.size(); i++) {
				println(commandList.get(i));
			}
		}
	}
	
	/**
	 * Prints the local version string; its usage is empty and it is absent from commandList, so
	 * help neither lists nor describes it.
	 */
	private class CommandLocalVersion implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			print(Version.getLocalVersion() + "\r\n");
			return true;
		}
		public void Usage() throws IOException {
		}		
	}
	
	/**
	 * Takes no arguments; any tokens after the word are ignored and the reset request is issued at
	 * once.
	 */
	private class CommandReset implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			ModuleFunctions.requestReset();
			return true;
		}
		public void Usage() throws IOException {
			print("システムのリセットを要求します。\r\n");
			print("reset\r\n");
		}		
	}
	
	/**
	 * Takes no arguments; any extra tokens are ignored.
	 */
	private class CommandSystemUpdate implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			ModuleFunctions.requestSystemUpdate();
			return true;
		}
		public void Usage() throws IOException {
			print("システムアップデートの実行を要求します。\r\n");
			print("systemupdate\r\n");
		}
	}
	
	/**
	 * Only reasons 0 and 1 reach the module; any other number prints an error and usage, and a
	 * non-numeric argument throws NumberFormatException, which run() answers with usage.
	 */
	private class CommandSystemUpdateAbort implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			int reason;
			if(argv.size() == 0){
				Usage();
				return true;
			}
			reason = Integer.valueOf(argv.get(0));
			switch(reason){
			case 0:		// STATUS_NO_UPDATE
			case 1:		// STATUS_DOWNLOAD_FAILURE
				ModuleFunctions.requestSystemUpdateAbort(reason);
				break;
			default:
				println("中断理由が間違っています。");
				Usage();
				break;
			}
			return true;
		}
		public void Usage() throws IOException {
			print("システムアップデートの中断を要求します。\r\n");
			print("systemupdateabort <status>\r\n");
			print("\tstatus:中断理由\r\n");
			print("\t0:STATUS_NO_UPDATE\r\n");
			print("\t1:STATUS_DOWNLOAD_FAILURE\r\n");
		}
	}
	
	/**
	 * With no argument shows the current cancel flag; with one, Boolean.valueOf sets it true only
	 * for the text "true" in any case, so "yes" or "1" sets it false.
	 */
	private class CommandCancelSystemUpdate implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				ModuleProperties modProp;
				modProp = ModuleProperties.getInstance();
				boolean cancel = modProp.getCancelSystemUpdate();
				println(String.valueOf(cancel));
			}
			else{
				ModuleProperties.getInstance().setCancelSystemUpdate(Boolean.valueOf(argv.get(0)));
			}
			return true;
		}
		public void Usage() throws IOException {
			print("システムアップデートのキャンセルの可否を指定します。\r\n");
			print("cancelsystemupdate <bool>\r\n");
		}
	}

	/**
	 * Shows or sets the system update state, named by the strings in strStatus whose indexes are
	 * the numeric states.
	 */
	private class CommandUpdateSystemStatus implements TerminalCommand {
		/**
		 * The index is the numeric state, from 0 for IDLE to 4 for SENDING_COMPINFO; display,
		 * lookup by name and the usage listing all depend on this order.
		 */
		String strStatus[] = new String [5];
		
		CommandUpdateSystemStatus(){
			strStatus[0]	= "IDLE";
			strStatus[1]	= "DOWNLOADING";
			strStatus[2]	= "DOWNLOAD_COMPLETE";
			strStatus[3]	= "REWRITING";
			strStatus[4]	= "SENDING_COMPINFO";
		}
		
		public boolean CommandProc(List<String> argv) throws IOException {
			
			if(argv.isEmpty()){
				// 実行状態を取得します。
				int status = 0;
				try {
					// The state shown is read from the module manager, while the setter below
					// writes ModuleProperties; a ModuleException here returns false and ends the
					// terminal.
					status = moduleMan.getSystemUpdateStatus();
				} catch (ModuleException e) {
					return false;
				}
				println(strStatus[status]);
			}
			else
			{
				String rec = argv.get(0);
				// The argument matches either a name, case-insensitively, or its index as text;
				// e.g. "rewriting" and "3" both select 3 and print the previous and new names
				// joined by an arrow.
				proc: for(int idx = 0; idx < strStatus.length; idx++){
					rec = rec.toUpperCase();
					if(rec.equals(strStatus[idx])	|| (rec.equals(String.valueOf(idx)))){
						int befStatus = ModuleProperties.getInstance().getSystemUpdateStatus();
						ModuleProperties.getInstance().setSystemUpdateStatus(idx);
						
						String messageBuf = strStatus[befStatus] + "→" + strStatus[idx] + "\r\n";
						println(messageBuf);
						return true;
					}
				}
				// Reached when neither a name nor an index matched, e.g. for "5" or "done";
				// nothing is changed.
				String messageBuf = "パラメータ("+ rec +")が間違っています。";
				println(messageBuf);
			}
			return true;
		}
		public void Usage() throws IOException {
			print("システムアップデートの実行状態を設定します。\r\n");
			print("updatestatus <status>\r\n");
			print("\tstatus : 実行状態\r\n");
			print("\t実行状態は、以下の数値または文字列で指定します。\r\n");
			for (int i = 0; i < strStatus.length; i++) {
				String messageBuf = String.valueOf(i) + " : " + strStatus[i];
				println(messageBuf);
			}

		}
	}

	/**
	 * Accepts a status from 0 to 3, sets it in ModuleProperties and prints the old and new values
	 * joined by an arrow.
	 */
	private class CommandSignalStatus implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			int iValue = -1;
			if(argv.size() > 0){
				try{
					// A non-numeric argument prints usage in the catch and leaves iValue at -1, so
					// the range check below prints usage a second time and nothing is set.
					iValue = Integer.valueOf(argv.get(0));
				}
				catch (NumberFormatException e){
					Usage();
				}
				
				if((iValue < 0) || (iValue > 3)){
					Usage();
				}
				else{
					int befValue = ModuleProperties.getInstance().getSignalStatus();
					ModuleProperties.getInstance().setSignalStatus(iValue);
					
					String messageBuf = String.valueOf(befValue) + "→" + String.valueOf(iValue);
					println(messageBuf);
				}
			}
			else{
				Usage();
			}
			return true;
		}
		public void Usage() throws IOException {
			print("アンテナ状態を変更します。\r\n");
			print("	signalstatus <status>\r\n");
			print("	status：0,1,2,3を指定し、0は圏外を表します。\r\n");
		}

	}

	/**
	 * area and mask are parallel arrays used only to print usage; the value actually set is an OR
	 * of the mask bits, so the accepted range is 0 to 7, e.g. 1|4 = 5 combines the entries at
	 * indexes 1 and 3.
	 */
	private class CommandAreaInfo implements TerminalCommand {
		String area[] = new String[4];
		int mask[];
		public CommandAreaInfo(){
			area[0] = "OUTSIDE";		// 圏外
			area[1] = "HSUPA";			// HSUPA
			area[2] = "HSDPA";			// HSDPA
			area[3] = "FOMA";			// FOMA

			// Index 0 has no bit of its own: a value of 0 means none of the others is set.
			mask = new int[4];
			mask[0] = 0;	// 圏外
			mask[1] = 1;	// HSUPA
			mask[2] = 2;	// HSDPA
			mask[3] = 4;	// FOMA
		}
		
		public boolean CommandProc(List<String> argv) throws IOException {
			int iValue = -1;
			if(argv.size() == 0){
				Usage();
				return true;
			}
			else{
				// A non-numeric argument throws here and is answered with usage by run().
				iValue = Integer.valueOf(argv.get(0));
				
				if((iValue < 0) || (iValue > 7)){
					Usage();
					return true;
				}
				else{
					int befValue = ModuleProperties.getInstance().getAreaInfo();
					ModuleProperties.getInstance().setAreaInfo(iValue);
					
					String messageBuf = String.valueOf(befValue) + "→" + String.valueOf(iValue);
					println(messageBuf);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("エリア状態を変更します。\r\n");
			print("	areainfo <area>\r\n");
			print("	area：以下の値のORを指定し、0は圏外を表します。\r\n");
			for(int i = 0; i < area.length; i++){
				println("	" + String.valueOf(mask[i]) + "：" + area[i]);
			}
		}
	}
	
	/**
	 * Accepts 0 to 3, an OR of the bits listed in usage, so 3 = 1|2 combines both listed entries;
	 * the old and new values are printed.
	 */
	private class CommandRegulation implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			int iValue = -1;
			if(argv.size() == 0){
				Usage();
				return true;
			}
			else{
				iValue = Integer.valueOf(argv.get(0));
				if((iValue < 0) || (iValue > 3)){
					Usage();
					return true;
				}
				else{
					int befValue = ModuleProperties.getInstance().getRegulation();
					ModuleProperties.getInstance().setRegulation(iValue);
					
					String messageBuf = String.valueOf(befValue) + "→" + String.valueOf(iValue);
					println(messageBuf);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("規制状態を変更します。\r\n");
			print("	reguration <reg>\r\n");
			print("	reg：以下の値のORを指定します。\r\n");
			print("	0：NONE\r\n");
			print("	1：VOICE\r\n");
			print("	2：PACKET\r\n");
		}
	}
	
	/**
	 * Accepts 0 to 75 inclusive, matching the range given in usage, and prints the old and new
	 * values.
	 */
	private class CommandReceivedPower implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			int iValue = -1;
			if(argv.size() == 0){
				Usage();
				return true;
			}
			else{
				iValue = Integer.valueOf(argv.get(0));
				if((iValue < 0) || (iValue > 75)){
					Usage();
					return true;
				}
				else{
					int befValue = ModuleProperties.getInstance().getRecievedPower();
					ModuleProperties.getInstance().setRecievedPower(iValue);
					
					String messageBuf = String.valueOf(befValue) + "→" + String.valueOf(iValue);
					println(messageBuf);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("受信電力指標を変更します。\r\n");
			print("	receivedpower <power>\r\n");
			print("	power：受信電力指標を0～75の値で指定します。\r\n");
		}
	}

	/**
	 * With no argument prints the current UIM flag; with one, only "true" in any case sets it true
	 * and every other word sets it false.
	 */
	private class CommandUIM implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				boolean uim= ModuleProperties.getInstance().getUIM();
				String message = "UIM = " + String.valueOf(uim);
				println(message);
			}
			else {
				boolean uim = Boolean.valueOf(argv.get(0));
				ModuleProperties.getInstance().setUIM(uim);
			}
			return true;
		}

		public void Usage() throws IOException {
			print("UIMの挿入状態を変更します。\r\n");
			print("	UIM <enable>\r\n");
			print("	enable：UIMの挿入状態をTRUE/FALSEで指定します。TRUE: 挿入状態\r\n");
		}
	}

	/**
	 * The first token arms or disarms the exception through Boolean.valueOf; everything after it
	 * is the message, because, unlike the usage line, this command takes no status.
	 */
	private class CommandModuleException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			ModuleProperties modProp;
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			if(argv.size() == 1)
			{
				modProp = ModuleProperties.getInstance();
				modProp.setModuleException(bool);
			}
			else
			{
				String message; 
				message = argv.get(1);	
				// The tokenizer split the message on spaces, so the words are rejoined with single
				// spaces, e.g. "moduleexception true no  signal" gives the message "no signal".
				for(int idx = 2; idx < argv.size(); idx++){
					message += (" " + argv.get(idx));
				}
				modProp = ModuleProperties.getInstance();
				modProp.setModuleException(bool, message);
			}
			return true;
		}
		public void Usage() throws IOException {
			print("ModuleExceptionの発生の有無を指定します。\r\n");
			print("	moduleexception <bool> <status> <message>\r\n");
			print("	bool：TRUEが指定された場合、ModuleExceptionが発生します。\r\n");
		}		

	}
	
	/**
	 * Three forms by argument count: flag only, flag and numeric status, or flag, status and
	 * message; the status goes through Integer.valueOf, so a non-number falls to run()'s usage
	 * handling.
	 */
	private class CommandCommunicationFailureException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			int status;
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			if(argv.size() == 1)
			{
				ModuleProperties.getInstance().setCommunicationFailureException(bool);
			}
			else
			{
				status = Integer.valueOf(argv.get(1));
				if(argv.size() == 2)
				{
					ModuleProperties.getInstance().setCommunicationFailureException(bool, status);
				}
				else
				{
					String message; 
					message = argv.get(2);	
					for(int idx = 3; idx < argv.size(); idx++){
						message += (" " + argv.get(idx));
					}
					ModuleProperties.getInstance().setCommunicationFailureException(bool, status, message);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("CommunicationFailureExceptionの発生の有無を指定します。\r\n");
			print("	CommunicationFailureException <bool> <status> <message>\r\n");
			print("	bool：TRUEが指定された場合、ModuleExceptionが発生します。\r\n");
		}		
	}

	
	/**
	 * Flag then optional message; with the flag alone the single-argument setter is used instead
	 * of passing a null message.
	 */
	private class CommandDeviceException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			if(argv.size() == 1)
			{
				ModuleProperties.getInstance().setDeviceException(bool);
			}
			else
			{
				String message; 
				message = argv.get(1);	
				for(int idx = 2; idx < argv.size(); idx++){
					message += (" " + argv.get(idx));
				}
				ModuleProperties.getInstance().setDeviceException(bool, message);
			}
			return true;
		}
		public void Usage() throws IOException {
			print("DeviceExceptionの発生の有無を指定します。\r\n");
			print("	DeviceException <bool> <message>\r\n");
			print("	bool：TRUEが指定された場合、DeviceExceptionが発生します。\r\n");
		}		
	}

	/**
	 * Sets the flag on ConnectionProperties rather than ModuleProperties; with the flag alone the
	 * message is passed as null.
	 */
	private class CommandIOException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			if(argv.size() == 1)
			{
				ConnectionProperties.getInstance().setIOExcepton(bool, null);
			}
			else
			{
				String message; 
				message = argv.get(1);	
				for(int idx = 2; idx < argv.size(); idx++){
					message += (" " + argv.get(idx));
				}
				ConnectionProperties.getInstance().setIOExcepton(bool, message);
			}
			return true;
		}
		public void Usage() throws IOException {
			print("IOExceptionの発生の有無を指定します。\r\n");
			print("	IOException <bool> <message>\r\n");
			print("	bool：TRUEが指定された場合、DeviceExceptionが発生します。\r\n");
		}		

	}
	
	/**
	 * Same three forms as CommunicationFailureException; with flag and status only, the message is
	 * passed as null.
	 */
	private class CommandExternalStatusException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			
			if(argv.size() == 1)
			{
				ModuleProperties.getInstance().setExternalStatusException(bool);
			}
			else
			{
				int status;
				status = Integer.valueOf(argv.get(1));
				if(argv.size() == 2)
				{				
					ModuleProperties.getInstance().setExternalStatusException(bool, status, null);
				}
				else
				{
					String message; 
					message = argv.get(2);	
					for(int idx = 3; idx < argv.size(); idx++){
						message += (" " + argv.get(idx));
					}
					ModuleProperties.getInstance().setExternalStatusException(bool, status, message);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("ExternalStatusExceptionの発生の有無を指定します。\r\n");
			print("	CommunicationExternalStatusException <bool> <status> <message>\r\n");
			print("	bool：TRUEが指定された場合、ExternalStatusExceptionが発生します。\r\n");
		}		
	}
	
	/**
	 * Flag then optional message; there is no status argument despite the usage text, so a second
	 * token becomes the first word of the message.
	 */
	private class CommandIllegalSettingException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			if(argv.size() == 1)
			{
				ModuleProperties.getInstance().setIllegalSettingException(bool);
			}
			else
			{
				String message; 
				message = argv.get(1);	
				for(int idx = 2; idx < argv.size(); idx++){
					message += (" " + argv.get(idx));
				}
				ModuleProperties.getInstance().setIllegalSettingException(bool, message);
			}
			return true;
		}
		public void Usage() throws IOException {
			print("IllegalSettingExceptionの発生の有無を指定します。\r\n");
			print("	IllegalSettingException <bool> <status> <message>\r\n");
			print("	bool：TRUEが指定された場合、IllegalSettingExceptionが発生します。\r\n");
		}		
	}
	
	/**
	 * Flag then optional message; as with IllegalSettingException, a status written per the usage
	 * line ends up as part of the message.
	 */
	private class CommandRegulationException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			if(argv.size() == 1)
			{
				ModuleProperties.getInstance().setRegulationException(bool);
			}
			else
			{
				String message; 
				message = argv.get(1);	
				for(int idx = 2; idx < argv.size(); idx++){
					message += (" " + argv.get(idx));
				}
				ModuleProperties.getInstance().setRegulationException(bool, message);
			}
			return true;
		}
		public void Usage() throws IOException {
			print("RegulationExceptionの発生の有無を指定します。\r\n");
			print("	RegulationException <bool> <status> <message>\r\n");
			print("	bool：TRUEが指定された場合、RegulationExceptionが発生します。\r\n");
		}		
	}
	
	/**
	 * Only the flag is read; extra tokens are ignored, and 0 is passed as the second value on
	 * every call.
	 */
	private class CommandLoadableModuleException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			IOProperties.getInstance().setLoadableModuleExcepiton(bool, 0);
			return true;
		}
		public void Usage() throws IOException {
			print("LoadableModuleExceptionの発生の有無を指定します。\r\n");
			print("	LoadableModuleException <bool>\r\n");
			print("	bool：TRUEが指定された場合、LoadableModuleExceptionが発生します。\r\n");
		}		
	}
	
	/**
	 * Flag then optional message on NetProperties; the flag alone passes a null message.
	 */
	private class CommandUSSDServiceException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			if(argv.size() == 1)
			{
				NetProperties.getInstance().setUSSDServiceException(bool, null);
			}
			else
			{
				String message; 
				message = argv.get(1);	
				for(int idx = 2; idx < argv.size(); idx++){
					message += (" " + argv.get(idx));
				}
				NetProperties.getInstance().setUSSDServiceException(bool, message);
			}
			return true;
		}
		public void Usage() throws IOException {
			print("USSDServiceExceptionの発生の有無を指定します。\r\n");
			print("	USSDServiceException <bool> <message>\r\n");
			print("	bool：TRUEが指定された場合、USSDServiceExceptionが発生します。\r\n");
		}		
	}

	/**
	 * code defaults to 0 when omitted, so "securehandshakeexception true" and
	 * "securehandshakeexception true 0" make the same call.
	 */
	private class CommandSecureHandshakeException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			int code = 0;
			if(argv.size() == 1)
			{
				SSLProperties.getInstance().setSecureHandshakeException(bool, code, null);
			}
			else
			{
				code = Integer.valueOf(argv.get(1));
				if(argv.size() == 2)
				{
					SSLProperties.getInstance().setSecureHandshakeException(bool, code, null);
				}
				else
				{
					String message; 
					message = argv.get(2);	
					for(int idx = 3; idx < argv.size(); idx++){
						message += (" " + argv.get(idx));
					}
					SSLProperties.getInstance().setSecureHandshakeException(bool, code, message);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("SecureHandshakeExceptionの発生の有無を指定します。\r\n");
			print("	SecureHandshakeException <bool> <status> <message>\r\n");
			print("	bool：TRUEが指定された場合、SecureHandshakeExceptionが発生します。\r\n");
		}		
	}
	
	/**
	 * Flag then optional message on SSLProperties; the flag alone passes a null message.
	 */
	private class CommandIllegalCertificateException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			if(argv.size() == 1)
			{
				SSLProperties.getInstance().setIllegalCertificateException(bool, null);
			}
			else
			{
				String message; 
				message = argv.get(1);	
				for(int idx = 2; idx < argv.size(); idx++){
					message += (" " + argv.get(idx));
				}
				SSLProperties.getInstance().setIllegalCertificateException(bool, message);
			}
			return true;
		}
		public void Usage() throws IOException {
			print("IllegalCertificateExceptionの発生の有無を指定します。\r\n");
			print("	IllegalCertificateException <bool> <message>\r\n");
			print("	bool：TRUEが指定された場合、IllegalCertificateExceptionが発生します。\r\n");
		}		
	}

	/**
	 * Flag then optional message on ModuleProperties; the flag alone passes a null message.
	 */
	private class CommandTimerException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			if(argv.size() == 1)
			{
				ModuleProperties.getInstance().setTimerExcepiton(bool, null);
			}
			else
			{
				String message; 
				message = argv.get(1);	
				for(int idx = 2; idx < argv.size(); idx++){
					message += (" " + argv.get(idx));
				}
				ModuleProperties.getInstance().setTimerExcepiton(bool, message);
			}
			return true;
		}
		public void Usage() throws IOException {
			print("TimerExceptionの発生の有無を指定します。\r\n");
			print("	TimerException <bool> <message>\r\n");
			print("	bool：TRUEが指定された場合、TimerExceptionが発生します。\r\n");
		}		
	}

	/**
	 * Flag then optional message on ConnectionProperties; the flag alone passes a null message.
	 */
	private class CommandConnectionException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			if(argv.size() == 1)
			{
				ConnectionProperties.getInstance().setConnectionException(bool, null);
			}
			else
			{
				String message; 
				message = argv.get(1);	
				for(int idx = 2; idx < argv.size(); idx++){
					message += (" " + argv.get(idx));
				}
				ConnectionProperties.getInstance().setConnectionException(bool, message);
			}
			return true;
		}
		public void Usage() throws IOException {
			print("ConnectionExceptionの発生の有無を指定します。\r\n");
			print("	ConnectionException <bool> <message>\r\n");
			print("	bool：TRUEが指定された場合、ConnectionExceptionが発生します。\r\n");
		}		
	}

	/**
	 * The status defaults to 0 and the message to null, so the flag alone is the same as the flag
	 * followed by 0.
	 */
	private class CommandSessionException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			int status = 0;
			if(argv.size() == 1)
			{
				NetProperties.getInstance().setSessionException(bool, status, null);
			}
			else
			{
				status = Integer.valueOf(argv.get(1));
				if(argv.size() == 2)
				{
					NetProperties.getInstance().setSessionException(bool, status, null);
				}
				else
				{
					String message; 
					message = argv.get(2);	
					for(int idx = 3; idx < argv.size(); idx++){
						message += (" " + argv.get(idx));
					}
					NetProperties.getInstance().setSessionException(bool, status, message);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("SessionExceptionの発生の有無を指定します。\r\n");
			print("	sessionexception <bool> <status> <message>\r\n");
			print("	bool：TRUEが指定された場合、SessionExceptionが発生します。\r\n");
		}		
	}
	
	/**
	 * Same defaults as SessionException: status 0 and a null message when omitted.
	 */
	private class CommandMailException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			int status = 0;
			if(argv.size() == 1)
			{
				NetProperties.getInstance().setMailException(bool, status, null);
			}
			else
			{
				status = Integer.valueOf(argv.get(1));
				if(argv.size() == 2)
				{
					NetProperties.getInstance().setMailException(bool, status, null);
				}
				else
				{
					String message; 
					message = argv.get(2);	
					for(int idx = 3; idx < argv.size(); idx++){
						message += (" " + argv.get(idx));
					}
					NetProperties.getInstance().setMailException(bool, status, message);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("MailExceptionの発生の有無を指定します。\r\n");
			print("	mailexception <bool> <status> <message>\r\n");
			print("	bool：TRUEが指定された場合、MailExceptionが発生します。\r\n");
		}		
	}

	/**
	 * Same defaults as SessionException: status 0 and a null message when omitted.
	 */
	private class CommandShortMessageException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			int status = 0;
			if(argv.size() == 1)
			{
				NetProperties.getInstance().setShortMessageException(bool, status, null);
			}
			else
			{
				status = Integer.valueOf(argv.get(1));
				if(argv.size() == 2)
				{
					NetProperties.getInstance().setShortMessageException(bool, status, null);
				}
				else
				{
					String message; 
					message = argv.get(2);	
					for(int idx = 3; idx < argv.size(); idx++){
						message += (" " + argv.get(idx));
					}
					NetProperties.getInstance().setShortMessageException(bool, status, message);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("ShortMessageExceptionの発生の有無を指定します。\r\n");
			print("	shortmessageexception <bool> <status> <message>\r\n");
			print("	bool：TRUEが指定された場合、SessionExceptionが発生します。\r\n");
		}		
	}
	
	/**
	 * Same three forms on LocationProperties, with status 0 and a null message when omitted.
	 */
	private class CommandLocationException implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			boolean bool = Boolean.valueOf(argv.get(0));
			int status = 0;
			if(argv.size() == 1)
			{
				LocationProperties.getInstance().setLocationException(bool, status, null);
			}
			else
			{
				status = Integer.valueOf(argv.get(1));
				if(argv.size() == 2)
				{
					LocationProperties.getInstance().setLocationException(bool, status, null);
				}
				else
				{
					String message; 
					message = argv.get(2);	
					for(int idx = 3; idx < argv.size(); idx++){
						message += (" " + argv.get(idx));
					}
					LocationProperties.getInstance().setLocationException(bool, status, message);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("LocationExceptionの発生の有無を指定します。\r\n");
			print("	locationexception <bool> <status> <message>\r\n");
			print("	bool：TRUEが指定された場合、LocationExceptionが発生します。\r\n");
		}		
	}
	
	/**
	 * Looks up a session by its map key, then chooses the voice or packet path by whether the
	 * session's own destination is a telephone number; voice failures are only printed, while
	 * packet failures return false and end the terminal.
	 */
	private class CommandReceive implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			String dest = argv.get(0);
			if (!sessionMap.containsKey(dest)) {
				String buf = "セッション(" + dest + ")は存在しません";
				println(buf);
				return true;
			}
			
			Session s = sessionMap.get(dest);
			if(NetProperties.isTelephonNumber(s.getDestination())){
				try {
					VoiceControllerImpl voice = (VoiceControllerImpl)ModuleManager.getInstance().getVoiceController();
					// The cast holds because the voice branch is chosen only for telephone-number
					// destinations, which Send and onSend store as voice sessions.
					voice.receive((VoiceSession)s);
				} catch (ModuleException e) {
					e.printStackTrace();
				}
			}
			else{
				try {
					PacketControllerImpl packet = (PacketControllerImpl)ModuleManager.getInstance().getPacketController();
					packet.receive(s);
				} catch (SessionException e) {
					e.printStackTrace();
					return false;
				} catch (CommunicationFailureException e) {
					e.printStackTrace();
					return false;
				} catch (IllegalSettingException e) {
					e.printStackTrace();
					return false;
				} catch (ModuleException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("着信を行います\r\n");
			print("	receive <session>\r\n");
			print("	session: セッションを指定します。\n");
		}
	}
	
	/**
	 * A telephone-number argument goes to the voice controller, anything else to the packet
	 * controller; either way the session is registered in sessionMap before the call is offered,
	 * and dropped again if the controller refuses it.
	 */
	private class CommandSend implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			String to = argv.get(0);
			if(NetProperties.isTelephonNumber(to)){

				println("音声セッション：" + to);
				try {
					VoiceControllerImpl voice = (VoiceControllerImpl)ModuleManager.getInstance().getVoiceController();
					
					Session s;
					// Voice sessions are reused: sending again to a destination that already has
					// an entry offers the existing session instead of creating another.
					boolean isNew = !sessionMap.containsKey(to);
					if(!isNew){
						s = sessionMap.get(to);
					}
					else{
						s = voice.createSession(to);
						sessionMap.put(to, s);
					}
					// A refused call removes the entry only if this call created it, so an already
					// registered voice session stays in the map.
					if(!voice.incomingCall(s)){
						println("着信できません。");
						if(isNew){
							sessionMap.remove(to);
						}
					}
				} catch (SessionException e) {
					println("着信を拒否されました。");
				} catch (IllegalStateException e) {
					println("IllegalStateException");
					e.printStackTrace();
				} catch (ModuleException e) {
					e.printStackTrace();
				}
			}
			else{
				println("パケットセッション：" + to);
				try {
					PacketControllerImpl packet = (PacketControllerImpl)ModuleManager.getInstance().getPacketController();
					try {
						// Each packet send creates a fresh session and overwrites any entry under
						// the same destination.
						Session s = packet.createSession(to);
						sessionMap.put(to, s);
						if(!packet.incomingCall(s)){
							println("着信できません。");
							sessionMap.remove(to);
						}
					} catch (SessionException e) {
						println("着信を拒否されました。");
					}
				} catch (ModuleException e) {
					// A ModuleException from getting the packet controller returns false and so
					// ends the terminal.
					return false;
				}

			}
			return true;
		}
		public void Usage() throws IOException {
			print("発信を行います\r\n");
			print("	send <session>\r\n");
			print("	session: セッションを指定します。\r\n");
		}
	}

	/**
	 * The voice or packet choice here is made from the typed key, not from the session's
	 * destination as in Receive. The voice path does not remove the entry itself; onDisconnect
	 * below removes voice entries. The packet path removes the entry in finally whether
	 * disconnecting succeeded or threw.
	 */
	private class CommandDisconnect implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			String to = argv.get(0);
			if (!sessionMap.containsKey(to)) {
				String buf = "セッション(" + to + ")は存在しません";
				println(buf);
				return true;
			}
			
			Session s = sessionMap.get(to);
			if(NetProperties.isTelephonNumber(to)){
				try {
					VoiceControllerImpl v = (VoiceControllerImpl)ModuleManager.getInstance().getVoiceController();
					v.disconnect((VoiceSession)s);
				} catch (ModuleException e) {
					e.printStackTrace();
				} catch (SessionException e) {
					e.printStackTrace();
				}
			}
			else{
				try {
					PacketControllerImpl p = (PacketControllerImpl)ModuleManager.getInstance().getPacketController();
					p.disconnect(s);
				} catch (ModuleException e) {
					return false;
				} catch (SessionException e) {
					return false;
				} catch (CommunicationFailureException e) {
					return false;
				} finally{
					sessionMap.remove(to);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("切断を行います\r\n");
			print("	disconnect <session>\r\n");
			print("	session: セッションを指定します。\r\n");
		}
	}
	
	/**
	 * Only the first token is passed, so a message typed with spaces is cut at the first space;
	 * the boolean result is not acted on.
	 */
	private class CommandUSSDSend implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			String message = argv.get(0);
			if(!USSDFunctions.received(message)){
			}
			return true;
		}
		public void Usage() throws IOException {
			print("USSDの送信を行います\r\n");
			print("	ussdsend <message>\r\n");
			print("	message: メッセージ\r\n");
		}
	}

	/**
	 * Uses the voiceController field instead of fetching the controller again; an entry holding a
	 * packet session fails the cast with ClassCastException, which run() answers with usage.
	 */
	private class CommandGuidance implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			String to = argv.get(0);
			if (!sessionMap.containsKey(to)) {
				String buf = "セッション(" + to + ")は存在しません";
				println(buf);
				return true;
			}
			VoiceSession s = (VoiceSession)sessionMap.get(to);
			voiceController.guidance(s);				
			return true;
		}
		public void Usage() throws IOException {
			print("音声ガイダンスの送信を行います\r\n");
			print("	guidance <session>\r\n");
			print("	guidance: セッションを指定します。\r\n");
		}
	}

	/**
	 * Passes only the first token, described in usage as a file name; a DeviceException is
	 * reported by name and the terminal continues.
	 */
	private class CommandSMSSend implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() == 0){
				Usage();
				return true;
			}
			
			try {
				ShortMessageFunctions.receiveSMS(argv.get(0));
			} catch (DeviceException e) {
				println("DeviceException");
			}

			return true;
		}
		public void Usage() throws IOException {
			print("SMSの送信を行います\r\n");
			print("	smssend <filename>\r\n");
			print("	filename: ファイル名\r\n");
		}
	}

	/**
	 * Ignores its arguments and asks the I2C connection, found at index 2, for a slave on the
	 * first listed spec; a failed lookup returns false and ends the terminal, and an empty spec
	 * list throws IndexOutOfBoundsException, answered with usage by run().
	 */
	private class CommandI2CSend implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			I2CConnection i2cConnection;
			
			try {
				i2cConnection = (I2CConnection)ModuleManager.getInstance().getConnectionManager()
						.getConnection(2);
			} catch (IllegalArgumentException e) {
				return false;
			} catch (ModuleException e) {
				return false;
			}
			List<I2CSpec> i2cList = i2cConnection.getI2CSpec();
			try {
				i2cConnection.getI2CSlave(i2cList.get(0),0);
			} catch (IllegalStateException e) {
				println("I2Cデバイスはマスタとして登録されています。");
				return true;
			} catch (ConnectionException e) {
				return true;
			}
			return true;
		}
		public void Usage() throws IOException {
			print("I2Cクライアントへの送信を行います\r\n");
			print("	I2CSend\r\n");
		}
	}
	
	/**
	 * Three forms: no argument lists every channel as index:name:resolution, one argument also
	 * reads the channel's current value, and two arguments set a value.
	 */
	private class CommandAD implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			ADConverter adc;
			
			try {
				adc = (ADConverter)ModuleManager.getInstance().getConnectionManager()
						.getConnection(0);
			} catch (IllegalArgumentException e) {
				return false;
			} catch (ModuleException e) {
				return false;
			}
			
			List<ADChannel> chList = adc.getADChannelList();
			
			if(argv.size() == 0){
				for(int idx = 0; idx < chList.size(); idx++){
					ADChannel ch = chList.get(idx);
					println(String.valueOf(idx) + ":" +
							ch.getChannelName() + ":" +
							String.valueOf(ch.getResolution()));
				}
			}
			else{				
				// The channel argument is an index into chList, not a channel name; an index
				// outside the list throws and run() prints usage.
				int ch = Integer.valueOf(argv.get(0));
				
				if(argv.size() == 1){
					try {
						ADChannel channel = chList.get(ch);
						println(String.valueOf(ch) + ":" +
							channel.getChannelName() + ":" +
							String.valueOf(channel.getResolution()
							+ ":" + 
							String.valueOf(adc.getAD(channel))));

					} catch (ConnectionException e) {
						println("AD値の取得に失敗しました。");
					}
				}
				else{
					// Setting passes the raw index and value to ADConverterFunctions without
					// checking either against chList.
					int value = Integer.valueOf(argv.get(1));
					ADConverterFunctions.setAD(ch, value);
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("AD値のセットを行います。\r\n");
			print("	AD <ch> <value>\r\n");
			print("	<ch>：チャネル番号\r\n");
			print("	<value>：AD値\r\n");
		}
	}
	

	/**
	 * No argument lists the available input and output ports; one argument reads a port; two
	 * arguments set an input port's signal.
	 */
	private class CommandGPIO implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			GPIOConnection gpio;
			try {
				gpio = (GPIOConnection)ModuleManager.getInstance().getConnectionManager()
						.getConnection(1);
			} catch (IllegalArgumentException e2) {
				return false;
			} catch (ModuleException e2) {
				return false;
			}
			
			List<Integer> inPort = gpio.getAvailableInPort();
			List<Integer> outPort = gpio.getAvailableOutPort();
			
			if(argv.size() == 0){
				if(inPort.size() > 0){
					// Ports are printed comma-separated, e.g. "GPIO Inport : 1, 2"; the closing
					// line break comes only from the out-port branch, so with no output ports the
					// next output continues on the same line.
					print("GPIO Inport : " + String.valueOf(inPort.get(0)));
						
					for(int idx = 1; idx < inPort.size(); idx++){
						print(", " + String.valueOf(inPort.get(idx)));
					}
				}
				if(outPort.size() > 0){
					print("\r\nGPIO Outport : " + String.valueOf(outPort.get(0)));
						
					for(int idx = 1; idx < outPort.size(); idx++){
						print(", " + String.valueOf(outPort.get(idx)));
					}
					println("");
				}
			}
			else{
				int ch = Integer.valueOf(argv.get(0));
				
				if(argv.size() == 1){
					boolean signal;
					
					try {
						// contains(ch) autoboxes the int to Integer and compares by value; input
						// ports are checked first, and a port in neither list prints nothing.
						if(inPort.contains(ch)){
							signal = gpio.receiveControlSignal(ch);
							println("GPIO Inport[" + String.valueOf(ch) + "] = " + String.valueOf(signal));
						}
						else{
							if(outPort.contains(ch)){
								signal = gpio.getControlSignal(ch);
								println("GPIO Outport[" + String.valueOf(ch) + "] = " + String.valueOf(signal));
							}
						}
					} catch (ConnectionException e) {
						println("GPIO値の取得に失敗しました。");
					}
				}
				else{
					// Only input ports can be set; a value for an output port or an unknown port
					// is dropped without any message.
					boolean signal = Boolean.valueOf(argv.get(1));
					if(inPort.contains(ch)){
						GPIOFunctions.setReceiveControlSignal(ch, signal);
					}
				}
			}
			return true;
		}
		public void Usage() throws IOException {
			print("GPIOのポート値のセットを行います。\r\n");
			print("	GPIO <port> <signal>\r\n");
			print("	<port>：ポート番号\r\n");
			print("	<signal>：TRUE/FALSE\r\n");
		}
	}

	/**
	 * Takes no arguments; extra tokens are ignored.
	 */
	private class CommandSPIStart implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			SPIFunctions.start();
			return true;
		}
		public void Usage() throws IOException {
			print("SPI通信を開始します。\r\n");
			print("	SPIStart\r\n");
		}
	}

	/**
	 * Takes no arguments; extra tokens are ignored.
	 */
	private class CommandSPIStop implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			SPIFunctions.stop();
			return true;
		}
		public void Usage() throws IOException {
			print("SPI通信を停止します。\r\n");
			print("	SPIStart\r\n");
		}
	}

	/**
	 * Exactly six numeric tokens set the location, degree, minute and centisecond of latitude
	 * followed by the same three for longitude, e.g. "location 35 40 1234 139 45 5678"; any other
	 * count, including one to five or seven, only shows the current location.
	 */
	private class CommandLocation implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			if(argv.size() != 6){
				String message;
				LocationProperties location;
				
				location = LocationProperties.getInstance();
				Location loc = location.getLocation();
				Degree lat;
				Degree lon;
				lat = loc.getLatitude();
				lon = loc.getLongitude();
								
				// Each coordinate is shown as its three parts in the same order the setter takes
				// them, so the output can be typed back as arguments.
				message = "緯度: " + String.valueOf(lat.getDegreePart()) + ", " + String.valueOf(lat.getMinutePart()) + ", " + String.valueOf(lat.getCentisecondPart());
				println(message);
				
				message = "経度: " + String.valueOf(lon.getDegreePart()) + ", " + String.valueOf(lon.getMinutePart()) + ", " + String.valueOf(lon.getCentisecondPart());
				println(message);
				
				return true;
			}
			int degree;
			int minute;
			int centisecond;
			
			degree = Integer.valueOf(argv.get(0));
			minute = Integer.valueOf(argv.get(1));
			centisecond = Integer.valueOf(argv.get(2));
			Degree latitude = new Degree(degree, minute, centisecond);
			
			degree = Integer.valueOf(argv.get(3));
			minute = Integer.valueOf(argv.get(4));
			centisecond = Integer.valueOf(argv.get(5));
			Degree longitude = new Degree(degree, minute, centisecond);
			
			Location location = new Location(latitude, longitude);
			
			LocationProperties.getInstance().setLocation(location);
			
			return true;
		}
		public void Usage() throws IOException {
			print("現在位置の表示／設定を行います。\r\n");
			print("	location <latitude> <longitude>\r\n");
			print("	<latitude>:  緯度を指定します。\r\n");
			print("	<longitude>: 経度を指定します。\r\n");
		}
	}

	/**
	 * Asks location provider 2 for a location with accuracy 4 and reports only failure, seen as a
	 * null result; a ModuleException is printed and the terminal continues.
	 */
	private class CommandProvideLocation implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			LocationProviderImpl loc;
			int accuracy = 4;

			try {
				loc = (LocationProviderImpl)ModuleManager.getInstance().getLocationProvider(2);
			
				Location location = loc.ProvideLocation(accuracy);
				
				if(location == null){
					println("位置提供に失敗しました。");
				}
			} catch (ModuleException e) {
				e.printStackTrace();
			}
			return true;
		}
		public void Usage() throws IOException {
			print("位置提供を行います。\r\n");
			print("	providelocation\r\n");
		}
	}
	
	/**
	 * Shows or sets the provider's positioning status; the current status is read even when
	 * setting, and stays 0 if that read throws.
	 */
	private class CommandLocationStatus implements TerminalCommand {
		public boolean CommandProc(List<String> argv) throws IOException {
			LocationProviderImpl loc;
			int status = 0;
			
			try {
				status = ModuleManager.getInstance().getLocationProvider(2).getStatus();
			} catch (ModuleException e) {
				e.printStackTrace();
			} catch (LocationException e) {
				e.printStackTrace();
			}

			if (argv.size() == 0) {
				// ステータスを表示します。
				println("status = " + String.valueOf(status));
				return true;
			}
			
			// ステータスを設定します。
			status = Integer.valueOf(argv.get(0));
			try {
				loc = (LocationProviderImpl)ModuleManager.getInstance().getLocationProvider(2);
				// 設定可能な測位状態のみ受け付けます。
				switch(status){
				case 0:		// STATUS_IDLE
				case 1:		// STATUS_MESURMENT
				case 4:		// STATUS_EMERGENCY
					loc.setStatus(status);
					break;
				default:
					println("測位状態が間違っています。");
					Usage();
					break;
				}
			} catch (ModuleException e) {
				e.printStackTrace();
			}

			return true;
		}
		public void Usage() throws IOException {
			print("GPSの測位状態を表示／設定します。\r\n");
			print("	locationstatus <status>\r\n");
			print("	0:STATUS_IDLE\r\n");
			print("	1:STATUS_MESURMENT\r\n");
			print("	4:STATUS_EMERGENCY\r\n");
		}
	}


	/**
	 * Callbacks from both modem controllers; each identifies its controller with equals against
	 * the two fields and prints one event line. onSend is the only callback that adds to
	 * sessionMap and onDisconnect the only one that removes from it.
	 */
	private class TerminalSessionListener implements ModemControllerTerminalListener 
	{
		public void onSend(ModemController controller, Session session) 
		{
			if (controller.equals(voiceController)) {
				VoiceSession voiceSession = (VoiceSession) session;
				String dest = voiceSession.getDestination();
				println("音声発信：" + dest);
				// Stored under the destination, replacing any entry under that key, so Guidance,
				// Receive and Disconnect can then find it by that text.
				sessionMap.put(dest, (Session) voiceSession);				
			} 
			else if(controller.equals(packetController))
			{
				PacketSession packetSession = (PacketSession) session;
				String dest = packetSession.getDestination();
				println("パケット発信：" + dest);
				// PDP type 1 is read as IP settings and 0 as PPP settings, per the casts; a
				// session of any other type prints nothing more but is still stored. Each switch
				// prints a label with print and ends the line with println in its cases, so a
				// value outside those cases leaves the label's line open and the next output joins
				// it.
				if (packetSession.getPDPTypeInfo().getPDPType() == 1) {
					IPSettingInfo ipSettingInfo = (IPSettingInfo) packetSession.getPDPTypeInfo();
					print("IP:  autthentication = ");
					switch (ipSettingInfo.getIPAuthentication()) {
					case 0:
						println("NONE");
						break;
					case 1:
						println("CHAP");
						println("    username = " + ipSettingInfo.getUserName());
						println("    password = " + ipSettingInfo.getPassword());
						break;
					case 2:
						println("PAP");
						println("    username = " + ipSettingInfo.getUserName());
						println("    password = " + ipSettingInfo.getPassword());
						break;
					}
					print("    Allocating IP = ");
					switch (ipSettingInfo.getAllocatingIP()) {
					case 0:
						println("DYNAMIC");
						break;
					case 1:
						println("STATIC");
						println("    IP address = " + ipSettingInfo.getIPAddress());
						break;
					}
					print("    Allocating DNS = ");
					switch (ipSettingInfo.getAllocatingDNS()) {
					case 0:
						println("DYNAMIC");
						break;
					case 1:
						println("STATIC");
						println("    primary DNS   = " + ipSettingInfo.getPrimaryDNS());
						println("    secondary DNS = " + ipSettingInfo.getSecondaryDNS());
						break;
					}
				} else if (packetSession.getPDPTypeInfo().getPDPType() == 0) {
					PPPSettingInfo pppSettingInfo = (PPPSettingInfo) packetSession.getPDPTypeInfo();
					print("PPP: autthentication = ");
					switch (pppSettingInfo.getPPPAuthentication()) {
					case 0:
						println("NONE");
						break;
					case 1:
						println("CHAP");
						println("    username = " + pppSettingInfo.getUserName());
						println("    password = " + pppSettingInfo.getPassword());
						break;
					case 2:
						println("PAP");
						println("    username = " + pppSettingInfo.getUserName());
						println("    password = " + pppSettingInfo.getPassword());
						break;
					}
					print("    Allocating IP = ");
					switch (pppSettingInfo.getAllocatingIP()) {
					case 0:
						println("DYNAMIC");
						break;
					case 1:
						println("STATIC");
						println("    IP address = " + pppSettingInfo.getIPAddress());
						break;
					}
					print("    Allocating DNS = ");
					switch (pppSettingInfo.getAllocatingDNS()) {
					case 0:
						println("DYNAMIC");
						break;
					case 1:
						println("STATIC");
						println("    primary DNS   = " + pppSettingInfo.getPrimaryDNS());
						println("    secondary DNS = " + pppSettingInfo.getSecondaryDNS());
						break;
					}
				}
				// Stored after printing, replacing any packet or voice entry under the same
				// destination.
				sessionMap.put(dest, (Session) packetSession);				
			}
		}
		/**
		 *	ハンドラ：通信切断（接続中）時に通知される（発信/着信）
		 */
		public void onDisconnect(ModemController controller, Session session) 
		{
			if (controller.equals(voiceController))
			{
				VoiceSession voiceSession = (VoiceSession)session;
				String to = voiceSession.getDestination();
				println("音声切断：" + to);
				// Removal is by destination, so it removes whatever session is stored under that
				// key at this moment.
				sessionMap.remove(to);
			}
			else if(controller.equals(packetController))
			{
				PacketSession packetSession = (PacketSession)session;
				String to = packetSession.getDestination();
				println("パケット切断：" + to);
				sessionMap.remove(to);
			}
		}

		/**
		 * Only voice holds are reported; packet holds are ignored.
		 */
		public void onHold(ModemController controller, Session session) 
		{
			if (controller.equals(voiceController))
			{
				VoiceSession voiceSession = (VoiceSession)session;
				String from = voiceSession.getDestination();
				println("保留：" + from);
			}
			else if(controller.equals(packetController))
			{
			}
		}
		
		/**
		 * Prints the answering side's destination for either controller; the map is left
		 * unchanged.
		 */
		public void onReceive(ModemController controller, Session session) 
		{
			if (controller.equals(voiceController))
			{
				VoiceSession voiceSession = (VoiceSession)session;
				String from = voiceSession.getDestination();
				println("音声応答：" + from);				
			}
			else if(controller.equals(packetController))
			{
				PacketSession packetSession = (PacketSession)session;
				String from = packetSession.getDestination();
				println("パケット応答：" + from);
			}
		}

		/**
		 * Prints the destination and the DTMF digits received on a voice session; packet sessions
		 * are ignored.
		 */
		public void onDTMF(ModemController controller, Session session, String num) 
		{
			if (controller.equals(voiceController))
			{
				VoiceSession voiceSession = (VoiceSession)session;
				String from = voiceSession.getDestination();
				println("DTMF：" + from + "：" + num);
			}
			else if(controller.equals(packetController))
			{
			}
		}

		/**
		 * Only voice rejections are reported; the map entry is left unchanged.
		 */
		public void onReject(ModemController controller, Session session) {
			if (controller.equals(voiceController))
			{
				VoiceSession voiceSession = (VoiceSession)session;
				String from = voiceSession.getDestination();
				println("接続拒否：" + from);
			}
			else if(controller.equals(packetController))
			{
			}
		}
		
		/**
		 * Reported only for the voice controller; other controllers' calls are ignored.
		 */
		public void onSendAnswering(ModemController controller, Session session) 
		{
			
			if (controller.equals(voiceController))
			{
				VoiceSession voiceSession = (VoiceSession)session;
				String from = voiceSession.getDestination();
				println("留守番電話：" + from);
			}
		}
	}

	/**
	 * Prints each USSD message the USSD functions report, once the constructor has installed this
	 * listener.
	 */
	private class TerminalUSSDListener implements USSDServiceTerminalListener {
		public void onSend(String message) {
			println("USSD：" + message);
		}		
	}

	/**
	 * Forwards each log message to the terminal as one line; messages are dropped while port is
	 * null.
	 */
	public class LogMessageListener implements LogListener
	{
		public void onMessage( String message ) {
			println(message);
		}
	}
	
	/**
	 * Writes the text without a line ending. Synchronizing on this TerminalIF keeps output from
	 * the command thread and from listener callbacks from interleaving within a message; getBytes
	 * uses the platform default charset, so the Japanese messages are encoded by whatever that
	 * charset is.
	 */
	public void print(String message){
		if (port == null) return;
		synchronized(this)
		{
		try{
			port.getOutputStream().write(message.getBytes());
		}	catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends CRLF before taking the lock, so text and line end go out in a single write and
	 * cannot be split by another thread's output.
	 */
	public void println(String message)
	{
		if (port == null) return;
		message += "\r\n";
		synchronized(this)
		{
			try{
				port.getOutputStream().write(message.getBytes());
			}	catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Line editor and queue between the serial callback thread and run(): onReceived echoes
	 * keystrokes and builds a line in lineBuffer, and on carriage return hands a copy to write(),
	 * while read() blocks run() until pending holds a line. The two queue methods synchronize on
	 * this listener; lineBuffer and curPos are touched only by onReceived.
	 */
	private class TerminalMessageListener implements SerialListener
	{
		/**
		 * Holds at most BUFFERSIZE bytes of the current line; characters typed once it is full are
		 * neither stored nor echoed.
		 */
		private byte[] lineBuffer = new byte[BUFFERSIZE];
		/**
		 * Receives the bytes that follow ESC; the same array is reused for every sequence.
		 */
		private byte[] escapeBuffer = new byte[2];
		private static final int BUFFERSIZE = 256;
		/**
		 * Number of bytes in lineBuffer, and so the column at which the next character is stored;
		 * reset to 0 after each completed line.
		 */
		private int curPos = 0;
		/**
		 * Newest line at index 0, trimmed to MAX_HISTORY entries by dropping the oldest.
		 */
		private ArrayList<String> history = new ArrayList<String>();
		/**
		 * FIFO of completed lines waiting for run(): write() appends at the end and read() removes
		 * from the front.
		 */
		private ArrayList<String> pending = new ArrayList<String>();
		private final static int MAX_HISTORY = 256;
		/**
		 * Each call returns the oldest line not yet read, blocking until write() supplies one.
		 * Interruption returns null, which run() takes as the signal to leave the command loop.
		 */
		public synchronized String read()
		{
			try 
			{
				while (pending.isEmpty()) {
					wait();
				}
			} catch (InterruptedException e) 
			{
				return null;
			}
			return pending.remove(0);
		}
		/**
		 * notifyAll wakes a thread waiting in read(), whose while loop rechecks pending after it
		 * wakes.
		 */
		public synchronized void write(String line) 
		{
			pending.add(line);
			notifyAll();
		}
		
		/**
		 * Handles the bytes available on the port until read returns 0 or less, so a 0 byte ends
		 * handling of the current batch and -1 marks end of stream.
		 */
		public void onReceived(Serial port)
		{
			InputStream in = port.getInputStream();
			OutputStream out = port.getOutputStream();
			try {
				int c;
				while ( (c = in.read()) > 0 ) 
				{
					String lineCopy;
					switch ( c )
					{
					case 8:
					    // バックスペース
						if ( curPos > 0 ) 
						{
							--curPos;
							// Backspace, space, backspace erases the last echoed character on the
							// screen; at position 0 nothing is echoed and the buffer is unchanged.
							out.write( 8 ); 
							out.write( 32 ); 
							out.write( 8 ); 
						}
						break;
					case 9:
					    // タブ
						break;
					case 13:
						// 改行
						if ( curPos > 0 ) 
						{
							// Enter with an empty buffer is ignored and not echoed, so run() never
							// receives an empty line; line feed bytes are below 32 and are dropped
							// by the default branch, so only carriage return ends a line.
							lineCopy = new String( lineBuffer, 0, curPos );
							this.write( lineCopy );
							// The line is queued for run() before it enters the history, so the
							// command can start while the echo below is still being written.
							history.add(0, lineCopy);
							if(history.size() > MAX_HISTORY)
							{
								history.remove(history.size() - 1);
							}
							// CR LF is echoed after the line is accepted so the terminal moves to
							// a fresh line.
							out.write( 13 ); 
							out.write( 10 ); 
							curPos = 0;
						}
						break;
					case 27:
						// エスケープ
						// エスケープシーケンスは、とりあえず捨てる
						in.read(escapeBuffer);
						// ESC [ followed by a byte from 65 to 68, the ASCII letters A to D, is a
						// cursor-key sequence; all four are recognized and then ignored, as is
						// anything else that follows ESC.
						if(escapeBuffer[0] == (byte)91)
						{
							switch(escapeBuffer[1])
							{
							case 65:
								// up
								break;
							case 66:
								// down
								break;
							case 67:
								// right
								break;
							case 68:
								// left
								break;
							}
						}
						break;
					// Only bytes 32 to 127 are stored and echoed, so the line built from
					// lineBuffer is plain ASCII; other control bytes such as tab fall through
					// without effect.
					default:
						// 表示可能なのは32-127
						if(c >= 32 && c <= 127)
						{
							// バッファに収まらない文字は捨てる
							if ( curPos < BUFFERSIZE ) 
							{
								lineBuffer[curPos++] = (byte)c;
								out.write( c ); 
							}
						}
						break;
					}	
				}
			}catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		/**
		 * Changes in the port's ER status need no handling by the terminal, so this callback does
		 * nothing.
		 */
		public void onChangedERStatus(Serial port, boolean enable)
		{
		}
	}

}
