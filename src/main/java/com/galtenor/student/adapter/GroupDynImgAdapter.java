/*
 * Fills a grid with square image cells for one post's image list, each cell size pixels on a side
 * as chosen by the caller. Each cell first shows a default picture and, only for imageType 1,
 * loads imageUrl through the shared Universal Image Loader with memory and disk caching. When size
 * equals the full grid width, as GroupDynAdapter passes for a single image, the bitmap is fetched
 * with loadImage at that target size and set by hand; any other size uses displayImage bound to
 * the cell. Both paths retry once on failure.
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
import com.galtenor.student.base.MApplication;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.util.DensityUtil;

import java.util.List;

public class GroupDynImgAdapter extends BaseAdapter {
	
	protected Context context;
	protected List<ImageURL> data;
	protected LayoutInflater mInflater;
	protected int itemTemplateId;
	/**
	 * Side length in pixels of every cell, given by the caller.
	 */
	private int size;
	/**
	 * Caches decoded images in memory and on disk; used by every load this adapter starts.
	 */
	private DisplayImageOptions options;
	/**
	 * Full grid width in pixels, by the same formula as GroupDynAdapter.with; compared with size
	 * to choose the loading path.
	 */
	private int with;

	public GroupDynImgAdapter(Context context,List<ImageURL> data,int size) {
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
		this.size = size;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		with = MApplication.screenInfo.getWidth() - DensityUtil.dip2px(context, 20);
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
		// A cell handed back by the grid is reused; a new one is inflated only when convertView is
		// null.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_img, null);
		}
		// Any exception while binding is logged, and the cell is returned as inflated or
		// recycled.
		try {
			final ImageView img = (ImageView) convertView.findViewById(R.id.img);
			img.setVisibility(View.VISIBLE);
			// Reset to the default first, so a reused cell does not keep showing its earlier image
			// while the new one loads.
			img.setImageResource(R.drawable.bg_def_course);
			final ImageURL imageurl = data.get(position);
			final int type = imageurl.imageType;
			if (with == size) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,size);
				img.setLayoutParams(params);
				// Only imageType 1 starts a load. Other types show the default image.
				if (type == 1) {
					final String _url = imageurl.imageUrl;
					// The target size lets the loader scale the decoded bitmap toward the cell's
					// side length.
					final ImageSize targetImageSize = new ImageSize(size, size);
					ImageLoader.getInstance().loadImage(_url,targetImageSize,options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									Log.i("TAG", "onLoadingComplete");
									if (loadedImage != null) {
										img.setImageBitmap(loadedImage);
									}
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									Log.i("TAG", "onLoadingFailed" + _url);
									// One retry with the same request. The retry's own failure is
									// ignored, so a cell makes at most two attempts and otherwise
									// keeps the default image.
									ImageLoader.getInstance().loadImage(_url,targetImageSize,options,
											new SimpleImageLoadingListener() {
												@Override
												public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
												}

												@Override
												public void onLoadingComplete(String imageUri,
														View view, Bitmap loadedImage) {
													if (loadedImage != null) {
														img.setImageBitmap(loadedImage);
													}
												}
											});
								}
							});
				}
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,size);
				img.setLayoutParams(params);
				if (type == 1) {
					final String _url = imageurl.imageUrl;
					// displayImage binds the load to this ImageView, and the listener also sets
					// the bitmap once it arrives.
					ImageLoader.getInstance().displayImage(
							_url, img, options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									Log.i("TAG", "onLoadingComplete");
									if (loadedImage != null) {
										img.setImageBitmap(loadedImage);
									}
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									// Same single retry as the full-width path: a second failure
									// leaves the default image in place.
									ImageLoader.getInstance().displayImage(
											_url,img,options,
											new SimpleImageLoadingListener() {
												@Override
												public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
												}

												@Override
												public void onLoadingComplete(String imageUri,
														View view, Bitmap loadedImage) {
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
			Log.e("TAG", "getView failed at position " + position, e);
		}
		return convertView;
	}

}
