/*
 * Runs a live wallpaper whose engine draws with OpenGL ES 2.0 through a GLSurfaceView redirected
 * onto the engine's own surface. onCreate builds the renderer and the view, keeps the view paused,
 * registers an orientation sensor listener and sets up a gesture detector. onVisibilityChanged
 * then resumes or pauses rendering. Orientation readings and raw touches go to the renderer, a
 * double tap opens MainActivity, and onDestroy tears the view and renderer down before
 * unregistering the sensor listener.
 */
package com.nordetix.livewp.wallService;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.nordetix.livewp.activitys.MainActivity;
import com.nordetix.livewp.renderer.LiveWallRenderer;
import com.nordetix.livewp.utils.op.ConfigUtil;

public final class LiveWallService extends WallpaperService implements GestureDetector.OnGestureListener {

    /**
     * The service itself, used as the Context for the double-tap Intent and for the renderer
     * teardown in onDestroy.
     */
    private Context context = this;

    @Override
    public Engine onCreateEngine() {
        // Returns a new engine on every call; the system may ask for more than one, such as a
        // preview beside the active wallpaper, and each engine owns its own renderer, view and
        // sensor listener.
        return new WallpaperEngine();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The service only acts as the listener the engine's GestureDetector requires; every
        // gesture callback here ignores the event, and double taps are handled by the engine's
        // OnDoubleTapListener.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private final class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        GestureDetector gestureScanner;
        private WallpaperGLSurfaceView mGLSurfaceView;
        private LiveWallRenderer mRenderer;
        private SensorEventListener sel;
        private SensorManager sm;
        /**
         * Latest azimuth, pitch and roll from the orientation sensor, overwritten on each sensor
         * event and forwarded to the renderer.
         */
        float x = 0f, y = 0f, z = 0f;
        int count = 0;
        long firClick = 0l;
        long secClick = 0l;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // A wallpaper engine gets no touches unless it asks for them.
            setTouchEventsEnabled(true);
            mRenderer = new LiveWallRenderer(LiveWallService.this);
            mGLSurfaceView = new WallpaperGLSurfaceView(LiveWallService.this);
            // GLSurfaceView requires the client version to be set before setRenderer, which starts
            // its render thread.
            mGLSurfaceView.setEGLContextClientVersion(2);
            mGLSurfaceView.setRenderer(mRenderer);
            mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            // Starts paused; frames are drawn only after onVisibilityChanged(true) resumes the
            // view.
            mGLSurfaceView.onPause();

            sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sel = new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    x = event.values[0];
                    y = event.values[1];
                    z = event.values[2];

                    // Covers events that arrive after onDestroy has cleared mRenderer but before
                    // the listener is unregistered.
                    if (mRenderer != null) {
                        mRenderer.setSensorData(x, y, z);
                    }
                }
            };

            // Stays registered at game rate for the engine's lifetime; onDestroy unregisters it.
            sm.registerListener(sel, sensor, SensorManager.SENSOR_DELAY_GAME);

            // The single-argument constructor takes the service as its OnGestureListener.
            gestureScanner = new GestureDetector(LiveWallService.this);
            gestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }

                // Called once per double tap. NEW_TASK is required because a Service has no
                // activity task to start into.
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return false;
                }
            });


        }

        @Override
        public void onTouchEvent(MotionEvent event) {

            // Each touch goes to the renderer first, then to the detector that recognises double
            // taps, then to the base engine.
            if (mRenderer != null) {
                mRenderer.onTouchEvent(event);
            }
            gestureScanner.onTouchEvent(event);
            super.onTouchEvent(event);
        }

        @Override
        public void onDestroy() {

            super.onDestroy();
            // Teardown runs config cache, then GL thread, then renderer resources, and clears the
            // references before releasing the sensor.
            ConfigUtil.clearCache();
            mGLSurfaceView.onDestroy();
            mRenderer.onDestory(context);
            mGLSurfaceView = null;

            mRenderer = null;

            if (sm != null && sel != null) {
                sm.unregisterListener(sel);
            }

        }


        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                     float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                mGLSurfaceView.onResume();
                Log.e("shuffle", "onVisibilityChanged: onResume--");
            } else {
                // Pausing keeps the GL thread idle while the wallpaper is hidden; the renderer's
                // switch counting is halted as well.
                mGLSurfaceView.onPause();
                Log.e("shuffle", "onVisibilityChanged: onPause");
                mRenderer.stopSwitchCounting();
            }
        }

        /** GLSurfaceView that draws onto the wallpaper engine's surface. */
        private final class WallpaperGLSurfaceView extends GLSurfaceView {
            public WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView subscribes to surface creation, resize and destruction through
                // getHolder(), so returning the engine's holder routes those events, and the
                // frames, to the wallpaper surface.
                return getSurfaceHolder();
            }

            public void onDestroy() {
                // The view is never attached to a window, so onDetachedFromWindow is called
                // directly to stop its render thread.
                super.onDetachedFromWindow();
            }
        }
    }
}
