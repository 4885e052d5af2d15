/*
 * Shared helpers for the Robolectric tests. waitFor pumps the main looper until a condition holds.
 * launch runs MainActivity through extraction and returns the intent it starts ToyGame with. exits
 * runs code with System.exit turned into a SecurityException, so a test can see an exit without
 * the JVM ending.
 */
package com.ixvolia.toygame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.security.Permission;
import java.util.function.BooleanSupplier;

/**
 * 测试辅助: 主线程消息循环、启动流程和 System.exit 的拦截
 */
final class Host
{
	//处理主线程消息，直到条件成立(后台线程在发消息)
	static void waitFor(BooleanSupplier cCondition) throws InterruptedException
	{
		boolean bDone = false;
		// Up to 2000 rounds of 5 ms, about ten seconds, before the assertion fails.
		for (int i = 0; i < 2000 && !bDone; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			bDone = cCondition.getAsBoolean();
			Thread.sleep(5);
		}
		assertTrue(bDone);
	}

	//启动 MainActivity，返回它解压后为 ToyGame 发出的 Intent
	static Intent launch() throws InterruptedException
	{
		Activity cMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent[] cIntent = new Intent[1];
		waitFor(() -> null != (cIntent[0] = shadowOf(cMain).getNextStartedActivity()));
		return cIntent[0];
	}

	//SysApplication.exit() 会结束进程: 拦下 System.exit，返回是否调用了它
	static boolean exits(Runnable cRun)
	{
		// Any System.exit inside cRun now throws instead of ending the process; the catch below
		// reports it as true.
		System.setSecurityManager(new NoExit());
		try
		{
			cRun.run();
			return false;
		}
		catch (SecurityException e)
		{
			return true;
		}
		finally
		{
			// Removed in finally, so later tests run without the manager whether cRun returned,
			// exited or threw.
			System.setSecurityManager(null);
		}
	}

	//不插桩: 插桩后的每次调用都会再检查权限
	@DoNotInstrument
	private static class NoExit extends SecurityManager
	{
		@Override
		public void checkExit(int nStatus)
		{
			throw new SecurityException("System.exit(" + nStatus + ")");
		}

		/**
		 * Every other permission check is allowed, so only exits are blocked.
		 */
		@Override
		public void checkPermission(Permission cPerm)
		{
		}
	}
}
