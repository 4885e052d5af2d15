/*
 * GL surface view that drives a ToyRenderer and turns touches and keys into ToyEvent objects. The
 * events are queued onto the GL thread, where ToyGame.nativeSetEvent receives them. onPause is
 * overridden to do nothing, so rendering keeps going while the activity is paused.
 */
package com.ixvolia.toygame;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class ToyGLView extends GLSurfaceView
{
	private final Object m_cPauseLock = new Object(); 

	public final NotifyPause m_cNotifyPause = new NotifyPause(m_cPauseLock);
	private ToyGame m_cToyGame;
	private ToyRenderer m_cRenderer;
	
	//--------------------------------------------------

	public ToyGLView(ToyGame activity)
	{
		super(activity);
		m_cToyGame = activity;
		m_cRenderer = new ToyRenderer(activity);
		setRenderer(m_cRenderer);
	}
	
	//--------------------------------------------------
	//不暂停渲染
	@Override
	public void onPause()
	{
		// super.onPause is not called, so the GL thread is not paused here.
		return;
	}

	//--------------------------------------------------	
	@Override
	public void onResume()
	{
	    super.onResume();
	}

	//--------------------------------------------------
	//触摸信息交给引擎
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		ToyEvent cEvent = new ToyEvent();
		cEvent.Reset();
		int nAction = event.getActionMasked();
		// With one pointer the touch is reported as a mouse. Any action other than DOWN or MOVE,
		// such as UP or CANCEL, becomes state 0x02.
		if (event.getPointerCount() < 2)
		{
			if (MotionEvent.ACTION_DOWN == nAction)
				cEvent.nMouseState = 0x01;
			else if (MotionEvent.ACTION_MOVE == nAction)
				cEvent.nMouseState = 0x04;
			else
				cEvent.nMouseState = 0x02;
			cEvent.fMouseX = event.getX();
			cEvent.fMouseY = event.getY();
			cEvent.nMultiMouseState = 0x01;
		}
		else
		{
			// With two or more pointers only pointers 0 and 1 are read. Any other action, such as
			// a finger lifting, sets the state back to 0x01.
			if (MotionEvent.ACTION_POINTER_DOWN == nAction)
				cEvent.nMultiMouseState = 0x02;
			else if (MotionEvent.ACTION_MOVE == nAction)
				cEvent.nMultiMouseState = 0x03;
			else
				cEvent.nMultiMouseState = 0x01;
			cEvent.fLMouseX = event.getX(0);
			cEvent.fLMouseY = event.getY(0);
			cEvent.fRMouseX = event.getX(1);
			cEvent.fRMouseY = event.getY(1);
			// Straight-line distance between the two fingers; points (0,0) and (30,40) give 50.
			cEvent.fMouseDis = (float)Math.hypot(cEvent.fRMouseX - cEvent.fLMouseX, cEvent.fRMouseY - cEvent.fLMouseY);
		}
		queueToyEvent(cEvent);
		return true;
	}

	//--------------------------------------------------
	//按键信息交给引擎(0x01-KEY_DOWN,0x02-KEY_UP)
	public void setKeyEvent(int nKeyState, int nKeyCode)
	{
		ToyEvent cEvent = new ToyEvent();
		cEvent.Reset();
		cEvent.nKeyState = nKeyState;
		cEvent.nKeyCode = nKeyCode;
		queueToyEvent(cEvent);
	}

	//--------------------------------------------------
	//在GL线程中交给引擎
	private void queueToyEvent(final ToyEvent cEvent)
	{
		// queueEvent runs the Runnable on the GL thread, so native event calls share the thread
		// used for rendering.
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				m_cToyGame.nativeSetEvent(cEvent);
			}
		});
	}
}
