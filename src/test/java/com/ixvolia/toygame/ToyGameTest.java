/*
 * Exercises ToyGame against a shadowed engine whose fields count native calls and collect the
 * events passed in. A StubGL10 framebuffer stands in for the GPU, and the tests call the
 * ToyRenderer callbacks directly instead of running a GL thread. Every test starts from a launch
 * through MainActivity, so the resource directory is really extracted. The tests cover the frame
 * loop up to the engine quitting, screenshots saved and shared to a WeChat chat or Moments, and a
 * failed save that still shares. They also cover touches and keys reaching the engine, and the
 * double back press.
 */
package com.ixvolia.toygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ToyGameTest
{
	private ToyGame m_cGame;
	private ShadowToyGame m_cEngine;
	private View m_cView;
	private ToyRenderer m_cRenderer;
	private StubGL10 m_cGPU;

	@Before
	public void startGame() throws Exception
	{
		// Host.launch returns MainActivity's intent for ToyGame, so the game receives the
		// extracted ResDir and project name.
		m_cGame = Robolectric.buildActivity(ToyGame.class, Host.launch()).setup().get();
		m_cEngine = Shadow.extract(m_cGame);
		m_cView = ((ViewGroup)m_cGame.findViewById(android.R.id.content)).getChildAt(0);
		m_cRenderer = ReflectionHelpers.getField(m_cView, "m_cRenderer");
		m_cGPU = new StubGL10(m_cGame.m_nWidth, m_cGame.m_nHeight);
	}

	@Test
	public void gameLoopDrivesTheEngineUntilItQuits()
	{
		m_cRenderer.onSurfaceCreated(m_cGPU.m_cGL, null);
		assertTrue(m_cEngine.m_bLoaded);
		m_cRenderer.onSurfaceChanged(m_cGPU.m_cGL, m_cGame.m_nWidth, m_cGame.m_nHeight);
		assertEquals(m_cGame.getResources().getDisplayMetrics().widthPixels, m_cEngine.m_nWidth);
		assertEquals(m_cGame.getResources().getDisplayMetrics().heightPixels, m_cEngine.m_nHeight);

		// The first frame after surface creation reaches no engine call; the next two give one GL
		// init and two frames, each with one status poll.
		m_cRenderer.onDrawFrame(m_cGPU.m_cGL);
		assertEquals(0, m_cEngine.m_nInitGL + m_cEngine.m_nFrames + m_cEngine.m_nStatusPolls);
		m_cRenderer.onDrawFrame(m_cGPU.m_cGL);
		m_cRenderer.onDrawFrame(m_cGPU.m_cGL);
		assertEquals(1, m_cEngine.m_nInitGL);
		assertEquals(2, m_cEngine.m_nFrames);
		assertEquals(2, m_cEngine.m_nStatusPolls);
		assertFalse(m_cGame.isFinishing());

		// Once the shadow engine reports quit, the next frame finishes the activity.
		m_cEngine.m_bQuit = true;
		m_cRenderer.onDrawFrame(m_cGPU.m_cGL);
		assertTrue(m_cGame.isFinishing());
	}

	@Test
	public void shotIsSavedAndSentToWeChatChatOrMoments() throws Exception
	{
		for (int i = 0; i < m_cGPU.m_nFrame.length; i++)
		{
			m_cGPU.m_nFrame[i] = i < m_cGPU.m_nFrame.length / 2 ? 0xff0000ff : 0xffff0000;	//GL: 下半红，上半蓝
		}
		m_cGame.m_sTitle = "标题";
		m_cGame.m_sDescription = "描述";
		Intent cWX = shoot("shot");
		assertEquals(2, m_cGame.m_nShotScreen);
		BufferedImage cImage = ImageIO.read(new File(m_cGame.m_strResDir + "shot.png"));
		assertEquals(m_cGame.m_nWidth, cImage.getWidth());
		// Pixel (5,5) is in the top rows and comes out blue, and the bottom rows come out red, so
		// the saved PNG is top-down while GL rows run bottom-up; isNear allows 40 per channel.
		assertTrue(Integer.toHexString(cImage.getRGB(5, 5)), isNear(0x0000ff, cImage.getRGB(5, 5)));
		assertTrue(Integer.toHexString(cImage.getRGB(5, m_cGame.m_nHeight - 5)), isNear(0xff0000, cImage.getRGB(5, m_cGame.m_nHeight - 5)));

		assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", cWX.getComponent().getClassName());
		assertEquals("标题", cWX.getStringExtra("_wxobject_title"));
		assertEquals("描述", cWX.getStringExtra("_wxobject_description"));
		assertTrue(cWX.getByteArrayExtra("_wximageobject_imageData").length > 0);
		// Scene 0, a chat, because m_bIsTimeline is still false.
		assertEquals(0, cWX.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));	//会话

		m_cGame.m_bIsTimeline = true;
		assertEquals(1, shoot("shot").getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));	//朋友圈
	}

	@Test
	public void shotThatCannotBeWrittenIsStillShared()
	{
		// "nodir/shot" points into a directory that does not exist, so the save fails and
		// m_nShotScreen becomes 3, yet the share still starts.
		Intent cWX = shoot("nodir/shot");
		assertEquals(3, m_cGame.m_nShotScreen);
		assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", cWX.getComponent().getClassName());
	}

	@Test
	public void touchesReachTheEngine() throws Exception
	{
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 30, 40);
		touch(MotionEvent.ACTION_UP, 30, 40);
		// A second pointer going down: pointer index 1 is shifted into the action's pointer-index
		// bits.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 30, 40);
		touch(MotionEvent.ACTION_MOVE, 0, 0, 60, 80);
		// Waits until all five events have been recorded by the shadow engine.
		Host.waitFor(() -> 5 == m_cEngine.m_lEvents.size());

		ToyEvent cTap = m_cEngine.m_lEvents.get(0);
		assertEquals("0x01 10 20 0x01", String.format("0x%02x %.0f %.0f 0x%02x", cTap.nMouseState, cTap.fMouseX, cTap.fMouseY, cTap.nMultiMouseState));
		assertEquals(0x04, m_cEngine.m_lEvents.get(1).nMouseState);
		assertEquals(30f, m_cEngine.m_lEvents.get(1).fMouseX, 0f);
		assertEquals(0x02, m_cEngine.m_lEvents.get(2).nMouseState);
		ToyEvent cPinch = m_cEngine.m_lEvents.get(3);
		// Pointers at (0,0) and (30,40) are sqrt(30²+40²) = 50 apart, with multi-touch state 0x02.
		assertEquals("0x02 0 0 30 40 50", String.format("0x%02x %.0f %.0f %.0f %.0f %.0f", cPinch.nMultiMouseState,
				cPinch.fLMouseX, cPinch.fLMouseY, cPinch.fRMouseX, cPinch.fRMouseY, cPinch.fMouseDis));
		assertEquals(0x03, m_cEngine.m_lEvents.get(4).nMultiMouseState);
		// Moving the second pointer to (60,80) doubles the distance to 100, and the multi-touch
		// state becomes 0x03.
		assertEquals(100f, m_cEngine.m_lEvents.get(4).fMouseDis, 0.01f);
	}

	@Test
	public void keyPressAndReleaseReachTheEngine() throws Exception
	{
		m_cGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		m_cGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		Host.waitFor(() -> 2 == m_cEngine.m_lEvents.size());
		assertEquals(0x01, m_cEngine.m_lEvents.get(0).nKeyState);
		assertEquals(KeyEvent.KEYCODE_A, m_cEngine.m_lEvents.get(0).nKeyCode);
		assertEquals(0x02, m_cEngine.m_lEvents.get(1).nKeyState);
		assertEquals(KeyEvent.KEYCODE_A, m_cEngine.m_lEvents.get(1).nKeyCode);
	}

	@Test
	public void backTwiceWithinASecondLeavesTheGame() throws Exception
	{
		// The first back shows the reminder toast and does not exit.
		assertFalse(Host.exits(this::back));
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(m_cGame.isFinishing());

		//一秒后重新开始
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
		// Waits until every looper whose thread is still alive is idle, so whatever reset Exit
		// scheduled has run before the next press.
		Host.waitFor(() -> ShadowLooper.getAllLoopers().stream().allMatch(cLooper -> !cLooper.getThread().isAlive() || shadowOf(cLooper).isIdle()));
		assertFalse(Host.exits(this::back));
		// A second toast shows that the press before the one-second gap was forgotten.
		assertEquals(2, ShadowToast.shownToastCount());

		// This press follows the previous one within the window, so System.exit is called and the
		// activity finishes.
		assertTrue(Host.exits(this::back));
		assertTrue(m_cGame.isFinishing());
	}

	private void back()
	{
		m_cGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_cGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	//跳过第一帧后请求截屏，返回发给微信的 Intent
	private Intent shoot(String strWxInfo)
	{
		// The surface is created again and one frame drawn first, because that frame makes no
		// engine call; only the frame after the request takes the shot.
		m_cRenderer.onSurfaceCreated(m_cGPU.m_cGL, null);
		m_cRenderer.onDrawFrame(m_cGPU.m_cGL);
		m_cGame.m_sWxInfo = strWxInfo;
		m_cGame.m_nShotScreen = 1;
		m_cRenderer.onDrawFrame(m_cGPU.m_cGL);
		// null if the shot frame started no activity.
		return shadowOf(m_cGame).getNextStartedActivity();
	}

	//一个或两个触点(x0, y0, x1, y1)
	private void touch(int nAction, float... fXY)
	{
		// Pointer ids are 0 and 1 in argument order; the other MotionEvent fields are zero, except
		// x and y precision, which are 1.
		int nCount = fXY.length / 2;
		MotionEvent.PointerProperties[] cProps = new MotionEvent.PointerProperties[nCount];
		MotionEvent.PointerCoords[] cCoords = new MotionEvent.PointerCoords[nCount];
		for (int i = 0; i < nCount; i++)
		{
			cProps[i] = new MotionEvent.PointerProperties();
			cProps[i].id = i;
			cCoords[i] = new MotionEvent.PointerCoords();
			cCoords[i].x = fXY[2 * i];
			cCoords[i].y = fXY[2 * i + 1];
		}
		m_cView.dispatchTouchEvent(MotionEvent.obtain(0, 0, nAction, nCount, cProps, cCoords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * True when each of the low three bytes differs by at most 40, ignoring alpha. For example
	 * 0x0000ff against 0x1010f0 differs by 15, 16 and 16, so it counts as near.
	 */
	private static boolean isNear(int nRGB, int nPixel)
	{
		for (int nShift = 0; nShift < 24; nShift += 8)
		{
			if (Math.abs(((nRGB >> nShift) & 0xff) - ((nPixel >> nShift) & 0xff)) > 40)
				return false;
		}
		return true;
	}
}
