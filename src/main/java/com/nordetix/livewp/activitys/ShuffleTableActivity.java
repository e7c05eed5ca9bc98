/*
 * Shows a two-column, pageable grid of shuffle items for the category id given in the intent and
 * builds wallpapers from them. Pull-to-refresh resets the mMinId cursor to 0 and load-more sends
 * the last cursor; NetRequsetion runs each request on its own thread and hands the parsed Result
 * to requestCallback, which on the main thread replaces or extends explores and stops both
 * indicators. Tapping a picture downloads it and opens ExplorePreviewActivity with the chosen
 * effect path, the shuffle button downloads every preview through BGDownloadHelper and sets a live
 * wallpaper from the effect plus local paths, and upload chains the gallery picker,
 * CropperActivity and UploadShuffleActivity.
 */
package com.nordetix.livewp.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.MyImageLoader.CustomFileDownloader;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.MyImageLoader.DownloadFinishListener;
import com.nordetix.livewp.NoCategory.BGDownloadHelper;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.NetUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.livewp.utils.WallpaperUtil;
import com.nordetix.livewp.widget.EffectSelectDialog;
import com.nordetix.moreapp.util.RCImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuffleTableActivity extends Activity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    private GridView diyGridView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private MyAdapter myAdapter;
    /**
     * Paging cursor: 0 asks for the first page; afterwards it holds the minId from the last
     * successful response, which load-more sends back.
     */
    private int mMinId;
    private NetRequsetion netRequsetion;
    private int wpTypeID;
    private String wpTypeName;
    /**
     * One shared instance sizes every grid picture; it is computed once in initView from the
     * window width.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private Context context;
    /**
     * Backs MyAdapter; it is only changed on the main thread inside requestCallback, right before
     * notifyDataSetChanged.
     */
    private List<Explore> explores = new ArrayList<>();
    public static final String TYPE_ID = "type_id";
    public static final String TYPE_NAME = "type_name";
    private static int CODE_FOR_WRITE_PERMISSION = 123;
    private final int REQUEST_CODE_GALLARY = 1;
    private final int REQUEST_CODE_CROP = 2;

    private ProgressDialog waitProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuffle_table);
        wpTypeID = getIntent().getIntExtra(TYPE_ID, 0);
        wpTypeName = getIntent().getStringExtra(TYPE_NAME);
        netRequsetion = new NetRequsetion(this, requestCallback, wpTypeID);
        initView();
        // Starts in the refreshing state; the grid stays empty until a response arrives.
        swipeToLoadLayout.setRefreshing(true);
        waitProgress = new ProgressDialog(this);
        waitProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitProgress.setMessage("Loading...");
        waitProgress.setCanceledOnTouchOutside(false);
        // context is set after initView, but the adapter only reads it when rows are laid out,
        // which happens after onCreate returns.
        context = this;
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(wpTypeName);
        diyGridView = (GridView) findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ib_effect_select).setOnClickListener(this);
        findViewById(R.id.ib_shuffle).setOnClickListener(this);
        findViewById(R.id.ib_upload).setOnClickListener(this);
        float ratio = 1.4166666F;
        int windowWidth = DensityUtil.getWindowWidth(this);
        // Two columns share the width left after three gaps; for example a 1080px window with a
        // 12px gap gives (1080 - 36) / 2 = 522px wide and (int)(522 * 1.4166666) = 739px tall.
        int width = (windowWidth - getResources().getDimensionPixelSize(R.dimen.diy_imageitem_space) * 3) / 2;
        int height = (int) (width * ratio);
        layoutParams = new RelativeLayout.LayoutParams(width, height);
        myAdapter = new MyAdapter();
        diyGridView.setAdapter(myAdapter);

    }


    @Override
    public void onRefresh() {
        Log.e("yang", "enter onRefresh");
        // Resetting to 0 makes the callback clear the old list before adding the first page.
        mMinId = 0;
        netRequsetion.requestInfo(mMinId);
    }

    @Override
    public void onLoadMore() {
        Log.e("yang", "enter onLoadMore");
        // Sends the cursor from the last successful response; if none has arrived yet it is still
        // 0, and the page then replaces the list.
        netRequsetion.requestInfo(mMinId);
    }


    @Override
    protected void onResume() {
        // Re-binds the visible rows so like counts and states changed on the shared Explore
        // objects while the screen was away are shown.
        myAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ib_upload:
                startAlbum();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ib_effect_select:
                UMengUtil.Explore.explore_shuffle_3Defftect(this);
                new EffectSelectDialog(this).setEffectSelectListener(effectListener).show();
                break;
            case R.id.ib_shuffle:
                UMengUtil.Explore.explore_shuffle_shuffle(this);
                addShuffleCout();
                waitProgress.show();
                // Collects the preview URL of every loaded item in list order; this is the set
                // BGDownloadHelper fetches.
                ArrayList<String> bgList = new ArrayList<>();
                for (Explore explore : explores) {
                    // An item without a preview picture has nothing to download or show.
                    if (explore.previewUrl != null) {
                        bgList.add(explore.previewUrl);
                    }
                }
                // The listener is set on the shared helper before the task starts, so progress of
                // this task reaches downloadProcessListener, which dismisses the dialog and sets
                // the wallpaper.
                BGDownloadHelper.getInstance(this).setListener(downloadProcessListener);
                BGDownloadHelper.getInstance(this).startTask(bgList);
                break;
        }
    }


    private void addShuffleCout() {
        new Thread() {
            @Override
            public void run() {
                // The count call runs off the main thread, and the SHUFFLE_DATA_CHANGE message
                // goes out only after it returns.
                SimpleNetTask.addShuffle(ShuffleTableActivity.this, wpTypeID);
                MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.SHUFFLE_DATA_CHANGE);
            }
        }.start();
    }


    /**
     * 打开相册, 并请求权限
     */
    private void startAlbum() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Before Android M the permission is granted at install time, so the picker opens at once;
        // on M and up a missing grant only starts the permission request and returns without
        // opening the picker.
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
        } else {
            Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(albumIntent, REQUEST_CODE_GALLARY);
        }
    }

    /**
     * 从系统相册或剪辑界面返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the content Uri is turned into a file path, because CropperActivity
        // takes the picture as an imagePath extra.
        if (requestCode == REQUEST_CODE_GALLARY && resultCode == Activity.RESULT_OK && (null != data)) {
            try {
                Uri selectedImage = data.getData();

                if (selectedImage == null) {
                    return;
                }

                String picturePath = RCImageUtils.getRealPath(this, selectedImage);

                // An empty or null path shows the same toast as a thrown exception does, and
                // cropping is skipped.
                if (!TextUtils.isEmpty(picturePath)) {
                    Intent cropIntent = new Intent(this, CropperActivity.class);
                    cropIntent.putExtra("imagePath", picturePath);
                    cropIntent.putExtra(CropperActivity.EXTRA_WHERE_FROM, CropperActivity.FROM_SHUFFLE);
                    startActivityForResult(cropIntent, REQUEST_CODE_CROP);
                } else {
                    Toast.makeText(this, getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        // Crop result: both returned image paths and the category id are passed on to
        // UploadShuffleActivity.
        if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {

            Bundle bundle = data.getExtras();
            String imagePath = bundle.getString("imagePath");
            String imagePath2 = bundle.getString("imagePath2");
            Intent uploaderIntent = new Intent(this, UploadShuffleActivity.class);
            uploaderIntent.putExtra("imagePath", imagePath);
            uploaderIntent.putExtra("imagePath2", imagePath2);
            uploaderIntent.putExtra("id", wpTypeID);
            startActivity(uploaderIntent);
        }
    }

    /**
     * 设置刷新状态
     */
    private void setRefreshState(final Boolean state) {
        // Posting to the view's queue lets this be called from worker threads; the indicator
        // changes then run on the main thread.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(state);
                // Both indicators get the same state, so whichever gesture started the request,
                // refresh or load-more, is stopped.
                swipeToLoadLayout.setLoadingMore(state);
            }
        });
    }


    private void netRequest_debug() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Waits three seconds on its own thread, then clears both indicators through
                    // setRefreshState.
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setRefreshState(false);
            }
        }.start();
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows map one to one onto explores; getItem and getItemId return placeholders, so
            // callers have to index explores directly.
            return explores.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final Explore explore = explores.get(position);
            ViewHolder viewHolder;

            // A recycled row reuses the ViewHolder kept in its tag; a new row is inflated and its
            // child views are looked up only once.
            if (view == null) {
                view = View.inflate(context, R.layout.itemlist_gridview_shuffle, null);
                viewHolder = new ViewHolder();
                viewHolder.rlLike = (RelativeLayout) view.findViewById(R.id.rl_like);
                viewHolder.tvLike = (TextView) view.findViewById(R.id.tv_like);
                viewHolder.ivLike = (ImageView) view.findViewById(R.id.iv_like);
                viewHolder.imageView = (SimpleDraweeView) view.findViewById(R.id.iv_pre);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Items without a preview URL get no picture and no click listeners; a recycled view
            // drops those of the item it showed before.
            if (explore.previewUrl == null) {
                viewHolder.imageView.setTag(null);
                viewHolder.imageView.setImageDrawable(null);
                setupLikeInfo(viewHolder, explore);
                viewHolder.rlLike.setOnClickListener(null);
                viewHolder.imageView.setOnClickListener(null);
            } else {
                // Every picture gets the same shared width and height from initView, with
                // centre-crop filling that box.
                viewHolder.imageView.setLayoutParams(layoutParams);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                CustomImageLoader.getInstance().loadImage(explore.previewUrl, viewHolder.imageView, true);

                setupLikeInfo(viewHolder, explore);
                viewHolder.rlLike.setOnClickListener(new LikeListener(viewHolder, explore));
                viewHolder.imageView.setOnClickListener(new PhotoClickListener(explore));
            }
            return view;
        }

        class ViewHolder {
            SimpleDraweeView imageView;
            RelativeLayout rlLike;
            TextView tvLike;
            ImageView ivLike;
        }

        private class LikeListener implements View.OnClickListener {
            private ViewHolder viewHolder;
            private Explore explore;

            public LikeListener(ViewHolder viewHolder, Explore explore) {
                this.viewHolder = viewHolder;
                this.explore = explore;
            }

            @Override
            public void onClick(View view) {
                // Toggles against the current state: with likes 5 and liked false a tap gives 6
                // and true, and a second tap goes back to 5 and false.
                this.explore.likes = this.explore.likes + (this.explore.liked ? -1 : 1);
                this.explore.liked = !this.explore.liked;
                setupLikeInfo(viewHolder, explore);
                // The row is redrawn before the request is sent, and sendLike receives the
                // already-toggled object.
                SimpleNetTask.sendLike(context, explore, SimpleNetTask.WP_LIKE_TYPE_SHUFFLE);
            }
        }

        private void setupLikeInfo(ViewHolder viewHolder, Explore explore) {
            viewHolder.tvLike.setText(explore.likes + ""); //点赞的数量和图标
            if (explore.liked)
                viewHolder.ivLike.setImageResource(R.drawable.like_pressed_pre);
            else
                viewHolder.ivLike.setImageResource(R.drawable.like_normal_pre);
        }

        private class PhotoClickListener implements View.OnClickListener {
            private DownloadFinishListener downloadFinishListener = new DownloadFinishListener() {
                @Override
                public void onFinish(String localSavedPath) {
                    // Acts only while the wait dialog is still showing; if it was dismissed first,
                    // for example with the back key, the finished download is ignored and no
                    // preview opens.
                    if (ShuffleTableActivity.this.waitProgress.isShowing()) {
                        ShuffleTableActivity.this.waitProgress.dismiss();
                        explore.shuffleBGPath = localSavedPath;
                        // selectedEffectPath is read when the download finishes, not at tap time,
                        // so an effect chosen in between is the one used; it stays null if none
                        // was ever picked.
                        explore.shuffleEffectPath = selectedEffectPath;
                        explore.wallpaperType = Constant.WP_TYPE.SHUFFLE;

                        // The item goes both into GlobalData and into the extra_explore extra of
                        // ExplorePreviewActivity.
                        GlobalData.getInstance().setExplore(explore);
                        Intent newIntent = new Intent(context, ExplorePreviewActivity.class);
                        newIntent.putExtra("extra_explore", explore);
                        ShuffleTableActivity.this.startActivity(newIntent);
                    }
                }
            };
            private Explore explore;

            public PhotoClickListener(Explore explore) {
                this.explore = explore;
            }

            @Override
            public void onClick(View view) {
                // The dialog is shown before the download starts, because onFinish checks that it
                // is still showing.
                ShuffleTableActivity.this.waitProgress.show();
                //大图下载到本地
                CustomFileDownloader.getInstance().downloadFile(this.explore.previewUrl, Constant.SHUFFLE_CACHE_DIR, downloadFinishListener);
            }
        }


    }

    private NetRequsetion.RequestCallback requestCallback = new NetRequsetion.RequestCallback() {
        @Override
        public void ding_dong(final NetRequsetion.Result result) {
            // 10004: 没有更多数据
            if (10004 == result.stat) {
                // This status is only logged; the UI step below still runs and stops the
                // indicators.
                Log.e("yang", "no more data");
            }


            // Runs for every parsed response, whatever its status, so the indicators always stop.
            // The list backs the grid's adapter, so it changes here on the main thread, with the
            // notice.
            runOnUiThread(new Runnable() {
                public void run() {
                    // 10000: 请求成功
                    if (10000 == result.stat) {
                        // mMinId is read here at delivery time, not from the request; for example,
                        // after a refresh it is 0, a response with minId 37 and 10 items clears
                        // the list, adds the 10 and sets mMinId to 37, and the next load-more
                        // sends 37.
                        if (mMinId == 0) {
                            explores.clear();
                        }
                        mMinId = result.minId;

                        // 显示数据到view上
                        explores.addAll(result.list);
                    }
                    // Also runs for statuses other than success, with the list left unchanged.
                    myAdapter.notifyDataSetChanged();
                    setRefreshState(false);
                }
            });

        }
    };


    public static class NetRequsetion {

        /**
         * Filled by GsonUtil from the response JSON, matched by field name.
         */
        public class Result {
            public int stat;
            int minId;
            int mess;
            ArrayList<Explore> list;
        }

        /**
         * Called on the worker thread that ran the request, not on the main thread.
         */
        public interface RequestCallback {
            void ding_dong(Result result);
        }

        private String requestURL = "https://shuffle-service.example/api/shuffleList.do";

        private Context context;
        private RequestCallback requestCallback;
        private int cId;   //Category Id

        public NetRequsetion(Context context, RequestCallback requestCallback, int cId) {
            this.context = context;
            this.requestCallback = requestCallback;
            this.cId = cId;
        }

        /**
         * Each call starts its own thread and nothing cancels an earlier one, so two quick calls
         * can deliver their results in either order.
         */
        public void requestInfo(final int minId) {
            new Thread() {
                @Override
                public void run() {
                    JSONObject requestJson = createRequestJson(minId);
                    String retJson = NetUtil.requestServerData(context, requestURL, requestJson);

                    // If the response can't be turned into a Result, no callback is made and the
                    // refresh indicators are left as they were.
                    Result result = GsonUtil.jsonToBean(retJson, Result.class);

                    if (result != null) {
                        requestCallback.ding_dong(result);
                    }
                }
            }.start();
        }


        // 拼接请求使用的json
        private JSONObject createRequestJson(int minId) {
            JSONObject json = new JSONObject();
            try {
                // 1 sys params
                json.put("appId", MetaHelper.getRCAppId(context));
                // Signed-in users send their uid and token; otherwise uid 0 and an empty token are
                // sent.
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
                if (loginInfo.isLoginSuccess) {
                    json.put("uid", loginInfo.userID);
                    json.put("token", loginInfo.accessToken);
                } else {
                    json.put("uid", 0);
                    json.put("token", "");
                }

                // 2 specific params
                // category id
                json.put("cId", cId);
                json.put("minId", minId);
                // 10 data per request
                json.put("count", 10);

            } catch (JSONException e) {
                // On a JSONException the partly filled object is still returned and sent.
                e.printStackTrace();
            }
            return json;
        }
    }


    EffectSelectDialog.EffectListener effectListener = new EffectSelectDialog.EffectListener() {
        @Override
        public void onEffectSelected(String filePath) {
            // Only stores the path; it takes effect on the next picture tap or shuffle.
            selectedEffectPath = filePath;
            Log.e("yang", "selected file: " + selectedEffectPath);
        }
    };
    /**
     * Null until an effect is picked in EffectSelectDialog; read both by the item preview and by
     * the shuffle wallpaper.
     */
    private String selectedEffectPath;


    private BGDownloadHelper.DownloadProcessListener downloadProcessListener = new BGDownloadHelper.DownloadProcessListener() {
        @Override
        public void ding_dong(ArrayList<String> doList) {
            // Acts only on a report whose list holds exactly one entry, yet the config below names
            // local files for every item with a preview URL.
            if (doList.size() == 1) {
                Log.e("yang", "already download a pic");
                waitProgress.dismiss();
                String bgStringConfig = "";
                for (Explore info : explores) {
                    if (info.previewUrl == null) {
                        continue;
                    }
                    // The substring keeps the leading slash: for a preview URL ending in /b.jpg
                    // the file name is /b.jpg, so the local path is SHUFFLE_CACHE_DIR followed by
                    // /b.jpg.
                    String fileName = info.previewUrl.substring(info.previewUrl.lastIndexOf("/"));
                    String localPath = Constant.SHUFFLE_CACHE_DIR + fileName;
                    bgStringConfig = bgStringConfig + ":" + localPath;
                }
                // The effect path comes first, followed by one ':'-prefixed local path per item;
                // two items give the effect path, then :dir/b.jpg:dir/c.jpg.
                String wallpaperInfo = selectedEffectPath + bgStringConfig;
                WallpaperUtil.setLiveWallPaper(ShuffleTableActivity.this, wallpaperInfo, 1);

                // The activity closes right after the wallpaper call.
                finish();
            }
        }
    };

}
