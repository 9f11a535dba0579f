package com.galtenor.student.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/** Shrinks a photo before upload. */
public class BitmapCompressUtil {

	private static final String TAG = "BitmapCompressUtil";
	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 80;

	/**
	 * Writes inPath, subsampled to about MAX_SIDE pixels and re-encoded (PNG for ".png", JPEG
	 * otherwise), to outPath. Nothing is written when inPath cannot be decoded.
	 */
	public static void compressBitmap(String inPath, String outPath) {
		Bitmap bitmap = ImageTool.decode(inPath, MAX_SIDE, MAX_SIDE);
		if (bitmap == null) {
			Log.e(TAG, "cannot decode " + inPath);
			return;
		}
		Bitmap.CompressFormat format = outPath.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outPath);
			bitmap.compress(format, QUALITY, out);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + outPath, e);
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
