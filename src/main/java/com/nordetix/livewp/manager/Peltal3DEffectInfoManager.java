/*
 * Keeps the list of 3D effect entries shown to the user. The list is filled from a server reply
 * and updated as each effect's archive is downloaded and unpacked. NetRequsetion posts a JSON body
 * on a background thread and parses the reply. On the main thread it then replaces the list,
 * starts one download per entry and puts a local undo entry at position 0. Each finished download
 * is unzipped on ZipThreadPool, and the unzip callback returns to the main thread to mark the
 * matching entry as downloaded. The registered DataChangeListener hears of each change through
 * ding_dong.
 */
package com.nordetix.livewp.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.MyImageLoader.CustomFileDownloader;
import com.nordetix.livewp.MyImageLoader.DownloadFinishListener;
import com.nordetix.livewp.R;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.NetUtil;
import com.nordetix.livewp.utils.ZipThreadPool;
import com.nordetix.livewp.utils.ZipUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Peltal3DEffectInfoManager {

    private final String TAG = Peltal3DEffectInfoManager.class.getSimpleName();

    private ArrayList<PeltalEffectData> peltalEffectList;
    private Context context;
    /**
     * Set by getInstance, so the Context passed on the first call is the one every later request
     * uses.
     */
    private static Peltal3DEffectInfoManager peltal3DEffectInfoManager;
    private DataChangeListener requestCallback;
    // The list backs the effect strip's adapter: it is changed and walked on the main thread only.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the shared list itself, not a copy, each time the list is cleared, reloaded or an
     * entry finishes unpacking.
     */
    public interface DataChangeListener {
        public void ding_dong(ArrayList<PeltalEffectData> netData);
    }

    /**
     * Server entries reach this class through Result.Category.list; the constructor builds only
     * the local undo entry inserted at position 0.
     */
    public class PeltalEffectData {
        public boolean isLocalData;
        public boolean isAvailable;
        public boolean buy;
        public boolean lock;
        public int coin;
        public int previewPhotoID;

        public String previewPhotoPath;
        public String previewMd5;
        public String previewUrl;

        public String effectFilePath;
        public String resourceUrl;
        public String resourceSize;
        public String resourceMd5;
        public int id;
        public boolean isResourceDownload;

        public PeltalEffectData(String effectFilePath, int previewPhotoID, boolean isLocalData) {
            this.effectFilePath = effectFilePath;
            this.previewPhotoID = previewPhotoID;
            this.isLocalData = isLocalData;
        }
    }

    public Peltal3DEffectInfoManager(Context context) {
        peltalEffectList = new ArrayList<PeltalEffectData>();
        this.context = context;
    }

    /**
     * Once the instance exists, the context argument is ignored and the same instance is returned.
     */
    public static Peltal3DEffectInfoManager getInstance(Context context) {
        if (Peltal3DEffectInfoManager.peltal3DEffectInfoManager == null) {
            synchronized (Peltal3DEffectInfoManager.class) {
                Peltal3DEffectInfoManager.peltal3DEffectInfoManager = new Peltal3DEffectInfoManager(context);
            }
        }
        return peltal3DEffectInfoManager;
    }

    public ArrayList<PeltalEffectData> getPeltalEffectList() {
        return peltalEffectList;
    }

    /**
     * The listener gets the now-empty list so whatever it drives can clear its display too.
     */
    public void clearPeltalEffectList(){
        peltalEffectList.clear();
        if(requestCallback != null){
            requestCallback.ding_dong(peltalEffectList);
        }
    }

    /**
     * Requests data only while the list is empty, so re-registering after a successful load reuses
     * the cached list; the new listener is handed to that request as well.
     */
    public void setDataChangeListener(DataChangeListener requestCallback) {
        this.requestCallback = requestCallback;
        if (peltalEffectList.size() <= 0) {
            new NetRequsetion(context, requestCallback).requestInfo();
        }
    }


    /**
     * Issues a new request with the listener registered at call time; a successful reply replaces
     * the whole list.
     */
    public void syncNetData(){

        new NetRequsetion(context, requestCallback).requestInfo();
    }

    /**
     * Download 3D effect resource.
     *
     * @param list
     */
    private void downLoadResource(ArrayList<PeltalEffectData> list) {
        // Receives the list before the undo entry is inserted, so only server entries are
        // downloaded, each with its own DownloadListener.
        for (PeltalEffectData data : list) {
            CustomFileDownloader.getInstance().downloadFile(data.resourceUrl, Constant.EFFECT3D_CACHE_DIR,
                    new DownloadListener());
        }
    }

    /**
     * Unzips into a folder named after the archive minus its extension, so .../abc.zip unpacks
     * into .../abc; the work runs on ZipThreadPool, not on the thread that reports the download.
     */
    private class DownloadListener implements DownloadFinishListener {
        @Override
        public void onFinish(final String localSavedPath) {
            String targetPath = localSavedPath.substring(0, localSavedPath.lastIndexOf("."));
            ZipThreadPool.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    ZipUtils.Unzip(localSavedPath, new UncompressListener(), localSavedPath.substring(0,
                            localSavedPath.lastIndexOf(".")));
                }
            });
        }
    }


    private class UncompressListener implements ZipUtils.UnzipDoneListener {
        @Override
        public void ding_dong(final String filePath) {
            // Takes the last path segment of the unpacked folder, e.g. "abc" for .../effects/abc;
            // an entry matches when its resourceUrl contains that text, and only the first match
            // is updated.
            final String zipFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            // The unzip callback arrives off the main thread, so the list update is posted to
            // mainHandler.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (PeltalEffectData data : peltalEffectList) {
                        if (!TextUtils.isEmpty(data.resourceUrl)) {
                            if (data.resourceUrl.contains(zipFileName)) {
                                data.isResourceDownload = true;
                                data.effectFilePath = filePath;
                                if (requestCallback != null) {
                                    requestCallback.ding_dong(peltalEffectList);
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    public class NetRequsetion {

        /**
         * Each NetRequsetion keeps the listener it was created with, so a later
         * setDataChangeListener does not redirect a request already in flight.
         */
        private String requestURL = "https://effects.example/StickerWeb/rose/effectList.do";

        private Context context;
        private DataChangeListener requestCallback;

        public NetRequsetion(Context context, DataChangeListener requestCallback) {
            this.context = context;
            this.requestCallback = requestCallback;
        }

        public void requestInfo() {

            // Each call starts a fresh thread, so overlapping calls each replace the list when
            // their replies arrive.
            new Thread() {

                public void run() {

                    JSONObject object = createRequestJson(context);

                    String ret = NetUtil.requestServerData(context, requestURL, object);
                    Log.e("yang", "request== ret: " + ret);
                    final Result info = GsonUtil.jsonToBean(ret, Result.class);
                    // Only a parsed reply with stat 10000 changes anything; a null result or any
                    // other status leaves the list and listener untouched.
                    if (info != null && info.stat == 10000) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                peltalEffectList.clear();
                                for (Result.Category dataTem : info.calist) {

                                    // Categories are flattened in reply order: two categories of 3
                                    // and 2 entries give 5 entries, and 6 once the undo entry is
                                    // added.
                                    peltalEffectList.addAll(dataTem.list);
                                }
                                downLoadResource(peltalEffectList);
                                // Inserted after the downloads start, so this placeholder, with an
                                // empty path and the undo drawable, is never downloaded.
                                peltalEffectList.add(0, new PeltalEffectData("", R.drawable.undo, true));

                                if (requestCallback != null) {
                                    requestCallback.ding_dong(peltalEffectList);
                                }
                            }
                        });
                    }
                }
            }.start();
        }

        /**
         * On a failed login the body carries uid 0 and an empty token; a JSONException is printed
         * and the partly filled object is still sent.
         */
        private JSONObject createRequestJson(Context context) {

            JSONObject object = new JSONObject();
            try {
                object.put("appId", MetaHelper.getRCAppId(context));

                ClientStandard.LoginInfo currentLogin = ClientManager.getInstance(context).getLoginInfo();
                if (currentLogin.isLoginSuccess) {
                    object.put("uid", currentLogin.userID);
                    object.put("token", currentLogin.accessToken);
                } else {
                    object.put("uid", 0);
                    object.put("token", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object;
        }

        /**
         * stat is the status compared with 10000, and each entry in a category's list becomes a
         * PeltalEffectData in the shared list.
         */
        public class Result {

            int mess;
            public int stat;
            ArrayList<Category> calist;

            public class Category {
                int id;
                String name;
                String previewUrl;
                String previewMd5;
                ArrayList<PeltalEffectData> list;
            }
        }
    }
}
