/*
 * Keeps an ordered list of render programs for one wallpaper and passes each frame, matrix setup,
 * touch and sensor input on to them. Programs that should exist once per kind are tracked in a map
 * keyed by a type string, the sensor program is held once, and a background bitmap program is
 * either reused or inserted at the front of the list. List order is the order drawFrame draws in,
 * and it is also the index order saveZip uses to write one JSON file per program plus an index
 * file listing each file name and program type.
 */
package com.nordetix.livewp.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.bean.DrawBitmapAttr;
import com.nordetix.livewp.bean.ProgramConfig;
import com.nordetix.livewp.program.BaseProgram;
import com.nordetix.livewp.program.DrawBitmapProgram;
import com.nordetix.livewp.program.SensorProgram;
import com.nordetix.livewp.program.edit.TouchProgram;
import com.nordetix.livewp.utils.BitmapLruCache;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.WindowScaleUtil;
import com.nordetix.livewp.utils.op.RectUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class EffectProgramsControl {
    /**
     * Index 0 is drawn first and saved as rc_draw0, index 1 as rc_draw1, and so on.
     */
    private ArrayList<BaseProgram> baseProgramList;
    private Context context;
    /**
     * Looked up from aloneProgramMap on the first touch and then reused; cleared by
     * clearTouchProgram and whenever addAloneProgram takes a listed program out.
     */
    private TouchProgram touchEffectProgram;
    /**
     * One program per type key; the values are the same instances that also sit in
     * baseProgramList.
     */
    private HashMap<String, BaseProgram> aloneProgramMap;
    private final String SAVECONFIGNAME = "rc_draw";
    private BaseProgram sensorProgram;

    public EffectProgramsControl(Context context) {
        this.context = context;
        baseProgramList = new ArrayList<BaseProgram>();
        aloneProgramMap = new HashMap<>();
    }

    /**
     * No duplicate check, so adding the same program twice makes it draw twice per frame.
     */
    public void addProgram(BaseProgram baseProgram) {
        baseProgramList.add(baseProgram);
    }

    /**
     * Replaces the program under nameType: the old one leaves the list and the new one is appended
     * at the end, which puts it last in draw order. The cached touch program is cleared only when
     * an old program was found in the list.
     */
    public void addAloneProgram(String nameType, BaseProgram touchProgram) {
        BaseProgram baseProgram = aloneProgramMap.get(nameType);
        if (baseProgram != null) {
            if (baseProgramList.contains(baseProgram)) {
                baseProgramList.remove(baseProgram);
                touchEffectProgram = null;
            }
        }
        baseProgramList.add(touchProgram);
        aloneProgramMap.put(nameType, touchProgram);
    }

    /**
     * Only the first call takes effect; later programs are neither stored nor added to the list.
     */
    public void addSensorProgram(BaseProgram baseProgram) {
        if (sensorProgram == null) {
            sensorProgram = baseProgram;
            baseProgramList.add(sensorProgram);
        }
    }

    /**
     * Removes the program under the touch-effect key from both the list and the map and clears the
     * cached touch program, so onTouch delivers nothing until another touch effect is registered.
     */
    public void clearTouchProgram(String nameType) {
        BaseProgram baseProgram = aloneProgramMap.get(TouchProgramsControl.ProgramCacheType.TOUCHEFFECTTYPE);
        if (baseProgram != null) {
            if (baseProgramList.contains(baseProgram)) {
                baseProgramList.remove(baseProgram);
            }
            touchEffectProgram = null;
            aloneProgramMap.remove(TouchProgramsControl.ProgramCacheType.TOUCHEFFECTTYPE);
        }
    }

    /**
     * Works like clearTouchProgram but for the all-screen key, and leaves the cached touch program
     * unchanged.
     */
    public void clearAllscreenProgram(String nameType) {
        BaseProgram baseProgram = aloneProgramMap.get(TouchProgramsControl.ProgramCacheType.ALLSCREENTYPE);
        if (baseProgram != null) {
            if (baseProgramList.contains(baseProgram)) {
                baseProgramList.remove(baseProgram);
            }
            aloneProgramMap.remove(TouchProgramsControl.ProgramCacheType.ALLSCREENTYPE);
        }
    }

    public void initMatrix(float radio) {
        for (int i = 0; i < baseProgramList.size(); i++) {
            BaseProgram baseProgram = baseProgramList.get(i);
            baseProgram.initMatrix(radio);
        }
    }

    /**
     * Events reach only the touch-effect program; a program registered under that key that is not
     * a TouchProgram gets no events.
     */
    public void onTouch(MotionEvent event) {
        if (touchEffectProgram != null) {
            touchEffectProgram.onTouchEvent(event);
        } else {
            BaseProgram baseProgram = aloneProgramMap.get(TouchProgramsControl.ProgramCacheType.TOUCHEFFECTTYPE);

            if (baseProgram != null && baseProgram instanceof TouchProgram) {
                touchEffectProgram = (TouchProgram) baseProgram;
                touchEffectProgram.onTouchEvent(event);
            }
        }
    }

    public void onSensorChanged(float x, float y, float z) {
        // Sensor values are dropped when no sensor program is set or when it is not a
        // SensorProgram.
        if (sensorProgram != null && sensorProgram instanceof SensorProgram) {
            SensorProgram sProgram = (SensorProgram) sensorProgram;
            sProgram.setSensorData(x, y, z);
        }
    }
    public void drawFrame() {
        for (int i = 0; i < baseProgramList.size(); i++) {
            BaseProgram baseProgram = baseProgramList.get(i);
            baseProgram.drawFrame();
        }
    }

    /**
     * Takes the bitmap from the shared LRU cache by path and falls back to decoding the file; if
     * both give null, as for a missing or undecodable file, nothing changes.
     */
    public void changeBg(String path) {
        Bitmap bitmap = BitmapLruCache.getInstance().getBitmapFromMemCache(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        Log.e("devlog","enter changeBg: path"+path+"   "+bitmap);
        if (bitmap != null) {
            boolean isBgPro = false;
            DrawBitmapProgram drawBitmapProgram;
            // Reuse the first existing background program if there is one
            for (int i = 0; i < baseProgramList.size(); i++) {
                BaseProgram baseProgram = baseProgramList.get(i);
                if (baseProgram instanceof DrawBitmapProgram) {
                    drawBitmapProgram = (DrawBitmapProgram) baseProgram;
                    drawBitmapProgram.setTexture(bitmap);
                    drawBitmapProgram.setChangeBgPath(path);
                    isBgPro = true;
                    Log.e("devlog","enter changeBg2: "+bitmap);
                    break;
                }
            }
            if (!isBgPro) {
                drawBitmapProgram = new DrawBitmapProgram(context);
                DrawBitmapAttr drawBitmapAttr = new DrawBitmapAttr();
                drawBitmapProgram.setChangeBgPath(path);
                drawBitmapProgram.initProgram(context, drawBitmapAttr);
                drawBitmapProgram.setTexture(bitmap);
                // The width, height, left and top from the attribute are multiplied by the window
                // scale before the position rectangle is built; with zero width and height the
                // vertex data from initProgram is kept.
                if (drawBitmapAttr.getWidth() > 0 || drawBitmapAttr.getHeight() > 0) {
                    float scale = WindowScaleUtil.getScale(context);
                    drawBitmapProgram.updateVertex(RectUtil.getPositionRect(context, drawBitmapAttr.getWidth() * scale, drawBitmapAttr.getHeight() * scale, drawBitmapAttr.getToleft() * scale, drawBitmapAttr.getTotop() * scale));
                }
                // First in the list, so the background draws under the effects already there.
                baseProgramList.add(0, drawBitmapProgram);
            }
        }
    }

    public void saveZip(Context context, String dir) {
        // A dir with no slash gives start -1, and substring then throws
        // StringIndexOutOfBoundsException; a trailing slash, as in "/a/b/", leaves an empty name.
        int start = dir.lastIndexOf("/");
        // Last path segment of dir, e.g. "/a/b/wp1" gives "wp1" and the index
        // "com_nordetix_wallpaper_config_wp1.cfg".
        String name = dir.substring(start, dir.length()).replace("/", "");

        ProgramConfig programConfig = new ProgramConfig();
        ProgramConfig.ProgramConfigAttr programConfigAttr;
        int size = baseProgramList.size();
        ArrayList<ProgramConfig.ProgramConfigAttr> programConfigAttrList = new ArrayList<>();
        // Index i names program i's files, so with three programs the configs are rc_draw0,
        // rc_draw1 and rc_draw2, and the index file lists them in that order along with each
        // program type.
        for (int i = 0; i < size; i++) {
            BaseProgram baseProgram = baseProgramList.get(i);
            programConfigAttr = programConfig.new ProgramConfigAttr();

            String filename = SAVECONFIGNAME + i;
            programConfigAttr.setFilename(filename);
            programConfigAttr.setProgramType(baseProgram.getProgramType());
            programConfigAttrList.add(programConfigAttr);

            // Each program writes its own JSON and textures into dir; names other than filename
            // are chosen by the program.
            baseProgram.writeJsonString(dir, filename);
            baseProgram.writeTexture(context, dir);
        }
        programConfig.setProgramConfigList(programConfigAttrList);
        writeJsonString(dir, "com_nordetix_wallpaper_config_" + name + ".cfg", programConfig);
        // Records the saved folder name in the shared Constant.tempDir.
        Constant.tempDir = name;
    }

    /**
     * Serializes with Gson into dir/filename; write errors are only printed, so saveZip cannot
     * tell whether the index file was written.
     */
    public void writeJsonString(String dir, String filename, Object object) {
        String jsonPost = GsonUtil.objectToJson(object);
        File file = new File(dir, filename);
        try {
            FileUtil.writeSdcardFile(file.getAbsolutePath(), jsonPost);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
