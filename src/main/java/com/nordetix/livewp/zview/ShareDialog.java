package com.nordetix.livewp.zview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.nordetix.livewp.R;
import com.nordetix.livewp.utils.EventUtil;

/**
 * Shows three share targets and a close button, and passes the chosen target to a
 * SharePhotoClickLinstener. The content view is inflated in the constructor. A checkbox writes
 * shareType to the Share preferences file, false when checked and true when unchecked, and mType
 * reads that value once at construction. showType toggles the share_linear block, and every click
 * in onClick ends by dismissing the dialog.
 */
public class ShareDialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private View mView;
	private LinearLayout mLinear;

	private String path = "Share";
	private SharedPreferences mSharedPreferences;
	private boolean mType;

	public static final int THEME_RES_ID = R.style.Theme_Dialog_Custom;

	public ShareDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
		init();
	}

	/**
	 * Must be set before a share button can be tapped, since onClick calls it without a null
	 * check.
	 */
	private SharePhotoClickLinstener mLinstener;

	public interface SharePhotoClickLinstener {
		public void OnShareFaceBook(ShareDialog shareDialog);

		public void OnShareInstagram(ShareDialog shareDialog);

		public void OnShareSystem(ShareDialog shareDialog);
	}

	public void setShareClickListener(SharePhotoClickLinstener linstener) {
		mLinstener = linstener;
	}

	private void init() {
		mSharedPreferences = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
		// Defaults to true when shareType has never been saved.
		mType = mSharedPreferences.getBoolean("shareType", true);
		Log.e("mType", " " + mType);
		mView = LayoutInflater.from(mContext).inflate(R.layout.content_main, null);
		mView.findViewById(R.id.share_facebook).setOnClickListener(this);
		mView.findViewById(R.id.share_instagram).setOnClickListener(this);
		mView.findViewById(R.id.share_system).setOnClickListener(this);
		mView.findViewById(R.id.close).setOnClickListener(this);
		CheckBox checkBox = (CheckBox) mView.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor edit = mSharedPreferences.edit();
				Log.e("mType===", " " + isChecked);
				// The stored value is the inverse of the checkbox state.
				if (isChecked) {
					edit.putBoolean("shareType", false);
				} else {
					edit.putBoolean("shareType", true);
				}
				// commit writes the change synchronously, before the listener returns.
				edit.commit();
			}
		});
		mLinear = (LinearLayout) mView.findViewById(R.id.share_linear);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mView);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 0 shows the share_linear block, and any other value hides it.
	 */
	public void showType(int i) {
		if (i == 0) {
			mLinear.setVisibility(View.VISIBLE);
		} else {
			mLinear.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_facebook:
			mLinstener.OnShareFaceBook(this);
			break;
		case R.id.share_instagram:
			mLinstener.OnShareInstagram(this);
			break;
		case R.id.share_system:
			mLinstener.OnShareSystem(this);
			break;
		case R.id.close:
			// Close only logs an event before the shared dismiss below.
			EventUtil.Diy.Diy_share_cancel(mContext);
			break;
		default:
			break;
		}
		dismiss();
	}

}
