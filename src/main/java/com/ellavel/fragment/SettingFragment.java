/*
 * Shows the settings screen: cache size and clearing, a text size choice, a push toggle, links to
 * other settings screens, and one bind row per share platform. onCreateView inflates the layout
 * once and keeps it across view re-creation, and init() wires it. onResume rebuilds the cache
 * figure and the share rows through initShare. Click handling goes through the click listener and
 * things(), which changes PerfHelper preferences, starts activities by action string, or runs the
 * cache purge and unbind flows. The handler field receives the unbind outcome and refreshes the
 * rows.
 */
package com.ellavel.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.bjqnzk.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.ellavel.ui.HomeActivity;
import com.ellavel.view.Panel;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

import java.io.File;

/**
 * Most choices are kept as PerfHelper preferences rather than fields, so the screen can be rebuilt
 * from them at any time.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	Context mContext;
	private static final String KEY_CONTENT = "SettingFragment:parttype";
	String parttype;
	View main_view;
	Panel mPanel,mPanel_tuijian;
	LinearLayout containers;
	ImageView big, middle, samll;
	View home;
	TextView title;
	Intent intent;
	/**
	 * Shared listener for the settings rows and the bind buttons made by initShare; things() tells
	 * them apart by view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			things(v);
		}
	};
	Uri content_url = Uri
			.parse("http://dl.wandoujia.com/files/phoenix/latest/wandoujia-a69.apk");

	/**
	 * parttype is set here and also saved to the state bundle, because a fragment the system
	 * re-creates comes back without this factory call.
	 */
	public static SettingFragment newInstance(String type) {
		SettingFragment tf = new SettingFragment();
		tf.init(type);
		return tf;
	}

	public void init(String type) {
		parttype = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Only fall back to the saved bundle when no type was given, so a value set by newInstance
		// takes priority.
		if (parttype == null) {
			if (savedInstanceState != null
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		// main_view is inflated and wired only once, so listeners and state on it outlive view
		// re-creation. Each new container gets main_view again, and the old container is emptied
		// first: a view that still has a parent cannot be added to another one.
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.setting_frame, null);
			mContext = inflater.getContext();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
			init();
		} else {
			if (containers != null) {
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}

	@Override
	public void onClick(View v) {
		// The chosen size is stored as "b", "m" or "s". Its icon gets text_size_n and the other
		// two get text_size_h, the same mapping initTextSize uses to restore it.
		if (v.getId() == R.id.big_content) {
			PerfHelper.setInfo("p_text_setting", "b");
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
		} else if (v.getId() == R.id.middle_content) {
			PerfHelper.setInfo("p_text_setting", "m");
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
		} else if (v.getId() == R.id.small_content) {
			PerfHelper.setInfo("p_text_setting", "s");
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
		}
	}

	/**
	 * Needs main_view and mContext, which onCreateView sets just before calling it.
	 */
	public void init() {

		title = (TextView) main_view.findViewById(R.id.title_title);
		mPanel = (Panel)main_view.findViewById(R.id.setting_text);
		mPanel.setOnPanelListener(new Panel.OnPanelListener() {

			@Override
			public void onPanelOpened(Panel panel) {
				main_view.findViewById(R.id.setting_text_size_bar).setBackgroundResource(R.drawable.setting_more_h);
			}

			@Override
			public void onPanelClosed(Panel panel) {
				main_view.findViewById(R.id.setting_text_size_bar).setBackgroundResource(R.drawable.setting_more_n);
			}
		});
		title.setText("设置");
		home = main_view.findViewById(R.id.title_home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title bar's home view acts like the back key by passing KEYCODE_BACK to the
				// hosting activity.
				getActivity().onKeyDown(KeyEvent.KEYCODE_BACK,
						null);
			}
		});
		// size builds up across getFilesInfo calls, so it must be reset before each scan.
		size = 0;
		getFilesInfo(FileUtils.sdPath);
		text = (TextView) main_view.findViewById(R.id.st_clear_size);
		text.setText(FileUtils.formatFileSize((int) size));
		// With no stored size, "m" is written as the default, so initTextSize finds a known value
		// on first run.
		if ("".equals(PerfHelper.getStringData("p_text_setting"))) {
			PerfHelper.setInfo("p_text_setting", "m");
		}
		main_view.findViewById(R.id.setting_clear).setOnClickListener(click);
		main_view.findViewById(R.id.setting_fav).setOnClickListener(click);
		main_view.findViewById(R.id.setting_feedback).setOnClickListener(click);
		main_view.findViewById(R.id.setting_about).setOnClickListener(click);
		main_view.findViewById(R.id.setting_tuisong_view)
				.setOnClickListener(click);
		// A true p_push_setting shows bind_bind and false shows bind_binded; the toggle in
		// things() keeps the same mapping.
		main_view.findViewById(R.id.setting_tuisong).setBackgroundResource(
				PerfHelper.getBooleanData("p_push_setting") ? R.drawable.bind_bind : R.drawable.bind_binded);
		main_view.findViewById(R.id.setting_help).setOnClickListener(click);

		initTextSize();
	}

	@Override
	public void onResume() {
		super.onResume();
		initShare();
	}

	/**
	 * middle gets middle_h first, but the branch that matches the stored "s", "m" or "b" then sets
	 * all three icons. Any other stored value leaves middle_h in place.
	 */
	public void initTextSize() {
		big = (ImageView) main_view.findViewById(R.id.big);
		middle = (ImageView) main_view.findViewById(R.id.middle);
		samll = (ImageView) main_view.findViewById(R.id.samll);

		main_view.findViewById(R.id.big_content).setOnClickListener(this);
		main_view.findViewById(R.id.middle_content).setOnClickListener(this);
		middle.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.middle_h));
		main_view.findViewById(R.id.small_content).setOnClickListener(this);
		String text = PerfHelper.getStringData("p_text_setting");

		if ("s".equals(text)) {
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
		} else if ("m".equals(text)) {
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
		} else if ("b".equals(text)) {
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
		}
	}

	/**
	 * The default branch handles the bind buttons from initShare, whose tag holds the platform key
	 * from the name array.
	 */
	public void things(View view) {
		switch (view.getId()) {
			case R.id.setting_share:
				intent = new Intent();
				intent.setAction(mContext
						.getResources()
						.getString(com.ellavel.wb.R.string.activity_st_share_manager));
				startActivity(intent);
				break;
			case R.id.setting_fav:
				intent = new Intent();
				intent.setAction(mContext.getResources().getString(
						com.ellavel.wb.R.string.activity_st_fav));
				getActivity().startActivity(intent);
				break;
			case R.id.setting_feedback:
				intent = new Intent();
				intent.setAction(mContext
						.getResources()
						.getString(com.ellavel.wb.R.string.activity_st_feedback));
				getActivity().startActivity(intent);
				break;
			case R.id.setting_about:
				intent = new Intent();
				intent.setAction(getActivity()
						.getResources()
						.getString(com.ellavel.wb.R.string.activity_st_about));
				getActivity().startActivity(intent);
				break;
			// The purge runs on a new thread after the user confirms. It clears the image cache,
			// deletes files under FileUtils.sdPath, and clears tables using the SQL array. The
			// size label is then reset through Utils.h rather than set from the worker thread.
			case R.id.setting_clear:
				AlertDialog
						.Builder b = new AlertDialog.Builder(
						mContext)
						.setMessage("是否清除缓存？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Utils.showProcessDialog(mContext,
												"正在清除缓存...");
										new Thread() {
											public void run() {
												ShareApplication.mImageWorker.mImageCache
														.clearCaches();

												deleteFilesInfo(FileUtils.sdPath);
												DBHelper db = DBHelper
														.getDBHelper();
												String[] upgrade = mContext
														.getResources()
														.getStringArray(
																com.ellavel.wb.R.array.app_sql_delete);
												db.deleteall(upgrade);
												Utils.dismissProcessDialog();
												Utils.showToast("缓存清理完毕");
												Utils.h.post(new Runnable() {

													@Override
													public void run() {
														text.setText("0kb");
													}
												});
											};
										}.start();
									}
								});
				b.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
							}
						}).show();
				break;
			case R.id.setting_help:
				intent = new Intent();
				intent.setAction(mContext.getResources().getString(
						R.string.activity_help));
				getActivity().startActivity(intent);
				break;
			case R.id.setting_tuisong_view:
				// Flips p_push_setting and sets the matching icon, so the view and the stored
				// value stay in step.
				if (PerfHelper.getBooleanData("p_push_setting")) {
					main_view.findViewById(R.id.setting_tuisong)
							.setBackgroundResource(R.drawable.bind_binded);
					PerfHelper.setInfo("p_push_setting", false);
				} else {
					main_view.findViewById(R.id.setting_tuisong)
							.setBackgroundResource(R.drawable.bind_bind);
					PerfHelper.setInfo("p_push_setting", true);
				}
				break;
			default:
				// Bound state is read per platform from "p_share_state_setting" plus the tag. A
				// bound platform gets a confirm dialog and then an unbind call that reports to
				// handler. An unbound one opens the bind activity with a URL built from pid, the
				// stored user id and the platform key.
				if(PerfHelper.getBooleanData("p_share_state_setting"+view.getTag())){
					new AlertDialog.Builder(
							mContext)
							.setMessage("是否取消绑定？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											Utils.showProcessDialog(mContext,
													"正在取消绑定...");
											WeiboShareDao.bind_unbinded(view.getTag().toString(), handler);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				}else{
					String pushbind = "http://push.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3&uid=" + PerfHelper.getStringData("p_user_setting");
					Intent intent = new Intent();
					intent.putExtra("m_mainurl", pushbind + "&sname="+view.getTag().toString());
					intent.putExtra("sname",view.getTag().toString());
					intent.setAction(getResources().getString(com.ellavel.dao.R.string.activity_share_bind));
					mContext.startActivity(intent);
				}
				break;
		}
	}
	/**
	 * Takes the unbind result: 10000 rebuilds the rows so the button shows unbound, 10002 only
	 * closes the progress dialog and shows the failure toast. Other codes are ignored.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10000:
					initShare();
					Utils.dismissProcessDialog();
					Utils.showToast("取消绑定成功");
					break;
				case 10002:
					Utils.dismissProcessDialog();
					Utils.showToast("取消绑定失败");
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Running byte total filled in by getFilesInfo and read by init and initShare.
	 */
	long size = 0;

	/**
	 * Deletes only files, walking into subfolders; the folders themselves are kept. If listFiles
	 * returns null, as for a missing path or a plain file, nothing happens.
	 */
	public void deleteFilesInfo(String path) {
		File f = new File(path);
		if (f.listFiles() != null) {
			for (File file : f.listFiles()) {
				if (file.isDirectory()) {
					deleteFilesInfo(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
		}
	}

	/**
	 * Adds the length of every file below path into size, recursively. For example, a folder
	 * holding files of 1000 and 24 bytes plus a subfolder with one 500-byte file adds 1524.
	 */
	private void getFilesInfo(String path) {
		File f = new File(path);
		if (f.listFiles() != null) {
			for (File file : f.listFiles()) {
				if (file.isDirectory()) {
					getFilesInfo(file.getAbsolutePath());
				} else {
					size += file.length();
					System.out.println(file.getAbsoluteFile());
				}
			}
		}
	}

	TextView text;
	LinearLayout manager_bangding_title;

	/**
	 * Runs on each resume and after a successful unbind, so the size label and the bind rows
	 * reflect the current files and preferences. The rows are removed and rebuilt from scratch
	 * each time.
	 */
	public void initShare() {
		size = 0;
		getFilesInfo(FileUtils.sdPath);
		text = (TextView) main_view.findViewById(R.id.st_clear_size);
		text.setText(FileUtils.formatFileSize(size));
		manager_bangding_title = (LinearLayout) main_view
				.findViewById(R.id.manager_content);
		manager_bangding_title.removeAllViews();
		String[] array = mContext.getResources().getStringArray(
				com.ellavel.wb.R.array.article_wb_list_name_sa);
		// number starts as the count of entries and is lowered for each entry starting with "wx"
		// and for mail ("yj"); such entries get no row.
		int count = array.length,number = count;
		for(int j = 0 ; j< count ; j++){
			String item = array[j];
			if(item.startsWith("wx") || "yj".equals(item)){
				number--;
			}
		}
		for (int i = 0; i < count; i++) {
			String item = array[i];
			if(item.startsWith("wx") || "yj".equals(item)){
				number--;
				continue;
			}
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_share, null);
			ImageView iv = (ImageView) view.findViewById(R.id.manager_icon);
			TextView title = (TextView) view.findViewById(R.id.manager_title);
			TextView name = (TextView) view.findViewById(R.id.manager_name);
			TextView btn = (TextView) view.findViewById(R.id.manager_btn);
			manager_bangding_title.addView(view);
			// A 1-pixel divider with 10dp side margins goes after a row when i differs from number
			// - 1. With ["sina","qq","renren"], number is 3, so dividers follow rows 0 and 1 but
			// not row 2.
			if (i != number - 1) {
				View v = new View(mContext);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 1);
				int px = HomeActivity.dip2px(mContext, 10);
				llp.setMargins(px, 0, px, 0);
				v.setLayoutParams(llp);
				manager_bangding_title.addView(v);
			}
			// The platform key on the button is what things() reads to choose the preference keys
			// and the bind target.
			btn.setTag(item);
			btn.setOnClickListener(click);
			// Titles are set for four keys and icons only for sina and qq; other keys keep the
			// layout defaults.
			if ("sina".equals(item)) {
				title.setText("新浪微博");
				iv.setImageResource(R.drawable.icon_sina_h);
			} else if ("qq".equals(item)) {
				title.setText("腾讯微博");
				iv.setImageResource(R.drawable.icon_qq);
			} else if ("renren".equals(item)) {
				title.setText("人人网");
			} else if ("kaixin".equals(item)) {
				title.setText("开心网");
			}
			// Bound rows show the stored user name and load the stored avatar address with "/120"
			// appended. Unbound rows clear the name, because the rows are rebuilt on each call.
			if (PerfHelper.getBooleanData("p_share_state_setting" + item)) {
				btn.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.bind_binded));
				name.setText(PerfHelper.getStringData("p_share_name_setting"
						+ item));
				ShareApplication.mImageWorker.loadImage(PerfHelper.getStringData("p_share_user_image_setting"
						+ item) + "/120", iv);
			} else {
				name.setText("");
				btn.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.bind_bind));
			}
		}
	}
}
