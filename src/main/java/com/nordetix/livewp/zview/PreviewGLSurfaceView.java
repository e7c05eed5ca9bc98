/*
 * Shows a live-wallpaper preview on a GL surface and forwards touches, effect-item clicks,
 * background changes and zip saving to a LiveWallRenderer. The first initData call creates the
 * renderer and installs it with continuous rendering. Until then, every forwarding method and the
 * pause and resume wrappers do nothing. onSurfaceDestory runs the view's detach handling and drops
 * the renderer reference.
 */
package com.nordetix.livewp.zview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordetix.livewp.bean.EditEffectData;
import com.nordetix.livewp.fragment.diy.EditAllScreenFragment;
import com.nordetix.livewp.fragment.diy.EditTouchFragment;
import com.nordetix.livewp.renderer.LiveWallRenderer;

public class PreviewGLSurfaceView extends GLSurfaceView implements EditAllScreenFragment.OnAllScreenItemClickListener, EditTouchFragment.OnTouchItemClickListener{

	private Context mContext;
	private LiveWallRenderer mRenderer;
	
	public PreviewGLSurfaceView(Context context) {
		super(context);
		init(context);
	}

	public PreviewGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		// An OpenGL ES 2.0 context is requested here, before any setRenderer call, as
		// GLSurfaceView requires.
		setEGLContextClientVersion(2);
	}
	
	public void initData(String renderName, boolean isDownload) {
		// The renderer is created and installed only once; later calls only request a frame.
		if (mRenderer == null) {
			mRenderer = new LiveWallRenderer(mContext, renderName, isDownload);
			setRenderer(mRenderer);  
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
		requestRender();
	}
	
	/**
	 * Same as the other overload, but the renderer is built from a wallpaper type instead of a
	 * download flag.
	 */
	public void initData(String renderName, int wallPaperType) {
		if(mRenderer == null) {
			mRenderer = new LiveWallRenderer(mContext, renderName, wallPaperType);
			setRenderer(mRenderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
		requestRender();
	}
	
	public void saveZip(String dir) {
		if (mRenderer != null) {
			mRenderer.saveZip(dir);
		}
	}
	
	public void setBgPath(String path) {
		if (mRenderer != null) {
			mRenderer.setBgPath(path);
		}
	}
	
	public void onSurfacePause() {
		// Before initData no renderer has been set, so pausing or resuming the GL thread is
		// skipped.
		if (mRenderer != null) {
			onPause();
		}
	}
	
	public void onSurfaceResume() {
		if (mRenderer != null) {
			onResume();
		}
	}
	
	public void onSurfaceDestory() {
		// Calls the GLSurfaceView detach handling directly instead of waiting for the view to
		// leave its window.
		onDetachedFromWindow();
		mRenderer = null;
	}
	
	public LiveWallRenderer getRender(){
		return mRenderer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event goes to the renderer first, and the default view handling then decides the
		// return value.
		if (mRenderer != null) {
			mRenderer.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void OnAllScreenItemClick(EditEffectData editEffectData) {
		if (mRenderer != null) {
			mRenderer.OnAllScreenItemClick(editEffectData);
		}
	}
	
	@Override
	public void OnTouchItemClick(EditEffectData editEffectData) {
		if (mRenderer != null) {
			mRenderer.OnTouchItemClick(editEffectData);
		}
	}
}
