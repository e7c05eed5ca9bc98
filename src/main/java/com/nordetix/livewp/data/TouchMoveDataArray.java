/*
 * Creates a TouchMoveData for each touch from a TouchMoveAttr configuration, and can export that
 * configuration as JSON and its textures as image files. setData must come first: until a detail
 * is set, getMoveControl1Data returns null and writeTexture writes nothing. Texture ids are cached
 * per slot, indexed by each texture's position in the detail's texture-name array.
 */
package com.nordetix.livewp.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordetix.livewp.bean.TouchMoveAttr;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.OpenGLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class TouchMoveDataArray {
	private TouchMoveAttr moveControlAttr;
	private TouchMoveAttr.MoveControlAttrDetail mDetail;
	private int[] textureIds;
	int[] mTextures;
	private Context mContext;
	Random random;
	private String wallpaperName;
	private int isDownload;
	public TouchMoveDataArray(Context mContext){
		this.mContext=mContext;
		random=new Random();
	}

	/**
	 * Name and download flag are stored even when the attribute object is null; a null attr keeps
	 * the previous configuration.
	 */
	public void setData(String wallpaperName,TouchMoveAttr moveControlAttr,int isDownload){
		this.wallpaperName=wallpaperName;
		this.isDownload=isDownload;
		if(moveControlAttr==null){
			return;
		}
		this.moveControlAttr=moveControlAttr;
		this.mDetail=moveControlAttr.getMoveControlData();
		if(mDetail!=null){
			this.initTextureIdArray(mDetail.getTexture());
		}
	}





	/**
	 * write the json string to file
	 *@param outDir this is the directory that the file write
	 **/
	public void writeJsonString(String outDir,String defaultFileItem){
		if(moveControlAttr==null){
			return;
		}
		String str;
		// The flag is forced to true only while serializing and then restored. The JSON therefore
		// always records download as true, while the in-memory object keeps its value.
		boolean download = moveControlAttr.isDownload();
		moveControlAttr.setDownload(true);
		str = GsonUtil.objectToJson(moveControlAttr);
		moveControlAttr.setDownload(download);
		File file=new File(outDir,defaultFileItem);
		// A write failure is only printed; the caller gets no signal.
		try {
			FileUtil.writeSdcardFile(file.getAbsolutePath(), str);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * write the texture bitmaps to files
	 *@param outDir this is the directory that the files write
	 **/

	public void writeTexture(Context mContext,String outDir) {
		if(moveControlAttr==null||mDetail==null){
			return;
		}
		String[] textures=mDetail.getTexture();
		if(textures==null){
			return;

		}
		// Each texture name is reused as its output file name inside outDir.
		for(int i=0;i<textures.length;i++){
			String texture= textures[i];
			Bitmap bm=ConfigUtil.loadBitmap(mContext,wallpaperName,texture,isDownload);
			writeBitmap(outDir,texture,bm);
		}
	}


	/**
	 * write the bmp to file
	 *@param outDir this is the directory that the file write
	 **/
	public void writeBitmap(String outDir,String out_name,Bitmap bm) {
		FileOutputStream outfile=null;
		try {
			File out=new File(outDir, out_name);
			Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
			// Only a lowercase ".jpg" suffix gives JPEG; any other name, ".jpeg" and ".JPG"
			// included, is written as PNG. Both use quality 100.
			if(out_name.endsWith(".jpg")){
				compressFormat = Bitmap.CompressFormat.JPEG;
			}
			outfile=new FileOutputStream(out);
			bm.compress(compressFormat, 100, outfile);
		} catch (IOException e) {	
			e.printStackTrace();
		} finally{
			// The stream is closed whether or not compression succeeded.
			if(outfile!=null){
				try {
					outfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}





	public void setTextures(int[] textures){
		this.mTextures=textures;
	}
	/**
	 * -1 marks a slot not yet loaded. A null or empty array leaves any earlier cache in place. The
	 * cache length must match the array later passed to getTextureIds, because slots are indexed
	 * by position.
	 */
	public void initTextureIdArray(String[] textures){
		if(textures!=null&&textures.length>0){

			textureIds=new int[textures.length];
			for(int i=0;i<textureIds.length;i++){
				textureIds[i]=-1;
			}
		}
	}
	public int getTextureIds(Context context,String fileName,String[] textures,int download){
		int textureId=-1;
		if(textures!=null&&textures.length>0){

			final int size=textures.length;
			final int position=random.nextInt(size);
			String texture=textures[position];
			if(textureIds==null){
				// no cache array: load without caching
				textureId=OpenGLUtils.loadTexture(
						ConfigUtil.loadBitmap(context,fileName,texture,download) , -1);

			}else{
				// On a hit the cached id is reused. A load that returned -1 stays -1, so that slot
				// is loaded again on the next call.
				if(textureIds[position]!=-1){
					textureId=textureIds[position];
				}else{
					this.textureIds[position]=OpenGLUtils.loadTexture(
							ConfigUtil.loadBitmap(context,fileName,texture,download) , -1);
					textureId=this.textureIds[position];
				}
			}
		}
		return textureId;
	}

	public TouchMoveData getMoveControl1Data(Context mContext,float screenX,float screenY,float time) {
		TouchMoveData touchInfo=null;
		if(mDetail!=null){

			final int screenWidth=DensityUtil.getWindowWidth(mContext);
			final int screenHegith=DensityUtil.getWindowHeigth(mContext);
			// The size is the base plus a random share of the random range, truncated. For
			// example, width 100, widthRandom 40 and nextFloat 0.5 give 120.
			final int objectWidth=(int) (mDetail.getWidth()+random.nextFloat()*mDetail.getWidthRandom());
			final int objectHeight=(int) (mDetail.getHeight()+random.nextFloat()*mDetail.getHeightRandom());
			touchInfo=new TouchMoveData(mContext,objectWidth,objectHeight,TouchMoveData.RectType.CENTER);
			touchInfo.setStartTime(time);
			touchInfo.setTextureId(this.getTextureIds(mContext,wallpaperName,mDetail.getTexture(),isDownload));
			// The touch point is taken relative to the screen center: x 540 on a 1080-wide screen
			// gives 0. Y is negated because screen y grows downward while the vertical offset is
			// meant to grow upward.
			touchInfo.setMoveHorizontal(CoordinateConvert.toGLWidth(screenX-screenWidth/2));
			touchInfo.setMoveVertical(-CoordinateConvert.toGLHeight(screenY-screenHegith/2));
			// A random sign is chosen for the rotation step. Case 0 gives a step in [B, A+B), case
			// 1 its negative; maxAngle and the start angle are both 0.
			switch(getRandom()%2){
			case 0:
				touchInfo.initRotate(0, 0,random.nextFloat()*mDetail.getRotateAngleIncreateA()+mDetail.getRotateAngleIncreateB(), 
						mDetail.getRotateType());
				break;
			case 1:
				touchInfo.initRotate(0, 0, -random.nextFloat()*mDetail.getRotateAngleIncreateA()-mDetail.getRotateAngleIncreateB(),
						mDetail.getRotateType());
				break;
			}
			// The amplitude falls in [-max/2, max/2), so the sideways swing can start in either
			// direction.
			touchInfo.initTranslateX((random.nextFloat()-0.5f)*mDetail.getMaxTranslateX(), mDetail.getMoveIncreateX());
			touchInfo.initTranslateY((random.nextFloat()-0.5f)*mDetail.getMaxTranslateY(), mDetail.getMoveIncreateY());
		}
		return touchInfo;
	}
	public int getRandom(){
		return random.nextInt(2);
	}


	public float getWidthOutScreenData(float dat) {
		// The value is pushed 270 dp further from zero; 0 itself counts as negative and becomes
		// -270 dp.
		if(dat>0){
			dat+=DensityUtil.dip2px(mContext, 270);
		}else{
			dat-=DensityUtil.dip2px(mContext, 270);
		}
		return dat;
	}

	public float getHeightOutScreenData(float dat) {
		// Same rule as the width variant, but with 400 dp.
		if(dat>0){
			dat+=DensityUtil.dip2px(mContext, 400);
		}else{
			dat-=DensityUtil.dip2px(mContext, 400);
		}
		return dat;
	}




}
