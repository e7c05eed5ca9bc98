/*
 * Builds the wallpaper's rendering programs from JSON configuration and registers them with an
 * EffectProgramsControl. putProgramData reads a top-level ProgramConfig list. For each entry,
 * getProgram loads that entry's own JSON, parses it into the attribute bean for its program type,
 * constructs the program and passes both to the matching init method, which loads bitmaps, applies
 * the window scale and pushes the settings into the program. Types of 100 and above go to the
 * control's touch-effect slot and the rest into its ordinary list. addEffect is a separate route
 * that builds a single move-control program straight from a file path.
 */
package com.nordetix.livewp.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.nordetix.livewp.bean.AlphaChangeAttr;
import com.nordetix.livewp.bean.DrawBitmapAttr;
import com.nordetix.livewp.bean.MoveBitmapAttr;
import com.nordetix.livewp.bean.MoveControlAttr;
import com.nordetix.livewp.bean.MoveGifAttr;
import com.nordetix.livewp.bean.ParticlesAttr;
import com.nordetix.livewp.bean.ProgramConfig;
import com.nordetix.livewp.bean.TouchMoveAttr;
import com.nordetix.livewp.control.EffectProgramsControl;
import com.nordetix.livewp.control.TouchProgramsControl;
import com.nordetix.livewp.data.MoveControlDataArray;
import com.nordetix.livewp.data.PicMoveData;
import com.nordetix.livewp.data.TouchMoveDataArray;
import com.nordetix.livewp.program.AlphaChangeProgram;
import com.nordetix.livewp.program.BaseProgram;
import com.nordetix.livewp.program.DrawBitmapProgram;
import com.nordetix.livewp.program.MoveBitmapProgram;
import com.nordetix.livewp.program.MoveControlProgram;
import com.nordetix.livewp.program.MoveGifProgram;
import com.nordetix.livewp.program.ParticleShaderProgram;
import com.nordetix.livewp.program.edit.AllScreenParticleProgram;
import com.nordetix.livewp.program.edit.MoveParticleProgram;
import com.nordetix.livewp.program.edit.TouchAlphaShowProgram;
import com.nordetix.livewp.program.edit.TouchMoveProgram;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.WindowScaleUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.OpenGLUtils;
import com.nordetix.livewp.utils.op.RectUtil;

import java.util.ArrayList;

public class ProgramManager {
    /**
     * Parses the top-level config for eName and wallpapertype, with isJson passed through to
     * ConfigUtil.getConfig, and adds one program per list entry in list order. A null parse result
     * or a null list adds nothing. Exceptions are caught and printed, and because the loop sits
     * inside the try, a failure on one entry stops the remaining entries while those already added
     * stay in programCache.
     */
    @SuppressWarnings("rawtypes")
    public static void putProgramData(Context mContext, EffectProgramsControl programCache, String eName, int wallpapertype, boolean isJson) {
        try {
            String datajson = ConfigUtil.getConfig(mContext, eName, wallpapertype, isJson);
            ProgramConfig programConfig = GsonUtil.jsonToBean(datajson, ProgramConfig.class);
            if (programConfig != null) {
                ArrayList<ProgramConfig.ProgramConfigAttr> programConfigList = programConfig.getProgramConfigList();
                if (programConfigList != null) {
                    for (int j = 0; j < programConfigList.size(); j++) {
                        ProgramConfig.ProgramConfigAttr programConfigAttr = programConfigList.get(j);
                        int programType = programConfigAttr.getProgramType();
                        // The entry's filename names the per-program JSON that getProgram loads.
                        BaseProgram initProgram = getProgram(mContext, programType, eName, programConfigAttr.getFilename(), wallpapertype);
                        // The threshold 100 separates the touch types in ProgramType from the
                        // plain ones: type 101 goes to addAloneProgram under TOUCHEFFECTTYPE,
                        // while type 7 goes to addProgram.
                        if (programType >= 100) {
                            programCache.addAloneProgram(TouchProgramsControl.ProgramCacheType.TOUCHEFFECTTYPE, initProgram);
                        } else {
                            programCache.addProgram(initProgram);
                        }
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one MoveControlProgram from a JSON file and appends it to programCache. filePath must
     * contain a '/', because the directory is cut at the last slash before the try block; a path
     * without one throws out of this method instead of being caught.
     */
    public static void addEffect(Context context, EffectProgramsControl programCache, String filePath) {
        // Example: "assets/rose/move.json" gives pathdir "assets/rose", and pathdir keeps that
        // prefix even though filePath is stripped below.
        String pathdir = filePath.substring(0, filePath.lastIndexOf("/"));
        try {
            String datajson = "";
            // Paths starting with "assets/" are read from the app assets with the prefix removed
            // ("rose/move.json" in the example); any other path is read through
            // FileUtil.readSdcardFile.
            if (filePath.startsWith("assets/")) {
                filePath = filePath.replaceFirst("assets/", "");
                datajson = ConfigUtil.loadFromAssetsFile(filePath, context.getResources());
            } else {
                datajson = FileUtil.readSdcardFile(filePath);
            }
            MoveControlProgram initProgram = new MoveControlProgram(context);
            MoveControlDataArray dataArray = new MoveControlDataArray(context);
            MoveControlAttr attrData = GsonUtil.jsonToBean(datajson, MoveControlAttr.class);
            // The data array receives the parsed bean plus the directory, whereas
            // initMoveControlProgramData gives it eName and wallpapertype instead.
            dataArray.setData(attrData, pathdir);
            initProgram.setDataArray(dataArray);
            programCache.addProgram(initProgram);
        }
        // 捕获异常
        catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the JSON named by programconfig for this wallpaper, parses it into the bean that
     * matches programType and returns a program initialised from it. Loading and parsing
     * exceptions propagate to the caller. Types without a case, such as TOUCHGIF_TYPE and
     * PARTPARTICLE_TYPE, return the DrawBitmapProgram created on the first line with no config
     * applied.
     */
    @SuppressWarnings({"unused", "rawtypes"})
    public static BaseProgram getProgram(Context mContext, int programType, String eName, String programconfig, int wallpapertype) throws Resources.NotFoundException, Exception {
        // Result for unmatched types; each case replaces it with a fresh instance of its own
        // class.
        BaseProgram initProgram = new DrawBitmapProgram(mContext);
        switch (programType) {
            case ProgramType.DRAWBITMAP_TYPE:
                String drawbitmapData = ConfigUtil.getProgramJson(mContext, eName, programconfig, wallpapertype, false);
                DrawBitmapAttr drawbitmapAttr = GsonUtil.jsonToBean(drawbitmapData, DrawBitmapAttr.class);
                initProgram = new DrawBitmapProgram(mContext);
                // The overload is chosen by the bean's static type, and the other cases select
                // theirs the same way.
                ProgramManager.initProgramData(mContext, eName, drawbitmapAttr, initProgram, wallpapertype);
                break;
            case ProgramType.MOVEBITMAP_TYPE:
                String movebitmapData = ConfigUtil.getProgramJson(mContext, eName, programconfig, wallpapertype, false);
                MoveBitmapAttr movebitmapAttr = GsonUtil.jsonToBean(movebitmapData, MoveBitmapAttr.class);
                initProgram = new MoveBitmapProgram(mContext);
                ProgramManager.initProgramData(mContext, eName, movebitmapAttr, initProgram, wallpapertype);
                break;
            case ProgramType.MOVEGIF_TYPE:
                String movegifData = ConfigUtil.getProgramJson(mContext, eName, programconfig, wallpapertype, false);
                MoveGifAttr movegifAttr = GsonUtil.jsonToBean(movegifData, MoveGifAttr.class);
                initProgram = new MoveGifProgram(mContext);
                ProgramManager.initProgramData(mContext, eName, movegifAttr, initProgram, wallpapertype);
                break;
            case ProgramType.PARTICLE_TYPE:
                String particledata = ConfigUtil.getProgramJson(mContext, eName, programconfig, wallpapertype, false);
                ParticlesAttr particleattr = GsonUtil.jsonToBean(particledata, ParticlesAttr.class);
                initProgram = new ParticleShaderProgram(mContext);
                ProgramManager.initProgramData(mContext, eName, particleattr, initProgram, wallpapertype);
                break;
            // ALLSCREENPARTICLE_TYPE and MOVEPARTICLE_TYPE parse the same ParticlesAttr bean as
            // PARTICLE_TYPE but route it to different program classes and init methods.
            case ProgramType.ALLSCREENPARTICLE_TYPE:
                String allscreenjson = ConfigUtil.getProgramJson(mContext, eName, programconfig, wallpapertype, false);
                ParticlesAttr allscreentAttr = GsonUtil.jsonToBean(allscreenjson, ParticlesAttr.class);
                initProgram = new AllScreenParticleProgram(mContext);
                ProgramManager.initPartProgramData(mContext, eName, allscreentAttr, initProgram, wallpapertype);
                break;
            case ProgramType.ALPHACHANGE_TYPE:
                String alphachangejson = ConfigUtil.getProgramJson(mContext, eName, programconfig, wallpapertype, false);
                AlphaChangeAttr alphaChangeAttr = GsonUtil.jsonToBean(alphachangejson, AlphaChangeAttr.class);
                initProgram = new AlphaChangeProgram(mContext);
                ProgramManager.initProgramData(mContext, eName, alphaChangeAttr, initProgram, wallpapertype);
                break;
            case ProgramType.MOVECONTROL_TYPE:
                String moveControljson = ConfigUtil.getProgramJson(mContext, eName, programconfig, wallpapertype, false);
                MoveControlAttr moveControlAttr = GsonUtil.jsonToBean(moveControljson, MoveControlAttr.class);
                initProgram = new MoveControlProgram(mContext);
                ProgramManager.initMoveControlProgramData(mContext, eName, moveControlAttr, initProgram, wallpapertype);
                break;
            case ProgramType.MOVEPARTICLE_TYPE:
                String moveParJson = ConfigUtil.getProgramJson(mContext, eName, programconfig, wallpapertype, false);
                ParticlesAttr moveParAttr = GsonUtil.jsonToBean(moveParJson, ParticlesAttr.class);
                initProgram = new MoveParticleProgram(mContext);
                ProgramManager.initMoveParProgramData(mContext, eName, moveParAttr, initProgram, wallpapertype);
                break;
            // Touch alpha show reuses the AlphaChangeAttr bean of ALPHACHANGE_TYPE but hands it
            // over whole rather than field by field.
            case ProgramType.TOUCHALPHASHOW_TYPE:
                String touchalphashowjson = ConfigUtil.getProgramJson(mContext, eName, programconfig, wallpapertype, false);
                AlphaChangeAttr touchalphaAttr = GsonUtil.jsonToBean(touchalphashowjson, AlphaChangeAttr.class);
                initProgram = new TouchAlphaShowProgram(mContext);
                ProgramManager.initTouchAlhpaShowProgramData(mContext, eName, touchalphaAttr, initProgram, wallpapertype);
                break;
            case ProgramType.TOUCHMOVE_TYPE:
                String touchMoveAttrJson = ConfigUtil.getProgramJson(mContext, eName, programconfig, wallpapertype, false);
                TouchMoveAttr touchMoveAttr = GsonUtil.jsonToBean(touchMoveAttrJson, TouchMoveAttr.class);
                initProgram = new TouchMoveProgram(mContext);
                ProgramManager.initTouchMoveProgramData(mContext, eName, touchMoveAttr, initProgram, wallpapertype);
                break;
        }

        return initProgram;
    }

    /**
     * Every init method returns initProgram unchanged when either it or the bean is null, and
     * configures it only when it is the expected program class, so a mismatched pair comes back
     * untouched. Here the texture is loaded before the type check, and the program is initialised
     * with the bean before the bitmap is set.
     */
    public static BaseProgram initProgramData(Context mContext, String eName, DrawBitmapAttr drawbitmapAttr, BaseProgram initProgram, int wallpapertype) {
        if (initProgram == null || drawbitmapAttr == null) {
            return initProgram;
        }
        Bitmap loadBitmap = ConfigUtil.loadBitmap(mContext, eName, drawbitmapAttr.getTexture(), wallpapertype);
        if (initProgram instanceof DrawBitmapProgram) {
            DrawBitmapProgram drawBitmapPrpgram = (DrawBitmapProgram) initProgram;
            drawBitmapPrpgram.initProgram(mContext, drawbitmapAttr);
            drawBitmapPrpgram.setTexture(loadBitmap);
            // Vertices are replaced only when at least one size is positive, and all four values
            // are multiplied by the window scale first: width 200 and toleft 40 at scale 1.5
            // become 300 and 60 before RectUtil.getPositionRect builds the rect. With both sizes
            // zero or below, the program's existing vertices are kept.
            if (drawbitmapAttr.getWidth() > 0 || drawbitmapAttr.getHeight() > 0) {
                float scale = WindowScaleUtil.getScale(mContext);
                drawBitmapPrpgram.updateVertex(RectUtil.getPositionRect(mContext, drawbitmapAttr.getWidth() * scale, drawbitmapAttr.getHeight() * scale, drawbitmapAttr.getToleft() * scale, drawbitmapAttr.getTotop() * scale));
            }
        }
        return initProgram;
    }

    /**
     * Same texture and vertex handling as the DrawBitmapAttr overload, but without an initProgram
     * call, followed by the alpha animation settings.
     */
    public static BaseProgram initProgramData(Context mContext, String eName, AlphaChangeAttr alphaChangeAttr, BaseProgram initProgram, int wallpapertype) {
        if (initProgram == null || alphaChangeAttr == null) {
            return initProgram;
        }
        Bitmap loadBitmap = ConfigUtil.loadBitmap(mContext, eName, alphaChangeAttr.getTexture(), wallpapertype);
        if (initProgram instanceof AlphaChangeProgram) {
            AlphaChangeProgram alphaChangeProgram = (AlphaChangeProgram) initProgram;
            alphaChangeProgram.setTexture(loadBitmap);
            if (alphaChangeAttr.getWidth() > 0 || alphaChangeAttr.getHeight() > 0) {
                float scale = WindowScaleUtil.getScale(mContext);
                alphaChangeProgram.updateVertex(RectUtil.getPositionRect(mContext, alphaChangeAttr.getWidth() * scale, alphaChangeAttr.getHeight() * scale, alphaChangeAttr.getToleft() * scale, alphaChangeAttr.getTotop() * scale));
            }
            //初始化变量
            float maxAlphaValue = alphaChangeAttr.getMaxAlphaValue();
            float minAlphaValue = alphaChangeAttr.getMinAlphaValue();
            float alphaIncreate = alphaChangeAttr.getAlphaIncreate();
            float alphaIncreateRate = alphaChangeAttr.getAlphaIncreateRate();
            // Each alpha setting is applied only when it is non-zero, so a zero in the config acts
            // as "not set" and leaves the program's current value as it is.
            if (maxAlphaValue != 0.0f) {
                alphaChangeProgram.setMaxAlphaValue(maxAlphaValue);
            }
            if (minAlphaValue != 0.0f) {
                alphaChangeProgram.setMinAlphaValue(minAlphaValue);
            }
            if (alphaIncreate != 0.0f) {
                alphaChangeProgram.setAlphaIncreate(alphaIncreate);
            }
            if (alphaIncreateRate != 0.0f) {
                alphaChangeProgram.setAlphaIncreateRate(alphaIncreateRate);
            }
        }
        return initProgram;
    }

    /**
     * Builds one PicMoveData per entry of the picMoveData list, each with its own texture, and
     * hands the whole list to the program. A null list returns early without touching the program,
     * while an empty list still sets an empty draw list and the attr data.
     */
    public static BaseProgram initProgramData(Context mContext, String eName, MoveBitmapAttr movebitmapAttr, BaseProgram initProgram, int wallpapertype) {
        if (initProgram == null || movebitmapAttr == null) {
            return initProgram;
        }
        ArrayList<MoveBitmapAttr.MoveBitmapAttrDetail> picMoveDataList = movebitmapAttr.getPicMoveData();
        if (picMoveDataList == null) {
            return initProgram;
        }
        if (initProgram instanceof MoveBitmapProgram) {
            MoveBitmapProgram moveBitmapPrpgram = (MoveBitmapProgram) initProgram;
            ArrayList<PicMoveData> drawList = new ArrayList<PicMoveData>();
            // Scale is read once and applied to every entry's move offsets; widths and heights go
            // to PicMoveData unscaled.
            float scale = WindowScaleUtil.getScale(mContext);
            for (int i = 0; i < picMoveDataList.size(); i++) {
                MoveBitmapAttr.MoveBitmapAttrDetail moveBitmapData = picMoveDataList.get(i);
                Bitmap loadBitmap = ConfigUtil.loadBitmap(mContext, eName, moveBitmapData.getTexture(), wallpapertype);
                PicMoveData picMoveData = new PicMoveData(mContext, moveBitmapData.getWidth(), moveBitmapData.getHeight(), moveBitmapData.getRectType());
                // Each bitmap is uploaded through OpenGLUtils.loadTexture, and only the returned
                // id is kept on the PicMoveData.
                int bitmapTexture = OpenGLUtils.loadTexture(loadBitmap, -1);
                picMoveData.setTextureId(bitmapTexture);
                // Offsets are scaled first and then converted: moveHorizontal 10 at scale 2 passes
                // 20 to CoordinateConvert.toGLWidth.
                picMoveData.setMoveHorizontal(CoordinateConvert.toGLWidth(moveBitmapData.getMoveHorizontal() * scale));
                picMoveData.setMoveVertical(CoordinateConvert.toGLHeight(moveBitmapData.getMoveVertical() * scale));
                picMoveData.initRotate(moveBitmapData.getMaxAngle(), moveBitmapData.getRotateAngle(), moveBitmapData.getRotateAngleIncreate(), moveBitmapData.getRotateType());
                picMoveData.initTranslateX(moveBitmapData.getMaxTranslateX(), moveBitmapData.getMoveIncreateX());
                picMoveData.initTranslateY(moveBitmapData.getMaxTranslateY(), moveBitmapData.getMoveIncreateY());
                drawList.add(picMoveData);
            }
            moveBitmapPrpgram.setDrawList(drawList);
            moveBitmapPrpgram.setAttrData(eName, movebitmapAttr, wallpapertype);
        }
        return initProgram;
    }

    /**
     * Configures a MoveGifProgram from the single gifMoveData detail: GIF texture, a centred
     * vertex rect, frame time and one PicMoveData for its motion. The bean must carry gifMoveData,
     * since its fields are read without a check.
     */
    public static BaseProgram initProgramData(Context mContext, String eName, MoveGifAttr movegifAttr, BaseProgram initProgram, int wallpapertype) {
        if (initProgram == null || movegifAttr == null) {
            return initProgram;
        }
        if (initProgram instanceof MoveGifProgram) {
            float scale = WindowScaleUtil.getScale(mContext);
            MoveGifProgram moveGifProgram = (MoveGifProgram) initProgram;
            MoveGifAttr.MoveGifAttrDetail gifMoveData = movegifAttr.getGifMoveData();
            moveGifProgram.loadGifTexture(mContext, eName, gifMoveData.getTexture(), wallpapertype);
            // The centre rect uses the unscaled width and height, while the move offsets below are
            // multiplied by the window scale.
            moveGifProgram.updateVertex(RectUtil.getCenterRect(mContext, gifMoveData.getWidth(), gifMoveData.getHeight()));
            moveGifProgram.setGifFrameTime(movegifAttr.getFrameTime());
            //初始化数据
            PicMoveData picMoveData = new PicMoveData(mContext, gifMoveData.getWidth(), gifMoveData.getHeight(), PicMoveData.RectType.CENTER);
            picMoveData.setMoveHorizontal(CoordinateConvert.toGLWidth(gifMoveData.getMoveHorizontal() * scale));
            picMoveData.setMoveVertical(CoordinateConvert.toGLHeight(gifMoveData.getMoveVertical() * scale));
            picMoveData.initTranslateX(gifMoveData.getMaxTranslateX(), gifMoveData.getMoveIncreateX());
            picMoveData.initTranslateY(gifMoveData.getMaxTranslateY(), gifMoveData.getMoveIncreateY());
            moveGifProgram.setDrawData(picMoveData);
            moveGifProgram.setAttrData(movegifAttr);
        }
        return initProgram;
    }

    /**
     * Loads the texture named by the top-level bean and passes the nested particlesData to the
     * program, setting the texture first.
     */
    public static BaseProgram initProgramData(Context mContext, String eName, ParticlesAttr particleattr, BaseProgram initProgram, int wallpapertype) {
        if (initProgram == null || particleattr == null) {
            return initProgram;
        }
        if (initProgram instanceof ParticleShaderProgram) {
            ParticlesAttr.ParticlesDataAttr particlesData = particleattr.getParticlesData();
            Bitmap loadBitmap = ConfigUtil.loadBitmap(mContext, eName, particleattr.getTexture(), wallpapertype);
            ParticleShaderProgram particleShaderProgram = (ParticleShaderProgram) initProgram;
            particleShaderProgram.setTexture(loadBitmap);
            particleShaderProgram.initParticlesData(particlesData);
        }
        return initProgram;
    }

    /**
     * Casts without an instanceof check, so initProgram must be an AllScreenParticleProgram, which
     * is what getProgram passes. Loading is delegated to initZipProgram, which receives the
     * wallpaper type directly.
     */
    public static BaseProgram initPartProgramData(Context mContext, String eName, ParticlesAttr partileAttr, BaseProgram initProgram, int wallpapertype) {
        if (initProgram == null || partileAttr == null) {
            return initProgram;
        }
        AllScreenParticleProgram allScreenParticleProgram = (AllScreenParticleProgram) initProgram;
        allScreenParticleProgram.initZipProgram(mContext, eName, partileAttr, wallpapertype);

        return initProgram;
    }

    /**
     * Wraps the attr in a new MoveControlDataArray built from eName and wallpapertype, the
     * per-wallpaper counterpart of the file-path route in addEffect.
     */
    public static BaseProgram initMoveControlProgramData(Context mContext, String eName, MoveControlAttr moveControlAttr, BaseProgram initProgram, int wallpapertype) {
        if (initProgram == null || moveControlAttr == null) {
            return initProgram;
        }
        if (initProgram instanceof MoveControlProgram) {
            MoveControlProgram moveControlProgram = (MoveControlProgram) initProgram;
            MoveControlDataArray dataArray = new MoveControlDataArray(mContext);
            dataArray.setData(eName, moveControlAttr, wallpapertype);
            moveControlProgram.setDataArray(dataArray);
        }
        return initProgram;
    }

    /**
     * The wallpaper type is stored on the program before initZipProgram, because unlike the
     * all-screen variant that method is not given the type as an argument.
     */
    public static BaseProgram initMoveParProgramData(Context mContext, String eName, ParticlesAttr particleattr, BaseProgram initProgram, int wallpaperType) {
        if (initProgram == null || particleattr == null) {
            return initProgram;
        }
        if (initProgram instanceof MoveParticleProgram) {
            MoveParticleProgram particleShaderProgram = (MoveParticleProgram) initProgram;
            particleShaderProgram.setWallpaperType(wallpaperType);
            particleShaderProgram.initZipProgram(mContext, eName, particleattr);
        }
        return initProgram;
    }

    /**
     * Stores the wallpaper type and the whole AlphaChangeAttr on the program; no texture is loaded
     * here.
     */
    public static BaseProgram initTouchAlhpaShowProgramData(Context mContext, String eName, AlphaChangeAttr alphaChangeAttr, BaseProgram initProgram, int wallpaperType) {
        if (initProgram == null || alphaChangeAttr == null) {
            return initProgram;
        }
        if (initProgram instanceof TouchAlphaShowProgram) {
            TouchAlphaShowProgram touchAlhpaShowProgram = (TouchAlphaShowProgram) initProgram;
            touchAlhpaShowProgram.setWallpaperType(wallpaperType);
            touchAlhpaShowProgram.setAttrData(alphaChangeAttr);
        }
        return initProgram;
    }

    /**
     * Touch limits come from the optional moveControlData detail and are skipped when it is null;
     * the data array is built and set in either case.
     */
    public static BaseProgram initTouchMoveProgramData(Context mContext, String eName, TouchMoveAttr moveControlAttr, BaseProgram initProgram, int wallpapertype) {
        if (initProgram == null || moveControlAttr == null) {
            return initProgram;
        }
        if (initProgram instanceof TouchMoveProgram) {
            TouchMoveProgram moveControlProgram = (TouchMoveProgram) initProgram;
            TouchMoveAttr.MoveControlAttrDetail moveControlData = moveControlAttr.getMoveControlData();
            if (moveControlData != null) {
                moveControlProgram.setOneTimes(moveControlData.getOneTimes());
                moveControlProgram.setTouchMaxSize(moveControlData.getMaxSize());
                moveControlProgram.setOneTouchCount(moveControlData.getOneTouchCount());
            }
            TouchMoveDataArray dataArray = new TouchMoveDataArray(mContext);
            dataArray.setData(eName, moveControlAttr, wallpapertype);
            moveControlProgram.setDataArray(dataArray);
        }
        return initProgram;
    }
}
