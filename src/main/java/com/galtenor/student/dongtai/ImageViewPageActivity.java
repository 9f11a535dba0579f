/*
 * Shows a swipeable full-screen gallery built from a JSON array whose objects each carry an
 * "imageUrl". Images come from one of two sources: with no "memberId" extra, the caller's "datas"
 * JSON string and start "position" are used directly; otherwise the member's images are fetched
 * and converted into the same array shape. iniTitleView then sets the "current/total" counter and
 * back arrow, and initView builds one page per array entry. The page-change listener writes the
 * shared position field and refreshes the counter. jsonArray is shared by the title, the page
 * count and lazy page loading, so it must be set before iniTitleView and initView run.
 */
package com.galtenor.student.dongtai;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.entity.ImagePager;
import com.galtenor.student.entity.SuperImagePager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像查看
 */
public class ImageViewPageActivity extends BaseActivity {
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	private int position = 0;// 获取传过来的位置
	private TextView headMiddle;
	private ImageViewUtil imageUtil;
	private LayoutInflater inflater;
	private String from;
	/**
	 * One object per image with key "imageUrl". It is read lazily by instantiateItem, so it must
	 * keep the same order and length as listViews.
	 */
	private JSONArray jsonArray;
	private String memberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_viewpage);
		memberId = this.getIntent().getExtras().getString("memberId");
		from = getIntent().getExtras().getString("from");
		headMiddle = (TextView) findViewById(R.id.headMiddle);
		imageUtil = new ImageViewUtil(act);
		inflater = LayoutInflater.from(act);
		Log.i("TAG", "memberId=" + memberId);
		// The caller's data is used only when no memberId was passed. Otherwise the title and
		// pages are built only after the network reply arrives.
		if (memberId == null) {
			String datas = this.getIntent().getExtras().getString("datas");
			Log.i("TAG", "datas=" + datas);
			position = this.getIntent().getExtras().getInt("position");
			try {
				jsonArray = new JSONArray(datas);
				// The counter is hidden for zero or one image. A parse failure leaves jsonArray
				// null, and iniTitleView would then fail on length().
				if (jsonArray.length() < 2) {
					headMiddle.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			iniTitleView();
			initView();
		} else {
			this.initData(memberId);
		}

	}

	private void iniTitleView() {
		// The counter is one-based: position 0 of 3 images shows "1/3". This runs again on every
		// page change, which also re-binds the back arrow.
		headMiddle.setText(position + 1 + "/" + jsonArray.length());
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initView() {
		mPager = (ViewPager) findViewById(R.id.vPager);

		listViews = new ArrayList<View>();

		for (int i = 0; i < jsonArray.length(); i++) {
			// Each page is its own inflated layout, and tapping anywhere on it closes the viewer.
			View view = inflater.inflate(R.layout.head_image, null);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
				}
			});
			listViews.add(view);
		}
		mPager.setAdapter(new MyPagerAdapter(listViews));
		// The start page is set after the adapter so that the caller's position falls within
		// getCount().
		mPager.setCurrentItem(position);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * ViewPager适配器
	 * 
	 * 
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * The view is only detached from the pager and stays in mListViews, so instantiateItem can
		 * add the same view again later.
		 */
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
			// Pages are filled only when the pager asks for them. The URL has backslashes turned
			// into forward slashes before loading.
			ImageView img = (ImageView) mListViews.get(arg1).findViewById(
					R.id.image_head);
			try {
				String url = jsonArray.getJSONObject(arg1).getString("imageUrl").replace("\\", "/");
				Log.i("TAG", "---url=" + url);
				// URLs containing "person/head" keep the layout's own sizing. Any other image is
				// stretched to fill its parent and loaded with a suffixed URL as the first
				// argument and the plain URL as the second.
				if (url.contains("person/head")) {
					ImageLoaderUtil.displaySrcImageView(img, url, 0);
				} else {
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					img.setLayoutParams(params);
					ImageLoaderUtil.displayImageView(img, url+"%3F0", url, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			// The page view itself is the page key, so isViewFromObject is a plain identity check.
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
			// Stores the newly selected page so the counter shows, for example, "2/5" after
			// swiping to index 1.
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
		// Back closes the viewer directly and consumes the key; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests page 1 with up to 100 images for the member, so at most 100 pages are shown.
	 */
	private void initData(String memberId) {
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", memberId);
			params.put("pageIndex", 1);
			params.put("pageSize", 100);
			HttpUtil.postTaskJson(
					0,
					"http://www.fitcoach.example/app/restful/member/memberImagePager",
					params,
					new TypeToken<TaskResult<SuperImagePager>>() {
					}.getType(), new TaskHttpCallBack<SuperImagePager>() {

						@Override
						public void success(int tag,
								TaskResult<SuperImagePager> json) {

							// On a non-success reply nothing is built and the pager stays empty. A
							// JSON error mid-loop leaves only the entries added so far.
							if (json.isSuccess()) {
								List<ImagePager> iList = json.body.datas;
								jsonArray = new JSONArray();
								try {
									for (ImagePager i : iList) {
										JSONObject obj = new JSONObject();
										obj.put("imageUrl", i.imageUrl);
										jsonArray.put(obj);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								iniTitleView();
								initView();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
