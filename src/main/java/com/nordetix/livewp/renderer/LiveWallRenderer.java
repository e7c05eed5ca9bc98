/*
 * Renders a live wallpaper through an EffectProgramsControl, which owns the actual draw programs.
 * Each constructor registers a broadcast receiver. onSurfaceCreated builds the control in
 * setProgram, onSurfaceChanged sets the viewport and an orthographic camera, and onDrawFrame first
 * runs queued tasks, then draws. Most changes from the UI, the receiver or the timer are posted
 * through addTaskOnDraw, so they run on the GL thread while the context is current. A stored name
 * with several colon-separated parts switches to shuffle mode, where a Timer cycles background
 * photos every five seconds.
 */
package com.nordetix.livewp.renderer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.bean.EditEffectData;
import com.nordetix.livewp.bean.ParticlesAttr;
import com.nordetix.livewp.bean.TouchMoveAttr;
import com.nordetix.livewp.control.EffectProgramsControl;
import com.nordetix.livewp.control.ProgramsControl;
import com.nordetix.livewp.control.TouchProgramsControl;
import com.nordetix.livewp.data.TouchMoveDataArray;
import com.nordetix.livewp.fragment.diy.EditAllScreenFragment;
import com.nordetix.livewp.fragment.diy.EditTouchFragment;
import com.nordetix.livewp.manager.ProgramManager;
import com.nordetix.livewp.program.DrawBitmapProgram;
import com.nordetix.livewp.program.DrawRectProgram;
import com.nordetix.livewp.program.ParticleShaderProgram;
import com.nordetix.livewp.program.edit.AllScreenParticleProgram;
import com.nordetix.livewp.program.edit.MoveParticleProgram;
import com.nordetix.livewp.program.edit.TouchMoveProgram;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.Geometry;
import com.nordetix.livewp.utils.op.MatrixState;

import java.io.File;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 渲染器，管理所有程序
 */
public class LiveWallRenderer implements GLSurfaceView.Renderer, EditAllScreenFragment.OnAllScreenItemClickListener, EditTouchFragment.OnTouchItemClickListener {

    /**
     * Action the receiver listens for. SWITCH_WP_KEY carries NEXT_ONE or PREVIOUS_ONE, and
     * ADD_BG_KEY carries a photo path to append to picArray.
     */
    public static String SWITCH_WP_FILETER = "switch_wallpaper_filter";
    public static String SWITCH_WP_KEY = "switch_wp_key";
    public static String ADD_BG_KEY = "add_bg_key";

    /**
     * Values read from SWITCH_WP_KEY; an intent without that extra is treated as NEXT_ONE.
     */
    public static int NEXT_ONE = 0;
    public static int PREVIOUS_ONE = 1;

    /**
     * 矩阵
     */
    private final float[] projectionMatrix = new float[16];// 4x4 矩阵 投影用
    private final float[] viewMatrix = new float[16];// 摄像机位置朝向9参数矩阵
    /**
     * 粒子效果
     */
    private int texture = -1;
    private long globalStartTime;
    boolean isInRect;
    // 表示粒子击发的主方向的一个变量，此处是x和y；角度随机生成，将影响该方向。
    final Geometry.Vector particleDirection = new Geometry.Vector(-0.1f, -0.1f, 0f);
    // 角度方向偏转，随机范围度数
    final float angleVarianceInDegrees = 5f;
    // 发射速度
    final float speedVariance = 1f;
    /**
     * 图片显示
     */
    private int texture_source = -1;// 底图纹理id
    /**
     * 摇摆3D效果纹理
     */
    private int texture_flutter = -1;
    private final Context context;
    private ProgramsControl programsControl;
    private DrawBitmapProgram drawBitmapProgram;
    private DrawRectProgram drawRectProgram;
    private ParticleShaderProgram particleProgram;
    private int vWidth;
    private int vHeight;
    private float ratio;
    /**
     * Created in setProgram and replaced wholesale by switchWallpaper and parseWallpaperName.
     * onDrawFrame uses it unchecked, which relies on onSurfaceCreated having run first.
     */
    private EffectProgramsControl effectProgramsControl;
    /**
     * Set only by the addEffect(String) task, so setProgram can add the same effect again after
     * the surface is recreated.
     */
    private String effect3DConfigFilePath;// 特效配置信息存放文件夹
    /**
     * False only for the one-argument constructor; setProgram then reads the wallpaper choice from
     * shared preferences instead of constructor arguments.
     */
    private boolean isPreview = true;
    /**
     * Passed to ProgramManager.putProgramData; compatibleWithOldVersion maps the old boolean
     * setting to 2 or 0.
     */
    private int isDownloadFile; // 下载标志 1代表是下载的,0代表不是下载的
    /**
     * Effect path, optionally followed by ":"-separated photo paths, e.g. "fx:/p/a.jpg:/p/b.jpg".
     */
    private String witch;

    /**
     * Locked on itself; filled from any thread and emptied at the start of every frame on the GL
     * thread, in FIFO order.
     */
    private Queue<Runnable> addTaskOnDraw = new LinkedList<Runnable>();
    /**
     * Set by saveZip and cleared by the next onDrawFrame after drawing, so the pixel readback
     * captures a fully rendered frame.
     */
    private boolean isstartSave = false;
    private String saveDir = "";
    private String tempBgPath = "";


    private SwitchWallpaperReceiver mTaskReceiver = new SwitchWallpaperReceiver();

    /**
     * Wallpaper-service form: isPreview is false, so the choice comes from preferences at surface
     * creation.
     */
    public LiveWallRenderer(Context context) {
        this.context = context;
        this.isPreview = false;
        registerTaskReceiver(context);
    }

    public LiveWallRenderer(Context context, String witch, int isDownLoadFile) {
        this.context = context;
        this.isPreview = true;
        this.isDownloadFile = isDownLoadFile;

        this.witch = witch;
        registerTaskReceiver(context);
    }

    /**
     * Maps true to download flag 1 and false to 0, as the int constructor expects.
     */
    public LiveWallRenderer(Context context, String witch, boolean isDownload) {
        this.context = context;
        this.isPreview = true;
        this.isDownloadFile = isDownload ? 1 : 0;
        this.witch = witch;
        registerTaskReceiver(context);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // Runs on every surface creation, so each new GL context gets a freshly built control
        // instead of programs tied to a lost context.
        setProgram();

        Log.e("shuffle", "onSurfaceCreated: rende--r--");

    }

    /**
     * "fx:/p/a.jpg" splits into 2 parts and counts as shuffle; "fx" alone gives 1 part and does
     * not.
     */
    private boolean isShuffleMode(String witch) {
        String[] parts = witch.split(":");

        return parts.length > 1;
    }

    public void setProgram() {
        effectProgramsControl = new EffectProgramsControl(context);
        if (!isPreview) {
            isDownloadFile = SharePrefUtil.getInt(context, "isdownload20160623");
            witch = SharePrefUtil.getString(context, "whichWpNew20160623");

            // picArray is cleared first so a recreated surface does not append the same photos
            // twice. The early return skips the loading below, since parseWallpaperName queues its
            // own effect and background.
            if (isShuffleMode(witch)) {
                picArray.clear();
                parseWallpaperName(witch, context);
                return;
            }

            Log.e("yang", "isDownLoadFile " + isDownloadFile + "  with " + witch);
            // With no stored name nothing is loaded, and the control created above stays empty.
            if (TextUtils.isEmpty(witch)) {
                return;
            }

            // Migrates old preference keys before witch is used further, since the migration may
            // overwrite witch and isDownloadFile.
            compatibleWithOldVersion();
            // 兼容diy
            if (witch.contains("/") && witch.split(":").length == 1) {
                // A single-part DIY path is cut to its folder, e.g. "/d/diy/rose/x.cfg" becomes
                // "/d/diy/rose".
                witch = witch.substring(0, witch.lastIndexOf("/"));
            }

        }

        Log.e("yang", "with  isDownloadfile-: " + witch + isDownloadFile + tempBgPath);
        // Only the part before the first ':' names the effect to load.
        if (witch != null) {
            String effectpath = witch.split(":")[0];
            ProgramManager.putProgramData(context, effectProgramsControl,
                    effectpath, isDownloadFile, false);
        }

        if (!TextUtils.isEmpty(tempBgPath)) {

            effectProgramsControl.changeBg(tempBgPath);
            Log.e("yang", "enter !TextUtils.isEmpty(tempBgPath)");
        }

        // Re-adds an effect that an earlier addEffect(String) task recorded, so it survives
        // surface recreation.
        if (effect3DConfigFilePath != null) {
            ProgramManager.addEffect(context, effectProgramsControl,
                    effect3DConfigFilePath);

        }

    }

    public void addEffect(final String configpath) {
        if (TextUtils.isEmpty(configpath)) {
            return;
        }

        // A path not ending in '/' is taken as a folder and gets the config file name appended;
        // one ending in '/' is used as is. The field keeps it, once the task has added it, so
        // setProgram re-adds the effect when the surface is recreated.
        final String path = !configpath.endsWith("/") ? (configpath + "/MOVECONTROL_TYPE_1.cfg") : configpath;
        // Deferred to the GL thread; initMatrix uses the ratio from the latest onSurfaceChanged.
        addTaskOnDraw(new Runnable() {
            @Override
            public void run() {
                effect3DConfigFilePath = path;
                if (effect3DConfigFilePath != null) {
                    ProgramManager.addEffect(context, effectProgramsControl,
                            effect3DConfigFilePath);
                    effectProgramsControl.initMatrix(ratio);
                }
            }
        });

    }

    /**
     * Targets the given control rather than the field, also rejects the literal text "null", and
     * records no path, so the effect is not re-added after surface recreation.
     */
    public void addEffect(final EffectProgramsControl pm, final String configpath) {
        if (TextUtils.isEmpty(configpath) || configpath.equals("null")) {
            return;
        }

        addTaskOnDraw(new Runnable() {
            @Override
            public void run() {

                // Applies the same folder-or-file rule as addEffect(String), decided when the task
                // runs.
                String config = configpath.endsWith("/")?configpath: (configpath + "/MOVECONTROL_TYPE_1.cfg");
                ProgramManager.addEffect(context, pm,
                        config);
            }
        });
    }


    /**
     * 兼容旧版本保存的壁纸设置和旧的diy缓存目录
     */
    private void compatibleWithOldVersion() {
        // The old key's presence marks settings stored in the old format: its boolean becomes 2 or
        // 0, and the old keys are deleted so the migration happens only once.
        boolean isVersion110_diyRose = SharePrefUtil.contains(context, "isdownload");
        if (isVersion110_diyRose) {
            isDownloadFile = SharePrefUtil.getBoolean(context, "isdownload") ? 2
                    : 0;
            SharePrefUtil.delete(context, "isdownload");
            witch = SharePrefUtil.getString(context, "whichWpNew");
            SharePrefUtil.delete(context, "whichWpNew");

            SharePrefUtil.setString(context, "whichWpNew20160623", witch);
            SharePrefUtil.setInt(context, "isdownload20160623", isDownloadFile);
            Log.e("yang", "isVersion110_diyRose isDownLoadFile " + isDownloadFile + " with " + witch);

        }
        // For one specific application package only, the old DIY cache is copied and then deleted
        // on a separate thread, keeping file work off the GL thread.
        if (context.getPackageName().equals("com.nordetix.rose3dlivewp")) {
            new Thread() {
                @Override
                public void run() {
                    FileUtil.copyFolder(Constant.DIY_CACHE_DIR_OLD,
                            Constant.DIY_CACHE_DIR);
                    FileUtil.deleteFolder(new File(Constant.DIY_CACHE_DIR_OLD));
                }
            }.start();
        }
    }

    public void initMatrix(float r) {
        effectProgramsControl.initMatrix(r);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        vWidth = width;
        vHeight = height;
        // For a 1080x1920 surface ratio is 0.5625, so x spans -0.5625..0.5625 and y spans -1..1,
        // keeping shapes unstretched. The camera sits at z=3, so the z=0 plane lies inside the
        // near/far range of 1..10.
        ratio = (float) width / height;

        // 调用此方法计算产生正交投影矩阵
        MatrixState
                .setProjectOrtho(-ratio, ratio, -1, 1, 1, 10);
        // 调用此方法产生摄像机9参数位置矩阵
        MatrixState.setCamera(0, 0, 3, 0f, 0f, 0f, 0f, 1f, 0f);
        MatrixState.setInitStack();
        // Pushes the new ratio to every program; queued tasks also read ratio when they build
        // programs later.
        initMatrix(ratio);
    }

    @Override
    public void onDrawFrame(GL10 unused) {

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                | GLES20.GL_DEPTH_BUFFER_BIT);
        // Tasks run while the lock is held, so a thread posting a task waits until the drain
        // finishes.
        synchronized (addTaskOnDraw) {
            // Run all tasks
            while (addTaskOnDraw.size() > 0) {
                Runnable runnable = addTaskOnDraw.poll();
                runnable.run();

            }
        }
        // Alpha blending lets transparent layers composite over the background.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        effectProgramsControl.drawFrame();

        // Readback happens after drawing in the same frame, before the buffer is swapped.
        if (isstartSave) {
            isstartSave = false;
            savePreviewBitmap();

        }

    }

    /**
     * Only DOWN and MOVE reach the control; UP and CANCEL are dropped. The call runs directly on
     * the caller's thread, not through the task queue.
     */
    public void onTouchEvent(MotionEvent event) {
        if (effectProgramsControl != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    effectProgramsControl.onTouch(event);
                    break;
                case MotionEvent.ACTION_DOWN:
                    effectProgramsControl.onTouch(event);
                    break;
            }

        }
    }

    /**
     * Reads the framebuffer, flips it upright, shrinks it to 500 pixels wide and hands it to
     * ConfigUtil.writeBitmap as "local_diy_preview.jpg" in saveDir with the value 70.
     */
    private void savePreviewBitmap() {

        if (!TextUtils.isEmpty(saveDir)) {

            // Two int arrays of width*height each; for 1080x1920 that is 2,073,600 ints, about 8
            // MB per array.
            int[] pixelsBuffer = new int[vWidth * vHeight];
            int[] pixelsSource = new int[vWidth * vHeight];
            IntBuffer ib = IntBuffer.wrap(pixelsBuffer);
            ib.position(0);

            try {
                GLES20.glReadPixels(0, 0, vWidth, vHeight,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, ib);
            } catch (GLException e) {
                e.printStackTrace();
            }
            // glReadPixels returns rows bottom-up, so row i is written to row height-1-i (row 0 of
            // 1920 goes to 1919). Bits 16-23 and 0-7 swap while the 0xff00ff00 bits stay:
            // 0xFF3366CC becomes 0xFFCC6633.
            int offset1, offset2, texturePixel, blue, red, pixel;
            // 上下翻转并交换红蓝通道
            for (int i = 0; i < vHeight; i++) {
                offset1 = i * vWidth;
                offset2 = (vHeight - i - 1) * vWidth;
                for (int j = 0; j < vWidth; j++) {
                    texturePixel = pixelsBuffer[offset1 + j];
                    blue = (texturePixel >> 16) & 0xff;
                    red = (texturePixel << 16) & 0x00ff0000;
                    pixel = (texturePixel & 0xff00ff00) | red | blue;
                    pixelsSource[offset2 + j] = pixel;

                }
            }

            // RGB_565 drops alpha, so transparent areas do not keep their transparency in the
            // saved preview.
            Bitmap bitmap = Bitmap.createBitmap(pixelsSource, vWidth, vHeight,
                    Bitmap.Config.RGB_565);
            // Keeps the aspect ratio with integer math: 1080x1920 gives 1920*500/1080 = 888.
            int width = 500;
            int height = bitmap.getHeight() * width / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            ConfigUtil.writeBitmap(saveDir,
                    "local_diy_preview.jpg", bitmap, 70);

        }

    }

    /**
     * Forwarded directly on the caller's thread, not queued.
     */
    public void setSensorData(float x, float y, float z) {
        if (effectProgramsControl != null) {
            effectProgramsControl.onSensorChanged(x, y, z);
        }

    }

    /**
     * The control writes the zip now; the preview image follows on the next drawn frame via
     * isstartSave and saveDir.
     */
    public void saveZip(String dir) {
        if (effectProgramsControl != null) {
            isstartSave = true;
            saveDir = dir;
            effectProgramsControl.saveZip(context, dir);
        }
    }

    /**
     * The null check covers tasks that run before any control exists; initMatrix fits the new
     * background to the current ratio.
     */
    public void setBgPath(final String path) {
        addTaskOnDraw(new Runnable() {
            @Override
            public void run() {
                if (effectProgramsControl != null) {
                    effectProgramsControl.changeBg(path);
                    effectProgramsControl.initMatrix(ratio);
                }
            }
        });

    }

    /**
     * Builds a fresh control loaded with download flag 1, so programs added to the previous
     * control are not carried over.
     */
    public void switchWallpaper(final String name) {
        addTaskOnDraw(new Runnable() {
            @Override
            public void run() {
                effectProgramsControl = new EffectProgramsControl(context);
                ProgramManager.putProgramData(context, effectProgramsControl, name, 1, false);
                effectProgramsControl.initMatrix(ratio);
            }
        });
    }

    /**
     * Safe to call from any thread; the task runs at the start of the next frame.
     */
    public void addTaskOnDraw(Runnable r) {
        synchronized (addTaskOnDraw) {
            addTaskOnDraw.add(r);
        }
    }


    /**
     * With null data, type -1 clears all full-screen programs and any other type does nothing.
     * ParticlesAttr data builds a program on the GL thread, sizes it and adds it under
     * ALLSCREENTYPE; other data types are ignored.
     */
    @Override
    public void OnAllScreenItemClick(final EditEffectData editEffectData) {
        addTaskOnDraw(new Runnable() {

            @Override
            public void run() {
                int type = editEffectData.getProgramType();
                Object data = editEffectData.getEffectData();
                if (data == null) {
                    if (type == -1) {
                        // 删除所有
                        effectProgramsControl.clearAllscreenProgram(TouchProgramsControl.ProgramCacheType.ALLSCREENTYPE);
                    }
                    return;
                } else {
                    if (data instanceof ParticlesAttr) {
                        ParticlesAttr attr = (ParticlesAttr) data;
                        AllScreenParticleProgram particleProgram = new AllScreenParticleProgram(context);
                        particleProgram.initProgram(context, attr);
                        particleProgram.initMatrix(ratio);
                        effectProgramsControl.addAloneProgram(TouchProgramsControl.ProgramCacheType.ALLSCREENTYPE, particleProgram);
                    }
                }
            }
        });

    }

    /**
     * Same null and -1 handling as OnAllScreenItemClick, but for TOUCHEFFECTTYPE; it accepts both
     * ParticlesAttr and TouchMoveAttr data.
     */
    @Override
    public void OnTouchItemClick(final EditEffectData editEffectData) {
        addTaskOnDraw(new Runnable() {

            @Override
            public void run() {
                int type = editEffectData.getProgramType();
                Object data = editEffectData.getEffectData();
                if (data == null) {
                    if (type == -1) {
                        // 删除所有
                        effectProgramsControl.clearTouchProgram(TouchProgramsControl.ProgramCacheType.TOUCHEFFECTTYPE);
                    }
                    return;
                } else {
                    if (data instanceof ParticlesAttr) {
                        ParticlesAttr attr = (ParticlesAttr) data;
                        MoveParticleProgram particleProgram = new MoveParticleProgram(context);
                        particleProgram.initProgram(context, attr);
                        particleProgram.initMatrix(ratio);
                        effectProgramsControl.addAloneProgram(TouchProgramsControl.ProgramCacheType.TOUCHEFFECTTYPE, particleProgram);
                    }
                    if (data instanceof TouchMoveAttr) {
                        TouchMoveAttr attr = (TouchMoveAttr) data;
                        TouchMoveProgram touchMoveProgram = new TouchMoveProgram(context);
                        TouchMoveAttr.MoveControlAttrDetail detail = attr.getMoveControlData();
                        // Without move-control details the program keeps its own settings for
                        // these three values.
                        if (detail != null) {
                            touchMoveProgram.setOneTimes(detail.getOneTimes());
                            touchMoveProgram.setTouchMaxSize(detail.getMaxSize());
                            touchMoveProgram.setOneTouchCount(detail.getOneTouchCount());
                        }
                        TouchMoveDataArray dataArray = new TouchMoveDataArray(context);
                        dataArray.setData("", attr, 0);
                        touchMoveProgram.setDataArray(dataArray);
                        touchMoveProgram.initMatrix(ratio);
                        effectProgramsControl.addAloneProgram(TouchProgramsControl.ProgramCacheType.TOUCHEFFECTTYPE, touchMoveProgram);
                    }

                }
            }
        });
    }

    /**
     * Needed to unregister the receiver that every constructor registered.
     */
    public void onDestory(Context context) {
        unRegisterTaskReceiver(context);
    }

    /**
     * From API 33, registerReceiver needs an export flag; RECEIVER_NOT_EXPORTED stops other apps
     * from sending this action.
     */
    private void registerTaskReceiver(Context context) {
        mTaskReceiver = new SwitchWallpaperReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SWITCH_WP_FILETER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mTaskReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mTaskReceiver, intentFilter);
        }
    }

    private void unRegisterTaskReceiver(Context context) {
        if (mTaskReceiver != null)
            context.unregisterReceiver(mTaskReceiver);
    }

    /**
     * list 图片数组: the broadcast receiver adds to it while the timer thread reads it.
     */
    private CopyOnWriteArrayList<String> picArray = new CopyOnWriteArrayList<String>();
    /**
     * Its tasks run on the timer thread, so photo changes reach GL only through setBgPath's queued
     * task.
     */
    private Timer switchPhotoTimer;

    /**
     * "fx:/p/a.jpg:/p/b.jpg" gives effectPath "fx" and appends "/p/a.jpg" and "/p/b.jpg". The
     * first photo is queued before the effect, so in the next drain the background is set first,
     * and then the timer starts.
     */
    private void parseWallpaperName(String witch, Context context) {
        if (witch != null) {
            effectProgramsControl = new EffectProgramsControl(context);

            String[] parts = witch.split(":");
            String effectPath = parts[0];

            String photoPaths = witch.substring(witch.indexOf(":") + 1);
            String[] photoPathsParts = photoPaths.split(":");

            for (String path : photoPathsParts) {
                picArray.add(path);
            }

            setBgPath(picArray.get(0));
            Log.e("yang", "effectpath: " + effectPath);

            addEffect(effectProgramsControl, effectPath);

            startSwitchCounting();
        }
    }

    /**
     * Cancelling the old timer keeps only one rotation running. Delay 0 makes the first tick fire
     * at once, advancing photoIndex from 0 to 1, with later ticks every 5000 ms.
     */
    private void startSwitchCounting() {
        Log.e("shuffle", "enter startSwitchCounting");
        if (switchPhotoTimer != null) {
            switchPhotoTimer.cancel();
        }

        switchPhotoTimer = new Timer();
        switchPhotoTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                showNextPhoto();
            }
        }, 0, 5000);
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why startSwitchCounting always creates a
     * new one.
     */
    public void stopSwitchCounting() {
        Log.e("shuffle", "enter stopSwitchCounting");
        if (switchPhotoTimer != null) {
            switchPhotoTimer.cancel();
        }
    }

    /**
     * Timer-driven position in picArray, separate from the receiver's count.
     */
    private int photoIndex = 0;

    /**
     * switch next one
     */
    private void showNextPhoto() {

        // Returns when no listed file exists. Otherwise the recursive skip below reaches an
        // existing file within one pass around the list.
        if (!isPhotoFileValid()) {
            return;
        }

        // Wraps to the start: with 3 photos, index 2 becomes 3 and then 0.
        photoIndex++;
        if (photoIndex >= picArray.size()) {
            photoIndex = 0;
        }

        Log.e("yang", "ener showNextPhoto: picarray.size: " + picArray.size()
                + " photoIndex: " + photoIndex + "  " + picArray.get(photoIndex));
        String currPath = picArray.get(photoIndex);
        File file = new File(currPath);
        if (!file.exists()) {
            Log.e("yang", "file no exist: " + currPath);
            // Skips a missing file by trying the next index.
            showNextPhoto();

        } else {
            setBgPath(currPath);
        }

    }

    /**
     * An empty list returns false, so showNextPhoto does nothing.
     */
    private boolean isPhotoFileValid() {
        for (String file : picArray) {
            if (new File(file).exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * switch previous one
     */
    private void showPreviousPhoto() {
        photoIndex--;
        if (photoIndex < 0) {
            photoIndex = picArray.size() - 1;
        }
        setBgPath(picArray.get(photoIndex));
    }

    /**
     * The receiver's position in picArray, independent of photoIndex.
     */
    private int count = 0;

    class SwitchWallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                // Because the default is NEXT_ONE, an intent carrying only ADD_BG_KEY also
                // advances to the next photo.
                int indicator = intent.getIntExtra(SWITCH_WP_KEY, NEXT_ONE);

                if (indicator == NEXT_ONE && !picArray.isEmpty()) {
                    Log.e("yang", "enter Next one--");
                    // With 3 photos, count 2 becomes 3 % 3 = 0. switchWallpaper rebuilds the whole
                    // control with the photo path as its name.
                    count = ++count % picArray.size();
                    switchWallpaper(picArray.get(count));

                }

                if (indicator == PREVIOUS_ONE && !picArray.isEmpty()) {
                    Log.e("yang", "enter previous one--");
                    // Java's remainder keeps the sign: count 0 gives -1 % 3 = -1, which the next
                    // line wraps to 2.
                    count = --count % picArray.size();
                    count = count < 0 ? picArray.size() - 1 : count;
                    switchWallpaper(picArray.get(count % picArray.size()));

                }

                // A new path is appended only if it is not already present. The copy-on-write list
                // lets the timer iterate while the path is added.
                String newBgPath = intent.getStringExtra(ADD_BG_KEY);
                if (!TextUtils.isEmpty(newBgPath) && !picArray.contains(newBgPath)) {
                    picArray.add(newBgPath);
                }
            }

        }
    }

}
