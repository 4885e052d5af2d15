/*
 * Holds the settings for opening a page: name, class, URL, open type, account and password, window
 * style, position and size. Reset sets every string to empty and every number to zero.
 */
package com.ixvolia.toygame;

class BrowserData
{
    public String sPageName;
    public String sClassName;
    public String sUrl;
    public int nOpenType;
    public String sAccount;
    public String sPassword;
    public int nWndstyle;
    public int nPosition;
    public int nWidth;
    public int nHeight;
    //--------------------------------------------------
    void Reset()
    {
        sPageName = "";
        sClassName = "";
        sUrl = "";
        nOpenType = 0;
        sAccount = "";
        sPassword = "";
        nWndstyle = 0;
        nPosition = 0;
        nWidth = 0;
        nHeight = 0;
    }
};
