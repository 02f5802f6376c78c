/*
 * UI helpers that post their work to a main-looper Handler, so background threads can show toasts
 * and a single progress dialog. init must run before showToast, which uses the stored context.
 */
package com.ellavel.loadimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Network state, the progress dialog and toasts; callable from any thread, the UI work is posted
 * to h.
 */
public class Utils {
	public static Handler h = new Handler(Looper.getMainLooper());
	private static Context mContext;
	/**
	 * Only one dialog is tracked: showing a new one dismisses the previous one.
	 */
	private static ProgressDialog mDialog;

	public static void init(Context context) {
		mContext = context;
		h = new Handler(Looper.getMainLooper());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, so the result is false.
		return info != null && info.isConnected();
	}

	public static void showProcessDialog(Context context, int msg) {
		showProcessDialog(context, context.getString(msg));
	}

	public static void showProcessDialog(final Context context, final String msg) {
		h.post(new Runnable() {
			public void run() {
				if (mDialog != null)
					mDialog.dismiss();
				mDialog = ProgressDialog.show(context, null, msg);
			}
		});
	}

	public static void dismissProcessDialog() {
		// Posts from one thread run in order, so a dismiss made after a show closes the dialog
		// that show opened.
		h.post(new Runnable() {
			public void run() {
				if (mDialog != null)
					mDialog.dismiss();
				mDialog = null;
			}
		});
	}

	public static void showToast(int msg) {
		showToast(mContext.getString(msg));
	}

	public static void showToast(final String msg) {
		h.post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
