/*
 * Records uncaught exceptions in a log file and then passes them on. init installs the single
 * instance as the process-wide default handler and remembers whichever handler was there before.
 * uncaughtException appends a timestamp, the thread name and the stack trace to crash.log in the
 * app's files directory, then hands the same exception to that earlier handler.
 */
package com.ixvolia.toygame;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序崩溃记录类
 *<p>
 * 未捕获的异常连同时间追加到 files 目录下的崩溃日志，再交给原来的处理器
 */
public class ExceptionCrashHandler implements Thread.UncaughtExceptionHandler
{
	public static final String CRASH_FILE = "crash.log";

	/**
	 * Created on first use by getInstance, which holds the class lock, so concurrent callers share
	 * one instance.
	 */
	private static ExceptionCrashHandler instance;
	/**
	 * The default handler from before init, or null if there was none; when it is null the
	 * exception stops after being logged.
	 */
	private Thread.UncaughtExceptionHandler m_cDefaultHandler = null;
	private Context m_cContext = null;

	private ExceptionCrashHandler()
	{
	}

	// 单例模式中获取唯一的实例
	public static synchronized ExceptionCrashHandler getInstance()
	{
		if (null == instance)
		{
			instance = new ExceptionCrashHandler();
		}
		return instance;
	}

	//--------------------------------------------------
	public void init(Context context)
	{
		// Keeps the application context, not the calling activity, so the handler does not hold on
		// to a finished screen.
		m_cContext = context.getApplicationContext();
		//再次初始化时不能把自己当成原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
		{
			m_cDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	//--------------------------------------------------
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try
		{
			// The FileWriter is opened in append mode, so each crash adds to the log instead of
			// replacing earlier entries.
			PrintWriter cWriter = new PrintWriter(new FileWriter(new File(m_cContext.getFilesDir(), CRASH_FILE), true));
			cWriter.println(strTime + " " + thread.getName());
			ex.printStackTrace(cWriter);
			cWriter.close();
		}
		catch (IOException e)
		{
			// A failed write only logs a line; the earlier handler below is still called.
			Log.e("ToyGame", "写入崩溃日志失败...");
		}

		if (null != m_cDefaultHandler)
		{
			m_cDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
