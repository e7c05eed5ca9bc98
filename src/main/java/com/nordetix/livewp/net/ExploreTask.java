/*
 * Sends fire-and-forget reports to the sticker web service: a like or unlike, a download count,
 * and a content report. Each method starts a new thread that builds a JSON body from the captured
 * arguments, posts it with DoPost and logs the reply. The reply is never parsed, and any exception
 * is only printed, so callers get no result and no error. The class holds no state beyond the log
 * tag and its constants.
 */
package com.nordetix.livewp.net;

import android.content.Context;
import android.util.Log;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.RequestJson;
import com.nordetix.moreapp.util.DoPost;

import org.json.JSONObject;

public class ExploreTask {

  private static final String TAG = "TaskExplore";

  public static final int TYPE_LIKE = 1;
  public static final int TYPE_UNLIKE = 0;

  /**
   * The JSON body is built inside the new thread, so the Context and values captured here are read
   * after this method has already returned.
   */
  public static void sendLike(final Context context, final int sid, final int type,
      final int fuid, final int classType) {
    new Thread() {
      public void run() {
        try {
          JSONObject jsonObject = new JSONObject();
          // Shared like-request fields go in first, and the put calls below overwrite any key of
          // the same name, so the arguments win over whatever setLikeRequest wrote.
          RequestJson.getInstance().setLikeRequest(context, jsonObject);
          jsonObject.put("classType", classType);
          jsonObject.put("fuid", fuid);
          jsonObject.put("sid", sid);
          jsonObject.put("type", type);
          LogUtil.i(TAG, "sendLike:" + jsonObject.toString());
          String response = DoPost
              .doPost("http://api.example/RcStickerWeb/discovery/likedSticker.do",
                  jsonObject.toString());
          LogUtil.i(TAG, "sendLike:" + response);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  /**
   * The body holds only the app id and eId and no login data, so a download is counted the same
   * whether or not anyone is signed in.
   */
  public static void sendDownload(final Context context, final int eId) {

    new Thread() {
      @Override
      public void run() {
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("appId", RCAppUtilsV2.getRCAdId(context));
          jsonObject.put("eId", eId);
          LogUtil.i(TAG, "sendDownload:" + jsonObject.toString());
          String response = DoPost
              .doPost("http://api.example/RcStickerWeb/explore/down.do",
                  jsonObject.toString());
          LogUtil.i(TAG, "sendDownload:" + response);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();

  }


  public static void sendReport(final Context context, final int userId, final int did,
      final int type) {

    new Thread() {
      @Override
      public void run() {
        try {
          // The user id stays the string "0" unless login succeeded, and it is sent as a string
          // even though the other ids here are ints.
          String uid = "0";
          ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
          if (loginInfo.isLoginSuccess) {
            uid = loginInfo.userID;
          }
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("appId", RCAppUtilsV2.getRCAdId(context));
          jsonObject.put("uid", uid);
          jsonObject.put("did", did);
          jsonObject.put("type", type);

          Log.e("devlog",
              "suerID" + uid + " appid " + RCAppUtilsV2.getRCAdId(context) + "did: " + did + "type: "
                  + type);
          String response = DoPost
              .doPost("https://api.example/RcStickerWeb/system/report.do",
                  jsonObject.toString());
          LogUtil.e(TAG, "sendReport:" + response);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    }.start();

  }

}
