package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * Stand-in for the maker's push helper library (com.google.android.gcm.RCGcmInappOperation): what an
 * app gives the push library to show its notifications (the app implements it in InAppIntentUtil).
 */
public interface RCGcmInappOperation {

    int getIconDrawableId();

    PendingIntent getIntentActive(Context context);

    PendingIntent getIntentNewMaterial(Context context);

    Intent getJumpIntentActivity(Context context);

    Intent getJumpIntentNewMatrial(Context context);

    NotificationInfo getLocalActiveNotificationInfo(Context context);

    String getCustomJson(String source);

    void receiveBigNotify(Context context, Bitmap bg, Bitmap icon, JSONObject object);

    void receiveSmallNotify(Context context, Bitmap icon, JSONObject object);
}
