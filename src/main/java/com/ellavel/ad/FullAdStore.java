/*
 * Entity subclass holding one stored ad's ad_id, c_id, info and invalid.
 */
package com.ellavel.ad;

import com.ellavel.entity.Entity;

public class FullAdStore extends Entity{
	
	public String ad_id;
	
	public Integer c_id;
	
	public String info;
	
	public String invalid;
	
}
