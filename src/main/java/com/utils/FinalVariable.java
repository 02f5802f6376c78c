package com.utils;

/**
 * The product id, read from the pid string resource when the app starts.
 */
public class FinalVariable {
	/**
	 * Null until set; ShareActivity puts it in the bind page's query.
	 */
	public static String pid;
}
