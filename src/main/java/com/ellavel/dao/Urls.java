package com.ellavel.dao;

import com.utils.PerfHelper;

/**
 * The server's addresses, all derived from the one server setting.
 */
public class Urls {
	public static final String P_SERVER = "p_server_url";
	public static String main, list_url, app_api, draw_content_url;

	/**
	 * Reads the server setting; without one the server is on this machine.
	 */
	public static void init() {
		main = PerfHelper.getStringData(P_SERVER);
		// An empty setting falls back to the local address. The addresses are rebuilt only when
		// init runs again.
		if ("".equals(main))
			main = "http://127.0.0.1:8080";
		list_url = main + "/list.php";
		app_api = main + "/api_v2.php";
		draw_content_url = main + "/draw.php";
	}
}
