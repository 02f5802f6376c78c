/*
 * Shows a paged list of headline articles and builds its rows, header and click actions. Data
 * comes from getDataFromNet: lists whose type starts with "FAV_TAG" are read from favourites, and
 * all others are fetched as JSON, parsed by parseJson and cached when the first page arrives.
 * findView must run before any row is built, because it sets up the color lists, the image sizes
 * scaled to the stored phone width, and part_name, which parseJson copies into each item's sa. Row
 * clicks open the article screen or an ad, tag clicks open the keyword screen, and touch scrolling
 * hides the title bar and path buttons.
 */
package com.ellavel.sliding.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.ui.MainActivity;
import com.ellavel.wb.R;
import com.utils.PerfHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 头条
 * 作用：头条界面
 */
public class RedianListFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * Name read from part_list for this list's type in findView; it stays null if that lookup
	 * throws, so sa then ends in "_null".
	 */
	private String part_name;
	/** The type the article screen gets: the show_type its favourites are stored under. */
	public String mArticleType = "0";
	/**
	 * Color lists loaded in findView; csl_n colors the keyword tags.
	 */
	ColorStateList csl_r;
	ColorStateList csl_n;

	// 0：隐藏标题栏和底部，1：显示标题栏和底部
	Handler bar_ani_handler = new Handler() {
		// Gets only the messages sent by the scroll listener set up in findView, so the bars hide
		// while a finger drags the list and show again when it stops.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getActivity().findViewById(R.id.title).setVisibility(View.INVISIBLE);
				MainActivity.pathButton.path_layout.setVisibility(View.INVISIBLE);
				break;
			case 1:
				getActivity().findViewById(R.id.title).setVisibility(View.VISIBLE);
				MainActivity.pathButton.path_layout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};


	/**
	 * Creates the fragment and hands both type strings to initType, which runs before the fragment
	 * is attached.
	 */
	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		RedianListFragment tf = new RedianListFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public void findView() {
		super.findView();
		csl_r = getResources().getColorStateList(com.ellavel.bjqnzk.R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(com.ellavel.bjqnzk.R.color.list_item_title_n);
		// Image sizes below scale with the phone width and use integer division. With a width of
		// 480, the head image is 480*492/640 = 369 high, the first row layout's image is 220x154,
		// and the second's is 164x120.
		mLength = 20;
		// 设置头条头部图大小
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 492 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 220 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 154 / 480;
		// 设置list_item里面第一种布局图片大小
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mLa = new RelativeLayout.LayoutParams(w, h);
		frla = new FrameLayout.LayoutParams(w, h);
		mLa.bottomMargin = 10;
		// 设置list_item里面第二种布局图片大小
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 164 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		relal = new RelativeLayout.LayoutParams(w, h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;
		// Only the idle and touch-scroll states send a message; a fling changes nothing, so the
		// bars stay as the drag left them.
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					bar_ani_handler.sendEmptyMessage(1);//显示标题栏和底部
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					bar_ani_handler.sendEmptyMessage(0);//隐藏标题栏和底部
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// part_list maps the list type (part_sa) to the part name; a failed lookup is only logged.
		try {
			part_name = DBHelper.getDBHelper().select("part_list", "part_name",
					"part_sa=?", new String[] { mOldtype });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Image size for the small-image row layout, aligned to the parent's right edge.
	 */
	RelativeLayout.LayoutParams relal;
	/**
	 * Image size for the icon inside the large-image row layout.
	 */
	FrameLayout.LayoutParams frla;

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		System.out.println("head:"+mListview.getHeaderViewsCount());
		// With a header present, the position is shifted down by one so the layout choice counts
		// rows from the first article.
		if(headview!=null){
			position--;
		}
		if (view == null) {
			// The positions are non-negative here, so this picks the large-image layout for
			// positions 0, 4, 8 and so on, and the small one for every other row.
			if ((position + 4) % 4 == 0) {
				view = LayoutInflater.from(mContext).inflate(com.ellavel.bjqnzk.R.layout.listitem_redian,null);
				// The row's tag holds the adjusted position, which the click listener below reads
				// back.
				view.setTag(position);
			} else {
				view = LayoutInflater.from(mContext).inflate(com.ellavel.bjqnzk.R.layout.listitem_redian_s,null);
				view.setTag(position);
			}
		} 
		// A tagged view comes here; this branch inflates a new row for the chosen layout, sets its
		// image size, and loads the icon or hides the image area.
		if(view.getTag()!=null){
			if (!view.getTag().toString().equals(position)) {
				if ((position + 4) % 4 == 0) {
					view = LayoutInflater.from(mContext).inflate(com.ellavel.bjqnzk.R.layout.listitem_redian,null);
					view.setTag(position);
					ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
					view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setLayoutParams(mLa);
					icon.setLayoutParams(frla);
					// An icon string of 10 characters or fewer counts as no image, so the image
					// area is set to GONE instead of loading Urls.main plus the icon.
					if (item.icon != null && item.icon.length() > 10) {
						ShareApplication.mImageWorker.loadImage(Urls.main+ item.icon, icon);
						view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setVisibility(View.VISIBLE);
					} else {
						icon.setImageDrawable(null);
						view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setVisibility(View.GONE);
					}
				} else {
					view = LayoutInflater.from(mContext).inflate(com.ellavel.bjqnzk.R.layout.listitem_redian_s,null);
					view.setTag(position);
					ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
					view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setLayoutParams(relal);
					if (item.icon != null && item.icon.length() > 10) {
						ShareApplication.mImageWorker.loadImage(Urls.main+ item.icon, icon);
						view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setVisibility(View.VISIBLE);
					} else {
						icon.setImageDrawable(null);
						view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setVisibility(View.GONE);
					}
				}
			}
		}else{
			if ((position + 4) % 4 == 0) {
				view = LayoutInflater.from(mContext).inflate(com.ellavel.bjqnzk.R.layout.listitem_redian,null);
				view.setTag(position);
				ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
				view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setLayoutParams(mLa);
				icon.setLayoutParams(frla);
				if (item.icon != null && item.icon.length() > 10) {
					ShareApplication.mImageWorker.loadImage(Urls.main+ item.icon, icon);
					view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setVisibility(View.VISIBLE);
				} else {
					icon.setImageDrawable(null);
					view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setVisibility(View.GONE);
				}
			} else {
				view = LayoutInflater.from(mContext).inflate(com.ellavel.bjqnzk.R.layout.listitem_redian_s,null);
				view.setTag(position);
				ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
				view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setLayoutParams(relal);
				if (item.icon != null && item.icon.length() > 10) {
					ShareApplication.mImageWorker.loadImage(Urls.main+ item.icon, icon);
					view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setVisibility(View.VISIBLE);
				} else {
					icon.setImageDrawable(null);
					view.findViewById(com.ellavel.bjqnzk.R.id.listitem_img_view).setVisibility(View.GONE);
				}
			}
		}
		TextView title = (TextView) view.findViewById(R.id.listitem_title);
		// The title view carries the item so the row click listener can recover it from the view
		// alone.
		title.setTag(item);
		TextView des = (TextView) view.findViewById(R.id.listitem_des);
		TextView date = (TextView) view.findViewById(R.id.listitem_date);
		date.setText(item.u_date);
		// When other3 is "1" (filled from the "mp3" field), the music marker is shown.
		if(item.other3.equals("1")){
			view.findViewById(com.ellavel.bjqnzk.R.id.listitem_music).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(com.ellavel.bjqnzk.R.id.listitem_music).setVisibility(View.GONE);
		}
		// other holds the comma-separated keywords. At most three are shown, one per id in
		// p_count; for example "a,b,c,d" splits into 4 and is cut to 3.
		String[] str = item.other.split(",");
		int count = str.length;
		if(count>=4){
			count = 3;
		}
		for(int i=0;i<count;i++){
			tags[i] = (TextView) view.findViewById(p_count[i]);
			tags[i].setVisibility(View.VISIBLE);
			tags[i].setText(str[i]);
			tags[i].setTag(str[i]);
			tags[i].setOnClickListener(onclick);
			tags[i].setTextColor(csl_n);
		}
		// Counts readitem rows for this n_mark that are marked read, passing the value through
		// sqlEscapeString. Read titles get the readed color, except in favourite lists, where they
		// stay black.
		long i = DBHelper.getDBHelper().counts("readitem","n_mark="+DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark))+" and read='true'");
		if ( i > 0  && !mOldtype.startsWith("FAV_TAG")) {
			title.setTextColor(mContext.getResources().getColor(com.ellavel.bjqnzk.R.color.readed));
		} else {
			title.setTextColor(Color.BLACK);
		}

		title.setText(item.title);
		des.setText(item.des);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				Listitem item = (Listitem) v.findViewById(R.id.listitem_title).getTag();
				// pos is passed on, but dealClick finds the position by looking the item up in the
				// adapter's data.
				dealClick(item, pos);
				
			}
		});
		return view;
	}
	/**
	 * View ids of the three keyword tag slots, matched index for index with tags.
	 */
	int[] p_count = new int[]{com.ellavel.bjqnzk.R.id.listitem_tag, com.ellavel.bjqnzk.R.id.listitem_tag_1,
			com.ellavel.bjqnzk.R.id.listitem_tag_2};
	/**
	 * Shared by every keyword tag: it opens the keyword screen with the tag's text in the
	 * "parttpye" extra.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(mContext.getResources().getString(
					com.ellavel.bjqnzk.R.string.activity_keyword));
			intent.putExtra("parttpye", v.getTag().toString());
			startActivity(intent);
		}
	};
	/**
	 * Scratch holder for the tag views of the row being built; only the first three slots are
	 * used.
	 */
	TextView[] tags = new TextView[5];

	@Override
	public void addListener() {
		super.addListener();
		// Only favourite lists get long-press deletion.
		if(mOldtype.startsWith("FAV_TAG")){
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
							.setMessage(
									"您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The adapter position includes header rows, so the
											// header count is subtracted to get the data index.
											// The row is removed from memory, then from listitemfa
											// by n_mark.
											mlistAdapter.datas.remove(position - mListview.getHeaderViewsCount());
											mlistAdapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete("listitemfa",
													"n_mark=?", new String[]{li.n_mark});
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
					return false;
				}
			});
		}
		
	}

	/**
	 * Returns false and does nothing when the adapter is missing, its data is empty or the item is
	 * null.
	 */
	@Override
	public boolean dealClick(Listitem item, int position) {
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0 && item != null) {
				// Ad items hand their other field to ClientShowAd; all other items open the
				// article screen.
				if("true".equals(item.isad)){
					ClientShowAd.dealClick(mContext, item.other);
				}else{
				// The full data list is both stored in ShareApplication.items and sent as the
				// "items" extra, with the item's index as "position" and mArticleType as "type".
				ShareApplication.items = mlistAdapter.datas;
				Intent intent = new Intent();
				intent.setAction(mContext.getResources().getString(com.ellavel.bjqnzk.R.string.activity_anim_article));
				intent.putExtra("item", item);
				intent.putExtra("type", mArticleType);
				intent.putExtra("items",(Serializable)mlistAdapter.datas );
				intent.putExtra("position", mlistAdapter.datas.indexOf(item));
				startActivity(intent);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One shared header view; both getListHeadview overloads inflate it on first use and reuse it
	 * afterward.
	 */
	View headview;
	RelativeLayout.LayoutParams mLa;
	/**
	 * Only sizes the header image; it fills in no text or picture.
	 */
	@Override
	public View getListHeadview(Object obj,int type) {
		System.out.println(type+"===");
		if(headview==null){
			headview= LayoutInflater.from(mContext).inflate(R.layout.listhead,null);
		}
		ImageView iv = (ImageView) headview.findViewById(R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		return headview;
	}

	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(R.layout.listhead,
					null);
		}
		TextView tv = (TextView) headview.findViewById(R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(R.id.head_icon);
		TextView des = (TextView) headview.findViewById(com.ellavel.bjqnzk.R.id.head_title_des);
		des.setText(item.des);
		iv.setLayoutParams(mHead_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title.trim());
		return headview;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A response with "code" equal to 0 raises DataException carrying "msg"; any other code
		// carries on.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		// "list" is required; if it is missing, getJSONArray throws and the whole parse fails.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		if (jsonobj.has("head")) {
			try {
				JSONArray ja = jsonobj.getJSONArray("head");
				// A head array of any length other than one, including zero, becomes a list with
				// headtype 2; exactly one entry becomes a single item with headtype 0.
				if(ja.length()!=1){
					int count = ja.length();
					List<Listitem> li = new ArrayList<Listitem>();
					for(int i=0;i<count;i++){
						JSONObject jsonhead = ja.getJSONObject(i);
						Listitem head = new Listitem();
						head.nid = jsonhead.getString("id");
						head.title = jsonhead.getString("title");
						head.des = jsonhead.getString("des");
						head.icon = jsonhead.getString("icon");
						head.u_date = jsonhead.getString("adddate");
						head.sa = mOldtype+"_"+part_name;
						head.ishead="true";
						head.getMark();
						li.add(head);
					}
					data.obj = li;
					data.headtype = 2;
				}else{
					JSONObject jsonhead = ja.getJSONObject(0);
					Listitem head = new Listitem();
					head.nid = jsonhead.getString("id");
					head.title = jsonhead.getString("title");
					head.des = jsonhead.getString("des");
					head.icon = jsonhead.getString("icon");
					head.u_date = jsonhead.getString("adddate");
					head.sa = mOldtype+"_"+part_name;
					head.getMark();
					head.ishead="true";
					data.obj = head;
					data.headtype = 0;
				}
				
			} catch (Exception e) {
				// A bad head is only logged, so the article list is still parsed without it.
				e.printStackTrace();
			}
		}
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// id and title are required, and a failure here ends the parse. The later fields are
			// optional inside a try, so a missing icon only leaves icon unset.
			o.nid = obj.getString("id");
			o.title = obj.getString("title");
			o.sa = mOldtype+"_"+part_name;
			try {
				if (obj.has("des")) {
					o.des = obj.getString("des");
				}
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");
				}
				if (obj.has("author")) {
					o.author = obj.getString("author");
				}
				if (obj.has("keyword")) {
					o.other = obj.getString("keyword");
				}
				if(obj.has("mp3")){
					o.other3 = obj.getString("mp3");
				}
				o.icon = obj.getString("icon");
			} catch (Exception e) {
			}
			// getMark is called only after every field it could depend on has been filled.
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data data = null;
		// The favourites type is the list type with every "FAV_TAG" removed. For example,
		// "FAV_TAG3" reads favourites "3" with the same paging.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""),
					page, count);
		} else {
			System.out.println(url+" "+oldtype);
			String json = DNDataSource.list_FromNET(url, oldtype, page, count,
					parttype, isfirst);
			data = parseJson(json);
			if (data != null) {//判断是否存在数据，写入数据库
				if (data.list != null) {
					// Only a non-empty page is cached. The first page first deletes this type's
					// listinfo rows, then the raw JSON is passed to insert under oldtype+page, for
					// example "news" and page 2 give "news2".
					if (data.list.size() > 0) {
						if(isfirst){
							DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[]{oldtype});
						}
						DBHelper.getDBHelper().insert(oldtype+page, json,oldtype);
					}
				}
			}
		}
		return data;
	}
}
