package com.ellavel.entity;

import java.io.Serializable;

/**
 * Base of the objects that are stored or passed between screens.
 */
public class Entity implements Serializable {
	/**
	 * Changing this makes objects serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
}
