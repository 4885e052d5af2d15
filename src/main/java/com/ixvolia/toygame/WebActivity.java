/*
 * Shows a full-screen WebView for a URL taken from the launching Intent and lets the page's script
 * call back into the app. onCreate wraps the launch extras in a WebInteraction, posts a message
 * that sets up the WebView on the UI thread, and starts a background thread that watches
 * connectivity. That thread and the Handler share nFlag: a network change posts message 4, which
 * loads the URL, or message 3, which swaps in an error image. onPageFinished then reveals the page
 * and dismisses the progress dialog.
 */
package com.ixvolia.toygame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import jxy.goodgo.com.R;

public class WebActivity extends Activity  {
	private PowerManager.WakeLock mWakeLock=null;
	
	ImageView mImgView = null;
	WebView mWebView = null;
	Context mContext = null;
	
	MyProgerssDialog m_myProgerssDlg = null;
	
	/**
	 * State shared by the watcher thread and the Handler: 0 until message 2 has set up the
	 * WebView, 1 once set up, 2 after the offline image was shown, 3 after the URL was loaded. The
	 * thread posts only when the network state differs from this, so each change causes one UI
	 * update.
	 */
	volatile int nFlag = 0;
	/**
	 * The watcher thread's loop condition; onDestroy sets it so the thread ends.
	 */
	volatile boolean bExit=false;
	public WebInteraction m_cWebInteraction = null;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("ToyGame", "WebView::onCreate()...");
		//加入SysApplication管理
		SysApplication.getInstance().addActivity(this);
		//去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The no-title and fullscreen requests come before this because Android rejects
		// requestWindowFeature once content is set.
		setContentView(R.layout.web_view);

		//读取启动参数
		m_cWebInteraction = new WebInteraction(this, getIntent());
		
		mImgView = findViewById(R.id.imageView1);
		if(mImgView == null){
			Log.e("WebView", "获取ImageView对象失败！");
		}

		mWebView = findViewById(R.id.webView1);
		if(mWebView == null){
			Log.e("WebView", "获取WebView对象失败！");
		}else{
			// Hidden so only the image shows until the first page finishes loading.
			mWebView.setVisibility(View.INVISIBLE);
		}
	
		// Posted rather than run inline, so setup happens after onCreate returns; until then nFlag
		// stays 0 and the watcher thread posts nothing.
		Message message=new Message();
		message.what=2;
		mHandler.sendMessage(message);
		
		mContext = this;	
		checkNetwork();
		
		m_myProgerssDlg = new MyProgerssDialog(this);
		m_myProgerssDlg.showProgerssDlg();
	} 
	
	@Override
    protected void onPause() {
        Log.e("java", "WebAcivity::onPause()");
        super.onPause();
    }
	
	@Override
    protected void onResume() {
        Log.e("java", "WebAcivity::onResume()");
        super.onResume();
    }
	
	@Override
	public void onDestroy() {
		Log.i("java", "WebAcivity::onDestroy()...");
		bExit = true;
		super.onDestroy();
	}
	
	//供给js调用
	@JavascriptInterface
	public void webFinish(){
		// Script-callable close that sets no activity result, unlike
		// WebInteraction.webFinish(int).
		SysApplication.getInstance().exitActivity(this);
	}
	
	 /**
	  * Back first walks the WebView history and is consumed. With no history left, an OpenType 1
	  * launch gets result code 1 with type "2", the activity goes to SysApplication.exitActivity,
	  * and the key still reaches the default handler.
	  */
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean flag = true;
	        if(mWebView == null){
	            flag = super.onKeyDown(keyCode, event);
	        }else{
	            if(keyCode == KeyEvent.KEYCODE_BACK){
	                if(mWebView.canGoBack()){
	                    mWebView.goBack();
	                    return flag;
	                }else{
	                	if(m_cWebInteraction != null){
	                		if(m_cWebInteraction.m_nOpenType == 1){
	                			 Intent intent = new Intent();
	                			 intent.putExtra("type", "2");
	                			 setResult(1,intent);
	                		}
	                	}
	                	SysApplication.getInstance().exitActivity(this);
	                }
	            }
	            flag = super.onKeyDown(keyCode, event);
	        }
	        return flag;
		}
	
	/**
	 * Built as a field initializer, so it runs on the UI thread that constructs the activity; the
	 * watcher thread posts here so view changes happen on that thread.
	 */
	public Handler mHandler=new Handler(){
  		//接受消息 UI
  		public void handleMessage(Message msg){
  			
          	switch(msg.what){
          	case 2:  		
          		if(mWebView == null){
          			Log.e("WebView", "获取WebView对象失败2！");
          		}else{
          			mWebView.setWebChromeClient(new WebChromeClient());
          			mWebView.setWebViewClient(new WebViewClient(){
          				@Override
          			  	public void onPageFinished(WebView view, String url) {
      					    Log.e("java", "加载完成...");
      			            
      			            if (mWebView != null) {
      			            	mWebView.setVisibility(View.VISIBLE);
      			            }
      			            
      			            if (mImgView != null){
      			            	mImgView.setVisibility(View.INVISIBLE);
      			            }
      			            
      			            //加载完成
      			            m_myProgerssDlg.hideProgerssDlg();
          			  	}
          			});
          			WebSettings webSettings = mWebView.getSettings();//获取设置，用于控制WebView属性的。
          			webSettings.setJavaScriptEnabled(true);//WebView是否支持Javascript
          			webSettings.setSupportZoom(true);
          			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
          			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
          			webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
          			// Exposes webFinish() and getWebView() to page script as the global object
          			// wst.
          			mWebView.addJavascriptInterface(WebActivity.this,"wst");	
          			// On its next pass the watcher thread sees state 1 and posts 3 or 4 for the
          			// current network.
          			nFlag = 1;
          		}
               	break;              	
          	case 3:
          		Log.e("java", "切换：无网络。。。");
          		if(mWebView != null){
          			mWebView.setVisibility(View.INVISIBLE);
          		}
          		mImgView.setImageResource(R.drawable.toeyicon_e);
          		if(mImgView != null){
          			mImgView.setVisibility(View.VISIBLE);
          		}
               	break;   
          	// Each reconnect passes through here, so the page reloads from the launch URL,
          	// uncached because of LOAD_NO_CACHE.
          	case 4: 
          		Log.e("java", "切换：有网络。。。"); 
          		
          		mWebView.loadUrl(m_cWebInteraction.m_strUrl);
               	break;  
          	default:
          		break;
          	}
          	
            super.handleMessage(msg);
  		}
  	};
  	
  	//查看网络是否正常
  	public void checkNetwork() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!bExit) {		
					if (!isNetworkConnected(mContext)) {
						// Example: setup done while online gives 1 to 3 and posts 4. A drop gives
						// 3 to 2 and posts 3. Reconnecting gives 2 to 3 and posts 4 again.
						if(1 == nFlag || 3 == nFlag){
							nFlag = 2;
							Message message = new Message();
							message.what = 3;
							mHandler.sendMessage(message);
						}
					}else{
						if(1 == nFlag || 2 == nFlag){
							nFlag = 3;
							Message message = new Message();
							message.what = 4;
							mHandler.sendMessage(message);
						}
					}
				}
			}
		});
		thread.start();
	}
  	
  	//查看网路
  	public boolean isNetworkConnected(Context context) {
         // False for a null context or no active network; otherwise the active network's
         // isAvailable().
         boolean flag = false;       
         if (context != null) {
              ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
              NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                  if (mNetworkInfo != null) {
                       flag = mNetworkInfo.isAvailable();
                  }
          } 
         
         return flag;  
     }
  	
  	
  	//获取web交互对象
  	@JavascriptInterface
  	public WebInteraction getWebView() {   	
		return m_cWebInteraction;
  	}
}
