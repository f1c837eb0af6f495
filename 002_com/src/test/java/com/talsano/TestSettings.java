/*
 * Saves each settings file's old bytes into a map, then writes the FILES text over it and empties
 * the I2C input file. One shutdown hook then replays that map, deletes the data folder, and
 * removes the folders this run created. The installed flag makes later calls in the same JVM
 * return at once.
 */
package com.talsano;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The code reads fixed /nano/properties/*.pro files, once per JVM. Every test class calls install()
 * first: the files below replace whatever is there for the test run, and are put back (or removed)
 * when the JVM ends. Data goes under /nano/test-002/.
 */
public final class TestSettings {
	public static final String DIR = "/nano/test-002/";
	public static final String I2C_IN = DIR + "i2cin.txt";
	public static final String I2C_OUT = DIR + "i2cout.txt";

	/**
	 * Each row is a file name under /nano/properties and its whole ASCII content. The SMS, FFS and
	 * I2C paths in it must match the constants above, which the tests read directly.
	 */
	private static final String[][] FILES = {
		{"system.pro", "TERMINALPORT=COM9\nLOGGING=FALSE\n"},
		{"module.pro", "SIGNALSTATUS=3\nRECVPOWER=50\nUIM=TRUE\n"},
		{"net.pro", "SMSDIR=" + DIR + "sms/\n"},
		{"location.pro", "METHOD=STANDARD,STANDALONE,AUTO\nGPS=TRUE\nLATITUDE=35,40,2485\nLONGITUDE=139,44,2542\n"},
		{"io.pro", "FFSDIR=" + DIR + "ffs/\nDLDIR=" + DIR + "dl/\nAPPDIR=" + DIR + "app/\nNVMDIR=" + DIR + "\n"},
		{"connection.pro", "UART00=COM8\nUART00SPEC=9600,115200\nUSB00=COM9\nUSB00SPEC=9600\nENABLESERIAL=UART00\n"
			+ "I2CDEVICENAME=I2C0\nI2CMODE=MASTER,SLAVE\nI2CADDRESSSIZE=7\nI2CSPEED=100000,400000\n"
			+ "I2CINPUT=" + I2C_IN + "\nI2COUTPUT=" + I2C_OUT + "\nI2CSLAVEADDR=80\n"
			+ "GPIOINPORT=1,2\nGPIOOUTPORT=3\n"},
	};

	private static boolean installed = false;

	private TestSettings() {
	}

	public static synchronized void install() throws IOException {
		if (installed) {
			return;
		}
		final File props = new File("/nano/properties");
		// Both checks come before mkdirs, so the hook removes only folders this run made.
		// File.delete on a folder succeeds only once the folder is empty.
		final boolean madeNano = !new File("/nano").exists();
		final boolean madeProps = !props.exists();
		props.mkdirs();
		final Map<File, byte[]> saved = new HashMap<File, byte[]>();
		for (String[] f : FILES) {
			File file = new File(props, f[0]);
			// A null value marks a file that did not exist, so the hook deletes it instead of
			// writing it back.
			saved.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
			Files.write(file.toPath(), f[1].getBytes(StandardCharsets.US_ASCII));
		}
		new File(DIR).mkdirs();
		// The input file is emptied once per JVM; tests append to it afterwards.
		Files.write(new File(I2C_IN).toPath(), new byte[0]);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				for (Map.Entry<File, byte[]> e : saved.entrySet()) {
					try {
						if (e.getValue() == null) {
							e.getKey().delete();
						} else {
							Files.write(e.getKey().toPath(), e.getValue());
						}
					} catch (IOException ignored) {
					}
				}
				delete(new File(DIR));
				if (madeProps) {
					props.delete();
				}
				if (madeNano) {
					new File("/nano").delete();
				}
			}
		});
		// Set only after every step has succeeded, so an IOException part-way leaves it false.
		installed = true;
	}

	/**
	 * Depth-first: children are removed before their folder, since File.delete will not remove a
	 * non-empty folder.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
