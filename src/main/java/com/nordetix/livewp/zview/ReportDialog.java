/*
 * Lets the user pick one of seven report reasons for an Explore wallpaper and sends the report at
 * most once per wallpaper. The layout is inflated and wired in the constructor, so the views exist
 * before onCreate sets them as content. Tapping a reason selects only that one and records its
 * index in numOfInfringement. The report button then sends it through ExploreTask and marks the
 * wallpaper as reported in SharePrefUtil, or shows a toast if it was already reported.
 */
package com.nordetix.livewp.zview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.net.ExploreTask;
import com.nordetix.livewp.utils.SharePrefUtil;

public class ReportDialog extends Dialog implements android.view.View.OnClickListener {

	public static final int THEME_RES_ID = R.style.Theme_Dialog_Custom;

	private Context mContext;
	private Explore mExplore;
	private View mView;
	private ImageView[] itemList;
	/**
	 * -1 means no reason has been chosen; 0 to 6 follow the order of itemList.
	 */
	private int numOfInfringement = -1;

	public ReportDialog(Context context, Explore explore) {
		super(context, THEME_RES_ID);
		mExplore = explore;
		mContext = context;
		init();
	}

	private void init() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_report, null);
		mView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		mView.findViewById(R.id.tv_report).setOnClickListener(this);
		ImageView[] tempList = { (ImageView) mView.findViewById(R.id.checkBox1), (ImageView) mView.findViewById(R.id.checkBox2),
				(ImageView) mView.findViewById(R.id.checkBox3), (ImageView) mView.findViewById(R.id.checkBox4),
				(ImageView) mView.findViewById(R.id.checkBox5), (ImageView) mView.findViewById(R.id.checkBox6),
				(ImageView) mView.findViewById(R.id.checkBox7), };
		itemList = tempList;
		for (ImageView imageview : itemList) {
			imageview.setOnClickListener(onClickListener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mView);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			break;
		case R.id.tv_report:
			// With no reason chosen, returning here skips dismiss, so the dialog stays open.
			if (-1 == numOfInfringement) {
				return;
			} else {
				// send the choice to server
				boolean isReported = SharePrefUtil.getWallpaperReprotState(mContext, String.valueOf(mExplore.getId()));
				// The reported flag is keyed by the wallpaper id as a string.
				if (!isReported) {
					ExploreTask.sendReport(mContext, mExplore.getUserId(), mExplore.getId(), numOfInfringement);
					SharePrefUtil.setWallpaperReprotState(mContext, String.valueOf(mExplore.getId()), true);
				} else {
					Toast.makeText(mContext, "Wallpaper flagged", Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
		// Cancel, a sent report and an already-flagged wallpaper all close the dialog.
		dismiss();
	}

	private void setAllUncheck() {
		for (ImageView view : itemList) {
			view.setSelected(false);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clearing every item first keeps exactly one reason selected.
			setAllUncheck();
			view.setSelected(true);
			((TextView) (mView.findViewById(R.id.tv_report))).setTextColor(0xffff5970);
			Log.e("yang", "entet click: " + view.getId());
			// The index of the tapped view in itemList becomes the reason code; for example,
			// tapping checkBox3 stores 2.
			for (int i = 0; i < itemList.length; i++) {
				if (itemList[i].getId() == view.getId()) {
					numOfInfringement = i;
					break;
				}
			}
		}
	};
}
