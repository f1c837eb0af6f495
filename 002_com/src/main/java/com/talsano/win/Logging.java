/*
 * Queues timestamped trace records in memory and writes them to a log file from one background
 * thread. Callers use put or a putMethod overload, which formats "<caller class> name(args)" and
 * appends it to a list shared under the instance lock. run opens the file named by
 * SystemProperties, polls get every 200 ms and writes each record. Every queueing call first
 * checks the SystemProperties logging flag, so with logging off nothing is queued and start does
 * not launch the thread. stopLogging interrupts the thread, which drains the queue, then flushes
 * and closes the file; printTerminalMessage goes to a LogListener instead of the file.
 */
package com.talsano.win;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A Thread subclass whose run loop is the file writer; getInstance creates a single instance
 * lazily.
 */
public class Logging extends Thread {

	private static Logging instance = null;
	/**
	 * Static, but created by the private constructor, so it exists only after the first
	 * getInstance call; put and get guard it with the instance lock.
	 */
	private static List<String> messageList = null;
	/**
	 * Receiver for printTerminalMessage; while it is null those messages are dropped.
	 */
	private LogListener logListener = null;

	private Logging() {
		super();
		messageList = new ArrayList<String>();
	}

	/**
	 * Synchronized so that two first callers cannot build two instances, each replacing the static
	 * messageList.
	 */
	public static synchronized Logging getInstance() {
		if(instance == null) {
			instance = new Logging();
		}

		return instance;
	}

	/**
	 * Writes the method name followed by " : " and a free-form message; put then adds the
	 * timestamp and newline.
	 */
	public void putMethodMessage(Object caller, String methodName, String message) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		String messageBuf = message;
		if(messageBuf == null) {
			messageBuf = "null";
		}

		// Class.toString adds a "class " prefix, so a record reads like "class
		// com.talsano.win.Foo init() : null" when message is null. A null caller throws
		// NullPointerException.
		put(new String(caller.getClass() + " " + methodName + "() : " + messageBuf));
	}

	/**
	 * With no parameters the record ends in empty parentheses, e.g. "class com.talsano.win.Foo
	 * close()".
	 */
	public void putMethod(Object caller, String methodName) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		put(new String(caller.getClass() + " " + methodName + "()"));
	}

	/**
	 * Each overload with arguments joins them with commas and no spaces, printing a null argument
	 * as null; putMethod(this, "open", "a", null) would need the two-argument form and gives
	 * "class com.talsano.win.Foo open(a,null)".
	 */
	public void putMethod(Object caller, String methodName, String param1) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		String param1Buf = param1;
		if(param1Buf == null) {
			param1Buf = "null";
		}

		put(new String(caller.getClass() + " " + methodName + "(" + param1Buf + ")"));
	}

	public void putMethod(Object caller, String methodName, String param1, String param2) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		String param1Buf = param1;
		if(param1Buf == null) {
			param1Buf = "null";
		}

		String param2Buf = param2;
		if(param2Buf == null) {
			param2Buf = "null";
		}

		put(new String(caller.getClass() + " " + methodName + "(" + param1Buf + "," + param2Buf + ")"));
	}

	public void putMethod(Object caller, String methodName, String param1, String param2, String param3) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		String param1Buf = param1;
		if(param1Buf == null) {
			param1Buf = "null";
		}

		String param2Buf = param2;
		if(param2Buf == null) {
			param2Buf = "null";
		}

		String param3Buf = param3;
		if(param3Buf == null) {
			param3Buf = "null";
		}

		put(new String(caller.getClass() + " " + methodName + "(" + param1Buf + "," + param2Buf + "," + param3Buf + ")"));
	}

	public void putMethod(Object caller, String methodName, String param1, String param2, String param3, String param4) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		String param1Buf = param1;
		if(param1Buf == null) {
			param1Buf = "null";
		}

		String param2Buf = param2;
		if(param2Buf == null) {
			param2Buf = "null";
		}

		String param3Buf = param3;
		if(param3Buf == null) {
			param3Buf = "null";
		}

		String param4Buf = param4;
		if(param4Buf == null) {
			param4Buf = "null";
		}

		put(new String(caller.getClass() + " " + methodName + "(" + param1Buf + "," + param2Buf + "," + param3Buf + "," + param4Buf + ")"));
	}

	public void putMethod(Object caller, String methodName, String param1, String param2, String param3, String param4, String param5) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		String param1Buf = param1;
		if(param1Buf == null) {
			param1Buf = "null";
		}

		String param2Buf = param2;
		if(param2Buf == null) {
			param2Buf = "null";
		}

		String param3Buf = param3;
		if(param3Buf == null) {
			param3Buf = "null";
		}

		String param4Buf = param4;
		if(param4Buf == null) {
			param4Buf = "null";
		}

		String param5Buf = param5;
		if(param5Buf == null) {
			param5Buf = "null";
		}

		put(new String(caller.getClass() + " " + methodName + "(" + param1Buf + "," + param2Buf + "," + param3Buf + "," + param4Buf + "," + param5Buf + ")"));
	}

	public void putMethod(Object caller, String methodName, String param1, String param2, String param3, String param4, String param5, String param6) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		String param1Buf = param1;
		if(param1Buf == null) {
			param1Buf = "null";
		}

		String param2Buf = param2;
		if(param2Buf == null) {
			param2Buf = "null";
		}

		String param3Buf = param3;
		if(param3Buf == null) {
			param3Buf = "null";
		}

		String param4Buf = param4;
		if(param4Buf == null) {
			param4Buf = "null";
		}

		String param5Buf = param5;
		if(param5Buf == null) {
			param5Buf = "null";
		}

		String param6Buf = param6;
		if(param6Buf == null) {
			param6Buf = "null";
		}

		put(new String(caller.getClass() + " " + methodName + "(" + param1Buf + "," + param2Buf + "," + param3Buf + "," + param4Buf + "," + param5Buf + "," + param6Buf + ")"));
	}

	public void putMethod(Object caller, String methodName, String param1, String param2, String param3, String param4, String param5, String param6, String param7) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		String param1Buf = param1;
		if(param1Buf == null) {
			param1Buf = "null";
		}

		String param2Buf = param2;
		if(param2Buf == null) {
			param2Buf = "null";
		}

		String param3Buf = param3;
		if(param3Buf == null) {
			param3Buf = "null";
		}

		String param4Buf = param4;
		if(param4Buf == null) {
			param4Buf = "null";
		}

		String param5Buf = param5;
		if(param5Buf == null) {
			param5Buf = "null";
		}

		String param6Buf = param6;
		if(param6Buf == null) {
			param6Buf = "null";
		}

		String param7Buf = param7;
		if(param7Buf == null) {
			param7Buf = "null";
		}

		put(new String(caller.getClass() + " " + methodName + "(" + param1Buf + "," + param2Buf + "," + param3Buf + "," + param4Buf + "," + param5Buf + "," + param6Buf + "," + param7Buf + ")"));
	}

	/**
	 * Eight strings is the longest overload; the concatenation spans two lines but yields one
	 * record.
	 */
	public void putMethod(Object caller, String methodName, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		String param1Buf = param1;
		if(param1Buf == null) {
			param1Buf = "null";
		}

		String param2Buf = param2;
		if(param2Buf == null) {
			param2Buf = "null";
		}

		String param3Buf = param3;
		if(param3Buf == null) {
			param3Buf = "null";
		}

		String param4Buf = param4;
		if(param4Buf == null) {
			param4Buf = "null";
		}

		String param5Buf = param5;
		if(param5Buf == null) {
			param5Buf = "null";
		}

		String param6Buf = param6;
		if(param6Buf == null) {
			param6Buf = "null";
		}

		String param7Buf = param7;
		if(param7Buf == null) {
			param7Buf = "null";
		}

		String param8Buf = param8;
		if(param8Buf == null) {
			param8Buf = "null";
		}

		put(new String(caller.getClass() + " " + methodName + "(" + param1Buf + "," + param2Buf + "," + param3Buf + "," + param4Buf + "," +
							param5Buf + "," + param6Buf + "," + param7Buf + "," + param8Buf + ")"));
	}

	/**
	 * Ignores the logging flag and the queue: the message goes straight to the listener on the
	 * caller's thread.
	 */
	public void printTerminalMessage(String message){
		if(logListener != null){
			logListener.onMessage(message);
		}
	}

	/**
	 * Producer side, callable from any thread; the record is built before taking the lock.
	 */
	public void put(String message) {
		if(SystemProperties.getInstance().getLogging() == false) {
			return;
		}

		Date date = new Date();
		// Prefixes milliseconds since the epoch, so a record reads like "1234:class
		// com.talsano.win.Foo open()" plus a newline, which lets run write records back to back.
		StringBuilder strBuilder = new StringBuilder(Long.toString(date.getTime()));
		strBuilder.append(":");
		strBuilder.append(message);
		strBuilder.append("\n");
		String recordBuf = strBuilder.toString();

		// Only the list update is locked, so concurrent callers wait just for the add, not for
		// formatting.
		synchronized(this) {
			messageList.add(recordBuf);
		}
	}

	/**
	 * Consumer side: removes and returns the oldest record, giving first-in first-out order.
	 * Returns null both when the list is empty and when logging is off, and run treats either as
	 * nothing to write.
	 */
	public String get() {
		if(SystemProperties.getInstance().getLogging() == false) {
			return null;
		}

		String message = null;

		synchronized(this) {
			if (messageList.size() > 0) {
				message = messageList.get(0);
				// ArrayList.remove(0) shifts the remaining records down, costing time in
				// proportion to the queue length.
				messageList.remove(0);
			}
		}

		return message;
	}

	@Override
	public void start() {
		// With logging off the thread is never started, so stopLogging() has nothing to end.
		if(SystemProperties.getInstance().getLogging()) {
			super.start();
		}
	}

	/**
	 * Only sets the interrupt flag; run notices it at its next sleep, after writing whatever it
	 * dequeues before then.
	 */
	public void stopLogging() {
		interrupt();
	}

	public void setLogListener(LogListener listener){
		logListener = listener;
	}

	@Override
	public void run() {
		// The path is read once, when the thread begins running.
		String fileName = SystemProperties.getInstance().getLogPath();
		File file = new File(fileName);
		if (!file.exists()) {
			try {
				// A failure here is only printed; whether the thread goes on depends on the open
				// below.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream out = null;
		try {
			// Opened without append, so any earlier contents of the file are replaced.
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			// If the file cannot be opened the thread ends at once and writes nothing.
			return;
		}

		while(true) {
			String message = get();

			if(message == null) {
				try {
					// With nothing queued, waits 200 ms before polling again, so a record reaches
					// the file up to about 200 ms after put.
					sleep(200);
				} catch(InterruptedException e) {
					// write out the messages still queued before closing
					while(true) {
						String nMessage = get();
						if(nMessage == null) {
							break;
						} else {
							try {
								// getBytes encodes with the platform default charset.
								out.write(nMessage.getBytes());
							} catch(IOException e1) {
								e1.printStackTrace();
								break;
							}
						}
					}
					// Leaves the outer loop so that the stream is flushed and closed below.
					break;
				}
			} else {
				try {
					out.write(message.getBytes());
				} catch(IOException e) {
					e.printStackTrace();
					// A write failure stops the writer; the stream is still flushed and closed
					// below.
					break;
				}
			}
		}

		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
