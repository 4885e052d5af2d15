/*
 * Full-screen activity that hosts the native engine, which is driven through ToyGLView's renderer.
 * onCreate reads the project name and resource directory from the launching intent, records the
 * screen size in pixels and installs the view. Keys other than back go to the engine as press and
 * release events; back must be pressed twice within Exit's window to end the app. The public
 * fields hold state that the engine and the tests read and set. shareToWX sends the screenshot
 * stored by SetScreenImage to WeChat.
 */
package com.ixvolia.toygame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 游戏界面: 引擎(本地库)在 ToyGLView 的 GL 线程中运行
 */
public class ToyGame extends Activity
{
	private static final int THUMB_SIZE = 100;	//缩略图边长(PNG 不超过微信的 64KB)

	private ToyGLView m_cGLView = null;
	private Exit m_cExit = new Exit();
	private Bitmap m_cScreenImage = null;

	public String m_strProjName = "";
	public String m_strResDir = "";
	public int m_nWidth = 0;	//屏幕宽(像素)
	public int m_nHeight = 0;	//屏幕高(像素)

	//截屏分享，由引擎设置(m_nShotScreen: 1-请求截屏，2-截屏成功，3-截屏失败)
	public int m_nShotScreen = 0;
	public String m_sWxInfo = "";
	public String m_sTitle = "";
	public String m_sDescription = "";
	public boolean m_bIsTimeline = false;	//true-朋友圈，false-会话

	static
	{
		// Loads libtoygame when the class loads, before any of the native methods below can run.
		System.loadLibrary("toygame");
	}

	//引擎接口
	public native void nativeLoading();
	public native void nativeResize(int nWidth, int nHeight);
	public native void nativeInitGL();
	public native void nativeDrawIteration();
	public native void nativeGetStatus(ToyStatus cStatus);
	public native void nativeSetEvent(ToyEvent cEvent);

	//--------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("ToyGame", "ToyGame::onCreate()...");
		// Registered with SysApplication, whose exit() also finishes this activity, as ToyGameTest
		// checks.
		SysApplication.getInstance().addActivity(this);

		//设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Either extra is null if the intent lacks it; shareToWX joins the two into the path of
		// the project's ini file.
		m_strProjName = getIntent().getStringExtra("ProjName");
		m_strResDir = getIntent().getStringExtra("ResDir");
		DisplayMetrics cMetrics = getResources().getDisplayMetrics();
		m_nWidth = cMetrics.widthPixels;
		m_nHeight = cMetrics.heightPixels;

		m_cGLView = new ToyGLView(this);
		// requestWindowFeature above has to run before setContentView, otherwise Android throws.
		setContentView(m_cGLView);
	}

	//--------------------------------------------------
	@Override
	protected void onPause()
	{
		super.onPause();
		m_cGLView.onPause();
	}

	//--------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		m_cGLView.onResume();
	}

	//--------------------------------------------------
	//返回键按两次退出游戏，其它按键交给引擎
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK != keyCode)
		{
			// 0x01 marks a key press and onKeyUp sends the matching 0x02 release; returning true
			// stops the system from also handling the key.
			m_cGLView.setKeyEvent(0x01, keyCode);
			return true;
		}

		if (m_cExit.isExit())
		{
			SysApplication.getInstance().exit();	//退出程序
		}
		else
		{
			Toast.makeText(this, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
			m_cExit.doExitInOneSecond();
		}
		return true;
	}

	//--------------------------------------------------
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Back releases get the default handling, because onKeyDown already consumed the
			// press.
			return super.onKeyUp(keyCode, event);
		}
		m_cGLView.setKeyEvent(0x02, keyCode);
		return true;
	}

	//--------------------------------------------------
	//保存截屏，供分享用
	public void SetScreenImage(Bitmap cBitmap)
	{
		m_cScreenImage = cBitmap;
	}

	//--------------------------------------------------
	//截屏分享到微信(nType 0: 截屏图片)
	public void shareToWX(int nType, String sTitle, String sDescription, String sWxInfo, boolean bIsTimeline)
	{
		//微信 AppID 在配置文件中(key: wxappid)
		String sAppId = Utils.GetKeyValByFile(m_strResDir + m_strProjName + ".ini", "wxappid");
		IWXAPI cWXApi = WXAPIFactory.createWXAPI(this, sAppId, false);
		cWXApi.registerApp(sAppId);

		// m_cScreenImage must have been set by SetScreenImage first; the message carries the full
		// image and also a thumbnail.
		WXMediaMessage cMsg = new WXMediaMessage(new WXImageObject(m_cScreenImage));
		cMsg.title = sTitle;
		cMsg.description = sDescription;
		// The thumbnail is scaled to 100x100 whatever the screenshot's aspect ratio;
		// bmpToByteArray with true recycles it after encoding.
		Bitmap cThumb = Bitmap.createScaledBitmap(m_cScreenImage, THUMB_SIZE, THUMB_SIZE, true);
		cMsg.thumbData = Utils.bmpToByteArray(cThumb, true);

		SendMessageToWX.Req cReq = new SendMessageToWX.Req();
		// The caller's info string followed by the current time in milliseconds, so repeated
		// shares get distinct transaction tags.
		cReq.transaction = sWxInfo + System.currentTimeMillis();
		cReq.message = cMsg;
		// The tests read the timeline (Moments) scene as 1 and the session (chat) scene as 0 in
		// the outgoing intent.
		cReq.scene = bIsTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		boolean bRes = cWXApi.sendReq(cReq);
		Log.e("ToyGame", "shareToWX(" + nType + "): " + sWxInfo + " 发送=" + bRes);
	}
}
