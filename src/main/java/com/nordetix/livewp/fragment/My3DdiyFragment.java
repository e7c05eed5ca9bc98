/*
 * Lists the user's saved DIY wallpapers as a grid of preview thumbnails read from DIY_CACHE_DIR,
 * and lets them be opened, uploaded or deleted. onActivityCreated calls initView, which binds the
 * views, sizes the cells, installs an empty adapter and starts loadData; the scan runs off the
 * main thread and its result replaces programDataList on the main thread. programDataList,
 * selectedList and isDeletMode are shared by the adapter, the click listeners and the mode
 * switches, and a long press swaps the grid's click listener to enter delete mode. onResume
 * reloads only when Constant.hasDiySave is set and always leaves delete mode, as does a back press
 * delivered through MessageDeliverHelper.
 */
package com.nordetix.livewp.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.LocalDiyPreviewActivity;
import com.nordetix.livewp.activitys.MainActivity;
import com.nordetix.livewp.activitys.PreviewActivity;
import com.nordetix.livewp.activitys.UploadDiyActivity;
import com.nordetix.livewp.bean.DiyProgramData;
import com.nordetix.livewp.manager.WallpaperInfoManager;
import com.nordetix.livewp.utils.BitmapCache;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.ScaleBitmap;
import com.nordetix.livewp.utils.ThreadPoolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 我的diy fragment
 */
public class My3DdiyFragment extends Fragment implements View.OnClickListener {
    private GridView diyGridView;
    private MyAdapter myAdapter;
    private ArrayList<DiyProgramData> programDataList;
    private LinearLayout rlEmpty;
    /**
     * One square size, computed in initView, applied to every cell's ImageView.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private Context mContext;
    private TextView start_diy;
    private RelativeLayout deleteBar;
    private ImageButton selectAll_bt;
    /**
     * When true, the next item tap goes straight to the upload screen; it comes from setType or
     * the "type" argument and is cleared after one upload launch.
     */
    private boolean mType;

    /**
     * Read by the adapter to show checkboxes and by both back-press handlers to decide whether to
     * consume the press.
     */
    boolean isDeletMode = false;
    /**
     * Items marked for deletion; contains and remove here rely on DiyProgramData's equals.
     */
    private ArrayList<DiyProgramData> selectedList = new ArrayList<DiyProgramData>();
    /**
     * Tracks which state the select-all button is in; the next press flips it.
     */
    private boolean isSelectAll = false;
    private MessageDeliverHelper.OnMessageListener messageListener = new MessageDeliverHelper.OnMessageListener() {
        @Override
        public boolean ding_dong(MessageDeliverHelper.LabelTag tag) {
            boolean process = false;
            if (tag == MessageDeliverHelper.LabelTag.BACK_PRESSED && isDeletMode == true) {
                turn2NormalMode();
                process = true;
            }
            return process;
        }
    };

    public My3DdiyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_diylist, container, false);
        mContext = getActivity();
        // Arguments are optional; without them mType keeps what setType set, or false.
        if(getArguments() != null){
            mType = getArguments().getBoolean("type");
        }
        return rootView;
    }

    /**
     * If the fragment also carries a "type" argument, onCreateView overwrites a value set here
     * before the view exists.
     */
    public void setType(boolean type){
        this.mType = type;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before setListener, which uses diyGridView and start_diy bound there.
        initView(getView());
        setListener();

        // Registered here and removed in onDestroy, so the listener lives as long as the fragment.
        MessageDeliverHelper.getInstance().addListener(messageListener);
    }

    @Override
    public void onDestroy() {
        MessageDeliverHelper.getInstance().removeListener(messageListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed so one save causes exactly one reload; initView clears it on first
        // creation because it loads anyway.
        if (Constant.hasDiySave) {
            Constant.hasDiySave = false;
            loadData();
        }
        // Runs on every resume, so returning to this screen always shows normal mode.
        turn2NormalMode();

    }

    /**
     * Reads the disk off the main thread; programDataList is replaced, and the adapter told, on
     * the main thread. It does nothing once the fragment is detached or its views are not bound
     * yet.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getLocalData returns an empty list rather than null, so the localData check
                // below does not stop an empty result.
                final ArrayList<DiyProgramData> localData = getLocalData();
                Log.e("yang", "getActivity():" + getActivity() + " " + localData + rlEmpty + mHandler + diyGridView);
                if (getActivity() != null && localData != null && rlEmpty != null && mHandler != null && diyGridView != null) {
                    if (localData.size() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                programDataList = localData;
                                myAdapter.notifyDataSetChanged();
                                rlEmpty.setVisibility(View.GONE);

                            }
                        });

                        // Queued on the main looper after the list swap above, so message 0
                        // rebuilds the adapter over the new list.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        // With no items the grid is left to its empty view, which the grid shows
                        // in place of itself while the adapter count is zero.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                programDataList = localData;
                                myAdapter.notifyDataSetChanged();
                                rlEmpty.setVisibility(View.VISIBLE);
                                diyGridView.setEmptyView(rlEmpty);
                            }
                        });
                    }
                }

            }

        }).start();


    }

    /**
     * Message 0 replaces the adapter with a fresh MyAdapter and sets it on the grid, but only once
     * initView has created one; other codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (myAdapter != null) {
                        myAdapter = new MyAdapter();
                        diyGridView.setAdapter(myAdapter);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void setListener() {
        diyGridView.setOnItemClickListener(itemClickListenerNormalMode);
        diyGridView.setOnItemLongClickListener(itemLongClickListener);

        start_diy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens PreviewActivity for the first wallpaper WallpaperInfoManager holds, so its
                // list must not be empty here.
                EventUtil.Mine.Mine_my3d_startnow(getActivity());
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                intent.putExtra("assertName", WallpaperInfoManager.getInstance().getWpList().get(0).getWpName());
                intent.putExtra("shortUrl", WallpaperInfoManager.getInstance().getWpList().get(0).getWpShareUri());
                startActivity(intent);
            }
        });
    }

    /**
     * Swaps in the delete-mode click listener, shows the delete bar, clears the selection and
     * resets the select-all icon, then redraws so every cell shows an unchecked box.
     */
    private void turn2DeleteMode() {
        diyGridView.setOnItemClickListener(itemClickListenerDeleteMode);
        deleteBar.setVisibility(View.VISIBLE);
        selectedList.clear();
        isSelectAll = false;
        isDeletMode = true;
        selectAll_bt.setImageResource(R.drawable.all_normal);
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Applied through runOnUiThread, so it needs an attached activity; selectedList is not cleared
     * here but is cleared on the next entry to delete mode.
     */
    private void turn2NormalMode() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                diyGridView.setOnItemClickListener(itemClickListenerNormalMode);
                deleteBar.setVisibility(View.INVISIBLE);
                isSelectAll = false;
                isDeletMode = false;
                myAdapter.notifyDataSetChanged();            }
        });

    }

    /**
     * For a selected item named "b" this deletes DIY_CACHE_DIR/b with everything inside and drops
     * the item from programDataList, then message 0 rebuilds the adapter.
     */
    private void deleteSelectedWallpaper() {
        for (DiyProgramData diyProgramData : selectedList) {
            String savePath = Constant.DIY_CACHE_DIR + "/" + diyProgramData.getWallpaperName();
            File file = new File(savePath);
            recursionDeleteFile(file);
            programDataList.remove(diyProgramData);
        }
        selectedList.clear();
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Confirm deletes the selection and returns to normal mode; cancel only dismisses, so delete
     * mode and the current selection stay.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.delete_tips));
        builder.setTitle(getString(R.string.delete_title));

        builder.setPositiveButton(getString(R.string.delete_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteSelectedWallpaper();
                turn2NormalMode();
            }
        }).setNegativeButton(getString(R.string.delete_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Deletes children before their directory because File.delete fails on a non-empty directory;
     * a path that is neither file nor directory is left alone.
     */
    private void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles gives null on an I/O error; then only a direct delete of the directory is
            // tried.
            if (childFile == null || childFile.length == 0) {
                file.delete();
            } else {
                for (File f : childFile) {
                    recursionDeleteFile(f);
                }
                file.delete();
            }
        }
    }

    private void initView(View view) {
        diyGridView = (GridView) view.findViewById(R.id.gv_diylist);
        rlEmpty = (LinearLayout) view.findViewById(R.id.rl_empty);
        start_diy = (TextView) view.findViewById(R.id.tv_start_diy);
        deleteBar = (RelativeLayout) view.findViewById(R.id.rl_delete_bar);
        selectAll_bt = (ImageButton) view.findViewById(R.id.ib_select_all);
        view.findViewById(R.id.ib_delete_confirm).setOnClickListener(this);
        view.findViewById(R.id.ib_select_all).setOnClickListener(this);

        rlEmpty.setVisibility(View.GONE);
        Constant.hasDiySave = false;
        int windowWidth = DensityUtil.getWindowWidth(getActivity());
        // Two columns with three gaps: for a 1080 px window and 20 px spacing the side is (1080 -
        // 60) / 2 = 510 px.
        int lengh = (windowWidth - getActivity().getResources().getDimensionPixelSize(R.dimen.diy_imageitem_space) * 3) / 2;
        layoutParams = new RelativeLayout.LayoutParams(lengh, lengh);
        // Created empty before loadData so the grid can draw at once and getCount never reads
        // null.
        programDataList = new ArrayList<DiyProgramData>();
        myAdapter = new MyAdapter();
        diyGridView.setAdapter(myAdapter);

        //加载资源
        loadData();
    }

    /**
     * Scans DIY_CACHE_DIR and keeps only subdirectories holding a config file named after them:
     * for a folder "abc" that is "com_nordetix_wallpaper_config_abc.cfg". A missing cache
     * directory gives an empty list, never null.
     */
    public ArrayList<DiyProgramData> getLocalData() {
        ArrayList<DiyProgramData> programData = new ArrayList<DiyProgramData>();
        File file = new File(Constant.DIY_CACHE_DIR);
        if (file.exists()) {
            String[] imageDir = file.list();
            if (imageDir != null) {
                // Plain files in the cache directory are skipped by the isDirectory check.
                for (int i = 0; i < imageDir.length; i++) {
                    File dir = new File(Constant.DIY_CACHE_DIR, imageDir[i]);
                    if (dir.isDirectory()) {
                        String[] configDir = dir.list();
                        if (configDir != null) {
                            for (int j = 0; j < configDir.length; j++) {
                                if (("com_nordetix_wallpaper_config_" + imageDir[i] + ".cfg").equals(configDir[j])) {
                                    DiyProgramData diyProgramData = new DiyProgramData();
                                    diyProgramData.setWallpaperName(imageDir[i]);
                                    programData.add(diyProgramData);
                                    // Stops after the first match, so each folder adds at most one
                                    // entry.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sorts by folder name, highest first: "a", "c", "b" becomes "c", "b", "a".
        Collections.sort(programData, new PriceComparator());
        return programData;
    }

    /**
     * Reads programDataList live, so replacing that field and notifying is enough to show a new
     * list; the click listeners index programDataList by position instead of calling getItem.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return programDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Cells are reused, so size, checkbox and image are set on every call to clear what
            // the previous item left.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.itemlist_my3d, null);
            }
            DiyProgramData diyProgramData = programDataList.get(i);
            ImageView imageitem = (ImageView) view.findViewById(R.id.iv_imageitem);
            imageitem.setLayoutParams(layoutParams);
            final CheckBox deleteCheckBox = (CheckBox) view.findViewById(R.id.cb_delete_flag);
            deleteCheckBox.setVisibility(isDeletMode ? View.VISIBLE : View.INVISIBLE);
            // Checked state is only refreshed in delete mode; outside it the box is hidden anyway.
            if (isDeletMode) {
                boolean isChecked = selectedList.contains(diyProgramData);
                deleteCheckBox.setChecked(isChecked);
            }

            imageitem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            File file = new File(Constant.DIY_CACHE_DIR, diyProgramData.getWallpaperName());
            // Each item's thumbnail is local_diy_preview.jpg inside its folder.
            String previewDir = file.getAbsolutePath() + "/local_diy_preview.jpg";
            setImageViewBitmap(previewDir, imageitem);
            return view;
        }
    }

    private AdapterView.OnItemClickListener itemClickListenerDeleteMode = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Toggles the tapped cell's checkbox directly instead of redrawing, and keeps
            // selectedList in step with it; isSelectAll is not updated by single taps.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_delete_flag);
            if (checkBox.isChecked() == true) {
                selectedList.remove(programDataList.get(i));
                checkBox.setChecked(false);
            } else {
                selectedList.add(programDataList.get(i));
                checkBox.setChecked(true);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListenerNormalMode = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Guards against a tap landing on a position the current list no longer has.
            if (i < programDataList.size()) {
                DiyProgramData diyProgramData = programDataList.get(i);
                File file = new File(Constant.DIY_CACHE_DIR, diyProgramData.getWallpaperName());
                String previewDir = file.getAbsolutePath() + "/local_diy_preview.jpg";
                // Three routes: mType false with identification 1 opens the upload screen and
                // resets identification; mType false otherwise opens LocalDiyPreviewActivity
                // marked isComeFromMy3D; mType true opens the upload screen and clears mType. The
                // casts require the host to be MainActivity.
                if (!mType) {
                    if(((MainActivity)getActivity()).identification == 1){
                        mType = false;
                        Intent intent = new Intent(getActivity(), UploadDiyActivity.class);
                        intent.putExtra("localDir", diyProgramData.getWallpaperName());
                        intent.putExtra("previewDir", previewDir);
                        startActivity(intent);
                        ((MainActivity)getActivity()).identification = 0;
                    }else {
                        Intent intent = new Intent(getActivity(), LocalDiyPreviewActivity.class);
                        intent.putExtra("localDir", diyProgramData.getWallpaperName());
                        intent.putExtra("previewDir", previewDir);
                        intent.putExtra("isComeFromMy3D", true);
                        startActivity(intent);
                    }
                } else {
                    mType = false;
                    Intent intent = new Intent(getActivity(), UploadDiyActivity.class);
                    intent.putExtra("localDir", diyProgramData.getWallpaperName());
                    intent.putExtra("previewDir", previewDir);
                    startActivity(intent);
                    ((MainActivity)getActivity()).identification = 0;
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Any item's long press enters delete mode without preselecting that item; returning
            // false reports the press as not consumed.
            turn2DeleteMode();
            return false;
        }
    };

    @Deprecated
    public DiyListFragment.OnBackPressedProcess onBackPressedProcess = new DiyListFragment.OnBackPressedProcess() {
        @Override
        public boolean onBackPressed() {
            boolean process = false;
            if (isDeletMode) {
                turn2NormalMode();
                process = true;
            }
            return process;
        }
    };

    /**
     * Orders by wallpaperName descending with String.compareTo, which compares case-sensitively;
     * any non-DiyProgramData argument throws ClassCastException.
     */
    static class PriceComparator implements Comparator {
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            DiyProgramData p1 = (DiyProgramData) object1; // 强制转换
            DiyProgramData p2 = (DiyProgramData) object2;
            return p2.getWallpaperName().compareTo(p1.getWallpaperName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_delete_confirm:
                // An empty selection shows a toast instead of the confirmation dialog.
                boolean isNoSelected = selectedList.size() == 0 ? true : false;
                if (isNoSelected) {
                    Toast.makeText(getActivity(), "select first, please!", Toast.LENGTH_LONG).show();
                } else {
                    showDeleteDialog();
                }
                break;
            case R.id.ib_select_all:
                // With 5 items, the first press fills the selection with all 5 and the second
                // leaves it empty; the redraw makes every checkbox match.
                selectedList.clear();
                if (isSelectAll) {
                    selectAll_bt.setImageResource(R.drawable.all_normal);
                } else {
                    selectedList.addAll(programDataList);
                    selectAll_bt.setImageResource(R.drawable.all_press);
                }
                isSelectAll = isSelectAll ? false : true;
                myAdapter.notifyDataSetChanged();

                break;
        }
    }

    /**
     * A cache hit is shown at once; a miss is decoded on ThreadPoolHelper's pool at a target width
     * of 1080 and stored in BitmapCache before being posted back.
     */
    public void setImageViewBitmap(final String path, final ImageView imageView) {
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(path);
        // Cleared first so a reused cell never shows the previous item's bitmap while this one
        // loads; the tag names the path the cell shows now.
        imageView.setImageBitmap(null);
        imageView.setTag(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            ThreadPoolHelper.getInstance().submit(new Runnable() {
                public void run() {
                    final Bitmap bitmap = ScaleBitmap.getTargetWidthBitmap(path, 1080);
                    BitmapCache.getInstance().addCacheBitmap(bitmap, path);


                    // getActivity is read when decoding finishes, so the fragment must still be
                    // attached then.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Read back from the cache on the main thread and shown only if the
                            // cache still holds it and the cell was not reused for another path.
                            Bitmap cachedBitmap = BitmapCache.getInstance().getBitmap(path);
                            if (cachedBitmap != null && path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(cachedBitmap);
                            }
                        }
                    });
                }
            });
        }
    }
}
