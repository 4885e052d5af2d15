/*
 * Carries the launch extras for a web activity and serves as the bridge that page script uses to
 * report results. Each constructor copies the extras for its activity type, and the dialog form
 * also reads a size and position that SetDialogParam applies to the window. The script-callable
 * methods either return stored values such as account, version or device id, or build a result
 * Intent, set it on the owning activity and pass that activity to SysApplication.exitActivity.
 * registerBack changes the account and nickname that later buy and exchange results report.
 */
package com.ixvolia.toygame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

public class WebInteraction {
	/**
	 * The owning activity; its window is resized, its result set and its context used for system
	 * services and for starting the browser.
	 */
	private Activity m_cWebActivity = null;
	
	/**
	 * Selects which result webFinish(int) reports: 0 login, 1 buy, 2 exchange; other values set no
	 * result.
	 */
	public int m_nOpenType = 0;
	/**
	 * The empty-string defaults do not survive construction, because getStringExtra returns null
	 * for an absent extra and the constructors overwrite these fields.
	 */
	public String m_strUrl="";  
	public String m_strAccount="";		//账号
	public String m_strPassword="";		//密码
	public String m_strVersion="";		//版本号 
	public String m_strResDir="";		//资源文件夹
	public String m_strNickname="";		//昵称
    
	//对话框
    public int m_nPosition = 0;	//位置
    public int m_nWidth = 0;	//宽
    public int m_nHeight = 0; 	//高

    /**
     * Reads the full-screen launch extras; the dialog size and position keep their zero defaults.
     */
    public WebInteraction(WebActivity cActivity, Intent intent) {
    	m_cWebActivity = cActivity;
    	
    	m_nOpenType = intent.getIntExtra("OpenType", 0);
    	m_strUrl=intent.getStringExtra("OpenUrl");
    	m_strAccount = intent.getStringExtra("Account");
    	m_strPassword = intent.getStringExtra("Password");
    	m_strVersion = intent.getStringExtra("Version");
    	m_strResDir = intent.getStringExtra("ResDir");
    	
    	Log.e("java", "OpenType=" + m_nOpenType + "OpenUrl=" + m_strUrl 
    			+ " Account=" + m_strAccount + " Password=***" + " Version=" + m_strVersion 
    			+ " ResDir=" + m_strResDir);  
    }
    
    /**
     * Dialog form: reads Position, Width and Height instead of ResDir. An absent Width or Height
     * becomes 100 pixels, and an absent Position becomes 0, which centres the window.
     */
    public WebInteraction(WebDlgActivity cActivity, Intent intent) {
    	m_cWebActivity = cActivity;
    	
    	m_nOpenType = intent.getIntExtra("OpenType", 0);
    	m_strUrl=intent.getStringExtra("OpenUrl");
    	m_strAccount = intent.getStringExtra("Account");
    	m_strPassword = intent.getStringExtra("Password");
    	m_strVersion = intent.getStringExtra("Version");
    	m_nPosition = intent.getIntExtra("Position", 0);
        m_nWidth = intent.getIntExtra("Width", 100);
        m_nHeight = intent.getIntExtra("Height", 100);
    	
    	Log.e("java", "OpenType=" + m_nOpenType + "OpenUrl=" + m_strUrl 
    			+ " Account=" + m_strAccount + " Password=***" + " Version=" + m_strVersion 
    			+ " Position=" + m_nPosition + " Width=" + m_nWidth + " Height=" + m_nHeight);  
    }
    
    /**
     * Same extras as the full-screen constructor, for the rotating activity.
     */
    public WebInteraction(WebRotateActivity cActivity, Intent intent) {
    	m_cWebActivity = cActivity;
    	
    	m_nOpenType = intent.getIntExtra("OpenType", 0);
    	m_strUrl=intent.getStringExtra("OpenUrl");
    	m_strAccount = intent.getStringExtra("Account");
    	m_strPassword = intent.getStringExtra("Password");
    	m_strVersion = intent.getStringExtra("Version");
    	m_strResDir = intent.getStringExtra("ResDir");
    	
    	Log.e("java", "OpenType=" + m_nOpenType + "OpenUrl=" + m_strUrl 
    			+ " Account=" + m_strAccount + " Password=***" + " Version=" + m_strVersion 
    			+ " ResDir=" + m_strResDir);  
    }
    
    //设置对话框
    public void SetDialogParam(){
    	// Width and height go straight into the window layout parameters as pixels and must be set
    	// before gravity places the window.
    	WindowManager.LayoutParams p = m_cWebActivity.getWindow().getAttributes();  //获取对话框当前的参数值  
        p.height = m_nHeight;   //设置高度  
        p.width = m_nWidth;    //设置宽度  
        m_cWebActivity.getWindow().setAttributes(p);     //设置生效 
        
        // Position 0 centres, 1 top, 2 bottom, 3 left; any other value, such as 5 or -1, falls to
        // the right.
        if(m_nPosition == 0){
 	       m_cWebActivity.getWindow().setGravity(Gravity.CENTER);
 	       
        }else if(1 == m_nPosition){
     	   m_cWebActivity.getWindow().setGravity(Gravity.TOP);
     	   
        }else if(2 == m_nPosition){
     	   m_cWebActivity.getWindow().setGravity(Gravity.BOTTOM);
     	   
        }else if(3 == m_nPosition){
     	   m_cWebActivity.getWindow().setGravity(Gravity.LEFT);
     	   
        }else{
     	   m_cWebActivity.getWindow().setGravity(Gravity.RIGHT);
     	  			        	   
        }
        
        Log.e("位置信息", "Position=" + m_nPosition + ",Width=" + m_nWidth + ",Height=" + m_nHeight);  
    } 
    
    //返回登入结果及登入信息(登入的账号，登入的密码，昵称，设备号，登入IP，登入端口，公共IP)
    @JavascriptInterface
    public void webLoginRes (int nRes, String strAccount, String strPassword, String strNickname, String strDevice, 
    		String strLoginIP, int nLoginPort, String strPublicIP)
    {  	
        // Login result: nRes 0 returns AC_LOGIN_OK with account, password, nickname, device, IP,
        // port and public IP; 1 returns AC_LOGIN_FAILED with no extras; any other value returns
        // AC_DEFAULT. The activity is exited in every case.
        Log.e("JS->Java", "返回登入结果：结果=" + nRes + " 账号=" + strAccount + " 密码=***" + " IP="
        		+ strLoginIP + " 端口=" + nLoginPort + " P_IP=" + strPublicIP + " 昵称=" + strNickname + " 设备号=" + strDevice); 

        // 登入成功
        if(nRes == 0){
       	 Intent intent = new Intent();
            
            intent.putExtra("Account", strAccount);
            intent.putExtra("Password", strPassword);
            intent.putExtra("Nickname", strNickname);
            intent.putExtra("Device", strDevice);
            intent.putExtra("IP", strLoginIP);
            intent.putExtra("Port", nLoginPort);
            intent.putExtra("P_IP", strPublicIP);
            m_cWebActivity.setResult(Constants.AC_LOGIN_OK, intent);   	   	 
        }
        else if(nRes == 1){        
           Intent intent = new Intent();           
           m_cWebActivity.setResult(Constants.AC_LOGIN_FAILED, intent);	 	 	
        }
        else {
    	   Intent intent = new Intent();
           m_cWebActivity.setResult(Constants.AC_DEFAULT, intent);	   
        }
        
        // Runs after setResult so the result is already set when the activity is handed over for
        // exit.
        SysApplication.getInstance().exitActivity(m_cWebActivity);
    }
    
    
    //注册账号
    @JavascriptInterface
    public void registerBack(String strAccount, String strPassword) {
       // Stores only the account, as both account and nickname, for later buy and exchange
       // results; the password argument is only logged masked.
       Log.e("JS->Java", "注册账号：账号=" + strAccount + " 密码=***");   
  
       m_strNickname = strAccount;
       m_strAccount = strAccount;
    } 
    
    //购买返回
    @JavascriptInterface
    public void webBuyRes(int nRes, String sPayName, float fPayPrice) { 
        Log.e("JS->Java", "返回购买结果：结果=" + nRes + ",支付方式=" + sPayName + ",金额=" + fPayPrice); 
        
        // Success here is nRes 1, not 0 as in login. Both outcomes return the stored account,
        // password and nickname, and only success adds PayName and PayPrice.
        if(nRes == 1){
           Intent intent = new Intent();
      	   intent.putExtra("Account", m_strAccount);
      	   intent.putExtra("Password", m_strPassword);
      	   intent.putExtra("Nickname", m_strNickname);
      	   intent.putExtra("PayName", sPayName);
      	   intent.putExtra("PayPrice", fPayPrice);
      	   m_cWebActivity.setResult(Constants.AC_BUY_OK, intent);	   
        }
        else 
        {
    	   Intent intent = new Intent();
     	   intent.putExtra("Account", m_strAccount);
     	   intent.putExtra("Password", m_strPassword);
     	   intent.putExtra("Nickname", m_strNickname);
     	   m_cWebActivity.setResult(Constants.AC_BUY_FAILED, intent);	  
        }
        
        SysApplication.getInstance().exitActivity(m_cWebActivity);
    } 
    
    
    //版本更新
    @JavascriptInterface
    public void webUpdateVer (String strAccount, String strPassword, String strUrl) {      	
    	Log.e("JS->Java", "返回版本更新：账号=" + strAccount + " 密码=***" + " URL=" + strUrl); 
    	
        //调用浏览器进行下载更新    	
        Intent intent = new Intent();
 	    // Opens the URL with ACTION_VIEW, usually in a browser. The activity stays open, and the
 	    // account and password arguments are only logged.
 	    intent.setData(Uri.parse(strUrl));
 	    intent.setAction(Intent.ACTION_VIEW);  //invoke the broswer
 	    m_cWebActivity.startActivity(intent);        
   } 
    
   //推出web界面
   @JavascriptInterface
   public void webFinish(int nRes) {
	   Log.e("JS->Java", "关闭web窗口...");	  
	  
	   // nRes is passed on as a string, so webFinish(3) puts type "3" in the result. Types 0 and 1
	   // carry only type, and type 2 carries the stored credentials.
	   if(m_nOpenType == 0){
		   Intent intent = new Intent();
		   intent.putExtra("type", String.valueOf(nRes));
		   m_cWebActivity.setResult(Constants.AC_LOGIN_FAILED, intent);
	   }
	   else if(m_nOpenType == 1){
		   Intent intent = new Intent();
		   intent.putExtra("type", String.valueOf(nRes));
		   m_cWebActivity.setResult(Constants.AC_BUY_FAILED, intent);
	   }
	   else if(m_nOpenType == 2){
  		   Intent intent = new Intent();
  		   intent.putExtra("Account", m_strAccount);
  		   intent.putExtra("Password", m_strPassword);
  		   intent.putExtra("Nickname", m_strNickname);
  		   m_cWebActivity.setResult(Constants.AC_EXCHANGE_FAILED, intent);
	   }
	   
	   SysApplication.getInstance().exitActivity(m_cWebActivity);
   }
   

   //获取登入信息
   //获取登入账号
   @JavascriptInterface
   public String webGetAccount(){
 	  // Returns whatever the constructor or registerBack stored, which can be null if the Account
 	  // extra was absent.
 	  Log.e("JS->Java", "获取登入账号：账号=" + m_strAccount); 
 	  return m_strAccount;
   }
   
   //获取登入密码
   @JavascriptInterface
   public String webGetPassword(){
 	  Log.e("JS->Java", "获取登入密码：密码=***");
 	  return m_strPassword;
   }
   
   //获取登入设备
   @JavascriptInterface
   public String webGetDevice(){
 	  // Runs on the WebView's script-bridge thread and asks the telephony service for its device
 	  // id.
 	  TelephonyManager tm = (TelephonyManager) m_cWebActivity.getSystemService(Context.TELEPHONY_SERVICE);
 	  String deviceid = tm.getDeviceId();
 	  // A null id becomes an empty string so script receives a string.
 	  if(deviceid != null){
 		  Log.e("JS->Java", "获取设备号：唯一标识 = " + deviceid);    	   
 	  }else{
 		  Log.e("JS->Java", "获取设备号：唯一标识 = " + "null");
 		  deviceid = "";
 	  }
	  return deviceid;
   }
   
   //获取登入昵称
   @JavascriptInterface
   public String webGetNickname(){
		  Log.e("JS->Java", "获取登入昵称：昵称=" + m_strNickname); 
		  return m_strNickname;
   }
   
   //获取版本号
   @JavascriptInterface
   public String webGetLoginVer(){
		  Log.e("JS->Java", "获取版本号：版本号=" + m_strVersion); 
		  return m_strVersion;
   }
}
