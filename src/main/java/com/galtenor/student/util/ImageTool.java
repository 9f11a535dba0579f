package com.galtenor.student.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageTool {

	/** Largest side readImage decodes to, to keep big photos in memory bounds. */
	private static final int READ_MAX_SIDE = 1280;

	/** Square crop from the centre of bitmap. */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}

	/** bitmap scaled to width × height. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** A frame of the video file at path, or null. */
	public static Bitmap createVideoThumbnail(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/** The image file decoded with subsampling so it is not much larger than width × height. */
	public static Bitmap getImage(Context context, String path, int width, int height) {
		return decode(path, width, height);
	}

	/** The image file decoded with subsampling to about the screen size. */
	public static Bitmap getimage(Context context, String path) {
		int[] screen = ComUtils.getScree(context);
		return decode(path, screen[0], screen[1]);
	}

	/** The image file, subsampled so neither side is much over READ_MAX_SIDE. */
	public static Bitmap readImage(String path) {
		return decode(path, READ_MAX_SIDE, READ_MAX_SIDE);
	}

	/** The file path of the image picked in a gallery result, or null. */
	public static String getLocalImageUrl(Context context, Intent data) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}

	/** Decodes path with the largest power-of-two sample size that keeps it at least reqW × reqH. */
	static Bitmap decode(String path, int reqW, int reqH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (reqW > 0 && reqH > 0 && opts.outWidth / (sample * 2) >= reqW
				&& opts.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
