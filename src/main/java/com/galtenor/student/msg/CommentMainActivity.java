/*
 * Shows one circle post or one course as a list header, with its paged comments below, and lets
 * the user comment, reply to a comment, delete comments and, for their own post, delete the post.
 * onCreate calls init, which reads the intent extras to pick a mode and then builds the header and
 * list and loads page 1 through loadData. The send button's click listener is swapped between
 * top-level comment mode and reply mode. Each successful change adjusts the header count through
 * commentCount, publishes the new count as an event and reloads page 1. The paging fields are
 * shared between loadData and its network callbacks.
 */
package com.galtenor.student.msg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.FindDynamicImgAdapter;
import com.galtenor.student.adapter.QuanZiPingLunAdapter;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.ImageViewPageDiaryActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.MemberComment;
import com.galtenor.student.entity.MemberCommentPager;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.view.DialogConfirm;
import com.galtenor.student.view.PopwinAbstrat;
import com.galtenor.student.view.PopwinDelete;
import com.galtenor.student.view.PopwinToast;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentMainActivity extends BaseFragmentActivity implements
		OnClickListener,OnItemClickListener {

	/**
	 * Fields from here down hold shared state. vh, circleId and belongType must be set by init
	 * before loadData or commentCount run.
	 */
	private AQuery aq;
	private PopwinToast mPopToast;
	private PullToRefreshListView mListView;
	private ArrayList<MemberComment> mDatas = new ArrayList<MemberComment>();
	private QuanZiPingLunAdapter mAdapter;
	/**
	 * The 1-based page number of the last requested comment page, reset to 1 on every refresh.
	 */
	private int mPageIndex = 1;
	/**
	 * The total page count reported by the server on the last successful refresh, or 0 before one
	 * arrives or after a failure.
	 */
	private int mPageCount = 0;
	/**
	 * Set once a refresh result arrives, whether it succeeded or failed. Until then, loadData
	 * treats every call, including a pull-up, as a refresh.
	 */
	private boolean initSuccess = false;
	/**
	 * Once true, pull-up loads stop without any request until the next refresh clears it.
	 */
	private boolean isNoMore = false;
	/**
	 * Holds the circle id in circle mode but the course id in course mode, and is sent as belongId
	 * in every request.
	 */
	private String circleId;
	private int circleFromType;
	/**
	 * "0" for circle comments and "1" for course comments. It is sent with each request and passed
	 * to the adapter.
	 */
	private String belongType;
	private String belongMemberId;
	private EditText et_huifu;
	private TextView tv_send;
	private View dialog_linear;
	private PopwinDelete popDelete;

	public static final int EXTRA_TYPE_CIRCLE = 1;
	public static final int EXTRA_TYPE_COURSE = 2;
	private int type;
	private CircleInfo circle;
	private CourseInfo course;
	/**
	 * The post's index in the calling screen's list, passed back in the comment-count event. It is
	 * -1 when no extra is given and always -1 in course mode.
	 */
	private int position;

	/**
	 * Header view holder. commentCount and onRefreshSuccess write tv_comment_count through it, so
	 * getHead must run before either of them.
	 */
	private ViewHolder vh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_main);
		init();
	}

	private void init() {
		mPopToast = new PopwinToast(this);

		aq = AQuery.get(act);
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);

		// An unknown or missing EXTRA_TYPE matches no case, so circleId and belongMemberId stay
		// null and the header shows no content.
		type = getIntent().getIntExtra("EXTRA_TYPE", -1);
		switch (type) {
		case EXTRA_TYPE_CIRCLE:
			aq.id(R.id.headMiddle).text("动态");
			belongType = "0";

			circle = (CircleInfo) getIntent().getSerializableExtra(
					"EXTRA_PARAMS_CIRCLE");
			circleFromType = getIntent().getIntExtra("EXTRA_PARAMS_CIRCLE_FROM", -1);
			position = getIntent().getIntExtra("EXTRA_PARAMS_CIRCLE_POSITION", -1);
			
			circleId = circle.circleId;
			belongMemberId = circle.memberId;
			// Only the post's own author gets the top-right button, which opens the delete-post
			// popup built by initPopDelete.
			if (belongMemberId.equals(UserInfo.getUserInfo().getMemberId())) {
				aq.id(R.id.right1).image(R.drawable.img_detail_more).visible()
						.clicked(this);
			}
				
			break;
		case EXTRA_TYPE_COURSE:
			aq.id(R.id.headMiddle).text("课程评论");
			belongType = "1";
			course = (CourseInfo) getIntent().getSerializableExtra(
					"EXTRA_PARAMS_COURSE");
			position = -1;
			
			// Reuses circleId for the course id so that comment, load and delete requests need no
			// per-mode branch.
			circleId = course.courseId;
			belongMemberId = course.memberCoachId;
			break;

		default:
			break;
		}

		// Both steps come after the switch because getHead reads type, circle and course, and
		// initListView ends by loading page 1 with circleId.
		initPopDelete();
		initListView();
	}

	/**
	 * Inflates the list header and fills it from the circle or the course depending on type. It
	 * stores the looked-up views in vh for later count updates.
	 */
	private View getHead() {
		View view = LayoutInflater.from(act).inflate(
				R.layout.view_head_comment, null);
		vh = new ViewHolder();
		vh.viewRootArticle = view.findViewById(R.id.rl_content_article);
		vh.viewRootCourse = view.findViewById(R.id.rl_content_course);

		vh.iv_head = (ImageView) view.findViewById(R.id.iv_head);
		vh.iv_coach_flag = (ImageView) view.findViewById(R.id.iv_coach_flag);
		vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
		vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
		vh.wsgv_pic = (GridView) view.findViewById(R.id.wsgv_pic);
		vh.tv_content = (TextView) view.findViewById(R.id.tv_content);
		vh.tv_comment_count = (TextView) view
				.findViewById(R.id.tv_comment_count);

		switch (type) {
		case EXTRA_TYPE_CIRCLE:
			if (!TextUtils.isEmpty(circle.content)) {
				vh.tv_content.setVisibility(View.VISIBLE);
				// toDBC turns full-width characters into their ASCII forms before display.
				vh.tv_content.setText(toDBC(circle.content));
			} else {
				vh.tv_content.setVisibility(View.GONE);
			}

			vh.tv_time.setText(DateTool.getCommentTime(circle.createTime));
			final Member member = circle.member;
			vh.tv_name.setText(member.nick);
			vh.iv_coach_flag.setVisibility(member.userType == 0 ? View.GONE
					: View.VISIBLE);
			ImageLoaderUt.displayImage(true,vh.iv_head, member.head, null,
					R.drawable.icon_def_head);
			vh.iv_head.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					// User types 1 and 2 open the profile screen, and every other type opens the
					// member's post list.
					if (member.userType == 1 || member.userType == 2) {
						intent = new Intent(act,
								UserInfoActivity.class);
					} else {
						intent = new Intent(act,
								DynamicActivity.class);
					}
					intent.putExtra("memberId", member.memberId);
					intent.putExtra("userType", member.userType);
					intent.putExtra("attention", "1");
					act.startActivity(intent);
				}
			});
			// 动态类型
			int circleType = circle.circleType;
			// Case 1 shows the picture grid, case 2 a course card and case 3 an article card. Each
			// case hides the other two containers.
			switch (circleType) {
			case 1:
				vh.viewRootArticle.setVisibility(View.GONE);	
				vh.viewRootCourse.setVisibility(View.GONE);
				vh.wsgv_pic.setVisibility(View.VISIBLE);
				
				boolean hasPic = null != circle.record
						&& null != circle.record.imageList
						&& !circle.record.imageList.isEmpty();
				if (hasPic) {
					final List<ImageURL> imageList = circle.record.imageList;
					int iSize = imageList.size();
					// The column count follows the image count, capped at three: one image gives 1
					// column, two give 2, and five give 3.
					vh.wsgv_pic.setNumColumns(iSize < 2 ? 1 : (iSize < 3 ? 2
							: 3));
					FindDynamicImgAdapter diaryImgAdapter = new FindDynamicImgAdapter(
							act, imageList);
					vh.wsgv_pic.setVisibility(View.VISIBLE);
					vh.wsgv_pic.setAdapter(diaryImgAdapter);
					diaryImgAdapter.notifyDataSetChanged();
					vh.wsgv_pic.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int itemPosition, long itemId) {
							Intent intent = new Intent(
									act,
									ImageViewPageDiaryActivity.class);
							intent.putExtra("position", itemPosition);
							// The whole image list and the tapped index are passed, so the viewer
							// can page through every picture starting at the one tapped.
							intent.putExtra("datas",
									(Serializable) imageList);

							intent.putExtra("content", circle.content);
							act.startActivity(intent);
						}

					});
				}
				break;
			case 2:
				final CourseInfo course = circle.course;

				vh.viewRootArticle.setVisibility(View.GONE);
				vh.wsgv_pic.setVisibility(View.GONE);

				ViewShowUtils.ViewHolderCourse tmpVh = new ViewShowUtils.ViewHolderCourse();
				tmpVh.viewRootCourse = vh.viewRootCourse;
				ViewShowUtils.showCourse(ViewShowUtils.LayoutParamsType.LinearLayout,
						tmpVh, act, course, null, ViewShowUtils.UITypeFrom.Univer);

				break;
			case 3:
				NewArticleInfo article = circle.article;

				vh.viewRootCourse.setVisibility(View.GONE);
				vh.wsgv_pic.setVisibility(View.GONE);
				vh.viewRootArticle.setVisibility(View.VISIBLE);
				
				ViewShowUtils.ViewHodlerArticle tmpVh1 = new ViewShowUtils.ViewHodlerArticle();
				tmpVh1.viewRootArticle = vh.viewRootArticle;
				ViewShowUtils.showArticle(tmpVh1, act, article);
				break;
			}
			break;
		case EXTRA_TYPE_COURSE:
			final CourseInfo tmpCourse = course;
			vh.tv_time.setText(DateTool.getCommentTime(tmpCourse.createTime));
			vh.tv_name.setText(tmpCourse.nick);
			vh.iv_coach_flag.setVisibility(View.VISIBLE);
			
			ImageLoaderUt.displayImage(true,vh.iv_head, tmpCourse.head, null,
					R.drawable.icon_def_head);
			// In course mode the avatar always opens the coach's profile with userType 1 and the
			// course's own follow flag.
			vh.iv_head.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							act,
							UserInfoActivity.class);
					intent.putExtra("memberId", tmpCourse.memberCoachId);
					intent.putExtra("userType",1);
					intent.putExtra("attention", tmpCourse.isAttention);
					act.startActivity(intent);
				}
			});
			
			vh.viewRootArticle.setVisibility(View.GONE);
			vh.wsgv_pic.setVisibility(View.GONE);

			ViewShowUtils.ViewHolderCourse tmpVh = new ViewShowUtils.ViewHolderCourse();
			tmpVh.viewRootCourse = vh.viewRootCourse;
			ViewShowUtils.showCourse(ViewShowUtils.LayoutParamsType.LinearLayout, tmpVh,
					act, tmpCourse, null, ViewShowUtils.UITypeFrom.Univer);

			break;
		}
		return view;
	}

	private void initListView() {
		View headView = getHead();
		// Tapping the header puts the input back into top-level comment mode and raises the
		// keyboard, undoing any earlier reply target.
		headView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ComUtils.showSoftInput(et_huifu);
				addDefaultCommentListener();
			}
		});
		dialog_linear = findViewById(R.id.dialog_linear);
		et_huifu = (EditText) findViewById(R.id.et_huifu);
		tv_send = (TextView) findViewById(R.id.tv_huifu);
		// This first listener is the activity itself, whose onClick sends a top-level comment.
		// addDefaultCommentListener and addOtherCommentListener later replace it.
		tv_send.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling from the bottom is enabled, and it loads the next page. Refreshes happen
		// only through loadData(true) calls in code.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnItemClickListener(this);
		// The header is added before setAdapter, and it becomes one of the two leading rows that
		// onItemClick skips.
		mListView.getRefreshableView().addHeaderView(headView);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}

		});

		mAdapter = new QuanZiPingLunAdapter(act, mDatas, belongType);
		mListView.setAdapter(mAdapter);

		mAdapter.setIAdapterOnClickListener(new QuanZiPingLunAdapter.IAdapterOnClickListener() {
			@Override
			public void huifu(int position, View convertView, ViewGroup parent) {
				commentCount(true);
				loadData(true);
			}

			@Override
			public void delete(int position, View convertView, ViewGroup parent) {
				// Builds the delete request from the tapped row's commentId. On success it lowers
				// the count and reloads. An exception while building the JSON is only logged.
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("memberId", UserInfo.getUserInfo()
							.getMemberId());
					jsonObject.put("commentId", mDatas.get(position).commentId);

					HttpUtil
							.postTaskJson(
									6,
									"http://www.fitcircle.example/fitcircle//v2/infor/deleteComment",
									jsonObject,
									new TypeToken<TaskResult<Map<String, Object>>>() {
									}.getType(),
									new DialogTaskHttpCallback.Build<Map<String,Object>>(act).showDialog()
											.callback(
													new TaskHttpCallBack<Map<String, Object>>() {
														@Override
														public void success(
																int tag,
																TaskResult<Map<String, Object>> json) {
															if (json.isSuccess()) {
																commentCount(false);
																loadData(true);
															}
														}
													})
											.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		loadData(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_huifu:
			comment();
			break;

		case R.id.left1:// 返回
			finish();
			break;
		case R.id.right1:// 删除
			popDelete.show();
			break;

		}
	}

	private void initPopDelete() {
		// Built only once, so calling this again reuses the existing popup and its listener.
		if (popDelete == null) {
			popDelete = new PopwinDelete(this, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popDelete.setParent(act.getWindow().getDecorView());
			popDelete.setOnClickListener(new PopwinAbstrat.PopOnClickListener() {
				@Override
				public void onClick(PopwinAbstrat pop, View v) {
					switch (v.getId()) {
					case R.id.text_dongtai_delete:// 删除动态
						final DialogConfirm mDialogDelete = DialogConfirm
								.create(act);
						mDialogDelete
								.setOnClickListener(new DialogConfirm.DialogOnClickListener() {
									@Override
									public void right() {
										// Runs only after the user confirms. On success it
										// notifies other screens through EventBus with a "delete"
										// PushEvent and closes this screen, since the post no
										// longer exists.
										try {
											JSONObject jsonObject = new JSONObject();
											jsonObject
													.put("memberId",
															UserInfo.getUserInfo()
																	.getMemberId());
											jsonObject.put("circleId", circleId);
											HttpUtil
													.postTaskJson(
															5,
															"http://www.fitcircle.example/fitcircle//v2/infor/deleteCircle",
															jsonObject,
															new TypeToken<TaskResult<Map<String, Object>>>() {
															}.getType(),
															new DialogTaskHttpCallback.Build<Map<String,Object>>(act)
																	.showDialog()
																	.callback(
																			new TaskHttpCallBack<Map<String, Object>>() {
																				@Override
																				public void success(
																						int tag,
																						TaskResult<Map<String, Object>> json) {
																					if (json.isSuccess()) {
																						EventBus.getDefault().post(new PushEvent("delete"));
																						finish();
																					}
																				}
																			})
																	.build());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						mDialogDelete.show();
						mDialogDelete.resetTvValue("提示", "确认删除动态", "取消",
								"确定");

						break;
					}
				}
			});
		}

	}

	/**
	 * Converts full-width characters to half-width. The ideographic space 12288 becomes an ASCII
	 * space, and codes 65281 to 65374 are shifted down by 65248. For example, full-width '!'
	 * (65281) becomes '!' (33). All other characters are kept as they are.
	 */
	public static String toDBC(String str) {
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	private class ViewHolder {
		View viewRootArticle;
		View viewRootCourse;

		ImageView iv_head;
		ImageView iv_coach_flag;
		TextView tv_name;
		TextView tv_time;
		GridView wsgv_pic;
		TextView tv_content;

		TextView tv_comment_count;
	}

	/**
	 * Switches the send button to top-level comment mode and clears both the text and the reply
	 * hint.
	 */
	private void addDefaultCommentListener() {
		et_huifu.setText("");
		et_huifu.setHint("");
		tv_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				comment();
			}
		});
	}

	/**
	 * Switches the send button to reply mode for the given comment and shows the commenter's nick
	 * in the hint, so the next send posts a reply to that comment.
	 */
	private void addOtherCommentListener(final MemberComment data) {
		et_huifu.setText("");
		et_huifu.setHint("回复" + data.commentMember.nick + "：");
		tv_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentOther(data);
			}
		});
	}

	/**
	 * Changes the shown comment count by one and posts the new count as an event.
	 */
	private int commentCount(boolean add) {
		// The count is read back from the header label, so the label's text is the only place the
		// count is kept. A decrement from 0 gives -1, which is clamped back to 0.
		int result = 0;
		if (add) {
			String commentCount = vh.tv_comment_count.getText().toString();
			result = Integer.parseInt(commentCount);
			result++;
			vh.tv_comment_count.setText(result + "");
		} else {
			String commentCount = vh.tv_comment_count.getText().toString();
			result = Integer.parseInt(commentCount);
			result--;
			result = result < 0 ? 0 : result;
			vh.tv_comment_count.setText(result + "");
		}
		
		if (type == EXTRA_TYPE_CIRCLE) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("circleId", circleId);
			params.put("commentCount", result);
			params.put("position", position);
			// Circle events combine the comment mask with the caller's source type, and carry the
			// post position so the originating list can update the matching row.
			PushEventRes.pushEvent(PushEventRes.MASK_COMMENT|circleFromType, params);
		}
		else if (type == EXTRA_TYPE_COURSE){
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("courseId", course.courseId);
			params.put("commentCount", result);
			PushEventRes.pushEvent(513, params);
		}
			
		return result;
	}

	private void commentOther(MemberComment data) {
		// The send button's tag works as an in-flight flag. While it is true, further taps return
		// at once. It is cleared on empty input and in end after the request finishes.
		if (tv_send.getTag() != null && (Boolean) tv_send.getTag()) {
			return;
		} else {
			tv_send.setTag(true);
		}
		try {
			String huifu = et_huifu.getText().toString().trim();
			if (TextUtils.isEmpty(huifu)) {
				ToastTool.showShortMsg(act, "评论内容不能为空");
				tv_send.setTag(false);
				return;
			}

			JSONObject obj = new JSONObject();
			// Type 1 marks a reply. belongMemberId is the author of the comment being answered,
			// and oneCommentId links the reply to that comment.
			obj.put("commentType", 1);
			obj.put("memberCommentId", UserInfo.getUserInfo()
					.getMemberId());// 自己的Id
			obj.put("belongMemberId",
					data.memberCommentId);
			obj.put("content", huifu);
			obj.put("belongId", data.belongId);
			obj.put("belongType", belongType);
			obj.put("oneCommentId", data.commentId);

			HttpUtil
					.postTaskJson(
							4,
							"http://www.fitcircle.example/fitcircle/restful/news/memberComment", obj,
							new TypeToken<TaskResult<Map<String, Object>>>() {
							}.getType(),
							new DialogTaskHttpCallback.Build<Map<String, Object>>(act)
									.showDialog().callback(new TaskHttpCallBack<Map<String, Object>>() {
										@Override
										public void success(int tag, TaskResult<Map<String, Object>> json) {
											if (json.isSuccess()) {
												commentCount(true);
												loadData(true);
												// After a reply succeeds, the input returns to
												// top-level comment mode so the next send does not
												// reply again.
												addDefaultCommentListener();
											}
										}
										
										@Override
										public void end(int tag) {
											super.end(tag);
											tv_send.setTag(false);
										}
									})
									.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void comment() {
		if (tv_send.getTag() != null && (Boolean) tv_send.getTag()) {
			return;
		} else {
			tv_send.setTag(true);
		}
		try {
			String str = et_huifu.getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				ToastTool.showShortMsg(act, "评论内容不能为空");
				tv_send.setTag(false);
				return;
			}

			JSONObject jsonObject = new JSONObject();
			// Type 0 marks a top-level comment, addressed to the post's or course's owner held in
			// belongMemberId.
			jsonObject.put("commentType", 0);
			jsonObject.put("memberCommentId", UserInfo
					.getUserInfo().getMemberId());
			jsonObject.put("belongMemberId", belongMemberId);// 发布人Id
			jsonObject.put("content", str);
			jsonObject.put("belongType", belongType);
			jsonObject.put("belongId", circleId);// 动态或课程Id

			HttpUtil
					.postTaskJson(
							4,
							"http://www.fitcircle.example/fitcircle/restful/news/memberComment",
							jsonObject,
							new TypeToken<TaskResult<Map<String, Object>>>() {
							}.getType(),
							new DialogTaskHttpCallback.Build<Map<String, Object>>(act)
									.showDialog().callback(new TaskHttpCallBack<Map<String, Object>>() {
										@Override
										public void success(int tag, TaskResult<Map<String, Object>> json) {
											if (json.isSuccess()) {
												commentCount(true);
												loadData(true);
												et_huifu.setText("");
												et_huifu.setHint("");
											}
										}
										

										@Override
										public void end(int tag) {
											super.end(tag);
											tv_send.setTag(false);
										}
									}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		// Positions 0 and 1 are the list's leading header rows, so comments start at position 2.
		// For example, position 2 maps to mDatas index 0.
		if (parent == mListView.getRefreshableView()) {
			final ListView listView = (ListView) parent;
			if (position >= 2) {
				final MemberComment data = mDatas.get(position - 2);
				addOtherCommentListener(data);

				ComUtils.showSoftInput(getWindow().getDecorView(), listView,
						et_huifu, new Runnable() {
							@Override
							public void run() {
								ComUtils.getScree(act);
								int scrollY = listView.getScrollY();
								int firstVisiblePosition = listView
										.getFirstVisiblePosition();
								int lastVisiblePosition = listView
										.getLastVisiblePosition();
								int childCount = listView.getChildCount();
								View childFirst = listView.getChildAt(0);
								View childEnd = listView
										.getChildAt(childCount - 1);
								int[] locations = new int[2];
								int[] locations2 = new int[2];
								view.getLocationOnScreen(locations);
								dialog_linear.getLocationOnScreen(locations2);
								// Scrolls the list by the gap between the tapped row's bottom edge
								// and the top of the input bar, both in screen coordinates. For
								// example, a row ending at y=1500 with the bar at y=1200 scrolls
								// 300 pixels in 100 ms, so the row sits just above the bar.
								int viewBottom = locations[1]
										+ view.getHeight();
								int finalSmoothScrollBy = viewBottom
										- locations2[1];
								listView.smoothScrollBy(finalSmoothScrollBy,
										100);
							}
						});
			}
		}
	}

	private void loadData(boolean refresh) {
		try {
			// A load-more request made before any refresh result has arrived is turned into a
			// refresh of page 1.
			final boolean isRefresh = refresh || !initSuccess;

			if (isRefresh) {
				mPageCount = 0;
				mPageIndex = 1;
				initSuccess = false;
				isNoMore = false;
			} else {
				// The index is advanced before the checks. A failed load-more request steps it
				// back in its callback, so the same page is asked for again on the next pull.
				mPageIndex++;

				if (isNoMore) {
					onRefreshCompele();
					return;
				}
				// With a page count of 3 and page 3 loaded, the next pull makes the index 4. That
				// exceeds 3, so it shows the no-more toast and sets isNoMore instead of sending a
				// request.
				if (initSuccess && mPageIndex > mPageCount) {
					ToastTool.showShortMsg(act, "没有更多了");
					isNoMore = true;
					onRefreshCompele();
					return;
				}
			}
			
			JSONObject mParams = new JSONObject();
			mParams.put("belongType", belongType);
			mParams.put("belongId", circleId);
			mParams.put("pageIndex", mPageIndex);
			mParams.put("pageSize", 10);
			
			HttpUtil
					.postTaskJson(
							4,
							"http://www.fitcircle.example/fitcircle/restful/news/commentPager",
							mParams,
							new TypeToken<TaskResult<MemberCommentPager>>() {
							}.getType(),
							new DialogTaskHttpCallback.Build<MemberCommentPager>(act)
									.showDialog(refresh)
									.callback(
											new TaskHttpCallBack<MemberCommentPager>() {

												@Override
												public void success(
														int tag,
														TaskResult<MemberCommentPager> json) {
													// A failed refresh clears the list and stops paging.
													// A failed load-more keeps the rows already shown
													// and only undoes the page increment.
													if (isRefresh && json.isSuccess()) {
														onRefreshSuccess(json.body);
													} else if (isRefresh) {
														onRefreshFailed();
													} else if (json.isSuccess()) {
														onLoadMoreSuccess(json.body);
													} else {
														mPageIndex--;
													}
												}
												@Override
												public void end(int tag) {
													onRefreshCompele();
												}
												@Override
												public void error(int tag,
														String desc) {
													onRefreshCompele();
													// Codes "01" and "02" map to fixed network messages,
													// and any other description is shown as given.
													if ("01".equals(desc)) {
														mPopToast.show("",
																"网络请求超时");
													} else if ("02"
															.equals(desc)) {
														mPopToast.show("",
																"网络连接异常");
													} else {
														mPopToast.show("",
																""+desc);
													}

													if (isRefresh) {
														onRefreshFailed();
													} else {
														mPageIndex--;
													}
												}

											}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onRefreshCompele() {
		// Posting defers the call to the list view's message queue, so it runs on the UI thread
		// after the current callback returns.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	private void onRefreshSuccess(MemberCommentPager body) {
		mDatas.clear();
		// A null body is treated as zero pages and no rows. The list is emptied and the header
		// count is left unchanged.
		mPageCount = null != body ? body.pageCount : 0;
		initSuccess = true;
		List<MemberComment> datas = null != body ? body.datas : null;

		if (null == datas || datas.isEmpty()) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		} else {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			// The header count is taken from the server's dataCount only when the page has rows.
			// An empty result keeps the previous label.
			vh.tv_comment_count.setText("" + body.dataCount);

			showDataUI(body);
		}
	}

	private void onRefreshFailed() {
		mDatas.clear();
		mPageCount = 0;
		// initSuccess is set even on failure, so a later pull-up will not retry as a refresh.
		// isNoMore blocks paging until loadData(true) runs again.
		initSuccess = true;

		isNoMore = true;
		mAdapter.notifyDataSetChanged();
	}

	private void onLoadMoreSuccess(MemberCommentPager body) {
		// An empty or missing data list adds nothing and leaves the page counters as loadData set
		// them.
		if (null != body.datas && !body.datas.isEmpty()) {
			mDatas.addAll(body.datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showDataUI(MemberCommentPager body) {
		aq.id(R.id.listview).visible();
	}
}
