/*
 * Builds a horizontal picker of touch effects: a cancel entry, then six touch-move effects, then
 * five click effects, each parsed from a JSON config asset and shown by its preview image.
 * initView fills the shared list in that fixed order and attaches the adapter. setListener
 * forwards a tap at any position to the host activity, which onActivityCreated registers as the
 * callback when it implements the interface. Because the adapter counts list.size(), adapter
 * positions and list indexes line up.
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
import com.nordetix.livewp.bean.ParticlesAttr;
import com.nordetix.livewp.bean.TouchMoveAttr;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class EditTouchFragment extends BaseFragment implements View.OnClickListener {

	private static final String SP_NAME = "Click";

	private HListView hListView;
	private filterAdapter adapter;
	private String[] names;
	private OnTouchItemClickListener partItemClickListener;

	/**
	 * An ordered backing list: position 0 is the cancel entry, positions 1 to 6 are touch-move
	 * effects and positions 7 to 11 are click effects, twelve entries in all.
	 */
	private ArrayList<EditEffectData> list;

	public EditTouchFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The callback is assigned only here, so item clicks reach the host only when the host
		// activity implements OnTouchItemClickListener.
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
		names = new String[] { "touch1", "touch2", "touch3", "touch4",
				"touch5", "touch6","touch7","touch8","touch9","touch10","touch11" };
		list = new ArrayList<EditEffectData>();
		// The order of these calls fixes the position each effect takes, so reordering them
		// changes which effect a given tap reports.
		addEffectCancel(list);
		addTouchMoveEffects(list);
		addClickEffects(list);
		adapter = new filterAdapter();
		hListView.setAdapter(adapter);
	}
	private void addEffectCancel(ArrayList<EditEffectData> list) {
		String[] strs = new String[1];
		strs[0] = "";
		String[] previews = new String[] { "undo.png"};
		// Runs once because strs holds a single element, adding one entry with no effect data,
		// program type -1 and the undo.png preview.
		for (int i = 0; i < strs.length; i++) {
			EditEffectData effect = new EditEffectData();
			effect.setEffectData(null);
			effect.setProgramType(-1);
			effect.setPreviewPic(previews[i]);
			effect.setDownload(false);
			list.add(effect);
		}
	}
	
	private void addClickEffects(ArrayList<EditEffectData> list) {
		// Config paths and preview names are paired by index, so both arrays must stay the same
		// length: five each here.
		String[] str = new String[] { "click/local_click_draw_0.cfg",
				"click/local_click_draw_1.cfg", "click/local_click_draw_2.cfg",
				"click/local_click_draw_3.cfg", "click/local_click_draw_4.cfg" };
		String[] preview = new String[] { "click_pre_1.png", "click_pre_2.png",
				"click_pre_3.png", "click_pre_4.png", "click_pre_5.png" };
		// 解析文件
		for (int i = 0; i < str.length; i++) {
			// 读Asset下的文件
			String configText = ConfigUtil.loadFromAssetsFile(str[i],
					getActivity().getResources());

			// Click configs are parsed into ParticlesAttr, and the program type is copied from the
			// parsed data onto the wrapper.
			ParticlesAttr effectData = GsonUtil.jsonToBean(configText,
					ParticlesAttr.class);
			EditEffectData effect = new EditEffectData();
			effect.setEffectData(effectData);
			effect.setProgramType(effectData.getProgramType());
			effect.setPreviewPic(preview[i]);
			// Every entry is marked as not downloaded, so getView loads its preview with flag 0.
			effect.setDownload(false);
			list.add(effect);
		}

	}
	
	private void addTouchMoveEffects(ArrayList<EditEffectData> list) {
		// The touch-move configs sit in the same click asset folder but are parsed into
		// TouchMoveAttr rather than ParticlesAttr, so the effect data held by an entry has a
		// different type depending on its group. The six paths pair by index with the six preview
		// names.
		String[] str = new String[] { "click/TOUCHMOVE_TYPE_1.cfg",
				"click/TOUCHMOVE_TYPE_2.cfg", "click/TOUCHMOVE_TYPE_3.cfg",
				"click/TOUCHMOVE_TYPE_4.cfg", "click/TOUCHMOVE_TYPE_5.cfg",
				"click/TOUCHMOVE_TYPE_6.cfg" };
		String[] preview = new String[] { "touchmove1_blue.png", "touchmove2_orange.png",
				"touchmove3_pink.png", "touchmove4_pnk2.png", "touchmove5_.png", "touchmove6_.png" };
		// 解析文件
		for (int i = 0; i < str.length; i++) {
			// 读Asset下的文件
			String configText = ConfigUtil.loadFromAssetsFile(str[i],
					getActivity().getResources());

			TouchMoveAttr effectData = GsonUtil.jsonToBean(configText,
					TouchMoveAttr.class);
			EditEffectData effect = new EditEffectData();
			effect.setEffectData(effectData);
			effect.setProgramType(effectData.getProgramType());
			effect.setPreviewPic(preview[i]);
			effect.setDownload(false);
			list.add(effect);
		}

	}

	private void setListener() {
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With the cancel entry and six touch-move effects ahead of them, position 7
				// reports the first click effect (local_click_draw_0.cfg) and position 12 would
				// fall outside the list.
				partItemClickListener.OnTouchItemClick(list.get(position));
			}
		});
	}

	private class filterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Positions index straight into list, cancel entry included.
			return list.size();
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
			// A row is inflated only when there is no recycled view; a reused row keeps its layout
			// and has its image replaced below.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.itemlist_hl_part, null);
			}

			EditEffectData effect = list.get(position);
			ImageView preview = (ImageView) convertView
					.findViewById(R.id.edit_preview_img);

			ImageView padImg = (ImageView) convertView
					.findViewById(R.id.iv_lock);

			// flag is 1 only for entries marked as downloaded, and every entry built here is
			// marked false, so flag stays 0.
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
