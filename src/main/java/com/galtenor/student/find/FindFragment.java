/*
 * Shows the discovery screen: a header with search and course-list buttons, and tabbed pages built
 * from a channel list fetched from the server. The fetched channels are placed after a fixed first
 * entry in one shared list that the pager adapter reads directly, so refreshing only needs change
 * notifications. If the fetch fails, the tabs are hidden and a retry layout is shown instead;
 * tapping it refetches. The first tab is always a SportFragment, and each other tab is a
 * ReadChannelFragment given its channel id.
 */
package com.galtenor.student.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.TabPageIndicator;
import com.galtenor.student.R;
import com.galtenor.student.entity.ReadChannel;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.search.SearchMainActivity;
import com.galtenor.student.find.sport.SportFragment;
import com.galtenor.student.home.CourseActivity2;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DensityUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现页面
 */
public class FindFragment extends Fragment implements View.OnClickListener{
	
	private View view;
	private ViewPager viewPager;
	private FragmentActivity act;
	private FragmentPagerAdapter adapter;
	private TabPageIndicator indicator;
	/**
	 * The same list instance is handed to the adapter, so clearing or filling it here changes what
	 * the pager shows.
	 */
	private List<ReadChannel> list=new ArrayList<ReadChannel>();
	/**
	 * Ten density-independent pixels converted to pixels, used as icon padding.
	 */
	private int dp_10;
	private RelativeLayout rlLoad;
	private TextView tvLoad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act=getActivity();
		dp_10=DensityUtil.dip2px(act, 10.0F);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refetches on resume while no channels are loaded. On a first show, this runs as well as
		// the fetch issued in onCreateView.
		if(list.isEmpty())
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view==null){
			// Inflated without a parent. The view is kept and reused, and is detached from its old
			// parent on later calls.
			view=LayoutInflater.from(act).inflate(R.layout.fragment_find, null);
			TextView tvHeadTitle=(TextView) view.findViewById(R.id.headMiddle);
			tvHeadTitle.setText("发现");
			ImageView ivRight1=(ImageView) view.findViewById(R.id.right1);
			ivRight1.setVisibility(View.VISIBLE);
			ivRight1.setImageResource(R.drawable.ic_common_search);
			ivRight1.setPadding(dp_10, 0, 0, 0);
			ivRight1.setOnClickListener(this);
			ImageView ivLeft1=(ImageView) view.findViewById(R.id.left1);
			ivLeft1.setVisibility(View.VISIBLE);
			ivLeft1.setImageResource(R.drawable.ic_course_list);
			ivLeft1.setPadding(dp_10, 0, dp_10, 0);
			ivLeft1.setOnClickListener(this);
			adapter=new TabPageIndicatorAdapter(getChildFragmentManager(),list);
			viewPager=(ViewPager) view.findViewById(R.id.viewPager);
			viewPager.setAdapter(adapter);
			indicator=(TabPageIndicator) view.findViewById(R.id.indicator);
			indicator.setViewPager(viewPager);
			rlLoad=(RelativeLayout) view.findViewById(R.id.load);
			tvLoad=(TextView) view.findViewById(R.id.tv_load);
			tvLoad.setOnClickListener(this);
			loadData();
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
		}
		return view;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right1:
			//点击搜索
			Intent intent=new Intent(getActivity(), SearchMainActivity.class);
			startActivity(intent);
			break;
		case R.id.left1:
			startActivity(new Intent(act, CourseActivity2.class));
			break;
		case R.id.tv_load:
			//点击加载
			loadData();
			break;
		}
	}
	
	/**
	 * The lock covers only issuing the request, since the callback runs later.
	 */
	private synchronized void loadData(){
		Type type=new TypeToken<TaskResult<List<ReadChannel>>>() {
		}.getType();
		HttpUtil.postTaskJson(4, "http://www.fitapp.example/app/restful/look/readChannelList",
				new JSONObject(), type, new TaskHttpCallBack<List<ReadChannel>>() {
					@Override
					public void success(int tag, TaskResult<List<ReadChannel>> json) {
						Log.i("TAG", "json---" + json);
						if (json.isSuccess()) {
							list.clear();
							List<ReadChannel> result = json.body;
							// A fixed first channel with id "-1" is always placed ahead of the
							// server's channels. The adapter maps position 0 to the sport page no
							// matter what id is stored there.
							ReadChannel readChannel=new ReadChannel();
							readChannel.channelName="推荐";
							readChannel.readChannelId="-1";
							list.add(readChannel);
							if(result!=null)
							list.addAll(result);
							// Both the pager adapter and the tab indicator must be notified, or
							// the tabs and pages fall out of step.
							adapter.notifyDataSetChanged();
							indicator.notifyDataSetChanged();
							indicator.setVisibility(View.VISIBLE);
							viewPager.setVisibility(View.VISIBLE);
							rlLoad.setVisibility(View.GONE);
						}else{
							// An unsuccessful response and a transport error both hide the tabs
							// and show the retry layout.
							indicator.setVisibility(View.GONE);
							viewPager.setVisibility(View.GONE);
							rlLoad.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void error(int tag, String desc) {
						// Keeps the base callback's own error handling before switching the views.
						super.error(tag, desc);
						indicator.setVisibility(View.GONE);
						viewPager.setVisibility(View.GONE);
						rlLoad.setVisibility(View.VISIBLE);
					}
				});
	}
	
	class TabPageIndicatorAdapter extends FragmentPagerAdapter{
		
		private List<ReadChannel> data;
		
		public TabPageIndicatorAdapter(FragmentManager fm,List<ReadChannel> data) {
			super(fm);
			this.data=data;
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment=null;
			// Position 0 never reads its list entry here, so its readChannelId is not passed on.
			if(position==0){
				fragment=new SportFragment();
			}else{
				fragment=new ReadChannelFragment();
				Bundle b=new Bundle();
				// Every other tab gets its channel id through the fragment's arguments.
				b.putString("readChannelId", data.get(position).readChannelId);
				fragment.setArguments(b);
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles and the page count come straight from the shared list.
			return data.get(position).channelName;
		}

		@Override
		public int getCount() {
			return data.size();
		}
		
	}
	
}
