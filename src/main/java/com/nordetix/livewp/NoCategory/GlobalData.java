/*
 * Process-wide singleton holding in-memory state (the current Explore and upload type) and a saved
 * record of downloaded wallpapers. The record is one JSON object stored as a string in shared
 * preferences under WP_SAVE_KEY, mapping each wallpaper path to its zip path. Every add or delete
 * reads, edits and rewrites the whole string.
 */
package com.nordetix.livewp.NoCategory;

import android.content.Context;
import android.text.TextUtils;

import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.utils.SharePrefUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * to save global data
 */
public class GlobalData {

    private static GlobalData globalData;
    String WP_SAVE_KEY = "wp_save_key";


    /**
     * Stays -1 until setUploadType is called.
     */
    private int uploadType = -1;

    private Explore explore;


    public void setExplore(Explore explore) {
        this.explore = explore;
    }

    public Explore getExplore() {
        return explore;
    }


    private GlobalData() {
    }

    public static GlobalData getInstance() {
        if (globalData == null) {
            synchronized (GlobalData.class) {
                if (globalData == null) globalData = new GlobalData();
            }
        }
        return globalData;
    }

    public void setUploadType(int type) {
        uploadType = type;
    }

    public int getUploadType() {
        return uploadType;
    }

    //    保存下载成功的列表
    public void setDownloadWPList(Context context, String wpPath, String zipPath) {
        String totalStr = SharePrefUtil.getString(context, WP_SAVE_KEY);
        try {
            JSONObject myJsonObject;
            if (TextUtils.isEmpty(totalStr)) {
                myJsonObject = new JSONObject();
            } else {
                myJsonObject = new JSONObject(totalStr);
            }
            // put replaces an existing key, so saving the same wpPath again updates its zip path
            // instead of adding a duplicate.
            myJsonObject.put(wpPath, zipPath);
            SharePrefUtil.setString(context, WP_SAVE_KEY, myJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteWP(Context context, String wpPath) {
        String totalStr = SharePrefUtil.getString(context, WP_SAVE_KEY);
        try {
            JSONObject myJsonObject;
            if (TextUtils.isEmpty(totalStr)) {
                myJsonObject = new JSONObject();
            } else {
                myJsonObject = new JSONObject(totalStr);
            }
            // Removing a key that is absent changes nothing, but the record is still rewritten.
            myJsonObject.remove(wpPath);
            SharePrefUtil.setString(context, WP_SAVE_KEY, myJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

//    取下载成功列表
    public ArrayList<Explore> getDownloadWPList(Context context){
        ArrayList<Explore> exploreList = new ArrayList<>();
        String totalStr = SharePrefUtil.getString(context, WP_SAVE_KEY);
        if (!TextUtils.isEmpty(totalStr)){
            try {
                JSONObject jsonObject = new JSONObject(totalStr);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()){
                    Explore explore = new Explore();
                    // Each key becomes previewUrl and its value the download URL, giving one
                    // Explore per saved wallpaper.
                    explore.previewUrl = iterator.next();
                    explore.setDownloadUrl(jsonObject.getString(explore.previewUrl));
                    exploreList.add(explore);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return exploreList;
    }



}
