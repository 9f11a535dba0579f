package com.galtenor.student.util.videoverify;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ETag {

	/**
	 * url with an "etag" query parameter appended: the Qiniu-style etag (0x16 followed by the
	 * SHA-1, URL-safe Base64) of the URL string. The result stays downloadable, and Download's
	 * cache key (the part before '?') is unchanged.
	 */
	public static String ticket(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "etag=" + etag(url);
	}

	private static String etag(String text) {
		try {
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
			byte[] tagged = new byte[sha1.length + 1];
			tagged[0] = 0x16;
			System.arraycopy(sha1, 0, tagged, 1, sha1.length);
			return Base64.encodeToString(tagged, Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
