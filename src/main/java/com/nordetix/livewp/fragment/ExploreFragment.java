/*
 * Shows Hot and New tabs plus an upload button, with Hot shown when the view is created. Each tab
 * tap fires its EventUtil hook. An unselected tab also moves the selected state and passes
 * FragmentUtil.turnToFragment the matching child class, a tag and a Bundle whose "type" is 0 for
 * hot or 1 for new. The upload button instead calls back to the UploadListener given to
 * setListener.
 */
package com.nordetix.livewp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordetix.livewp.R;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.FragmentUtil;

public class ExploreFragment extends Fragment implements View.OnClickListener {

    private ImageView mExplore_New;
    private ImageView mExplore_Hot;
    private UploadListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_explore, null);
        mExplore_New = (ImageView) view.findViewById(R.id.explore_new);
        mExplore_Hot = (ImageView) view.findViewById(R.id.explore_hot);
        mExplore_Hot.setOnClickListener(this);
        mExplore_New.setOnClickListener(this);
        view.findViewById(R.id.upload).setOnClickListener(this);
        // Marks Hot selected before showing it, so a later tap on Hot is skipped as already
        // current.
        mExplore_Hot.setSelected(true);
        setMenuLayout(mExplore_Hot.getId());
        return view;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload:
                EventUtil.Explore.Explore_upload(getActivity());
                // setListener must have been called before this tap, since mListener is used
                // without a null check.
                mListener.setOnUpLoad();
                break;
            case R.id.explore_hot:
                EventUtil.Explore.Explore_hot(getActivity());
                if (!mExplore_Hot.isSelected()) {
                    setMenuLayout(v.getId());
                    mExplore_Hot.setSelected(true);
                    mExplore_New.setSelected(false);
                }
                break;
            case R.id.explore_new:
                EventUtil.Explore.Explore_new(getActivity());
                if (!mExplore_New.isSelected()) {
                    setMenuLayout(v.getId());
                    mExplore_Hot.setSelected(false);
                    mExplore_New.setSelected(true);
                }
                break;
            default:
                break;
        }
    }

    public void setListener(UploadListener listener) {
        mListener = listener;
    }

    /**
     * Ids other than the two tab ids leave the child fragments unchanged.
     */
    public void setMenuLayout(int id) {
        Bundle bundle = new Bundle();
        switch (id) {
            case R.id.explore_hot:
                bundle.putInt("type", 0);
                FragmentUtil.turnToFragment(getChildFragmentManager(), HotExploreFragment_new.class, "hot", bundle);
                break;
            case R.id.explore_new:
                bundle.putInt("type", 1);
                FragmentUtil.turnToFragment(getChildFragmentManager(), NewExploreFragment_new.class, "new", bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Distinct from ExploreDiyFragment.UploadListener: this callback takes no argument.
     */
    public interface UploadListener {
        void setOnUpLoad();
    }
}
