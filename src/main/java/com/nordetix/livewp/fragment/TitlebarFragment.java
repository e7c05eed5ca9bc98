/*
 * Title bar for a parent fragment. Its sidebar icon opens the hosting activity's left drawer, and
 * its title text is chosen from the type of the fragment that contains it. Everything is wired
 * once in onCreateView; renameTitle runs there too, so the title is set once, when the view is
 * created, from whichever parent the fragment has at that moment.
 */
package com.nordetix.livewp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.ExploreMainFragment;

public class TitlebarFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(getActivity(), R.layout.fragment_titlebar,
				null);
		view.findViewById(R.id.iv_sidebar).setOnClickListener(this);
		// ll_score and ll_news share this listener, but onClick acts only on iv_sidebar; their ids
		// fall to the default case.
		view.findViewById(R.id.ll_score).setOnClickListener(this);
		view.findViewById(R.id.ll_news).setOnClickListener(this);
		renameTitle(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sidebar:
			// The drawer comes from the activity's view tree, so the host activity layout must
			// contain drawer_layout.
			DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
			drawerLayout.openDrawer(Gravity.LEFT);
			break;

		default:
			break;
		}
	}

	/**
	 * Under HomeMainFragment the title becomes "LiveWallpaper", under ExploreMainFragment
	 * "Explore"; with any other parent, or none, the layout's own text stays.
	 */
	private void renameTitle(View rootView){
		Log.e("yang","enter renametitle");
		TextView tv_title_name =(TextView) rootView.findViewById(R.id.tv_title_name);
		Fragment parentFragment = getParentFragment();
		if(parentFragment instanceof  HomeMainFragment){
			Log.e("yang","enter HomeMainFragment");
			tv_title_name.setText("LiveWallpaper");
		}else if(parentFragment instanceof ExploreMainFragment){
			Log.e("yang","enter ExploreMainFragment");
			tv_title_name.setText("Explore");
		}
	}
}
