/*
 * Shows a full-screen gallery over a serialized list of ImageURL passed as "datas", starting at
 * "position". When "from" is "diary", a bottom bar shows comment and like counts, and a more
 * button opens a popup to save the current image, delete it, or quit. Saving downloads the image,
 * accepting only PNG or JPEG responses, and re-encodes it as JPEG into the root of external
 * storage. Deleting asks for confirmation, then posts a "delete_" event carrying the caller's
 * index on EventBus and closes. The window is dimmed while the popup is open and restored on
 * dismiss. The position field is shared by the page listener, the counter and the save action.
 */
package com.galtenor.student.dongtai;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ScreenInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 日记评论点赞详情--图片
 */
public class ImageViewPageDiaryActivity extends BaseActivity implements OnClickListener {
	private ViewPager mPager;// 页卡内容
	private List<ImageView> listViews; // Tab页面列表
	private int position = 0;// 获取传过来的位置
	private ImageViewUtil imageUtil;
	private String from;
	private TextViewUtil textUtil;
	private List<ImageURL> iList;
	private int iSize;

	/**
	 * Content types the binary download handler will accept; responses of any other type are
	 * rejected by the handler and reported as a failure.
	 */
	String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
	private AsyncHttpClient client;
	/**
	 * Window attributes kept across calls so the popup can dim the window (alpha 0.5) and its
	 * dismiss listener can restore it (alpha 1.0).
	 */
	private WindowManager.LayoutParams p_lp;
	private Window window;
	private int screenHeight;
	/**
	 * Caller-supplied index that is sent back in the delete event, for example "delete_4".
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_viewpage_diary);
		client = new AsyncHttpClient();
		this.getIntent().getExtras().getString("content");
		from = getIntent().getExtras().getString("from");
		screenHeight = new ScreenInfo(act).getHeight();
		window = act.getWindow();
		p_lp = window.getAttributes();
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		// The list must be present, because its size is read right away; it fixes the page count
		// for the whole screen.
		iList = (List<ImageURL>) getIntent().getSerializableExtra("datas");
		position = this.getIntent().getExtras().getInt("position");
		iSize = iList.size();
		// A single image needs no "1/1" counter, so it is hidden.
		if (iSize < 2) {
			textUtil.id(R.id.headMiddle).gone();
		}
		iniTitleView();
		initView();
	}

	private void iniTitleView() {
		textUtil.id(R.id.headMiddle).text(position + 1 + "/" + iList.size());
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		// 从详情意见页面跳转过来的，有更多按钮
		if (from != null && from.equals("diary")) {
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			Bundle bundle = this.getIntent().getExtras();
			index = bundle.getInt("index");
			textUtil.id(R.id.pinluncount).text(bundle.getInt("commentCount", 0) + "");
			textUtil.id(R.id.zancount).text(bundle.getInt("favourCount", 0) + "");
			imageUtil.id(R.id.right1).background(R.drawable.read_more).visible().clicked(this);
		}
	}

	private void initView() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<ImageView>();
		for (int i = 0; i < iSize; i++) {
			// Pages are plain ImageViews created in code and scaled with FIT_CENTER, one per list
			// entry; tapping one closes the screen.
			ImageView imageView = new ImageView(act);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
				}
			});
			listViews.add(imageView);
		}
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(position);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * ViewPager适配器
	 * 
	 * 
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<ImageView> mListViews;

		public MyPagerAdapter(List<ImageView> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {

			// The URL is used as given here, while the save action first converts backslashes to
			// forward slashes.
			String url = iList.get(arg1).imageUrl;
			Log.i("TAG", "---url=" + url);
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			ImageLoaderUtil.displaySrcImageView(mListViews.get(arg1), url, 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * 页卡切换监听
	 * 
	 * 
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			position = arg0;
			iniTitleView();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// This single listener serves the title bar: left1 closes the screen and right1 opens the
		// action popup.
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.right1:
			popSelect(v);
			break;
		default:
			break;
		}
	}

	private void popSelect(View v) {
		View pop_photo_view = LayoutInflater.from(act).inflate(R.layout.pop_select, null);
		TextView read_share = (TextView) pop_photo_view.findViewById(R.id.read_share);
		TextView read_collect = (TextView) pop_photo_view.findViewById(R.id.read_collect);
		read_share.setText("保存到手机");
		read_collect.setText("删除");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		// The popup is sized from lp: full width, with its height set to the wrap-content
		// constant.
		final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
		popPhoto.setHeight(lp.height);
		popPhoto.setWidth(lp.width);
		// A background drawable plus outside-touchable and focusable let taps outside the popup
		// and the back key dismiss it.
		popPhoto.setBackgroundDrawable(new BitmapDrawable());
		popPhoto.setOutsideTouchable(true);
		popPhoto.setFocusable(true);
		// Every way of closing the popup goes through this listener, so the dim is always undone.
		popPhoto.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				p_lp.alpha = 1.0f;
				window.setAttributes(p_lp);
			}
		});
		if (popPhoto.isShowing()) {
			popPhoto.dismiss();
		} else {
			p_lp.alpha = 0.5f;
			window.setAttributes(p_lp);
			// Because the height was set to the wrap-content constant (-2), getHeight returns -2
			// and the y offset becomes screenHeight + 2. This anchors the popup at the bottom of
			// the screen.
			popPhoto.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0,
					(screenHeight - popPhoto.getHeight()));
		}
		read_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popPhoto.dismiss();
				try {
					// Saves the image of the page currently shown, as tracked by the page
					// listener.
					String url = iList.get(position).imageUrl.replace("\\",
							"/");
					downloadFile(url);
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		read_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popPhoto.dismiss();
				final Dialog dialog = new Dialog(act, R.style.dialog_view);
				dialog.setContentView(R.layout.dialog_view);
				dialog.show();
				((TextView) dialog.findViewById(R.id.dialog_content)).setText("是否确定删除？");
				dialog.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The event is posted before finishing, so it is sent even though the
						// screen then closes.
						EventBus.getDefault().post(new PushEvent("delete_" + index));
						finish();
					}
				});
			}
		});
		pop_photo_view.findViewById(R.id.quite).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popPhoto.dismiss();
			}
		});
	}

	private void downloadFile(final String url) throws Exception {
		// The file name is the text after the last slash: ".../img/a1.png" gives "a1.png". A URL
		// with no slash gives the whole URL.
		final String locPath = url.substring(url.lastIndexOf("/") + 1, url.length());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,
				new BinaryHttpResponseHandler(allowedContentTypes) {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							byte[] binaryData) {
						// The file is written directly into the root of external storage under the
						// URL's file name.
						String tempPath = Environment
								.getExternalStorageDirectory().getPath()
								+ "/" + locPath;
						// The downloaded bytes are decoded and re-encoded as JPEG at quality 100
						// whatever the source type, while keeping the original name and extension.
						Bitmap bmp = BitmapFactory.decodeByteArray(
								binaryData, 0, binaryData.length);
						File file = new File(tempPath);
						CompressFormat format = Bitmap.CompressFormat.JPEG;
						int quality = 100;
						OutputStream stream = null;
						try {
							// An existing file with the same name is replaced.
							if (file.exists()) {
								file.delete();
							}
							file.createNewFile();
							stream = new FileOutputStream(file);
							bmp.compress(format, quality, stream);
							stream.close();
							Toast.makeText(act,
									"存储地址:" + tempPath,
									Toast.LENGTH_LONG).show();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							byte[] binaryData,
							Throwable error) {
						// Covers HTTP errors and responses whose content type is not in
						// allowedContentTypes.
						Toast.makeText(act, "下载失败",
								Toast.LENGTH_LONG).show();
					}

				});
	}

}
