/*
 * A plain base class for these edit fragments that adds nothing beyond the support library
 * Fragment's behaviour.
 */
package com.nordetix.livewp.fragment.diy;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of Fragment
 */
public class BaseFragment extends Fragment {

	public BaseFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
}
