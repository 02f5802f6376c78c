package com.ellavel.entity;

/**
 * A list row that may be the head row ("true" in ishead) or an ad placeholder ("true" in isad).
 */
public class AdType extends Entity {
	private static final long serialVersionUID = 1L;
	/**
	 * Compared with the string "true"; null or any other value means no.
	 */
	public String ishead;
	public String isad;
	public String sa;
}
