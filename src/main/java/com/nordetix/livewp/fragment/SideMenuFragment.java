/*
 * Drawer menu with home, score, feedback and share entries plus the signed-in user's photo and
 * name. onCreateView wires the click handlers, fills in the user info once and registers with
 * MessageDeliverHelper. After that, ding_dong refreshes the user info when the login or the user
 * info changes, and onDestroy removes the listener again. User fields are changed only inside
 * runOnUiThread, so a refresh requested from another thread still updates the views on the UI
 * thread.
 */
package com.nordetix.livewp.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.zview.CircleImageView;
import com.nordetix.moreapp.util.RCAppUtils;

/**
 * 侧边栏菜单页面
 */
public class SideMenuFragment extends Fragment implements View.OnClickListener, MessageDeliverHelper.OnMessageListener {
	
	private CircleImageView ivPhoto;
	private TextView tvName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = View.inflate(getActivity(), R.layout.fragment_side_menu, null);

		view.findViewById(R.id.ll_home).setOnClickListener(this);
		view.findViewById(R.id.ll_score).setOnClickListener(this);
		view.findViewById(R.id.ll_feedback).setOnClickListener(this);
		view.findViewById(R.id.ll_share).setOnClickListener(this);

		ivPhoto = (CircleImageView) view.findViewById(R.id.iv_user_photo);



		tvName = (TextView) view.findViewById(R.id.tv_username);

        // Fills the header once now; later changes arrive through ding_dong once the listener
        // below is registered.
        initUserInfo();

		//监听登录状态改变的消息
		MessageDeliverHelper.getInstance().addListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_score:
			// Passes this app's own package name to RCAppUtils.searchAppInGooglePlay.
			RCAppUtils.searchAppInGooglePlay(getActivity(), getActivity().getPackageName());
			break;
		case R.id.ll_home:
			// The drawer is looked up in the host activity's view tree, not in this fragment's, so
			// the activity layout has to contain drawer_layout.
			DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.ll_feedback:
			feedback();
			break;
		case R.id.ll_share:
			shareApp();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a mail chooser with a fixed subject and a body describing the device. The model and
	 * SDK level are run together, then the screen size follows: a model X on SDK 23 with a
	 * 1080x1920 display gives ":X23:1080*1920:language:".
	 */
	private void feedback() {
		Uri uri = Uri.parse("mailto:support@feedback.example");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		String title = getString(R.string.feedback_name);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);

		int width = outSize.x;
		int height = outSize.y;

		String message = ":" + Build.MODEL + Build.VERSION.SDK_INT + ":" + width + "*" + height + ":language:";
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	}

	private void shareApp() {
		// The shared text is the share_text string with a fixed link appended directly after it.
		String sMsg = this.getActivity().getResources().getString(R.string.share_text)+"http://short.example/app" ;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.share));
		intent.putExtra(Intent.EXTRA_TEXT, sMsg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "Rose"));
	}

	@Override
	public boolean ding_dong(MessageDeliverHelper.LabelTag tag) {
		if(tag == MessageDeliverHelper.LabelTag.USER_INFO_CHANGE || tag == MessageDeliverHelper.LabelTag.LOGIN_STATUS_CHANGE){
			initUserInfo();
		}
		return false;
	}

	/**
	 * Does nothing once the fragment is detached and getActivity() is null.
	 */
	private void initUserInfo() {
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(getActivity()).getLoginInfo();
                    // The photo is reset to the default drawable first, so a logged-out state or a
                    // URL that is empty or the text "null" shows the placeholder rather than an
                    // earlier picture.
                    ivPhoto.setImageResource(R.drawable.mine_photo);
                    if(loginInfo.isLoginSuccess){
                        String picUrl = loginInfo.userImageURL;
                        if(!TextUtils.isEmpty(picUrl) && !picUrl.equals("null")){
                            ImageLoader.getInstance().displayImage(loginInfo.userImageURL, ivPhoto);
                        }
                        tvName.setText(loginInfo.userName);
                    }else{
                        tvName.setText("user name");
                    }
                }
            });

        }

	}

	@Override
	public void onDestroy() {
		// Undoes the addListener call made in onCreateView.
		super.onDestroy();
        //取消监听的消息
		MessageDeliverHelper.getInstance().removeListener(this);
	}

}
