/*
 * Tests MainActivity's start-up. It finishes activities registered earlier, installs the crash
 * handler and shows a white splash with the app icon. It then extracts the bundled assets into the
 * toygojxy directory beside the files directory and starts ToyGame with the project, directory and
 * asset extras. Extraction copies again only when the stored version file differs from the bundled
 * one. Other tests cover back on the splash ending the process and the crash handler logging
 * before it forwards.
 */
package com.ixvolia.toygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jxy.goodgo.com.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The parent of the files directory plus toygojxy/, which is the ResDir the game is launched
	 * with.
	 */
	private final String m_strResDir = RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/toygojxy/";

	@Test
	public void startShowsSplashExtractsAssetsAndStartsTheGame() throws Exception
	{
		Activity cEarlier = Robolectric.buildActivity(Activity.class).setup().get();
		// An activity registered before MainActivity starts, used to check that MainActivity's
		// creation finishes it.
		SysApplication.getInstance().addActivity(cEarlier);

		MainActivity cMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(cEarlier.isFinishing());
		assertSame(ExceptionCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		ViewGroup cSplash = (ViewGroup)((ViewGroup)cMain.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.WHITE, ((ColorDrawable)cSplash.getBackground()).getColor());
		BitmapDrawable cIcon = (BitmapDrawable)((ImageView)cSplash.getChildAt(0)).getDrawable();
		assertEquals(R.drawable.toeyicon, shadowOf(cIcon.getBitmap()).getCreatedFromResId());

		Intent[] cIntent = new Intent[1];
		Host.waitFor(() -> null != (cIntent[0] = shadowOf(cMain).getNextStartedActivity()));
		assertEquals(ToyGame.class.getName(), cIntent[0].getComponent().getClassName());
		assertEquals("toygojxy", cIntent[0].getStringExtra("ProjName"));
		assertEquals(m_strResDir, cIntent[0].getStringExtra("ResDir"));
		assertEquals("res", cIntent[0].getStringExtra("AssetDir"));
		assertFalse(cIntent[0].getBooleanExtra("ExtractFile", true));
		assertEquals("1.0.0\n", Utils.readFileString(m_strResDir + "version"));
		assertTrue(new File(m_strResDir + "toygojxy.ini").exists());
		assertTrue(new File(m_strResDir + "web").isDirectory());
		// The web directory is created but game_login.html is not in it, so not every asset lands
		// in the tree.
		assertFalse(new File(m_strResDir + "web/game_login.html").exists());

		//版本相同: 再次启动不拷贝
		new File(m_strResDir + "toygojxy.ini").delete();
		// With the version file unchanged, this second launch copies nothing, so the ini deleted
		// above stays missing.
		Host.launch();
		assertTrue(cMain.isFinishing());
		assertFalse(new File(m_strResDir + "toygojxy.ini").exists());
	}

	@Test
	public void anotherVersionCopiesAgain() throws Exception
	{
		Host.launch();
		new File(m_strResDir + "toygojxy.ini").delete();
		// An older version string makes the next launch copy everything again and write 1.0.0
		// back.
		Files.writeString(new File(m_strResDir + "version").toPath(), "0.9\n");

		Host.launch();
		assertEquals("1.0.0\n", Utils.readFileString(m_strResDir + "version"));
		assertTrue(new File(m_strResDir + "toygojxy.ini").exists());
	}

	@Test
	public void backOnTheSplashEndsTheApp()
	{
		MainActivity cMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Back on the splash calls System.exit, which Host.exits catches, and the activity is
		// still finishing afterwards.
		assertTrue(Host.exits(() -> cMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		assertTrue(cMain.isFinishing());
	}

	@Test
	public void exceptionEscapingAThreadLandsInTheCrashLogThenGoesToThePreviousHandler() throws Exception
	{
		List<Throwable> lPrevious = new CopyOnWriteArrayList<Throwable>();
		// Installed before MainActivity, so the crash handler records this lambda as the previous
		// handler.
		Thread.setDefaultUncaughtExceptionHandler((cThread, cError) -> lPrevious.add(cError));
		MainActivity cMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second init while the crash handler is already the default keeps the earlier handler
		// rather than storing itself.
		ExceptionCrashHandler.getInstance().init(cMain);	//再次初始化: 不能交给自己
		Thread cThread = new Thread(() -> { throw new IllegalStateException("引擎崩溃"); });
		cThread.start();
		cThread.join();

		String strLog = Files.readString(new File(cMain.getFilesDir(), ExceptionCrashHandler.CRASH_FILE).toPath());
		// The log starts with a yyyy-MM-dd HH:mm:ss time, then the thread name, then the stack
		// trace with at least one frame.
		assertTrue(strLog, strLog.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d .*IllegalStateException: 引擎崩溃\n\tat .*"));
		// The message appears once, so the handler did not pass the exception back to itself; the
		// list shows the earlier handler received it exactly once.
		assertEquals(strLog.indexOf("引擎崩溃"), strLog.lastIndexOf("引擎崩溃"));
		assertEquals(1, lPrevious.size());
	}
}
