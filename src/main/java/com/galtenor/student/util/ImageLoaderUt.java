/*
 * Shows a remote image in an ImageView with Universal Image Loader, trying url1, then url2, then a
 * drawable resource. The public displayImage overloads choose between loading with built options
 * (memory and disk caching both set by the cache flag) and loading with the loader's default
 * options. When url1 fails or completes with a null bitmap, they hand url2 to a private helper of
 * the same kind, which makes a single attempt and falls back to def. The overloads that take a
 * Process do not call setImageBitmap themselves: they pass the bitmap to process() and report a
 * final failure through onLoadFailed.
 */
package com.galtenor.student.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galtenor.student.R;

public class ImageLoaderUt
{
	/**
	 * Single attempt with no options, so the loader's configured defaults decide caching; this is
	 * the last link in the uncached chain and does not fall back further.
	 */
	private static void displayNoCacheImage(final ImageView imageView, String url, final int def)
    {
		ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage)
			{
				if (loadedImage != null)
				{
					// Setting the bitmap here as well covers views the loader did not draw into;
					// def is used only when positive, so 0 leaves whatever the view already shows.
					imageView.setImageBitmap(loadedImage);
				}else if (def > 0)
				{
					imageView.setImageResource(def);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason)
			{
				if (def > 0)
				{
					imageView.setImageResource(def);
				}
			}
		});
    }
	
	/**
	 * Last link in the cached chain; it reuses the caller's options, so url2 gets the same caching
	 * and placeholder settings as url1.
	 */
	private static void displayCacheImage(DisplayImageOptions options,final ImageView imageView,String url,final int def)
    {
		 ImageLoader.getInstance().displayImage(url,imageView,options,new SimpleImageLoadingListener(){
			 @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			    {
					if (loadedImage != null)
					{
						imageView.setImageBitmap(loadedImage);
					}else if (def > 0)
					{
						imageView.setImageResource(def);
					}
				}
			 @Override
			 public void onLoadingFailed(String imageUri, View view,
						FailReason failReason)
			 {
				 if (def > 0)
					{
						imageView.setImageResource(def);
					}
			 }
	        });
    }
	
	/**
	 * Like the three-argument helper, but it reports back: process() only for a non-null bitmap,
	 * onLoadFailed for a null bitmap or a failure, after def is applied when positive.
	 */
	private static void displayNoCacheImage(final ImageView imageView, String url, final int def, final Process process)
    {
		ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage)
			{
				if (loadedImage != null)
				{
					if (process != null)
					{
						// The listener leaves the view to the callback here; it does not call
						// setImageBitmap on this path.
						process.process(imageUri, imageView, loadedImage);
					}
				}else if (def > 0)
				{
					imageView.setImageResource(def);
					if (process != null)
					{
						process.onLoadFailed(imageUri, imageView);
					}
				}else if (process != null)
				{
					process.onLoadFailed(imageUri, imageView);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason)
			{
				if (def > 0)
				{
					imageView.setImageResource(def);
					if (process != null)
					{
						process.onLoadFailed(imageUri, imageView);
					}
				}else if (process != null)
				{
					process.onLoadFailed(imageUri, imageView);
				}
			}
		});
    }
	
	/**
	 * Cached counterpart of the Process helper, with the same callback order: def is set first,
	 * then onLoadFailed.
	 */
	private static void displayCacheImage(DisplayImageOptions options,final ImageView imageView,String url,final int def, final Process process)
    {
		 ImageLoader.getInstance().displayImage(url,imageView,options,new SimpleImageLoadingListener(){
			 @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			    {
					if (loadedImage != null)
					{
						if (process != null)
						{
							process.process(imageUri, imageView, loadedImage);
						}
					}else if (def > 0)
					{
						imageView.setImageResource(def);
						if (process != null)
						{
							process.onLoadFailed(imageUri, imageView);
						}
					}else if (process != null)
					{
						process.onLoadFailed(imageUri, imageView);
					}
				}
			 @Override
			 public void onLoadingFailed(String imageUri, View view,
						FailReason failReason)
			 {
				 if (def > 0)
					{
						imageView.setImageResource(def);
						if (process != null)
						{
							process.onLoadFailed(imageUri, imageView);
						}
					}else if (process != null)
					{
						process.onLoadFailed(imageUri, imageView);
					}
			 }
	        });
    }
	
	/**
	 * Only one fallback level exists: url2 is handed to a helper that never tries another URL, so
	 * after both URLs fail only def or the options' placeholder remains.
	 */
	public static void displayImage(boolean cache,final ImageView imageView,String url1,final String url2,final int def)
	{
		// With def 0 the options point to ic_def_null_9 for an empty URI and for a failure, so the
		// loader still shows a placeholder even though the listeners set nothing.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
		     .cacheInMemory(cache)
			 .cacheOnDisk(cache)
			 .showImageForEmptyUri(def>0?def:R.drawable.ic_def_null_9)
			 .showImageOnFail(def>0?def:R.drawable.ic_def_null_9)
			 .build();
		if (cache)
		{
			ImageLoader.getInstance().displayImage(url1,imageView,options,new SimpleImageLoadingListener(){
				@Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			    {
					if (loadedImage != null)
					{
						imageView.setImageBitmap(loadedImage);
					}else if (!TextUtils.isEmpty(url2))
					{
						displayCacheImage(options, imageView, url2, def);
					}else if (def > 0)
					{
						imageView.setImageResource(def);
					}
				}
				@Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			    {
					if (!TextUtils.isEmpty(url2))
					{
						displayCacheImage(options, imageView, url2, def);
					}else if (def > 0)
					{
						imageView.setImageResource(def);
					}
				}
	        });
		}else {
			// This branch passes no options, so the placeholders built above apply only when cache
			// is true.
			ImageLoader.getInstance().displayImage(url1, imageView, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage)
				{
					if (loadedImage != null)
					{
						imageView.setImageBitmap(loadedImage);
					}else if (!TextUtils.isEmpty(url2))
					{
						displayNoCacheImage(imageView, url2, def);
					}else if (def > 0)
					{
						imageView.setImageResource(def);
					}
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason)
				{
					if (!TextUtils.isEmpty(url2))
					{
						displayNoCacheImage(imageView, url2, def);
					}else if (def > 0)
					{
						imageView.setImageResource(def);
					}
				}
			});
		}
	}

	/**
	 * Same fallback chain as the overload without a Process, but the final outcome reaches the
	 * callback, and a null process makes every callback a no-op.
	 */
	public static void displayImage(boolean cache,final ImageView imageView,String url1,final String url2,final int def, final Process process)
	{
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
		     .cacheInMemory(cache)
			 .cacheOnDisk(cache)
			 .showImageForEmptyUri(def>0?def:R.drawable.ic_def_null_9)
			 .showImageOnFail(def>0?def:R.drawable.ic_def_null_9)
			 .build();
		if (cache)
		{
			ImageLoader.getInstance().displayImage(url1,imageView,options,new SimpleImageLoadingListener(){
				@Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			    {
					if (loadedImage != null)
					{
						if (process != null)
						{
							// On success the callback receives the bitmap and the view, and the
							// listener does not call setImageBitmap itself.
							process.process(imageUri, imageView, loadedImage);
						}
					}else if (!TextUtils.isEmpty(url2))
					{
						// process travels with url2, so a later failure or success is reported by
						// the helper rather than here.
						displayCacheImage(options, imageView, url2, def, process);
					}else if (def > 0)
					{
						imageView.setImageResource(def);
						if (process != null)
						{
							process.onLoadFailed(imageUri, imageView);
						}
					}else if (process != null)
					{
						process.onLoadFailed(imageUri, imageView);
					}
				}
				@Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			    {
					if (!TextUtils.isEmpty(url2))
					{
						displayCacheImage(options, imageView, url2, def, process);
					}else if (def > 0)
					{
						imageView.setImageResource(def);
						if (process != null)
						{
							process.onLoadFailed(imageUri, imageView);
						}
					}else if (process != null)
					{
						process.onLoadFailed(imageUri, imageView);
					}
				}
	        });
		}else {
			ImageLoader.getInstance().displayImage(url1, imageView, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage)
				{
					if (loadedImage != null)
					{
						if (process != null)
						{
							process.process(imageUri, imageView, loadedImage);
						}
					}else if (!TextUtils.isEmpty(url2))
					{
						displayNoCacheImage(imageView, url2, def, process);
					}else if (def > 0)
					{
						imageView.setImageResource(def);
						if (process != null)
						{
							process.onLoadFailed(imageUri, imageView);
						}
					}else if (process != null)
					{
						process.onLoadFailed(imageUri, imageView);
					}
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason)
				{
					if (!TextUtils.isEmpty(url2))
					{
						displayNoCacheImage(imageView, url2, def, process);
					}else if (def > 0)
					{
						imageView.setImageResource(def);
						if (process != null)
						{
							process.onLoadFailed(imageUri, imageView);
						}
					}else if (process != null)
					{
						process.onLoadFailed(imageUri, imageView);
					}
				}
			});
		}
	}
	
	/**
	 * Both hooks have empty bodies, so a subclass overrides only the outcome it needs; the view
	 * passed in is the target ImageView.
	 */
	public static abstract class Process
	{
		public void process(String imageUri, View view, Bitmap loadedImage)
		{
		}
		public void onLoadFailed(String imageUri, View view)
		{
		}
	}
}
