/*
 * Builds a plain Dialog on the rating layout and acts on the first rating change: the dialog
 * closes, then the rating chooses between an email chooser and the Play page, each path calling
 * its own EventUtil.RATE method first.
 */
package com.nordetix.livewp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

import com.nordetix.livewp.R;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.moreapp.util.RCAppUtils;

/**
 * Asks for a star rating: up to 3 stars opens a feedback mail, more opens the app's Google Play
 * page.
 */
public class RateAppDialog {

	public void showDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle(R.string.rate_title);
		dialog.setContentView(R.layout.dialog_rate);
		RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rb_rate);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				dialog.dismiss();
				// The rating is a float, so 3.0 stars opens the mail and 3.5 goes to the store.
				if (rating <= 3) {
					EventUtil.RATE.sendEmail(activity);
					// ACTION_SENDTO with a mailto: URI lets only email apps answer the chooser.
					Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@feedback.example"));
					mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
					activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.app_name)));
				} else {
					EventUtil.RATE.score(activity);
					RCAppUtils.searchAppInGooglePlay(activity, activity.getPackageName());
				}
			}
		});
		dialog.show();
	}
}
