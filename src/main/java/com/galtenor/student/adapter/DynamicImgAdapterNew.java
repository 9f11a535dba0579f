/*
 * Supplies the cells of the picture grid inside one feed entry: type 1 items load an image over
 * the network, and type 2 items show the logo and open an external player when tapped. The
 * constructor derives one square cell width from the first value of ComUtils.getScree and the list
 * size, and getView applies that width to every cell. A single item is loaded at the cell size and
 * drawn from the top; several items go through the cropped path and are stretched to the square.
 * Each load records its URL in the view's R.id.img tag and draws the bitmap only if the tag still
 * matches, so a recycled cell does not take a late image from its earlier item.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galtenor.student.R;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态图片适配器
 */
@SuppressLint("InflateParams") public class DynamicImgAdapterNew extends BaseAdapter {

	private List<ImageURL> data;
	private LayoutInflater inflater;
	private int[] screen ; 
	private int gvWidth;
	private int imgWidth; 
	/**
	 * List size at construction time. nofity replaces data without recomputing this value or
	 * imgWidth.
	 */
	private int imgCount ; 
	private Context ctx;
	
	public void nofity(ArrayList<ImageURL> data){
		this.data = data;
		notifyDataSetChanged();
	}
	/**
	 * 动态图片适配器构造函数
	 * 
	 * @param context
	 * @param data
	 */
	public DynamicImgAdapterNew(Context context, List<ImageURL> data) {
		this.ctx = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		screen = ComUtils.getScree(context); 
		// Grid width is the first ComUtils.getScree value minus 10 dp converted to pixels.
		gvWidth = screen[0]-ComUtils.dip2px(context,10);
		imgCount = null!=data?data.size():0;
		// With a gvWidth of 1050: 1 image gives 1050, 3 images give 525 (two columns), 6 images
		// give 350 (three columns), and an empty list keeps 1050.
		imgWidth =0== imgCount?gvWidth:gvWidth/(imgCount<2?1:imgCount<5?2:3);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return null != data ? data.size() : 0;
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (null == view) {
			view = inflater.inflate(R.layout.item_dynamic_pic, null);
			vh = new ViewHolder();
			vh.ivImg = (ImageView)view.findViewById(R.id.img);
			view.setTag(vh);
		}else{
			vh = (ViewHolder)view.getTag();
		}
		
		final ImageURL imgURL = (ImageURL)getItem(position);
		int type = imgURL.imageType;
		// Clearing the tag, click listener and clickability first means a recycled cell neither
		// accepts a pending load for its old URL nor keeps a video click from an earlier item.
		vh.ivImg.setTag(R.id.img, null);
		vh.ivImg.setOnClickListener(null);
		vh.ivImg.setClickable(false);

		// A single cell uses FIT_START and loads at the cell size. With several cells, FIT_XY
		// stretches the cropped bitmap to fill the square.
		if(imgCount==1){
			ViewGroup.LayoutParams params = vh.ivImg.getLayoutParams();
			params.width = imgWidth;
			params.height = imgWidth;
			vh.ivImg.setScaleType(ImageView.ScaleType.FIT_START);
			if(type==1){
				showImg(vh.ivImg,imgURL.imageUrl,new ImageSize(imgWidth, imgWidth));
			}else if(type==2){
				vh.ivImg.setImageResource(R.drawable.logo);
				vh.ivImg.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						playVideo(imgURL.imageUrl);
					}
				});
			}
		}else{
			ViewGroup.LayoutParams params = vh.ivImg.getLayoutParams();
			params.width = imgWidth;
			params.height = imgWidth;
			vh.ivImg.setScaleType(ImageView.ScaleType.FIT_XY);
			if(type==1){
				showImg(vh.ivImg,imgURL.imageUrl);
			}else if(type==2){
				vh.ivImg.setImageResource(R.drawable.logo);
				vh.ivImg.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						playVideo(imgURL.imageUrl);
					}
				});
			}
		}
		
		return view;
	}
	
	

	class ViewHolder {
		ImageView ivImg;
	}
	
	/**
	 * 完整图片显示
	 * @param iv
	 * @param URL
	 */
	private void showImg(final ImageView iv,final String URL,ImageSize targetImageSize){
		// The tag is set before loading, and the callback checks it to reject a result for a URL
		// this view no longer shows.
		iv.setTag(R.id.img, URL);
		ImageLoader.getInstance().loadImage(URL,targetImageSize,options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				Log.i("TEST", "onLoadingComplete with imageURL:"+imageUri);
				if(null!=loadedImage && URL.equals(iv.getTag(R.id.img))){
					// A landscape bitmap, such as 800 by 600, switches the height to WRAP_CONTENT
					// instead of keeping it square.
					if(loadedImage.getWidth()>loadedImage.getHeight()){
						iv.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
					}
					iv.setImageBitmap(loadedImage);
				}
			}
		});
		
	}
	
	/**
	 * 图片裁剪显示
	 * @param iv
	 * @param URL
	 */
	private void showImg(final ImageView iv,final String URL){
		iv.setTag(R.id.img, URL);
		// A fixed suffix is added to the requested URL, but the tag keeps the bare URL, so the
		// check below compares against the bare URL.
		ImageLoader.getInstance().loadImage(URL+"%3F190",options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				Log.i("TEST", "onLoadingComplete with imageURL:"+imageUri);
				if(null!=loadedImage && URL.equals(iv.getTag(R.id.img))){
					Bitmap bm1 = ImageTool.ImageCrop(loadedImage);
					iv.setImageBitmap(bm1);
				}
			}
		});
		
	}
	/**
	 * Built in the constructor and shared by both loaders; it caches bitmaps in memory and on
	 * disk.
	 */
	private DisplayImageOptions options; 
	private Handler handler = new Handler(){};
	
	private void playVideo(String url) { 
		// The MIME type is derived from the URL's file extension. If the extension is unknown, the
		// intent carries a null type.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		Intent mediaIntent = new Intent(Intent.ACTION_VIEW); 

		// Set the MIME type for the data to be played 
		mediaIntent.setDataAndType(Uri.parse(url), mimeType);
		// Finally, launch the Intent 
		try {
			// If no installed app can handle the URL, the tap is only logged.
			ctx.startActivity(mediaIntent); 
		} catch (ActivityNotFoundException e) {
			Log.w("TEST", "no activity to play video: " + url);
		}
	} 
}
