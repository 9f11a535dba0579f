/*
 * Feeds a ViewPager one image fragment per URL, repeating the list so the pager can be swiped
 * endlessly. Each fragment receives its URL under the key URL.
 */
package com.galtenor.student.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galtenor.student.act.ActDetailAdverPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class ActDetailAdverPagerAdapter extends FragmentPagerAdapter{
	private List<String> URLS;
	private int len;

	public ActDetailAdverPagerAdapter(FragmentManager fm,
			ArrayList<String> urls) {
		super(fm);
		this.URLS = urls;
		this.len = urls.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new ActDetailAdverPagerFragment();
		Bundle bundle = new Bundle();
		// Positions wrap by the list size taken at construction, so with 3 URLs, position 7 uses
		// index 1.
		bundle.putSerializable("URL", URLS.get(position % len));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return URLS != null && !URLS.isEmpty() ? Integer.MAX_VALUE : 0;
	}
}
