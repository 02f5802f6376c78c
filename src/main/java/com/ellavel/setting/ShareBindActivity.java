package com.ellavel.setting;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

/**
 * Binds the account sname: the sign-in page at m_mainurl, which comes back to the app with the
 * bound account's name and avatar address in the query (name, image).
 */
public class ShareBindActivity extends Activity {
	String sname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sname = getIntent().getStringExtra("sname");
		WebView wv = new WebView(this);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return bound(url);
			}
		});
		setContentView(wv);
		wv.loadUrl(getIntent().getStringExtra("m_mainurl"));
	}

	boolean bound(String url) {
		Uri uri = Uri.parse(url);
		// Only an address with both name and image in its query counts as the return; any other
		// loads normally.
		if (!uri.isHierarchical() || uri.getQueryParameter("name") == null || uri.getQueryParameter("image") == null)
			return false;
		// Keys end in sname, so each account is bound on its own; ShareActivity checks this state
		// before sending.
		PerfHelper.setInfo("p_share_state_setting" + sname, true);
		PerfHelper.setInfo("p_share_name_setting" + sname, uri.getQueryParameter("name"));
		PerfHelper.setInfo("p_share_user_image_setting" + sname, uri.getQueryParameter("image"));
		Utils.showToast("绑定成功");
		finish();
		return true;
	}
}
