/*
 * Shows another member's profile. A member-detail request fills a list header, and the list below
 * shows either that member's dynamic (circle) posts or their courses or training, depending on
 * which tab is chosen. onCreate builds the views, registers for EventBus events, then fires the
 * first dynamic page request and the member-detail request, which complete independently.
 * loadData(refresh, type) chooses the endpoint, params and response type. The five-argument
 * overload advances or resets the shared paging state (mPageIndex, mPageCount, initSuccess,
 * isNoMore) and posts the request. Responses go to onRefreshSuccess, onRefreshFailed or
 * onLoadMoreSuccess, which swap adapters on the one list and toggle the empty-state view. onScroll
 * shows a pinned copy of the tab bar once the header has scrolled far enough.
 */
package com.galtenor.student.dongtai;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseListAdapterV2P3;
import com.galtenor.student.adapter.DynamicAdapter;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.FormatTool;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CirclePager;
import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.NewCoursePager;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.me.CollectionActivity;
import com.galtenor.student.me.UserBaseInfoActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.view.PopwinToast;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the header tabs and the pinned tabs use the ids rlayout_left and rlayout_right, so each
 * onClick case serves a tab in both bars.
 */
public class DynamicActivity extends BaseFragmentActivity implements
		OnClickListener, OnScrollListener {

	private AQuery aq;
	private ImageView iv_back, iv_base_info;
	private ImageView iv_sign, iv_follow, iv_to_chat, iv_head;
	/**
	 * The iv_control_* and text_control_* views belong to the pinned tab bar in the activity
	 * layout; their counterparts without "control" live in the list header.
	 */
	private ImageView iv_control_left_focus, iv_control_right_focus;
	private ImageView iv_left_focus, iv_right_focus;
	private TextView text_follow, text_fans, text_name, text_signature,
			text_location, text_left, text_right;
	private TextView text_control_left, text_control_right, text_nodata,
			text_title;
	private RelativeLayout rlayout_left, rlayout_rigth;
	private RelativeLayout rlayout_control_left, rlayout_control_rigth;
	private LinearLayout llayout_control, llayout_follow_and_chat;
	private LinearLayout llayout_location;

	private View view_header, view_first;
	private PullToRefreshListView mListView;
	private ListView listView;
	private CourseListAdapterV2P3 mAdapterCourse;
	private DynamicAdapter mAdapterDynamic;
	/**
	 * Scroll distance after which the pinned tab bar appears; recomputed on every onScroll from
	 * current view heights.
	 */
	private int controlHeight = 0;

	private String memberId, userType;
	/**
	 * Which list is current, one of the DATA_* constants; written by loadData and read by the
	 * response handlers, pull-to-refresh and the reload tap.
	 */
	private int dataType;
	/**
	 * Follow state, taken from sMember.isAttention and flipped after a successful attention
	 * request.
	 */
	private boolean isAttention;
	private SuperMember sMember;
	private Member member;
	private UserInfo userInfo = UserInfo.getUserInfo();
	private List<CourseInfo> mDatasCourse = new ArrayList<CourseInfo>();
	private ArrayList<CourseCompleteList> mDatasCourseComplete = new ArrayList<CourseCompleteList>();
	private List<CircleInfo> mDataDynamic = new ArrayList<CircleInfo>();

	private PopwinToast mPopToast;

	private String targetId;

	/**
	 * 1-based page last requested; reset to 1 on refresh.
	 */
	private int mPageIndex = 1;
	/**
	 * Total pages reported by the server for the coach course and dynamic lists; kept at 0 for the
	 * student list, which loads a single page.
	 */
	private int mPageCount = 0;

	/**
	 * True once a first-page response has been handled, whether it was data, empty or a failure;
	 * until then, any load becomes a refresh.
	 */
	private boolean initSuccess = false;
	/**
	 * Set when no further page should be requested; a load-more pull then only stops the spinner.
	 */
	private boolean isNoMore = false;
	/**
	 * Last request's params, URL and response type, overwritten by each loadData call.
	 */
	private JSONObject mParams;

	/**
	 * Values of dataType.
	 */
	private final int DATA_COURSE_COACH = 1;
	private final int DATA_COURSE_STUDENT = 2;
	private final int DATA_DYNAMIC = 3;

	private String URL;
	private Type genericType;

	/**
	 * The order of calls matters: initHeader reads views from initLayout and extras from initData,
	 * and initListView adds the header built by initHeader.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details_new);
		initLayout();
		initData();
		initHeader();
		initListView();
		// Both requests are asynchronous; the tab labels and counts fill in whenever the member
		// detail arrives.
		loadData(true, DATA_DYNAMIC);
		ajax();
	}

	private void initLayout() {
		aq = AQuery.get(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		text_title = (TextView) findViewById(R.id.text_title);
		iv_base_info = (ImageView) findViewById(R.id.iv_base_info);
		text_nodata = (TextView) findViewById(R.id.text_nodata);
		llayout_control = (LinearLayout) findViewById(R.id.llayout_control);
		rlayout_control_left = (RelativeLayout) findViewById(R.id.rlayout_left);
		rlayout_control_rigth = (RelativeLayout) findViewById(R.id.rlayout_right);
		iv_control_left_focus = (ImageView) findViewById(R.id.iv_left_focus);
		iv_control_right_focus = (ImageView) findViewById(R.id.iv_right_focus);
		text_control_left = (TextView) findViewById(R.id.text_left);
		text_control_right = (TextView) findViewById(R.id.text_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Handles two event formats. Messages that PushEventRes can parse update comment counts. Other
	 * messages are dash-separated: "favor-position-isFavor-count" patches one dynamic item, so
	 * "favor-2-1-15" sets item 2's isFavour to 1 and favourCount to 15. "delete" or
	 * "delete-course" reloads the header and a list.
	 */
	public void onEvent(PushEvent event) {
		String msg = event.getMsg();
		PushEventRes res = PushEventRes.parse(msg);
		if (res != null) {
			// Only comment events aimed at the personal dynamic list are applied here.
			if (res.judge(PushEventRes.MASK_COMMENT, DynamicAdapter.DYNAMIC_TYPE_PERSONAL)) {
				String circleId = (String) res.getParams().get("circleId");
				int commentCount = (Integer) res.getParams().get("commentCount");
				int position = (Integer) res.getParams().get("position");

				CircleInfo tmp = (CircleInfo) mAdapterDynamic.getItem(position);
				if (tmp != null) {
					// The circleId is checked so that a position pointing at a different item
					// after the list changed is not patched.
					if (tmp.circleId.equals(circleId)) {
						tmp.commentCount = commentCount;
						mAdapterDynamic.notifyDataSetChanged();
					}
				}
			}
		} else {
			String[] msgs = msg.split("-");
			if ("favor".equals(msgs[0])) {
				int position = Integer.parseInt(msgs[1]);
				int isFavor = Integer.parseInt(msgs[2]);
				int count = Integer.parseInt(msgs[3]);
				// The position is used directly as an index into mDataDynamic.
				mDataDynamic.get(position).isFavour = isFavor;
				mDataDynamic.get(position).favourCount = count;
				mAdapterDynamic.notifyDataSetChanged();
			}
			if ("delete".equals(msgs[0])) {
				// Refreshes the header counts after a deletion. The matching tab is then selected
				// and reloaded from page 1, following the same rules as the tab clicks.
				ajax();
				if (msgs.length >= 2 && msgs[1] != null
						&& msgs[1].equals("course")) {
					ViewTool.setViewsVisible(iv_right_focus,
							iv_control_right_focus);
					ViewTool.setViewsGone(iv_left_focus, iv_control_left_focus,
							llayout_control);

					if (userType != null && userType.equals("0")) {
						loadData(true, DATA_COURSE_STUDENT);
					} else {
						loadData(true, DATA_COURSE_COACH);
					}
				} else {
					loadData(true, DATA_DYNAMIC);
				}
			}
		}
	}

	private void initData() {
		// The memberId extra is required, because initHeader calls equals on it.
		memberId = getIntent().getStringExtra("memberId");
		userType = getIntent().getStringExtra("userType");
		// Registered before any request, so events that arrive during the first loads are
		// delivered.
		EventBus.getDefault().register(this);
	}

	/**
	 * Requests the profile as seen by the current user (memberId is the viewer, otherId is the
	 * profile). On success it fills the header and both tab bars.
	 */
	private void ajax() {
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("otherId", memberId);
			HttpUtil.postTaskJson(
					0,
					"http://www.fitness.example/fitapp/restful/member/memberDetail",
					params,
					new TypeToken<TaskResult<SuperMember>>() {
					}.getType(), new TaskHttpCallBack<SuperMember>() {
						@Override
						public void success(int tag,
								TaskResult<SuperMember> json) {
							// A failed or empty response leaves the header at its defaults, and
							// member stays null, which the follow and chat handlers check for.
							if (json.body != null && json.isSuccess()) {
								sMember = json.body;
								member = sMember.member;

								// Used by the chat button to choose the conversation partner.
								targetId = member.memberId;
								text_follow
										.setText(sMember.memberAttention == 0 ? "0"
												: "" + sMember.memberAttention);
								text_fans
										.setText(sMember.memberFans == 0 ? "0"
												: "" + sMember.memberFans);
								text_name
										.setText(member.nick == null ? ""
												: member.nick);
								text_title
										.setText(member.nick == null ? ""
												: member.nick);
								String signature = member.solgan == null ? ""
										: member.solgan;
								// Only the first 15 characters are shown; a 20-character slogan
								// loses its last 5.
								if (signature.length() > 15) {
									signature = signature.substring(0, 15);
								}
								text_signature.setText(signature);
								// When both area names are empty strings, the location row is
								// hidden. Otherwise they are joined with a space. Both fields are
								// expected to be non-null.
								if (sMember.areaName1.equals("")
										&& sMember.areaName2.equals("")) {
									llayout_location.setVisibility(View.GONE);
								} else {
									text_location.setText(sMember.areaName1
											+ " " + sMember.areaName2);
								}

								// The count is appended to the label only when it is non-zero; a
								// zero shows just the label.
								if (sMember.circleCount == 0) {
									text_left.setText("动态 ");
									text_control_left.setText("动态 ");
								} else {
									text_left.setText("动态 "
											+ sMember.circleCount);
									text_control_left.setText("动态 "
											+ sMember.circleCount);
								}

								// userType "0" labels the right tab with the training count; any
								// other value, including null, uses the course count, which
								// matches the list loaded by the right tab.
								if (userType != null && userType.equals("0")) {
									if (sMember.trainCount == 0) {
										text_right.setText("训练 ");
										text_control_right.setText("训练 ");
									} else {
										text_right.setText("训练 "
												+ sMember.trainCount);
										text_control_right.setText("训练 "
												+ sMember.trainCount);
									}
								} else {
									if (sMember.courseCount == 0) {
										text_right.setText("课程 ");
										text_control_right.setText("课程 ");
									} else {
										text_right.setText("课程 "
												+ sMember.courseCount);
										text_control_right.setText("课程 "
												+ sMember.courseCount);
									}
								}

								// Must run after sMember and member are set, because it reads
								// both.
								initViewData();
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the head image and sets up the follow icon from the freshly loaded member detail.
	 */
	private void initViewData() {
		final String headurl = member.head;
		ImageLoaderUtil.displaySrcImageView(iv_head, headurl,
				R.drawable.icon_def_head);
		// Tapping the head opens the image pager with a one-element JSON array holding imageUrl,
		// starting at position 0.
		iv_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("imageUrl", headurl);
					JSONArray ja = new JSONArray();
					ja.put(obj);
					Intent intent_image = new Intent(act,
							ImageViewPageActivity.class);
					intent_image.putExtra("position", 0);
					intent_image.putExtra("datas", ja.toString());
					startActivity(intent_image);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Values of isAttention other than 0 or 1 leave both the icon and the flag unchanged.
		if (sMember.isAttention == 0) {
			iv_follow.setImageResource(R.drawable.img_follow);
			isAttention = false;
		} else if (sMember.isAttention == 1) {
			iv_follow.setImageResource(R.drawable.img_cancel_follow);
			isAttention = true;
		}
	}

	/**
	 * Inflates the list header and connects all click listeners. It also registers listeners on
	 * iv_back and the pinned tabs, which come from initLayout, so it must run after that method.
	 */
	private void initHeader() {
		view_header = LayoutInflater.from(act).inflate(
				R.layout.view_dynamic_header, null);
		iv_head = (ImageView) view_header.findViewById(R.id.civ_head);
		iv_sign = (ImageView) view_header.findViewById(R.id.civ_sign);
		iv_follow = (ImageView) view_header.findViewById(R.id.iv_follow);
		iv_to_chat = (ImageView) view_header.findViewById(R.id.iv_2chat);
		iv_left_focus = (ImageView) view_header
				.findViewById(R.id.iv_left_focus);
		iv_right_focus = (ImageView) view_header
				.findViewById(R.id.iv_right_focus);
		text_follow = (TextView) view_header.findViewById(R.id.text_follow);
		text_fans = (TextView) view_header.findViewById(R.id.text_fans);
		text_name = (TextView) view_header.findViewById(R.id.text_name);
		text_signature = (TextView) view_header.findViewById(R.id.text_signature);
		text_location = (TextView) view_header.findViewById(R.id.text_location);
		text_left = (TextView) view_header.findViewById(R.id.text_left);
		text_right = (TextView) view_header.findViewById(R.id.text_right);
		llayout_location = (LinearLayout) view_header
				.findViewById(R.id.llayout_location);
		llayout_follow_and_chat = (LinearLayout) view_header
				.findViewById(R.id.llayout_follow_and_chat);

		rlayout_left = (RelativeLayout) view_header
				.findViewById(R.id.rlayout_left);
		rlayout_rigth = (RelativeLayout) view_header
				.findViewById(R.id.rlayout_right);

		// For userType "0", the sign badge is hidden and both right-tab labels show the training
		// label before any count is known.
		if (userType != null && userType.equals("0")) {
			ViewTool.setViewsGone(iv_sign);
			text_right.setText("训练");
			text_control_right.setText("训练");
		}
		// On one's own profile, the follow and chat row is hidden.
		if (memberId.equals(userInfo.getMemberId())) {
			llayout_follow_and_chat.setVisibility(View.GONE);
		}
		iv_back.setOnClickListener(this);
		iv_base_info.setOnClickListener(this);
		iv_follow.setOnClickListener(this);
		iv_to_chat.setOnClickListener(this);
		rlayout_left.setOnClickListener(this);
		rlayout_rigth.setOnClickListener(this);
		rlayout_control_left.setOnClickListener(this);
		rlayout_control_rigth.setOnClickListener(this);
	}

	/**
	 * Both adapters are created once and share their data lists with this activity; which adapter
	 * is attached is decided later by clearCourse, clearDynamic and onRefreshSuccess.
	 */
	private void initListView() {
		mAdapterCourse = new CourseListAdapterV2P3(act, mDatasCourse,
				ViewShowUtils.UITypeFrom.PersonalMainPage);
		mAdapterDynamic = new DynamicAdapter(act, mDataDynamic, DynamicAdapter.DYNAMIC_TYPE_PERSONAL);
		mPopToast = new PopwinToast(this);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling from the end is enabled, so a pull always means "load the next page" of the
		// current dataType.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(false, dataType);
					}
				});
		listView = mListView.getRefreshableView();
		// The header is added before any adapter is set on the list.
		listView.addHeaderView(view_header, null, true);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView
				.getLayoutParams();
		// A negative top margin equal to the divider height shifts the list up by one divider.
		lp.setMargins(0, -listView.getDividerHeight(), 0, 0);
		mListView.setLayoutParams(lp);
		// 无数据时
		View rlDataNone = aq.findView(R.id.rl_data_none);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlDataNone.getLayoutParams();
		// Positions the empty-state view below the header plus 50dp, so the header stays visible
		// above the message.
		params.setMargins(0, view_header.getHeight()
				+ ComUtils.dip2px(act, 50), 0, 0);
		rlDataNone.setLayoutParams(params);
		// Drives the pinned tab bar in onScroll.
		listView.setOnScrollListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Marks the dynamic tab in both bars, hides the pinned bar and reloads the dynamic list
		// from page 1.
		case R.id.rlayout_left:
			ViewTool.setViewsVisible(iv_left_focus, iv_control_left_focus);
			ViewTool.setViewsGone(iv_right_focus, iv_control_right_focus,
					llayout_control);
			loadData(true, DATA_DYNAMIC);
			break;
		case R.id.rlayout_right:
			// Marks the right tab in both bars, then loads training for userType "0" or courses
			// otherwise.
			ViewTool.setViewsVisible(iv_right_focus, iv_control_right_focus);
			ViewTool.setViewsGone(iv_left_focus, iv_control_left_focus,
					llayout_control);
			if (userType != null && userType.equals("0")) {
				loadData(true, DATA_COURSE_STUDENT);
			} else {
				loadData(true, DATA_COURSE_COACH);
			}

			break;
		case R.id.iv_base_info:
			Intent intent = new Intent(act, UserBaseInfoActivity.class);
			intent.putExtra("memberId", memberId);
			intent.putExtra("userType", userType);
			startActivity(intent);
			break;

		case R.id.iv_follow:
			// Ignored until the member detail has loaded.
			if (member == null) break;
			try {
				// Unfollowing (type 1) asks for confirmation first; following (type 0) is sent at
				// once.
				if (isAttention) {
					final Dialog dialog = new Dialog(act, R.style.dialog_view);
					dialog.setContentView(R.layout.dialog_view);
					dialog.show();
					TextView dialog_title = (TextView) dialog
							.findViewById(R.id.dialog_title);
					dialog_title.setText("取消确定");
					TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
					btn_ok.setText("确定");
					TextView dialog_content = (TextView) dialog
							.findViewById(R.id.dialog_content);
					dialog_content.setText("是否取消关注？");
					dialog.findViewById(R.id.btn_cancle).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					btn_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							try {
								JSONObject params = new JSONObject();
								params.put("type", 1);
								params.put("memberAttenId", member.memberId);
								params.put("memberId", UserInfo.getUserInfo()
										.getMemberId());
								HttpUtil.postTaskJson(
										0,
										"http://www.fitness.example/fitapp/restful/member/attention",
										params,
										new TypeToken<TaskResult<Map<String, Object>>>() {
										}.getType(),
										new TaskHttpCallBack<Map<String, Object>>() {
											@Override
											public void success(
													int tag,
													TaskResult<Map<String, Object>> json) {
												if (json.isSuccess()) {
													// Sets the static refresh flag on CollectionActivity
													// and broadcasts an "attention" event so other
													// screens can reload.
													CollectionActivity.isRefreshDongTai = true;
													EventBus.getDefault().post(
															new PushEvent(
																	"attention"));
													iv_follow
															.setImageResource(R.drawable.img_follow);
													isAttention = false;
												}
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else if (!isAttention) {
					JSONObject params = new JSONObject();
					params.put("type", 0);
					params.put("memberAttenId", member.memberId);
					params.put("memberId", UserInfo.getUserInfo().getMemberId());
					HttpUtil.postTaskJson(
							0,
							"http://www.fitness.example/fitapp/restful/member/attention",
							params,
							new TypeToken<TaskResult<Map<String, Object>>>() {
							}.getType(),
							new TaskHttpCallBack<Map<String, Object>>() {
								@Override
								public void success(int tag,
										TaskResult<Map<String, Object>> json) {
									if (json.isSuccess()) {
										CollectionActivity.isRefreshDongTai = true;
										EventBus.getDefault().post(
												new PushEvent("attention"));
										isAttention = true;
										iv_follow
												.setImageResource(R.drawable.img_cancel_follow);
									} else {
										// Any unsuccessful follow response is reported with the
										// fixed "cannot follow yourself" message.
										ToastTool.showShortMsg(act, "不能关注自己");
									}
								}

							});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		case R.id.iv_2chat:
			// Chatting with oneself is refused. targetId stays null until the member detail loads,
			// and that case shows the account-error toast.
			if (!UserInfo.getUserInfo().getMemberId().equals(targetId)) {
				userInfo.setOtherHead(null);
				// The partner's head URL is stored on the shared UserInfo, or cleared if the
				// detail has not loaded.
				userInfo.setOtherHead(member == null ? null : member.head);
				if (targetId == null) {
					ToastTool.showShortMsg(act, "账户信息异常，请重新登录");
				} else {
					Intent intent2 = new Intent(act, ChatActivity.class);
					intent2.putExtra("targetId", targetId);
					intent2.putExtra("userType",
							Integer.parseInt(userType == null ? "0" : userType));
					startActivity(intent2);
				}
			} else {
				ToastTool.showShortMsg(act, "不能给自己发消息");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Shows the pinned tab bar once the first visible child has scrolled up by at least
	 * controlHeight, which is the header height minus the tab height minus 11dp. For example, a
	 * 600px header with a 120px tab and 11dp = 33px gives 447, so the bar appears when the child's
	 * top is at -447 or lower and the first visible position is 1 or more.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int distanceTop = 0;
		view_first = listView.getChildAt(0);
		int position = listView.getFirstVisiblePosition();
		controlHeight = view_header.getHeight() - rlayout_left.getHeight()
				- (int) FormatTool.dp2px(getResources(), 11f);
		if (view_first != null) {
			// With no child, distanceTop stays 0 and only the hide branch can run.
			distanceTop = view_first.getTop();
		} else {
			Log.d("DynamicActivity", "DynamicActivity" + " view_first is null");
		}
		// The controlHeight > 0 guard keeps the bar hidden while the views have not been measured
		// yet and their heights are 0.
		if (distanceTop <= -controlHeight && controlHeight > 0) {
			// The isShown checks avoid setting the same visibility again on every scroll event.
			if (!llayout_control.isShown() && position >= 1) {
				llayout_control.setVisibility(View.VISIBLE);
				text_title.setVisibility(View.VISIBLE);
			}
		} else {
			if (llayout_control.isShown() && position <= 1) {
				llayout_control.setVisibility(View.GONE);
				text_title.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Records dataType first so the callbacks and later pulls use it, then builds the request for
	 * that list. An unknown type sends nothing.
	 */
	private <T> void loadData(boolean refresh, final int dataType) {
		try {
			this.dataType = dataType;
			switch (dataType) {
			// 教练课程列表
			case DATA_COURSE_COACH:
				genericType = new TypeToken<TaskResult<NewCoursePager>>() {
				}.getType();
				mParams = new JSONObject();
				// Coach courses are requested by coachId with type "3".
				mParams.put("coachId", memberId);
				mParams.put("type", "3");
				URL = "http://www.fitness.example/fitapp/restful/train/coursePager";
				loadData(refresh, dataType, genericType, mParams, URL);
				break;

			// 学生课程列表
			case DATA_COURSE_STUDENT:
				genericType = new TypeToken<TaskResult<ArrayList<CourseCompleteList>>>() {
				}.getType();
				mParams = new JSONObject();
				mParams.put("memberId", memberId);
				URL = "http://www.fitness.example/fitapp/restful/train/courseCompleteList";
				loadData(refresh, dataType, genericType, mParams, URL);
				break;
			// 动态列表
			case DATA_DYNAMIC:
				genericType = new TypeToken<TaskResult<CirclePager>>() {
				}.getType();
				mParams = new JSONObject();
				// Here memberId carries the current user and viewerId carries the profile owner,
				// as the code sets them.
				mParams.put("memberId", userInfo.getMemberId());
				mParams.put("viewerId", memberId);
				mParams.put("type", "1");
				URL = "http://www.fitness.example/fitapp/restful/news/circlePager";
				loadData(refresh, dataType, genericType, mParams, URL);
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles paging. A refresh, or any call before the first response, resets to page 1.
	 * Otherwise the page index is incremented and the request is sent only while it stays within
	 * mPageCount. For example, with pageCount 3 and page 3 already shown, the next pull makes the
	 * index 4, which is greater than 3, so it shows "no more" and sets isNoMore, and later pulls
	 * stop early until a refresh.
	 */
	private <T> void loadData(boolean refresh, final int dataType,
			Type genericType, JSONObject mParams, String URL) {
		try {
			final boolean isRefresh;
			if (refresh || !initSuccess) {
				mPageCount = 0;
				mPageIndex = 1;
				initSuccess = false;
				isNoMore = false;
				isRefresh = true;
			} else {// 加载更多
				mPageIndex++;
				isRefresh = false;
				if (isNoMore) {
					// 没有更多课程了
					onRefreshCompele();
					return;
				}
				if (initSuccess) {
					if (mPageIndex > mPageCount) {
						// 没有更多课程了
						ToastTool.showShortMsg(act, "没有更多了");
						isNoMore = true;
						onRefreshCompele();
						return;
					}
				}
			}
			mParams.put("pageIndex", mPageIndex);
			// The page size is fixed at 10 for all three lists.
			mParams.put("pageSize", 10);
			HttpUtil.postTaskJson(4, URL, mParams,
					genericType, new DialogTaskHttpCallback.Build<T>(act)
							.showDialog(refresh)
							.callback(new TaskHttpCallBack<T>() {

								@Override
								public void success(int tag, TaskResult<T> json) {
									// Refresh responses split on isSuccess. Load-more responses go
									// to onLoadMoreSuccess whatever isSuccess says; that method
									// checks the body for null.
									if (isRefresh && json.isSuccess()) {
										onRefreshSuccess(json.body);
									} else {
										if (isRefresh) {
											onRefreshFailed();
										} else {
											onLoadMoreSuccess(json.body);
										}
									}
								}

								@Override
								public void end(int tag) {
									// Stops the pull spinner after each request finishes.
									onRefreshCompele();
								}

								@Override
								public void error(int tag, String desc) {
									onRefreshCompele();
									// The codes "01" and "02" map to the timeout and connection
									// messages; any other description is shown as is.
									if ("01".equals(desc)) {
										mPopToast.show("", "网络请求超时");
									} else if ("02".equals(desc)) {
										mPopToast.show("", "网络连接异常");
									} else {
										mPopToast.show("", "" + desc);
									}
									if (isRefresh) {
										onRefreshFailed();
									} else {
										// A failed load-more undoes the page increment, so the
										// next pull asks for the same page again.
										mPageIndex--;
									}
								}

							}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posted to the list's message queue, so completion runs on the UI thread after the current
	 * call returns.
	 */
	private void onRefreshCompele() {
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Attaches the dynamic adapter and empties it. When clearCourse and clearDynamic are called
	 * one after the other, the last call decides which adapter is left attached.
	 */
	private void clearDynamic() {
		if (mAdapterDynamic != null) {
			mListView.setAdapter(mAdapterDynamic);
			mDataDynamic.clear();
			mAdapterDynamic.notifyDataSetChanged();
		}
	}

	/**
	 * Attaches the course adapter, empties both course lists and detaches the completion list from
	 * the adapter.
	 */
	private void clearCourse() {
		if (mAdapterCourse != null) {
			mListView.setAdapter(mAdapterCourse);
			mDatasCourse.clear();
			mDatasCourseComplete.clear();
			mAdapterCourse.setCompleteList(null);
			mAdapterCourse.notifyDataSetChanged();
		}
	}

	/**
	 * Each branch either fills its adapter and breaks out early, or falls through to the empty
	 * state. The other list is cleared first, so leftover rows from the previous tab never show.
	 */
	private <T> void onRefreshSuccess(T body) {
		switch (dataType) {
		// 教练课程列表
		case DATA_COURSE_COACH:
			clearDynamic();
			if (body != null) {
				NewCoursePager tmpBody = (NewCoursePager) body;
				ArrayList<CourseInfo> datasCoach = (ArrayList<CourseInfo>) tmpBody.datas;
				if (datasCoach != null && !datasCoach.isEmpty()) {
					// pageCount from the server sets the bound for later load-more pulls.
					mPageCount = tmpBody.pageCount;
					initSuccess = true;
					isNoMore = false;
					mListView.setAdapter(mAdapterCourse);
					mDatasCourse.clear();
					mDatasCourse.addAll(datasCoach);
					mAdapterCourse.notifyDataSetChanged();
					showDataUI(body);
					break;
				}
			}
			clearCourse();
			mPageCount = 0;
			initSuccess = true;
			isNoMore = true;
			showDataNoneUI("没有课程", false);
			break;
		// 学生课程列表
		case DATA_COURSE_STUDENT:
			clearDynamic();
			if (body != null) {
				ArrayList<CourseCompleteList> datas = (ArrayList<CourseCompleteList>) body;
				if (datas != null && !datas.isEmpty()) {
					// The student list is not paged: isNoMore is set, so pulling does not request
					// a second page.
					mPageCount = 0;
					initSuccess = true;
					isNoMore = true;
					// The adapter is given mDatasCourseComplete itself, then mDatasCourse is
					// rebuilt with each entry's courseInfo in the same order, keeping the two
					// lists index-aligned.
					mAdapterCourse.setCompleteList(mDatasCourseComplete);
					mListView.setAdapter(mAdapterCourse);
					mDatasCourseComplete.clear();
					mDatasCourseComplete.addAll(datas);
					mDatasCourse.clear();
					for (CourseCompleteList t : datas) {
						mDatasCourse.add(t.courseInfo);
					}
					mAdapterCourse.notifyDataSetChanged();
					showDataUI(body);
					break;
				}
			}
			clearCourse();
			mPageCount = 0;
			initSuccess = true;
			isNoMore = true;
			showDataNoneUI("没有课程", false);
			break;
		// 动态列表
		case DATA_DYNAMIC:
			clearCourse();
			if (body != null) {
				CirclePager tmpBody = (CirclePager) body;
				if (tmpBody.datas != null && !tmpBody.datas.isEmpty()) {
					mPageCount = tmpBody.pageCount;
					initSuccess = true;
					isNoMore = false;
					mListView.setAdapter(mAdapterDynamic);
					mDataDynamic.clear();
					mDataDynamic.addAll(tmpBody.datas);
					mAdapterDynamic.notifyDataSetChanged();
					showDataUI(body);
					break;
				}
			}
			clearDynamic();
			mPageCount = 0;
			initSuccess = true;
			isNoMore = true;
			showDataNoneUI("没有任何动态", false);
			break;
		}
	}

	/**
	 * Every type ends with an empty list and a tappable reload message. initSuccess is true and
	 * isNoMore is true, so a pull does nothing until the tap triggers a refresh.
	 */
	private void onRefreshFailed() {
		clearCourse();
		clearDynamic();
		switch (dataType) {
		// 教练课程列表
		case DATA_COURSE_COACH:
			mPageCount = 0;
			initSuccess = true;
			isNoMore = true;
			showDataNoneUI("课程加载失败，点击重新加载", true);
			break;
		// 学生课程列表
		case DATA_COURSE_STUDENT:
			mPageCount = 0;
			initSuccess = true;
			isNoMore = true;
			showDataNoneUI("课程加载失败，点击重新加载", true);
			break;
		// 动态列表
		case DATA_DYNAMIC:
			mPageCount = 0;
			initSuccess = true;
			isNoMore = true;
			showDataNoneUI("动态加载失败，点击重新加载", true);
			break;
		}
	}

	/**
	 * Appends a page to the current list. An empty or null page changes nothing, and the
	 * incremented page index is kept.
	 */
	private <T> void onLoadMoreSuccess(T body) {
		switch (dataType) {
		// 教练课程列表
		case DATA_COURSE_COACH:
			if (body != null) {
				NewCoursePager tmpBody = (NewCoursePager) body;
				ArrayList<CourseInfo> datasCoach = (ArrayList<CourseInfo>) tmpBody.datas;
				if (datasCoach != null && !datasCoach.isEmpty()) {
					mDatasCourse.addAll(datasCoach);
					mAdapterCourse.notifyDataSetChanged();
				}
			}
			break;
		// 学生课程列表
		case DATA_COURSE_STUDENT:
			if (body != null) {
				ArrayList<CourseCompleteList> datas = (ArrayList<CourseCompleteList>) body;
				if (datas != null && !datas.isEmpty()) {
					// Both lists grow together so their indexes stay aligned.
					mDatasCourseComplete.addAll(datas);
					for (CourseCompleteList t : datas) {
						mDatasCourse.add(t.courseInfo);
					}
					mAdapterCourse.notifyDataSetChanged();
				}
			}
			break;
		// 动态列表
		case DATA_DYNAMIC:
			if (body != null) {
				CirclePager tmpBody = (CirclePager) body;
				if (tmpBody.datas != null && !tmpBody.datas.isEmpty()) {
					mDataDynamic.addAll(tmpBody.datas);
					mAdapterDynamic.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	/**
	 * Turns pulling back on, since showDataNoneUI disables it, and hides the empty-state view.
	 */
	private <T> void showDataUI(T body) {
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		aq.id(R.id.listview).visible();
		aq.id(R.id.rl_data_none).gone();
		aq.id(R.id.tv_data_none).text("");
	}

	/**
	 * The list stays visible so the header remains reachable above the message. Pulling is
	 * disabled, and the course icon is shown only for the two course lists.
	 */
	private void showDataNoneUI(String noData, boolean needReload) {
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		aq.id(R.id.listview).visible();
		aq.id(R.id.rl_data_none).visible();
		aq.id(R.id.tv_data_none).text(noData);
		TextView tvDataNone = (TextView) aq.findView(R.id.tv_data_none);
		Drawable drawable = getResources().getDrawable(
				R.drawable.icon_def_no_course);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (dataType == DATA_COURSE_COACH || dataType == DATA_COURSE_STUDENT) {
			tvDataNone.setCompoundDrawables(null, drawable, null, null);
		} else {
			tvDataNone.setCompoundDrawables(null, null, null, null);
		}
		// A tap reloads the current dataType from page 1 only for failures; the listener is
		// removed otherwise, so a plain empty result is not clickable.
		if (needReload) {
			aq.id(R.id.rl_data_none).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData(true, dataType);
				}
			});
		} else {
			aq.id(R.id.rl_data_none).view().setOnClickListener(null);
		}
	}

}
