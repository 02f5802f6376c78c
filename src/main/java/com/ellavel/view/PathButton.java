/*
 * Builds a fan-out menu of image buttons around a center button at the bottom of an activity's
 * RelativeLayout and animates it open and shut. initialButton must run after the layout is
 * inflated, and after creadtCheckedId when isMenu is true, because it calls the callback at once.
 * It looks up the views, sizes them from the screen width, computes each item's offset and
 * prebuilds the in and out animation sets. A center click toggles the fan; an item click collapses
 * it and, 600 ms later, sends the item index through the Handler, which swaps images and reports
 * the choice. The isloading flag blocks clicks until the last item's translate ends and posts -1.
 */
package com.ellavel.view;

import android.app.Activity;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellavel.bjqnzk.R;

public class PathButton {
	private Activity activity;
	/**
	 * Must not exceed the four ids in imageIds; distances are filled only for 3 or 4, so any other
	 * count leaves every offset at zero.
	 */
	private int count = 4;
	/**
	 * Per item {dx, dy} offset from the start point; a negative dy moves the item up.
	 */
	private int[][] distances;
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0,0);
	private ImageView[] imageViews;
	private int[] imageIds;
	private ImageView buttonCenter ;
	private ImageView path_bg;

	private Boolean isOpen = false; 
	private static int startX = 0,startY = 0;//按钮布局的起始点
	private AnimationSet[] set_ins;//收起所有选项的动画
	private AnimationSet[] set_outs;//弹出所有选项的动画
	/**
	 * The out animation uses index 0 for every item, while the in animation reads this array in
	 * reverse order.
	 */
	private int[] animation_duration = {300,300,300,300};
	private int rotate_duration = 60;
	private int rotate_offset = 60;
	private int traslate_offset = 100;
	private static int item_width ,width ,height_center ,width_center ;
	public int[][] drawableIds;//每个选项的普通图与选中图
	/**
	 * True from a click until the Handler receives -1.
	 */
	private boolean isloading = false;
	/**
	 * Index of the item currently shown with its selected image.
	 */
	private int old_id;
	/**
	 * When true, the callback fires in initialButton and afterwards only when the selection
	 * changes.
	 */
	private boolean isMenu = true;

	public PathButton(Activity activity,int count,boolean isMenu,int[][] drawableIds){
		this.activity = activity;
		this.count = count;
		this.isMenu = isMenu;
		this.drawableIds = drawableIds;
	}
	/**
	 * Resets every item to its normal image; imageViews exists only after initialButton has run.
	 */
	public void setIamges() {
		for(int i = 0 ;i<count;i++){
			imageViews[i].setBackgroundResource(drawableIds[i][0]);
		}
	}
	public View path_layout;
	private void findViews() {
		path_layout = activity.findViewById(R.id.path_button);
		imageIds = new int[]{R.id.path_button_xinwen,R.id.path_button_tupian,R.id.path_button_shipin,R.id.path_button_weibo};
		buttonCenter = (ImageView) activity.findViewById(R.id.path_button_center);
		path_bg = (ImageView) activity.findViewById(R.id.path_button_bg);
		imageViews = new ImageView[count];
		for(int i=0;i<count;i++){
			ImageView iv = (ImageView) activity.findViewById(imageIds[i]);
			// The tag holds the item index that the click listener passes to centerRotate.
			iv.setTag(i);
			imageViews[i] = iv;
		}
	}
	public void initialButton(int id){
		findViews();
		Display display = activity.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		// All sizes scale from a 480 wide design, e.g. a width of 720 gives width_center 94,
		// height_center 90 and item_width 81.
		width_center = width*63/480;
		height_center  = width*60/480;
		item_width = width*54/480;
		int mar_bottom = width*12/480;//下边距
		int item_chajia = width*4/480;
		startX = (width-item_width)/2;//i_v距左边 为 （屏幕宽 - 按钮宽） / 2
		startY = mar_bottom+item_chajia;// i_v距下边为 mar_bottom + item_chajia
		params = new RelativeLayout.LayoutParams(item_width,item_width);
		params.setMargins(startX, 0, 0, startY);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		int center_start_x = (width - width_center) / 2;
		RelativeLayout.LayoutParams params_center = new RelativeLayout.LayoutParams(
				width_center,height_center);
		params_center.setMargins(center_start_x, 0, 0, mar_bottom);
		params_center.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_center.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonCenter.setLayoutParams(params_center);
		buttonCenter.setImageResource(R.drawable.path_btn_center);
		buttonCenter.setOnClickListener(listener);
		// 弹出的背景图
		int bg_width = width*228/480;
		// Keeps the background at a 228:115 ratio, e.g. 228 by 115 on a 480 wide screen.
		int bg_height = bg_width*115/228;
		RelativeLayout.LayoutParams path_bg_param = new RelativeLayout.LayoutParams(
				bg_width,bg_height);
		path_bg_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		path_bg_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		path_bg.setLayoutParams(path_bg_param);

		// The starting selection must be below count, since it indexes imageViews and drawableIds.
		old_id = id;
		if(isMenu){
			oncheckedid.setCheckedId(old_id);
		}
		for(int i=0;i<count ;i++){
			imageViews[i].setLayoutParams(params);
			imageViews[i].setBackgroundResource(drawableIds[i][0]);
			imageViews[i].setVisibility(View.INVISIBLE);
			// 为每个图标设置点击事件
			imageViews[i].setOnClickListener(listener);
		}
		imageViews[old_id].setBackgroundResource(drawableIds[old_id][1]);

		// 各选项弹出后相对起始点的位移，取自背景图的尺寸
		int beyes_y_maxi_value = bg_height - (mar_bottom+item_chajia) - item_width/2;
		int beyes_x_maxi_value = bg_width / 2;

		// Width 480 gives x 48, y 62, x1 104, x2 84 and y2 30.
		int x = width*48/480;
		int y = beyes_y_maxi_value-10;
		int x1 = beyes_x_maxi_value-10;
		int x2 = beyes_x_maxi_value-30;
		int y2 = width*30/480;
		distances = new int[count][2];
		// Three items fan left, top and right, with the top one nudged left by half of
		// item_chajia; four items put two on the baseline at the sides and two raised inside them.
		if(count == 3){
			distances[0][0] = x2 * -1;
			distances[0][1] = y2 * -1;
			distances[1][0] = (item_chajia/2) * -1 ;
			distances[1][1] = y * -1;
			distances[2][0] = x2;
			distances[2][1] = y2 * -1;
		}else if(count == 4){
			distances[0][0] = x1 * -1;
			distances[0][1] = 0;
			distances[1][0] = x * -1;
			distances[1][1] = y * -1;
			distances[2][0] = x;
			distances[2][1] = y * -1;
			distances[3][0] = x1;
			distances[3][1] = 0;
		}
		initAnimation(); // 初始化动画
	}

	private void initAnimation() {
		set_ins = new AnimationSet[count];
		set_outs = new AnimationSet[count];
		for (int i = 0; i < count; i++) {
			// 弹出项目的动画集合
			AnimationSet set_out = new AnimationSet(false);
			// The 60 ms rotation plays four times (three repeats) and starts 60 ms late, so it
			// ends at 300 ms, with the translate.
			set_out.addAnimation(animRotate(360f, 0.5f, 0.5f, true, rotate_offset));// 旋转
			// The final margins use the offset, e.g. item 1 at width 480 lands with left margin
			// 213 - 48 = 165 and bottom margin 16 + 62 = 78.
			set_out.addAnimation(animTranslate(distances[i][0], distances[i][1],
					distances[i][0] + startX , startY - distances[i][1],  // ImageView新的位置
					imageViews[i], i, animation_duration[0], true));// 位移

			// 点击项目变回原位动画集合
			AnimationSet set_in = new AnimationSet(false);
			set_in.addAnimation(animRotate(360f, 0.5f, 0.5f, false, 0));
			// Reverses the out offset so the item slides back to the start point.
			set_in.addAnimation(animTranslate(-1 * distances[i][0], -1* distances[i][1],
					startX, startY, imageViews[i], i,
					animation_duration[count - i - 1], false));
			set_ins[i] = set_in;
			set_outs[i] = set_out;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the center is matched by id; any other clicked view is an item.
			if(v.getId() == R.id.path_button_center){
				// Clicks are ignored until the running animation reports -1.
				if (isloading) {
					return;
				}
				isloading = true;
				if(isOpen){ //如果选项 已弹出 ， 则进行收缩操作
					isOpen = false; // 设定选项 已收缩
					for(int i=0 ;i<count ;i++){ 
						imageViews[i].startAnimation(set_ins[i]); //为ImageView添加动画
					}
					path_bg.startAnimation(setAnimScale(path_bg,1,0,1,0,false));
				} else { 
					isOpen = true;
					for (int i = 0; i < count; i++) {
						imageViews[i].startAnimation(set_outs[i]);
					}
					// The closed image is restored when the last item's in-translate ends.
					buttonCenter.setBackgroundResource(R.drawable.path_btn_center_open);
					path_bg.startAnimation(setAnimScale(path_bg,0,1,0,1,true));
				}
			} else {
				centerRotate((ImageView) v,(Integer) v.getTag());
			}
		}
	};
	
	/**
	 * Always collapses the fan; when it is already closed, the background plays its grow animation
	 * instead.
	 */
	private void centerRotate(ImageView button,final int index) {
		if (isloading ) {
			return;
		}
		if(isOpen){
			path_bg.startAnimation(setAnimScale(path_bg,1,0,1,0,false));
		}else{
			path_bg.startAnimation(setAnimScale(path_bg,0,1,0,1,true));
		}
		isOpen = false;
		isloading = true;
		for (int i = 0; i < count; i++) {
			imageViews[i].startAnimation(set_ins[i]);
		}
		if (button != null) {
			// Waits 600 ms, longer than the 100 ms offset plus the 300 ms collapse, then hands the
			// index to the Handler so the image swap runs on the Handler's thread.
			new Thread() {
				public void run() {
					try {
						sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(index);
				};
			}.start();
		}
	}
	protected Animation animRotate(float toDegrees, float pivotXValue,
			float pivotYValue, boolean isOut, int offset) {
		// The pivot is a fraction of the view's own size.
		Animation animationRotate = new RotateAnimation(0f, toDegrees, Animation.RELATIVE_TO_SELF,
				pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
		animationRotate.setDuration(rotate_duration);
		animationRotate.setRepeatCount(3); // 动画的重复次数
		if (isOut) {
			animationRotate.setStartOffset(offset); // 动画在什么时候开始
		}

		animationRotate.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Keeps the final rotation state once the animation finishes.
			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(true);
			}
		});
		return animationRotate;
	}

	protected Animation animTranslate(float toX, float toY, final int lastX,
			final int lastY, final ImageView button, final int index,
			long durationMillis, final boolean isOut) {
		// Offsets are relative to the view's laid-out position; the end listener then moves the
		// real layout to the end point.
		Animation animationTranslate = new TranslateAnimation(0f, toX, 0f, toY);
		if (isOut) {
			OvershootInterpolator oi = new OvershootInterpolator(3.0f);
			animationTranslate.setInterpolator(oi);
		} else {
			AnticipateInterpolator ai = new AnticipateInterpolator(3.0f);
			animationTranslate.setInterpolator(ai);
			animationTranslate.setStartOffset(traslate_offset); // 平移在什么时候开始
		}
		animationTranslate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (isOut) {
					button.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						item_width,item_width);
				params.setMargins(lastX, 0, 0, lastY);
				// No CENTER_HORIZONTAL here, so the left margin alone sets the horizontal
				// position.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				button.setLayoutParams(params);
				// Clearing the animation after the layout moves keeps the view from being offset a
				// second time.
				button.clearAnimation();
				// Only the last item reports -1, so isloading stays set until that item finishes.
				if (isOut && index == count - 1) {
					handler.sendEmptyMessage(-1);
				}
				if (!isOut && index == count - 1) {
					handler.sendEmptyMessage(-1);
					buttonCenter.setBackgroundResource(R.drawable.path_btn_center);
				}
				// Items are hidden once they are back at the start point and reappear when the
				// next out animation starts.
				if (!isOut) {
					button.setVisibility(View.INVISIBLE);
				}
			}
		});
		animationTranslate.setDuration(durationMillis); // 设置动画完成时间
		return animationTranslate;
	}

	/**
	 * The scale factors also serve as alpha values, so 0 to 1 fades in while growing and 1 to 0
	 * fades out while shrinking, pivoting just above the center.
	 */
	private AnimationSet setAnimScale(ImageView button, float fromX, float toX, float fromY, float toY, boolean isOut) {
		AnimationSet animSet = new AnimationSet(false);
		AlphaAnimation alpha=new AlphaAnimation(fromX, toX);
		alpha.setDuration(300);
		alpha.setFillAfter(true); 			//动画在结束后，部件会不会停留在动画结束时状态，true即停留。
		animSet.addAnimation(alpha);
		Animation animationScale = new ScaleAnimation(fromX, toX, fromY, toY,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.45f);
		animationScale.setDuration(300);
		animationScale.setFillAfter(true);
		animSet.addAnimation(animationScale);

		animSet.setFillAfter(true);
		if (!isOut) {
			// Matches traslate_offset so the background shrinks in step with the items' return.
			animSet.setStartOffset(100);
		}
		return animSet;					
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int id = msg.what;
			// Any value other than -1 is an item index sent by centerRotate.
			if(id != -1){
				for(int i=0;i<count;i++){
					imageViews[i].setBackgroundResource(drawableIds[i][0]);
				}
				// Only the chosen item shows its selected image; all others were reset just above.
				imageViews[id].setBackgroundResource(drawableIds[id][1]);
				// 作为菜单时只在选中项改变时回调
				if(!isMenu || (isMenu && id != old_id))
				{
					oncheckedid.setCheckedId(id);
					old_id = id;
				}
			} else {
				// -1 表示动画结束
				isloading = false;

			}
		}
	};
	
	public onCheckedId oncheckedid;
	public void creadtCheckedId(onCheckedId onc){
		this.oncheckedid = onc;
	}
	/**
	 * Receives the index of the item that was chosen.
	 */
	public interface onCheckedId{
		public void setCheckedId(int id);
	}
}
