/*
 * Fills a grid of post images with one ImageView from item_img per ImageURL. A view is sized as
 * one large square or as a grid cell, depending on whether the static DynamicAdapter.with equals
 * the size given at construction. Only entries with imageType 1 load a picture, through the
 * Universal Image Loader singleton with memory and disk caching, and a failed load is retried
 * once. In large mode each first-attempt completion also posts a PushEvent on the default
 * EventBus.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galtenor.student.R;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.util.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShequGridViewAdapter extends BaseAdapter {
	protected Context context;
	protected List<ImageURL> data;
	protected LayoutInflater mInflater;
	protected int itemTemplateId;
	private int size;
	private int oneSize;
	private int dp1;
	private DisplayImageOptions options;

	/**
	 * size is the cell edge in pixels, used both for small mode and for the mode test. oneSize
	 * removes 88dp from it: if size is 300 and 88dp converts to 176 px, the large image is 124 px
	 * square.
	 */
	public ShequGridViewAdapter(Context cont, List<ImageURL> dat, int size) {
		context = cont;
		data = dat;
		mInflater = LayoutInflater.from(context);
		this.size = size;

		oneSize = size - DensityUtil.dip2px(context, 88);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		
		dp1 = DensityUtil.dip2px(context, 1);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_img, null);
		}
		// Any exception during binding is caught, and the row is returned in whatever state it had
		// reached.
		try {
			final ImageView img = (ImageView) convertView.findViewById(R.id.img);
			img.setVisibility(View.VISIBLE);
			// Before a recycled view is rebound, its pending load is cancelled, its image cleared
			// and its URL tag reset, so a late result from an earlier position cannot land here.
			ImageLoader.getInstance().cancelDisplayTask(img);
			img.setImageDrawable(null);
			img.setTag(R.id.img, null);
			ImageURL imageurl = data.get(position);
			int type = imageurl.imageType;
			if (DynamicAdapter.with == size) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(oneSize, oneSize);
				img.setLayoutParams(params);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (type == 1) {
					final String _url = imageurl.imageUrl;
					final ImageSize targetImageSize = new ImageSize(oneSize,
							oneSize);
					// The tag records which URL this view now wants. Callbacks compare against it
					// because loadImage is not tied to the view, and the view may be reused before
					// the load finishes.
					img.setTag(R.id.img, _url);
					ImageLoader.getInstance().loadImage(_url, targetImageSize,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									Log.i("TAG", "onLoadingComplete");
									if (loadedImage != null && _url.equals(img.getTag(R.id.img))) {
										img.setImageBitmap(loadedImage);
									}
									// The event is posted after each first-attempt completion,
									// even when a stale bitmap was dropped; the retry path posts
									// nothing.
									EventBus.getDefault().post(
											new PushEvent("loading-complete"));
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// A second failure is ignored, so the cell stays empty after
									// two failed loads.
									Log.i("TAG", "onLoadingFailed" + _url);
									// retry the load once
									ImageLoader.getInstance().loadImage(_url,
											targetImageSize, options,
											new SimpleImageLoadingListener() {
												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													if (loadedImage != null && _url.equals(img.getTag(R.id.img))) {
														img.setImageBitmap(loadedImage);
													}
												}
											});
								}
							});
				}
			} else {
				// In small mode the square is 1dp smaller than the cell and gets a 1dp top margin,
				// which leaves thin gaps between cells.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size - dp1, size - dp1);
				params.topMargin = DensityUtil.dip2px(context, 1);
				img.setLayoutParams(params);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (type == 1) {
					final String _url = imageurl.imageUrl;
					// displayImage binds the load to the view, so the loader drops results for a
					// reused view and no tag check is needed here.
					ImageLoader.getInstance().displayImage(_url, img, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									Log.i("TAG", "onLoadingComplete");
									if (loadedImage != null) {
										img.setImageBitmap(loadedImage);
									}
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// The display is tried once more; if that also fails, the view
									// stays empty.
									ImageLoader.getInstance().displayImage(
											_url, img, options,
											new SimpleImageLoadingListener() {
												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													if (loadedImage != null) {
														img.setImageBitmap(loadedImage);
													}
												}
											});
									Log.i("TAG", "onLoadingFailed");
								}
							});
				}
			}
		} catch (Exception e) {
		}
		return convertView;
	}
}
