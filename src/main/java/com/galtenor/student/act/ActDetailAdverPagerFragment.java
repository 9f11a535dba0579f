package com.galtenor.student.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenor.student.R;
import com.galtenor.student.util.ImageLoaderUt;

/**
 * One page of the activity-detail advert carousel: shows the image at argument "URL" (set by
 * ActDetailAdverPagerAdapter).
 */
public class ActDetailAdverPagerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sport_viewpager_item, container, false);
		String url = getArguments() == null ? null : (String) getArguments().getSerializable("URL");
		// As SportViewPagerFragment: the 500px thumbnail first, the original if that fails.
		ImageLoaderUt.displayImage(true, (ImageView) view.findViewById(R.id.sport_viewpager_image),
				url == null ? null : url + "%3F500", url, R.drawable.advert_def_bg);
		return view;
	}
}
