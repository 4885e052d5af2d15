package com.ixvolia.toygame;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体库替身 (stand-in): a device's media store, which the host does not have. For an app that
 * targets SDK 29 or below, Android hands a file:// EXTRA_OUTPUT to the "scan_file" call on the
 * "media" authority, with the file's path, and expects a content Uri for that file back in
 * EXTRA_STREAM. This provider answers that call alone, numbering files in the order it first
 * scans them. Registered for "media" by the test that opens the photo chooser.
 */
public class StubMediaProvider extends ContentProvider
{
	private final List<String> m_lFiles = new ArrayList<String>();

	@Override
	public Bundle call(String strMethod, String strArg, Bundle cExtras)
	{
		if (!"scan_file".equals(strMethod))
		{
			return null;
		}
		if (!m_lFiles.contains(strArg))
		{
			m_lFiles.add(strArg);
		}
		Bundle cOut = new Bundle();
		cOut.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), m_lFiles.indexOf(strArg) + 1));
		return cOut;
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/**
	 * Returns null for every query, unlike the device's media store, which returns a cursor.
	 */
	@Override
	public Cursor query(Uri cUri, String[] strProjection, String strSelection, String[] strArgs, String strSortOrder)
	{
		return null;
	}

	@Override
	public String getType(Uri cUri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri cUri, ContentValues cValues)
	{
		return null;
	}

	@Override
	public int delete(Uri cUri, String strSelection, String[] strArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri cUri, ContentValues cValues, String strSelection, String[] strArgs)
	{
		return 0;
	}
}
