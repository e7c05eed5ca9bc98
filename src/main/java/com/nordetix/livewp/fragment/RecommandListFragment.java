/*
 * Shows a two-column grid of wallpapers that refreshes when the view is created and on
 * pull-to-refresh. initReq runs on ZipThreadPool: it POSTs to the server, splits the JSON reply
 * into regular and type-1 promoted wallpapers, and reconciles each group against its own database
 * table by id and MD5. It then rebuilds mWallpaperList as regular rows followed by the stored
 * promoted rows. Results reach the UI through mHandler, which gives the adapter a copy of the list
 * and hands wallpapers queued in backgroundDownloadList to the host's ShowDialogListener. A
 * BroadcastReceiver registered in onCreateView and unregistered in onDestroyView redraws the grid
 * as download tasks report progress.
 */
package com.nordetix.livewp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.MyApplication;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.PreviewActivity;
import com.nordetix.livewp.bean.WallpaperBean;
import com.nordetix.livewp.dao.WallpaperDaoImpl;
import com.nordetix.livewp.dao.WallpaperListRecommendDaoImpl;
import com.nordetix.livewp.manager.LockManager;
import com.nordetix.livewp.manager.WallpaperInfoManager;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.ZipThreadPool;
import com.nordetix.livewp.utils.downloadTask.DownLoadService;
import com.nordetix.livewp.utils.downloadTask.TaskInfo;
import com.nordetix.livewp.widget.LableViewLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import livewp.server.ServerSetting;

public class RecommandListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private GridView mGridview;
    private TrueLoveAdapter mListAdapter;
    private static final String TAG = "MAIN";
    /**
     * Working list rebuilt by initReq on the pool thread. The grid never reads it directly; the
     * adapter takes a copy through bindData on the handler's thread.
     */
    private List<WallpaperBean> mWallpaperList = new ArrayList<WallpaperBean>();
    private List<WallpaperBean> mLocalList = new ArrayList<WallpaperBean>();
    /**
     * Wallpapers found new or changed during reconciliation. It is filled on the pool thread,
     * copied and emptied on LOAD_SUCCESS, and also emptied when a cancel broadcast arrives.
     */
    private LinkedList<WallpaperBean> backgroundDownloadList = new LinkedList<>();
    /**
     * Stays null when the host activity does not implement ShowDialogListener, and the handler
     * then skips the dialog.
     */
    private ShowDialogListener mListener;
    private SwipeRefreshLayout mRefreshLayout;
    private WallpaperDaoImpl mWallpaperDaoImpl;
    /**
     * Cell size computed once in onCreateView and applied to every grid item's root layout.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Message codes that initReq's pool thread sends to mHandler.
     */
    private final static int LOAD_SUCCESS = 1001;
    private final static int LOAD_FAILED = 1002;
    private Drawable lockIcon, unLockIcon;
    private DownloadTaskReceiver mTaskReceiver;
    /**
     * Type-1 entries from the latest server reply. getWallpaperListFromJson clears and refills
     * this list, and initReq reads it immediately afterwards.
     */
    private List<WallpaperBean> mWallpaperListRecommend = new ArrayList<>();
    //推荐壁纸集事列
    private WallpaperListRecommendDaoImpl mListRecommendDaoImpl;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * results posted from the pool thread touch the adapter and views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context myContext = MyApplication.getApplication()
                    .getApplicationContext();
            if (msg.what == LOAD_SUCCESS) {
                //重置重试次数.
                SharePrefUtil.setRetryCount(myContext, 3);
                // The queue is copied before it is cleared, so the listener gets its own snapshot
                // while the pool thread can refill the original on a later request.
                if (backgroundDownloadList.size() > 0 && mListener != null) {
                    ArrayList<WallpaperBean> downloadList = new ArrayList<>();
                    downloadList.addAll(backgroundDownloadList);
                    backgroundDownloadList.clear();
                    mListener.showDialog(downloadList);
                }
                // bindData copies mWallpaperList, so later clears on the pool thread do not alter
                // what the grid shows until the next success.
                mListAdapter.bindData(mWallpaperList);
                refreshStatus(false);
            } else if (msg.what == LOAD_FAILED) {
                refreshStatus(false);
                Toast.makeText(myContext, "NetWork Error!", Toast.LENGTH_SHORT)
                        .show();
                // Retries only while the stored count is below 3, and each retry adds 1. Starting
                // from 0, a run of failures retries at 0, 1 and 2 and then stops. A success sets
                // the count to 3, so later failures do not retry until the stored value drops
                // below 3.
                if (SharePrefUtil.getRetryCount(myContext) < 3) {
                    refreshStatus(true);
                    SharePrefUtil.setRetryCount(myContext,
                            SharePrefUtil.getRetryCount(myContext) + 1);
                    initReq();
                }
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Tests the low bit, so for example 5 gives true and 6 gives false.
     */
    private boolean isOdd(int number) {
        return (number & 1) != 0;
    }

    /**
     * Interleaves promoted entries into a copy of mWallpaperList in pairs at positions 1, 2, 5, 6,
     * 9, 10 and so on, up to the smaller of the two list sizes. Example with 4 wallpapers and 2
     * promoted: i=1 inserts r0 at 1 and i=2 inserts r1 at 2, giving w0 r0 r1 w1 w2 w3. At i=5 and
     * i=6 recommendIndex is already past the limit, so nothing more is inserted.
     */
    private void resizeNetRecommendData(List<WallpaperBean> localRecommendList) {
        if (null != localRecommendList && localRecommendList.size() > 0) {

            //开始合并数据
            //如果推荐数据比壁纸数据多, 多的推荐数据先放入最后面.
            //如果壁纸数据比推荐数据多,先完成插入,然后剩余的推荐数据再放入最后面.

            ArrayList<WallpaperBean> wdList = new ArrayList<>();
            wdList.addAll(mWallpaperList);
            int recommendSize = localRecommendList.size();
            int totalSize = localRecommendList.size() + mWallpaperList.size();
            int i = 0;
            // Each insertion shifts later items, so the next odd and even slots move forward by 4:
            // two original items plus the two inserted ones.
            int oddIndex = 1;
            int evenIndex = 2;
            int recommendIndex = 0, recordIndex = 0;
            while (i < totalSize) {
                i++;
                if (isOdd(i)) {
                    if (i == oddIndex) {
                        if (recommendSize <= mWallpaperList.size() && recommendIndex <= recommendSize - 1
                                || recommendSize > mWallpaperList.size() && recommendIndex <= mWallpaperList.size() - 1) {
                            WallpaperBean wb = localRecommendList.get(recommendIndex);
                            wdList.add(oddIndex, wb);
                            //跳过4.The index is all changed.
                            oddIndex += 4;
                            recordIndex++;
                        }
                        recommendIndex++;
                    }
                } else {
                    if (i == evenIndex) {
                        if (recommendSize <= mWallpaperList.size() && recommendIndex <= recommendSize - 1
                                || recommendSize > mWallpaperList.size() && recommendIndex <= mWallpaperList.size() - 1) {
                            WallpaperBean wb = localRecommendList.get(recommendIndex);
                            wdList.add(evenIndex, wb);
                            //The index is all changed.
                            evenIndex += 4;
                            recordIndex++;
                        }
                        recommendIndex++;
                    }
                }
            }

            // recordIndex counts the inserted entries and is incremented before each get. This
            // appends promoted entries from index recordIndex+1 through the last one; with 2
            // inserted out of 2, nothing is appended.
            while (recordIndex < recommendSize - 1) {
                recordIndex++;
                WallpaperBean wb = localRecommendList.get(recordIndex);
                wdList.add(wb);
            }

            // The list is replaced only when promoted data exists; with a null or empty argument
            // mWallpaperList is left unchanged.
            mWallpaperList = wdList;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ShowDialogListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalList.clear();
        mWallpaperDaoImpl = new WallpaperDaoImpl(getActivity());
        mListRecommendDaoImpl = new WallpaperListRecommendDaoImpl(getActivity());
        List<WallpaperBean> localRecommendList = mListRecommendDaoImpl
                .getNetAppList(MyApplication.getApplication()
                        .getApplicationContext());

        List<WallpaperBean> recommendList = new ArrayList<>();
        for (WallpaperBean bean : localRecommendList) {
            if (bean.getType() == 1) {
                recommendList.add(bean);
            }
        }
        mWallpaperList.addAll(localRecommendList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.fragment_main, null);
        mRefreshLayout = (SwipeRefreshLayout) root
                .findViewById(R.id.sw_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(R.color.refresh_color1,
                R.color.refresh_color2);
        mRefreshLayout.setProgressViewOffset(false, 0,
                DensityUtil.dip2px(getActivity(), 24));
        // The spinner shows until the first initReq result reaches mHandler or the empty-list
        // branch clears it.
        mRefreshLayout.setRefreshing(true);
        int windowWidth = DensityUtil.getWindowWidth(getActivity());
        int size = getResources().getDimensionPixelSize(R.dimen.grid_image_spaceing);
        // Three gaps of grid spacing around two columns. With a 1080 px window and 12 px spacing,
        // w = (1080 - 36) / 2 = 522, and the height is (int)(522 * 1.4166666) = 739.
        int w = (windowWidth - size * 3) / 2;
        layoutParams = new RelativeLayout.LayoutParams(w, (int) (w * 1.4166666f));
        mGridview = (GridView) root.findViewById(R.id.gv_gridview);
        mListAdapter = new TrueLoveAdapter();
        mGridview.setAdapter(mListAdapter);
        mListAdapter.bindData(mWallpaperList);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The grid shows the adapter's own copy; mWallpaperList may be mid-refresh on the
                // pool thread.
                WallpaperBean mBean = (WallpaperBean) mListAdapter.getItem(position);
                mBean.setIsClick(1);
                int size = DownLoadService.getTaskListData().size();
                // A tap is ignored while the cell's download overlay is visible and any download
                // task exists. Otherwise the tap opens PreviewActivity.
                if (view.findViewById(R.id.v_loading_bg).
                        getVisibility() == view.VISIBLE
                        && size > 0) {
                } else {
                    WallpaperBean wallpaper = (WallpaperBean) mListAdapter.getItem(position);
                    if (wallpaper.isDownload()) {
                        EventUtil.Home.Home_Wallpaper(getActivity(),
                                wallpaper.getId());
                    } else {
                        EventUtil.Home.Home_Wallpaper(getActivity(),
                                wallpaper.getAssertFileName());
                    }
                    Intent intent = new Intent(getActivity(),
                            PreviewActivity.class);
                    // Server wallpapers are identified to PreviewActivity by their id, and bundled
                    // asset wallpapers by their grid position.
                    if (wallpaper.isDownload()) {
                        intent.putExtra("currentPosition", wallpaper.getId());
                    } else {
                        intent.putExtra("currentPosition", position);
                    }
                    EventUtil.More.More_package(getActivity(),
                            wallpaper.getPackageName());
                    intent.putExtra("isMoreSkip", true);
                    intent.putExtra("assertName", wallpaper.getAssertFileName());
                    intent.putExtra("shortUrl", wallpaper.getShortUrl());
                    intent.putExtra("isDownload", wallpaper.isDownload());
                    intent.putExtra("wallpaper_Id", wallpaper.getId());
                    intent.putExtra("source_type", wallpaper.getType());
                    intent.putExtra("packageName", wallpaper.getPackageName());
                    startActivity(intent);
                }
            }
        });
        initReq();
        lockIcon = getResources().getDrawable(R.drawable.icon_locked);
        unLockIcon = getResources().getDrawable(R.drawable.icon_unlocked);
        //注册广播,接受下载状态通知
        registerTaskReceiver();
        return root;
    }

    @Override
    public void onRefresh() {
        refreshStatus(true);
        initReq();
    }

    //update recommend list change.
    private boolean updateRecommendListChange(List<WallpaperBean> local, List<WallpaperBean> web) {
        List<WallpaperBean> noChangeValueList = new ArrayList<>();
        List<WallpaperBean> changeValueList = new ArrayList<>();

        boolean isChange = false;
        for (int i = 0; i < web.size(); i++) {
            WallpaperBean newApp = web.get(i);
            boolean isContain = false;
            for (int j = 0; j < local.size(); j++) {
                WallpaperBean localApp = local.get(j);
                if (localApp.getId() == newApp.getId()) {
                    Log.e(TAG, "推广----壁纸ID一样");
                    if (!localApp.getMd5().equals(newApp.getMd5())) {
                        // isContain is reassigned for each matching local row, so with duplicate
                        // ids the last local match decides.
                        isContain = false;
                        String delFile = localApp.getLocalDir();
                        Log.e(TAG, "推广----壁纸MD5值和本地存储的不一样");
                        // The deletion is posted to mHandler and runs on the handler's thread
                        // after this pool-thread pass. removeCallbacksAndMessages in onDestroyView
                        // drops any deletion still pending.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.deleteFile(delFile);
                            }
                        });
                    } else {
                        isContain = true;
                        noChangeValueList.add(localApp);
                    }
                }
            }
            if (!isContain) {
                isChange = true;
                Log.e(TAG, "推广----有新数据要更新...");
                backgroundDownloadList.add(newApp);
                changeValueList.add(newApp);
            }
        }

        if (isChange) {
            List<WallpaperBean> resultList = new ArrayList<>();
            resultList.addAll(noChangeValueList);
            if (changeValueList.size() > 0) {
                resultList.addAll(0, changeValueList);
            }
            mListRecommendDaoImpl.saveWallpaperList(resultList);
        }

        return isChange;
    }

    //update data change
    private boolean updateDataChange(List<WallpaperBean> local, List<WallpaperBean> web) {
        List<WallpaperBean> sampleValueChange = new ArrayList<>();
        List<WallpaperBean> newListValue = new ArrayList<>();

        boolean isChange = false;
        for (int i = 0; i < web.size(); i++) {
            WallpaperBean newApp = web.get(i);
            boolean isContain = false;
            for (int j = 0; j < local.size(); j++) {
                WallpaperBean localApp = local.get(j);
                if (localApp.getId() == newApp.getId()) {
                    isContain = true;
                    Log.e(TAG, "壁纸ID一样");
                    if (!localApp.getMd5().equals(newApp.getMd5())) {
                        isChange = true;
                        String delFile = localApp.getLocalDir();
                        Log.e(TAG, "壁纸MD5值和本地存储的不一样");
                        sampleValueChange.add(newApp);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.deleteFile(delFile);
                            }
                        });
                    }
                }
            }
            if (!isContain) {
                isChange = true;
                Log.e(TAG, "有新数据要更新...");
                backgroundDownloadList.add(newApp);
                newListValue.add(newApp);
            }
        }

        // Changed entries are queued here, after the loop, so they follow the new entries in
        // backgroundDownloadList.
        for (WallpaperBean wb : sampleValueChange) {
            backgroundDownloadList.add(wb);
            mWallpaperDaoImpl.updateWallpaperInfo(wb.getId(),
                    wb.getLocalDir(), wb.getMd5(), wb.getSize(),
                    wb.getDownloadUrl(), wb.getPreviewUrl());
        }

        //有新数据.
        if (newListValue.size() > 0) {
            // Rereads the table so the saved list keeps every existing row, with the new entries
            // placed ahead of them.
            List<WallpaperBean> tmpWbList = mWallpaperDaoImpl
                    .getNetAppList(MyApplication.getApplication()
                            .getApplicationContext());
            List<WallpaperBean> resultList = new ArrayList<>();
            resultList.addAll(tmpWbList);
            resultList.addAll(0, newListValue);
            mWallpaperDaoImpl.saveWallpaperList(resultList);
        }

        return isChange;
    }

    /**
     * Posting to the layout lets this be called from the pool thread as well as from the handler.
     */
    private void refreshStatus(final boolean isOpen) {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(isOpen);
            }
        });
    }

    /**
     * Runs a full fetch-and-reconcile pass on ZipThreadPool. A rapid second refresh can queue
     * another pass that works on the same fields concurrently.
     */
    private void initReq() {

        ZipThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                //删除壁纸表中类型为1(推广)的数据
                mWallpaperDaoImpl.delWallpaperInfo(1);

                // Returns null on any I/O failure, which the isEmpty check below treats as a
                // failed load.
                String jsonStr = getWallpaperJson();
                Log.e(TAG, "jsonStr:" + jsonStr);

                if (!TextUtils.isEmpty(jsonStr)) {
                    //每次请求成功后,清空数据集合
                    mWallpaperList.clear();
                    List<WallpaperBean> netList = getWallpaperListFromJson(jsonStr);
                    List<WallpaperBean> localRecommendList = mListRecommendDaoImpl
                            .getNetAppList(MyApplication.getApplication()
                                    .getApplicationContext());
                    List<WallpaperBean> localList = mWallpaperDaoImpl
                            .getNetAppList(MyApplication.getApplication()
                                    .getApplicationContext());
                    //两个集合比对有差异,开始更新数据库
                    //说明本地没有网络缓存数据
                    if (localList != null && localList.size() == 0) {
                        if (null != netList && netList.size() > 0) {
                            Log.e(TAG, "第一次,存储网络数据");
                            for (WallpaperBean wb : netList) {
                                backgroundDownloadList.add(wb);
                            }
                            mWallpaperDaoImpl.saveWallpaperList(netList);
                        }
                        // The regular wallpapers go first; the promoted ones follow below.
                        List<WallpaperBean> regularList = new ArrayList<>();
                        // getWallpaperListFromJson already routes type-1 entries into
                        // mWallpaperListRecommend, so this filter keeps every entry of netList.
                        for (WallpaperBean bean : netList) {
                            if (bean.getType() != 1) {
                                regularList.add(bean);
                            }
                        }
                        mWallpaperList.addAll(0, regularList);
                    } else {
                        // The grid then shows the table as updateDataChange left it, whether or
                        // not anything changed.
                        boolean isChange = updateDataChange(localList, netList);
                        if (isChange) {
                            Log.e(TAG, "数据有改变,准备重新查询数据库");
                        } else {
                            Log.e(TAG, "数据没有改变,直接用查询完数据库的数据");
                        }
                        mWallpaperList.addAll(mWallpaperDaoImpl.getNetAppList(MyApplication.getApplication()
                                .getApplicationContext()));
                    }
                    // mWallpaperListRecommend was just refilled by getWallpaperListFromJson, so
                    // stored promoted rows are reconciled only when the reply actually contained
                    // promoted entries.
                    if (null != mWallpaperListRecommend && mWallpaperListRecommend.size() > 0) {
                        updateRecommendListChange(localRecommendList, mWallpaperListRecommend);
                    }
                    //加载推广的壁纸,首先是放到最后面.
                    mWallpaperList.addAll(mListRecommendDaoImpl.getNetAppList(MyApplication.getApplication()
                            .getApplicationContext()));
                    // When the list ends up empty, no message is sent; only the spinner from
                    // onRefresh is cleared.
                    if (null != mWallpaperList
                            && mWallpaperList.size() > 0) {
                        // The message is handled on mHandler's thread, which binds the list,
                        // clears the spinner and hands over the download queue.
                        mHandler.sendEmptyMessage(LOAD_SUCCESS);
                    } else {
                        refreshStatus(false);
                    }

                } else {
                    // Sent both for a network failure and for an empty reply body; the handler may
                    // then retry.
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds entries for the bundled wallpapers described by WallpaperInfoManager. Each is marked
     * not downloaded and type 0, so getView loads it from a resource and checks its lock state by
     * asset name.
     */
    private List<WallpaperBean> getAssertsWallpaperList() {
        List<WallpaperBean> wList = new ArrayList<WallpaperBean>();
        WallpaperInfoManager localWallpaperManager = WallpaperInfoManager
                .getInstance();
        ArrayList<WallpaperInfoManager.WallpaperDetail> wpList = localWallpaperManager.getWpList();
        int wallpaperNum = wpList.size();
        for (int i = 0; i < wallpaperNum; i++) {
            WallpaperBean wb = new WallpaperBean();
            wb.setShortUrl(wpList.get(i).getWpShareUri());
            wb.setDownload(false);
            wb.setAssertFileName(wpList.get(i).getWpName());
            wb.setPreviewUrl("" + wpList.get(i).getWpPreviewPhotoID());
            wb.setIsClick(1);
            wb.setType(0);
            wList.add(wb);
        }
        return wList;
    }

    //net request
    private String getWallpaperJson() {
        String jsonString = null;
        JSONObject json = new JSONObject();
        try {
            json.put("appId", MetaHelper.getRCAppId(getActivity()));
            json.put("country", MetaHelper.getCountry());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.e("MAIN", json.toString());
        HttpURLConnection conn = null;
        OutputStream output = null;
        InputStream is = null;
        try {
            URL url = new URL(ServerSetting.url("https://wallpaper.api.example/StickerWeb/wallpaper/getWallPapers.do"));
            conn = (HttpURLConnection) url.openConnection();
            // Each of connect and read fails after 5000 ms.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.addRequestProperty("Content-Type", "application/json;charset=UTF-8");
            byte[] bodyBytes = json.toString().getBytes("UTF-8");
            output = conn.getOutputStream();
            output.write(bodyBytes);
            is = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuilder builder = new StringBuilder();
            char[] readChars = new char[1024];
            // Reads in 1024-char chunks until read returns -1 at end of stream.
            while (true) {
                int result = reader.read(readChars, 0, 1024);
                if (result == -1) {
                    break;
                }
                String temp = new String(readChars, 0, result);
                builder.append(temp);
            }
            jsonString = builder.toString();
            reader.close();
        } catch (ConnectException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Either stream can still be null when an earlier step failed; the resulting
            // NullPointerException is caught so the other resources are still released.
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                is.close();
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return jsonString;
    }

    //json get wallpaper recommend start...
    public List<WallpaperBean> getWallpaperListFromJson(String jsonStr) {
        List<WallpaperBean> wallpaperList = new ArrayList<>();
        mWallpaperListRecommend.clear();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int stat = jsonObject.getInt("stat");
            if (stat == 10000) {
                JSONArray array = jsonObject.getJSONArray("list");
                // 遍历这个jsonArray
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String previewUrl = object.getString("previewUrl");
                    String zipUrl = object.getString("zipUrl");
                    String shortUrl = object.getString("shortUrl");
                    int id = object.getInt("id");
                    int size = object.getInt("size");
                    String md5 = object.getString("md5");
                    int type = object.getInt("type");
                    String packageName = object.getString("packageName");
                    WallpaperBean wallpaper = new WallpaperBean();
                    wallpaper.setId(id);
                    wallpaper.setMd5(md5);
                    wallpaper.setDownloadUrl(zipUrl);
                    wallpaper.setPreviewUrl(previewUrl);
                    wallpaper.setShortUrl(shortUrl);
                    wallpaper.setSize(size);
                    // Every server entry is flagged as downloadable, which selects the URL-based
                    // branch in getView and the id-based preview in onItemClick.
                    wallpaper.setDownload(true);
                    wallpaper.setType(type);
                    wallpaper.setPackageName(packageName);
                    if (type == 1) {
                        mWallpaperListRecommend.add(wallpaper);
                    } else {
                        wallpaperList.add(wallpaper);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wallpaperList;
    }

    /**
     * Implemented by the host activity to receive the wallpapers queued for background download
     * after each successful load.
     */
    public interface ShowDialogListener {
        void showDialog(List<WallpaperBean> wallpapers);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        mWallpaperListRecommend.clear();
        unRegisterTaskReceiver();
    }

    /**
     * Grid adapter over a private copy of the wallpaper list. It reads lock, click and download
     * state fresh on each bind.
     */
    class TrueLoveAdapter extends BaseAdapter {

        private List<WallpaperBean> tmpList = new ArrayList<>();

        public TrueLoveAdapter() {

        }

        /**
         * Replaces the copy wholesale, so the grid reflects only what was passed at the last call.
         */
        public void bindData(List<WallpaperBean> wbList) {
            tmpList.clear();
            tmpList.addAll(wbList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tmpList.size();
        }

        @Override
        public Object getItem(int position) {
            return tmpList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.grid_item,
                        null);
            }
            RelativeLayout root = (RelativeLayout) convertView.findViewById(R.id.iv_imageview_root);
            root.setLayoutParams(layoutParams);
            ProgressBar pbDownload = (ProgressBar) convertView.findViewById(R.id.pb_loading);
            View downloadFrame = convertView.findViewById(R.id.v_loading_bg);
            // Cleared first so a recycled cell does not keep another item's progress overlay.
            pbDownload.setVisibility(View.INVISIBLE);
            downloadFrame.setVisibility(View.INVISIBLE);
            ImageView lock_view = (ImageView) convertView
                    .findViewById(R.id.iv_lock_view);
            SimpleDraweeView imageview = (SimpleDraweeView) convertView
                    .findViewById(R.id.iv_imageview);
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            WallpaperBean wb = (WallpaperBean) getItem(position);
            LableViewLayout lableViewLayout = (LableViewLayout) convertView
                    .findViewById(R.id.item_lableview);
            boolean isUnlocked;
            if (wb.isDownload()) {
                String url = wb.getDownloadUrl();
                // The lock key is the last path segment of the download URL without its extension,
                // so ".../abc.zip" gives "abc". The segment must contain a dot, or substring
                // receives -1 and throws.
                String lockName = url.substring(url.lastIndexOf("/") + 1);
                lockName = lockName.substring(0, lockName.lastIndexOf("."));
                isUnlocked = LockManager.getLockState(getContext(), lockName);
                imageview.setImageURI(Uri.parse(wb.getPreviewUrl()));
                // 如果当前Item被点击并且已经下载，隐藏标签
                if (wb.getIsClick() != 0
                        && SharePrefUtil.getDownloadState(getActivity(),
                        lockName)) {
                    lableViewLayout.setVisibility(View.INVISIBLE);
                } else {
                    lableViewLayout.setVisibility(View.VISIBLE);
                }
                // 新请求的数据显示下载进度
                if (SharePrefUtil.isNewDataReq(getActivity())) {
                    pbDownload.setVisibility(View.VISIBLE);
                    downloadFrame.setVisibility(View.VISIBLE);
                    int id = wb.getId();
                    boolean hasTask = false;
                    boolean hasError = false;
                    // Task ids are strings that must parse as integers; the first task with this
                    // wallpaper's id supplies the progress.
                    for (TaskInfo info : DownLoadService.getTaskListData()) {
                        if (id == Integer.parseInt(info.getTaskID())) {
                            pbDownload.setProgress(info.getProgress());
                            hasTask = true;
                            hasError = info.isError();
                            break;
                        }
                    }
                    // With no running task or a failed one, the overlay is hidden even though a
                    // new data request is flagged.
                    if (!hasTask || hasError) {
                        pbDownload.setVisibility(View.INVISIBLE);
                        downloadFrame.setVisibility(View.INVISIBLE);
                    }
                }

                //显示推广内容
                if (wb.getType() == 1) {
                    lableViewLayout.setVisibility(View.VISIBLE);
                    lableViewLayout.setLabelBackgroundColor(getResources()
                            .getColor(R.color.lable_3d_bg_color));
                    lableViewLayout.setLabelText("HOT");
                } else {
                    lableViewLayout.setLabelBackgroundColor(getResources()
                            .getColor(R.color.lable_2d_bg_color));
                    lableViewLayout.setLabelText("NEW");
                }
            } else {
                // Bundled wallpapers load from the app's own resources using the resource id kept
                // in previewUrl.
                Uri uri = Uri.parse("res://"
                        + getActivity().getPackageName() + "/"
                        + wb.getPreviewUrl());
                imageview.setImageURI(uri);
                lableViewLayout.setVisibility(View.INVISIBLE);
                isUnlocked = LockManager.getLockState(getContext(),
                        wb.getAssertFileName());
            }
            // The lock or unlock icon appears only for clicked items whose label is hidden. A
            // visible label or an unclicked item shows no icon.
            if (wb.getIsClick() == 1) {
                if (lableViewLayout.getVisibility() == View.INVISIBLE) {
                    if (isUnlocked) {
                        lock_view.setImageDrawable(unLockIcon);
                    } else {
                        lock_view.setImageDrawable(lockIcon);
                    }
                } else {
                    lock_view.setImageDrawable(null);
                }
            } else {
                lock_view.setImageDrawable(null);
            }
            return convertView;
        }

    }

    /**
     * 初始化广播
     */
    private void registerTaskReceiver() {
        mTaskReceiver = new DownloadTaskReceiver();
        IntentFilter filter = new IntentFilter(getActivity().getPackageName()
                + "_downloadTask");
        filter.addAction("download_task_list_cancle");
        getActivity().registerReceiver(mTaskReceiver, filter);
    }

    /**
     * 取消广播
     */
    private void unRegisterTaskReceiver() {
        // Unregisters only if registration happened, which avoids IllegalArgumentException for a
        // receiver that was never registered.
        if (mTaskReceiver != null) {
            getActivity().unregisterReceiver(mTaskReceiver);
        }
    }

    /**
     * 广播类用来更新当前下载列表中的数据状态
     */
    class DownloadTaskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String cmd = intent.getStringExtra("cmd");
                if (cmd.equals("start")) {
                    mListAdapter.notifyDataSetInvalidated();
                } else if (cmd.equals("update")) {
                    mListAdapter.notifyDataSetChanged();
                } else if (cmd.equals("succ")) {
                    mListAdapter.notifyDataSetChanged();
                } else if (cmd.equals("error")) {
                    mListAdapter.notifyDataSetChanged();
                } else if (cmd.equals("download_task_list_cancle")) {
                    if (backgroundDownloadList != null) {
                        backgroundDownloadList.clear();
                    }
                }
            }
        }
    }
}
