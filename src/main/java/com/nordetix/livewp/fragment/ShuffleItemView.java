/*
 * Shows one category as a horizontally scrolling row of preview images and loads further pages as
 * the row's end is drawn. setCategory must be called before the row is used: it seeds wpInfoList
 * from the category, binds the adapter and click listener, and creates the NetRequsetionInner
 * helper. When the adapter draws the last position, NetRequsetionInner fetches the next page on a
 * background thread. A reply with stat 10000 goes through requestCallback, which stores the new
 * minId on the shared category and appends the items on the UI thread via post. Tapping any
 * preview opens ShuffleTableActivity for the whole category, not for the tapped item.
 */
package com.nordetix.livewp.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.MyImageLoader.Images;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.ShuffleTableActivity;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.NetUtil;
import com.nordetix.livewp.utils.UMengUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuffleItemView extends RelativeLayout {
    private Context context;
    private NetRequsetionInner netRequsetionInner;
    private ShuffleItemFragment.NetRequsetion.Result.Category category;
    private HListViewAdapter adapter = new HListViewAdapter();
    /**
     * Cell width divided by cell height; getView derives each cell's height as width / photoRatio.
     */
    private float photoRatio = 0.7058823529411765f;
    String[] previews = Images.imageThumbUrls;
    /**
     * Backing list for the adapter, which reads it for its count and rows. setCategory appends to
     * it, and so does each loaded page.
     */
    private ArrayList<Explore> wpInfoList = new ArrayList<>();
    /**
     * Keeps page requests from overlapping: cleared when a request thread starts and set again
     * when it ends. It is volatile because the worker thread writes it and the drawing thread
     * reads it.
     */
    private volatile boolean isRequestDone = true;

    public ShuffleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_shuffle_item, this);
   
    }
    public ShuffleItemView(Context context) {
        this(context, null);
        // The context field is assigned only here, after chaining; the adapter, the click listener
        // and the request helper all read it.
        this.context = context;
    }
    /**
     * Binds the view to one category and returns this for chaining. The category's items are
     * appended, so a second call adds them after the ones already listed.
     */
    public ShuffleItemView setCategory(ShuffleItemFragment.NetRequsetion.Result.Category category){
        this.category = category;
        wpInfoList.addAll(category.list);
        ((TextView)findViewById(R.id.tv_title)).setText(category.cName);
        ((TextView)findViewById(R.id.tv_user_num1)).setText(category.using + "");
        HListView hl_buttom = (HListView) findViewById(R.id.edit_hl_part);
        hl_buttom.setAdapter(adapter);
        hl_buttom.setOnItemClickListener(previewClickListener);
        // Built only after the context field is set; it holds requestCallback, which writes each
        // page back into this view.
        netRequsetionInner = new NetRequsetionInner(context,requestCallback);
        return this;
    }
    private AdapterView.OnItemClickListener previewClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UMengUtil.Explore.explore_shuffle_id(context, category.cId);
            // Whatever position was tapped, the intent carries only the category's id and name.
            Intent intent = new Intent(context,ShuffleTableActivity.class);
            //type_id就是cateInfo中的cId
            intent.putExtra("type_id", category.cId);
            //type_name就是cateInfo中的cName
            intent.putExtra("type_name", category.cName);
            context.startActivity(intent);
        }
    };
    /**
     * Each row is one wpInfoList entry; getItem and getItemId return fixed placeholders, so the
     * position is the only handle on an item.
     */
    private class HListViewAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return wpInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as it is; a new row is inflated only when none is
            // passed.
            if (convertView == null){
                convertView = inflate(context, R.layout.item_hlistview_wp_preview, null);
            }

            // On a 1080-pixel-wide screen this is 360, and the height below becomes (int)(360 /
            // 0.70588...) = 510.
            int widthParams= getResources().getDisplayMetrics().widthPixels/3;//屏幕宽度三分之一的距离
            RelativeLayout rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_wallpaper_preview);
            ViewGroup.LayoutParams params = rlContent.getLayoutParams();
            // A row inflated with a null root has no layout params yet, so a default is created to
            // carry the computed size.
            if(params == null){
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            }
            params.width = widthParams;
            params.height = (int)(widthParams/photoRatio);
            rlContent.setLayoutParams(params);


            ImageView img_peltal = (ImageView) convertView.findViewById(R.id.edit_preview_img);
            // The image gets the same params object, so it takes the cell's exact width and
            // height.
            img_peltal.setLayoutParams(params);
            CustomImageLoader.getInstance().loadImage(wpInfoList.get(position).previewUrl, img_peltal,true);
            // Drawing the last row asks for the next page; requestInfo ignores the call while a
            // request is still running.
            if (position == wpInfoList.size()-1){
                netRequsetionInner.requestInfo(category);
            }
            return convertView;
        }
    }
    /**
     * Implemented by requestCallback; NetRequsetionInner calls ding_dong from its worker thread.
     */
    public interface RequestCallback{
        void ding_dong(NetRequsetionInner.Result result);
    }
    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void ding_dong(final NetRequsetionInner.Result result) {
            // minId is stored straight away so that the next createRequestJson sends this page's
            // value.
            if (10000 == result.stat){
                category.minId = result.minId;
                // ding_dong runs on the worker thread, so the list and the adapter are changed
                // only inside post, which runs on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        wpInfoList.addAll(result.list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };
    public class NetRequsetionInner{
        private Context context;
        private String requestURL = "https://api.example/StickerWeb/rose/shuffleList.do";
        private RequestCallback requestCallback;
        public NetRequsetionInner(Context context,RequestCallback requestCallback) {
            this.context = context;
            this.requestCallback = requestCallback;
        }
        /**
         * Starts at most one request at a time; a call made while isRequestDone is false does
         * nothing and is not queued.
         */
        public  void requestInfo(final ShuffleItemFragment.NetRequsetion.Result.Category category){
            Log.e("yang","enter requestInfo--");
            if (isRequestDone){
                Log.e("yang","start requestInfo");
                isRequestDone = false;
                new Thread(){
                    @Override
                    public void run() {
                        // Each accepted call opens a new thread; the reply is parsed into Result
                        // and handed on only when it is non-null and its stat is 10000.
                        JSONObject requestJson = createRequestJson(context,category);
                        String ret = NetUtil.requestServerData(context, requestURL, requestJson);
                        Log.e("yang","request== ret: " + ret);
                        Result result = GsonUtil.jsonToBean(ret, Result.class);
                        if (result != null && 10000 == result.stat){
                            requestCallback.ding_dong(result);
                        }
                        // Set again after the callback, also when the reply was empty or rejected,
                        // so a later last-row bind can fetch again.
                        isRequestDone = true;
                    };
                }.start();
            }
        }
        /**
         * Builds the page request: appId, the login identity (uid 0 and an empty token when not
         * logged in), the category id, its current minId and a page size of 10. On a JSONException
         * the trace is printed and the partly filled object is still returned.
         */
        private JSONObject createRequestJson(Context context,ShuffleItemFragment.NetRequsetion.Result.Category category){
            JSONObject json = new JSONObject();
            try {
                json.put("appId", MetaHelper.getRCAppId(context));
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
                if(loginInfo.isLoginSuccess){
                    json.put("uid", loginInfo.userID);
                    json.put("token", loginInfo.accessToken);
                }else {
                    json.put("uid", 0);
                    json.put("token", "");
                }
                json.put("cId", category.cId);
                json.put("minId", category.minId);
                json.put("count", 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Filled by GsonUtil.jsonToBean from the reply; requestCallback reads stat and minId, and
         * list supplies the items to append.
         */
        public class Result{
            public int stat;
            int mess;
            public int minId;
            ArrayList<Explore> list;
        }
    }

}
