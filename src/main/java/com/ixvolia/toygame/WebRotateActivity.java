/*
 * Hosts a fullscreen WebView game page, swaps it for a placeholder image as connectivity changes,
 * and answers the page's file-upload requests with a camera shot or a gallery image. onCreate
 * finds the views and posts message 2. The main-thread handler then configures the WebView and
 * sets nFlag to 1. A background thread polls connectivity and posts 3 or 4 whenever the state
 * changes. nFlag is shared by that thread and the handler, and the bExit flag set in onDestroy
 * ends the loop. A chooser request stores its callback in mUploadMessage, and onActivityResult
 * answers it once with the picked URI or null.
 */
package com.ixvolia.toygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.File;

import jxy.goodgo.com.R;

public class WebRotateActivity extends Activity{


	/**
	 * Only one pick can be pending: opening a chooser overwrites this, and onActivityResult clears
	 * it after delivering a result.
	 */
	private ValueCallback<Uri> mUploadMessage;  
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private final static int FILECHOOSER_RESULTCODE_PHOTO=1;  
    private final static int FILECHOOSER_RESULTCODE_CAMERA=2;  
    /**
     * The camera returns no URI when EXTRA_OUTPUT is given, so the target URI is kept here for
     * onActivityResult.
     */
    private Uri outputFileUri;  
    
	//保持唤醒状态的变量
	private PowerManager.WakeLock mWakeLock = null;	
	
	//Web控件
	ImageView mImgView = null;
	WebView mWebView = null;
	Context mContext = null;//保存当前上下文
	
	//等待进度框
	MyProgerssDialog m_myProgerssDlg = null;
	
	
	/**
	 * The handler moves this from 0 to 1, and the polling thread moves it to 2 or 3. Example: the
	 * page is configured (1) and a network is present, so the thread sets 3 and posts message 4
	 * once. Volatile because both threads read and write it.
	 */
	volatile int nFlag = 0;//记录当前状态。标识:0未初始化，1已初始化，2无网络，3有网络
	/**
	 * Set in onDestroy; the polling loop checks it on each pass and then stops.
	 */
	volatile boolean bExit = false;
	String strUrl = "";
	
	/**保存WebView对象*/
	public WebInteraction m_cWebInteraction = null;
	
	public Utils myUtils = null;//工具类
	public boolean bExtractFile = false;//标识是否需要解压
	public String strProjName = "toydoho"; //工程名
	public String strAssetDir = "res";//Assets解压目录
	public String strResDir = "";//sdcard上的资源存放目录
 
	//处理界面消息
	public Handler mHandler = new Handler()
	{
		@Override 
		public void handleMessage(Message msg) 
		{
			// Codes: 2 configures the WebView, 3 shows the no-network image, 4 loads the page for
			// a live connection.
			switch(msg.what)
			{
				//////////////////////////////////////////////////////////////////////////
				case 2://初始化WebView
					if (mWebView == null)
					{
						Log.e("WebView", "获取WebView对象失败2！");
					}
					else
					{
						mWebView.setWebChromeClient(new WebChromeClient()
						{
							// For Android < 3.0
							public void openFileChooser(ValueCallback<Uri> uploadMsg)   
							{  
								// Any earlier unanswered callback is replaced here without being
								// called.
								mUploadMessage = uploadMsg;  								
								Log.e("11", "<3.0");
								final CharSequence[] items = {"拍照","从相册选择"};
								AlertDialog.Builder builder = new AlertDialog.Builder(WebRotateActivity.this);
								builder.setTitle("图片选择");
								builder.setItems(items, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										switch (which)
										{
										case 0://拍照
											// A fixed file name, so each capture overwrites the
											// previous image in external storage.
											File fileCapture = new File(Environment.getExternalStorageDirectory(), "dohoimage.jpg");    
											outputFileUri = Uri.fromFile(fileCapture); 
											final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
											captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);   											
											startActivityForResult(captureIntent, FILECHOOSER_RESULTCODE_CAMERA);  											
											break;
										case 1://从相册选择
											Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
								            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
								            mIntent.setType("image/*");
								            startActivityForResult(mIntent, FILECHOOSER_RESULTCODE_PHOTO);
											break;
										}
										
										dialog.dismiss();
									}
								});										
								// Without cancelling, the back key or an outside touch cannot
								// close the dialog before one of the two items is chosen.
								builder.setCancelable(false);
								builder.create().show();
							}  
							// For Android 3.0+   
							public void openFileChooser(ValueCallback uploadMsg, String acceptType)   
							{  
								mUploadMessage = uploadMsg;  								
								Log.e("11", ">3.0");
								final CharSequence[] items = {"拍照","从相册选择"};
								AlertDialog.Builder builder = new AlertDialog.Builder(WebRotateActivity.this);
								builder.setTitle("图片选择");
								builder.setItems(items, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										switch (which)
										{
										case 0://拍照
											File fileCapture = new File(Environment.getExternalStorageDirectory(), "dohoimage.jpg");    
											outputFileUri = Uri.fromFile(fileCapture);  
											final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
											captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);   											
											startActivityForResult(captureIntent, FILECHOOSER_RESULTCODE_CAMERA);
											break;
										case 1://从相册选择
											Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
								            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
								            mIntent.setType("image/*");
								            startActivityForResult(mIntent, FILECHOOSER_RESULTCODE_PHOTO);
											break;
										}
										
										dialog.dismiss();
									}
								});										
								builder.setCancelable(false);
								builder.create().show();
							}   
							//For Android 4.1   
							public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)   
							{  
								mUploadMessage = uploadMsg;  
								Log.e("11", ">4.0");  
								final CharSequence[] items = {"拍照","从相册选择"};
								AlertDialog.Builder builder = new AlertDialog.Builder(WebRotateActivity.this);
								builder.setTitle("图片选择");
								builder.setItems(items, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										switch (which)
										{
										case 0://拍照
											File fileCapture = new File(Environment.getExternalStorageDirectory(), "dohoimage.jpg");  
											outputFileUri = Uri.fromFile(fileCapture);  
											final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
											captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);   											
											startActivityForResult(captureIntent, FILECHOOSER_RESULTCODE_CAMERA);
											break;
										case 1://从相册选择
											Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
								            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
								            mIntent.setType("image/*");
								            startActivityForResult(mIntent, FILECHOOSER_RESULTCODE_PHOTO);
											break;
										}
										
										dialog.dismiss();
									}
								});										
								builder.setCancelable(false);
								builder.create().show();
							}  
							//Android 5.0 以后网页只调用这个方法
							@Override
							public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
							{
								// Wraps the array callback in a single-URI one: null stays null, a
								// URI becomes a one-element array. acceptType and capture are
								// passed empty, so fileChooserParams is not used.
								openFileChooser(new ValueCallback<Uri>()
								{
									@Override
									public void onReceiveValue(Uri value)
									{
										filePathCallback.onReceiveValue(null == value ? null : new Uri[] { value });
									}
								}, "", "");
								// True tells the WebView the app will answer filePathCallback
								// itself.
								return true;
							}
						});
						
						// When a page finishes loading, the WebView is shown, the placeholder is
						// hidden and the progress dialog is closed.
						mWebView.setWebViewClient(new WebViewClient() { 
							
							@Override
							public void onPageFinished(WebView view, String url)
							{
								Log.e("java", "加载完成...");
								if (mWebView != null)
								{
									mWebView.setVisibility(View.VISIBLE);
								}
								//加载完后
								if (mImgView != null)
								{
									mImgView.setVisibility(View.INVISIBLE);
								}
								// m_myProgerssDlg is set by then, because message 2 is handled
								// only after onCreate has returned.
								m_myProgerssDlg.hideProgerssDlg();
								
							} 
							
						});
						
						
						WebSettings webSettings = mWebView.getSettings();
						webSettings.setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则webview必须设置支持Javascript
						webSettings.setSupportZoom(true);// 设置可以支持缩放
						webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
						// Every load fetches fresh content instead of using the cache.
						webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
						webSettings.setBuiltInZoomControls(true);// 显示缩放控件
						
						// Exposes this activity to page JavaScript as "wst". Only methods
						// annotated @JavascriptInterface, here getWebView, are callable from the
						// page.
						mWebView.addJavascriptInterface(WebRotateActivity.this, "wst");
						
						//集成操作
						if (m_cWebInteraction.m_nOpenType == 0)
						{
							// Only open type 0 loads a page here. Other types show nothing until
							// message 4 arrives.
							mWebView.loadUrl("file://" + m_cWebInteraction.m_strResDir + "web/game_login.html"); 
						}
						
						// Until nFlag reaches 1, the polling thread posts no messages.
						nFlag = 1;
					}
					break;
									
					
				// Hides the page and shows the no-network image in its place.
				case 3://无网络
					Log.e("java", "切换：无网络。。。");
					if (mWebView != null)
					{
						mWebView.setVisibility(View.INVISIBLE);
					}
					mImgView.setImageResource(R.drawable.toeyicon_e);
					if (mImgView != null)
					{
						mImgView.setVisibility(View.VISIBLE);
					}
					
					////////////////////////////////////////////////////////////
					break;
					
					
				// Reloads on regained network: the local login page for open type 0, otherwise
				// m_strUrl from WebInteraction.
				case 4://有网络
					Log.e("java", "切换：有网络。。。");
					if (m_cWebInteraction.m_nOpenType == 0)
						mWebView.loadUrl("file://" + m_cWebInteraction.m_strResDir + "web/game_login.html"); 
					else
						mWebView.loadUrl(m_cWebInteraction.m_strUrl); 
					break;
					
					
				
				default:
					break;
			}
			/////////////////////////////////////////////////////////////////////////
			
			super.handleMessage(msg);
		}
	};
	
	//进入程序
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		Log.e("ToyGame", "WebView::onCreate()...");
			
		//保存当前Activity
  		SysApplication.getInstance().addActivity(this);
			
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏独占
		setContentView(R.layout.web_view); 
		
		//类初始化
		m_cWebInteraction = new WebInteraction(this, getIntent());
		
		//获取控件
		//*************************************************************************************************
		//进入界面后先隐藏WebView
		mImgView = findViewById(R.id.imageView1);
		if (mImgView == null)
		{
			Log.e("WebView", "获取ImageView对象失败！");
		}	
		mWebView = findViewById(R.id.webView1);
		if (mWebView == null)
		{
			Log.e("WebView", "获取WebView对象失败！");
		}
		else
		{
			mWebView.setVisibility(View.INVISIBLE);
		}
		
		//////////////////////////////////////////////////////////////////////////////////////////////////
				
		//通知主线程，开始执行加载WebView操作
		Message message = new Message();
		// Posting defers WebView setup until onCreate finishes. By then mContext and the progress
		// dialog are assigned.
		message.what = 2;
		mHandler.sendMessage(message);
			
		// The polling thread reads this. While it is still null, isNetworkConnected reports no
		// network.
		mContext = WebRotateActivity.this;
		
		//启动监听网络变化线程
		checkNetwork();
			
		m_myProgerssDlg = new MyProgerssDialog(this);
		m_myProgerssDlg.showProgerssDlg();
       
    }
	
	//处理回调信息
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent intent)
	{  
		
		// For a gallery pick, the result is the returned intent's data. A cancel or a missing
		// intent gives null.
		if(requestCode==FILECHOOSER_RESULTCODE_PHOTO)   
        {  
        	//选择图片
			if (null == mUploadMessage)   
	            return;   
	        Uri result = intent == null || resultCode != RESULT_OK ? null   
	                : intent.getData();       
	        mUploadMessage.onReceiveValue(result);   
	        mUploadMessage = null;    
            
        }  
		if (requestCode == FILECHOOSER_RESULTCODE_CAMERA)
		{
			//拍照
			if (mUploadMessage == null)
				return;
			// For a capture, RESULT_OK yields the saved outputFileUri, and any other result code
			// yields null.
			Uri result = resultCode != RESULT_OK ? null : outputFileUri;
			
			//成功返回图片路径					
			mUploadMessage.onReceiveValue(result);   
		    mUploadMessage = null;  
			
		}
		
	}  
	@Override
	protected void onPause()
	{
		Log.e("java", "WebAcivity::onPause()");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Log.e("java", "WebAcivity::onResume()");
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		Log.i("java", "WebAcivity::onDestroy()...");
		// Lets the polling thread leave its loop on its next check.
		bExit = true;
		
		super.onDestroy();
		
	}

	/**
	 * Back navigates the WebView history when possible. Otherwise exitActivity is called and
	 * default key handling still runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(mWebView == null)
			return super.onKeyDown( keyCode, event);
		 //捕获返回键的方法 
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			//在webview中返回  
			if (mWebView.canGoBack())
			{  
				mWebView.goBack(); 
				
				return true;  
			}else{  
				SysApplication.getInstance().exitActivity(WebRotateActivity.this);
				//如果不是则调用系统方法  
			}  
		} 
		return super.onKeyDown( keyCode, event);  
	}
	
	
	//解压
	public void ExtractFile()
	{
		// Picks external storage when available, otherwise a folder beside the app's files
		// directory. strResDir is built before strProjName is lowercased, so the path keeps the
		// name's original case.
		if (myUtils.isSdCardAvailable())
			strResDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + strProjName + "/";
		else
			strResDir = getFilesDir().getParent() + "/" + strProjName + "/";
		//将小写指定的目录和最终生成目录
		strProjName = strProjName.toLowerCase();
		strAssetDir = strAssetDir.toLowerCase();
		
		//在线程中进行文件解析
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				//拷贝assets目录下的文件到资源目录
				myUtils.unpackOnSdCard(strAssetDir, strResDir);
			}
		});
		// Returns at once; unpacking runs on its own thread, so the files may not exist yet when
		// this method returns.
		thread.start();
	}
	
	
	//检测网络变化，状态改变时通知主线程。标识flag:2无网络，3有网络
	public void checkNetwork()
	{
		Thread thread = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Polls without pause until bExit is set. A message is sent only on a state
				// change, so repeated identical readings post nothing.
				while (!bExit)
				{
					if (isNetworkConnected(mContext) == false)
					{
						// States 0 and 2 are skipped here: nothing is posted before setup or while
						// already offline.
						if ((1 == nFlag) || (3 == nFlag))
						{
							nFlag = 2;
						
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						}
					}
					else
					{
						// Likewise, nothing is posted before setup (0) or when already online (3).
						if ((1 == nFlag) || (2 == nFlag))
						{
							nFlag = 3;
							
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					}
				
				}
				
			}
			
		});
		thread.start();
	}
	
	
	
    //检测网络
    public boolean isNetworkConnected(Context context)
    {
	    // A null context, or no active network, counts as disconnected. Otherwise availability
	    // comes from the active NetworkInfo.
	    if (context != null)
	    {
	    	ConnectivityManager mConnectivityManager = (ConnectivityManager) context
	    			.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        if (mNetworkInfo != null)
	        {
	        	return mNetworkInfo.isAvailable();
	        }
	    }
	    return false;
	}
    
	/**
	 * Gives page JavaScript the WebInteraction object that onCreate built from the launching
	 * intent.
	 */
	@JavascriptInterface
	public WebInteraction getWebView()
	{
		return m_cWebInteraction;
	}
}
