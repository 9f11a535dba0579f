/*
 * Runs the Find tab: an advert pager with indicator dots, a list of recommended activities and a
 * list of recommended posts, filled by three POST requests fired the first time the view is built.
 * Clicks on header buttons, "more" rows, list rows and row sub-views each open a matching detail
 * or list activity. The data lists are created once and handed to their adapters. Network
 * callbacks clear and refill those same lists in place, so the adapters only need
 * notifyDataSetChanged. EventBus is registered in onCreate and unregistered in onDestroy. While
 * registered, push events patch comment and like counts in the posts list.
 */
package com.galtenor.student.find;

import android.content.Intent;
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

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.act.ActAllGroupListActivity;
import com.galtenor.student.act.ActDetailActivity;
import com.galtenor.student.act.AllActListActivity;
import com.galtenor.student.adapter.ActGroupListAdapter;
import com.galtenor.student.adapter.ActListAdapter;
import com.galtenor.student.adapter.DynamicAdapter;
import com.galtenor.student.adapter.FindDynamicAdapter;
import com.galtenor.student.adapter.FindRecTopicAdapter;
import com.galtenor.student.base.BaseFragment;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.ActBase;
import com.galtenor.student.entity.ActRecListJson;
import com.galtenor.student.entity.BaseAdvertVOList;
import com.galtenor.student.entity.CircleRec;
import com.galtenor.student.entity.CircleRecPager;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.article.ArticleListActivity;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.find.article.TopicArticleListActivity;
import com.galtenor.student.find.search.SearchMainActivity;
import com.galtenor.student.find.sport.SportFragmentPagerAdapter;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.home.CourseTypeMainActivity;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.su.AttentionUtils;
import com.galtenor.student.view.PopwinToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself handles three kinds of click: header and "more" clicks through onClick, row
 * clicks through onItemClick, and clicks on views inside a post row through
 * onAdapterItemClickListener.
 */
public class FindFragmentNew extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterOnItemClickListener {

	/**
	 * view is inflated once and reused across onCreateView calls; view_sport only holds the most
	 * recently created indicator dot.
	 */
	private View view, view_sport;
	private PopwinToast mPopToast;
	/**
	 * Each data list is the backing list of one adapter, so it must be cleared and refilled in
	 * place, never replaced.
	 */
	private ArrayList<GroupDetailInfo> dataGroup = new ArrayList<GroupDetailInfo>();
	private ArrayList<ActBase> dataAct = new ArrayList<ActBase>();
	private ArrayList<BaseAdvertVOList> dataZhuanti = new ArrayList<BaseAdvertVOList>();
	private ArrayList<CircleRec> dataCoach = new ArrayList<CircleRec>();
	private ListView lvGroup, lvAct, lvZhuanti, lvCoach;
	private ActGroupListAdapter adapterGroup;
	private ActListAdapter adapterAct;
	private FindRecTopicAdapter adapterZhuanti;
	private FindDynamicAdapter adapterCoach;
	private RelativeLayout rl_group_more, rl_act_more, rl_zhuanti_more, rl_coach_more;
	private AQuery aq;
	/**
	 * Number of adverts last shown; the page-change listener uses it as the modulus that maps
	 * pager positions to dots.
	 */
	private int length;
	/**
	 * Index of the dot currently enabled, kept so the next page change can disable it before
	 * lighting the new one.
	 */
	private int previousSelectPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       // Paired with the unregister in onDestroy, so onEvent receives PushEvent posts for the
       // whole lifetime of the fragment, not only while its view exists.
       EventBus.getDefault().register(this); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, view lookup and the network loads run only on the first call; later calls
		// return the same view with its lists and adapters intact.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_find_new, container,
					false);
			aq = AQuery.get(view);
			initView();
		} else {
			// A View can have only one parent, so the cached view is detached from its old
			// container before the framework adds it to the new one.
			ViewGroup parentView = (ViewGroup) view.getParent();
			if (parentView != null) {
				parentView.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onAdapterItemClickListener(BaseAdapter adapter, View rootView,
			View view, int position, long id) {
		// Only the posts adapter registers this listener, so clicks from other adapters are
		// ignored.
		if (adapter != null && adapter instanceof FindDynamicAdapter) {
			CircleRec item = (CircleRec) adapter.getItem(position);
			switch (view.getId()) {
			case R.id.rl_top:
				// dataCoach is the list given to the posts adapter, so this reads the same item
				// that adapter.getItem returned above.
				CircleRec rec = dataCoach.get(position);
				Intent intent1 = null;
				// userType 1 or 2 opens UserInfoActivity, any other value opens DynamicActivity;
				// both receive the type and follow flag as strings.
				if (rec.userType == 1 || rec.userType == 2) {
					intent1 = new Intent(act, UserInfoActivity.class);
				} else {
					intent1 = new Intent(act, DynamicActivity.class);
				}
				intent1.putExtra("memberId", rec.memberId);
				intent1.putExtra("userType", rec.userType + "");
				intent1.putExtra("attention", rec.isAttention + "");
				act.startActivity(intent1);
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

						// The other party's avatar is held in UserInfo and read by the chat
						// screen, so it is reset and then set to this member's head before the
						// chat opens.
						UserInfo.getUserInfo().setOtherHead(null);
						UserInfo.getUserInfo().setOtherHead(item.head);
						Intent intent = new Intent(act, ChatActivity.class);
						// The chat screen gets nick, memberId and userType packed into one JSON
						// string, plus targetId and userType as separate extras.
						intent.putExtra("member", obj.toString());
						intent.putExtra("targetId", item.memberId);
						intent.putExtra("userType", item.userType);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The tapped list is identified by comparing parent with each field; position indexes that
		// list's backing data.
		if (parent == lvGroup) {
			GroupDetailInfo group = dataGroup.get(position);
			Intent intent = new Intent(act, GroupActivity.class);
			intent.putExtra("teamId", group.teamId);
			startActivity(intent);
		} else if (parent == lvAct) {
			ActBase data = dataAct.get(position);
			Intent intent = new Intent(act, ActDetailActivity.class);
			intent.putExtra("EXTRA_PARAMS_ID", data.uuid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (parent == lvZhuanti) {
			BaseAdvertVOList vo = dataZhuanti.get(position);
			// advertType 1 opens a course, 3 opens an article list for a topic, and 4 opens an
			// article; any other type, or a null payload, does nothing.
			if (vo.advertType == 1 && vo.course != null) {// 课程
				Intent intent = new Intent(act, CourseDetailNewActivity.class);
				intent.putExtra("courseId", vo.course.courseId);
				startActivity(intent);
			} else if (vo.advertType == 3 && vo.topic != null) {// 话题
				Intent intent = new Intent(act, ArticleListActivity.class);
				intent.putExtra("topicId", vo.topic.readId);
				intent.putExtra("topicImage", vo.topic.readImage);
				intent.putExtra("topicName", vo.topic.readName);
				intent.putExtra("topicDesc", vo.topic.readSubTitle);
				intent.putExtra("type", "1");
				startActivity(intent);
			} else if (vo.advertType == 4 && vo.article != null) {
				Intent intent = new Intent(act,
						ArticleXiangQingActivity2.class);
				intent.putExtra("articleId", vo.article.readId);
				intent.putExtra("coachId", vo.article.coachId);
				intent.putExtra("imgPath", vo.article.readImage);
				intent.putExtra("title", vo.article.readName);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// rl_group and rl_group_more open the same screen, and rl_act opens the same topic list as
		// rl_zhuanti_more.
		switch (v.getId()) {
		case R.id.right1:// 搜索
			Intent intent = new Intent(getActivity(), SearchMainActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_group:
			intent = new Intent(act, ActAllGroupListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_topic:
			intent = new Intent(act, CourseTypeMainActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_act:
			intent = new Intent(act, TopicArticleListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_group_more:
			intent = new Intent(act, ActAllGroupListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_act_more:
			intent = new Intent(act, AllActListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_zhuanti_more:
			intent = new Intent(act, TopicArticleListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_coach_more:
			intent = new Intent(act, CoachRecActivity.class);
			// The target reads a nested Bundle under "extraParams" that holds extraParams1 = 2,
			// next to the plain extraType extra.
			Bundle bundle = new Bundle();
			intent.putExtra("extraType", CoachRecActivity.EXTRA_TYPE_REC);
			bundle.putInt("extraParams1", 2);
			intent.putExtra("extraParams", bundle);
			startActivity(intent);
			break;
		}
	}

	private int[] screens;

	/**
	 * Called once, right after inflation, because every lookup needs view and aq.
	 */
	private void initView() {
		aq.id(R.id.headMiddle).text("发现");
		aq.id(R.id.right1).image(R.drawable.ic_common_search).visible()
				.clicked(this);
		aq.id(R.id.rl_group).clicked(this);
		aq.id(R.id.rl_topic).clicked(this);
		aq.id(R.id.rl_act).clicked(this);

		rl_group_more = (RelativeLayout) view.findViewById(R.id.rl_group_more);
		rl_act_more = (RelativeLayout) view.findViewById(R.id.rl_act_more);
		rl_zhuanti_more = (RelativeLayout) view.findViewById(R.id.rl_zhuanti_more);
		rl_coach_more = (RelativeLayout) view.findViewById(R.id.rl_coach_more);
		rl_group_more.setOnClickListener(this);
		rl_act_more.setOnClickListener(this);
		rl_zhuanti_more.setOnClickListener(this);
		rl_coach_more.setOnClickListener(this);
		// This order matters: the pager views and the list adapters must exist before initAdvert
		// and initRecommend start, because their callbacks touch hintPointsLayout, the adapters
		// and the "more" rows.
		initTopLayoutParams();
		initViewPager();
		initListView();
		initAdvert();
		initRecommend();
	}

	private void initTopLayoutParams() {
		screens = ComUtils.getScree(act);
		final View top = aq.findView(R.id.rl_top);
		// Posted so that the code runs after the view has been attached and laid out, when
		// getLayoutParams is known to be set.
		top.post(new Runnable() {

			@Override
			public void run() {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();
				// Scales screens[0] by 186/360 and multiplies first, so integer division loses
				// little: 720 gives 720 * 186 / 360 = 372.
				params.height = screens[0] * 186 / 360;
			}
		});
	}

	private ViewPager mSportViewPager;

	private List<BaseAdvertVOList> adverDatas = new ArrayList<BaseAdvertVOList>();

	private LinearLayout hintPointsLayout;
	private SportFragmentPagerAdapter adapter;

	private void initViewPager() {
		hintPointsLayout = (LinearLayout) view.findViewById(R.id.hint_points);
		mSportViewPager = (ViewPager) view.findViewById(R.id.sport_viewpager);
		mSportViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Before any adverts arrive there are no dots, and length is still 0, so
						// the modulus below is skipped.
						if (hintPointsLayout.getChildCount() > 0) {
							hintPointsLayout.getChildAt(previousSelectPosition)
									.setEnabled(false);
							// Pager positions wrap onto dots by modulus: with 3 adverts, page 31
							// lights dot 31 % 3 = 1.
							hintPointsLayout
									.getChildAt(position % length)
									.setEnabled(true);

							previousSelectPosition = position % length;
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
											   int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	private void notifyAdverViewPager(List<BaseAdvertVOList> datas) {
		// A null or empty result leaves the current pager and dots unchanged.
		if (datas == null || datas.isEmpty())
			return;
		length = datas.size();
		if (length > 0) {
			// Old dots are removed so a reload builds exactly one dot per advert.
			hintPointsLayout.removeAllViews();
			for (int i = 0; i < length; i++) {
				view_sport = new View(act);
				view_sport.setBackground(getResources().getDrawable(
						R.drawable.point_background));
				// Each dot is 20 by 20 pixels with a 5-pixel left gap, since LayoutParams takes
				// raw pixels.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
				lp.leftMargin = 5;
				view_sport.setLayoutParams(lp);
				// Every dot starts disabled; only the first is enabled after the loop, to match
				// the first advert.
				view_sport.setEnabled(false);
				hintPointsLayout.addView(view_sport);
			}
			hintPointsLayout.getChildAt(0).setEnabled(true);
			// Resource id 0 removes the pager's placeholder background once real pages exist.
			mSportViewPager.setBackgroundResource(0x00000000);
			adverDatas.clear();
			adverDatas.addAll(datas);
			// The pages are fragments, so the adapter is built on the child fragment manager with
			// a copy of the adverts held in adverDatas.
			adapter = new SportFragmentPagerAdapter(getChildFragmentManager(),
					adverDatas);
			mSportViewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Starts on a multiple of length so the selected page maps to dot 0: with 3 adverts it
			// starts at page 30, and 30 % 3 = 0.
			mSportViewPager.setCurrentItem(length * 10);
		}
	}

	private void initListView() {
		lvGroup = (ListView) aq.findView(R.id.wslv_group);
		lvAct = (ListView) aq.findView(R.id.wslv_act);
		lvZhuanti = (ListView) aq.findView(R.id.wslv_zhuanti);
		lvCoach = (ListView) aq.findView(R.id.wslv_coach);

		adapterGroup = new ActGroupListAdapter(act, dataGroup);
		adapterAct = new ActListAdapter(act, dataAct);
		adapterZhuanti = new FindRecTopicAdapter(act, dataZhuanti);
		adapterCoach = new FindDynamicAdapter(act, dataCoach);
		// The posts list gets no row click listener below; taps inside its rows reach
		// onAdapterItemClickListener through this adapter instead.
		adapterCoach.setOnItemClickListener(this);

		lvGroup.setAdapter(adapterGroup);
		lvAct.setAdapter(adapterAct);
		lvZhuanti.setAdapter(adapterZhuanti);
		lvCoach.setAdapter(adapterCoach);

		lvGroup.setOnItemClickListener(this);
		lvAct.setOnItemClickListener(this);
		lvZhuanti.setOnItemClickListener(this);
	}

	/**
	 * 广告轮播接口
	 */
	public void initAdvert() {
		// Advert request with tag 4 and a progress dialog; the body is a list of BaseAdvertVOList
		// that feeds the pager.
		try {
			JSONObject json = new JSONObject();
			json.put("versionType", "1");
			HttpUtil.postTaskJson(
					4,
					"http://www.api-host.example/app/restful/look/advertList2",
					json,
					new TypeToken<TaskResult<List<BaseAdvertVOList>>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<TaskResult<List<BaseAdvertVOList>>>(
							act).showDialog()
							.callback(
									new TaskHttpCallBack<List<BaseAdvertVOList>>() {
										public void success(
												int tag,
												TaskResult<List<BaseAdvertVOList>> json) {
											if (json.isSuccess()
													&& json.body != null) {
												// The declared List body is cast to ArrayList; the
												// pager is rebuilt only for a successful, non-empty
												// result.
												@SuppressWarnings("unchecked")
												ArrayList<BaseAdvertVOList> js = (ArrayList<BaseAdvertVOList>) json.body;
												if (js != null && !js.isEmpty()) {
													notifyAdverViewPager(js);
												}
											}
										}
									}).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载推荐活动和推荐动态
	 */
	private void initRecommend() {
		try {
			JSONObject jsonObject = new JSONObject();
			// Asks for page 1 with up to 4 recommended activities.
			jsonObject.put("pageIndex", 1);
			jsonObject.put("pageSize", 4);
			HttpUtil.postTaskJson(
					4,
					"http://www.api-host.example/app/v2/exercise/topExerciseList",
					jsonObject,
					new TypeToken<TaskResult<ActRecListJson>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<TaskResult<ActRecListJson>>(
							act).callback(
							new TaskHttpCallBack<ActRecListJson>() {
								public void success(int tag,
										TaskResult<ActRecListJson> json) {
									if (json != null && json.isSuccess()
											&& json.body != null) {
										ArrayList<ActBase> datas = json.body.datas;
										if (!datas.isEmpty()) {
											// The activities "more" row is shown only when
											// activities came back, and hidden on an empty list or
											// a failed response.
											rl_act_more.setVisibility(View.VISIBLE);
											dataAct.clear();
											dataAct.addAll(datas);
											adapterAct.notifyDataSetChanged();
										} else {
											rl_act_more.setVisibility(View.GONE);
										}
									} else {
										rl_act_more.setVisibility(View.GONE);
									}
								}
							}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject paramsJso = new JSONObject();
			paramsJso.put("memberId", UserInfo.getUserInfo().getMemberId());
			paramsJso.put("versionType", 1);
			paramsJso.put("specialType", 2);
			paramsJso.put("pageIndex", 1);
			paramsJso.put("pageSize", 20);
			// Posts request with tag 0; the callback is passed directly, without the dialog
			// builder used above, so no progress dialog is shown.
			HttpUtil.postTaskJson(
					0,
					"http://www.api-host.example/app/restful/look/specialDetailPager",
					paramsJso,
					new TypeToken<TaskResult<CircleRecPager>>() {
					}.getType(),
					new TaskHttpCallBack<CircleRecPager>() {

						@Override
						public void success(int tag,
								TaskResult<CircleRecPager> json) {
							// A failed response or missing body hides the posts "more" row and
							// leaves the current list as it is.
							if (!json.isSuccess() || json.body == null) {
								rl_coach_more.setVisibility(View.GONE);
								return;
							}
							List<CircleRec> js = json.body.datas;
							if (js == null || js.isEmpty()) {
								rl_coach_more.setVisibility(View.GONE);
								return;
							}
							rl_coach_more.setVisibility(View.VISIBLE);
							dataCoach.clear();
							// Keeps only entries that have a circle with a non-zero circleType, so
							// a position in dataCoach can differ from the same item's position in
							// the server list.
							for (int i = 0; i < js.size(); i++) {
								CircleRec tmp = js.get(i);
								if (tmp.circle != null) {
									if (tmp.circle.circleType != 0) {
										dataCoach.add(tmp);
									}
								}
							}
							adapterCoach.notifyDataSetChanged();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关注或取消关注
	 * 
	 * @param rec
	 * @param view
	 */
	public void attention(final CircleRec rec, final View view) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("memberAttenId", rec.memberId);
			// type is 1 when the member is already followed, so the request unfollows, and 0
			// otherwise.
			obj.put("type", rec.isAttention == 1 ? 1 : 0);
			obj.put("desc", "");
			if (rec.isAttention == 1) {// 取消关注
				AttentionUtils.unAttention(act, view, obj,
						new TaskHttpCallBack<Map<String, Object>>() {

							@Override
							public void success(int tag,
									TaskResult<Map<String, Object>> json) {
								// The local flag and the button image change only after a
								// successful response, so a failed call leaves both as they were.
								if (json.isSuccess()) {
									rec.isAttention = 0;
									view.setBackgroundResource(R.drawable.img_follow);
								}

							}

						});
			} else {
				AttentionUtils.attention(act, view, obj,
						new TaskHttpCallBack<Map<String, Object>>() {

							@Override
							public void success(int tag,
									TaskResult<Map<String, Object>> json) {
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
	 * Handles messages that PushEventRes can parse as comment updates for this screen; any other
	 * message is read as a hyphen-separated "favor" string.
	 */
	public void onEvent(PushEvent event) {
		String msg = event.getMsg();
		PushEventRes res = PushEventRes.parse(msg);
		if (res != null) {
			if (res.judge(PushEventRes.MASK_COMMENT, DynamicAdapter.DYNAMIC_TYPE_FIND)) {
				String s = (String) res.getParams().get("circleId");
				int commentCount = (Integer) res.getParams().get("commentCount");
				int position = (Integer) res.getParams().get("position");
				// The bounds check keeps a position from an older list from indexing past a
				// shorter, refilled dataCoach.
				if(dataCoach != null && dataCoach.size() > position){
					dataCoach.get(position).circle.commentCount = commentCount;
					adapterCoach.notifyDataSetChanged();
				}
			}
		}else{// 点赞通知
			// The expected form is favor-position-isFavor-count; for example "favor-2-1-15" marks
			// post 2 as liked with 15 likes.
			String[] msgs = msg.split("-");
			if("favor".equals(msgs[0])){
				int position = Integer.parseInt(msgs[1]);
				int isFavor = Integer.parseInt(msgs[2]);
				int count = Integer.parseInt(msgs[3]);
				dataCoach.get(position).circle.isFavour = isFavor;
				dataCoach.get(position).circle.favourCount = count;
				adapterCoach.notifyDataSetChanged();
			}
		}
	}
}
