/*
 * Hosts the DIY editor: a PreviewGLSurfaceView built from the launching intent fills one frame,
 * and a horizontal bottom menu switches the fragment in a second frame between the full-screen and
 * click effect lists. Effect picks from those fragments come back through the listener methods and
 * go straight to the surface view, as do touch events the activity receives. currentPosition ties
 * the menu together, recording the open panel or -1 when it is hidden. The toolbar's OK item saves
 * the edit in the background and hands the saved directory's name to LocalDiyPreviewActivity.
 */
package com.nordetix.livewp.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.EditButtomData;
import com.nordetix.livewp.bean.EditEffectData;
import com.nordetix.livewp.fragment.diy.EditAllScreenFragment;
import com.nordetix.livewp.fragment.diy.EditTouchFragment;
import com.nordetix.livewp.fragment.diy.EditTouchSpinFragment;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class EditActivity extends BaseActivity implements EditAllScreenFragment.OnAllScreenItemClickListener,
        EditTouchFragment.OnTouchItemClickListener, EditTouchSpinFragment.OnTouchItemClickListener {
    private Context context = this;
    private LinearLayout.LayoutParams layoutParams;
    private int selectedPosition;
    private Dialog mProgressDialog;
    private String previewPath;
    private PreviewGLSurfaceView mSurfaceView;
    private FrameLayout editframeLayout;
    private HListView hl_buttom;
    private ArrayList<EditButtomData> buttomList;
    private ButtomAdapter buttomAdapter;//底部菜单


    private Toolbar toolbar;

    boolean isRadioButtonClick = false;
    private boolean isSaved;
    /**
     * Index of the bottom item whose panel is shown, or -1 once the user has closed it; starts at
     * 0 to match the Full panel that init opens.
     */
    private int currentPosition = 0;
    private String[] buttomNames = new String[]{"Full", "Click"};
    private String[] picArray = new String[]{"1470049548075", "1470049557559", "1470049567075"};

    int count = 0;
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            isRadioButtonClick = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setParentContentView(R.layout.activity_edit);
        getIntent();

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the diy_ok item that onOptionsItemSelected answers by saving.
        getMenuInflater().inflate(R.menu.diy_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Starts the background save; nothing follows in the switch, so the item still reaches
            // the superclass call.
            case R.id.diy_ok:
                startSaveZip();

        }

        return super.onOptionsItemSelected(item);
    }

    private void initActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.diy_save_title));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    protected void findAllView() {
        toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        editframeLayout = (FrameLayout) findViewById(R.id.edit_frame_surface);
        hl_buttom = (HListView) findViewById(R.id.edit_hl_buttom);

    }

    @Override
    protected void init() {
        initActionBar();
        Intent intent = getIntent();
        String path = intent.getStringExtra("imagePath");
        String currentWallpaperName = intent.getStringExtra("currentPosition");
        boolean isDownload = intent.getBooleanExtra("isDownload", false);
        Log.e("yang", "diypreviewActivity isDownload: " + isDownload);
        Log.e("yang", "imagePath--: " + currentWallpaperName);
        mSurfaceView = new PreviewGLSurfaceView(context);
        mSurfaceView.initData(currentWallpaperName, isDownload ? 1 : 0);
        mSurfaceView.setBgPath(path);
        // The optional "effectPath" extra preloads one effect into the renderer; TextUtils.isEmpty
        // skips both a missing extra and an empty string.
        String selectedEffectFilePath = intent.getStringExtra("effectPath");
        if (!TextUtils.isEmpty(selectedEffectFilePath)) {
            mSurfaceView.getRender().addEffect(selectedEffectFilePath);
        }
        editframeLayout.addView(mSurfaceView);

        buttomList = new ArrayList<EditButtomData>();
        // iconId and buttomFg are read at the same index as buttomNames, so all three arrays must
        // have the same length, two here: Full pairs with EditAllScreenFragment and Click with
        // EditTouchFragment.
        int[] iconId = new int[]{R.drawable.edit_buttom_item_full_sel, R.drawable.edit_buttom_item_click_sel};
        Class[] buttomFg = new Class[]{EditAllScreenFragment.class, EditTouchFragment.class};
        for (int i = 0; i < buttomNames.length; i++) {//生成底部菜单
            EditButtomData editButtomData = new EditButtomData();
            editButtomData.setName(buttomNames[i]);
            editButtomData.setIconDrawble(iconId[i]);
            editButtomData.setFgClass(buttomFg[i]);
            buttomList.add(editButtomData);
        }
        buttomAdapter = new ButtomAdapter();//初始化适配器
        hl_buttom.setAdapter(buttomAdapter);
        // Simulates a tap on the first row, using its id from getItemId, which is the position 0.
        hl_buttom.performItemClick(
                hl_buttom.getChildAt(0),
                0,
                hl_buttom.getAdapter().getItemId(0)
        );
        // Opens the Full panel directly, in step with currentPosition starting at 0.
        showMenuContent(EditAllScreenFragment.class);//显示full fragment

        int windowWidth = DensityUtil.getWindowWidth(this);
        // Row size from the screen width: with a 1080 px window and 10 px spacing, w = (1080 - 30)
        // / 2 = 525 and h = (int) (525 * 1.4166666) = 743. ButtomAdapter.getView applies these
        // params to every row, so they must be set before rows are bound.
        int w = (windowWidth - getResources().getDimensionPixelSize(R.dimen.grid_image_spaceing) * 3) / 2;
        int h = (int) (w * 1.4166666f);
        layoutParams = new LinearLayout.LayoutParams(w, h);
    }

    @Override
    protected void setListener() {
        //为底部菜单添加点击事件
        hl_buttom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a new item opens its panel; tapping the open one closes it. From Full
                // (0), tapping Full sets -1 and removes the panel, tapping Full again opens it
                // since 0 differs from -1, and tapping Click opens panel 1.
                if (currentPosition != position) {
                    // the analytics events count the user's picks, not the rows' binds
                    if (position == 0) {
                        EventUtil.Diy.DiY_full(EditActivity.this);
                    } else if (position == 1) {
                        EventUtil.Diy.Diy_click(EditActivity.this);
                    }
                    hl_buttom.setVisibility(View.VISIBLE);
                    currentPosition = position;//记录位置
                    EditButtomData editButtomData = buttomList.get(position);
                    showMenuContent(editButtomData.getFgClass());//显示fragment
                } else {
                    currentPosition = -1;
                    removeCurrentMenu();//删除当前位置fragment 显示底部菜单
                    // Setting the adapter again makes the list rebuild its rows.
                    hl_buttom.setAdapter(buttomAdapter);//适配器
                }
            }
        });


    }

    /**
     * 显示对应的menu
     */
    private void showMenuContent(Class<? extends Fragment> fgClass) {
        // The panel is created by reflection, which needs a public no-argument constructor; if
        // that fails the exception is printed and the frame keeps its current panel.
        Fragment fragment = null;
        try {
            fragment = fgClass.newInstance();//执行对应的fragment 比如点击full 执行full对应的 fragment
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.edit_frame_list, fragment).commit();//显示fragment
    }

    /**
     * 移除当前的menu
     */
    private void removeCurrentMenu() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.edit_frame_list);
        if (currentFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // has been saved, where commit would throw.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }
    }

    private void startSaveZip() {
        // The waiting dialog is shown and dismissed on the main thread around the save, which runs
        // on a thread of a new cached pool.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showWaitingDialog();
                Log.e("yang", "enter showWaitingDialog");
            }

            @Override
            protected String doInBackground(Void... params) {
                Log.e("yang", "enter doInBackground");
                String rootDir = saveZip();
                return rootDir;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("yang", "enter onPostExecute");
                dismissWaitingDialog();
                // Passes only the last segment of the saved path, so "/sdcard/diy/abc" becomes
                // "abc", and also sets openFromDiyPreviewActivity to true for the next screen.
                int indexOf = result.lastIndexOf("/");
                String rootDir = result.substring(indexOf, result.length()).replace("/", "");
                Intent intent = new Intent(context, LocalDiyPreviewActivity.class);
                intent.putExtra("openFromDiyPreviewActivity", true);
                intent.putExtra("localDir", rootDir);
                startActivity(intent);
                Constant.hasDiySave = true;
                finish();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Runs on the background thread and returns the directory path that onPostExecute trims.
     */
    private String saveZip() {
        String rootDir = ConfigUtil.getDir();
        mSurfaceView.saveZip(rootDir);
        return rootDir;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only sees touches no view consumed; they are handed to the surface
        // view, whose return value is ignored in favor of the superclass result.
        if (mSurfaceView != null)
            mSurfaceView.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void OnTouchItemClick(EditEffectData editEffectData) {
        mSurfaceView.OnTouchItemClick(editEffectData);
    }

    @Override
    public void OnAllScreenItemClick(EditEffectData editEffectData) {
        mSurfaceView.OnAllScreenItemClick(editEffectData);
    }


    /**
     * 底部适配器
     */
    class ButtomAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return buttomList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is its position, which the performItemClick call in init relies on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when convertView is null, and every bind
            // reapplies the size and the icon and name of the item at position.
            if (convertView == null)
                convertView = View.inflate(context, R.layout.edit_buttomitem, null);
            LinearLayout root = (LinearLayout) convertView.findViewById(R.id.ll_main);
            root.setLayoutParams(layoutParams);

            EditButtomData editButtomData = buttomList.get(position);//获取对应位置数据
            ImageView buttom_icon = (ImageView) convertView.findViewById(R.id.edit_buttom_icon);//获取图片
            TextView buttom_text = (TextView) convertView.findViewById(R.id.edit_buttom_text);//获取文本
            buttom_icon.setImageResource(editButtomData.getIconDrawble());
            buttom_text.setText(editButtomData.getName());
            return convertView;
        }
    }


}
