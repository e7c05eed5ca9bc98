/*
 * Posts the JSON text to url through DoPostWithLoginCheck.doPost and returns the response, or null
 * when anything throws, a null jsonObject included.
 */
package com.nordetix.livewp.utils;

import android.content.Context;

import com.nordetix.livewp.NoCategory.DoPostWithLoginCheck;

import org.json.JSONObject;

public class NetUtil {

    public static String requestServerData(Context context,String url,JSONObject jsonObject) {

        String result = null;
        try {
            result = DoPostWithLoginCheck.doPost(context,url,jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }
}
