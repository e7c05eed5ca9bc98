/*
 * Manages the touch-editable programs: checkTouch picks the topmost program hit by an event, then
 * onTouch either removes that program or forwards the event to it, and any registered touch-effect
 * program receives every event as well. The hit program stays in currentProgram, with isTouch set,
 * until the next checkTouch, and the matrix, source-rect and destination-point getters read from
 * it. checkTouch runs before onTouch for each event, since onTouch acts only on the result of the
 * last check.
 */
package com.nordetix.livewp.control;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.program.BaseProgram;
import com.nordetix.livewp.program.edit.TouchProgram;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class TouchProgramsControl {
    private ArrayList<BaseProgram> touchProgramList;
    private HashMap<String, BaseProgram> aloneProgramMap;
    /**
     * Result of the last checkTouch; it gates onTouch and the three getters.
     */
    private boolean isTouch = false;
    private TouchProgram currentProgram = null;
    private TouchProgram touchEffectProgram;
    private final String SAVECONFIGNAME = "rc_draw";

    public TouchProgramsControl() {
        touchProgramList = new ArrayList<BaseProgram>();
        aloneProgramMap = new HashMap<>();
    }

    public void addProgram(BaseProgram touchProgram) {
        touchProgramList.add(touchProgram);
    }

    /**
     * Same replacement rule as in EffectProgramsControl: the old program under nameType is removed
     * and the new one is appended, so it becomes the topmost for checkTouch.
     */
    public void addAloneProgram(String nameType, BaseProgram touchProgram) {
        BaseProgram baseProgram = aloneProgramMap.get(nameType);
        if (baseProgram != null) {
            if (touchProgramList.contains(baseProgram)) {
                touchProgramList.remove(baseProgram);
                touchEffectProgram = null;
            }
        }
        touchProgramList.add(touchProgram);
        aloneProgramMap.put(nameType, touchProgram);
    }

    /**
     * Also drops the touched and the cached touch-effect program, so later events reach only
     * programs added after the clear.
     */
    public void clearProgram() {
        touchProgramList.clear();
        aloneProgramMap.clear();
        currentProgram = null;
        touchEffectProgram = null;
    }

    /**
     * On a miss isTouch becomes false while currentProgram still holds the earlier hit, so onTouch
     * and the getters treat it as no hit.
     */
    public boolean checkTouch(MotionEvent event) {
        isTouch = false;
        // Topmost program first
        for (int i = touchProgramList.size() - 1; i >= 0; i--) {
            BaseProgram baseProgram = touchProgramList.get(i);
            if (baseProgram instanceof TouchProgram) {
                TouchProgram touchProgram = (TouchProgram) baseProgram;
                if (touchProgram.isOnTouch(event)) {
                    isTouch = true;
                    currentProgram = touchProgram;
                    break;
                }
            }
        }
        return isTouch;
    }

    public void onTouch(MotionEvent event) {
        if (isTouch && currentProgram != null) {
            // Control 1 removes the touched program
            if (currentProgram.isOnControl((int) event.getX(), (int) event.getY()) == 1) {
                // currentProgram becomes null while isTouch stays true, so the rest of the gesture
                // reaches no program until checkTouch finds another.
                touchProgramList.remove(currentProgram);
                currentProgram = null;
            } else {
                currentProgram.onTouchEvent(event);
            }
        }

        // The touch-effect program gets the event whether or not a program was hit or removed
        // above.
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


    public void initMatrix(float radio) {
        for (int i = 0; i < touchProgramList.size(); i++) {
            BaseProgram baseProgram = touchProgramList.get(i);
            baseProgram.initMatrix(radio);
        }
    }

    public void drawFrame() {
        for (int i = 0; i < touchProgramList.size(); i++) {
            BaseProgram baseProgram = touchProgramList.get(i);
            baseProgram.drawFrame();
        }
    }

    /**
     * With no current hit this returns a new 16-float array of zeros, not an identity matrix.
     */
    public float[] getFinalMatrix() {
        float[] mv = new float[16];
        if (isTouch && currentProgram != null) {
            mv = currentProgram.getFinalMatrix();
        }
        return mv;
    }

    /**
     * Returns an empty all-zero RectF when nothing is hit.
     */
    public RectF getSourceRect() {
        RectF mWindowRect = new RectF();
        if (isTouch && currentProgram != null) {
            mWindowRect = currentProgram.getSourceRect();
        }
        return mWindowRect;
    }

    /**
     * Unlike the other two getters, this returns null when nothing is hit.
     */
    public float[] getWinDstDstPs() {
        float[] mDst = null;
        if (isTouch && currentProgram != null) {
            mDst = currentProgram.getWinDstDstPs();
        }
        return mDst;
    }



    /**
     * Creates Constant.ZIP_CACHE_DIR/cacheName when missing and returns its absolute path whether
     * or not mkdirs succeeds.
     */
    public String getDir(String cacheName) {
        File dirFile= new File(Constant.ZIP_CACHE_DIR, cacheName);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile.getAbsolutePath();
    }

    /**
     * Returns false when the file could not be written.
     */
    public boolean writeJsonString(String dir, String filename, Object object) {
        String jsonPost = GsonUtil.objectToJson(object);
        File file = new File(dir, filename);
        try {
            FileUtil.writeSdcardFile(file.getAbsolutePath(), jsonPost);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Keys for aloneProgramMap in both controls; these are public non-final statics, so
     * reassigning one changes the key that every lookup uses.
     */
    public static class ProgramCacheType {
        public static String ALLSCREENTYPE = "AllScreen";
        public static String TOUCHEFFECTTYPE = "TouchEffect";
        public static String EFFECTTYPE_3D="effect_type_3D";
    }

}
