/*
 * Starts three screens for a result: the system gallery picker, the in-app camera screen and the
 * crop preview screen. Each context is cast to Activity, so only an Activity may be passed, and
 * the chosen code comes back in its onActivityResult.
 */
package com.galtenor.student.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.galtenor.student.crop.TakePhoteActivity;
import com.galtenor.student.me.CutImagePreviewActivity;

public class IntentTool
{

	public static void localImage(final Context ctx, int code)
	{
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		((Activity) ctx).startActivityForResult(intent, code);
	}

	public static void camera(Context act, String path, String outPath, int type, int code)
	{
		Intent intent = new Intent(act,TakePhoteActivity.class);
		// The extra keys "path", "outPath" and "type" are plain strings and must match the keys
		// the target screen reads.
		intent.putExtra("path", path);
		intent.putExtra("outPath", outPath);
		intent.putExtra("type", type);
		((Activity) act).startActivityForResult(intent, code);
	}

	public static void cutImage(Context act, String path, String outPath, int code)
	{
		Intent intent = new Intent(act,CutImagePreviewActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("outPath", outPath);
		((Activity) act).startActivityForResult(intent, code);
	}
}
