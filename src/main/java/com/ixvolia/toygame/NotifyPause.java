/*
 * Runnable that wakes all threads waiting on the given lock, holding the lock while it notifies.
 */
package com.ixvolia.toygame;

class NotifyPause implements Runnable
{
    private final Object m_cLock;

    public NotifyPause(Object cPauseLock)
    {
        m_cLock = cPauseLock;
    }

    @Override
    public void run()
    {
        synchronized (m_cLock)
        {
        	m_cLock.notifyAll();
        	return;
        }
    }
};
