/*
 * Reports a grant at once when every permission is already held; otherwise a fragment in the
 * FragmentActivity requests the rest, and its result runs answer(), which checks again before
 * telling the listener. TedPermission itself asks through an activity of its own and works from
 * any Context, while this stub can only ask from a FragmentActivity.
 */
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Stand-in for TedPermission's com.gun0912.tedpermission.TedPermission (its old API is not served by
 * any registry): check() asks for the permissions not yet granted, through a fragment without a view
 * in the calling FragmentActivity, and tells the listener; when some are denied it shows the denied
 * message with a way to the app's settings.
 */
public class TedPermission {

    private static final int REQUEST_CODE = 0x7ed;

    private final Context context;

    private PermissionListener listener;

    private CharSequence deniedMessage;

    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(CharSequence deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> denied = denied();
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else if (context instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.request = this;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "TedPermission").commitAllowingStateLoss();
        } else {
            // Any other Context gets no request at all: answer() reports each permission not yet
            // held as denied.
            answer();
        }
    }

    private ArrayList<String> denied() {
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void answer() {
        ArrayList<String> denied = denied();
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        if (!TextUtils.isEmpty(deniedMessage)) {
            new AlertDialog.Builder(context)
                    .setMessage(deniedMessage)
                    .setNegativeButton("Close", null)
                    .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + context.getPackageName())));
                        }
                    })
                    .show();
        }
        listener.onPermissionDenied(denied);
    }

    /** Asks for the denied permissions and answers when the user has chosen. */
    public static class RequestFragment extends Fragment {

        TedPermission request;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // made again by the system after the process was gone: nobody waits for the answer
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            ArrayList<String> denied = request.denied();
            requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.answer();
        }
    }
}
