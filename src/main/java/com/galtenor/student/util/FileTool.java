/*
 * Static helpers for external storage and whole-file reads and writes, with no fields of their
 * own. They check whether external storage is mounted, build paths and timestamped names under its
 * root, find cached videos through the MApplication.videoCacheShare store (keyed by URL without
 * its query string), delete trees recursively and read or write whole files. Exceptions are caught
 * and printed rather than thrown, so callers see a null, partial, empty or false result instead.
 */
package com.galtenor.student.util;

import android.os.Environment;
import android.text.TextUtils;

import com.galtenor.student.base.MApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileTool
{
	/********
	 * 
	 * 判断SDCAR 是否可用
	 * 
	 * return Type : boolean
	 *******/
	public static boolean isAvailable()
	{
		// Only MEDIA_MOUNTED counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and so
		// returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/*******
	 * 
	 * 获得sdcard 路径
	 * 
	 * return Type : String
	 *******/
	public static String getBaseSDCardRoot()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static File createFile(String baseFolderPath, String fileName)
	{
		// The path is the storage root, then baseFolderPath, then fileName, joined with
		// separators, so ("app", "logs") gives root/app/logs.
		File wallpaperDirectory = new File(
				Environment.getExternalStorageDirectory() + File.separator
						+ baseFolderPath + File.separator + fileName);

		if ((!wallpaperDirectory.exists())
				&& (!wallpaperDirectory.isDirectory()))
		{
			// When nothing exists at the path, mkdirs creates every missing segment as a
			// directory, the last one included.
			wallpaperDirectory.mkdirs();
		}
		return wallpaperDirectory;
	}
	
	/**
	 * The pattern yields eight date digits, an underscore and six time digits in the default time
	 * zone, so two calls within the same second return the same name.
	 */
	private static String getFileName()
	{
		Date date = new Date (System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		return dateFormat.format(date);
	}

	public static String getFileName(String head, String tail)
	{
		// For example, head "IMG_" and tail ".jpg" give "IMG_" followed by the stamp and ".jpg".
		return head + getFileName() + tail;
	}

	public static String getFilePathByUrl(String url)
	{
		String videoPath = null;
		// Dropping everything from the first '?' makes "a/b.mp4?t=1" and "a/b.mp4?t=2" share the
		// cache key "a/b.mp4".
		String share_key = url.split("\\?")[0];
		String cacheVideoPath = MApplication.videoCacheShare.getString(
				share_key, "");
		if (!TextUtils.isEmpty(cacheVideoPath))
		{
			File cache = new File(cacheVideoPath);
			// A stored path alone is not enough: it must still name an existing regular file,
			// otherwise the method returns null.
			if (cache != null && cache.isFile() && cache.exists())
			{
				videoPath = cache.getAbsolutePath();
			}
		}
		return videoPath;
	}
	
	/**
	 * Returns true only when every URL has a stored path that names an existing file, and stops at
	 * the first miss; an empty list returns true.
	 */
	public static boolean checkDownList(ArrayList<String> downlist)
	{
		boolean all_exist = true;
		for (int i = 0; i < downlist.size(); i++)
		{
			String share_key = downlist.get(i).split("\\?")[0];
			String cacheVideoPath = MApplication.videoCacheShare.getString(
					share_key, "");
			if (TextUtils.isEmpty(cacheVideoPath))
			{
				all_exist = false;
				break;
		    }
			File cache = new File(cacheVideoPath);
			if (cache == null || !cache.isFile() || !cache.exists())
			{
				all_exist = false;
				break;
			}
		}
		return all_exist;
	}
	
	/**
	 * 删除文件或非空目录
	 * 
	 * @param fileName
	 */
	public static void delete(File fileName)
	{
		/** 判断目录或文件是否存在 **/
		if (isFile(fileName))
		{ 
			fileName.delete();
		} 
		else if (isDirectory(fileName))
		{ 
			// Children are deleted first because File.delete does not remove a directory that
			// still has entries.
			File[] files = fileName.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				delete(files[i]);
			}
			fileName.delete();
		}
	}

	public static String readFile(String path)
	{
		FileInputStream fin = null;
		String res = null;
		try
		{
			fin = new FileInputStream(path);
			byte[] buffer = new byte[1024];
			// One read into a 1024-byte buffer, so at most the first 1024 bytes are returned,
			// decoded with the platform default charset.
			int length = fin.read(buffer);
			res = new String(buffer, 0, length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				fin.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return res;
	}

	public static String readBigFile(String path)
	{
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try
		{
			FileInputStream fis = new FileInputStream(path);
			InputStreamReader isr = new InputStreamReader(fis, "utf8");
			reader = new BufferedReader(isr);
			String tempString = null;
			// readLine strips line terminators, so a file holding "a", a newline and "b" comes
			// back as "ab"; after an error, the lines read so far are returned.
			while ((tempString = reader.readLine()) != null)
			{
				sb.append(tempString);
			}
		}
		catch (Exception e)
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
					e1.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	public static void writeFile(String content, String path)
	{
		FileOutputStream fout = null;
		try
		{
			// Opening without append truncates any existing file, and getBytes uses the platform
			// default charset.
			fout = new FileOutputStream(path);
			byte[] bytes = content.getBytes();
			fout.write(bytes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				fout.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static boolean isFile(File file){
		return file.isFile() && file.exists();
	}

	public static boolean isDirectory(File file){
		return file.isDirectory() && file.exists();
	}

	/**
	 * Same stamp as the private getFileName, exposed without a head or tail.
	 */
	public static String getDateFileName()
	{
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		return dateFormat.format(date);
	}

	public static boolean writeFile2(String content, String path)
	{
		boolean res = false;
		FileOutputStream fout = null;
		try
		{
			fout = new FileOutputStream(path);
			byte[] bytes = content.getBytes();
			fout.write(bytes);
			// res is set only after write returns, so a failure to open or write yields false,
			// while a failure in close after a good write still yields true.
			res = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				fout.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return res;
	}
}
