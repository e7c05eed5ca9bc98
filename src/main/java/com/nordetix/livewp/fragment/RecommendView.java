/*
 * Shows a swipeable banner of three image pages, filled with ad items and kept current from a
 * server. The constructor builds the three pages and their index dots and shows any cached reply.
 * requestADInfo fetches fresh items on a background thread and saves the raw reply as the next
 * cache. updataADInfo drops the app's own package and posts image loading, GIF downloads and click
 * listeners to the UI thread. A timer advances the pager every five seconds; it is cancelled on
 * detach and restarted on attach if one was created.
 */
package com.nordetix.livewp.fragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.MyImageLoader.CustomFileDownloader;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.MyImageLoader.DownloadFinishListener;
import com.nordetix.livewp.R;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.NetUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.moreapp.util.RCAppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RecommendView extends RelativeLayout{
	private final String TAG = RecommendView.class.getSimpleName();
	private Context context;
	//存放从服务器拿到的实时广告推荐/应用推荐信息
	private ArrayList<ADResult.ADItem> adInfoList = new ArrayList<ADResult.ADItem>();
	//广告图片列表，依次加入到viewpager中
	private ArrayList<GifImageView> photoViewList = new ArrayList<GifImageView>();
	//标示viewpager当前滑动到那一页的图片列表
	private ArrayList<ImageView> indexViewList = new ArrayList<ImageView>();
	//推荐栏宽高比例
	private float photoRatio = 2.3020833f;
	private int photoWidth;
	private int photoHeight;
	
	private final int PHOTONUM = 3;
	
	/**
	 * SharedPreferences key for the last accepted raw JSON reply, which is read back in the
	 * two-argument constructor.
	 */
	private String CACHE_KEY = TAG + "cache_key";
	
	/**
	 * Only this constructor also starts a network request. Inflation from a layout uses the
	 * two-argument constructor, which shows the cached ads only.
	 */
	public RecommendView(Context context) {
		this(context, null);
		this.context = context;
		requestADInfo(context);
	}

	public RecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View.inflate(context, R.layout.view_recommend, this);
		// Height follows the fixed ratio, e.g. a 1080 px wide screen gives 1080 / 2.3020833 ≈
		// 469.1, cast down to 469 px.
		photoWidth = getResources().getDisplayMetrics().widthPixels;
		photoHeight = (int) (photoWidth / photoRatio);
		
		createADPhotoWall(PHOTONUM);
		createIndexPhotoWall(PHOTONUM);
		// The dots must exist before the first dot is highlighted, so this runs after
		// createIndexPhotoWall.
		switchIndexView(0);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setLayoutParams(new LayoutParams(photoWidth, photoHeight));
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(pagerAdapter);
		
		//取缓存广告并展示
		String retJson = SharePrefUtil.getString(context, CACHE_KEY);
		ADResult adResult = GsonUtil.jsonToBean(retJson, ADResult.class);
		// Only a parsed reply whose stat is 10000 is shown; an empty or unparsable cache leaves
		// the loading placeholders in place.
		if(adResult != null && 10000 == adResult.stat){
			updataADInfo(adResult.getADInfoList());
		}
	}
	
	/**
	 * 从外视图刷新banner
	 */
	public void refresh(){
		requestADInfo(context);
	}
	
	/**
	 * 过滤掉本应用自身的广告
	 * @param adInfoList
	 */
	private void removeInstalledData(ArrayList<ADResult.ADItem> adInfoList){
		// Matches are collected first and removed in a second loop, because removing inside the
		// for-each would break its iterator.
		ArrayList<ADResult.ADItem> sameData = new ArrayList<ADResult.ADItem>();
		for(ADResult.ADItem adItem : adInfoList){
			if(adItem.packageName.equals(context.getPackageName())){
				sameData.add(adItem);
			}
		}
		for(ADResult.ADItem adItem : sameData){
			adInfoList.remove(adItem);		
		}
	}
	
	private void updataADInfo(final ArrayList<ADResult.ADItem> adInfoList){
		removeInstalledData(adInfoList);
		
		// Called from the constructor on the UI thread and from the request thread. Only the field
		// assignment happens on the caller's thread; all view work is posted.
		this.adInfoList = adInfoList;
		// Started in the post, which waits while the view is not in a window.
		post(new Runnable() {
			@Override
			public void run() {
				startSlideTimer();
				// Fills at most PHOTONUM pages. With fewer items, the later pages keep the loading
				// icon; extra items are ignored.
				for (int i = 0; i < adInfoList.size() && i <= PHOTONUM - 1; i++) {
					ADResult.ADItem adItem = adInfoList.get(i);
					if(adItem.type == ADResult.PIC){
						CustomImageLoader.getInstance().loadImage(
								adItem.previewUrl, photoViewList.get(i), true);
					}
					if(adItem.type == ADResult.GIF){
						String gifSaveFolder;
						// getExternalCacheDir can return null, for example when external storage
						// is unavailable, so the internal cache directory is used instead.
						if(context.getExternalCacheDir() != null){
							gifSaveFolder = context.getExternalCacheDir().getPath();
						}else{
							gifSaveFolder = context.getCacheDir().getPath();
						}
						CustomFileDownloader.getInstance().downloadFile(adItem.gifUrl, gifSaveFolder, 
								new DownLoadListener(photoViewList.get(i)));
					}
					
					// Items of any type get a click listener, even ones that are neither PIC nor
					// GIF.
					photoViewList.get(i).setOnClickListener(new ADItemClickListener(adItem));
				}
				
				pagerAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Binds one download to the page that should show it. Decoding runs on whichever thread calls
	 * onFinish; only setting the drawable is posted to the UI thread.
	 */
	private class DownLoadListener implements DownloadFinishListener {
		private GifImageView gifImageView;
		public DownLoadListener(GifImageView gifImageView) {
			this.gifImageView = gifImageView;
		}
		@Override
		public void onFinish(String localSavedPath) {
			try {
				final GifDrawable gifFromPath = new GifDrawable(localSavedPath);
				post(new Runnable() {
					@Override
					public void run() {
						gifImageView.setImageDrawable(gifFromPath);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class ADItemClickListener implements OnClickListener{
		private ADResult.ADItem adItem;
		public ADItemClickListener(ADResult.ADItem adItem) {
			this.adItem = adItem;
		}
		@Override
		public void onClick(View v) {
			// Both calls receive the clicked item's package name.
			UMengUtil.Home.home_ad(context, adItem.packageName);
			RCAppUtils.searchAppInGooglePlay(context, adItem.packageName);
		}
	}
	
	Timer switchPhotoTimer;
	int currIndex = 0;
	/**
	 * 自动切换推荐条
	 */
	public void startSlideTimer(){
		// Cancelling any earlier timer keeps a single ticking timer. currIndex restarts so the
		// sequence always begins from page 0.
		currIndex = 0;
		if(switchPhotoTimer != null){
			switchPhotoTimer.cancel();
		}
		switchPhotoTimer = new Timer();
		switchPhotoTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the page change is posted to the
				// view's thread.
				post(new Runnable() {
					@Override
					public void run() {
						ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
						// The first tick fires at once (delay 0). From 0 the pages go 1, 2, then 3
						// % 3 = 0, wrapping around.
						viewPager.setCurrentItem((++currIndex) % PHOTONUM);
					}
				});
			}
		}, 0, 5000);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Slides again when it was sliding before onDetachedFromWindow stopped it.
		if (switchPhotoTimer != null) {
			startSlideTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The reference is kept non-null after cancel so onAttachedToWindow knows to restart.
		if (switchPhotoTimer != null) {
			switchPhotoTimer.cancel();
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * 向服务器请求广告内容
	 * @param context
	 */
	public void requestADInfo(final Context context) {
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the UI thread, and 50 is the requested count.
				JSONObject requestJson = createRequestJson(context, 50);
				String ret = NetUtil.requestServerData(context, "http://ads.example/ad.do", requestJson);
				Log.e("debug", "request== ret: " + ret);
				ADResult result = GsonUtil.jsonToBean(ret, ADResult.class);
				if (result != null && 10000 == result.stat) {
					updataADInfo(result.getADInfoList());
					
					// The raw reply is cached only after it passed the stat check, so a failed
					// request keeps the previous cache.
					SharePrefUtil.setString(context, CACHE_KEY, ret);
				}
			}
		}.start();
	}
	
	/**
	 * 创建推荐小切换条
	 * @param photoNum
	 */
	private void createIndexPhotoWall(int photoNum){
		LinearLayout indexLayout = (LinearLayout) findViewById(R.id.ll_index_content);
		LinearLayout.LayoutParams layoutParams = 
				new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Every dot gets 25 px margins on both sides inside the horizontal dot row.
		layoutParams.leftMargin = 25;
		layoutParams.rightMargin = 25;
		for(int i=0; i<photoNum; i++){
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(80, 80));
			indexViewList.add(imageView);
			indexLayout.addView(imageView, layoutParams);
		}
	}
	
	/**
	 * 切换小切换条的状态
	 * @param currenIndex
	 */
	private void switchIndexView(int currenIndex){
		// All dots are reset before one is highlighted, so exactly one dot shows as pressed.
		// currenIndex must be below the number of dots.
		for(ImageView view : indexViewList){
			view.setImageResource(R.drawable.dot_normal);
		}
		indexViewList.get(currenIndex).setImageResource(R.drawable.dot_press);
	}
	
	/**
	 * 创建推荐广告列表
	 * @param photoNum
	 */
	private void createADPhotoWall(int photoNum){
		// The page count is fixed here, so the adapter always reports PHOTONUM pages whatever the
		// server returns.
		for(int i=0; i<photoNum; i++){
			GifImageView imageView = new GifImageView(context);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(photoWidth, photoHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			photoViewList.add(imageView);
			imageView.setImageResource(R.drawable.icon_loading);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the dots in step with the page, whether the user swiped or the timer moved it.
			switchIndexView(position);
		}
	};

	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object returned by instantiateItem is the view itself, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return photoViewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			// Pages are only detached, not discarded, so a page re-added later keeps its loaded
			// image and click listener.
			container.removeView(photoViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(photoViewList.get(position));
			return photoViewList.get(position);
		}
	};
	
	/**
	 * 请求服务器广告时的请求数据
	 * @param context
	 * @param adNum	请求的广告数量
	 * @return
	 */
	private JSONObject createRequestJson(Context context, int adNum) {
		JSONObject json = new JSONObject();
		try {
			json.put("appId", MetaHelper.getRCAppId(context));
			json.put("country", MetaHelper.getCountry());
			json.put("lang", MetaHelper.getLanguage(context));
			json.put("count", adNum);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Parsed server reply. stat decides whether list is used, and list holds the items in display
	 * order.
	 */
	private class ADResult{
		int stat;
		String mess;
		
		ArrayList<ADItem> list;
		ArrayList<ADItem> getADInfoList(){
			return list;
		}
		
		static final int PIC = 0;
		static final int GIF = 1;
		public class ADItem{
			String packageName;
			int appId;
			String previewUrl;
			String previewMd5;
			String gifUrl;
			String gifMd5;
			/**
			 * Compared against PIC and GIF to choose between an image load and a file download.
			 */
			int type;	//0:图片	1:Gif图片
		}
	}
}
