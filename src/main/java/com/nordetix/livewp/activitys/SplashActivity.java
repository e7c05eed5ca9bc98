/*
 * Shows a fixed splash image and, on the first resume, runs the start-up work on a background
 * thread. That work sets up coordinate data and uploads info. On a launch where the stored flag is
 * not yet true, it also logs the user out once. It then refreshes the saved login info through a
 * network call. When all of that returns, it switches to the UI thread to open MainActivity and
 * close itself. The isWorkStarted flag keeps the work to a single run for each instance.
 */
package com.nordetix.livewp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.R;
import com.nordetix.livewp.coins.RcLog;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.op.CoordinateConvert;

public class SplashActivity extends Activity{
    /**
     * Preference key. Once it is stored as true, the one-time logout below is skipped on every
     * later launch.
     */
    private String OLD_VERSION_FLAG="old_version_flag";

    ImageView wall_bg;
    Activity context;
    private boolean isWorkStarted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        wall_bg = (ImageView) findViewById(R.id.iv_bg);
        wall_bg.setImageResource(R.drawable.start_bg);

        context=this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // once per splash: a pause and resume before the work ends must not start it again
        if (!isWorkStarted) {
            isWorkStarted = true;
            initLongTimeWork();
        }
        
    }
    public void initLongTimeWork(){
        // A plain thread keeps the blocking setup, upload and network calls off the UI thread. The
        // steps run strictly in sequence, so the login info is read only after any logout has
        // happened.
        new Thread(){
            @Override
            public void run() {
                long preTime=System.currentTimeMillis();
                CoordinateConvert.initData();
                Log.e("devlog", "spend Time- 1: " + (System.currentTimeMillis()-preTime));
                Log.e("devlog", "spend Time 2: "+ (System.currentTimeMillis()-preTime));
                RcLog.uploadInfo(context);
                Log.e("devlog", "spend Time 3: "+ (System.currentTimeMillis()-preTime));

                boolean isFlagSet = SharePrefUtil.getBoolean(context,OLD_VERSION_FLAG);
                //保持和老版本登录状态一致
                if( ! isFlagSet){
                    ClientManager.getInstance(context).loginOut();
                    SharePrefUtil.setBoolean(context,OLD_VERSION_FLAG,true);
                }

                //保持登录信息一致
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
                // The same LoginInfo object is passed to updateUserInfo and then stored with
                // setLoginInfo, so whatever the call leaves in it is what gets saved.
                SimpleNetTask.updateUserInfo(context,loginInfo);
                ClientManager.getInstance(context).setLoginInfo(loginInfo);
                // startActivity and finish must run on the UI thread. They are queued last, so
                // MainActivity opens only after every step above has returned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent=new Intent();
                        intent.setClass(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }.start();
        Log.e("smaato", "main RcAd.initCoins1");
    }
}
