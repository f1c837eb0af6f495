/*
 * Checked exception that carries an int status along with its message. The constructors that take
 * only a status look up a default message by using that status as an index into a fixed list, and
 * each construction and each getStatus call is logged.
 */
package com.talsano.module.net;

import com.talsano.win.Logging;

import java.util.ArrayList;
import java.util.List;

public class ShortMessageException extends Exception {

	public static final int UNDEFINED = 0;
	public static final int STORAGE_FULL = 1;

	private int status = UNDEFINED;

	/**
	 * The status constants index this list, so 0 maps to the undefined-state text and 1 maps to
	 * the storage-full text.
	 */
	private static final List<String> defmsg = new ArrayList<String>() {{
		add("Undefined external state exception occurred.");
		add("Storage full.");
	}};

	public ShortMessageException() {
		this(UNDEFINED);
	}

	public ShortMessageException(int status) {
		// Any status other than 0 or 1 makes this lookup throw IndexOutOfBoundsException, so other
		// codes must go through the two-argument constructor.
		this(status, defmsg.get(status));
	}

	public ShortMessageException(int status, String message) {
		super(message);
		Logging.getInstance().putMethod(this, "ShortMessageException", String.valueOf(status), message);
		this.status = status;
	}

	public int getStatus() {
		Logging.getInstance().putMethod(this, "getStatus");
		return this.status;
	}
}
