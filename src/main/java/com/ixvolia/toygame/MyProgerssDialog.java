/*
 * Wraps one ProgressDialog, created for the given activity with a fixed loading message.
 * showProgerssDlg and hideProgerssDlg show and dismiss that same dialog, so an instance can be
 * shown again after it has been hidden.
 */
package com.ixvolia.toygame;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 等待进度框: 页面加载时显示，加载完成后关闭
 */
public class MyProgerssDialog
{
	private ProgressDialog m_cProgressDlg = null;

	public MyProgerssDialog(Activity cActivity)
	{
		m_cProgressDlg = new ProgressDialog(cActivity);
		m_cProgressDlg.setMessage("加载中...");
	}

	//--------------------------------------------------
	public void showProgerssDlg()
	{
		m_cProgressDlg.show();
	}

	//--------------------------------------------------
	public void hideProgerssDlg()
	{
		m_cProgressDlg.dismiss();
	}
}
