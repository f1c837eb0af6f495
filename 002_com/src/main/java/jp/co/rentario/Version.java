package jp.co.rentario;

/**
 * Version of the SDK, shown in the terminal banner, and of this runtime (the PC emulator of the
 * module), shown by the terminal's LOCALVERSION command.
 */
public final class Version {
	/** SDK release; the build's version (root pom.xml) */
	private static final String VERSION = "1.0";
	/** This runtime, built with that SDK release */
	private static final String LOCAL_VERSION = "um03koVM emulator " + VERSION;

	private Version() {
	}

	public static String getVersion() {
		return VERSION;
	}

	public static String getLocalVersion() {
		return LOCAL_VERSION;
	}
}
