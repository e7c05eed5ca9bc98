/*
 * Fills request objects supplied by the caller with fixed fields, through a lazily created
 * singleton. Both methods write into the JSONObject passed in and overwrite keys of the same name.
 */
package com.nordetix.livewp.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJson {
    private RequestJson() {}

    private static RequestJson mRequestUtis;

    public static synchronized RequestJson getInstance() {
        if (mRequestUtis == null) {
            mRequestUtis = new RequestJson();
        }
        return mRequestUtis;
    }

    public void setmTattooRequest(Context context, JSONObject jsonObject) {
        // A JSONException here is printed and swallowed, leaving any keys already put.
        // setLikeRequest instead throws it to the caller.
        try {
            jsonObject.put("id", 13);
            jsonObject.put("token", "YOUR_TOKEN");
            jsonObject.put("count", 10);
            jsonObject.put("appId", 0 /* YOUR_APP_ID */);
            jsonObject.put("lang", LanguageUtils.getLanguageType(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLikeRequest(Context context, JSONObject jsonObject) throws JSONException {
        jsonObject.put("id", 13);
        jsonObject.put("token", "YOUR_TOKEN");
        jsonObject.put("appId", 0 /* YOUR_APP_ID */);
    }
}
