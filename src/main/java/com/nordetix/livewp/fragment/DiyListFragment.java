/*
 * Hosts two tabs by swapping My3DdiyFragment or ExploreDiyFragment into R.id.layout_content
 * through the child fragment manager. The image buttons' selected state mirrors the visible tab,
 * and each swap reassigns onBackPressedProcess to the back handler of the child just shown. mType
 * reaches My3DdiyFragment through setType whenever that tab is shown. setOnUpLoad sets it, while a
 * manual tap on the My 3D tab or onPause resets it to false.
 */
package com.nordetix.livewp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.MainActivity;
import com.nordetix.livewp.utils.EventUtil;

import java.util.ArrayList;
import java.util.List;

public class DiyListFragment extends Fragment implements View.OnClickListener, ExploreDiyFragment.UploadListener {
    /**
     * Filled in onCreateView with My3DdiyFragment at index 0 and ExploreDiyFragment at index 1,
     * and setMenuLayout casts by those indexes.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    private ImageView mExploreDiy;
    private ImageView mMy3DDiy;
    public OnBackPressedProcess onBackPressedProcess;
    private boolean mType = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.e("onCreateView1", "" + mType);
        View view = inflater.inflate(R.layout.fragment_my3_ddiy, container, false);

        mMy3DDiy = (ImageView) view.findViewById(R.id.my3d_diy);
        mExploreDiy = (ImageView) view.findViewById(R.id.explore_diy);

        mExploreDiy.setOnClickListener(this);
        mMy3DDiy.setOnClickListener(this);


        My3DdiyFragment my3DdiyFragment = new My3DdiyFragment();
        ExploreDiyFragment exploreDiyFragment = new ExploreDiyFragment();
        // Registers this fragment as the upload callback, so ExploreDiyFragment can call
        // setOnUpLoad on it.
        exploreDiyFragment.setListener(this);
        mFragments.add(my3DdiyFragment);
        mFragments.add(exploreDiyFragment);

        onBackPressedProcess = my3DdiyFragment.onBackPressedProcess;

        mMy3DDiy.setSelected(true);
        setMenuLayout(mMy3DDiy.getId());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my3d_diy:
                EventUtil.Mine.Mine_my3d(getActivity());
                // The selected state doubles as the current-tab flag, so tapping the tab already
                // shown does nothing beyond the EventUtil call.
                if (!mMy3DDiy.isSelected()) {
                    mType = false;
                    setMenuLayout(v.getId());
                    mMy3DDiy.setSelected(true);
                    mExploreDiy.setSelected(false);
                }
                break;
            case R.id.explore_diy:
                EventUtil.Mine.Mine_explore(getActivity());
                if (!mExploreDiy.isSelected()) {
                    setMenuLayout(v.getId());
                    mMy3DDiy.setSelected(false);
                    mExploreDiy.setSelected(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops any pending upload flag and zeroes MainActivity.identification,
        // which requires the host activity to be a MainActivity.
        mType = false;
        Log.e("setMenuLayout", "====" + ((MainActivity) getActivity()).identification);
        ((MainActivity) getActivity()).identification = 0;
    }

    public void setMenuLayout(int id) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        switch (id) {
            case R.id.my3d_diy:
                ((My3DdiyFragment) mFragments.get(0)).setType(mType);
                ft.replace(R.id.layout_content, mFragments.get(0));
                onBackPressedProcess = ((My3DdiyFragment) mFragments.get(0)).onBackPressedProcess;
                break;
            case R.id.explore_diy:
                ((MainActivity) getActivity()).identification = 0;
                ft.replace(R.id.layout_content, mFragments.get(1));
                onBackPressedProcess = ((ExploreDiyFragment) mFragments.get(1)).onBackPressedProcess;
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the swap run even after the host has saved its state, at
        // the cost of that swap not being restored.
        ft.commitAllowingStateLoss();
    }

    private void removeFragmrnt(Fragment fragment) {
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnUpLoad(boolean type) {
        mType = type;
        mMy3DDiy.setSelected(true);
        setMenuLayout(mMy3DDiy.getId());
        mExploreDiy.setSelected(false);
    }


    public interface OnBackPressedProcess {
        public boolean onBackPressed();
    }
}
