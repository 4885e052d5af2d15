/*
 * Status the engine fills each frame; a true m_bQuit ends the game.
 */
package com.ixvolia.toygame;

class ToyStatus
{
	public boolean m_bQuit;			//游戏状态(退出游戏标志)
}
