/*
 * Posts JSON through DoPost and returns the raw reply unchanged, or null if DoPost gave null. When
 * the reply's stat is 10008 and the user is logged in, it logs out, broadcasts
 * LOGIN_STATUS_CHANGE, re-syncs the 3D effect data and, if the context is an Activity, shows a
 * toast.
 */
package com.nordetix.livewp.NoCategory;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.manager.Peltal3DEffectInfoManager;
import com.nordetix.moreapp.util.DoPost;

import org.json.JSONObject;

public class DoPostWithLoginCheck {
	public static String doPost(final Context context, String url, String jsonString)throws Exception{
		String retstr = null;
		final String retStrTmp = DoPost.doPost(url, jsonString);
		if(retStrTmp == null){
			retstr = null;
		}else{
			//stat 10008: the account is logged in on another device
			JSONObject jo = new JSONObject(retStrTmp);
			// optInt gives 0 when "stat" is missing, so such replies skip the logout branch.
			int stat = jo.optInt("stat");
			if(stat == 10008){
				ClientStandard.LoginInfo loginInfo  = ClientManager.getInstance(context).getLoginInfo();
				if(loginInfo.isLoginSuccess){
					ClientManager.getInstance(context).loginOut();
					MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.LOGIN_STATUS_CHANGE);
					Peltal3DEffectInfoManager.getInstance(context).syncNetData();
					//to tell user have login on another android phone
					if(context instanceof Activity){
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "Your account had logined on another android phone",Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
			retstr = retStrTmp;
		}
		return retstr;
	}

}
