/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: only the
 * members the app calls, for a device without WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	public boolean registerApp(String appId);

	public boolean isWXAppInstalled();

	public int getWXAppSupportAPI();

	public boolean sendReq(SendMessageToWX.Req req);
}
