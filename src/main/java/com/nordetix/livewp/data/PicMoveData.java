/*
 * Holds the motion state for one picture quad: a rectangle placed on screen at construction,
 * sine-based X and Y sway, an accumulating Z offset, and a rotation that is off, swinging or
 * steadily increasing. The translate and rotate getters both return a value and advance their
 * phase, so each is meant to be read once per frame. Setup goes through the init methods after
 * construction. The texture id is only stored here; the caller supplies it through setTextureId.
 */
package com.nordetix.livewp.data;

import android.content.Context;
import android.graphics.RectF;

import com.nordetix.livewp.utils.WindowScaleUtil;
import com.nordetix.livewp.utils.op.RectUtil;

public class PicMoveData {



	/**
	 * 摇晃 z轴移动
	 */



	private float maxTranslateX;
	/**
	 * Sway amplitude and raw step for X; getTranslateX divides the step by 100 before adding it to
	 * the phase.
	 */
	private float moveIncreateX;

	private float maxTranslateY;
	private float moveIncreateY;



	private float maxTranslateZ;
	private float moveIncreateZ;

	/**
	 * X and Y phases go into Math.sin as radians and start at 0.
	 */
	private float moveAngleX = 0;
	private float moveAngleY = 0;
	private float moveAngleZ = 0;

	/**
	 * Accumulated Z position; it grows by moveIncreateZ per read and nothing here resets it.
	 */
	private float translateZ = 0;


	private float axis_x = 0;
	private float axis_y = 0;
	private float axis_z = 1;



	private float rotateAngle = 0;
	private float maxAngle = 0;
	private float rotateAngleIncreate = 0;



	private float moveHorizontal;
	private float moveVertical;
	private RectF rect;
	private int textureId;


	/**
	 * Starts closed, so rotation yields 0 until initRotate sets a type.
	 */
	private int rotateType = Rotatetype.ROTATETYPE_CLOSE;



	public PicMoveData(Context context,int width,int hight,int rectType) {
		float scale = WindowScaleUtil.getScale(context);
		// Width and height are scaled to the window, and the cast truncates fractions.
		width = (int)WindowScaleUtil.getValue(scale, width);
		hight = (int)WindowScaleUtil.getValue(scale, hight);
		switch (rectType) {
			case PicMoveData.RectType.INLEFT_TOP:
				rect = RectUtil.getCenterRect_inLeft_Top(context, width, hight);
				break;
			case PicMoveData.RectType.INRIGHT_TOP:
				rect = RectUtil.getCenterRect_inRight_Top(context, width, hight);
				break;
			case PicMoveData.RectType.INTOP:
				rect = RectUtil.getCenterRect_inTop(context, width, hight);
				break;
			case PicMoveData.RectType.INBUTTOM:
				rect = RectUtil.getCenterRect_inButtom(context, width, hight);
				break;
			case PicMoveData.RectType.CENTER:
				rect = RectUtil.getCenterRect(context,width,hight);
				break;
			// Left and right placement use the same centered rect as CENTER.
			case PicMoveData.RectType.INLEFT:
				rect = RectUtil.getCenterRect(context,width,hight);
				break;
			case PicMoveData.RectType.INRIGHT:
				rect = RectUtil.getCenterRect(context,width,hight);
				break;
			default:
				rect = RectUtil.getCenterRect(context,width,hight);
				break;
		}




	}



	public void initTranslateX(float maxTranslateX,float moveIncreate){
		this.maxTranslateX = maxTranslateX;
		this.moveIncreateX = moveIncreate;
	}

	public void initTranslateY(float maxTranslateY,float moveIncreate){
		this.maxTranslateY = maxTranslateY;
		this.moveIncreateY = moveIncreate;
	}


	public void initTranslateZ(float maxTranslateZ,float moveIncreateZ){
		this.maxTranslateZ = maxTranslateZ;
		this.moveIncreateZ = moveIncreateZ;
	}

	public void initRotationAxis(float x,float y,float z){
		axis_x= x;
		axis_y= y;
		axis_z=z;
	}

	public float getTranslateX(){
		// Uses the phase from before this call, so the first result is 0; with moveIncreateX 10,
		// the phase then steps by 0.1 per call.
		float x = (float)(maxTranslateX * Math.sin(moveAngleX));
		moveAngleX +=   moveIncreateX/100 ;
		if(moveAngleX > 360){
			moveAngleX = 0;
		}
		return x;

	}

	public float getTranslateY(){

		float y = (float)(maxTranslateY * Math.sin(moveAngleY));
		// The reset past 360 bounds the phase; because the step is fractional, it happens on
		// whichever call first exceeds 360.
		moveAngleY +=   moveIncreateY/100 ;
		if(moveAngleY > 360){
			moveAngleY = 0;
		}
		return y;
	}

	public float getTranslateZ(){
		// The first call returns moveIncreateZ; after n calls the result is n times the step.
		translateZ += moveIncreateZ;
		return translateZ ;
	}

	public float getAxisX(){
		// Returns the axis component after adding 0.75, so the value changes on every read.
		axis_x += 0.75f;
		return axis_x;
	}

	public float getAxisY(){
		axis_y += 0.f;
		return axis_y;
	}

	public float getAxisZ(){
		axis_z += 1;
		return axis_z;
	}



	public void initRotate(float maxAngle,float rotateAngle,float rotateAngleIncreate,int roatetype) {
		this.maxAngle = maxAngle;
		this.rotateAngle = rotateAngle;
		this.rotateAngleIncreate = rotateAngleIncreate;
		this.rotateType = roatetype;
	}

	/**
	 * Switches on the argument rather than the stored type; unknown values fall through and give
	 * 0.
	 */
	public float getRotateAngle(int rotateType) {
		float z = 0;
		switch (rotateType) {
			case Rotatetype.ROTATETYPE_CLOSE:
				z =0;
				break;
			case Rotatetype.ROTATETYPE_SHAKE:
				  // Swing mode keeps the output between -maxAngle and maxAngle.
				  z = (float) (maxAngle * Math.sin(rotateAngle));
				  rotateAngle +=  rotateAngleIncreate ;
					if(rotateAngle > 360){
						rotateAngle = 0;
					}
				  break;
			case Rotatetype.ROTATETYPE_INCREATE:
				   // Increase mode returns the angle after the step and wraps to 0 once it passes
				   // 360.
				   rotateAngle +=  rotateAngleIncreate ;
					if(rotateAngle > 360){
						rotateAngle = 0;
					}
				 z = rotateAngle;

			break;
		}
		return z;
	}



	public static class RectType{
		public static final int INLEFT = 1;
		public static final int INRIGHT = 3;
		public static final int CENTER = 0;
		public static final int INTOP = 2;
		public static final int INBUTTOM = 4;
		public static final int INLEFT_TOP = 5;
		public static final int INRIGHT_TOP = 6;
	}

	public static class Rotatetype{
		public static final int ROTATETYPE_SHAKE = 1;
		public static final int ROTATETYPE_INCREATE = 2;
		public static final int ROTATETYPE_CLOSE = 0;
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


	


	
	
	
}
