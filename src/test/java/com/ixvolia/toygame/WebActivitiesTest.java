/*
 * Tests the three web screens: WebActivity, WebDlgActivity and WebRotateActivity. Each loads a
 * page into R.id.webView1 and exposes a WebInteraction to it under the name "wst". start builds
 * every screen from the same extras, fakes a successful page load and keeps the controller so
 * destroyStarted can tear the screen down after each test. The tests cover network loss and
 * return, back-key behaviour, dialog placement, the photo file chooser, the login data the page
 * reads, and the result codes the page's callbacks close a screen with. js fails on any called
 * method without @JavascriptInterface.
 */
package com.ixvolia.toygame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jxy.goodgo.com.R;

@RunWith(RobolectricTestRunner.class)
public class WebActivitiesTest
{
	/**
	 * Only compared with the WebView's last loaded URL here.
	 */
	private static final String URL = "https://pay.example/toy";
	/**
	 * Filled by start in creation order.
	 */
	private final List<ActivityController<?>> m_lStarted = new ArrayList<ActivityController<?>>();

	//销毁启动的界面，结束网络线程
	@After
	public void destroyStarted()
	{
		for (ActivityController<?> cController : m_lStarted)
		{
			// Runs pause, stop and destroy in lifecycle order on every screen the test started.
			cController.pause().stop().destroy();
		}
	}

	@Test
	public void webActivityFollowsTheNetworkAndClosesOnBackOrFromThePage() throws Exception
	{
		// OpenType 1 loads OpenUrl; the progress dialog shown while loading is dismissed once the
		// page has loaded.
		WebActivity cWeb = start(WebActivity.class, 1, 0);
		WebView cView = cWeb.findViewById(R.id.webView1);
		ImageView cImage = cWeb.findViewById(R.id.imageView1);
		Host.waitFor(() -> URL.equals(shadowOf(cView).getLastLoadedUrl()) && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
		assertEquals(View.VISIBLE, cView.getVisibility());
		assertEquals(View.INVISIBLE, cImage.getVisibility());

		//断网: 隐藏页面，显示 toeyicon_e；恢复后重新加载
		ShadowConnectivityManager cNet = shadowOf(cWeb.getSystemService(ConnectivityManager.class));
		NetworkInfo cInfo = cWeb.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		// A null active network counts as offline; the screen notices on its own and swaps the
		// page for the error image, so the test waits.
		cNet.setActiveNetworkInfo(null);
		Host.waitFor(() -> View.VISIBLE == cImage.getVisibility());
		assertEquals(View.INVISIBLE, cView.getVisibility());
		assertEquals(R.drawable.toeyicon_e, shadowOf(cImage.getDrawable()).getCreatedFromResId());
		cNet.setActiveNetworkInfo(cInfo);
		Host.waitFor(() -> View.VISIBLE == cView.getVisibility());
		assertEquals(View.INVISIBLE, cImage.getVisibility());

		//返回键: 先在页面中后退，再关闭
		shadowOf(cView).setCanGoBack(true);
		// With history available, back calls goBack once and keeps the screen open; without
		// history, the next back finishes with result code 1 and type "2".
		back(cWeb);
		assertEquals(1, shadowOf(cView).getGoBackInvocations());
		assertFalse(cWeb.isFinishing());
		shadowOf(cView).setCanGoBack(false);
		back(cWeb);
		assertTrue(cWeb.isFinishing());
		assertEquals(1, shadowOf(cWeb).getResultCode());
		assertEquals("2", shadowOf(cWeb).getResultIntent().getStringExtra("type"));

		WebActivity cOther = start(WebActivity.class, 0, 0);
		// Called from the page with no arguments, webFinish closes the screen.
		js(page(cOther), "webFinish");
		assertTrue(cOther.isFinishing());

		//页面只能调用标注 @JavascriptInterface 的方法: 最低与目标 SDK 都从 17 起
		ApplicationInfo cApp = cWeb.getApplicationInfo();
		assertEquals("17 17", cApp.minSdkVersion + " " + cApp.targetSdkVersion);
	}

	@Test
	public void webDlgActivityPlacesItsWindowEatsOutsideTouchesAndBackOnlyGoesBack() throws Exception
	{
		// Position 0 to 4 selects centre, top, bottom, left or right gravity; the window size
		// comes from the Width 300 and Height 200 extras.
		int[] nGravity = { Gravity.CENTER, Gravity.TOP, Gravity.BOTTOM, Gravity.LEFT, Gravity.RIGHT };
		WebDlgActivity cDlg = null;
		for (int nPosition = 0; nPosition < nGravity.length; nPosition++)
		{
			cDlg = start(WebDlgActivity.class, 0, nPosition);
			WindowManager.LayoutParams cParams = cDlg.getWindow().getAttributes();
			assertEquals(300, cParams.width);
			assertEquals(200, cParams.height);
			assertEquals(nGravity[nPosition], cParams.gravity);
		}

		// A tap at (-100,-100) lies outside the dialog window, and the activity consumes it
		// instead of closing.
		cDlg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -100, -100, 0));
		cDlg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -100, -100, 0));
		assertFalse(cDlg.isFinishing());

		WebView cView = cDlg.findViewById(R.id.webView1);
		shadowOf(cView).setCanGoBack(true);
		back(cDlg);
		assertEquals(1, shadowOf(cView).getGoBackInvocations());
		shadowOf(cView).setCanGoBack(false);
		// Without history, back does nothing on this screen, unlike WebActivity, so the dialog
		// stays open.
		back(cDlg);
		assertFalse(cDlg.isFinishing());
		// getWebView returns the WebInteraction itself, which the other tests then call.
		assertTrue(js(page(cDlg), "getWebView") instanceof WebInteraction);
	}

	@Test
	public void webRotateActivityLoadsItsPageAndHandsThePictureChosenToIt() throws Exception
	{
		WebRotateActivity cRotate = start(WebRotateActivity.class, 1, 0);
		Host.waitFor(() -> URL.equals(shadowOf((WebView)cRotate.findViewById(R.id.webView1)).getLastLoadedUrl()));

		WebRotateActivity cLogin = start(WebRotateActivity.class, 0, 0);
		WebView cView = cLogin.findViewById(R.id.webView1);
		// OpenType 0 loads game_login.html from the web folder under ResDir as a file: URL.
		Host.waitFor(() -> "file:///data/toygojxy/web/game_login.html".equals(shadowOf(cView).getLastLoadedUrl()));

		//文件选择: 从相册选择一张，再次选择时取消，再拍照(低于 SDK 30 的应用，系统把输出文件交给媒体库扫描)
		Robolectric.setupContentProvider(StubMediaProvider.class, MediaStore.AUTHORITY);
		WebChromeClient cChrome = shadowOf(cView).getWebChromeClient();
		List<Uri[]> lChosen = new ArrayList<Uri[]>();
		// onShowFileChooser returns true and opens a two-item dialog, camera first and gallery
		// second; the callback is answered later.
		assertTrue(cChrome.onShowFileChooser(cView, lChosen::add, null));
		ShadowAlertDialog cChooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("拍照", cChooser.getItems()[0]);
		assertEquals("从相册选择", cChooser.getItems()[1]);
		cChooser.clickOnItem(1);
		Intent cPick = shadowOf(cLogin).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, cPick.getAction());
		Uri cPhoto = Uri.parse("content://media/external/images/1");
		// RESULT_OK with a data URI gives the page's callback an array holding just that URI.
		shadowOf(cLogin).receiveResult(cPick, Activity.RESULT_OK, new Intent().setData(cPhoto));
		assertArrayEquals(new Uri[] { cPhoto }, lChosen.get(0));

		cChrome.onShowFileChooser(cView, lChosen::add, null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(cLogin).receiveResult(shadowOf(cLogin).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A cancelled pick still answers the callback, with null.
		assertNull(lChosen.get(1));

		cChrome.onShowFileChooser(cView, lChosen::add, null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent cCapture = shadowOf(cLogin).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cCapture.getAction());
		// The capture intent names an output URI; on RESULT_OK without data, the screen answers
		// with dohoimage.jpg in external storage.
		assertNotNull(cCapture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class));
		shadowOf(cLogin).receiveResult(cCapture, Activity.RESULT_OK, null);
		Uri cShot = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "dohoimage.jpg"));
		assertArrayEquals(new Uri[] { cShot }, lChosen.get(2));

		//两参数的回调(安卓 3.0 起)拍照也存到外部存储
		List<Uri> lOld = new ArrayList<Uri>();
		// Reached by reflection because WebChromeClient itself declares no public openFileChooser;
		// the one-URI callback gets the same camera file.
		cChrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class).invoke(cChrome, (ValueCallback<Uri>)lOld::add, "image/*");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(cLogin).receiveResult(shadowOf(cLogin).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(cShot, lOld.get(0));
		assertTrue(js(page(cLogin), "getWebView") instanceof WebInteraction);
	}

	@Test
	public void pageGetsTheLoginDataAndRegistersAndUpdates() throws Exception
	{
		WebActivity cWeb = start(WebActivity.class, 0, 0);
		Object cPage = js(page(cWeb), "getWebView");
		// The page reads back the Account, Password and Version extras.
		assertEquals("tom", js(cPage, "webGetAccount"));
		assertEquals("pw", js(cPage, "webGetPassword"));
		assertEquals("1.0.0", js(cPage, "webGetLoginVer"));
		// registerBack replaces the account and sets the nickname to the same name.
		js(cPage, "registerBack", "jerry", "pw2");
		assertEquals("jerry", js(cPage, "webGetAccount"));
		assertEquals("jerry", js(cPage, "webGetNickname"));

		TelephonyManager cPhone = cWeb.getSystemService(TelephonyManager.class);
		// webGetDevice returns the telephony device id, or the empty string when there is none.
		shadowOf(cPhone).setDeviceId("860001");
		assertEquals("860001", js(cPage, "webGetDevice"));
		shadowOf(cPhone).setDeviceId(null);
		assertEquals("", js(cPage, "webGetDevice"));

		// webUpdateVer opens the update address with ACTION_VIEW.
		js(cPage, "webUpdateVer", "jerry", "pw2", "https://update.example/toy.apk");
		Intent cBrowser = shadowOf(cWeb).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, cBrowser.getAction());
		assertEquals("https://update.example/toy.apk", cBrowser.getDataString());
	}

	@Test
	public void pageResultsCloseTheScreenWithTheirCodes() throws Exception
	{
		WebActivity cWeb = start(WebActivity.class, 0, 0);
		Object cPage = js(page(cWeb), "getWebView");
		// Arguments are code, account, password, nickname, device, IP, port and P_IP; code 0
		// finishes with result 0 and all of them as extras.
		js(cPage, "webLoginRes", 0, "tom", "pw", "Tom", "dev1", "login.example", 7000, "gate.example");
		assertTrue(cWeb.isFinishing());
		Intent cResult = shadowOf(cWeb).getResultIntent();
		assertEquals(0, shadowOf(cWeb).getResultCode());
		assertEquals("tom pw Tom dev1 login.example 7000 gate.example", cResult.getStringExtra("Account") + " " + cResult.getStringExtra("Password")
				+ " " + cResult.getStringExtra("Nickname") + " " + cResult.getStringExtra("Device") + " " + cResult.getStringExtra("IP")
				+ " " + cResult.getIntExtra("Port", 0) + " " + cResult.getStringExtra("P_IP"));
		// Code 1 gives result 1 but code 2 gives -1, so the codes do not pass straight through.
		js(cPage, "webLoginRes", 1, "", "", "", "", "", 0, "");
		assertEquals(1, shadowOf(cWeb).getResultCode());
		js(cPage, "webLoginRes", 2, "", "", "", "", "", 0, "");
		assertEquals(-1, shadowOf(cWeb).getResultCode());

		WebActivity cShop = start(WebActivity.class, 0, 0);
		Object cPay = js(page(cShop), "getWebView");
		// webBuyRes 1 finishes with result 4 and the pay name and price as extras; 0 gives result
		// 5.
		js(cPay, "webBuyRes", 1, "alipay", 6f);
		assertTrue(cShop.isFinishing());
		assertEquals(4, shadowOf(cShop).getResultCode());
		assertEquals("alipay", shadowOf(cShop).getResultIntent().getStringExtra("PayName"));
		assertEquals(6f, shadowOf(cShop).getResultIntent().getFloatExtra("PayPrice", 0f), 0f);
		js(cPay, "webBuyRes", 0, "alipay", 6f);
		assertEquals(5, shadowOf(cShop).getResultCode());

		//webFinish: 按 OpenType 返回 1、5、7
		int[] nCodes = { 1, 5, 7 };
		for (int nOpenType = 0; nOpenType < nCodes.length; nOpenType++)
		{
			WebActivity cClose = start(WebActivity.class, nOpenType, 0);
			// With argument 3 the result code follows OpenType alone: 0 gives 1, 1 gives 5 and 2
			// gives 7.
			js(js(page(cClose), "getWebView"), "webFinish", 3);
			assertTrue(cClose.isFinishing());
			assertEquals(nCodes[nOpenType], shadowOf(cClose).getResultCode());
		}
	}

	//按 WebInteraction 读取的参数启动界面
	private <T extends Activity> T start(Class<T> cClass, int nOpenType, int nPosition)
	{
		// Every screen gets the same extras; OpenType and Position vary per test, and Width and
		// Height set the dialog's size.
		Intent cIntent = new Intent(RuntimeEnvironment.getApplication(), cClass).putExtra("OpenType", nOpenType)
				.putExtra("OpenUrl", URL).putExtra("Account", "tom").putExtra("Password", "pw").putExtra("Version", "1.0.0")
				.putExtra("ResDir", "/data/toygojxy/").putExtra("Position", nPosition).putExtra("Width", 300).putExtra("Height", 200);
		ActivityController<T> cController = Robolectric.buildActivity(cClass, cIntent).create();
		// The success page-load callbacks fire after create and before start and resume, so every
		// screen sees its page as loaded.
		shadowOf((WebView)cController.get().findViewById(R.id.webView1)).performSuccessfulPageLoadClientCallbacks();	//页面都能加载
		cController.start().postCreate(null).resume().visible();
		m_lStarted.add(cController);
		return cController.get();
	}

	//界面交给页面的 "wst" 对象
	private static Object page(Activity cActivity) throws Exception
	{
		WebView cView = cActivity.findViewById(R.id.webView1);
		// The bridge may be registered after creation, so the main looper is pumped until "wst"
		// appears.
		Host.waitFor(() -> null != shadowOf(cView).getJavascriptInterface("wst"));
		return shadowOf(cView).getJavascriptInterface("wst");
	}

	//页面调用对象的方法: 系统只交出标注了 @JavascriptInterface 的
	private static Object js(Object cBridge, String strMethod, Object... args) throws Exception
	{
		// Matches by name and argument count only and takes the first match, so overloads with the
		// same count are not told apart.
		for (Method cMethod : cBridge.getClass().getMethods())
		{
			if (cMethod.getName().equals(strMethod) && cMethod.getParameterCount() == args.length)
			{
				// Fails the test for any method that lacks the annotation.
				assertTrue(strMethod, cMethod.isAnnotationPresent(JavascriptInterface.class));
				return cMethod.invoke(cBridge, args);
			}
		}
		throw new NoSuchMethodException(strMethod);
	}

	private static void back(Activity cActivity)
	{
		// A full press, down then up, like back in ToyGameTest.
		cActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		cActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
