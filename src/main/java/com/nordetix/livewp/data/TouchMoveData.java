/*
 * Keeps the animation state of one sprite created by a touch: a rectangle sized from a scaled
 * width and height, a texture id, and phase counters for movement and rotation. Callers first set
 * amplitudes and steps through the init methods, then call the translate and rotate getters once
 * per frame. Each getter call also advances its own counter, so two calls in one frame double the
 * speed. X and Y follow a sine of their phase, Z grows linearly, and the rotation follows the mode
 * passed in.
 */
package com.nordetix.livewp.data;

import android.content.Context;
import android.graphics.RectF;

import com.nordetix.livewp.utils.ScaleBitmap;
import com.nordetix.livewp.utils.WindowScaleUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.OpenGLUtils;
import com.nordetix.livewp.utils.op.RectUtil;

import java.util.Random;

public class TouchMoveData {
	private float maxTranslateX;
	private float maxTranslateY;
	private float maxTranslateZ;

	private float moveIncreateX;
	private float moveIncreateY;
	private float moveIncreateZ;

	/**
	 * -1 means no texture is loaded yet; both setTextureIds overloads reset it to -1 before trying
	 * a load.
	 */
	private int textureId=-1;

	private float moveAngleX=0.0f; 
	private float moveAngleY=0.0f; 
	private float moveAngleZ=0.0f; 
	private float translateZ=0.0f; 

	private float axis_x=0.f;
	private float axis_y=0.f;
	private float axis_z=1.f;
	private float rotateAngle=0.0f;
	private float maxAngle=0f;

	private float rotateAngleIncreate=0f;
	private int rotateType=Rotatetype.ROTATETYPE_CLOSE;

	private float startTime=0;

	private float moveHorizontal;
	private float moveVertical;
	private RectF rect;

	Random random;
	private Context mContext;

	/**
	 * Width and height are rescaled by the window scale before the rectangle is built; a rectType
	 * not matched by any case falls through to the centered rectangle.
	 */
	public TouchMoveData(Context mContext, int w,int h,int rectType){
		this.mContext=mContext;
		float scale= WindowScaleUtil.getScale(mContext);
		random=new Random();
		w= (int) WindowScaleUtil.getValue(scale, w);
		h=(int) WindowScaleUtil.getValue(scale, h);
		switch (rectType) {
		case RectType.CENTER:
			rect=RectUtil.getCenterRect(mContext, w, h);
			break;
		case RectType.INLEFT:
			rect=RectUtil.getCenterRect(mContext, w, h);
			break;
		case RectType.INTOP:
			rect=RectUtil.getCenterRect_inTop(mContext, w, h);
			break;
		case RectType.INRIGHT:
			rect=RectUtil.getCenterRect(mContext, w, h);
			break;
		case RectType.INBUTTOM:
			rect=RectUtil.getCenterRect_inButtom(mContext, w, h);
			break;
		case RectType.INLEFT_TOP:
			rect=RectUtil.getCenterRect_inLeft_Top(mContext, w, h);
			break;
		case RectType.INRIGHT_TOP:
			rect=RectUtil.getCenterRect_inRight_Top(mContext, w, h);
			break;
		default:
			rect=RectUtil.getCenterRect(mContext, w, h);
			break;
		}
	}

	public static class RectType{
		public static final int CENTER=0;
		public static final int INLEFT=1;
		public static final int INTOP=2;
		public static final int INRIGHT=3;
		public static final int INBUTTOM=4;
		public static final int INLEFT_TOP=5;
		public static final int INRIGHT_TOP=6;
	}

	public void initTranslateX(float maxtranslate,float increate){
		this.maxTranslateX=maxtranslate;
		this.moveIncreateX=increate;
	}
	public void initTranslateY(float maxtranslate,float increate) {
		this.maxTranslateY=maxtranslate;
		this.moveIncreateY=increate;
	}
	public void initTranslateZ(float maxtranslate,float increate) {
		this.maxTranslateZ=maxtranslate;
		this.moveIncreateZ=increate;

	}
	public void initRotationAxis(float x,float  y,float z){
		axis_x=x;
		axis_y=y;
		axis_z=z;

	}
	public float getTranslateX() {
		// The offset is computed from the phase before it is stepped, so the first call returns 0.
		// With increate 5 the phase moves 0.05 rad per call, so one full swing takes about 126
		// calls.
		final float x=(float) (maxTranslateX*Math.sin(moveAngleX));

		moveAngleX+=moveIncreateX/100.0f;
		// The phase is in radians: one sine period (2 pi) is taken off once it passes one, so it
		// cannot grow without bound and the offset goes on smoothly.
		if(moveAngleX>2*Math.PI){
			moveAngleX-=2*Math.PI;
		}
		return x ;
	}
	public float getTranslateY() {

		final float y= (float) (maxTranslateY*Math.sin(moveAngleY));


		moveAngleY+=moveIncreateY/100.0f;
		if(moveAngleY>2*Math.PI){
			moveAngleY-=2*Math.PI;
		}
		return y;
	}

	public float getTranslateZ() {

		// The increment is added before returning, so the first call already returns
		// moveIncreateZ; the value has no bound or wrap.
		translateZ+=moveIncreateZ;

		return translateZ;
	}

	public float getAxisX() {
		axis_x+=0.75f;

		return axis_x;
	}
	public float getAxisY() {
		axis_y+=0.000f;
		return axis_y;
	}
	public float getAxisZ() {
		axis_z+=1.0f;
		return axis_z;
	}


	/**
	 * minAngle becomes the starting value of rotateAngle: a sine phase in radians for shake mode,
	 * and an angle in degrees for increate mode.
	 */
	public void initRotate(float maxAngle,float minAngle,float increate,int type){

		this.maxAngle=maxAngle;
		this.rotateAngle=minAngle;
		this.rotateAngleIncreate=increate;
		this.rotateType=type;
	}
	/**
	 * The mode comes from the argument, not from the stored rotateType. An unknown type returns 0
	 * and leaves the phase unchanged.
	 */
	public float getRotateAngle(int type){
		float angle=0f;
		switch (type) {

		case Rotatetype.ROTATETYPE_SHAKE:
			angle= (float) (maxAngle*Math.sin(rotateAngle));
			rotateAngle+=rotateAngleIncreate;
			// A sine phase in radians, so it wraps by one period (2 pi), not at 360.
			if(rotateAngle>2*Math.PI){
				rotateAngle-=2*Math.PI;
			}
			break;
		case Rotatetype.ROTATETYPE_INCREATE:
			// The step comes before the check, so with increate 2 a value of 358 returns 360 and
			// the next call resets to 0. The check is only against the upper bound.
			rotateAngle+=rotateAngleIncreate;
			if(rotateAngle>360.0f){
				rotateAngle=0.0f;
			}
			angle=rotateAngle;
			break;
		case Rotatetype.ROTATETYPE_CLOSE:
			angle=0.0f;
			break;
		}


		return angle;
	}

	public static class Rotatetype{
		public static final int ROTATETYPE_CLOSE=0;
		public static final int ROTATETYPE_SHAKE=1;
		public static final int ROTATETYPE_INCREATE=2;
	}
	
	
	public int getRotateType() {
		return rotateType;
	}

	public void setRotateType(int rotateType) {
		this.rotateType = rotateType;
	}

	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	public float getMaxTranslate() {
		return maxTranslateX;
	}

	public void setMaxTranslate(float maxTranslate) {
		this.maxTranslateX = maxTranslate;
	}

	public float getMoveHorizontal() {
		return moveHorizontal;
	}

	public void setMoveHorizontal(float moveHorizontal) {
		this.moveHorizontal = moveHorizontal;
	}

	public float getMoveVertical() {
		return moveVertical;
	}

	public void setMoveVertical(float moveVertical) {
		this.moveVertical = moveVertical;
	}

	public RectF getRect() {
		return rect;
	}

	public void setRect(RectF rect) {
		this.rect = rect;
	}

	public int getTextureId() {
		return textureId;
	}

	public void setTextureId(int textureId) {
		this.textureId = textureId;
	}

	public float getStartTime() {
		return startTime;
	}

	public void setStartTime(float startTime) {
		this.startTime = startTime;
	}
	/**
	 * A random resource id is picked and decoded through ScaleBitmap with 1080 as its size
	 * argument. The texture id that OpenGLUtils.loadTexture returns replaces any earlier one.
	 */
	public void setTextureIds(int[] textures){
		textureId=-1;
		if(textures!=null&&textures.length>0){

			final int size=textures.length;
			final int position=random.nextInt(size);
			int texture=textures[position];
			this.textureId=OpenGLUtils.loadTexture(
					ScaleBitmap.getResourceBitmap(mContext.getResources(), texture,1080), -1);
		}

	}
	/**
	 * Works like the resource overload, but the texture is named by string and loaded through
	 * ConfigUtil using fileName and the download flag.
	 */
	public void setTextureIds(Context context, String fileName, String[] textures,int download){
		textureId=-1;
		if(textures!=null&&textures.length>0){

			final int size=textures.length;
			final int position=random.nextInt(size);
			String texture=textures[position];
			this.textureId=OpenGLUtils.loadTexture(
					ConfigUtil.loadBitmap(context,fileName,texture,download) , -1);
		}

	}


}
