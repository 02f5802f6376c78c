package com.ellavel.entity;

/**
 * One article or picture set. other holds the comma-separated keywords and other3 the "mp3" flag;
 * both are never null.
 */
public class Listitem extends AdType {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String title;
	public String des;
	public String icon;
	public String u_date;
	public String author;
	public String other = "";
	public String other3 = "";
	public String n_mark;
	public String show_type;

	/**
	 * The mark is the item's identity, so one article in one part has one mark.
	 */
	public void getMark() {
		n_mark = nid + "_" + sa;
	}

	/**
	 * Ad placeholders are all equal; other items are equal by n_mark.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Listitem))
			return false;
		Listitem l = (Listitem) o;
		if ("true".equals(isad) || "true".equals(l.isad))
			return "true".equals(isad) && "true".equals(l.isad);
		return n_mark == null ? l.n_mark == null : n_mark.equals(l.n_mark);
	}

	@Override
	public int hashCode() {
		if ("true".equals(isad))
			return 1;
		return n_mark == null ? 0 : n_mark.hashCode();
	}
}
