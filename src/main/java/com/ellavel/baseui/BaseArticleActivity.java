/*
 * Holds the article on screen and shares it. mCurrentItem, shorturl and picurl must be set before
 * sharing, since the send path reads them. A 10014 short-link answer, or a direct call to
 * sendToWeixin, starts a thread that builds a thumbnail and posts it back as 1001, where the
 * WeChat page message is built and sent. The WeChat API is registered in onCreate with the app id
 * from resources; weixin_type picks timeline or chat, and email sharing opens a chooser.
 */
package com.ellavel.baseui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.ui.PicInfoActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the article screens: the current item, its short link and share image, and sharing to
 * WeChat and by mail.
 */
public abstract class BaseArticleActivity extends BaseActivity {
	public String shorturl = "", picurl;
	public IWXAPI api;
	/**
	 * WEIXIN_QUAN sends to the timeline; any other value sends to a chat session.
	 */
	public int weixin_type = PicInfoActivity.WEIXIN_ONE;
	public Listitem mCurrentItem;
	public Map<String, List> o_items = new HashMap<String, List>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String app_id = getResources().getString(com.ellavel.wb.R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, app_id, false);
		api.registerApp(app_id);
	}

	/**
	 * 10014 brings the short link (in obj) and sends, 10002 says the link could not be had, 1001
	 * brings the thumbnail and sends the article's page.
	 */
	public Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shorturl;
				WXMediaMessage wxmsg = new WXMediaMessage(webpage);
				wxmsg.title = mCurrentItem.title;
				wxmsg.description = mCurrentItem.des;
				if (msg.obj != null)
					wxmsg.setThumbImage((Bitmap) msg.obj);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time keeps each send's transaction name distinct.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = wxmsg;
				req.scene = weixin_type == PicInfoActivity.WEIXIN_QUAN ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			} else if (msg.what == 10014) {
				// A null link keeps the short link already held.
				if (msg.obj != null)
					shorturl = (String) msg.obj;
				sendToWeixin();
			} else if (msg.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
		}
	};

	/**
	 * Fetches the share image as the thumbnail, or uses the app icon, then sends through wxHandler.
	 */
	public void sendToWeixin() {
		new Thread() {
			public void run() {
				Bitmap bm = null;
				try {
					// A relative path is joined onto the server address, for example "/img/a.jpg"
					// becomes Urls.main + "/img/a.jpg".
					if (picurl != null && !"".equals(picurl))
						bm = BitmapFactory.decodeStream(new URL(picurl.startsWith("http") ? picurl : Urls.main + picurl)
								.openStream());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The launcher icon is used when there is no picurl, the download fails or the
				// stream does not decode.
				if (bm == null)
					bm = BitmapFactory.decodeResource(getResources(), com.ellavel.wb.R.drawable.ic_launcher);
				else
					bm = Bitmap.createScaledBitmap(bm, 120, 120 * bm.getHeight() / Math.max(1, bm.getWidth()), true);
				wxHandler.sendMessage(wxHandler.obtainMessage(1001, bm));
			}
		}.start();
	}

	public void shareEmail(String shorturl, String picurl, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// A null link leaves the title followed by one space.
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + (shorturl == null ? "" : shorturl));
		startActivity(Intent.createChooser(intent, "邮件分享"));
	}
}
