package com.ellavel.exceptions;

import org.json.JSONException;

/**
 * The server answered code 0; the message is the server's msg.
 */
public class DataException extends JSONException {
	private static final long serialVersionUID = 1L;

	/**
	 * Extends JSONException, so a caller that catches JSON errors also catches this.
	 */
	public DataException(String msg) {
		super(msg);
	}
}
