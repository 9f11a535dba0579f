/*
 * Feeds the advert carousel: it reports an endless page count and, for each page, creates a
 * SportViewPagerFragment holding the advert at that position modulo the list size.
 */
package com.galtenor.student.find.sport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galtenor.student.entity.BaseAdvertVOList;

import java.util.List;

public class SportFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<BaseAdvertVOList> advertList;
    private int len;

    public SportFragmentPagerAdapter(FragmentManager fm, List<BaseAdvertVOList> advertList) {
        super(fm);
        this.advertList = advertList;
        len = advertList.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = new SportViewPagerFragment();
        Bundle bundle = new Bundle();
        // len is read once in the constructor, so the list must be filled first; e.g. with 3
        // adverts, page 31 gets advert 1.
        bundle.putSerializable("advert", advertList.get(position % len));
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getCount() {

        return Integer.MAX_VALUE;
    }
}
