/*
 * Switches the fragment shown in the main content container by tag. turnToFragment reuses a
 * fragment already added under the tag: it hides every fragment whose tag is in tags and then
 * shows that one. Otherwise it creates the fragment reflectively and adds it after the same
 * hiding. replaceFragment instead swaps in a fresh, untagged instance. All commits allow state
 * loss, so they do not throw after the host has saved its state, but such a change can be lost on
 * restore.
 */
package com.nordetix.livewp.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nordetix.livewp.R;

public class FragmentUtil {

    public static final String TAG_HOME = "tag_home";
    public static final String TAG_EXPLORE = "tag_explore";
    public static final String TAG_MINE = "tag_mine";
    public static final String TAG_CHARMING = "tag_charming";
    public static final String TAGNEW = "new";
    public static final String TAGHOT = "hot";

    public static void turnToFragment(FragmentManager fm, Class<? extends Fragment> fragmentClass, String tag, Bundle bundle) {
        turnToFragment(fm, fragmentClass, tag, bundle, R.id.layout_content);
    }

    public static void turnToFragment(FragmentManager fm, Class<? extends Fragment> fragmentClass, String tag, Bundle bundle, int layoutID) {
        // Adds still queued by an earlier call (MainActivity.init adds two in a row) must run first,
        // or findFragmentByTag does not see them and they are never hidden.
        fm.executePendingTransactions();
        Fragment fb = fm.findFragmentByTag(tag);
        // Creating the fragment needs a public no-argument constructor; if that fails, the error
        // is printed and nothing changes. The empty arguments Bundle lets the caller's bundle be
        // merged in below.
        if (fb == null) {
            try {
                fb = fragmentClass.newInstance();
                fb.setArguments(new Bundle());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            // Only fragments whose tags appear in tags are hidden.
            hideAllFragment(fm);
            // When the fragment already exists, the bundle is ignored. The hide commit is queued
            // before this show commit, so the target ends up visible.
            FragmentTransaction beginTransaction = fm.beginTransaction();
            beginTransaction.show(fb);
            beginTransaction.commitAllowingStateLoss();
            return;
        }
        if (fb.isAdded()) {
            return;
        }
        if ((bundle != null) && (!bundle.isEmpty())) {
            fb.getArguments().putAll(bundle);
        }
        hideAllFragment(fm);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(layoutID, fb, tag);
        ft.commitAllowingStateLoss();
    }

    private static void hideAllFragment(FragmentManager fm) {

        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tags.length; i++) {
            Fragment fragment = fm.findFragmentByTag(tags[i]);
            if (fragment != null) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    // replace the fragment.
    public static void replaceFragment(FragmentManager fm, Class<? extends Fragment> fragmentClass, String tag, Bundle bundle) {
        Fragment fb;
        try {
            fb = fragmentClass.newInstance();

            // With a null or empty bundle the new fragment gets no arguments at all, unlike in
            // turnToFragment, so getArguments returns null inside it.
            if ((bundle != null) && (!bundle.isEmpty()))
                fb.setArguments(bundle);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.layout_content, fb);
            ft.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static final String[] tags = {TAG_HOME, TAG_EXPLORE, TAG_MINE, TAG_CHARMING, TAGNEW, TAGHOT};

}
