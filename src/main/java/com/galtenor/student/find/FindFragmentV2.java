/*
 * Runs a feed screen: a pull-to-refresh list of CircleRec rows under a header that holds
 * navigation tiles and an advert pager with dot indicators. onCreateView inflates the layout once,
 * and initView wires up the list, the header and the pager, then requests the adverts and the
 * first page of rows. loadData, its HTTP callbacks and the onRefresh* helpers share the paging
 * state in mPageIndex, mPageCount, initSuccess and isNoMore. onEvent receives EventBus PushEvents
 * and patches rows in mDatas in place. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.galtenor.student.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.act.ActAllGroupListActivity;
import com.galtenor.student.adapter.DynamicAdapter;
import com.galtenor.student.adapter.FindDynamicAdapter;
import com.galtenor.student.base.BaseFragment;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.BaseAdvertVOList;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CircleRec;
import com.galtenor.student.entity.CircleRecPager;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.article.TopicArticleListActivity;
import com.galtenor.student.find.search.SearchMainActivity;
import com.galtenor.student.find.sport.SportFragmentPagerAdapter;
import com.galtenor.student.home.CourseTypeMainActivity;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.su.AttentionUtils;
import com.galtenor.student.view.PopwinToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFragmentV2 extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener, AdapterOnItemClickListener {
	private ListView listView;
	private View view;
	private List<BaseAdvertVOList> adverDatas = new ArrayList<BaseAdvertVOList>();
	private ViewPager mSportViewPager;
	private AQuery aq;
	private SportFragmentPagerAdapter adapter;
	private LinearLayout hintPointsLayout;
	private View view_sport;
	/**
	 * Number of adverts, used to map a pager position to a dot index; it stays 0 until adverts
	 * arrive.
	 */
	private int length;
	/**
	 * Index of the dot that is currently enabled, kept so the next page change can disable it.
	 */
	private int previousSelectPosition;
	private ArrayList<CircleRec> mDatas = new ArrayList<CircleRec>();
	private FindDynamicAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * 1-based page number of the last request; it is reset to 1 on refresh and rolled back by one
	 * when a load-more request errors.
	 */
	private int mPageIndex = 1;
	/**
	 * Page total reported by the last successful refresh; 0 before that or after a failed refresh.
	 */
	private int mPageCount = 0;
	/**
	 * Becomes true once a refresh has been answered, whether it succeeded or failed; until then a
	 * pull-up is treated as a refresh.
	 */
	private boolean initSuccess = false;
	/**
	 * Set when the pages run out or a refresh fails; further pull-ups then only stop the spinner
	 * until the next refresh clears it.
	 */
	private boolean isNoMore = false;
	private PopwinToast mPopToast;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEvent receive PushEvent posts; it is paired with the unregister in
		// onDestroy so the bus does not keep the fragment.
		EventBus.getDefault().register(this);
		mPopToast = new PopwinToast(act);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across view recreation, so initView and its network requests
		// run only once. Later calls detach the cached view from its old parent first, because a
		// View can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_find_v2, container, false);
			aq = AQuery.get(view);
			initView();
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onAdapterItemClickListener(BaseAdapter adapter, View rootView,
			View view, int position, long id) {
		if (adapter == null)
			return;
		if (adapter instanceof FindDynamicAdapter) {
			final CircleRec item = (CircleRec) adapter.getItem(position);

			switch (view.getId()) {
			case R.id.rl_top:
				// The row is read from mDatas, the same list the adapter was built on.
				CircleRec rec = mDatas.get(position);
				Intent intent = null;
				// A userType of 1 or 2 opens UserInfoActivity and any other value opens
				// DynamicActivity. userType and the follow flag are both sent as strings.
				if (rec.userType == 1 || rec.userType == 2) {
					intent = new Intent(act, UserInfoActivity.class);
				} else {
					intent = new Intent(act, DynamicActivity.class);
				}
				intent.putExtra("memberId", rec.memberId);
				intent.putExtra("userType", rec.userType + "");
				intent.putExtra("attention", rec.isAttention + "");
				act.startActivity(intent);
				break;
			case R.id.tv_attention:
				attention(item, view);
				break;
			case R.id.tv_send_msg:
				try {
					JSONObject obj = new JSONObject();
					obj.put("nick", item.nick);
					obj.put("memberId", item.memberId);
					obj.put("userType", item.userType);
					// The row's head is put on the shared UserInfo singleton before the chat
					// opens, while nick, memberId and userType travel as a JSON string extra.
					UserInfo.getUserInfo().setOtherHead(null);
					UserInfo.getUserInfo().setOtherHead(item.head);
					Intent intent2 = new Intent(act, ChatActivity.class);
					intent2.putExtra("member", obj.toString());
					intent2.putExtra("targetId",item.memberId);
					intent2.putExtra("userType", item.userType);
					startActivity(intent2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Taps on a whole row do nothing here; the actionable taps arrive through
	 * onAdapterItemClickListener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right1:
			Intent intent = new Intent(getActivity(), SearchMainActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_group:
			Intent intent2 = new Intent(act,ActAllGroupListActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_topic:
			startActivity(new Intent(act,CourseTypeMainActivity.class));
			break;
		case R.id.rl_act:
			startActivity(new Intent(act,TopicArticleListActivity.class));
			break;
		// Sends the recommendation type plus a nested Bundle whose extraParams1 is 2.
		case R.id.rl_coach_more:
			Intent intent3 = new Intent(act,CoachRecActivity.class);
			Bundle bundle = new Bundle();
			intent3.putExtra("extraType", CoachRecActivity.EXTRA_TYPE_REC);
			bundle.putInt("extraParams1", 2);
			intent3.putExtra("extraParams", bundle);
			startActivity(intent3);
			break;
		}
	}

	private void initView() {

		aq.id(R.id.headMiddle).text("发现");
		aq.id(R.id.right1).image(R.drawable.ic_common_search)
				.visible().clicked(this);

		// The header is inflated without a parent and added as a list header, so it scrolls
		// together with the rows.
		View viewRootHeader = getActivity().getLayoutInflater().inflate(R.layout.fragment_find_v2_head, null);

		mListView = (PullToRefreshListView) aq.findView(R.id.listview);
		// BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false, false);
			}
		});
		mAdapter = new FindDynamicAdapter(act, mDatas);
		mAdapter.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		listView = mListView.getRefreshableView();
		listView.addHeaderView(viewRootHeader);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView
				.getLayoutParams();
		// A negative top margin equal to the divider height shifts the whole list up by one
		// divider.
		lp.setMargins(0, -listView.getDividerHeight(), 0, 0);
		mListView.setLayoutParams(lp);

		
		initTopLayoutParams(viewRootHeader);
		initViewPager(viewRootHeader);
		initAdvert();
		loadData(true, true);
	}

	private void initTopLayoutParams(View viewRootHeader) {
		viewRootHeader.findViewById(R.id.rl_group).setOnClickListener(this);
		viewRootHeader.findViewById(R.id.rl_topic).setOnClickListener(this);
		viewRootHeader.findViewById(R.id.rl_act).setOnClickListener(this);
		
		// The request is posted so the layout params already exist when it runs. The height is
		// screens[0]*180/360, half of the first value, so 1080 gives 540. The cast requires the
		// header's parent to be a LinearLayout.
		final int[] screens = ComUtils.getScree(act);
		final View viewTop = viewRootHeader.findViewById(R.id.rl_top);
		viewTop.post(new Runnable() {
			
			@Override
			public void run() {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
				params.height = (screens[0] * 180/360);
				viewTop.setLayoutParams(params);
			}
		});
	}

	private void initViewPager(View viewRootHeader) {
		hintPointsLayout = (LinearLayout) viewRootHeader.findViewById(R.id.hint_points);
		mSportViewPager = (ViewPager) viewRootHeader.findViewById(R.id.sport_viewpager);
		mSportViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Pager positions can exceed the advert count, so position % length picks the dot;
			// with 3 adverts, position 31 selects dot 1. The child-count guard skips the modulo
			// before any adverts exist, while length is still 0.
			public void onPageSelected(int position) {
				if (hintPointsLayout.getChildCount() > 0) {
					hintPointsLayout.getChildAt(previousSelectPosition)
							.setEnabled(false);
					hintPointsLayout.getChildAt(position % length).setEnabled(true);
					previousSelectPosition = position % length;
				}
			}
		});
	}

	/**
	 * Rebuilds one dot per advert with only the first one enabled, copies the data into
	 * adverDatas, attaches a new pager adapter and starts at position length*10. With 4 adverts
	 * that is item 40, and 40 % 4 = 0 matches the enabled first dot.
	 */
	private void notifyAdverViewPager(List<BaseAdvertVOList> datas) {
		if (null == datas || datas.isEmpty())
			return;
		length = datas.size();
		if (length > 0) {
			hintPointsLayout.removeAllViews();
			// 添加一个指示点
			for (int i = 0; i < length; i++) {
				view_sport = new View(act);
				view_sport.setBackground(getResources().getDrawable(
						R.drawable.point_background));
				// 底部指示点布局参数

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
				lp.leftMargin = 5; // 指示点之间的距离。
				// 赋给布局
				view_sport.setLayoutParams(lp);
				// 指示点默认状态为false
				view_sport.setEnabled(false);
				hintPointsLayout.addView(view_sport);

			}
			hintPointsLayout.getChildAt(0).setEnabled(true);// 第一项指示点为true
			// Clears the pager's background now that real pages fill it.
			mSportViewPager.setBackgroundResource(0);
			adverDatas.clear();
			adverDatas.addAll(datas);
			adapter = new SportFragmentPagerAdapter(
					getChildFragmentManager(), adverDatas);
			mSportViewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mSportViewPager.setCurrentItem(length * 10);
		}
	}

	/**
	 * Posts versionType "1" with tag 4 and shows a dialog during the request. The pager is rebuilt
	 * only when the call succeeds and returns a non-empty list; the cast assumes the parsed body
	 * is an ArrayList.
	 */
	public void initAdvert() {
		try {
			JSONObject json = new JSONObject();
			json.put("versionType", "1");

			HttpUtil.postTaskJson(4,
					"http://api.example/app/restful/look/advertList2",
					json, new TypeToken<TaskResult<List<BaseAdvertVOList>>>() {
					}.getType(),

					new DialogTaskHttpCallback.Build<List<BaseAdvertVOList>>(act)
							.showDialog(true)

							.callback(new TaskHttpCallBack<List<BaseAdvertVOList>>() {

								@Override
								public void success(
										int tag,
										TaskResult<List<BaseAdvertVOList>> json) {
									if (!json.isSuccess())
										return;
									if(json.body==null)return;
									ArrayList<BaseAdvertVOList> result = (ArrayList<BaseAdvertVOList>) json.body;
									if (result!=null && !result.isEmpty()) {
										notifyAdverViewPager(result);
									}
								}
							}).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggles following for the row's member: type is 1 when already following, and unAttention is
	 * called in that case. Only a successful reply flips rec.isAttention and swaps the button
	 * background, so a failure leaves both unchanged.
	 */
	public void attention(final CircleRec rec, final View view) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("memberAttenId", rec.memberId);
			obj.put("type", rec.isAttention == 1 ? 1 : 0);
			obj.put("desc", "");
			if (rec.isAttention == 1) {
				AttentionUtils.unAttention(act, view, obj, new TaskHttpCallBack<Map<String, Object>>() {

					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if (json.isSuccess()) {
							rec.isAttention = 0;
							view.setBackgroundResource(R.drawable.img_follow);
						}
					}
				});
			} else {
				AttentionUtils.attention(act, view, obj, new TaskHttpCallBack<Map<String, Object>>() {

					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if (json.isSuccess()) {
							rec.isAttention = 1;
							view.setBackgroundResource(R.drawable.img_cancel_follow);
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Parsed events are handled by (MASK_COMMENT, DYNAMIC_TYPE_FIND) and (MASK_READ, 0). If
	 * parsing fails, the message is read as "favor-position-isFavor-count", e.g. "favor-2-1-15"
	 * sets row 2 to isFavour 1 and favourCount 15.
	 */
	public void onEvent(PushEvent event) {
		String msg = event.getMsg();
		// A null parse result means the message is not structured and falls through to the
		// dash-separated "favor" form.
		PushEventRes res = PushEventRes.parse(msg);
		if (res != null) {
			if (res.judge(PushEventRes.MASK_COMMENT, DynamicAdapter.DYNAMIC_TYPE_FIND)) {
				String s = (String) res.getParams().get("circleId");
				int commentCount = (Integer) res.getParams().get("commentCount");
				int position = (Integer) res.getParams().get("position");
				// The position comes from the event, so it is bounds-checked before the comment
				// count is written.
				if (mDatas != null && mDatas.size() > position) {
					mDatas.get(position).circle.commentCount = commentCount;
					mAdapter.notifyDataSetChanged();
				} 
			} else if (res.judge(PushEventRes.MASK_READ, 0)) {
				String courseId = (String) res.getParams().get("courseId");
				int courseRead = (Integer) res.getParams().get("courseRead");
				if (mDatas != null && !mDatas.isEmpty()) {
					for (CircleRec tmp : mDatas) {
						CircleInfo info = tmp.circle;
						// Only rows with circleType 2 carry a course. A null circle counts as type
						// 0 and is skipped, and the adapter is refreshed once after the loop.
						int type = (info == null ? 0 : info.circleType);
						if (type == 2) {
							if (info.course.courseId.equals(courseId)) {
								info.course.courseRead = courseRead;
							}
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// A favor message needs at least four dash-separated parts, and parts 1 to 3 must be
			// integers.
			String[] msgs = msg.split("-");
			if ("favor".equals(msgs[0])) {
				int position = Integer.parseInt(msgs[1]);
				int isFavor = Integer.parseInt(msgs[2]);
				int count = Integer.parseInt(msgs[3]);
				if (mDatas.size() > position) {
					mDatas.get(position).circle.isFavour = isFavor;
					mDatas.get(position).circle.favourCount = count;
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * On refresh, or before any refresh has been answered, the paging state resets to page 1.
	 * Otherwise the index is advanced first and then checked against the page total. With
	 * mPageCount 3, pull-ups request pages 2 and 3; the next one reaches 4 > 3, shows "没有更多了",
	 * sets isNoMore and sends nothing.
	 */
	private void loadData(final boolean isRefresh, final boolean isShowDialog) {
		try {
			boolean z = true;
			if (isRefresh || !initSuccess) {
				mPageIndex = 1;
				mPageCount = 0;
				initSuccess = false;
				isNoMore = false;
				z = true;
			} else {
				mPageIndex++;
				z = false;
				if (isNoMore) {
					onRefreshCompele();
					return;
				}
				if (initSuccess && mPageIndex > mPageCount) {
					ToastTool.showShortMsg(act, "没有更多了");
					isNoMore = true;
					onRefreshCompele();
					return;
				}
			}
			
			JSONObject mParams = new JSONObject();
			mParams.put("memberId", UserInfo.getUserInfo().getMemberId());
			mParams.put("versionType", 1);
			mParams.put("specialType", 2);
			mParams.put("pageIndex", mPageIndex);
			mParams.put("pageSize", 10);
			
			
			// The refresh flag is captured in a final local so the anonymous callback can read it.
			final boolean refresh = z;
			HttpUtil.postTaskJson(4, "http://api.example/app/restful/look/specialDetailPager", mParams,
					 new TypeToken<TaskResult<CircleRecPager>>() {
			}.getType(), new TaskHttpCallBack<CircleRecPager>() {
				
				@Override
				public void success(int tag,
						TaskResult<CircleRecPager> json) {
					// A successful refresh replaces the rows and a failed refresh empties them.
					// For load-more, the body is appended whatever isSuccess reports, and
					// onLoadMoreSuccess ignores a null or empty body.
					if (refresh && json.isSuccess()) {
						onRefreshSuccess(json.body);
					} else {
						if (refresh) {
							onRefreshFailed();
						} else {
							onLoadMoreSuccess(json.body);
						}
					}
				}

				@Override
				public void end(int tag) {
					// Stops the spinner when the request finishes.
					onRefreshCompele();
				}
				@Override
				public void error(int tag, String desc) {
					onRefreshCompele();
					// Error code "01" shows a timeout message and "02" a connection message; any
					// other description is shown as it is.
					if ("01".equals(desc)) {
						mPopToast.show("", "网络请求超时");
					} else if ("02".equals(desc)) {
						mPopToast.show("", "网络连接异常");
					} else {
						mPopToast.show("", desc + "");
					}
					if (refresh) {
						onRefreshFailed();
					} else {
						// Steps the page index back so the next pull-up asks for the same page
						// again.
						mPageIndex--;
					}
				}
				
			});
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onRefreshComplete is posted to the list's queue, so it runs after the current message. That
	 * includes calls made synchronously from inside the pull listener.
	 */
	private void onRefreshCompele() {
		mListView.post(new Runnable() {
			
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
		
	}

	private void onRefreshSuccess(CircleRecPager body) {
		mDatas.clear();
		// A null body gives a page total of 0, so the next pull-up reaches page 2 > 0 and reports
		// no more.
		mPageCount = (body != null ? body.pageCount : 0);
		initSuccess = true;
		List<CircleRec> datas = (body != null ? body.datas : null);
		if (datas != null && !datas.isEmpty()) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void onRefreshFailed() {
		// Leaves an empty list with isNoMore set, so pull-ups stop until the user pulls down
		// again.
		mDatas.clear();
		mPageCount = 0;
		initSuccess = true;
		isNoMore = true;
		mAdapter.notifyDataSetChanged();
	}
	
	private void onLoadMoreSuccess(CircleRecPager body) {
		// An empty page appends nothing, while mPageIndex stays at the page just requested.
		if (body == null || body.datas == null || body.datas.isEmpty()) {
		} else {
			mDatas.addAll(body.datas);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void showDataUI(CircleRecPager body){
		aq.id(R.id.listview).visible();
		aq.id(R.id.rl_data_none).gone();
		aq.id(R.id.tv_data_none).text("");
		
	}
	
	/**
	 * Hides the list and shows the empty panel with the given text. With needReload, tapping the
	 * panel triggers a refresh; otherwise its click listener is removed.
	 */
	private void showDataNoneUI(String noData, boolean needReload) {
		aq.id(R.id.listview).gone();
		aq.id(R.id.rl_data_none).visible();
		aq.id(R.id.tv_data_none).text(noData);
		
		TextView tvDataNone = (TextView) aq.findView(R.id.tv_data_none);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_act_nodata);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		if (needReload) {
			tvDataNone.setCompoundDrawables(null, null, null, null);
			aq.id(R.id.rl_data_none).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData(true, false);
				}
			});
		} else {
			tvDataNone.setCompoundDrawables(null, null, null, null);
			aq.id(R.id.rl_data_none).view().setOnClickListener(null);
		}
	}
	
}
