package com.galtenor.student.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Short entry points for image loading; the work is done by {@link ImageLoaderUt}.
 * def is a drawable resource id, ignored when not above 0.
 */
public class ImageLoaderUtil {

	/** Cached load of url. */
	public static void displaySrcImageView(ImageView imageView, String url, int def) {
		ImageLoaderUt.displayImage(true, imageView, url, null, def);
	}

	/** Cached load of url, trying fallbackUrl once if url fails. */
	public static void displayImageView(ImageView imageView, String url, String fallbackUrl, int def) {
		ImageLoaderUt.displayImage(true, imageView, url, fallbackUrl, def);
	}

	/** Uncached load, e.g. a "file://" path that may have just changed. */
	public static void displayNoCacheSrcImageView(ImageView imageView, String url, int def) {
		ImageLoaderUt.displayImage(false, imageView, url, null, def);
	}

	/** Cached load drawn with rounded corners. */
	public static void displayImageViewRound(ImageView imageView, String url, int def) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(imageView.getContext(), 6)));
		if (def > 0) {
			builder.showImageForEmptyUri(def).showImageOnFail(def);
		}
		ImageLoader.getInstance().displayImage(url, imageView, builder.build());
	}
}
