/*
 * Shared integer codes: two photo-source request codes, action results from -1 (default) upward,
 * and URL callback kinds. Each OK result is even and its FAILED partner is one higher, e.g. login
 * 0 and 1, buy 4 and 5.
 */
package com.ixvolia.toygame;

public class Constants
{
    public final static int PHOTO_WITH_CAMERA  = 10;
    public final static int PHOTO_WITH_DATA    = 11;
    
    public final static int AC_DEFAULT         = -1;
    public final static int AC_LOGIN_OK        = 0;
    public final static int AC_LOGIN_FAILED    = 1;
    public final static int AC_REGISTER_OK     = 2;
    public final static int AC_REGISTER_FAILED = 3;
    public final static int AC_BUY_OK          = 4;
    public final static int AC_BUY_FAILED      = 5;
    public final static int AC_EXCHANGE_OK     = 6;
    public final static int AC_EXCHANGE_FAILED = 7;
    
    //以下为URL回调的数据
    public final static int URL_CHECK_ACTOR   = 0;      //人物校验回调
    public final static int URL_BUY_GOLD      = 1;      //充值回调
    public final static int URL_GOLD_EXCHANGE = 2;      //加速回调
    /**
     * Set well above the 0 to 2 callback kinds, so it stays distinct from them.
     */
    public final static int URL_TOY           = 100;    //图片上传统一用（最后使用）
}
