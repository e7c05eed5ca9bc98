/*
 * Supplies the app-specific pieces that a push-message library asks for through
 * RCGcmInappOperation: the launcher icon, a PendingIntent that opens MainActivity, and
 * notifications built from pushed JSON. receiveBigNotify posts a big-picture notification.
 * receiveSmallNotify posts a plain one that opens this app, another installed app, or that app's
 * store page. The other hooks return null.
 */
package com.nordetix.livewp.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gcm.NotificationInfo;
import com.google.android.gcm.RCGcmInappOperation;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppIntentUtil implements RCGcmInappOperation {

    @Override
    public int getIconDrawableId() {
        return R.drawable.ic_launcher;
    }

    @Override
    public PendingIntent getIntentActive(Context context) {
        // ACTION_MAIN with the launcher category mirrors a tap on the launcher icon.
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity. Request
        // code 0 with no flags reuses any matching PendingIntent.
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.setClass(context, MainActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pushIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        return pushIntent;
    }

    @Override
    public PendingIntent getIntentNewMaterial(Context context) {
        return null;
    }

    @Override
    public Intent getJumpIntentActivity(Context context) {
        return null;
    }

    @Override
    public Intent getJumpIntentNewMatrial(Context context) {
        return null;
    }

    @Override

    public NotificationInfo getLocalActiveNotificationInfo(Context context) {
        return null;
    }

    @Override
    public String getCustomJson(String source) {
        return null;
    }

    @Override
    public void receiveBigNotify(Context context, Bitmap bg,
                                 Bitmap icon, JSONObject object) {
        createBigPictureNotification(context, bg, icon, object);
    }

    @Override
    public void receiveSmallNotify(Context context, Bitmap icon, JSONObject object) {
        sendNotify(context, icon, object);
    }


    public void createBigPictureNotification(Context context, Bitmap bg, Bitmap icon, JSONObject jsonObject) {
        try {
            // The type, Icon, title and desc keys are required: if any is missing, getInt or
            // getString throws JSONException and no notification is posted. The banner key is
            // optional.
            int wpType = jsonObject.getInt("type");
            String smallPicture = jsonObject.getString("Icon");
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("desc");
            String bigPicture ="";
            if (jsonObject.has("banner")) {
                bigPicture = jsonObject.getString("banner");
            }

            // DEFAULT_ALL turns on the default sound, vibration and lights.
            NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context).setContentTitle(title)
                    .setContentText(description).setSmallIcon(R.drawable.ic_notify_small_gcm).setDefaults(Notification.DEFAULT_ALL)
                    .setLargeIcon(icon);
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bg);
            builder.setStyle(style).setAutoCancel(true);
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, 0);
            builder.setContentIntent(pIntent);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The pushed type doubles as the notification id, so a later push of the same type
            // replaces this notification, while pushes of different types stack.
            notificationManager.notify(wpType, notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void sendNotify(Context context, Bitmap icon, JSONObject jsonObject) {
        try {
            int wpType = jsonObject.getInt("type");
            String smallPicture = jsonObject.getString("Icon");
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("desc");
            // Unlike the big form, this one also requires packageName. An empty string is allowed
            // and selects MainActivity below.
            String pkgName = jsonObject.getString("packageName");
            String bigPicture = "";
            if (jsonObject.has("banner")) {
                bigPicture = jsonObject.getString("banner");
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Notification notification = builder.setContentTitle(title).setContentText(description)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notify_local)
                    .setLargeIcon(icon).build();
            Intent intent;
            // Choice of target: an empty package opens this app, an installed package opens its
            // launch activity, and any other package opens its details page through a market: URI.
            if (TextUtils.isEmpty(pkgName)) {
                intent = new Intent(context, MainActivity.class);
            } else if (SystemUtil.isPackageInstalled(context, pkgName)) {
                intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            } else {// 其他，下载界面
                Uri u = Uri.parse("market://details?id=" + pkgName);
                intent = new Intent(Intent.ACTION_VIEW, u);
            }

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
            // request code 10 instead of keeping the old ones.
            PendingIntent pIntent = PendingIntent.getActivity(context, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pIntent;
            // These are set on the built object because build() ran before the intent was chosen.
            // Auto-cancel dismisses the notification when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 10 means each small notification replaces the previous one.
            notificationManager.notify(10, notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


}
