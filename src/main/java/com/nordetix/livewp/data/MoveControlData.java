/*
 * Holds the motion state for one textured sprite: a screen rectangle chosen at construction,
 * sine-based X and Y sway, a Z offset that keeps accumulating, and a rotation that is off,
 * swinging or steadily increasing. Each translate and rotate getter both returns a value and
 * advances its phase, so each is meant to be read once per frame. Setup goes through the init
 * methods after construction. The texture is picked at random from a list of drawable ids or named
 * bitmaps and uploaded through OpenGLUtils.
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

public class MoveControlData {
	
	
	
	/**
	 * 摇晃 z轴移动 显示在某个位置 位置选择
	 */
	
	
	
	private float maxTranslateX;
	/**
	 * Amplitude and per-call step for the X sway; getTranslateX divides the step by 100 before
	 * adding it to the phase. Y has the same pair below.
	 */
	private float moveIncreateX;
	
	private float maxTranslateY;
	private float moveIncreateY;
	
	
	
	private float maxTranslateZ;
	private float moveIncreateZ;
	
	/**
	 * moveAngleX and moveAngleY are phases fed to Math.sin, so they are read as radians; both
	 * start at 0.
	 */
	private float moveAngleX = 0;
	private float moveAngleY = 0;
	private float moveAngleZ = 0;
	
	/**
	 * Running Z offset, grown by moveIncreateZ on every getTranslateZ call with no bound.
	 */
	private float translateZ = 0;
	
	
	private float axis_x = 0;	
	private float axis_y = 0;
	private float axis_z = 1;
	
	
	
	/**
	 * rotateAngle is the current phase or angle for getRotateAngle and moves by
	 * rotateAngleIncreate per call; maxAngle is the amplitude used only in shake mode.
	 */
	private float rotateAngle = 0;
	private float maxAngle = 0;
	private float rotateAngleIncreate = 0;
	
	
	
	private float moveHorizontal;
	private float moveVertical;
	private RectF rect;
	private int textureId;
	
	
	/**
	 * Defaults to closed, so getRotateAngle with this type yields 0 until initRotate or
	 * setRotateType changes it.
	 */
	private int rotateType = Rotatetype.ROTATETYPE_CLOSE;
	
	/**
	 * Used only to choose which texture from a list gets loaded.
	 */
	Random random;
	private Context mContext;
	public MoveControlData(Context context, int width, int hight, int rectType) {
		mContext = context;
		float scale = WindowScaleUtil.getScale(mContext);
		random = new Random();
		
		// Sizes are rescaled by the window scale factor, and the int cast drops any fraction
		// before RectUtil places the rect.
		width = (int)WindowScaleUtil.getValue(scale, width);
		hight = (int)WindowScaleUtil.getValue(scale, hight);
		// INLEFT, INRIGHT, CENTER and any unknown value all get the same centered rect; only the
		// top, bottom and corner types use their own placement.
		switch (rectType) {
		case MoveControlData.RectType.INLEFT_TOP:
			rect = RectUtil.getCenterRect_inLeft_Top(mContext, width, hight);
			break;
		case MoveControlData.RectType.INRIGHT_TOP:
			rect = RectUtil.getCenterRect_inRight_Top(mContext, width, hight);
			break;
		case MoveControlData.RectType.INTOP:
			rect = RectUtil.getCenterRect_inTop(mContext, width, hight);
			break;
		case MoveControlData.RectType.INBUTTOM:
			rect = RectUtil.getCenterRect_inButtom(mContext, width, hight);
			break;
		case MoveControlData.RectType.CENTER:
			rect = RectUtil.getCenterRect(context,width,hight);
			break;
		case MoveControlData.RectType.INLEFT:
			rect = RectUtil.getCenterRect(context,width,hight);
			break;
		case MoveControlData.RectType.INRIGHT:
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
		// The value is taken before the phase moves, so the first call returns 0. With
		// maxTranslateX 20 and moveIncreateX 5, the phase grows by 0.05 per call and the second
		// call returns 20 * sin(0.05), about 1.0.
		float x = (float)(maxTranslateX * Math.sin(moveAngleX));
		moveAngleX +=   moveIncreateX/100 ;
		// Resetting once the phase passes 360 keeps the float from growing without end.
		if(moveAngleX > 360){
			moveAngleX = 0;
		}
		return x;
		
	}
	
	public float getTranslateY(){
		
	    float y = (float)(maxTranslateY * Math.sin(moveAngleY));
		moveAngleY +=   moveIncreateY/100 ;
		if(moveAngleY > 360){
			moveAngleY = 0;
		}
		return y;
	}
	
	public float getTranslateZ(){
		// Adds before returning, so the first call yields moveIncreateZ itself; a negative step
		// makes the offset ever more negative.
		translateZ += moveIncreateZ;
		return translateZ ;
	}
	
	public float getAxisX(){
		// Each call shifts the axis component by 0.75 and returns the new value, so repeated reads
		// keep changing it.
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
	 * Switches on the argument, not the stored field, so callers pass the type they want, such as
	 * getRotateType(). Any value other than the three constants returns 0.
	 */
	public float getRotateAngle(int rotateType) {
		float z = 0;
		switch (rotateType) {
			case Rotatetype.ROTATETYPE_CLOSE:
				z =0;
				break;
			case Rotatetype.ROTATETYPE_SHAKE:
				  // Shake returns the sine of the phase before it advances, so the output stays
				  // within plus or minus maxAngle.
				  z = (float) (maxAngle * Math.sin(rotateAngle));
				  rotateAngle +=  rotateAngleIncreate ;
					if(rotateAngle > 360){
						rotateAngle = 0;
					}
				  break;
			case Rotatetype.ROTATETYPE_INCREATE:
				   // Increase mode advances first and returns the new angle. With step 1.5 from 0,
				   // calls return 1.5, 3.0 and so on up to 360; the next step reaches 361.5, is
				   // reset, and returns 0.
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

	public void setTextureIds(int[] textureDrableIds) {
		// textureId is set to -1 up front, so a null or empty list leaves -1 rather than the
		// previous texture.
		textureId = -1;
		if(textureDrableIds!=null && textureDrableIds.length>0){
			int length = textureDrableIds.length;
			// Uniform random choice among the ids; every call picks again and calls loadTexture
			// again.
			int index = random.nextInt(length);
			int bitmapId = textureDrableIds[index];
			textureId = OpenGLUtils.loadTexture(ScaleBitmap.getResourceBitmap(mContext.getResources(),bitmapId,1080),-1);
		}		
	}


	public void setTextureIds(Context context,String wpname,String[] textureDrableName,int isDownload) {
		// Same random pick as the id version, but the bitmap comes from ConfigUtil by wallpaper
		// name and download flag.
		textureId = -1;
		if(textureDrableName!=null && textureDrableName.length>0){
			int length = textureDrableName.length;
			int index = random.nextInt(length);
			String bitmapName = textureDrableName[index];
			textureId = OpenGLUtils.loadTexture(ConfigUtil.loadBitmap(context, wpname, bitmapName,isDownload),-1);
		}
		
	}
	
	
	
	
}
