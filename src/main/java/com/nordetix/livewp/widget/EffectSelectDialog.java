package com.nordetix.livewp.widget;

import android.app.Activity;
import android.app.Dialog;

import com.nordetix.livewp.zview.DiyPetalSelectView;

/**
 * The 3D effect strip (DiyPetalSelectView) in a dialog: picking an effect hands its folder to the
 * listener ("" for none) and closes the dialog.
 */
public class EffectSelectDialog extends Dialog {

	private EffectListener mListener;

	public interface EffectListener {
		void onEffectSelected(String filePath);
	}

	public EffectSelectDialog(Activity activity) {
		super(activity);
		DiyPetalSelectView selectView = new DiyPetalSelectView(activity);
		selectView.setEffectClickListener(new DiyPetalSelectView.EffectClickListener() {
			@Override
			public void onEffectClick(String filePath, int position) {
				if (mListener != null) {
					mListener.onEffectSelected(filePath);
				}
				dismiss();
			}
		});
		setContentView(selectView);
	}

	public EffectSelectDialog setEffectSelectListener(EffectListener listener) {
		mListener = listener;
		return this;
	}
}
