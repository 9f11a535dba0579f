/*
 * Binds a list of ImageURL entries to square image cells whose side is the `size` passed in,
 * loading pictures through the shared Universal Image Loader instance. Only entries with imageType
 * 1 start a load. The branch for each cell depends on whether `size` equals the usable screen
 * width computed once in the constructor. Full-width cells load a bitmap at that target size and
 * retry the same load once on failure. Any other size first tries a suffixed URL and falls back to
 * the plain URL.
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
import com.galtenor.student.util.ScreenInfo;

import java.util.List;

public class DynamicImgAdapter extends BaseAdapter {
	
	/**
	 * Side length in pixels applied to every cell; getView compares it with `with` to pick the
	 * loading path.
	 */
	private int size;
	/**
	 * Screen width minus dip2px(16); for example, a getWidth of 1080 with dip2px returning 48
	 * gives 1032, so only a `size` of exactly 1032 takes the full-width path.
	 */
	private int with;
	protected Context context;	
	private DisplayImageOptions options;
	protected LayoutInflater mInflater;
	protected List<ImageURL> data;
	protected int itemTemplateId;
	public DynamicImgAdapter(Context mContext, List<ImageURL> data,int size) {
		this.context = mContext;
		this.data = data;
		mInflater = LayoutInflater.from(mContext);
		this.size = size;
		
		ScreenInfo screen = new ScreenInfo(mContext);
		this.with = screen.getWidth() - DensityUtil.dip2px(mContext, 16.0F); 
		
		// One options object serves every load and retry, so a retry or fallback can be answered
		// from the memory or disk cache.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated without a parent and have no holder, so the ImageView is looked up
		// again on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_img, null);
		}
		try {
			final ImageView img = (ImageView) convertView.findViewById(R.id.img);
			img.setVisibility(View.VISIBLE);
			final ImageURL imageurl = data.get(position);
			final int type = imageurl.imageType;
			// Exact equality is required; a size even one pixel off the computed width takes the
			// suffixed-URL path instead.
			if(with == size){
				LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(size,size);
				img.setLayoutParams(ps);
				if (type == 1) {
					final String _url = imageurl.imageUrl;
					// loadImage does not attach the result to a view, so each listener below sets
					// the bitmap on the captured ImageView itself, and only when it is non-null.
					final ImageSize targetImageSize = new ImageSize(size, size);
					// on failure, retry the same load once
					ImageLoader.getInstance().loadImage(_url, targetImageSize,options,
								new SimpleImageLoadingListener(){
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										Log.i("TAG", "onLoadingComplete");
										if(loadedImage != null){
											img.setImageBitmap(loadedImage);
										}
									}
									
									@Override
									public void onLoadingFailed(
											String imageUri,
											View view, FailReason failReason) {
										Log.i("TAG", "onLoadingFailed" + _url);
										// The retry listener handles only completion, so a second
										// failure leaves the cell's current image unchanged and no
										// further attempt is made.
										ImageLoader.getInstance().loadImage(_url, targetImageSize,options,
												new SimpleImageLoadingListener(){
													@Override
													public void onLoadingComplete(
															String imageUri, View view,
															Bitmap loadedImage) {
														if(loadedImage != null){
														 img.setImageBitmap(loadedImage);
														}
													}
									});
									}
				});
				}
			}else{
				LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(size,size);
				img.setLayoutParams(ps);
				if (type == 1) {
					final String _url = imageurl.imageUrl;
					// try the URL with the "%3F190" suffix first, fall back to the plain URL on failure
					ImageLoader.getInstance().displayImage(_url+"%3F190",img, options,
							new SimpleImageLoadingListener(){
								@Override
								public void onLoadingComplete(
										String imageUri, View view,
										Bitmap loadedImage) {
									Log.i("TAG", "onLoadingComplete");
									if(loadedImage != null){
										 img.setImageBitmap(loadedImage);
									}
								}
								
								@Override
								public void onLoadingFailed(
										String imageUri,
										View view, FailReason failReason) {
									Log.i("TAG", "onLoadingFailed");
									// The fallback is bound to the same ImageView through
									// displayImage, and its listener sets the bitmap again once
									// loading completes.
									ImageLoader.getInstance().displayImage(_url,img, options,
											new SimpleImageLoadingListener(){
												@Override
												public void onLoadingComplete(
														String imageUri, View view,
														Bitmap loadedImage) {
													if(loadedImage != null){
													 img.setImageBitmap(loadedImage);
													}
												}
								});
								}
					});
				}
			}
		} catch (Exception e) {
			// Any exception while binding is logged with its position, and the recycled or newly
			// inflated view is still returned so the list keeps its row count.
			Log.e("TAG", "getView failed at position " + position, e);
		}
		return convertView;
	}
}
