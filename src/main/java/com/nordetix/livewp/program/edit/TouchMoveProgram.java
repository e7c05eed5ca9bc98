/*
 * Draws a trail of textured, animated quads that spawn where the finger goes down or moves. Touch
 * events capture a timestamp and queue a task. drawFrame runs the queued tasks, which call
 * putDrawData to throttle by onetimes and append oneTouchCount items from moveControlDataArray.
 * Every item shares one vertex buffer, one texture id field and one MatrixData, so drawFrame
 * rewrites them per item before drawing. After drawing, the list is trimmed to maxSize, oldest
 * first. initMatrix must set the projection before frames are drawn.
 */
package com.nordetix.livewp.program.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.nordetix.livewp.R;
import com.nordetix.livewp.data.MatrixData;
import com.nordetix.livewp.data.PicMoveData;
import com.nordetix.livewp.data.TouchMoveData;
import com.nordetix.livewp.data.TouchMoveDataArray;
import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.OpenGLUtils;
import com.nordetix.livewp.utils.op.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class TouchMoveProgram extends TouchProgram{
	private Context mContext;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mtexBuffer;
	
	int textureId;
	private int uTextureLocation = -1;
	int muMVPMatrixHandle;//总变换矩阵引用id
	int maPositionHandle; //顶点位置属性引用id  
    int maTexHandle; //顶点纹理坐标属性引用id  
    private int elapsedTimeHandle;
    private int rateHandle;
    int vCount=0;  
    private int mOrientation = 0;
    RectF mCropRectF = new RectF(0, 0, 1, 1);
    private MatrixData matrixData;
    static float[] mMMatrix = new float[16];
    private long firstStartTime;
    private float[] uMVPMatrixs = new float[16];
    private TouchMoveDataArray moveControlDataArray;
    private Queue<Runnable> addTaskOnDraw = new LinkedList<Runnable>();

    private ArrayList<TouchMoveData> moveDataList = new ArrayList<TouchMoveData>();
    
    /**
     * Timestamp in seconds of the last accepted touch sample; it starts at 0, so samples within
     * the first onetimes seconds are dropped.
     */
    private float lastTime = 0.0f;
    /**
     * Minimum gap in seconds between accepted touch samples.
     */
    private float onetimes = 0.08f;
    /**
     * Largest number of items kept after each frame; extra items are removed from the front.
     */
    private int maxSize = 25;
    private int oneTouchCount = 3;
	public TouchMoveProgram(Context context) {
		super(context, R.raw.vertex_shader_drawbitmap,R.raw.fragment_touch_timealpha_shader);
		init(context);
	}

	private void init(Context context){
		mContext = context;
		matrixData = new MatrixData();
		
		// Base for every timestamp in this class, converted to seconds from nanoTime.
		firstStartTime = System.nanoTime();
		initVertex();
        
        uTextureLocation = GLES20.glGetUniformLocation(program, "sTexture");
        
        maPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		maTexHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
		
		muMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");//获取程序中总变换矩阵引用
		
		elapsedTimeHandle = GLES20.glGetUniformLocation(program, "v_ElapsedTime");
		rateHandle = GLES20.glGetUniformLocation(program, "v_rate");
	}
	
	@Override
	public void initMatrix(float ratio) {
		// X spans ±ratio and y spans ±1. The camera sits at z=3 looking at the origin, so the z=0
		// quad lies within the 1–100 depth range.
		matrixData.setProjectOrtho(-ratio, ratio, -1, 1, 1f, 100);
        matrixData.setCamera(0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
	}

	@Override
	public float[] getFinalMatrix() {
		
		return matrixData.getFinalMatrix();
	}

	private void initVertex(){
		// Four corners drawn as a triangle strip: bottom-left, bottom-right, top-left, top-right.
		vCount = 4;
		final float UNIT_SIZE = 1f;
		float vertices[] = new float[] { 
				-UNIT_SIZE, -UNIT_SIZE,
				 UNIT_SIZE, -UNIT_SIZE,
				-UNIT_SIZE,  UNIT_SIZE, 
				 UNIT_SIZE,  UNIT_SIZE};
		
		// 4 bytes per float. The buffer is direct and in native order so GL can read it through
		// glVertexAttribPointer.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);  
		vbb.order(ByteOrder.nativeOrder());  
		mVertexBuffer = vbb.asFloatBuffer();  
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
        
        // Texture coordinates cover the full image, with rotation 0 and crop rect 0..1.
        float[] TEXTURE = TextureRotationUtil.getImageCoordinateRotation (mOrientation, mCropRectF);
		ByteBuffer cbb = ByteBuffer.allocateDirect(TEXTURE.length * 4);
		cbb.order(ByteOrder.nativeOrder());//设置字节顺序
		mtexBuffer = cbb.asFloatBuffer();
		mtexBuffer.put(TEXTURE);
		mtexBuffer.position(0);
	}
	
	public void updateVertex(RectF rect){
		float left = CoordinateConvert.toGLX(rect.left);
		float top = CoordinateConvert.toGLY(rect.top);
		float right = CoordinateConvert.toGLX(rect.right);
		float bottom = CoordinateConvert.toGLY(rect.bottom);
		RectF VertexRectF = new RectF(left, top, right, bottom);
		// Uses the same corner helper as the texture coordinates, so vertex corners line up with
		// texture corners.
		float vertices[] = TextureRotationUtil.getImageCoordinateRotation(0, VertexRectF);
		
		// Rewinding before put overwrites from the start; rewinding after it lets GL read from the
		// first vertex.
		mVertexBuffer.position(0);
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
	}
	
	@Override
	public int getProgramType(){
		return ProgramType.TOUCHMOVE_TYPE;
	}
	
	public void setUniforms(int textureId, float currentTime) {
		// The matrix comes from matrixData, including whatever push/translate/rotate drawFrame
		// applied for the current item.
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, getFinalMatrix(), 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
		GLES20.glUniform1i(uTextureLocation, 0);
		
		GLES20.glUniform1f(elapsedTimeHandle,currentTime);
		// Rate is fixed at 4.0 for every item.
		GLES20.glUniform1f(rateHandle,4.0f);
		
		
	}
	
	public void setAttrib() {
		// A stride of 8 bytes means two tightly packed floats per vertex, for both position and
		// texture coordinates.
		GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, 4*2, mVertexBuffer);  
		GLES20.glVertexAttribPointer(maTexHandle, 2, GLES20.GL_FLOAT, false,4*2, mtexBuffer); 
		GLES20.glEnableVertexAttribArray(maPositionHandle);  
		GLES20.glEnableVertexAttribArray(maTexHandle);  
		
	}
	public void draw() {
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vCount);  
	}

	public int getTexture() {
		return textureId;
	}
	public void setTexture(Bitmap bgBitmap) {
		textureId = OpenGLUtils.loadTexture(bgBitmap, -1);
	}

	public void setTextureId(int id) {
		this.textureId = id;
	}
	
	public void setMatrix(float[] matrix){
		uMVPMatrixs = matrix;
	}
	public float[] getMatrix(){
		return uMVPMatrixs;
	}

	public void setRotation(float degrees){
		matrixData.rotate(degrees, 0.0f, 0.0f, 1.0f);
	}
	
	public void setTranslate(float x, float y,float z){
		matrixData.translate(x, y, z);
	}
	
	public void pushMatrix(){
		matrixData.pushMatrix();
	}
	public void popMatrix(){
		matrixData.popMatrix();
	}
	
	/**
	 * 设置要绘制的集合
	 * @param list
	 */
	public void setDrawList(ArrayList<TouchMoveData> list){
		this.moveDataList = list;
	}
	public void setOneTimes(float times){
		if (times >= 0) {
			this.onetimes = times;
		}
	}
	
	public void setTouchMaxSize(int msize){
		if (msize >=0) {
			maxSize = msize;
		}
	}
	
	public void setOneTouchCount(int count){
		if (count>=0) {
			this.oneTouchCount = count;
		}
	}
	

	public void putDrawData(final float currentTime,final float x,final float y){
		// With onetimes 0.08 and lastTime 1.00, a sample at 1.05 is ignored, and one at 1.10 adds
		// oneTouchCount items and sets lastTime to 1.10. lastTime advances even when no data array
		// is set.
		if (currentTime-lastTime>onetimes) {
			if (moveControlDataArray!=null ) {
				for (int i = 0; i < oneTouchCount; i++) {
					moveDataList.add(moveControlDataArray.getMoveControl1Data(mContext, x, y, currentTime));
				}
			}
			lastTime = currentTime;
		}
	}
	
	public void setDataArray(TouchMoveDataArray moveControlDataArray){
		this.moveControlDataArray = moveControlDataArray;
	}
	public int getRandon(){
		return baseRandom.nextInt(2);
	}
	public void removeDrawData(PicMoveData data){
		moveDataList.remove(data);
	}
	
	public void setMaxSize(int maxSize){
		this.maxSize = maxSize;
	}

	public float getWidthOutScreenData(float x) {
		// Pushes x 800 further from zero; zero counts as non-positive, so 0 becomes -800.
		return x > 0 ? x + 800 : x - 800;
	}

	public float getHeightOutScreenData(float y) {
		// Same as the width version, with an offset of 1200.
		return y > 0 ? y + 1200 : y - 1200;
	}
	
	private void deleteData(ArrayList<TouchMoveData> moveDataList){
		// Removes the front element and recurses once per excess item. Size 28 with maxSize 25
		// drops the three oldest, and maxSize 0 clears the list.
		if (moveDataList != null && moveDataList.size()>maxSize) {
			moveDataList.remove(0);
			deleteData(moveDataList);
		}
	}
	
	@Override
	public void drawFrame() {
        // Only sets the blend factors, standard alpha blending from the source alpha; it does not
        // enable blending.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
        
      //处理任务
		float currentTime = (System.nanoTime() - firstStartTime) / 1000000000.0f;
		synchronized (addTaskOnDraw) {
			while (addTaskOnDraw.size() > 0) {
				// These tasks call putDrawData, so items are added here before the draw loop,
				// never during it.
				addTaskOnDraw.poll().run();
			}
		}
        //绘制
		if (moveDataList!=null) {
			for (int i = 0; i < moveDataList.size(); i++) {
				TouchMoveData data = moveDataList.get(i);
				setTextureId(data.getTextureId());
				// The shared vertex buffer is overwritten for each item, so this must precede
				// setAttrib.
				updateVertex(data.getRect());
				// Push and pop bracket each item's transforms, so every item starts from the same
				// base matrix and translations do not accumulate.
				pushMatrix();
				setTranslate(data.getMoveHorizontal(), data.getMoveVertical(), 0.0f);
				setTranslate(data.getTranslateX(),data.getTranslateY(),0.0f);
				setRotation(data.getRotateAngle(data.getRotateType()));
				useProgram();
				// Time is measured from the item's own start, so each item's shader animation
				// begins near zero when it spawns.
				setUniforms(getTexture(), (currentTime-data.getStartTime()));
				setAttrib();
				draw();
				popMatrix();
			}
			synchronized (moveDataList) {
				deleteData(moveDataList);
			}
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			final float x = event.getX();
			final float y = event.getY();
			// The timestamp is taken at event time, not when the task runs, so throttling in
			// putDrawData sees the real gaps between events.
			final float currentTime = (System.nanoTime() - firstStartTime) / 1000000000.0f;
			addTaskOnDraw(new Runnable() {
				
				@Override
				public void run() {
					putDrawData(currentTime, x, y);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			final float x1 = event.getX();
			final float y1 = event.getY();
			final float currentTime1 = (System.nanoTime() - firstStartTime) / 1000000000.0f;
			addTaskOnDraw(new Runnable() {
				
				@Override
				public void run() {
					putDrawData(currentTime1, x1, y1);
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public boolean isOnTouch(MotionEvent event) {
		return false;
	}

	public void addTaskOnDraw(Runnable task) {
		synchronized (addTaskOnDraw) {
			addTaskOnDraw.add(task);
		}
	}

	@Override
	public RectF getSourceRect() {
		return null;
	}

	@Override
	public void writeJsonString(String path, String name) {
		if (moveControlDataArray!=null) {
			// Does nothing when no data array has been set; the same holds for writeTexture.
			moveControlDataArray.writeJsonString(path, name);
		}
	}

	@Override
	public void writeTexture(Context context, String path) {
		if (moveControlDataArray!=null) {
			moveControlDataArray.writeTexture(context, path);
		}
	}
}
