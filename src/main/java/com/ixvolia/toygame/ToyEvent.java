/*
 * One input sample for the engine: a single touch, a two-finger touch or a key. Reset sets
 * coordinates and distance to 9999, both states to 0 and the key code to -1.
 */
package com.ixvolia.toygame;

class ToyEvent
{
	int nMouseState;	 //左键（包括单手触摸）鼠标信息(0x01-MOUSE_DOWN,0x02-MOUSE_UP,0x04-MOUSE_MOVE)
	float fMouseX;		 //左键（包括单手触摸）鼠标X
	float fMouseY;		 //左键（包括单手触摸）鼠标Y
	
	int nMultiMouseState; //多指触摸鼠标信息(0x01-MULTI_MOUSE_NONE,0x02-MULTI_MOUSE_DOWN,0x03-MULTI_MOUSE_MOVE)
	float  fMouseDis;      //多指触摸之间的距离
	float  fLMouseX;
	float  fLMouseY;
	float  fRMouseX;
	float  fRMouseY;
	
	int nKeyState;  //键盘信息(0x01-KEY_DOWN,0x02-KEY_UP,0x03-KEY_SPRESS)
	int nKeyCode;   //按键信息
	//----------------------------------------
	void Reset()
	{
		nMouseState = 0;
		fMouseX = 9999;
		fMouseY = 9999;
		
		nMultiMouseState = 0;   
		fMouseDis = 9999;
		fLMouseX  = 9999;
		fLMouseY  = 9999;
		fRMouseX  = 9999;
		fRMouseY  = 9999;
		
		nKeyState = 0;
		nKeyCode = -1;
	}
}
