/*
 * Robolectric tests that start LiveWallService's engine on a chosen wallpaper, call
 * LiveWallRenderer's surface and frame callbacks directly in place of a GL thread, and read
 * private fields by reflection to check which programs were built and how touches reach them. Type
 * 0 wallpapers come from assets, 1 from ZIP_CACHE_DIR and 2 from DIY_CACHE_DIR, as ConfigUtil
 * reads them.
 */
package com.nordetix.livewp;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.nordetix.livewp.activitys.MainActivity;
import com.nordetix.livewp.bean.AlphaChangeAttr;
import com.nordetix.livewp.control.EffectProgramsControl;
import com.nordetix.livewp.control.TouchProgramsControl;
import com.nordetix.livewp.program.BaseProgram;
import com.nordetix.livewp.program.DrawBitmapProgram;
import com.nordetix.livewp.program.edit.TouchAlphaShowProgram;
import com.nordetix.livewp.renderer.LiveWallRenderer;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.wallService.LiveWallService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

/**
 * The live wallpaper as the system runs it: the engine of LiveWallService, its renderer driven as
 * the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startWallpaper and destroyed in stopWallpaper; stays null in tests that build
     * programs by hand.
     */
    private WallpaperService.Engine engine;

    private LiveWallRenderer startWallpaper(String which, int type) {
        // The choice is saved under these preference keys before the service and its engine are
        // made.
        SharePrefUtil.setString(app, "whichWpNew20160623", which);
        SharePrefUtil.setInt(app, "isdownload20160623", type);
        engine = Robolectric.setupService(LiveWallService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        LiveWallRenderer renderer = ReflectionHelpers.getField(engine, "mRenderer");
        // The GL callbacks get null for the GL objects; the sprite test mirrors this 320 x 470
        // surface with its 320/470 ratio, and one frame is drawn before any check.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        renderer.onDrawFrame(null);
        return renderer;
    }

    /**
     * The field's own list, not a copy, read from the renderer's EffectProgramsControl.
     */
    private static List<BaseProgram> programs(LiveWallRenderer renderer) {
        EffectProgramsControl control = ReflectionHelpers.getField(renderer, "effectProgramsControl");
        return ReflectionHelpers.getField(control, "baseProgramList");
    }

    /**
     * Program types in list order, so one assertion checks both what was built and its order.
     */
    private static List<Integer> types(LiveWallRenderer renderer) {
        List<Integer> types = new ArrayList<>();
        for (BaseProgram program : programs(renderer)) {
            types.add(program.getProgramType());
        }
        return types;
    }

    /** Copies the bundled wallpaper asset into dir, its index renamed to index. */
    private void copyAssets(String asset, File dir, String index) throws IOException {
        // Any .cfg asset gets the name index and the rest keep theirs; Files.copy throws if a
        // target already exists, so the folder must not hold those files yet.
        dir.mkdirs();
        for (String name : app.getAssets().list(asset)) {
            try (InputStream in = app.getAssets().open(asset + "/" + name)) {
                Files.copy(in, new File(dir, name.endsWith(".cfg") ? index : name).toPath());
            }
        }
    }

    @After
    public void stopWallpaper() {
        if (engine != null) {
            engine.onDestroy();
        }
    }

    @Test
    public void bundledWallpaperIsBuiltFromItsAssets() {
        LiveWallRenderer renderer = startWallpaper("starry", 0);
        assertEquals(Arrays.asList(0, 1, 2, 6, 100), types(renderer));
    }

    @Test
    public void downloadedAndDiyFoldersAreBuiltFromTheirFiles() throws IOException {
        // a downloaded zip keeps the index of the DIY folder it was made in
        copyAssets("rose", new File(Constant.ZIP_CACHE_DIR, "w1234"), "com_nordetix_wallpaper_config_1466.cfg");
        // The index is named for 1466, not w1234, so the wallpaper loads only through ConfigUtil's
        // fallback to any com_nordetix_wallpaper_config_*.cfg in the folder.
        assertEquals(Arrays.asList(0, 7, 3, 8, 102), types(startWallpaper("w1234", 1)));
        // The first engine is destroyed here because startWallpaper overwrites the field and
        // stopWallpaper reaches only the last one.
        engine.onDestroy();

        copyAssets("starry", new File(Constant.DIY_CACHE_DIR, "mine"), "com_nordetix_wallpaper_config_mine.cfg");
        assertEquals(Arrays.asList(0, 1, 2, 6, 100), types(startWallpaper("mine", 2)));
    }

    @Test
    public void shuffleShowsTheEffectAndSwitchesBackgrounds() throws Exception {
        File effect = new File(Constant.EFFECT3D_CACHE_DIR, "petals");
        copyAssets("rose", effect, "unused.cfg");
        // The effect folder holds rose's files with an unused index, plus rc_draw3 copied as
        // MOVECONTROL_TYPE_1.cfg.
        Files.copy(new File(effect, "rc_draw3").toPath(), new File(effect, "MOVECONTROL_TYPE_1.cfg").toPath());
        File one = new File(effect, "bg.png");
        File two = new File(effect, "glow.png");

        // The saved choice joins the effect folder and two picture paths with ':'; only types 0
        // and 8 are built.
        LiveWallRenderer renderer = startWallpaper(effect + ":" + one + ":" + two, 1);
        assertEquals(Arrays.asList(0, 8), types(renderer));
        DrawBitmapProgram background = (DrawBitmapProgram) programs(renderer).get(0);
        // Draws frames while waitFor runs the main looper until the background's changeBgPath is
        // the second picture, failing after 20 s.
        waitFor(() -> {
            renderer.onDrawFrame(null);
            return two.getPath().equals(ReflectionHelpers.getField(background, "changeBgPath"));
        });
    }

    @Test
    public void aPictureUnderAWallpaperOfEffectsOnlyDrawsUnderThem() throws IOException {
        File dir = new File(Constant.ZIP_CACHE_DIR, "fx");
        copyAssets("rose", dir, "com_nordetix_wallpaper_config_fx.cfg");
        // Files.write replaces the copied index with a config of one type-8 program.
        Files.write(new File(dir, "com_nordetix_wallpaper_config_fx.cfg").toPath(),
                "{\"programConfigList\":[{\"filename\":\"rc_draw3\",\"programType\":8}]}".getBytes());
        // Built directly, not through the service engine.
        LiveWallRenderer renderer = new LiveWallRenderer(app, "fx", 1); // as the DIY preview builds it
        renderer.setBgPath(new File(dir, "bg.png").getPath());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        renderer.onDrawFrame(null);
        // Only a type-0 program and the single type-8 effect are built, in that order.
        assertEquals(Arrays.asList(0, 8), types(renderer));
    }

    @Test
    public void aTouchSpriteThatMakesWayFreesItsTexture() {
        TouchAlphaShowProgram touches = new TouchAlphaShowProgram(app);
        AlphaChangeAttr attr = new AlphaChangeAttr();
        attr.setTexture("starry/touch.png");
        touches.setAttrData(attr);
        // The same ratio as the 320 x 470 surface used elsewhere in these tests.
        touches.initMatrix(320f / 470);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
        touches.onTouchEvent(down);
        touches.drawFrame();
        List<BaseProgram> sprites = ReflectionHelpers.getField(touches, "alphaChangePrograms");
        BaseProgram first = sprites.get(0);
        // After the first draw the sprite holds a GL texture; -1 is the no-texture value that
        // OpenGLUtils also uses.
        assertTrue((int) ReflectionHelpers.getField(first, "textureId") != -1);

        touches.onTouchEvent(down); // one sprite at a time: the first makes way
        touches.drawFrame();
        // Back to -1 once a second touch has been drawn, so the first sprite gave up its texture
        // id.
        assertEquals(-1, (int) ReflectionHelpers.getField(first, "textureId"));
    }

    @Test
    public void aTouchEffectAddedAfterAClearGetsTheTouches() {
        TouchProgramsControl control = new TouchProgramsControl();
        TouchAlphaShowProgram old = new TouchAlphaShowProgram(app);
        TouchAlphaShowProgram added = new TouchAlphaShowProgram(app);
        added.setAttrData(new AlphaChangeAttr());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
        control.addAloneProgram(TouchProgramsControl.ProgramCacheType.TOUCHEFFECTTYPE, old);
        control.onTouch(down);

        // Touches after the clear must reach a program added afterwards; one down gives one queued
        // task on it.
        control.clearProgram();
        control.addAloneProgram(TouchProgramsControl.ProgramCacheType.TOUCHEFFECTTYPE, added);
        control.onTouch(down);
        assertEquals(1, ((Queue<?>) ReflectionHelpers.getField(added, "addTaskOnDraw")).size());
    }

    private void touch(int action, long time) {
        // Down time 0, event time as given, always at (100, 200).
        engine.onTouchEvent(MotionEvent.obtain(0, time, action, 100, 200, 0));
    }

    @Test
    public void touchReachesTheTouchEffectAndDoubleTapOpensMainActivityOnce() {
        LiveWallRenderer renderer = startWallpaper("starry", 0);
        EffectProgramsControl control = ReflectionHelpers.getField(renderer, "effectProgramsControl");
        HashMap<String, BaseProgram> alone = ReflectionHelpers.getField(control, "aloneProgramMap");
        Object particles = ReflectionHelpers.getField(alone.get("TouchEffect"), "particles");
        assertEquals(0, (int) ReflectionHelpers.getField(particles, "particleCount"));

        // Two taps whose downs are 150 ms apart; the same events must feed the touch effect and
        // count as a single double tap.
        touch(MotionEvent.ACTION_DOWN, 1000);
        touch(MotionEvent.ACTION_UP, 1050);
        touch(MotionEvent.ACTION_DOWN, 1150);
        touch(MotionEvent.ACTION_UP, 1200);
        renderer.onDrawFrame(null);

        assertTrue((int) ReflectionHelpers.getField(particles, "particleCount") > 0);
        // Exactly one activity start, and it is MainActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nothingChosenYetRunsWithoutThrowing() {
        // An empty name of type 0: no programs are built, and a second frame still draws without
        // an exception.
        LiveWallRenderer renderer = startWallpaper("", 0);
        renderer.onDrawFrame(null);
        assertTrue(programs(renderer).isEmpty());
    }
}
