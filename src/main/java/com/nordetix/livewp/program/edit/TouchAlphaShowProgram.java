/*
 * Places a fading sprite at each touch-down point and draws it on every frame. Touches do not
 * build the sprite directly. Each one queues a task, and drawFrame runs the queued tasks before
 * drawing, so the bitmap load and program creation happen wherever drawFrame is called. Sprites
 * live in alphaChangePrograms, which is capped at maxSize by dropping the oldest. setAttrData must
 * be called first, or touches are ignored.
 */
package com.nordetix.livewp.program.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.AlphaChangeAttr;
import com.nordetix.livewp.program.AlphaChangeForTouchProgram;
import com.nordetix.livewp.utils.WindowScaleUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.RectUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class TouchAlphaShowProgram extends TouchProgram {
	private AlphaChangeAttr alphaChangeAttr;
	private float mRatio;
	private int wallpaperType;
	private Context mContext = null;
	private ArrayList<AlphaChangeForTouchProgram> alphaChangePrograms = new ArrayList<AlphaChangeForTouchProgram>();
	/**
	 * Upper bound on live sprites; with 1, each new touch replaces the previous sprite.
	 */
	private int maxSize = 1;
	/**
	 * Filled by touch handling through addTaskOnDraw and drained at the start of drawFrame, always
	 * under its own lock.
	 */
	private Queue<Runnable> addTaskOnDraw = new LinkedList<Runnable>();
	public TouchAlphaShowProgram(Context context) {
		super(context, R.raw.vertex_shader_drawbitmap,R.raw.fragment_shader_drawbitmap);
		mContext = context;
	}
	
	public void setWallpaperType(int type){
		wallpaperType = type;
	}
	

	@Override
	public void onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			final float x = event.getX();
			final float y = event.getY();
			addProgram(x,y);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean isOnTouch(MotionEvent event) {
		return false;
	}

	@Override
	public void initMatrix(float mRatio) {
		// The stored ratio is also applied to sprites created later in addProgram, not just to the
		// existing ones.
		this.mRatio = mRatio;
		if (alphaChangePrograms!=null) {
			for (int i = 0; i < alphaChangePrograms.size(); i++) {
				AlphaChangeForTouchProgram program = alphaChangePrograms.get(i);
				program.initMatrix(mRatio);
			}
		}
	}
	
	public void setAttrData(AlphaChangeAttr data){
		this.alphaChangeAttr = data;
	}

	@Override
	public RectF getSourceRect() {
		return null;
	}
	
	private void addProgram(final float x,final float y){
		if (alphaChangeAttr == null) {
			return;
		}
		addTaskOnDraw(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bitmap = ConfigUtil.loadBitmap(mContext, "", alphaChangeAttr.getTexture(),wallpaperType);
				AlphaChangeForTouchProgram program = new AlphaChangeForTouchProgram(mContext);
				program.initMatrix(mRatio);
				program.setTexture(bitmap);
				float startX = 0;
				float startY = 0;
				// The rect is centred on the touch point. For example, width 100, height 60, scale
				// 2 and touch (500,400) give a 200x120 rect starting at (400,340). If both sizes
				// are zero, the sprite keeps its own default vertices.
				if (alphaChangeAttr.getWidth() >0 || alphaChangeAttr.getHeight()>0) {
					float scale = WindowScaleUtil.getScale(mContext);
					startX = x - alphaChangeAttr.getWidth() *scale /2;
					startY = y - alphaChangeAttr.getHeight()* scale/2;
					program.updateVertex(RectUtil.getAnywhereRect(mContext, alphaChangeAttr.getWidth() *scale, alphaChangeAttr.getHeight()*scale, startX, startY));
				}
				
				float maxAlphaValue = alphaChangeAttr.getMaxAlphaValue();
				float minAlphaValue = alphaChangeAttr.getMinAlphaValue();
				float alphaIncreate = alphaChangeAttr.getAlphaIncreate();
				float alphaIncreateRate = alphaChangeAttr.getAlphaIncreateRate();
				// A zero from the attributes means "not set" and leaves the program's default in
				// place, so zero can never be configured for these four values.
				if (maxAlphaValue!=0) {
					program.setMaxAlphaValue(maxAlphaValue);
				}
				if (minAlphaValue!=0) {
					program.setMinAlphaValue(minAlphaValue);
				}
				if (alphaIncreate!=0) {
					program.setAlphaIncreate(alphaIncreate);
				}
				if (alphaIncreateRate!=0) {
					program.setAlphaIncreateRate(alphaIncreateRate);
				}
				if (alphaChangePrograms!=null) {
					synchronized(alphaChangePrograms){
						alphaChangePrograms.add(program);
						// Because add happens before this check, at most one sprite is removed per
						// task.
						if (alphaChangePrograms.size()>maxSize) {
							// The dropped sprite's texture and GL program are freed here, on the GL thread.
							AlphaChangeForTouchProgram dropped = alphaChangePrograms.remove(0);
							dropped.setTexture(null);
							GLES20.glDeleteProgram(dropped.program);
						}
					}
				}
			}
		});
	}

	
	public void addTaskOnDraw(Runnable task) {
		synchronized (addTaskOnDraw) {
			addTaskOnDraw.add(task);
		}
	}
	@Override
	public float[] getFinalMatrix() {
		return new float[0];
	}

	@Override
	public void drawFrame() {
		if (alphaChangePrograms != null) {
			
				//处理任务
				synchronized (addTaskOnDraw) {
					// Tasks run while the queue lock is held, so threads calling addTaskOnDraw
					// wait until the whole queue is drained.
					while (addTaskOnDraw.size() > 0) {
						addTaskOnDraw.poll().run();
					}
				}
				//绘制信息
				synchronized(alphaChangePrograms){
					for (int i = 0; i < alphaChangePrograms.size(); i++) {
						AlphaChangeForTouchProgram program = alphaChangePrograms.get(i);
						program.drawFrame();
					}
				}
		}
	}

}
