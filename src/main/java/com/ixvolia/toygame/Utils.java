/*
 * Extracts the app's bundled assets into a directory on external storage and keeps a few small
 * text files there up to date. unpackOnSdCard drives extraction: IsUpdate compares the extracted
 * version file with the raw version resource, and copyToMyDir then walks the asset tree
 * recursively. Progress goes to the activity's handler as message 0 before a full copy, 1 after
 * each copied file and 2 at the end. The MainActivity flags m_bExtractFile, m_bExtractIniFile and
 * m_bResetFile choose what gets copied. The static helpers read and rewrite line-based files, such
 * as key=value settings and a comma-separated list whose first flag-0 entry is read and marked
 * used; others hash strings and encode bitmaps.
 */
package com.ixvolia.toygame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jxy.goodgo.com.R;

public class Utils
{
	/**
	 * Supplies the asset manager, resources, handler, project name and extraction flags that every
	 * instance method relies on; it is set once, by the constructor.
	 */
	private MainActivity 	m_cMainActivity;
	
	public Utils(MainActivity cMainActivity)
	{
		m_cMainActivity = cMainActivity;
	}
	
	public boolean isSdCardAvailable()
	{
		// Only MEDIA_MOUNTED counts; read-only or any other state returns false.
		if(Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0)
		{
			 return true;
		}
		else
		{
			Log.e("Warning", "SD卡不存在...");
		}
		return false;
	}
	
	/**
	 * strResDir is used as a prefix by plain concatenation, as in strResDir + "version", so it
	 * must end with a separator.
	 */
	public void unpackOnSdCard(String strAssetDir, String strResDir)
	{
		File fileDir = new File(strResDir);
		// An existing plain file at this path is only logged; the method goes on regardless.
		if(fileDir.exists() && fileDir.isDirectory() == false)
		{
			Log.e("JAVA", "resources file exists and is not a directory on SD Card");		
		}
		else if(!fileDir.exists() && fileDir.mkdirs())
		{			
			Log.i("JAVA", "创建根目录：" + strResDir);
		}
		// A full copy runs when the extracted version file is missing, unreadable or differs from
		// the bundled one.
		if(IsUpdate(strResDir + "version"))
		{
			Message msg = new Message();
			msg.what = 0;			
			m_cMainActivity.m_cHandler.sendMessage(msg);
			copyToMyDir(strAssetDir, "", strResDir);
		}
		//不管版本文件是否有变化，拷贝指定资源文件
		if(!m_cMainActivity.m_bExtractFile && m_cMainActivity.m_bExtractIniFile)
		{
			String sIniFile = m_cMainActivity.m_strProjName + ".ini";
			try 
			{
				//读取拷贝
				InputStream fis = m_cMainActivity.getAssets().open(strAssetDir + "/" + sIniFile);
				String strFile = strResDir +  sIniFile;
				// The whole path is lowercased, directory part included; with project "Game", the
				// asset Game.ini is written as game.ini.
				strFile = strFile.toLowerCase(Locale.US);
				OutputStream myOutput = new FileOutputStream(strFile);
				byte[] buffer = new byte[4096];
				int length;
				while((length = fis.read(buffer))>0)
				{
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				fis.close();
				Log.e("JAVA", "拷贝配置文件：" + sIniFile);
			}
			catch(Exception e)
			{
				Log.e("JAVA", "拷贝配置文件失败");
			}
		}
		// Message 2 is sent whether or not anything was copied and even if the ini copy failed.
		Message msg = new Message();
		msg.what = 2;			
		m_cMainActivity.m_cHandler.sendMessage(msg);
	}
	
	/**
	 * Returns true, meaning copy needed, unless the file exists and its text equals
	 * res/raw/version; a missing file, a directory or any read error all count as an update.
	 */
	public boolean IsUpdate(String strVerFile)
	{
		FileInputStream fisVerOld = null;
		InputStream is = null;
		boolean bUpdate = true;
		File fileDir = new File(strVerFile);//读取已解压目录中的version
		if(fileDir.exists() && fileDir.isDirectory() == false)
		{
			try
			{
				fisVerOld = new FileInputStream(fileDir);
				String strVer1 = getString(fisVerOld);
				is = m_cMainActivity.getResources().openRawResource(R.raw.version);//res/raw/version
				String strVer2 = getString(is);
				fisVerOld.close();
				is.close();
				
				// Both texts come from getString, so "1.0\r\n" and "1.0\n" compare equal, but an
				// extra trailing blank line does not.
				if(strVer1.equals(strVer2))
				{
					bUpdate = false;
				}
			}
			catch(Exception e)
			{
				Log.e("JAVA", "new FileInputStream(" + fileDir + ") error");
			}
		}
		return bUpdate;
	}

	/**
	 * strAssetDir is the asset path, strResDir the lowercased output path relative to strResRoot
	 * (empty at the top, otherwise ending in '/'), and strResRoot the absolute root ending in a
	 * separator.
	 */
	public void copyToMyDir(String strAssetDir, String strResDir, String strResRoot) //strResRoot 是根目录
	{
		try 
		{
			OutputStream myOutput = null;
			InputStream fis = null; 
			// Get a list of files to copy
			String[] strfileNames = m_cMainActivity.getAssets().list(strAssetDir); 
			for (int i = 0; i < strfileNames.length; i++) 
			{
				String strNewfile = strAssetDir + "/" + strfileNames[i];
				String[]  strNewfileNames = m_cMainActivity.getAssets().list(strNewfile);
				// AssetManager.list returns no names for a file and the child names for a
				// directory, which is how the two are told apart here.
				if(strNewfileNames.length <= 0)
				{
					if(m_cMainActivity.m_bExtractFile == false)
					{
						// When only selected files are extracted, a file is copied only if its
						// path contains "version", the project name, "logo.png", "bg.png", ".ttf"
						// or ".attr"; other files are skipped. An ".attr" file already on disk is kept
						// unless m_bResetFile is set.
						int pos = strNewfile.lastIndexOf("version");
						if(-1 == pos)
						{
							// Matching is on the full asset path, so a file under any directory
							// whose path contains the project name is copied too.
							pos = strNewfile.lastIndexOf(m_cMainActivity.m_strProjName);
							if(-1 == pos)
							{
								pos = strNewfile.lastIndexOf("logo.png");
								if(-1 == pos)
								{
									pos = strNewfile.lastIndexOf("bg.png");
									if(-1 == pos)
									{
										pos = strNewfile.lastIndexOf(".ttf");
										if(-1 == pos)
										{
											pos = strNewfile.lastIndexOf(".attr");
											if(-1 == pos)
											{
												if(i < strfileNames.length)
												{
													continue;
												}
												else
												{
													return;
												}
											}
											else if(!m_cMainActivity.m_bResetFile)
											{
												String strFile = strResDir +  strfileNames[i];
												strFile = strFile.toLowerCase(Locale.US);
												// Built the same way as the copy target below, so
												// the existence check looks at the very file that
												// would be overwritten.
												File fileOut = new File(strResRoot + strFile);
												if(fileOut.exists())
												{
													Log.i("解压", "跳过Atrr文件：" + strNewfile);
													if(i < strfileNames.length)
													{
														continue;
													}
													else
													{
														return;
													}
												}
											}
										}
									}
								}
							}
						}
					}
					// Reached for every file when m_bExtractFile is true, and otherwise only for
					// files that pass the filter above.
					fis = m_cMainActivity.getAssets().open(strNewfile);
					String strFile = strResDir +  strfileNames[i];
					strFile = strFile.toLowerCase(Locale.US);
					// FileOutputStream truncates an existing file, so each copy replaces it
					// completely.
					myOutput = new FileOutputStream(strResRoot + strFile);
					byte[] buffer = new byte[4096];
					int length;
					while((length = fis.read(buffer))>0)
					{
						myOutput.write(buffer, 0, length);
					}
					myOutput.flush();
					myOutput.close();
					fis.close(); 
					Log.i("JAVA", "拷贝文件：" + strNewfile);
					
					// One message 1 per copied file, usable as a progress tick.
					Message msg = new Message();
					msg.what = 1;			
					m_cMainActivity.m_cHandler.sendMessage(msg);
				}
				else
				{
					String strNewResDir = strResDir + strfileNames[i] + "/";
					strNewResDir = strNewResDir.toLowerCase(Locale.US);
					// A subdirectory is entered only under full extraction or when its asset path
					// contains "web"; otherwise it and everything inside it are skipped.
					int pos = strNewfile.indexOf("web");
					if(m_cMainActivity.m_bExtractFile || pos != -1)
					{
						// The directory is created before recursing, because the copies inside
						// open files directly under it.
						File fileDirNew = new File(strResRoot + strNewResDir);
						if(!fileDirNew.exists() && fileDirNew.mkdirs())
						{
							Log.i("JAVA", "创建子目录：" + strNewResDir);
						}
						copyToMyDir(strNewfile, strNewResDir, strResRoot);
					}
				}
			}
		}
		catch (Exception e) 
		{
			// A failure ends only this directory's loop; a parent call resumes with its next
			// entry.
			Log.e("JAVA", "拷贝文件失败");
			// With the version file gone, IsUpdate returns true on the next run and the full copy
			// is repeated.
			new File(strResRoot + "version").delete();//拷贝未完成，下次启动重新拷贝
		}
	}
	
	/**
	 * Decodes the stream as GBK and appends '\n' after each line, so "a\r\nb" yields "a\nb\n" and
	 * an empty stream yields ""; on a read error it returns what was read so far, and the caller
	 * closes the stream.
	 */
	public static String getString(InputStream inputStream) 
	{ 
	  InputStreamReader inputStreamReader = null; 
	  try 
	  { 
	   inputStreamReader = new InputStreamReader(inputStream, "gbk"); 
	  } 
	  catch (UnsupportedEncodingException e1) 
	  { 
	   e1.printStackTrace(); 
	  } 
	  BufferedReader reader = new BufferedReader(inputStreamReader); 
	  StringBuffer sb = new StringBuffer(""); 
	  String line; 
	  try 
	  { 
	   while ((line = reader.readLine()) != null) 
	   { 
	    sb.append(line); 
	    sb.append("\n"); 
	   } 
	  } 
	  catch (IOException e) 
	  { 
	   e.printStackTrace(); 
	  } 
	  return sb.toString(); 
	 }
	
	 /**
	  * Opens a file in the app's private files directory through Context.openFileInput; returns
	  * null if it does not exist, and the caller must close the stream.
	  */
	 public static FileInputStream tryToGetLocalFile(Context context, String filePath) 
	 {
		 FileInputStream inputFile = null;
		 try 
		 {
			inputFile = context.openFileInput(filePath);
		 } 
		 catch (FileNotFoundException e) 
		 {
			e.printStackTrace();
		 }
		 return inputFile;
	 }
	 
	 /**
	  * Hashes the string's bytes in the platform default charset. Signum 1 keeps the digest
	  * positive and toString(16) drops leading zeros, so a digest starting with byte 0x0a gives 31
	  * characters "a..." and the loop pads it to "0a...". Returns null only if MD5 is unavailable.
	  */
	 public static String getMd5Hash(String input)
	 {
        try 
        {
                MessageDigest md = MessageDigest.getInstance("MD5");

                byte[] messageDigest = md.digest(input.getBytes());
                BigInteger number = new BigInteger(1,messageDigest);
                String md5 = number.toString(16);

                while (md5.length() < 32)
                        md5 = "0" + md5;

                return md5;
        } 
        catch (NoSuchAlgorithmException e) 
        {
                Log.e("MD5", e.getMessage());
                return null;
        }
	 }
	 
	 /**
	  * PNG is lossless, so the quality 100 has no effect; recycling happens after compress, once
	  * the bytes are captured, and the caller must not use bmp afterwards when needRecycle is
	  * true.
	  */
	 public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) 
	 {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
         if (needRecycle) 
         {
                 bmp.recycle();
         }
               
         byte[] result = output.toByteArray();
         try 
         {
                 output.close();
         } 
         catch (Exception e) 
         {
                 e.printStackTrace();
         }
         
         return result;
	 }
	 
	 /**
	  * Returns the whole file decoded as GBK, or "" when it is missing or unreadable, the same as
	  * for an empty file.
	  */
	 public static String readFileString(String fileName)
	 {
		FileInputStream fis = null;
		String strRes = "";
		try
		{
			fis = new FileInputStream(fileName);
			strRes = getString(fis);
			fis.close();
		}
		catch(Exception e)
		{
			Log.e("JAVA", "new FileInputStream(" + fileName + ") error");
		}
		return strRes;
	 }
	 
	 /**
	  * Lines have the form "flag,page,class". Takes the first line with flag 0 and a second comma,
	  * returns its page and class, and rewrites the file with that flag set to 1 so the entry
	  * counts as used. Returns null when none matches. A non-numeric flag before a comma throws
	  * NumberFormatException, which propagates to the caller.
	  */
	 public static BrowserData readFileByLines(String fileName) 
	 {
	        BrowserData bData = null;
	        BufferedReader reader = null;
	        List<String> lStr = new ArrayList<String>();
	        try 
	        {
	        	File file = new File(fileName);
	            reader = new BufferedReader(new FileReader(file));
	            String tempString = null;
	            int line = 1;
	            // 一次读入一行，直到读入null为文件结束
	            while ((tempString = reader.readLine()) != null) 
	            {
	            	int nIndex = tempString.indexOf(",");
	            	if(nIndex != -1) //读取首页地址，并修改可用标志
	            	{
		            	String btFlag = tempString.substring(0,nIndex);
		            	if(bData == null && Integer.valueOf(btFlag) == 0)
		            	{
		            		// For example, "0,home,Main" becomes "1,home,Main" and yields page
		            		// "home" and class "Main".
		            		tempString = tempString.replaceFirst("0", "1");
		            		// btFlag is reused here to hold everything after the first comma.
		            		btFlag = tempString.substring(nIndex + 1);
		            		nIndex = btFlag.indexOf(",");
		            		if(nIndex != -1)
		            		{
			            		bData = new BrowserData();
			            		bData.sPageName = btFlag.substring(0,nIndex);
			            		bData.sClassName = btFlag.substring(nIndex + 1); 
			            		Log.d("读取浏览器信息",tempString);
		            		}
		            	}
	            	}
	            	lStr.add(tempString);
	                System.out.println("line " + line + ": " + tempString);
	                line++;
	            }
	            
	            reader.close();
	            // The rewrite happens after the reader is closed; the first write truncates the
	            // file and each later line is appended with its own open and close.
	            if(bData != null) //修改
	            {
	            	line = 1;
		            for(int i=0 ; i<lStr.size(); i++)
		            {
		            	String tmpStr = lStr.get(i);
		            	if(i == 0)
		            	{
		            		writeFileByLines(fileName, tmpStr,false);
		            	}
		            	else
		            	{
		            		writeFileByLines(fileName, tmpStr,true);
		            	}
		            	System.out.println("line " + line + ": " + tmpStr);
	            		line++;
		            }
	            }
	        }
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	        } 
	        finally 
	        {
	            if (reader != null) 
	            {
	                try 
	                {
	                    reader.close();
	                } 
	                catch (IOException e1) 
	                {
	                }
	            }
	        }
	        return bData;
	    }
	 
	 /**
	  * Uses the same flag-0 test that readFileByLines uses to choose an entry, without its
	  * second-comma check, and never changes the file.
	  */
	 public static boolean hasBrowserDataByFile(String fileName) 
	 {
		    boolean bRes = false;
	        BufferedReader reader = null;
	        try 
	        {
	        	File file = new File(fileName);
	            reader = new BufferedReader(new FileReader(file));
	            String tempString = null;
	            // 一次读入一行，直到读入null为文件结束
	            while ((tempString = reader.readLine()) != null) 
	            {
	            	int nIndex = tempString.indexOf(",");
	            	if(nIndex == -1) 
	            	{
	            		continue;
	            	}
	            	String btFlag = tempString.substring(0,nIndex);
	            	Integer nFlag = Integer.valueOf(btFlag);
	        		if(nFlag == 0)
	            	{
	            		bRes = true;
	            		break;
	            	}
	            }
	            
	            reader.close();
	        }
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	        } 
	        finally 
	        {
	            if (reader != null) 
	            {
	                try 
	                {
	                    reader.close();
	                } 
	                catch (IOException e1) 
	                {
	                }
	            }
	        }
	        return bRes;
	    }
	 
	 /**
	  * When bExtends is false the file is truncated; each call writes one line and its line
	  * separator, and returns false when it could not be written.
	  */
	 public static boolean writeFileByLines(String fileName, String strLine, boolean bExtends) 
	 {
	        BufferedWriter writer = null;
	        try 
	        {
	            // Each call opens and closes the file, so rewriting n lines costs n opens.
	            FileWriter fileWriter = new FileWriter(fileName,bExtends);
	            writer = new BufferedWriter(fileWriter);
	            writer.write(strLine);
	            writer.newLine();//换行
	            writer.close();
	            Log.d("写入信息",strLine);
	        }
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	            return false;
	        } 
	        finally 
	        {
	            if (writer != null) 
	            {
	                try 
	                {
	                    writer.close();
	                } 
	                catch (IOException e1) 
	                {
	                }
	            }
	        }
	        return true;
	   }
	 
	 /**
	  * Returns the value of the first line keyed sKey with all whitespace removed, or "" when the
	  * key is absent or the file is unreadable; for key "speed", the line " speed = 1 0 " gives
	  * "10".
	  */
	 public static String GetKeyValByFile(String fileName, String sKey) 
	 {
	        BufferedReader reader = null;
	        try 
	        {
	        	File file = new File(fileName);
	            reader = new BufferedReader(new FileReader(file));
	            String tempString = null;
	            // 一次读入一行，直到读入null为文件结束
	            while ((tempString = reader.readLine()) != null) 
	            {
	            	// The key text before '=' must equal sKey, so the first occurrence found here
	            	// lies in the key part and the value is read after it.
	            	int nIndex = tempString.indexOf(sKey);
	            	if(nIndex == -1 || !tempString.split("=")[0].replaceAll("\\s", "").equals(sKey)) 
	            	{
	            		continue;
	            	}
	            	// Only a line whose text before its first '=' is sKey, whitespace aside, matches.
	            	// A line that is sKey alone, with no '=', stops the loop and "" is returned.
	            	tempString = tempString.substring(nIndex + sKey.length());
            		nIndex = tempString.indexOf("=");
            		if(nIndex != -1)
            		{
		            	String sVal = tempString.substring(nIndex + 1);
		            	sVal = sVal.replaceAll("\\s|\r|\n", "");//去掉所有空白符号
		            	Log.d("读取配置文件", "文件="+fileName+",key="+sKey+",val="+sVal);
		            	reader.close();
		            	return sVal;
            		}
            		
            		break;
	            }
	            
	            reader.close();
	        }
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	        } 
	        finally 
	        {
	            if (reader != null) 
	            {
	                try 
	                {
	                    reader.close();
	                } 
	                catch (IOException e1) 
	                {
	                }
	            }
	        }
	        return "";
	    }
	 
	 	/**
	 	 * Rewrites the file, replacing every line whose whitespace-stripped key equals sKey and
	 	 * keeping all other lines. A key not present is not added, yet true is still returned.
	 	 * Returns false when the file cannot be read or a line cannot be written, which can leave
	 	 * the file partly rewritten; an empty file is left as it is.
	 	 */
	 	public static boolean WriteKeyValByFile(String fileName, String sKey, String sVal) 
	 	{
	        BufferedReader reader = null;
	        List<String> lStr = new ArrayList<String>();
	        try 
	        {
	        	File file = new File(fileName);
	            reader = new BufferedReader(new FileReader(file));
	            String tempString = null;
	            // 一次读入一行，直到读入null为文件结束
	            int line = 1;
	            while ((tempString = reader.readLine()) != null) 
	            {
	        		int nIndex = tempString.indexOf("=");
	        		if(nIndex != -1)
	        		{
		            	String strKey = tempString.substring(0,nIndex);
				       	strKey = strKey.replaceAll("\\s|\r|\n", "");//去掉所有空白符号
				       	System.out.println("key=" + strKey + "," + sKey);
	        			if(strKey.equals(sKey))
	        			{
	        				// Original spacing and the old value are dropped; "speed=3" with sVal
	        				// "5" becomes "speed = 5".
	        				tempString = strKey + " = " + sVal;
	        				System.out.println("key=" + strKey + "; Val=" + sVal);
	        			}
	        		}
	            	lStr.add(tempString);
	                System.out.println("line " + line + ": " + tempString);
	                line++;
	            }
	            
	            reader.close();
	            if(lStr != null) //修改
	            {
	            	line = 1;
		            for(int i=0 ; i<lStr.size(); i++)
		            {
		            	String tmpStr = lStr.get(i);
		            	// The first line truncates the file and the others append, so a failure
		            	// partway leaves only the lines already written.
		            	if(i == 0)
		            	{
		            		if(!writeFileByLines(fileName, tmpStr,false))
		            		{
		            			return false;
		            		}
		            	}
		            	else
		            	{
		            		if(!writeFileByLines(fileName, tmpStr,true))
		            		{
		            			return false;
		            		}
		            	}
		            	System.out.println("line " + line + ": " + tmpStr);
	            		line++;
		            }
	            }
	        }
	        catch (IOException e) 
	        {
	        	e.printStackTrace();
	        	return false;
	        } 
	        finally 
	        {
	        	if (reader != null) 
	        	{
	        		try 
	        		{
	        			reader.close();
	        		} 
	        		catch (IOException e1) 
	        		{
	        		}
	        	}
	        }
	        return true;
	    }
}
