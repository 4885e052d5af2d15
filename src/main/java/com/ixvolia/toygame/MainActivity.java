/*
 * Start-up activity. It makes itself the only tracked activity, shows the icon full screen on a
 * white layout, and starts a background thread that unpacks the asset directory into a project
 * folder. Message 2 on m_cHandler launches ToyGame, passing the project name, the resource and
 * asset directories and the extract flag as extras. Back ends the whole process through
 * SysApplication. onDestroy recycles the icon bitmap and detaches its view.
 */
package com.ixvolia.toygame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

import jxy.goodgo.com.R;

public class MainActivity extends Activity
{
	private Utils m_cMyUtils = null;
	/**
	 * Sent to ToyGame as the ExtractFile extra; nothing in this class sets it, so here it stays
	 * false.
	 */
	public boolean m_bExtractFile = false;
	public boolean m_bExtractIniFile = false;
	public boolean m_bResetFile = false;

	//项目名，资源名，存放皮肤文件夹名(需要手动同步)
	public String m_strProjName = "toygojxy";
	public String m_strAssetDir = "res";
	/**
	 * Empty until ExtractFile fills it in. If getFilesDir() is /data/data/app/files, it becomes
	 * /data/data/app/toygojxy/.
	 */
	public String m_strResDir	= "";

	private PowerManager.WakeLock m_cWakeLock = null;
	private ImageView m_cImgView = null;
	private LinearLayout m_cLLy = null;
	private Bitmap m_cBitmap = null;

	//消息2：启动游戏界面
	public Handler m_cHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Reads the fields when the message is handled, so the intent carries the resource
			// directory and lowercased names that ExtractFile set.
			case 2:
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ToyGame.class);
				intent.putExtra("ProjName", m_strProjName);
				intent.putExtra("ResDir", m_strResDir);
				intent.putExtra("AssetDir", m_strAssetDir);
				intent.putExtra("ExtractFile", m_bExtractFile);
				startActivity(intent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	//--------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{   
		super.onCreate(savedInstanceState);
		
		Log.e("ToyGame", "MainAcivity::onCreate()...");
		//加入程序崩溃记录类
		ExceptionCrashHandler crashHandler = ExceptionCrashHandler.getInstance();
		crashHandler.init(this);
		
		//-----------------------------------
		//程序是单例模式
		SysApplication.getInstance().exitOthers();
		// exitOthers has already finished and removed every tracked activity, so after this add
		// the list holds only this one.
		SysApplication.getInstance().addActivity(this);

		//设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This call and the no-title request come before addContentView, because window features
		// must be requested before content is added.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//加载图片，再显示
        m_cBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toeyicon);
        // If decoding fails, no view is added and m_cImgView stays null; onDestroy relies on that
        // to skip recycling.
        if (null != m_cBitmap)
        {
        	m_cImgView = new ImageView(this);
        	m_cImgView.setImageBitmap(m_cBitmap);
        	m_cLLy = new LinearLayout(this);
        	m_cLLy.setOrientation(LinearLayout.VERTICAL);
        	m_cLLy.setBackgroundColor(Color.parseColor("#ffffff"));//白底
        	m_cLLy.addView(m_cImgView);
        	
            addContentView(m_cLLy, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        }
        else
        	Log.e("加载资源", "载入图片(toeyicon)失败...");

		// Created before ExtractFile because the worker thread it starts calls unpackOnSdCard on
		// this object.
		m_cMyUtils = new Utils(this);
		ExtractFile();
	}

	//--------------------------------------------------
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	//--------------------------------------------------	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	//--------------------------------------------------
	@Override
	public void onDestroy()
	{
		Log.i("java", "MainAcivity::onDestroy()...");
		super.onDestroy();
		
		//回收加载的图片
		if (null != m_cImgView)
		{
			BitmapDrawable cBitmapDrawable = (BitmapDrawable)m_cImgView.getDrawable();
			// The check keeps the bitmap from being recycled more than once.
			if (!cBitmapDrawable.getBitmap().isRecycled())
			{
				Log.e("java", "回收图片...");
				cBitmapDrawable.getBitmap().recycle();
				System.gc();
			}
			
            if (null!=m_cLLy)
            	m_cLLy.removeView(m_cImgView);
		}
	}
	
	//--------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRes = false;
		switch (keyCode)
		{
		// Back does more than finish this activity: exit finishes every tracked activity and then
		// calls System.exit.
		case KeyEvent.KEYCODE_BACK:		//返回键
			SysApplication.getInstance().exit();	//退出程序
			bRes = true;
			break;
		default:
			bRes = super.onKeyDown(keyCode, event);
			break;
		}
		
		return bRes;
	}
	
	//--------------------------------------------------
	public void ExtractFile()
	{
		// Built before the project name is lowercased, so the folder keeps the name's original
		// case.
		m_strResDir = getFilesDir().getParent() + "/" + m_strProjName + "/";
		//文件名
		m_strProjName = m_strProjName.toLowerCase(Locale.US);
		m_strAssetDir = m_strAssetDir.toLowerCase(Locale.US);
		//开启线程解压
		Thread workThread = new Thread
		(
			new Runnable()
			{
				public void run()
				{
					// Runs off the UI thread, and nothing here waits for it to finish.
					m_cMyUtils.unpackOnSdCard(m_strAssetDir, m_strResDir);
				}
			}
		);
		workThread.start();
	}
}
