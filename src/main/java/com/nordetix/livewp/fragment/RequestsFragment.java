/*
 * Shows the signed-in user's incoming likes, gifts, emojis and friend requests in a
 * pull-to-refresh list. onActivityCreated builds the views and reads the access token and user id.
 * loadRequests then posts to the server on a worker thread, saves the parsed list through
 * DatabaseHelpher and signals mHandler. On the main thread the handler reloads this user's stored
 * rows into RequestAdapter. Tapping a row either opens the friends screen or fetches a
 * RequestDetail (cached in RequestDetailManager) and opens ExplorePreviewActivity; tapping an
 * avatar opens the sender's home page.
 */
package com.nordetix.livewp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.ExplorePreviewActivity;
import com.nordetix.livewp.activitys.OtherHomePageActivity;
import com.nordetix.livewp.activitys.UserFriendsActivity;
import com.nordetix.livewp.bean.Request;
import com.nordetix.livewp.bean.RequestDetail;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.data.RequestDetailManager;
import com.nordetix.livewp.db.DatabaseHelpher;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.livewp.zview.CircleImageView;
import com.nordetix.moreapp.util.DoPost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "RequestsFragment";
	/**
	 * Codes sent from worker threads to mHandler; both list outcomes end in fillDataToView, and
	 * only the failure code overwrites the header text afterwards.
	 */
	private static final int MSG_REQUESTS_LOADED = 0;
	private static final int MSG_REQUEST_DETAIL_LOAD_SUCCESS = 1;
	private static final int MSG_REQUEST_DETAIL_LOAD_FAILED = 2;
	private static final int MSG_REQUESTS_LOAD_FAILED = 3;

	private ListView lvRequest;
	private TextView tvNum;
	private View vEmpty;
	private RequestAdapter mAdapter;
	private View headView;

	private LayoutInflater inflate;

	private Context mContext;

	/**
	 * Written by the loader thread and read on the main thread only after the handler message it
	 * sends; stays 0 on failure, which shows "no new requests".
	 */
	private int newRequestsCount;

	private String token;
	private String loginUserId;
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment; every message, including detail results, first stops the refresh spinner.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			mRefreshLayout.setRefreshing(false);
			switch (msg.what)
			{
				case MSG_REQUESTS_LOADED:
					fillDataToView();
					break;
				case MSG_REQUESTS_LOAD_FAILED:
					fillDataToView();
					tvNum.setText("Load requests failed");
					break;
				case MSG_REQUEST_DETAIL_LOAD_SUCCESS:
					gotoDetail((RequestDetail) msg.obj);
					break;
				case MSG_REQUEST_DETAIL_LOAD_FAILED:
					Toast.makeText(mContext, "Load request detail failed", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout and keeps the context and an inflater; initView needs both, so
		// this must run before onActivityCreated.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_requests, container, false);
		mContext = getActivity();
		inflate = LayoutInflater.from(mContext);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come before loadRequests, because the handler touches mRefreshLayout,
		// tvNum and vEmpty; the login info is read only once here.
		initView(getView());
		ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(mContext).getLoginInfo();
		token = loginInfo.accessToken;
		loginUserId = loginInfo.userID;
		loadRequests();
	}
	
	/**
	 * Posts with type, minId and count all 0, then parses on a worker thread. The outcome starts
	 * as failure and turns to success only when the body is non-empty. A non-empty body with a
	 * stat other than 10000 therefore counts as loaded with zero new requests.
	 */
	private void loadRequests() {
		Thread t = new Thread()
		{
			public void run()
			{
				ArrayList<Request> mRequests = new ArrayList<Request>();
				int what = MSG_REQUESTS_LOAD_FAILED;
				try
				{
					JSONObject obj = new JSONObject();
					obj.put("appId", RCAppUtilsV2.getRCAdId(mContext));
					obj.put("uid", loginUserId);
					obj.put("token", token);
					obj.put("type", 0);
					obj.put("minId", 0);
					obj.put("count", 0);
					String result = DoPost.doPost("https://api.example/RcStickerWeb/rose/user/message.do", obj.toString());
					LogUtil.i(TAG, "result:" + result);
					// Parsing runs before the emptiness check; a JSON error jumps to the catch and
					// leaves the failure code.
					parserRequests(result, mRequests);
					if (!TextUtils.isEmpty(result))
					{
						what = MSG_REQUESTS_LOADED;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// Counts only the entries in this response, not the total stored for the user.
				newRequestsCount = mRequests.size();
				// Runs even after a failure, with the possibly empty list; fillDataToView reads
				// back from the database rather than from this list.
				DatabaseHelpher.getInstance(mContext).saveRequests(mRequests);
				mHandler.sendEmptyMessage(what);
			};
		};
		t.start();
	}
	/**
	 * A cached detail for the request id opens at once on the caller's thread. On a miss the
	 * spinner is shown and a worker fetches the detail; the handler message later stops the
	 * spinner.
	 */
	private void loadRequestDetail(final Request reg){
		RequestDetail detail = RequestDetailManager.getInstance().getDetail(reg.getId());
		if(detail != null){
			gotoDetail(detail);
		}else{
			mRefreshLayout.setRefreshing(true);
			new Thread(){
				public void run() {
					RequestDetail request = null;
					try {
						JSONObject json = new JSONObject();
						json.put("appId", RCAppUtilsV2.getRCAdId(mContext));
						json.put("uid" , loginUserId);
						json.put("token" , token);
						json.put("messId" , reg.getId());
						json.put("type" , reg.getType());
						json.put("uidBy" , reg.getUserId());
						json.put("resId" , reg.getResId());
						String result = DoPost.doPost("https://api.example/RcStickerWeb/rose/user/messageInfo.do", json.toString());
						LogUtil.i(TAG, "result:" + result);
						if(!TextUtils.isEmpty(result))
						{
							JSONObject object = new JSONObject(result);
							int stat = object.optInt("stat");
							// Only stat 10000 builds a detail; any other stat, an empty body or an
							// exception leaves request null and posts the failure code.
							if(stat == 10000){
								int id = object.optInt("id");
								int resId = object.optInt("resId");
								int uid = object.optInt("uid");
								int type = object.optInt("type");
								String name = object.optString("name");
								String nick = object.optString("nick");
								String pic = object.optString("pic");

								String resUrl = object.optString("resourceUrl");
								String resMd5 = object.optString("resourceMd5");
								
								boolean liked = object.optBoolean("liked");
								int likeNum = object.optInt("likes");
								String gif2Url = object.optString("gif2Url");
								String gifMd5 = object.optString("gif2Md5");
								
								request = new RequestDetail();
								request.setId(id);
								request.setUserId(uid);
								request.uid = uid;
								// gotoDetail sets this to OTHER before launching the preview.
								request.wallpaperType = Constant.WP_TYPE.NEW;
								request.setType(type);
								request.setUserName(name);
								request.nick = nick;
								request.pic = pic;
								
								request.resourceUrl = resUrl;
								request.resourceMd5 = resMd5;
								request.liked = liked;
								request.likes = likeNum;
								request.setGifUrl(gif2Url);
								request.setGifMd5(gifMd5);

								request.setResId(resId);
								// The request type comes from the tapped list entry, not from this
								// response.
								request.setRequestType(reg.getType());
								request.previewUrl = object.optString("previewUrl");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(request != null){
						// Only successes are cached, so a failed fetch is tried again on the next
						// tap.
						RequestDetailManager.getInstance().addRequest(reg.getId(), request);
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_REQUEST_DETAIL_LOAD_SUCCESS;
						msg.obj = request;
						mHandler.sendMessage(msg);
					}else{
						mHandler.sendEmptyMessage(MSG_REQUEST_DETAIL_LOAD_FAILED);
					}
				};
			}.start();
		}
	}
	/**
	 * Changes the passed object, which may be the cached instance, then sends it as the
	 * "extra_explore" extra along with its type, using the host activity as context.
	 */
	private void gotoDetail(RequestDetail request){
		request.wallpaperType = Constant.WP_TYPE.OTHER;
		Intent intent = new Intent(mContext, ExplorePreviewActivity.class);
		intent.putExtra("extra_explore", request);
		intent.putExtra("type" , request.getType());
		mContext.startActivity(intent);
	}

	/**
	 * Appends to the caller's list. It adds nothing for empty text, a stat other than 10000, or a
	 * missing or empty "list", and it throws only when the text is not a JSON object. Missing
	 * fields fall back to the opt* defaults of 0 or "".
	 */
	private void parserRequests(String result, ArrayList<Request> requests) throws JSONException {
		if (!TextUtils.isEmpty(result))
		{
			JSONObject obj = new JSONObject(result);
			int status = obj.optInt("stat");
			if (status == 10000)
			{
				JSONArray array = obj.optJSONArray("list");
				if (array != null && array.length() > 0)
				{
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject jsonObject = array.optJSONObject(i);
						int id = jsonObject.optInt("id");
						int uid = jsonObject.optInt("uid");
						String name = jsonObject.optString("name");
						String nick = jsonObject.optString("nick");
						String pic = jsonObject.optString("pic");
						int type = jsonObject.optInt("type");
						String url = jsonObject.optString("showUrl");
						int coin = jsonObject.optInt("coin");
						long time = jsonObject.optLong("time");
						int resId = jsonObject.optInt("resId");

						// Each row gets loginUserId, the same id that fillDataToView later passes
						// to getRequests; time is kept as sent, in seconds, and getView scales it.
						Request mRequest = new Request(id, uid, loginUserId, name, nick, pic, type, url, coin, time,
								resId);
						requests.add(mRequest);
					}
				}
			}
		}
	}

	private void fillDataToView() {
		// The header reflects the last fetch, e.g. 3 parsed entries gives "3 new requests", while
		// the rows come from everything stored for this user.
		ArrayList<Request> requests = DatabaseHelpher.getInstance(mContext).getRequests(loginUserId);
		if(newRequestsCount > 0)
		{
			tvNum.setText(newRequestsCount + " new requests");
		}else{
			tvNum.setText("no new requests");
		}
		// The adapter is attached only when rows exist; with none, vEmpty is shown and any earlier
		// adapter and rows stay in place.
		if (requests.size() > 0)
		{
			vEmpty.setVisibility(View.GONE);
			lvRequest.setAdapter(mAdapter);
			mAdapter.setData(requests);
		} else {
			vEmpty.setVisibility(View.VISIBLE);
		}

	}

	private void initView(View root) {
		lvRequest = (ListView) root.findViewById(R.id.lv_request);
		headView = inflate.inflate(R.layout.msg_head_view, null, false);
		tvNum = (TextView) headView.findViewById(R.id.tv_num);
		vEmpty = root.findViewById(R.id.tv_empty);
		mAdapter = new RequestAdapter();
		// The header is added before any adapter is set, which older ListView versions require; it
		// takes list position 0.
		lvRequest.addHeaderView(headView);
		
        // Refresh Layout
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_requests);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_color1),
                            getResources().getColor(R.color.refresh_color2));
        mRefreshLayout.setOnRefreshListener(this);
        // The spinner travels from the top edge to 24 dp, converted to pixels by DensityUtil.
        mRefreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(getActivity(), 24.0F));
        // Shown here because onActivityCreated starts the first load right after initView.
        mRefreshLayout.setRefreshing(true);
        
		lvRequest.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// the header view occupies position 0
				position = position - 1;
				// A tap on the header gives -1 after the shift and is ignored.
				if(position >= 0){
					Request obj = mAdapter.getItem(position);
					switch (obj.getType()) {
					// Type 3 (friend request) opens the friends screen without fetching a detail;
					// every other type fetches one.
					case 3:
						Intent intent = new Intent(mContext, UserFriendsActivity.class);
						mContext.startActivity(intent);
						break;

					default:
						loadRequestDetail(obj);
						break;
					}
					sendData2Umeng(obj.getType());
				}
			}
		});
	}
	/**
	 * Types 0, 1 and 2 map to like, gift and emoji click events; type 3 and any other value send
	 * nothing.
	 */
	private void sendData2Umeng(int type){
		switch (type) {
		case 0:
			UMengUtil.Message.message_click_like(getActivity());
			break;
		case 1:
			UMengUtil.Message.message_click_gift(getActivity());
			break;
		case 2:
			UMengUtil.Message.message_click_emoji(getActivity());
			break;

		default:
			break;
		}
	}

	private class RequestAdapter extends BaseAdapter
	{

		private List<Request> mMessages;
		/**
		 * Renders in the device's default time zone; used only from getView.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm");

		public void setData(List<Request> messages)
		{
			mMessages = messages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return mMessages != null ? mMessages.size() : 0;
		}

		@Override
		public Request getItem(int position)
		{
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses recycled rows through ViewHolder. Each known type sets the visibility of both
			// tvCoin and ivPic, because a recycled row keeps the previous row's state. A type
			// outside 0–3 keeps the old tip text, icon and visibility.
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflate.inflate(R.layout.item_request, parent, false);
				holder.ivPhoto = (CircleImageView) convertView.findViewById(R.id.iv_photo);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvTips = (TextView) convertView.findViewById(R.id.tv_tips);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvCoin = (TextView) convertView.findViewById(R.id.tv_coin);
				holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			Request request = getItem(position);

			if (request.getType() == 0)
			{
				holder.tvCoin.setVisibility(View.GONE);
				holder.ivPic.setVisibility(View.VISIBLE);
				// Clears the recycled row's picture before the asynchronous load, so the previous
				// row's image does not stay while it loads.
				holder.ivPic.setImageURI(null);
				holder.tvTips.setText("Like your photo");
				holder.ivType.setImageResource(R.drawable.msg_like);
				ImageLoader.getInstance().displayImage(request.getPicUrl(), holder.ivPic);
				
			} else if(request.getType() == 3)
			{
				holder.tvCoin.setVisibility(View.VISIBLE);
				holder.ivPic.setVisibility(View.GONE);
				holder.tvTips.setText("Become your friend");
				holder.ivType.setImageResource(R.drawable.msg_coin);
			}else if(request.getType() == 1){
				holder.tvCoin.setVisibility(View.GONE);
				holder.ivPic.setVisibility(View.GONE);
				holder.tvTips.setText("Send you a gift");
				holder.ivType.setImageResource(R.drawable.msg_gift);	
			}else if(request.getType() == 2){
				holder.tvCoin.setVisibility(View.GONE);
				holder.ivPic.setVisibility(View.GONE);
				holder.tvTips.setText("Send you an emoji");
				holder.ivType.setImageResource(R.drawable.msg_emoji);	
			}
			// A placeholder avatar is set first so a recycled row does not show the previous
			// sender while the image loads.
			holder.ivPhoto.setImageResource(R.drawable.mine_photo);
			ImageLoader.getInstance().displayImage(request.getPhotoUrl(), holder.ivPhoto);
			holder.tvName.setText(request.getUserName());
			// Seconds to milliseconds, e.g. 86400 becomes 86,400,000 ms, one day after the epoch.
			holder.tvTime.setText(format.format(request.getTime() * 1000L));
			// A new listener on each bind, so a recycled avatar always points to the sender now
			// shown.
			holder.ivPhoto.setOnClickListener(new PhotoClickListener(request.getUserId()));
			return convertView;
		}

		class ViewHolder
		{
			CircleImageView ivPhoto;
			TextView tvName;
			TextView tvTips;
			TextView tvTime;
			TextView tvCoin;
			ImageView ivPic;
			ImageView ivType;
		}
	}
	/**
	 * Holds the sender id captured at bind time and opens that user's home page after logging the
	 * click.
	 */
	private class PhotoClickListener implements View.OnClickListener{
		private int uid;
		public PhotoClickListener (int uid){
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
            UMengUtil.Message.message_click_userphoto(RequestsFragment.this.getActivity());
            Intent intent = new Intent();
            intent.putExtra(OtherHomePageActivity.PEOPLE_UID, uid);
            intent.setClass(RequestsFragment.this.getActivity(), OtherHomePageActivity.class);

            startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		loadRequests();
	}
}
