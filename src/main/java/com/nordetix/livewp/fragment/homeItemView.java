/*
 * One home-screen card for a category: a title, a type icon, three preview images and a see-all
 * link. The constructor wires the clicks and sizes the three image cells, and setCategoryInfo then
 * stores the category and fills the card. Every click first reports through sendData2umeng and
 * then dispatches on the view id. For HOT and NEW, see-all posts a message through
 * MessageDeliverHelper; for GIRL and BOY it opens the first wallpaper. Opening a wallpaper tags it
 * with a type, stores it in GlobalData and starts one of two preview activities, chosen by the
 * category type.
 */
package com.nordetix.livewp.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.ExplorePreviewActivity;
import com.nordetix.livewp.activitys.PreviewOneByOneActivity;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.utils.UMengUtil;

public class homeItemView extends RelativeLayout implements View.OnClickListener{
	private Context context;
 private final String TAG = homeItemView.class.getSimpleName();
	/**
	 * Cell width divided by cell height; resizeView derives each height as width / photoRatio.
	 */
	private float photoRatio = 0.7058823529411765f;
	private HomeMainFragment.NetRequsetion.Result.Category category;
	/**
	 * Matched against category.cType. Any other value gets no icon, no report and no see-all
	 * action, and leaves wallpaperType unchanged.
	 */
	private final int HOT = 0;
	private final int NEW = 1;
	private final int GIRL = 2;
	private final int BOY = 3;
	public homeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.fragment_home_item_wallpaper, this);

		// Clicks are wired before any category exists; onClick reads category on every tap, so
		// setCategoryInfo must run before the card can be tapped.
		findViewById(R.id.tv_see_all).setOnClickListener(this);
		findViewById(R.id.iv_img1).setOnClickListener(this);
		findViewById(R.id.iv_img2).setOnClickListener(this);
		findViewById(R.id.iv_img3).setOnClickListener(this);
		resizeView((RelativeLayout)findViewById(R.id.ll_layout1));
		resizeView((RelativeLayout)findViewById(R.id.ll_layout2));
		resizeView((RelativeLayout)findViewById(R.id.ll_layout3));
	}
	public homeItemView(Context context) {
		this(context, null);
		// The context field is set only here, after chaining; sendData2umeng and showWallpaper use
		// it.
		this.context = context;
	}
	
	public homeItemView setCategoryInfo(HomeMainFragment.NetRequsetion.Result.Category category){
		this.category = category;
		showData(category);
		return this;
	}
	
	@Override
	public void onClick(View v) {
		// Reports for every click, including taps on an image whose index has no item.
		sendData2umeng();
		switch (v.getId()) {
		case R.id.iv_img1:
			// Each image opens only when the list has an entry at its index; with a shorter list
			// the tap does nothing beyond the report.
			if(category.list.size() >0)
			showWallpaper(category.list.get(0));
			break;
		case R.id.iv_img2:
			if(category.list.size() >1)
			showWallpaper(category.list.get(1));
			break;
		case R.id.iv_img3:
			if(category.list.size() >2)
			showWallpaper(category.list.get(2));
			break;
		case R.id.tv_see_all:
			seeAllProcess();
			break;
		default:
			break;
		}
	}
	private void seeAllProcess() {
		Log.e("yang","category.ctype: "+category.cType);
		// HOT and NEW hand off to the listeners of MessageDeliverHelper; GIRL and BOY open the
		// first wallpaper, the same as tapping iv_img1.
		switch (category.cType) {
		case HOT:
			MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.HOT);
			break;
		case NEW:
			MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.NEW);
			break;
		case GIRL:
			if(category.list.size() >0)
			showWallpaper(category.list.get(0));
			break;
		case BOY:
			if(category.list.size() >0)
			showWallpaper(category.list.get(0));
			break;
		default:
			break;	
		}
	}
	//将点击事件的数据传到umeng
	private void sendData2umeng() {
		switch (category.cType) {
		case HOT:
			UMengUtil.Home.home_hot(context);
			break;
		case NEW:
			UMengUtil.Home.home_new(context);
			break;
		case GIRL:
			UMengUtil.Home.home_girls(context);
			break;
		case BOY:
			UMengUtil.Home.home_boys(context);
			break;
		default:
			break;	
		}
	}
	
	private void showData(HomeMainFragment.NetRequsetion.Result.Category category){
		
		//设置名字
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(category.cName);
		//设置logo
		ImageView homeIconImageView = (ImageView) findViewById(R.id.iv_logo);
		switch (category.cType) {
		case HOT:
			homeIconImageView.setImageResource(R.drawable.home_hot_icon);
			break;
		case NEW:
			homeIconImageView.setImageResource(R.drawable.home_new_icon);
			break;
		case GIRL:
			homeIconImageView.setImageResource(R.drawable.home_girls_icon);
			break;
		case BOY:
			homeIconImageView.setImageResource(R.drawable.home_boys_cion);

			break;

		default:
			break;
		}

		// The images load only when at least three items exist. With fewer, all three cells keep
		// whatever they already showed and an error is logged.
		if(category.list.size() >=3) {
			//显示三张图片
			CustomImageLoader.getInstance().loadImage(category.list.get(0).previewUrl, (ImageView) findViewById(R.id.iv_img1), true);
			CustomImageLoader.getInstance().loadImage(category.list.get(1).previewUrl,  (ImageView) findViewById(R.id.iv_img2), true);
			CustomImageLoader.getInstance().loadImage(category.list.get(2).previewUrl,  (ImageView) findViewById(R.id.iv_img3), true);
		}
		else{
			Log.e(TAG, "error：首页展示壁纸数据异常");
		}
	}
	/**
	 * Changes the passed Explore, then both stores it in GlobalData and passes it as an extra, so
	 * both carry the type set here. HOT and NEW open ExplorePreviewActivity; any other type opens
	 * PreviewOneByOneActivity.
	 */
	private void showWallpaper(Explore explore) {
		//设置一个type标记
		if(category.cType == HOT){
			explore.wallpaperType = Constant.WP_TYPE.HOT;
		}
		if(NEW == category.cType){
			explore.wallpaperType = Constant.WP_TYPE.NEW;
		}
		if(GIRL == category.cType){
			explore.wallpaperType = Constant.WP_TYPE.GIRL;
		}
		if(BOY == category.cType){
			explore.wallpaperType = Constant.WP_TYPE.BOY;

		}
		GlobalData.getInstance().setExplore(explore);
		if(category.cType == NEW || category.cType == HOT){
			Intent intent = new Intent(context, ExplorePreviewActivity.class);
			intent.putExtra("extra_explore", explore);
			context.startActivity(intent);
		}else {
			Intent intent = new Intent(context, PreviewOneByOneActivity.class);
			intent.putExtra("extra_explore", explore);
			context.startActivity(intent);
		}
	}
	private void resizeView(RelativeLayout rlContent) {
		// On a 720-pixel-wide screen the width is 240 and the height is (int)(240 / 0.70588...) =
		// 340.
		int widthParams= getResources().getDisplayMetrics().widthPixels/3;//屏幕宽度三分之一的距离
		ViewGroup.LayoutParams params = rlContent.getLayoutParams();
        // A layout without params for this view gets default params, which hold the computed size.
        if(params == null){
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.width = widthParams;
        params.height = (int)(widthParams/photoRatio);
        rlContent.setLayoutParams(params);
	}
}
