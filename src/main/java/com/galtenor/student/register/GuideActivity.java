/*
 * Shows a four-page swipeable introduction with four indicator dots and two buttons that lead to
 * registration or login. On creation it records in shared preferences that the guide has been
 * shown and builds one page view per image. It then wires up a PagerAdapter that attaches those
 * prebuilt views, plus a page listener that moves the enabled state from the previous dot to the
 * selected one. The page views, the background images and the dots are parallel lists indexed by
 * page position.
 */
package com.galtenor.student.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
	
	private List<View> viewList = new ArrayList<>();
	private List<View> viewPoints = new ArrayList<>();
	/**
	 * Must hold as many entries as viewList, because instantiateItem reads it with the same
	 * position index.
	 */
	private int[] imgGuide = { R.drawable.img_guide_page1,R.drawable.img_guide_page2, R.drawable.img_guide_page3, R.drawable.img_guide_page4 };
	/**
	 * Remembers which dot is currently enabled, so onPageSelected can disable just that one rather
	 * than resetting all four.
	 */
	private int lastPointIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_a_guide);
		findViewById(R.id.btn_guide_register).setOnClickListener(this);
		findViewById(R.id.btn_guide_login).setOnClickListener(this);
		
		ViewPager guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);
		
		//记录引导页已经展示过
		SharedPreferences shared = getSharedPreferences("guide", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// Writes false under "frist" in the "guide" preferences before any page is shown, so the
		// flag is set even if the user leaves straight away.
		editor.putBoolean("frist", false);
		editor.commit();
		
		//第一个引导界面
		LayoutInflater inflater = LayoutInflater.from(act);
		// All four pages inflate the same layout. They differ only in the background that
		// instantiateItem assigns from imgGuide.
		View view01 = inflater.inflate(R.layout.activity_a_guide_item, null);
		viewList.add(view01);

		// 第二个引导界面
		View view02 = inflater.inflate(R.layout.activity_a_guide_item, null);
		viewList.add(view02);

		// 第三个引导界面
		View view03 = inflater.inflate(R.layout.activity_a_guide_item, null);
		viewList.add(view03);

		// 第四个引导界面
		View view04 = inflater.inflate(R.layout.activity_a_guide_item, null);
		viewList.add(view04);
		
		
		viewPoints.add(findViewById(R.id.view_point1));
		viewPoints.add(findViewById(R.id.view_point2));
		viewPoints.add(findViewById(R.id.view_point3));
		viewPoints.add(findViewById(R.id.view_point4));
		// Page 0 is shown first, so only its dot starts out enabled.
		viewPoints.get(0).setEnabled(true);
		viewPoints.get(1).setEnabled(false);
		viewPoints.get(2).setEnabled(false);
		viewPoints.get(3).setEnabled(false);
		lastPointIndex=0;
		
		guide_viewpager.setAdapter(pagerAdapter);
		guide_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// For example, swiping from page 1 to page 2 disables dot 1, enables dot 2 and
				// stores 2 for the next change.
				viewPoints.get(lastPointIndex).setEnabled(false);
				viewPoints.get(position).setEnabled(true);
				lastPointIndex=position;
			
			}
		});

	}

	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view, so comparing identities is enough to match
			// them.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in viewList after it is removed, so the pager can add the same object
			// again when that position comes back.
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.i("TAG", "instantiateItem=" + position);
			View view = viewList.get(position);
			view.setBackgroundResource(imgGuide[position]);
			container.addView(view);
			return view;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_register:
			startActivity(new Intent(act, RegisterActivity.class));
			break;
		case R.id.btn_guide_login:
			// Login finishes the guide, but register leaves it on the back stack, so backing out
			// of registration returns to the guide.
			startActivity(new Intent(act, LoginActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
	
}
