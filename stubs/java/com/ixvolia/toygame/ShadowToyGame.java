package com.ixvolia.toygame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 引擎替身 (stand-in): the game's native engine, a C++ library, is not in the project. In the
 * host, Robolectric runs this shadow in place of ToyGame's native methods. It keeps what the
 * engine is given (loaded, size, initialised, frames drawn, status polls, input events) and
 * reports quit once m_bQuit is set.
 */
@Implements(ToyGame.class)
public class ShadowToyGame extends ShadowActivity
{
	public volatile boolean m_bLoaded = false;
	public volatile int m_nWidth = 0;
	public volatile int m_nHeight = 0;
	public volatile int m_nInitGL = 0;
	public volatile int m_nFrames = 0;
	public volatile int m_nStatusPolls = 0;
	public volatile boolean m_bQuit = false;	//设为 true 后引擎报告退出
	public final List<ToyEvent> m_lEvents = new CopyOnWriteArrayList<ToyEvent>();

	@Implementation
	protected void nativeLoading()
	{
		m_bLoaded = true;
	}

	@Implementation
	protected void nativeResize(int nWidth, int nHeight)
	{
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}

	@Implementation
	protected void nativeInitGL()
	{
		m_nInitGL++;
	}

	@Implementation
	protected void nativeDrawIteration()
	{
		m_nFrames++;
	}

	@Implementation
	protected void nativeGetStatus(ToyStatus cStatus)
	{
		m_nStatusPolls++;
		cStatus.m_bQuit = m_bQuit;
	}

	@Implementation
	protected void nativeSetEvent(ToyEvent cEvent)
	{
		m_lEvents.add(cEvent);
	}
}
