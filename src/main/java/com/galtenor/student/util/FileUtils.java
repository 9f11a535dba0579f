package com.galtenor.student.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具类: directories and files on external storage (the app's own files directory when
 * no external storage is mounted).
 */
public class FileUtils {

	private static FileUtils sIns;
	private static File root;

	private FileUtils(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = Environment.getExternalStorageDirectory();
		} else {
			root = context.getFilesDir();
		}
	}

	public static synchronized FileUtils getInstance(Context context) {
		if (sIns == null) {
			sIns = new FileUtils(context.getApplicationContext());
		}
		return sIns;
	}

	/** Creates (if needed) and returns root/parentPath/dirName. */
	public static File getExpectDirectoryOnSDCard(String parentPath, String dirName) {
		File dir = new File(new File(root, parentPath), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** The file fileName in the directory dirAbsPath, which is created if needed. */
	public static File getExpectFileOnSDCard(String fileName, String dirAbsPath) {
		File dir = new File(dirAbsPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName);
	}

	/** Deletes a file, or a directory with all it holds. */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
