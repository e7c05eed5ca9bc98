package com.nordetix.livewp.fragment;

import android.support.v4.app.Fragment;

import com.nordetix.livewp.bean.WallpaperBean;

import java.util.List;

/**
 * The bundled-wallpaper list page beside RecommandListFragment; ExploreMainFragment only takes
 * its dialog listener.
 */
public class MainFragment extends Fragment {

    public interface ShowDialogListener {
        void showDialog(List<WallpaperBean> wallpapers);
    }
}
