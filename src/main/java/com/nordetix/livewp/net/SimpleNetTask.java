/*
 * Calls the sticker service's "rose" endpoints for the signed-in user: liking an image, reading
 * the coin balance, using a shuffle, and refreshing profile fields. Each request carries an app id
 * plus uid and token from ClientManager's login info, or uid 0 and an empty token when not logged
 * in. withoutToken strips the token from the copy that is logged. sendLike posts on its own
 * thread, while checkCoin, addShuffle and updateUserInfo run the post on the caller's thread and
 * block until it returns. A stat of 10000 in a reply marks success, and updateUserInfo also treats
 * 10008 as an expired token.
 */
package com.nordetix.livewp.net;

import android.content.Context;
import android.text.TextUtils;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.NoCategory.DoPostWithLoginCheck;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.moreapp.util.DoPost;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleNetTask {
    public static final int WP_LIKE_TYPE_NEW = 1,WP_LIKE_TYPE_HOT = 0,WP_LIKE_TYPE_SHUFFLE = 4;
    private static final String TAG = SimpleNetTask.class.getSimpleName();

    // Copy of the request for logging, with the access token left out
    private static String withoutToken(JSONObject jsonObject) {
        // If the body cannot be re-parsed, an empty string is logged instead, so the token still
        // never reaches the log.
        try {
            // Parsing a fresh object from the text means removing the token leaves the caller's
            // object, which still has to be posted, untouched.
            JSONObject copy = new JSONObject(jsonObject.toString());
            copy.remove("token");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The action sent is the opposite of the current state, and this method does not change
     * explore.liked itself.
     */
    public static void sendLike(final Context context, final Explore explore, final int type) {
        new Thread() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", MetaHelper.getRCAppId(context));
                    ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
                    if (loginInfo.isLoginSuccess) {
                        jsonObject.put("uid", loginInfo.userID);
                        jsonObject.put("token", loginInfo.accessToken);
                    } else {
                        jsonObject.put("uid", 0);
                        jsonObject.put("token", "");
                    }
                    jsonObject.put("type", type);
                    // For example, an image already liked (liked true) sends action 0, and one not
                    // yet liked sends action 1.
                    jsonObject.put("action", explore.liked ? 0 : 1);
                    jsonObject.put("imgId", explore.id);
                    jsonObject.put("imgUid", explore.uid);
                    jsonObject.put("imgPic", explore.preivewUrl);
                    LogUtil.e(TAG, "send sendLike:" + withoutToken(jsonObject));
                    // Goes through DoPostWithLoginCheck with the Context, unlike addShuffle, which
                    // uses plain DoPost.
                    String response = DoPostWithLoginCheck.doPost(context,
                            "https://api.example/RcStickerWeb/rose/likeNew.do",
                            jsonObject.toString());
                    LogUtil.e(TAG, "receive sendLike:" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns the server's coin count only when stat is 10000; any other stat, a failed post or an
     * unparsable reply returns -1, which stays apart from a real balance of 0.
     */
    public static int checkCoin(final Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", MetaHelper.getRCAppId(context));
            ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
            if (loginInfo.isLoginSuccess) {
                jsonObject.put("uid", loginInfo.userID);
                jsonObject.put("token", loginInfo.accessToken);
            } else {
                jsonObject.put("uid", 0);
                jsonObject.put("token", "");
            }
            LogUtil.e(TAG, "send sendLike:" + withoutToken(jsonObject));
            String response = DoPostWithLoginCheck.doPost(context,
                    "https://api.example/RcStickerWeb/rose/coin.do",
                    jsonObject.toString());
            LogUtil.e(TAG, "receive sendLike:" + response);
            JSONObject retJson = new JSONObject(response);
            // optInt yields 0 for a missing key, so a reply without stat or coin is handled
            // without an exception.
            if(retJson.optInt("stat") == 10000){
                return retJson.optInt("coin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Only the server-side effect matters here: nothing is returned, and a failed post or bad
     * reply is just printed.
     */
    public static void addShuffle(final Context context, final int cid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", MetaHelper.getRCAppId(context));
            ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
            if (loginInfo.isLoginSuccess) {
                jsonObject.put("uid", loginInfo.userID);
                jsonObject.put("token", loginInfo.accessToken);
            } else {
                jsonObject.put("uid", 0);
                jsonObject.put("token", "");
            }
            jsonObject.put("cId", cid);
            LogUtil.e(TAG, "send addShuffle:" + withoutToken(jsonObject));
            String response = DoPost.doPost("https://api.example/RcStickerWeb/rose/usingShuffle.do",
                    jsonObject.toString());
            LogUtil.e(TAG, "receive addShuffle:" + response);
            JSONObject retJson = new JSONObject(response);
            if(retJson.optInt("stat") == 10000){
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the given LoginInfo in place from the server's profile. The uid and token are read
     * from it without checking isLoginSuccess, and the app id comes from RCAppUtilsV2 rather than
     * MetaHelper as in the other methods.
     */
    public static void updateUserInfo(Context context,ClientStandard.LoginInfo loginInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("appId", RCAppUtilsV2.getRCAdId(context));
            json.put("uid", loginInfo.userID);
            json.put("token", loginInfo.accessToken);

            String ret = DoPostWithLoginCheck.doPost(context,"https://api.example/RcStickerWeb/rose/user/information.do", json.toString());
            LogUtil.e(TAG,"sent json ret :"+ withoutToken(json));
            JSONObject retJson = new JSONObject(ret);
            LogUtil.e(TAG,"receive json ret :"+ ret);
            if(retJson.optInt("stat") == 10000){
                // optString gives an empty string for a missing name, so the name is always
                // overwritten, while the picture below is only replaced when the reply carries a
                // non-empty one.
                loginInfo.userName = retJson.optString("name");
                if(!TextUtils.isEmpty(retJson.optString("pic"))){
                    loginInfo.userImageURL = retJson.optString("pic");
                }
                // Each count falls back to 0 when its key is missing from the reply.
                loginInfo.upload = retJson.optInt("upload");
                loginInfo.friend = retJson.optInt("friends");
                loginInfo.like = retJson.optInt("likes");
                loginInfo.coin = retJson.optInt("coin");
                loginInfo.sex = retJson.optInt("gender");

                retJson.optString("name");
                retJson.optInt("birth");
                retJson.optString("country");
                retJson.optString("sign");
            }else if(retJson.optInt("stat") == 10008){
                // 在任何服务器上，都有可能会出现token失效
                loginInfo.isLoginSuccess = false;
                // The flag on the caller's object is cleared before ClientManager's loginOut runs.
                ClientManager.getInstance(context).loginOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
