/*
 * Renderer that drives the engine through ToyGame's native calls. It loads when the surface is
 * created and resizes when the size changes. On each frame it draws, reads the status and finishes
 * the activity if quit is set. The first frame after a surface is created draws nothing, the
 * second runs nativeInitGL first, and later frames only draw. When m_nShotScreen is 1, a frame
 * reads back the screen, saves it as a PNG, stores 2 on success or 3 on failure, and then calls
 * shareToWX.
 */
package com.ixvolia.toygame;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//继承 Renderer 接口
class ToyRenderer implements GLSurfaceView.Renderer
{
	//--------------------------------------------------
	private ToyGame m_cToyGame;
	private int m_nWindowWidth;
	private int m_nWindowHeight;
	/**
	 * Static, so every renderer instance shares it. onSurfaceCreated resets it to 0, so GL init
	 * runs again for each new surface.
	 */
	static private int m_nInitFlag = 0;			   //初始化标志
	private ToyStatus m_cStatus;
	
	//--------------------------------------------------
	public ToyRenderer(ToyGame activity)
	{
		m_cToyGame = activity;
		m_cStatus = new ToyStatus();
		m_cStatus.m_bQuit = false;
	}
	
	//--------------------------------------------------
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Log.e("java", "onSurfaceCreated()...");
		//先载入单机所有的golbal，以免登陆后数据不全，用于显示loading界面	
		m_cToyGame.nativeLoading();
		m_nInitFlag = 0;
	}

	//--------------------------------------------------
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Log.e("java", "onSurfaceChanged()...");
		m_nWindowWidth = width;
		m_nWindowHeight = height;
		m_cToyGame.nativeResize(m_nWindowWidth,m_nWindowHeight);
	}

	//--------------------------------------------------
	@Override
	public void onDrawFrame(GL10 gl)
	{
		//忽略第一次
		if (0 == m_nInitFlag)
		{
			m_nInitFlag = 1;
			return;
		}
		else if (1 == m_nInitFlag)
		{
			m_cToyGame.nativeInitGL();	//具体初始化，defaultimage已经加载上了（这是第一次显示的时候）
			m_nInitFlag = 2;
		}
		
		m_cToyGame.nativeDrawIteration(); 
		// One ToyStatus is reused for every frame; nativeGetStatus fills it in before m_bQuit is
		// checked.
		m_cToyGame.nativeGetStatus(m_cStatus);
		if (m_cStatus.m_bQuit)	//退出游戏
		{
			m_cToyGame.finish();
		}

		// After one attempt the state becomes 2 or 3, so the capture is not repeated on the next
		// frame. shareToWX is called whether saving worked or not.
		if( 1== m_cToyGame.m_nShotScreen){
			boolean bRes = SavePNG(0,0,m_cToyGame.m_nWidth,m_cToyGame.m_nHeight,gl,m_cToyGame.m_strResDir + m_cToyGame.m_sWxInfo );
			if( bRes ){
				m_cToyGame.m_nShotScreen = 2;
			}
			else{
				m_cToyGame.m_nShotScreen = 3;
			}

			m_cToyGame.shareToWX(0,m_cToyGame.m_sTitle,m_cToyGame.m_sDescription,m_cToyGame.m_sWxInfo,m_cToyGame.m_bIsTimeline);
		}
	}
	
	Date curDate = new Date(System.currentTimeMillis());//获取当前时间 

	public boolean SavePNG( int x, int y,  int w, int h, GL10 gl, String fileName)
	{ 	

		boolean bRes = false;
		Bitmap bmp = SavePixels(x,y,w,h,gl);
		// The bitmap is handed to ToyGame before the file is written, so it arrives even if saving
		// fails.
		m_cToyGame.SetScreenImage(bmp);//刷新到Window中

		try {
			FileOutputStream fos = new FileOutputStream(fileName + ".png"); 
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

			try
			{
				fos.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return bRes;
			} 
			try
			{
				fos.close();
				// Returns true only after both flush and close succeed. ".png" is appended to the
				// given name.
				bRes = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			} 
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return bRes;
	 }

	 public static Bitmap SavePixels(int x, int y,  int w, int h, GL10 gl)
	{     
		int b[]=new int[w*h];    
		int bt[]=new int[w*h];    
		IntBuffer ib=IntBuffer.wrap(b);    
		ib.position(0);    
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);    
		// remember, that OpenGL bitmap is incompatible with Android bitmap    
		// and so, some correction need.    
		for(int i=0; i<h; i++)
		{
			for(int j=0;j<w;++j)
			{
				int pix=b[i*w+j];    
				// Swaps the red and blue bytes and keeps alpha and green: 0xFF112233 becomes
				// 0xFF332211.
				int pb=(pix>>16)&0xff;    
				int pr=(pix<<16)&0x00ff0000; 
				int pix1=(pix&0xff00ff00) | pr | pb;    
				// GL rows start at the bottom, so row i is written to row h-i-1 to flip the image;
				// with h=4, row 0 goes to row 3.
				bt[(h-i-1)*w+j]=pix1;    
			}
		}   

		return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
	}
}
