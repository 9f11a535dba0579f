/*
 * Onboarding screen that shows three swipeable pages and offers buttons to register or sign in. On
 * every creation it stores false under "frist" in the "guide" preferences. It inflates the same
 * item layout three times and sets each page's background from imgGuide by position. Either button
 * opens its target screen and finishes this one.
 */
package com.galtenor.student;

import com.galtenor.student.register.RegisterActivity;
import com.galtenor.student.register.LoginActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.galtenor.student.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class GuideActivity extends BaseActivity implements OnClickListener{

	/**
	 * viewList and imgGuide are indexed together, and getCount uses viewList's size, so every page
	 * needs a matching image; there are three of each.
	 */
	private List<View> viewList = new ArrayList<View>();//建立集合类用于存放guide_item
	private int[] imgGuide = {R.drawable.guide_icon01,R.drawable.guide_icon02,R.drawable.guide_icon03};//创建数组用于存放要加载的背景图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		/**
		 * 初始化组件
		 */
		findViewById(R.id.btn_guide_register).setOnClickListener(this);
		findViewById(R.id.btn_guide_sign).setOnClickListener(this);
		ViewPager guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);
		
		// commit writes the flag synchronously before the pages are built.
		SharedPreferences shared = getSharedPreferences("guide",Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putBoolean("frist", false);
		editor.commit();
		
		LayoutInflater inflater = LayoutInflater.from(act);
		// Inflated without a parent; the pager adapter attaches each view to the container in
		// instantiateItem.
		View view01 = inflater.inflate(R.layout.activity_guide_item, null);//引用指定布局
		viewList.add(view01);//将首个view添加到集合中
		View view02 = inflater.inflate(R.layout.activity_guide_item, null);
		viewList.add(view02);
		View view03 = inflater.inflate(R.layout.activity_guide_item, null);
		viewList.add(view03);
		
		// pagerAdapter is a field initializer, so it already exists when onCreate runs.
		guide_viewpager.setAdapter(pagerAdapter);//使用适配器将数据与view绑定起来
	}

	PagerAdapter pagerAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is its own key, because instantiateItem returns the view itself.
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			return viewList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {//删除view
			// Only detaches the view, so the same instance in viewList can be added again when the
			// page comes back.
			container.removeView(viewList.get(position));
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {//增加view
			Log.i("TAG", "instantiateItem="+position);
			View view = viewList.get(position);
			// Position 1, for example, gets guide_icon02.
			view.setBackgroundResource(imgGuide[position]);
			// The pager shows only views that are added to the container.
			container.addView(view);//别忘记添加
			return view;
		
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_register:
			startActivity(new Intent(act, RegisterActivity.class));
			// Finishing removes the guide, so Back from the next screen does not return to it.
			finish();
			break;
		case R.id.btn_guide_sign:
			startActivity(new Intent(act, LoginActivity.class));
			finish();
			break;
		default:
			break;
		}
		
	}

}
