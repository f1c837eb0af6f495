/*
 * Holds the fixed mail limits in one lazily created singleton, with synchronized creation; Mail's
 * setters read it to cap the number of addresses and the lengths of addresses and subject.
 */
package com.talsano.module.net;

/**
 * Indicates the settings required for a mail service.
 */
public class MailSettingInfo {

	private static MailSettingInfo settings = null;

	private MailSettingInfo() {
	}

	static synchronized public MailSettingInfo getInstance() {
		if (settings == null) {
			settings = new MailSettingInfo();
		}
		return settings;
	}

	public int getNumOfToAddress() {
		return numOfToAddress;
	}

	public int getNumOfCcAddress() {
		return numOfCcAddress;
	}

	public int getNumOfBccAddress() {
		return numOfBccAddress;
	}

	public int getSubjectSize() {
		return subjectSize;
	}

	public int getAddressSize() {
		return addressSize;
	}

	public int getBodySize() {
		return 1024 * 10;
	}

	private int numOfToAddress = 5;
	private int numOfCcAddress = 5;
	private int numOfBccAddress = 5;
	/**
	 * Mail.setSubject rejects a subject when its length times two exceeds this minus two, so 63
	 * characters pass (126) and 64 fail (128).
	 */
	private int subjectSize = 128;
	/**
	 * Mail's setters pass this minus one to the validator, allowing 256.
	 */
	private int addressSize = 256 + 1;
}
