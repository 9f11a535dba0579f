package com.galtenor.student.util.db.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class MetaUtil {

	private static Bundle metaData(Context context) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return data != null ? data : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public static String getMetaDataString(Context context, String key) {
		return metaData(context).getString(key);
	}

	public static int getMetaDataInteger(Context context, String key) {
		return metaData(context).getInt(key);
	}
}
