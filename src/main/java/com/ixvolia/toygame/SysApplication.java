/*
 * Singleton, created on first use, that tracks live activities and closes them. exit finishes and
 * removes every non-null entry and then ends the process. exitOthers does the same but leaves the
 * process running. exitActivity finishes and removes only the one activity it is given.
 */
package com.ixvolia.toygame;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SysApplication extends Application
{

	private List<Activity> mList = new LinkedList<Activity>();
	private static SysApplication instance;

	/**
	 * Private, so code here gets the instance only through getInstance.
	 */
	private SysApplication()
	{
	}

	// 单例模式中获取唯一的SysApplication实例
	public static synchronized SysApplication getInstance()
	{
		// getInstance is synchronized, so two threads cannot both see null and create two
		// instances.
		if (null == instance)
		{
			instance = new SysApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity)
	{
		System.out.printf("添加Activity...\n");
        mList.add(activity);

	}

	// 遍历所有Activity并finish
	public void exit()
	{
		try{
			System.out.printf("exit(): 关闭:%d\n",mList.size());
			Iterator<Activity> iterator = mList.iterator();
			while (iterator.hasNext())
			{
				Activity activity = iterator.next();
				// Null entries are skipped and stay in the list.
				if (activity != null)
				{
					System.out.printf("exit(): 关闭Activity...\n");
					activity.finish();
					// Removing through the iterator keeps the traversal valid; calling
					// mList.remove here would break it.
					iterator.remove();
				}
			}
		}catch(Exception e){
			System.out.printf("exit(): 错误...\n");
			e.printStackTrace();
		}finally{
			System.out.printf("exit(): 退出程序...\n");
			 // Placed in finally, so the process ends even if finishing an activity throws.
			 System.exit(0);
		}
	}
	
	public void exitOthers()
	{
		try
		{
			System.out.printf("exitOthers(): 关闭:%d\n",
					mList.size());
			Iterator<Activity> iterator = mList.iterator();
			while (iterator.hasNext())
			{
				Activity activity = iterator.next();
				if (activity != null)
				{
					System.out.printf("exitOthers(): 关闭Activity...\n");
					activity.finish();
					iterator.remove();
				}
			}
		}
		catch (Exception e)
		{
			System.out.printf("exitOthers(): 错误...\n");
			e.printStackTrace();
		}
		finally
		{
			System.out.printf("exitOthers(): 全部关闭成功...\n");
		}
	}
	
    public void exitActivity(Activity oldActivity)
    {
        try
        {
            for (Activity activity : mList)
            {
                if (activity == oldActivity)
                {
                    System.out.printf("exitActivity(): 关闭Activity...\n");
                    activity.finish();
                    // Removing inside the for-each is tolerated only because the method returns at
                    // once, before the iterator moves on.
                    mList.remove(activity);
                    return;
                }
            }
        }
        catch (Exception e)
        {
            System.out.printf("错误...\n");
            e.printStackTrace();
        }
    }
    
	//--------------------------------------------------
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		System.gc();
	}
}
