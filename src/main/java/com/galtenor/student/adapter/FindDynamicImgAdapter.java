/*
 * Lays out a dynamic post's images and videos as square cells and loads their pictures through
 * ImageLoader. The per-cell width comes from the screen width minus 10dp, split into 1, 2 or 3
 * columns by how many items the list holds. Items with imageType 1 load a bitmap. Items with
 * imageType 2 show the logo and open the video in an external player when tapped. The constructor
 * and nofity both set imgCount and imgWidth, and getView reads them, so the list must be replaced
 * through nofity for the sizes to stay correct.
 */
package com.galtenor.student.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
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
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FindDynamicImgAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context ctx;
	private int[] screen;
	/**
	 * gvWidth is the usable row width in pixels, and imgWidth is the side of one cell derived from
	 * it.
	 */
	private int gvWidth, imgWidth;
	private List<ImageURL> data;
	private int imgCount;// 图片总数
	private DisplayImageOptions options;
	private Handler handler;
	private int dp1;
	private BaseAdapter parentAdapter;

	public FindDynamicImgAdapter(Context ctx, List<ImageURL> data) {
		this.ctx = ctx;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
		this.screen = ComUtils.getScree(ctx);
		this.gvWidth = screen[0] - ComUtils.dip2px(ctx, 10);
		// imgCount and imgWidth are computed here, and again in nofity when the list is swapped.
		imgCount = data != null ? data.size() : 0;
		// Worked example: a 1080px screen at 3x density makes 10dp 30px, so gvWidth is 1050. One
		// item gives 1050, two give 525, and three or more give 350. An empty list falls back to
		// gvWidth.
		imgWidth = imgCount == 0 ? gvWidth : (gvWidth / (imgCount < 2 ? 1
				: imgCount < 3 ? 2 : 3));
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();

		handler = new Handler() {
		};
		// One dp in pixels, taken off each multi-image cell so neighbouring cells keep a small
		// gap.
		dp1 = DensityUtil.dip2px(ctx, 1);
	}

	/**
	 * Resets the list and recomputes the column width before refreshing, because getView sizes
	 * cells from imgCount and imgWidth rather than from the current list.
	 */
	public void nofity(ArrayList<ImageURL> data) {
		this.data = data;
		imgCount = data != null ? data.size() : 0;
		imgWidth = imgCount == 0 ? gvWidth : (gvWidth / (imgCount < 2 ? 1
				: imgCount < 3 ? 2 : 3));
		notifyDataSetChanged();
	}

	public FindDynamicImgAdapter(BaseAdapter adapter, Context ctx,
			List<ImageURL> data) {
		this(ctx, data);
		this.parentAdapter = adapter;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dynamic_pic, null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageURL imgURL = data.get(position);
		int type = imgURL.imageType;
		// A recycled view may still carry the previous row's video click handler and URL tag, so
		// both are cleared before the new item is bound.
		holder.ivImg.setOnClickListener(null);
		holder.ivImg.setClickable(false);
		holder.ivImg.setTag(R.id.img, null);
		// With a single item the cell is a square of screen width minus 88dp, while the bitmap is
		// decoded at imgWidth, which equals gvWidth for one item.
		if (imgCount == 1) {
			ViewGroup.LayoutParams params = holder.ivImg.getLayoutParams();
			params.width = screen[0] - ComUtils.dip2px(ctx, 88);
			params.height = params.width;
			holder.ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (type == 1) {
				showImg(holder.ivImg, imgURL.imageUrl, new ImageSize(imgWidth,
						imgWidth));
			} else if (type == 2) {
				holder.ivImg.setImageResource(R.drawable.logo);
				holder.ivImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playVideo(imgURL.imageUrl);
					}
				});
			}
		} else {
			// Several items each get a square of imgWidth minus one dp, for example 350 - 3 =
			// 347px on a 3x screen with three items.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					imgWidth - dp1, imgWidth - dp1);
			holder.ivImg.setLayoutParams(params);
			holder.ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (type == 1) {
				// This overload requests no target size and crops the bitmap itself after loading.
				showImg(holder.ivImg, imgURL.imageUrl);
			} else if (type == 2) {
				holder.ivImg.setImageResource(R.drawable.logo);
				holder.ivImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playVideo(imgURL.imageUrl);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Loads at the given size and, on failure, repeats the identical request once. If the second
	 * attempt also fails, nothing is shown.
	 */
	private void showImg(final ImageView iv, final String URL,
			final ImageSize targetImageSize) {
		ImageLoader.getInstance().loadImage(URL, targetImageSize, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Log.i("TEST", "onLoadingComplete with imageURL:"
								+ imageUri);
						if (loadedImage != null) {
							iv.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageLoader.getInstance().loadImage(URL,
								targetImageSize, options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										Log.i("TEST",
												"onLoadingComplete with imageURL:"
														+ imageUri);
										if (loadedImage != null) {
											iv.setImageBitmap(loadedImage);
										}
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
									}

								});
					}

				});
	}

	/**
	 * 自动裁剪
	 * */
	private void showImg(final ImageView iv, final String URL) {
		// Tags the view with the plain URL so the callback can detect that a recycled view now
		// shows another item.
		iv.setTag(R.id.img, URL);
		// The request URL has a fixed suffix appended, so it is cached separately from the bare
		// URL. The tag check below still compares against the bare URL.
		ImageLoader.getInstance().loadImage(URL + "%3F190", options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Log.i("TEST", "onLoadingComplete with imageURL:"
								+ imageUri);
						if (loadedImage != null && URL.equals(iv.getTag(R.id.img))) {
							Bitmap bitmap = ImageTool
									.ImageCrop(loadedImage);
							iv.setImageBitmap(bitmap);
						}
					}
				});
	}

	class ViewHolder {
		ImageView ivImg;
	}

	/**
	 * 调用系统默认播放器播放视频
	 * */
	private void playVideo(String path) {
		// The MIME type is guessed from the URL's extension, for example a path ending in ".mp4"
		// gives "mp4" and then "video/mp4". An unknown extension yields a null type on the intent.
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		String type = mime.getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(path), type);
		// If no installed app handles the intent, startActivity throws ActivityNotFoundException,
		// which is caught and logged here.
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("TEST", "no activity to play video: " + path);
		}

	}

}
