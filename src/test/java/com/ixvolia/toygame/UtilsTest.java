/*
 * Unit tests for Utils. They cover key=value settings files and a browser request file whose lines
 * are claimed one at a time by turning a leading 0 into 1. They also cover whole-file text, MD5
 * hex, bitmap to PNG bytes, and opening files from the app's files directory. The last test checks
 * selective asset extraction through a MainActivity whose AssetManager is replaced by one built
 * from a zip.
 */
package com.ixvolia.toygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Rule
	public TemporaryFolder m_cDir = new TemporaryFolder();

	@Test
	public void settingsAreReadAndRewrittenByKey() throws Exception
	{
		String strFile = write("toygojxy.ini", "wxappid = wx 42\n# 注释\nserver=host\n");
		// Spaces are removed from the whole value, not just trimmed, so "wx 42" reads as wx42; the
		// # line is skipped.
		assertEquals("wx42", Utils.GetKeyValByFile(strFile, "wxappid"));
		assertEquals("host", Utils.GetKeyValByFile(strFile, "server"));
		// A missing key and a missing file both read as the empty string.
		assertEquals("", Utils.GetKeyValByFile(strFile, "port"));
		assertEquals("", Utils.GetKeyValByFile(strFile + ".gone", "server"));

		assertTrue(Utils.WriteKeyValByFile(strFile, "server", "other"));
		// Writing an absent key still returns true but leaves the file unchanged; a rewritten line
		// comes out as "key = value".
		assertTrue(Utils.WriteKeyValByFile(strFile, "port", "7000"));	//没有的键不添加
		assertEquals("wxappid = wx 42\n# 注释\nserver = other\n", read(strFile));
		assertEquals("other", Utils.GetKeyValByFile(strFile, "server"));
		// Only a missing file makes the write return false.
		assertFalse(Utils.WriteKeyValByFile(strFile + ".gone", "server", "other"));
	}

	@Test
	public void requestLinesAreClaimedInTurn() throws Exception
	{
		String strFile = write("browser.txt", "1,old,Old\n0,home,Main\n0,shop,Shop\n");
		assertTrue(Utils.hasBrowserDataByFile(strFile));
		// Lines are flag,page,class. Lines starting with 1 are skipped; the first 0 line is
		// returned and rewritten with 1 in the file.
		BrowserData cData = Utils.readFileByLines(strFile);
		assertEquals("home Main", cData.sPageName + " " + cData.sClassName);
		assertEquals("1,old,Old\n1,home,Main\n0,shop,Shop\n", read(strFile));
		assertEquals("shop", Utils.readFileByLines(strFile).sPageName);
		// Once no 0 line remains, null is returned and hasBrowserDataByFile becomes false.
		assertNull(Utils.readFileByLines(strFile));
		assertFalse(Utils.hasBrowserDataByFile(strFile));

		String strNoClass = write("noclass.txt", "0,home\n");
		// A line without the class field is neither returned nor marked.
		assertNull(Utils.readFileByLines(strNoClass));
		assertEquals("0,home\n", read(strNoClass));

		assertNull(Utils.readFileByLines(strFile + ".gone"));
		assertFalse(Utils.hasBrowserDataByFile(strFile + ".gone"));
	}

	@Test
	public void fileTextHashBitmapBytesAndLocalFiles() throws Exception
	{
		// A newline follows each line read, so a file without a final newline reads with one; a
		// missing file reads as empty.
		assertEquals("1.0.0\n", Utils.readFileString(write("version", "1.0.0")));
		assertEquals("", Utils.readFileString(m_cDir.getRoot() + "/gone"));

		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getMd5Hash("abc"));
		// This digest starts with the byte 0x00, which keeps both hex digits only if each byte is
		// padded to two.
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Utils.getMd5Hash("363"));	//补足前导 0

		Bitmap cBitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		// The bytes decode as an image 4 pixels wide; the second argument decides whether the
		// bitmap is recycled afterwards.
		assertEquals(4, ImageIO.read(new ByteArrayInputStream(Utils.bmpToByteArray(cBitmap, false))).getWidth());
		assertFalse(cBitmap.isRecycled());
		Utils.bmpToByteArray(cBitmap, true);
		assertTrue(cBitmap.isRecycled());

		Context cContext = RuntimeEnvironment.getApplication();
		Files.writeString(new File(cContext.getFilesDir(), "local.dat").toPath(), "data");
		FileInputStream cLocal = Utils.tryToGetLocalFile(cContext, "local.dat");
		// getString also ends the text with a newline; a missing local file gives null instead of
		// throwing.
		assertEquals("data\n", Utils.getString(cLocal));
		assertNull(Utils.tryToGetLocalFile(cContext, "gone.dat"));
	}

	@Test
	public void selectiveExtractionKeepsSavedAttrFilesAndAFailedCopyIsRedoneNextStart() throws Exception
	{
		//只解压指定文件: logo 覆盖，已有的 attr 保留；zz.ttf 写不进(同名目录)，版本文件不留下
		String strRoot = m_cDir.newFolder("out").getPath() + "/";
		Files.writeString(new File(strRoot + "logo.png").toPath(), "旧");
		Files.writeString(new File(strRoot + "save.attr").toPath(), "存档");
		new File(strRoot + "zz.ttf").mkdir();
		// Only built, never created, so MainActivity's own start-up (extraction, starting ToyGame)
		// does not run.
		Unpacker cMain = Robolectric.buildActivity(Unpacker.class).get();
		cMain.m_cAssets = assets("version", "1.0.0\n", "logo.png", "新", "save.attr", "新", "readme.txt", "新", "zz.ttf", "新");
		Utils cUtils = new Utils(cMain);
		cUtils.unpackOnSdCard("res", strRoot);
		assertEquals("新", read(strRoot + "logo.png"));
		assertEquals("存档", read(strRoot + "save.attr"));
		assertFalse(new File(strRoot + "readme.txt").exists());
		// IsUpdate is still true because the version file was not written after the failed copy,
		// so the next start extracts again.
		assertTrue(cUtils.IsUpdate(strRoot + "version"));
	}

	//换掉资源包的 MainActivity
	public static class Unpacker extends MainActivity
	{
		/**
		 * Served by getAssets in place of the app's assets, which the extraction reads through.
		 */
		AssetManager m_cAssets;

		@Override
		public AssetManager getAssets()
		{
			return m_cAssets;
		}
	}

	//assets/res 下依次放入 名字, 内容
	private AssetManager assets(String... strEntries) throws Exception
	{
		// strEntries alternates name and content and must have an even length; each name becomes
		// an entry under assets/res/ in the zip.
		File cZip = m_cDir.newFile("assets.zip");
		try (ZipOutputStream cOut = new ZipOutputStream(new FileOutputStream(cZip)))
		{
			for (int i = 0; i < strEntries.length; i += 2)
			{
				cOut.putNextEntry(new ZipEntry("assets/res/" + strEntries[i]));
				cOut.write(strEntries[i + 1].getBytes("UTF-8"));
			}
		}
		AssetManager cAssets = new AssetManager();
		cAssets.addAssetPath(cZip.getPath());
		return cAssets;
	}

	private String write(String strName, String strText) throws Exception
	{
		File cFile = new File(m_cDir.getRoot(), strName);
		Files.writeString(cFile.toPath(), strText);
		return cFile.getPath();
	}

	private static String read(String strFile) throws Exception
	{
		return Files.readString(new File(strFile).toPath());
	}
}
