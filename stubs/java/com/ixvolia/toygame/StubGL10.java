package com.ixvolia.toygame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * GPU 替身 (stand-in): the host has no GPU. This GL10 holds one frame that the run fills, in
 * GL's order (bottom row first; each pixel the int that RGBA bytes read as on a little-endian
 * device, 0xAABBGGRR), and serves glReadPixels from it. The renderer calls nothing else.
 */
public class StubGL10 implements InvocationHandler
{
	public final int m_nWidth;
	public final int m_nHeight;
	public final int[] m_nFrame;
	public final GL10 m_cGL;

	public StubGL10(int nWidth, int nHeight)
	{
		m_nWidth = nWidth;
		m_nHeight = nHeight;
		m_nFrame = new int[nWidth * nHeight];
		m_cGL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		if (!"glReadPixels".equals(method.getName()))
		{
			throw new UnsupportedOperationException(method.getName());
		}
		int x = (Integer)args[0];
		int y = (Integer)args[1];
		int w = (Integer)args[2];
		int h = (Integer)args[3];
		// Ignores format and type, unlike GL10, which converts pixels to match them.
		IntBuffer cPixels = (IntBuffer)args[6];
		for (int i = 0; i < h; i++)
		{
			cPixels.put(m_nFrame, (y + i) * m_nWidth + x, w);
		}
		return null;
	}
}
