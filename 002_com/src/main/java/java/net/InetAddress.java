/*
 * Holds a four-byte IPv4 address and turns a host name or dotted-decimal text into one, first
 * through a native lookup and then by parsing the text directly. The bytes are stored signed, so
 * reads that need 0 to 255 mask with 0xff. Equality and hash code depend only on the four bytes.
 */
package java.net;

import jp.co.belsabex.avm.CString;

public class InetAddress {

	static final InetAddress INADDR_ANY;

	private final static int length = 4;
	byte[] address;

	private native static int nativeGetHostByName(byte[] hostname, byte[] ip);

	private InetAddress() {
		address = new byte[length];
	}

	static {
		INADDR_ANY = new InetAddress();
	}

	public byte[] getAddress() {
		return address;
	}

	public static InetAddress getByAddress(byte[] addr) {
		InetAddress ia = new InetAddress();
		// Copies exactly four bytes, so a longer array is cut to its first four and a shorter one
		// makes arraycopy throw.
		System.arraycopy(addr, 0, ia.address, 0, length);
		return ia;
	}

	/**
	 * アドレス文字列から、バイト配列に変換を行う
	 */
	private static boolean fromDirectIPString(String address, byte[] dest) {
		int accumul = 0;
		int digits = 0;
		int size = 0;

		int length = address.length();
		for (int i = 0; i < length; i++) {
			char c = address.charAt(i);
			if ('0' <= c && c <= '9') {
				accumul = accumul * 10 + (c - '0');
				digits++;
			} else if (c == '.' && (0 < digits && digits < 4) && (size < 3)
					&& (accumul < 256)) {
				dest[size++] = (byte) accumul;
				accumul = 0;
				digits = 0;
			} else {
				return false;
			}
		}

		// 変換エラーチェック
		if ((size != 3) || !(0 < digits && digits < 4) || (accumul >= 256)) {
			return false;
		}

		dest[size] = (byte) accumul;
		return true;
	}

	public static InetAddress getByName(String hostname)
			throws UnknownHostException {
		InetAddress ret = new InetAddress();

		// The && runs the text parse only when the native lookup returns -1, and only both failing
		// throws.
		if ((nativeGetHostByName(CString.toCString(hostname), ret.address) == -1)
				&& (!fromDirectIPString(hostname, ret.address))) {
			throw new UnknownHostException();
		}

		return ret;
	}

	public String getHostAddress() {
		// Masking makes a stored byte of -64 print as 192.
		return "" + (((int) address[0]) & 0x00ff) + "."
				+ (((int) address[1]) & 0x00ff) + "."
				+ (((int) address[2]) & 0x00ff) + "."
				+ (((int) address[3]) & 0x00ff);
	}

	public static InetAddress getLocalHost() throws UnknownHostException {

		String hostname = nativeGetHostName();

		if (hostname == null) {
			throw new UnknownHostException();
		}

		return getByName(hostname);
	}

	private native static String nativeGetHostName();

	public boolean equals(Object obj) {
		try {
			InetAddress addr = (InetAddress) obj;
			byte[] addr1 = addr.address;
			byte[] addr2 = address;

			return ((addr1[0] == addr2[0]) && (addr1[1] == addr2[1])
					&& (addr1[2] == addr2[2]) && (addr1[3] == addr2[3]));
		} catch (ClassCastException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
	}

	public int hashCode() {
		return ((address[0] & 0xff) << 24) | ((address[1] & 0xff) << 16)
				| ((address[2] & 0xff) << 8) | (address[3] & 0xff);
	}

	public String toString() {
		return getHostAddress();
	}
}
