package com.ixvolia.toygame;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * 退出程序 管理类
 *<p>
 *
 *双击两次返回键才能退出游戏
 */
public class Exit
{
    private boolean isExit = false;

    private Runnable task = new Runnable()
	{
		@Override
		public void run()
		{
			Log.e("java", "退出重置时间到...");
			isExit = false;	//取消退出
		}
	};

    /**
     * 一秒内双击有效
     */
    public void doExitInOneSecond()
    {
        // The flag stays true for 1000 ms, so a second press within that window sees isExit()
        // return true.
        isExit = true;
        
        //创建一个新线程
        final HandlerThread t = new HandlerThread("doTask");
        //运行线程
        t.start();   
        //使用 looper 创建一个 handler
        Handler h = new Handler(t.getLooper()); 
        // After one second the task clears the flag on the new thread, the thread then quits, and
        // the next press starts a fresh window.
        h.postDelayed(task, 1000);//推迟一定的秒发送handler
        h.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                t.quit();//任务执行后结束线程
            }
        }, 1000);
    }

    //--------------------------------------------------
    public boolean isExit()
    {
        return isExit;
    }

    public void setExit(boolean isExit)
    {
        this.isExit = isExit;
    }
}
