/*
 * Runs the whole launch path under Robolectric and prints what each stage produced instead of
 * asserting. It prints the splash image and background, the files extracted into the resource
 * directory, the intent that starts ToyGame, the engine counters after four frames, and the
 * screenshot file and WeChat request after a shot. The test stands in for the device: it pumps the
 * main looper while the extraction thread posts its message. It also calls the renderer's surface
 * and frame callbacks directly with a StubGL10 instead of a GL thread.
 */
package com.ixvolia.toygame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * 启动: starts the app in its host, Robolectric, as Android would, and prints what each step
 * showed. It plays the device's part: the launcher starts MainActivity, the looper runs until
 * the extraction thread has started ToyGame, and the GL thread's calls go to the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		MainActivity cMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup cSplash = (ViewGroup)((ViewGroup)cMain.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap cIcon = ((BitmapDrawable)((ImageView)cSplash.getChildAt(0)).getDrawable()).getBitmap();
		System.out.printf("splash: %dx%d image on #%08x%n", cIcon.getWidth(), cIcon.getHeight(),
				((ColorDrawable)cSplash.getBackground()).getColor());

		//解压线程的消息 2 启动游戏界面
		Intent cIntent = null;
		// Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round. If
		// ToyGame is never started, cIntent stays null and the next line throws.
		for (int i = 0; null == cIntent && i < 1000; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			cIntent = shadowOf(cMain).getNextStartedActivity();
		}
		String strResDir = cIntent.getStringExtra("ResDir");
		print("extracted", new File(strResDir), strResDir);
		System.out.println("started: " + cIntent.getComponent().getClassName() + " " + cIntent.getExtras());

		ToyGame cGame = Robolectric.buildActivity(ToyGame.class, cIntent).setup().get();
		ShadowToyGame cEngine = Shadow.extract(cGame);
		// The renderer is read by reflection from a field of the content view's first child, the
		// GL view.
		ToyRenderer cRenderer = ReflectionHelpers.getField(
				((ViewGroup)cGame.findViewById(android.R.id.content)).getChildAt(0), "m_cRenderer");
		StubGL10 cGPU = new StubGL10(cGame.m_nWidth, cGame.m_nHeight);
		for (int i = 0; i < cGPU.m_nFrame.length; i++)
		{
			cGPU.m_nFrame[i] = i < cGPU.m_nFrame.length / 2 ? 0xff0000ff : 0xffff0000;	//下半红，上半蓝
		}
		cRenderer.onSurfaceCreated(cGPU.m_cGL, null);
		cRenderer.onSurfaceChanged(cGPU.m_cGL, cGame.m_nWidth, cGame.m_nHeight);
		// As ToyGameTest checks, the first frame after surface creation makes no engine call, so
		// the printed counters trail the four calls.
		for (int i = 0; i < 4; i++)
		{
			cRenderer.onDrawFrame(cGPU.m_cGL);
		}
		System.out.printf("engine: loaded=%b size=%dx%d initGL=%d frames=%d polls=%d%n", cEngine.m_bLoaded,
				cEngine.m_nWidth, cEngine.m_nHeight, cEngine.m_nInitGL, cEngine.m_nFrames, cEngine.m_nStatusPolls);

		cGame.m_sWxInfo = "shot";
		cGame.m_sTitle = "ToyGame";
		cGame.m_sDescription = "截屏分享";
		// Setting 1 asks for a shot on the next frame. That frame saves the shot under the
		// resource directory, with the info string naming the file, and starts the WeChat share.
		// It leaves 2 if the save succeeded or 3 if it failed.
		cGame.m_nShotScreen = 1;
		cRenderer.onDrawFrame(cGPU.m_cGL);
		File cShot = new File(strResDir + "shot.png");
		System.out.println("shot: m_nShotScreen=" + cGame.m_nShotScreen + " " + cShot + " " + cShot.length() + " bytes");
		Intent cWX = shadowOf(cGame).getNextStartedActivity();
		// These extras are the ones the WeChat SDK writes into the request intent; scene 0 is a
		// chat, 1 Moments, and -1 means the extra is missing.
		System.out.println("WeChat: " + cWX.getComponent().getClassName() + " scene=" + cWX.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)
				+ " title=" + cWX.getStringExtra("_wxobject_title") + " description=" + cWX.getStringExtra("_wxobject_description")
				+ " image=" + cWX.getByteArrayExtra("_wximageobject_imageData").length + " bytes thumb="
				+ cWX.getByteArrayExtra("_wxobject_thumbdata").length + " bytes");
	}

	/**
	 * Walks cDir depth first, printing each path with strRoot cut off the front, then a slash for
	 * directories or the size in bytes for files; cDir must be an existing directory.
	 */
	private static void print(String strWhat, File cDir, String strRoot)
	{
		for (File cFile : cDir.listFiles())
		{
			System.out.println(strWhat + ": " + cFile.getPath().substring(strRoot.length()) + (cFile.isDirectory() ? "/" : " " + cFile.length() + " bytes"));
			if (cFile.isDirectory())
			{
				print(strWhat, cFile, strRoot);
			}
		}
	}
}
