package com.ellavel.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list: headtype -1 means no head, loadmorestate 0 means no more pages.
 */
public class Data extends Entity {
	private static final long serialVersionUID = 1L;
	public List<Listitem> list = new ArrayList<Listitem>();
	public int headtype = -1;
	/**
	 * The head item when headtype is 0.
	 */
	public Object obj;
	public int loadmorestate = 1;
}
