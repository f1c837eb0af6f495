package com.talsano.module.net;

import com.talsano.util.StringUtil;
import com.talsano.validator.MailAddressValidator;
import com.talsano.validator.Validator;
import com.talsano.win.SDKProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A mail with its addresses, subject and body.
 */
public class Mail {

	/* The address from which the mail is sent. */
	private String fromAddress = null;

	/* The address to which the mail is sent. */
	private List<String> toAddress = null;

	/* The address to which a copy of the mail is sent. */
	private List<String> ccAddress = null;

	/* The address to which the blind copy of the mail is sent. */
	private List<String> bccAddress = null;

	/* The subject name of the mail. */
	private String subject = null;

	/* The body of the mail. */
	private String body = null;

	/**
	 * Initializes a new instance of the Mail class.
	 */
	public Mail() {
	}

	/**
	 * Initializes a new instance of the Mail class with the specified sender's
	 * address and recipient's address.
	 * 
	 * @param fromAddress
	 *            The Mail from address.
	 * @param toAddresses
	 *            The Mail to address.
	 */
	public Mail(String fromAddress, List<String> toAddresses) {
		// Checked here because setToAddresses accepts null and clears the list, but this
		// constructor requires a list. An empty list is accepted and leaves the To list unset.
		if (toAddresses == null) {
			throw new NullPointerException("toAddresses is null.");
		}
		// A null sender is allowed; only a non-null sender is validated.
		setFromAddress(fromAddress);
		setToAddresses(toAddresses);
	}

	/**
	 * Gets the From address (the address from which the mail is sent) of this
	 * mail. If the address is not set, null is returned.
	 * 
	 * @return The address from which the mail is sent.
	 */
	public String getFromAddress() {
		return fromAddress;
	}

	/**
	 * Gets the To address (the address to which the mail is sent) of this
	 * mail. If the address is not set, an empty list is returned.
	 * 
	 * @return The address to which the mail is sent.
	 */
	public List<String> getToAddresses() {
		// When set, the stored list itself is returned, so changes by the caller alter this mail.
		// When unset, a new empty list is returned, and adding to it has no effect.
		return toAddress != null ? toAddress : new ArrayList<String>();
	}

	/**
	 * Gets the CC address (the address to which a copy of the mail is sent) of
	 * this mail. If the address is not set, an empty list is returned.
	 * 
	 * @return The address to which the mail is sent.
	 */
	public List<String> getCcAddresses() {
		return ccAddress != null ? ccAddress : new ArrayList<String>();
	}

	/**
	 * Gets the BCC address (the address to which the blind copy of the mail is
	 * sent) of this mail. If the address is not set, an empty list is returned.
	 * 
	 * @return The address to which the mail is sent.
	 */
	public List<String> getBccAddresses() {
		return bccAddress != null ? bccAddress : new ArrayList<String>();
	}

	/**
	 * Gets the subject name of this mail. If the subject is not set, null is
	 * returned.
	 * 
	 * @return The subject name.
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Gets the body of this mail. If the body is not set, null is returned.
	 * 
	 * @return The body.
	 */
	public String getBody() {
		return body;
	}

	/**
	 * Sets the address from which a mail is sent.
	 * 
	 * @param fromAddress
	 *            The address from which the mail will be sent.
	 */
	public void setFromAddress(String fromAddress) {
		if (fromAddress != null) {
			// The limit passed is getAddressSize() - 1, for example 257 - 1 = 256.
			MailAddressValidator v = new MailAddressValidator(false,
					(MailSettingInfo.getInstance().getAddressSize() - 1), false);
			if (!v.validate(fromAddress)) {
				throw new IllegalArgumentException(
						"fromAddress is invalid or too long.");
			}
			// A copy of the checked string is stored.
			this.fromAddress = new String(fromAddress);
		} else {
			this.fromAddress = null;
		}
	}

	/**
	 * Sets the address to which a mail is sent.
	 * 
	 * @param toAddresses
	 *            The address to which a mail will be sent.(Maximum 5 addrresses)
	 */
	public void setToAddresses(List<String> toAddresses) {
		// Cleared first, so a null argument, or an exception thrown below, leaves the To list
		// unset rather than keeping the previous one.
		this.toAddress = null;
		if (toAddresses != null) {
			// At most getNumOfToAddress() entries are allowed, which is 5 with the current
			// settings.
			if (toAddresses.size() > MailSettingInfo.getInstance()
					.getNumOfToAddress()) {
				throw new IllegalArgumentException(
						"There are too many toAddresses.");
			}
			Validator v = new MailAddressValidator(true,
					MailSettingInfo.getInstance().getAddressSize() - 1, true);
			for (String toAddress : toAddresses) {
				// An entry that StringUtil.isEmpty reports raises NullPointerException, not
				// IllegalArgumentException.
				if (StringUtil.isEmpty(toAddress)) {
					throw new NullPointerException("toAddresses is null.");
				}
				if (!v.validate(toAddress)) {
					throw new IllegalArgumentException(
							"toAddresses is invalid or too long.");
				}
			}

			// Every entry is validated before anything is stored, so a failure never leaves a
			// partial list. An empty list leaves the field null, so saveToFile writes no TO line.
			if (toAddresses.size() == 0) {
				return;
			}

			this.toAddress = new ArrayList<String>();
			for (String toAddress : toAddresses) {
				this.toAddress.add(new String(toAddress));
			}
		}
	}

	/**
	 * Sets the address to which a copy of the mail is sent.
	 * 
	 * @param ccAddresses
	 *            The address to which a mail is sent.(Maximum 5 addrresses)
	 */
	public void setCcAddresses(List<String> ccAddresses) {
		// Same rules as setToAddresses, with the limit taken from getNumOfCcAddress().
		this.ccAddress = null;
		if (ccAddresses != null) {
			if (ccAddresses.size() > MailSettingInfo.getInstance()
					.getNumOfCcAddress()) {
				throw new IllegalArgumentException(
						"There are too many ccAddresses.");
			}
			Validator v = new MailAddressValidator(true,
					MailSettingInfo.getInstance().getAddressSize() - 1, true);
			for (String ccAddress : ccAddresses) {
				if (StringUtil.isEmpty(ccAddress)) {
					throw new NullPointerException(
							"ccAddress is null.");
				}
				if (!v.validate(ccAddress)) {
					throw new IllegalArgumentException(
							"ccAddress is invalid or too long.");
				}
			}

			if (ccAddresses.size() == 0) {
				return;
			}
			this.ccAddress = new ArrayList<String>();
			for (String ccAddress : ccAddresses) {
				this.ccAddress.add(new String(ccAddress));
			}
		}
	}

	/**
	 * Sets the address to which the blind copy of the mail is sent.
	 * 
	 * @param bccAddresses
	 *            The address to which a mail is sent. (Maximum 5 addrresses)
	 */
	public void setBccAddresses(List<String> bccAddresses) {
		// Same rules as setToAddresses, with the limit taken from getNumOfBccAddress().
		this.bccAddress = null;
		if (bccAddresses != null) {
			if (bccAddresses.size() > MailSettingInfo.getInstance()
					.getNumOfBccAddress()) {
				throw new IllegalArgumentException(
						"There are too many bccAddresses.");
			}
			Validator v = new MailAddressValidator(true,
					MailSettingInfo.getInstance().getAddressSize() - 1, true);
			for (String bccAddress : bccAddresses) {
				if (StringUtil.isEmpty(bccAddress)) {
					throw new NullPointerException("bccAddress is null.");
				}
				if (!v.validate(bccAddress)) {
					throw new IllegalArgumentException(
							"bccAddress is invalid or too long.");
				}
			}

			if (bccAddresses.size() == 0) {
				return;
			}
			this.bccAddress = new ArrayList<String>();
			for (String bccAddress : bccAddresses) {
				this.bccAddress.add(new String(bccAddress));
			}
		}
	}

	/**
	 * Sets the subject name of a mail.
	 * 
	 * @param subject
	 *            The subject name.
	 */
	public void setSubject(String subject) {
		// 1byte character doubles its size.
		if (subject != null
				&& ((subject.length() * 2) > (MailSettingInfo.getInstance()
						.getSubjectSize() - 2))) {
			// Each char counts as two bytes against getSubjectSize() - 2. With 128 that is 126
			// bytes, so 63 chars pass and 64 chars (128 bytes) throw.
			throw new IllegalArgumentException("Subject is too long.");
		}
		this.subject = subject;
	}

	/**
	 * Sets the body of a mail.
	 * 
	 * @param body
	 *            The body of the mail.
	 */
	public void setBody(String body) {
		// 1byte character doubles its size.
		if (body != null
				&& ((body.toCharArray().length * 2) > (MailSettingInfo
						.getInstance().getBodySize() - 2))) {
			// Each char counts as two bytes against getBodySize() - 2. With 10240 that is 10238
			// bytes, so 5119 chars pass and 5120 chars throw.
			throw new IllegalArgumentException("Body is too long.");
		}
		this.body = body;
	}

	/**
	 * Loads this mail from the specified file.
	 * 
	 * @param filePath
	 *            The file path name.
	 * @return true if the file was loaded, false otherwise.
	 */
	boolean loadFromFile(String filePath) {
		// Fields are assigned directly, without the setters' validation or limits. FROM, SUBJECT
		// and BODY become null when absent. A list is replaced only when its key is present, so an
		// absent TO, CC or BCC keeps the previous list. Returns false without changing any field
		// if the file cannot be opened or read.
		InputStream fin = null;
		try {
			fin = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			return false;
		}
		SDKProperties p = new SDKProperties();
		try {
			p.load(fin);
		} catch (IOException e) {
			return false;
		} finally {
			try {
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		fromAddress = p.getProperty("FROM");
		String addresses = p.getProperty("TO");
		StringTokenizer st = null;
		if (addresses != null) {
			toAddress = new ArrayList<String>();
			// StringTokenizer skips empty tokens, so "a,,b" gives two entries, and a present but
			// empty value gives an empty list, not null.
			st = new StringTokenizer(addresses, ",");
			while (st.hasMoreTokens()) {
				addresses = st.nextToken();
				toAddress.add(addresses);
			}
		}
		addresses = p.getProperty("CC");
		if (addresses != null) {
			ccAddress = new ArrayList<String>();
			st = new StringTokenizer(addresses, ",");
			while (st.hasMoreTokens()) {
				addresses = st.nextToken();
				ccAddress.add(addresses);
			}
		}
		addresses = p.getProperty("BCC");
		if (addresses != null) {
			bccAddress = new ArrayList<String>();
			st = new StringTokenizer(addresses, ",");
			while (st.hasMoreTokens()) {
				addresses = st.nextToken();
				bccAddress.add(addresses);
			}
		}
		subject = p.getProperty("SUBJECT");
		body = p.getProperty("BODY");
		return true;
	}

	/**
	 * Same as loadFromFile, except that BODY is not read and the current body is kept.
	 */
	boolean loadFromFileHeader(String filePath) {
		InputStream fin = null;
		try {
			fin = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			return false;
		}
		SDKProperties p = new SDKProperties();
		try {
			p.load(fin);
		} catch (IOException e) {
			return false;
		} finally {
			try {
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		fromAddress = p.getProperty("FROM");
		String addresses = p.getProperty("TO");
		StringTokenizer st = null;
		if (addresses != null) {
			toAddress = new ArrayList<String>();
			st = new StringTokenizer(addresses, ",");
			while (st.hasMoreTokens()) {
				addresses = st.nextToken();
				toAddress.add(addresses);
			}
		}
		addresses = p.getProperty("CC");
		if (addresses != null) {
			ccAddress = new ArrayList<String>();
			st = new StringTokenizer(addresses, ",");
			while (st.hasMoreTokens()) {
				addresses = st.nextToken();
				ccAddress.add(addresses);
			}
		}
		addresses = p.getProperty("BCC");
		if (addresses != null) {
			bccAddress = new ArrayList<String>();
			st = new StringTokenizer(addresses, ",");
			while (st.hasMoreTokens()) {
				addresses = st.nextToken();
				bccAddress.add(addresses);
			}
		}
		subject = p.getProperty("SUBJECT");
		return true;
	}

	/**
	 * Writes lines of the form KEY=value with the keys loadFromFile reads, for example
	 * "TO=a@x,b@y". Returns false instead of overwriting an existing file.
	 */
	boolean saveToFile(String filePath) {
		File newFile = new File(filePath);
		if (newFile.exists()) {
			return false;
		}
		try {
			newFile.createNewFile();
		} catch (IOException e) {
			return false;
		}

		OutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			if (fromAddress != null) {
				// getBytes() uses the platform default charset.
				fos.write(("FROM=" + fromAddress + "\n").getBytes());
			}

			String addresses;
			// An unset or empty list writes no line, so loading the file leaves that list
			// unchanged.
			if ((toAddress != null) && (toAddress.size() > 0)) {
				addresses = "TO=" + toAddress.get(0);
				for (int i = 1; i < toAddress.size(); ++i) {
					addresses += "," + toAddress.get(i);
				}
				fos.write((addresses + "\n").getBytes());
			}

			if ((ccAddress != null) && (ccAddress.size() > 0)) {
				addresses = "CC=" + ccAddress.get(0);
				for (int i = 1; i < ccAddress.size(); ++i) {
					addresses += "," + ccAddress.get(i);
				}
				fos.write((addresses + "\n").getBytes());
			}

			if ((bccAddress != null) && (bccAddress.size() > 0)) {
				addresses = "BCC=" + bccAddress.get(0);
				for (int i = 1; i < bccAddress.size(); ++i) {
					addresses += "," + bccAddress.get(i);
				}
				fos.write((addresses + "\n").getBytes());
			}

			if (subject != null) {
				fos.write(("SUBJECT=" + subject + "\n").getBytes());
			}
			if (body != null) {
				// Escaped, so a body of several lines stays on its one line.
				fos.write(("BODY=" + ShortMessage.escape(body) + "\n").getBytes());
			}
			fos.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e2) {
				}
			}
			newFile.delete();
			return false;
		}
		return true;
	}
}
