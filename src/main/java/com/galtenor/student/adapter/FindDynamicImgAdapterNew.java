/*
 * Binds a list of image items into fixed-size square cells whose side length in pixels is passed
 * in by the caller. When the static FindDynamicAdapter.with equals that size, a cell becomes a
 * larger square of size minus 88dp, loaded with loadImage at that target size. Otherwise the cell
 * is size minus 1dp, loaded with displayImage. Both paths retry a failed load once. Any exception
 * while binding a row is logged, and the view is returned as it is.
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
import com.galtenor.student.util.DensityUtil;

import java.util.List;

/**
 * 处理列表中显示图片的适配器
 */
public class FindDynamicImgAdapterNew extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected List<ImageURL> data;
	protected Context context;
	protected int itemTemplateId;

	/**
	 * size is the cell side passed in, and oneSize is the side used for the single-image layout,
	 * which is 88dp smaller.
	 */
	private int size, oneSize;
	private DisplayImageOptions options;
	private int dp1;

	public FindDynamicImgAdapterNew(Context context, List<ImageURL> data,
			int size) {
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
		this.size = size;
		this.oneSize = size - DensityUtil.dip2px(context, 88);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		dp1 = DensityUtil.dip2px(context, 1);
	}

	@Override
	public int getCount() {
		// data must be non-null here, unlike in the other adapters, because there is no null
		// check.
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_img, null);
		}

		try {
			final ImageView img = (ImageView) convertView
					.findViewById(R.id.img);
			img.setVisibility(View.VISIBLE);
			final ImageURL imageurl = data.get(position);
			int type = imageurl.imageType;
			// The item object becomes the view's tag, so late callbacks compare by identity and
			// drop a bitmap meant for a row that has since been recycled.
			img.setTag(imageurl);
			// A placeholder is set first, so a recycled view never shows the previous row's
			// picture while loading.
			img.setImageResource(R.drawable.bg_def_course);
			// Equality between the shared static value and this adapter's size selects the
			// enlarged single-image layout.
			if (FindDynamicAdapter.with == size) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						oneSize, oneSize);
				img.setLayoutParams(params);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Only imageType 1 loads anything; other types show the default image.
				if (type == 1) {
					final String _url = imageurl.imageUrl;
					final ImageSize targetImageSize = new ImageSize(oneSize,
							oneSize);
					// loadImage is not tied to the view, which is why the tag check below is
					// needed before setting the bitmap.
					ImageLoader.getInstance().loadImage(_url, targetImageSize,
							options, new SimpleImageLoadingListener() {

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									Log.i("TAG", "onLoadingComplete");
									if (loadedImage != null && img.getTag() == imageurl) {
										img.setImageBitmap(loadedImage);
									}
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									Log.i("TAG", "onLoadingFailed" + _url);
									// A single retry with the same URL and size. A second failure
									// leaves the placeholder in place.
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
													if (loadedImage != null && img.getTag() == imageurl) {
														img.setImageBitmap(loadedImage);
													}

												}
											});
								}
							});

				}

			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						size - dp1, size - dp1);
				// A 1dp top margin separates rows in the grid layout.
				params.topMargin = DensityUtil.dip2px(context, 1);
				img.setLayoutParams(params);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (type == 1) {
					final String _url = imageurl.imageUrl;
					// displayImage binds the loaded image to img itself, and the listener then
					// sets the same bitmap again.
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
									// Retries the display once. A second failure is ignored, and
									// the placeholder remains.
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
			// A failure in one row is logged with its position, and the partly bound view is still
			// returned, so the list keeps scrolling.
			Log.e("TAG", "getView failed at position " + position, e);
		}
		return convertView;
	}
}
