/*
 * Builds a horizontal picker of six touch-move effects, each parsed from a JSON config asset into
 * TouchMoveAttr and shown by its preview image. Unlike the other pickers it adds no cancel entry,
 * so position 0 is the first effect. onCreateView fills the list and attaches the adapter. A tap
 * passes the entry at that position to the host activity, which onActivityCreated registers when
 * it implements the callback interface.
 */
package com.nordetix.livewp.fragment.diy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.EditEffectData;
import com.nordetix.livewp.bean.TouchMoveAttr;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

@Deprecated
public class EditTouchSpinFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String SP_NAME = "Click";

	private HListView hListView;
	private filterAdapter adapter;
	private String[] names;
	private OnTouchItemClickListener partItemClickListener;

	private ArrayList<EditEffectData> list;

	public EditTouchSpinFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The callback is assigned only here, so taps reach the host only when the host activity
		// implements the interface.
		if (getActivity() instanceof OnTouchItemClickListener) {
			partItemClickListener = (OnTouchItemClickListener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_edit_part, container,
				false);
		initView(rootView);
		setListener();
		return rootView;
	}

	private void initView(View view) {
		hListView = (HListView) view.findViewById(R.id.edit_hl_part);
		// The adapter's count comes from names rather than list, so names must keep the same
		// length as str. Both hold six entries, so positions 0 to 5 map to list indexes 0 to 5.
		names = new String[] { "touch1","touch2","touch3","touch4","touch5","touch6"};
		String[] str = new String[] { "click/TOUCHMOVE_TYPE_1.cfg", "click/TOUCHMOVE_TYPE_2.cfg", "click/TOUCHMOVE_TYPE_3.cfg", 
								"click/TOUCHMOVE_TYPE_4.cfg", "click/TOUCHMOVE_TYPE_5.cfg", "click/TOUCHMOVE_TYPE_6.cfg" };
		// Preview names pair by index with the config paths, so preview[i] is the image shown for
		// the effect parsed from str[i].
		String[] preview = new String[] { "touchmove1_blue.png", "touchmove2_orange.png",
								"touchmove3_pink.png", "touchmove4_pnk2.png", "touchmove5_.png", "touchmove6_.png" };
		list = new ArrayList<EditEffectData>();
		// 解析文件
		for (int i = 0; i < str.length; i++) {
			// 读Asset下的文件
			String configText = ConfigUtil.loadFromAssetsFile(str[i],
					getActivity().getResources());

			// Each config is read from assets as text and parsed from JSON, and its program type
			// is copied onto the wrapper.
			TouchMoveAttr effectData = GsonUtil.jsonToBean(configText,
					TouchMoveAttr.class);
			EditEffectData effect = new EditEffectData();
			effect.setEffectData(effectData);
			effect.setProgramType(effectData.getProgramType());
			effect.setPreviewPic(preview[i]);
			effect.setDownload(false);
			list.add(effect);
		}

		adapter = new filterAdapter();
		hListView.setAdapter(adapter);
	}

	private void setListener() {
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// There is no cancel entry, so position 0 reports the effect from
				// TOUCHMOVE_TYPE_1.cfg.
				partItemClickListener.OnTouchItemClick(list.get(position));
			}
		});
	}

	private class filterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count is six from names, which matches the six entries initView adds to list.
			return names.length;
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
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.itemlist_hl_part, null);
			}

			EditEffectData effect = list.get(position);
			ImageView preview = (ImageView) convertView
					.findViewById(R.id.edit_preview_img);

			ImageView padImg = (ImageView) convertView
					.findViewById(R.id.iv_lock);

			// Every entry is built with download set to false, so flag stays 0 when the preview
			// bitmap is loaded.
			int flag = 0;
			if (effect.isDownload()) {
				flag = 1;
			}
			Bitmap bitmap = ConfigUtil.loadDiyBitmap(getActivity(),
					Constant.STICKER_DIR, effect.getResourceName(),
					effect.getPreviewPic(), flag);

			preview.setImageBitmap(bitmap);


			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
	}

	// 回调函数，用来将选中的框的信息传给Activity
	public interface OnTouchItemClickListener {
		public void OnTouchItemClick(EditEffectData data);
	}


}
