/*
 * Hosts a two-page ViewPager, with page 0 a TrainNewFragment and page 1 an AppointMyFragment,
 * under two header tab labels, and keeps the labels' colours in step with the selected page
 * through tabTo. The view is inflated once and kept in mView, so later onCreateView calls detach
 * it from its old parent and return it. The fragment stays registered with the default EventBus
 * from onCreate to onDestroy, and a PushEvent carrying the commit-appointment message moves the
 * pager to page 1. SplashActivity.jpushType picks the start page during init, and
 * refreshAppointMyFragment switches to page 1 and reloads it.
 */
package com.galtenor.student.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.student.R;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.SplashActivity;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.view.PopwinAdd;
import com.galtenor.student.view.PopwinCover;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的训练
 * 
 */
public class TrainMainFragment extends Fragment implements View.OnClickListener {

	
	/**
	 * Inflated once and reused when the view is recreated; init runs only on the first inflation.
	 */
	private View mView;
	private PopwinCover mPopCover;
	private PopwinAdd mPopwin;

	/** 页卡内容 */
	private ViewPager pager = null;
	private PagerTabStrip tabStrip = null;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	/** Tab标题 */
	private ArrayList<String> titleContainer = new ArrayList<String>();
	private AQuery aq;

	public String TAG = TrainMainFragment.class.getSimpleName();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Registered for the fragment's whole lifetime, matching the unregister in onDestroy
		// rather than a view callback, so events can arrive while the view is detached.
		EventBus.getDefault().register(this);
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_train_main, null);
			init(mView);
		} else {
			// A View can have only one parent, so the cached view is removed from its previous
			// container before being returned for attachment again.
			ViewGroup p = (ViewGroup) mView.getParent();
			if (p != null) {
				p.removeView(mView);
			}
		}
		return mView;
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		EventBus.getDefault().unregister(this);
	};

	/**
	 * greenrobot EventBus calls this on the main thread for each posted PushEvent; only the
	 * commit-appointment message has an effect and all others are ignored.
	 */
	public void onEventMainThread(PushEvent event) {
		Log.d("TEST", "onEventMainThread");
		if ("EVENTBUS_SIGN_COMMIT_APPOINT".equals(event.getMsg())) {
			// The page change is deferred to the view's message queue, and the null check covers a
			// pager that init has not yet set.
			mView.post(new Runnable() {
				public void run() {
					if (pager != null) {
						pager.setCurrentItem(1, true);
					}
				}
			});
		}
	}

	/**
	 * 初始化布局的控件
	 * 
	 * @param view
	 */

	private void init(View view) {

		// tabTo uses this same AQuery instance, so init must run before any tabTo call.
		aq = AQuery.get(mView);
		aq.id(R.id.right2).visible().image(R.drawable.icon_clock).clicked(this);
		aq.id(R.id.left1).visible().image(R.drawable.icon_add).clicked(this);
		aq.id(R.id.tv_tab1).clicked(this);
		aq.id(R.id.tv_tab2).clicked(this);

		pager = (ViewPager) view.findViewById(R.id.viewpager);
		// 关联Fragment
		fragmentList.clear();
		fragmentList.add(new TrainNewFragment());
		fragmentList.add(new AppointMyFragment());

		// 为ViewPager加载Adapter
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList != null ? fragmentList.size() : 0;
			}

			@Override
			public Fragment getItem(int arg0) {
				return fragmentList.get(arg0);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Both swipes and setCurrentItem calls that change the page arrive here, so tab
				// colours follow either.
				tabTo(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// jpushType 2 starts on page 0 and also opens the coach list, 3 starts on page 1, and any
		// other value starts on page 0; tabTo is called directly because setCurrentItem to the
		// page already shown reports no selection.
		if (SplashActivity.jpushType == 2) {
			pager.setCurrentItem(0);
			tabTo(0);
			startActivity(new Intent(getActivity(), AppointCoachListActivity2.class));
		} else if (SplashActivity.jpushType == 3) {
			pager.setCurrentItem(1);
			tabTo(1);
		} else {
			pager.setCurrentItem(0);
			tabTo(0);
		}
	}

	@Override
	public void onClick(View v) {
		// The two tab labels select pages, right2 opens the coach list and left1 opens
		// CourseActivity.
		switch (v.getId()) {

		case R.id.tv_tab1:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_tab2:
			pager.setCurrentItem(1, true);
			break;
		case R.id.right2:
			startActivity(new Intent(getActivity(), AppointCoachListActivity2.class));
			break;
		case R.id.left1:
			startActivity(new Intent(getActivity(), CourseActivity.class));

		default:
			break;
		}
	}

	/**
	 * 上方Tab选项卡根据索引显示不同的颜色以及tab
	 * 
	 * @param pager
	 */
	private void tabTo(int pager) {
		// For page 0, tab1 gets no background and red text while tab2 gets its right-side shape
		// and white text; page 1 mirrors this with the left-side shape, and other indices change
		// nothing.
		switch (pager) {
		case 0:
			aq.id(R.id.tv_tab1).background(0);
			aq.id(R.id.tv_tab2).background(R.drawable.shape_head_tv_right);
			aq.id(R.id.tv_tab1).textColor(getResources().getColor(R.color.red));
			aq.id(R.id.tv_tab2).textColor(getResources().getColor(R.color.white));
			break;
		case 1:
			aq.id(R.id.tv_tab1).background(R.drawable.shape_head_tv_left);
			aq.id(R.id.tv_tab2).background(0);
			aq.id(R.id.tv_tab2).textColor(getResources().getColor(R.color.red));
			aq.id(R.id.tv_tab1).textColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新预约界面
	 */
	public void refreshAppointMyFragment() {
		pager.setCurrentItem(1, true);
		// Waits 1000 ms after the page switch before reloading. instantiateItem returns the
		// instance held by the fragment manager, so loadData runs on the displayed page.
		pager.postDelayed(new Runnable() {

			@Override
			public void run() {
				FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
				Fragment fragment = (Fragment) adapter.instantiateItem(pager, 1);
				((AppointMyFragment) fragment).loadData(true);
			}
		}, 1000);

	}
}
