package com.ellavel.ad;

/**
 *弹窗广告
 *	
 */
public class FullAdItem {
	
	/**
	 * Plain field holder for a popup ad; ad_provider defaults to "ellavel" and keyorid to an
	 * empty string, never null.
	 */
	public String id;
	public String src; //显示在界面的图片地址
	public String type;
	public String url;
	public String times;
	public String s_time;
	public String e_time;
	public String invalid;
	public boolean canClose = false;
	public String ad_provider = "ellavel";
	
	public String keyorid = "";
	
}
