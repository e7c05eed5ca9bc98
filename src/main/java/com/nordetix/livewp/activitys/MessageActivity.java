package com.nordetix.livewp.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nordetix.livewp.R;

/**
 * 消息页面: MainActivity opens it from the title bar's ll_news. Its layout holds
 * fragment.RequestsFragment, which loads and lists the messages.
 */
public class MessageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
	}
}
