package com.galtenor.student.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Fragment counterpart of BaseActivity: subclasses reach their host activity through act.
 */
public class BaseFragment extends Fragment {

	protected Activity act;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		act = activity;
	}
}
