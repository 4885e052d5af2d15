package com.ixvolia.toygame;

import android.opengl.GLSurfaceView;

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
		// super.onPause is skipped, so the GL thread keeps rendering while the activity is paused.
		return;
	}

	//--------------------------------------------------	
	@Override
	public void onResume()
	{
	    super.onResume();
	}
	
}
