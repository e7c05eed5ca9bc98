/*
 * Shows the wallpapers returned by GlobalData.getDownloadWPList in a two-column grid and lets the
 * user open one or delete several. A long press switches to delete mode, where item taps toggle
 * entries in selectedList instead of opening a preview. In that mode the delete bar's buttons
 * select all or confirm removal through a dialog. turn2DeleteMode and turn2NormalMode swap the
 * grid's click listener and flip isDeletMode, which getView reads to show the check boxes. A back
 * press, arriving through messageListener or onBackPressedProcess, leaves delete mode and counts
 * as handled only when delete mode was on.
 */
package com.nordetix.livewp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.LocalDiyPreviewActivity;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.db.DatabaseHelpher;
import com.nordetix.livewp.utils.BitmapCache;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.ScaleBitmap;
import com.nordetix.livewp.utils.ThreadPoolHelper;

import java.io.File;
import java.util.ArrayList;

public class ExploreDiyFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced with a fresh list from GlobalData in init and onResume. The adapter reads it
     * directly, and deletions remove entries from it in place.
     */
    private ArrayList<Explore> programDataList = new ArrayList<Explore>();
    private View mView;
    RelativeLayout mDiyLayout;
    private RelativeLayout.LayoutParams layoutParams;
    private GridView mGv;
    private MyAdapter myAdapter;
    private RelativeLayout deleteBar;
    private ImageButton selectAll_bt;
    boolean isDeletMode = false;
    /**
     * Holds the entries picked for deletion. They are matched with contains and remove, so
     * matching relies on Explore's equals.
     */
    private ArrayList<Explore> selectedList = new ArrayList<Explore>();
    private boolean isSelectAll = false;
    private UploadListener mListener;
    private String mDownloadUrl;
    private String mRenderName;


    public void setListener(UploadListener listener) {
        mListener = listener;
    }

    /**
     * This message listener and onBackPressedProcess below follow the same rule: a back press
     * counts as handled only when it ends delete mode.
     */
    private MessageDeliverHelper.OnMessageListener messageListener = new MessageDeliverHelper.OnMessageListener() {
        @Override
        public boolean ding_dong(MessageDeliverHelper.LabelTag labelTag) {
            boolean handled = false;
            if (labelTag == MessageDeliverHelper.LabelTag.BACK_PRESSED) {
                if (isDeletMode) {
                    turn2NormalMode();
                    handled = true;
                }
            }
            return handled;
        }
    };

    public DiyListFragment.OnBackPressedProcess onBackPressedProcess = new DiyListFragment.OnBackPressedProcess() {
        @Override
        public boolean onBackPressed() {
            boolean handled = false;
            if (isDeletMode) {
                turn2NormalMode();
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_explore_diy, container, false);
        init();
        return mView;
    }


    private void init() {
        mGv = (GridView) mView.findViewById(R.id.gv_explorediy);
        mDiyLayout = (RelativeLayout) mView.findViewById(R.id.diy_layout);
        deleteBar = (RelativeLayout) mView.findViewById(R.id.rl_delete_bar);
        selectAll_bt = (ImageButton) mView.findViewById(R.id.ib_select_all);
        mView.findViewById(R.id.ib_delete_confirm).setOnClickListener(this);
        mView.findViewById(R.id.ib_select_all).setOnClickListener(this);
        int widthPX = DensityUtil.getWindowWidth(getActivity());
        // two columns with three gaps of item spacing
        int itemLength = (widthPX - getActivity().getResources().getDimensionPixelSize(R.dimen.diy_imageitem_space) * 3) / 2;
        // For a 1080 px window and 20 px spacing, (1080 - 60) / 2 gives square 510 px cells. This
        // one LayoutParams object is shared by every cell.
        layoutParams = new RelativeLayout.LayoutParams(itemLength, itemLength);
        programDataList = GlobalData.getInstance().getDownloadWPList(getActivity());
        myAdapter = new MyAdapter();
        mGv.setAdapter(myAdapter);
        // mDiyLayout is shown only when the list is empty and hidden otherwise, and onResume
        // repeats this check.
        if (programDataList.size() > 0) {
            mDiyLayout.setVisibility(View.GONE);
        } else {
            mDiyLayout.setVisibility(View.VISIBLE);
        }
        mView.findViewById(R.id.tv_start_explore_diy).setOnClickListener(this);
        mGv.setOnItemClickListener(itemClickListenerNormalMode);
        mGv.setOnItemLongClickListener(itemLongClickListener);
        // Registered here and removed again in onDestroy.
        MessageDeliverHelper.getInstance().addListener(messageListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_select_all:
                // Select all works as a toggle. The list is cleared first and refilled with every
                // entry only when moving into the all-selected state, so a second tap empties the
                // selection.
                selectedList.clear();
                if (isSelectAll) {
                    selectAll_bt.setImageResource(R.drawable.all_normal);
                } else {
                    selectedList.addAll(programDataList);
                    selectAll_bt.setImageResource(R.drawable.all_press);
                }
                isSelectAll = !isSelectAll;
                myAdapter.notifyDataSetChanged();
                break;
            case R.id.ib_delete_confirm:
                boolean b_isNoSelected = selectedList.size() == 0;
                if (b_isNoSelected) {
                    Toast.makeText(getActivity(), "select first, please!", Toast.LENGTH_LONG).show();
                } else {
                    showDeleteDialog();
                }
                break;
            case R.id.tv_start_explore_diy:
                EventUtil.Mine.Mine_explore_upload(getActivity());
                // Posts MY_3D through MessageDeliverHelper instead of calling a parent fragment
                // directly.
                MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.MY_3D);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        MessageDeliverHelper.getInstance().removeListener(messageListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen always leaves delete mode and reloads the list, so the grid
        // reflects whatever GlobalData returns now.
        turn2NormalMode();
        programDataList = GlobalData.getInstance().getDownloadWPList(getActivity());
        if (programDataList.size() > 0) {
            mDiyLayout.setVisibility(View.GONE);
        } else {
            mDiyLayout.setVisibility(View.VISIBLE);
        }
        myAdapter.notifyDataSetChanged();
    }


    class MyAdapter extends BaseAdapter {
        DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageForEmptyUri(R.drawable.icon_user)
                .showImageOnFail(R.drawable.icon_user)
                .showImageOnLoading(R.drawable.icon_user)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        public int getCount() {
            return programDataList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled, so the item size, the check box's visibility, its checked state (in
         * delete mode) and the image are set on every call, leaving no state from the row's
         * previous position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.itemlist_diy, null);
            }
            final Explore diyProgramData = programDataList.get(position);
            final ImageView imageitem = (ImageView) convertView.findViewById(R.id.iv_imageitem);
            imageitem.setLayoutParams(layoutParams);

            CheckBox deleteCheckBox = (CheckBox) convertView.findViewById(R.id.cb_delete_flag);
            deleteCheckBox.setVisibility(isDeletMode ? View.VISIBLE : View.INVISIBLE);
            if (isDeletMode) {
                boolean isChecked = selectedList.contains(diyProgramData);
                deleteCheckBox.setChecked(isChecked);
            }
            imageitem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (diyProgramData.getPreviewUrl().startsWith("http")) {
                ImageLoader.getInstance().displayImage(diyProgramData.getPreviewUrl(), imageitem);
            } else {
                ImageLoader.getInstance().displayImage("file://" + diyProgramData.getPreviewUrl(), imageitem);
            }
            return convertView;
        }

    }

    /**
     * Clears the view, then shows a cached bitmap at once if there is one. On a miss it decodes
     * the file scaled to a 1080 px target width on the ThreadPoolHelper pool and caches it. It
     * then sets the image on the UI thread by reading the cache again, leaving the view blank if
     * that lookup finds nothing.
     */
    public void setImageViewBitmap(String path, final ImageView imageView) {
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(path);
        imageView.setImageBitmap(null);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            ThreadPoolHelper.getInstance().submit(new Runnable() {

                @Override
                public void run() {
                    final Bitmap bitmap = ScaleBitmap.getTargetWidthBitmap(path, 1080);
                    BitmapCache.getInstance().addCacheBitmap(bitmap, path);
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap cachedBitmap = BitmapCache.getInstance().getBitmap(path);
                            if (cachedBitmap != null) {
                                imageView.setImageBitmap(cachedBitmap);
                            }
                        }
                    });
                }
            });
        }

    }


    /**
     * Flips the check box on the tapped row directly and keeps selectedList in step with it, so no
     * adapter refresh is needed.
     */
    private AdapterView.OnItemClickListener itemClickListenerDeleteMode = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox deleteCheckBox = (CheckBox) view.findViewById(R.id.cb_delete_flag);
            if (deleteCheckBox.isChecked()) {
                selectedList.remove(programDataList.get(position));
                deleteCheckBox.setChecked(false);
            } else {
                selectedList.add(programDataList.get(position));
                deleteCheckBox.setChecked(true);
            }

        }
    };
    private AdapterView.OnItemClickListener itemClickListenerNormalMode = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The preview is opened by local directory name: the text after the last slash of the
            // download URL, with a trailing ".zip" removed. So ".../rain.zip" yields "rain", and a
            // URL with no slash is used whole because lastIndexOf gives -1.
            Explore diyProgramData = programDataList.get(position);
            Intent intent = new Intent(getActivity(), LocalDiyPreviewActivity.class);
            mDownloadUrl = diyProgramData.getDownloadUrl();
            mRenderName = mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1);
            if (mDownloadUrl.endsWith(".zip")) {
                mRenderName = mRenderName.substring(0, mRenderName.lastIndexOf("."));
            }
            intent.putExtra("localDir", mRenderName);
            intent.putExtra("WallpaperType", 1);
            intent.putExtra("isComeFromExploreDIY", true);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            turn2DeleteMode();
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    private void turn2DeleteMode() {
        mGv.setOnItemClickListener(itemClickListenerDeleteMode);
        deleteBar.setVisibility(View.VISIBLE);
        // Each entry into delete mode starts with an empty selection and the select-all button
        // reset.
        selectedList.clear();
        isSelectAll = false;
        isDeletMode = true;
        selectAll_bt.setImageResource(R.drawable.all_normal);
        myAdapter.notifyDataSetChanged();
    }

    private void turn2NormalMode() {
        // Posted to the UI thread so callers on any thread can restore normal mode. selectedList
        // is not cleared here; it is cleared on the next entry into delete mode or after a
        // deletion.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mGv.setOnItemClickListener(itemClickListenerNormalMode);
                deleteBar.setVisibility(View.INVISIBLE);
                isSelectAll = false;
                isDeletMode = false;
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each selected entry whose download URL contains a slash gets the same directory name as in
     * the normal-mode click. Its Constant.ZIP_CACHE_DIR folder is deleted from disk, and the entry
     * is removed from the grid list, the database and GlobalData. Entries without a slash are left
     * untouched. The selection is then emptied and the grid refreshed.
     */
    private void deleteSelectedWallpaper() {
        for (Explore tem : selectedList) {
            String url = tem.getDownloadUrl();
            if (url.contains("/")) {
                String directory = url.substring(url.lastIndexOf("/") + 1);
                if (directory.endsWith(".zip")) {
                    directory = directory.substring(0, directory.lastIndexOf("."));
                }
                String dir = Constant.ZIP_CACHE_DIR + "/" + directory;
                File delete_file = new File(dir);
                programDataList.remove(tem);
                recursionDeleteFile(delete_file);
                DatabaseHelpher.getInstance(getActivity()).deteleExplores(tem);
                GlobalData.getInstance().deleteWP(getActivity(), tem.getPreviewUrl());
            }

        }
        selectedList.clear();
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes depth-first, so each directory is already empty when its own delete runs. A path
     * that is neither a file nor a directory, such as one that does not exist, is left alone, and
     * a failed delete is ignored.
     */
    private void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }

            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.delete_tips));
        builder.setTitle(getString(R.string.delete_title));
        // Confirming deletes first and then leaves delete mode. Cancelling only closes the dialog,
        // keeping delete mode and the selection.
        builder.setPositiveButton(getString(R.string.delete_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteSelectedWallpaper();
                turn2NormalMode();
            }
        })

                .setNegativeButton(getString(R.string.delete_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Implemented by DiyListFragment, whose setOnUpLoad records the flag and returns to its first
     * tab.
     */
    public interface UploadListener {
        void setOnUpLoad(boolean type);
    }
}
