/*
 * Shows two image buttons and, on a tap, opens PreviewOneByOneActivity with a fresh Explore whose
 * wallpaperType is GIRL or BOY, depending on which button was pressed. onClick first calls the
 * matching UMengUtil.Charming hook, then showWallpaper builds and starts the intent.
 */
package com.nordetix.livewp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.PreviewOneByOneActivity;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.utils.UMengUtil;

public class CharmingFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_charming, null);
		view.findViewById(R.id.iv_girls).setOnClickListener(this);
		view.findViewById(R.id.iv_boys).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_girls:
				UMengUtil.Charming.charming_girls(getActivity());
				showWallpaper(new Explore(),Constant.WP_TYPE.GIRL);
				break;
			case R.id.iv_boys:
				UMengUtil.Charming.charming_bogys(getActivity());
				showWallpaper(new Explore(),Constant.WP_TYPE.BOY);
				break;
			default:
				break;
		}
	}



	/**
	 * Stamps the chosen type onto the passed Explore and sends it under the key "extra_explore",
	 * so the preview screen gets an Explore whose only field set here is the type.
	 */
	private void showWallpaper(Explore baseData,Constant.WP_TYPE wpType) {
		baseData.wallpaperType=wpType;
		Intent intent = new Intent(getActivity(), PreviewOneByOneActivity.class);
		intent.putExtra("extra_explore",baseData);
		getActivity().startActivity(intent);
	}

}
