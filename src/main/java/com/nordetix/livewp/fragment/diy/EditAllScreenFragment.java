/*
 * Builds a horizontal picker of full-screen effects. Position 0 is a cancel entry, followed by
 * five effects parsed from JSON config assets, each shown by its preview image. onCreateView fills
 * the shared list, then attaches the adapter and the click listener. onActivityCreated picks up
 * the host activity as the callback. A tap passes the list entry at the tapped position to that
 * callback, and the adapter counts the same list, so adapter positions and list indexes always
 * match.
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
import com.nordetix.livewp.coins.ShareAndDownLoad;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class EditAllScreenFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String SP_NAME = "Full";
	private HListView hListView;
	private filterAdapter adapter;
	private String[] names;
	private OnAllScreenItemClickListener AllScreenItemClickListener;
	/**
	 * The backing data for both the adapter and the click handler: index 0 is the cancel entry and
	 * indexes 1 to 5 are the parsed effects.
	 */
	private ArrayList<EditEffectData> list;
	private ShareAndDownLoad mShareAndDownLoad;

	public EditAllScreenFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This is the only place the callback is assigned, so item clicks are delivered only when
		// the host activity implements the interface.
		if (getActivity() instanceof OnAllScreenItemClickListener) {
			AllScreenItemClickListener = (OnAllScreenItemClickListener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_edit_part, container,
				false);
		mShareAndDownLoad = ShareAndDownLoad.buildInstance(getActivity());
		initView(rootView);

		setListener();
		return rootView;
	}

	private void initView(View view) {
		hListView = (HListView) view.findViewById(R.id.edit_hl_part);

		names = new String[] { "allscreen1", "allscreen2", "allscreen3",
				"allscreen4", "allscreen5" };
		// The config paths and preview names are paired by index, so both arrays must keep the
		// same length; entry str[i] is shown with preview[i].
		String[] str = new String[] { "full/local_full_draw_0.cfg",
				"full/local_full_draw_1.cfg", "full/local_full_draw_2.cfg",
				"full/local_full_draw_3.cfg", "full/local_full_draw_4.cfg" };
		String[] preview = new String[] { "full_pre_1.png", "full_pre_2.png",
				"full_pre_3.png", "full_pre_4.png", "full_pre_5.png" };
		list = new ArrayList<EditEffectData>();
		// Adding the cancel entry before the loop puts it at position 0, ahead of the five
		// effects, giving six items in total.
		addEffectCancel(list);
		
		// 解析文件
		for (int i = 0; i < str.length; i++) {
			// 读Asset下的文件
			String configText = ConfigUtil.loadFromAssetsFile(str[i],
					getActivity().getResources());

			// Each config asset is read as text and parsed from JSON into particle attributes. Its
			// program type is copied onto the wrapper so a caller can read it without unpacking
			// the effect data.
			ParticlesAttr effectData = GsonUtil.jsonToBean(configText,
					ParticlesAttr.class);
			EditEffectData effect = new EditEffectData();
			effect.setEffectData(effectData);
			effect.setProgramType(effectData.getProgramType());
			effect.setPreviewPic(preview[i]);
			// Every entry is marked as not downloaded, so getView passes flag 0 when loading its
			// preview.
			effect.setDownload(false);
			list.add(effect);
		}

		adapter = new filterAdapter();
		hListView.setAdapter(adapter);
	}
	
	/**
	 * Appends one entry with no effect data, program type -1 and the undo.png preview; the loop
	 * runs once because strs holds a single element.
	 */
	private void addEffectCancel(ArrayList<EditEffectData> list) {
		String[] strs = new String[1];
		strs[0] = "";
		String[] previews = new String[] { "undo.png"};
		for (int i = 0; i < strs.length; i++) {
			EditEffectData effect = new EditEffectData();
			effect.setEffectData(null);
			effect.setProgramType(-1);
			effect.setPreviewPic(previews[i]);
			effect.setDownload(false);
			list.add(effect);
		}
	}

	private void setListener() {
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes straight into list, so tapping position 0 reports the
				// cancel entry with program type -1, while position 3 reports the third parsed
				// effect.
				AllScreenItemClickListener.OnAllScreenItemClick(list
						.get(position));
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

			// A row is inflated only when there is no recycled view to reuse; a recycled row keeps
			// its layout and gets its preview image replaced below.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.itemlist_hl_part, null);
			}

			EditEffectData effect = list.get(position);
			ImageView preview = (ImageView) convertView
					.findViewById(R.id.edit_preview_img);

			ImageView padImg = (ImageView) convertView
					.findViewById(R.id.iv_lock);

			// flag is 1 for entries marked as downloaded and 0 otherwise; with the entries built
			// in initView it is always 0.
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
	public interface OnAllScreenItemClickListener {
		public void OnAllScreenItemClick(EditEffectData data);
	}
}
