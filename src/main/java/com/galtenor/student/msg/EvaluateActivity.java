/*
 * Shows one circle post at the top of a paged list of its comments, and lets the user post a
 * top-level comment or reply to an existing one. onCreate reads the intent extras and the usable
 * width. It then builds the header from the CircleInfo, connects the list to the commentPager
 * endpoint, and connects both send paths to the memberComment endpoint. After a successful post,
 * the list reloads, the shown count goes up by one, and a PushEvent carries the intent position
 * and the new count to EventBus subscribers.
 */
package com.galtenor.student.msg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.DiaryImgAdapter;
import com.galtenor.student.adapter.QuanZiPingLunAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.ImageViewPageDiaryActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.MemberComment;
import com.galtenor.student.entity.MemberCommentPager;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;
import com.galtenor.student.view.TaskCommonListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 * 
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	/**
	 * Index taken from the "position" extra, 0 if absent; it is only echoed back in the text of
	 * the "pinlun-" PushEvent.
	 */
	private int position;
	private CircleInfo circleInfo;
	private View headView;
	/**
	 * Backing list shared with QuanZiPingLunAdapter: the page loader clears it on refresh and
	 * appends each page, and item clicks index into it.
	 */
	private List<MemberComment> mList = new ArrayList<MemberComment>();
	private QuanZiPingLunAdapter adapter;
	private EditText et_huifu;

	private TaskCommonListView<MemberCommentPager> commonListView;
	private String commentCount;
	/**
	 * Sent as belongType in the page query and in both comment posts, and handed to the adapter.
	 */
	private String belongType = "0";
	private int with;
	/**
	 * Header TextView that holds the comment count as a plain integer string; the send paths parse
	 * it and increment it.
	 */
	private TextView text_pinlu_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		// initData must run first, because initHead reads circleInfo and with.
		initData();
		initLayout();
	}

	private void initData() {
		position = getIntent().getIntExtra("position", 0);
		circleInfo = (CircleInfo) getIntent().getSerializableExtra("circleinfo");
		// Usable width in pixels, used for the header image grid and its cells. On a 1080 px
		// screen at density 3, 20 dp is 60 px, so with is 1020.
		with = new ScreenInfo(this).getWidth() - DensityUtil.dip2px(this, 20f);
	}

	private void initLayout() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		headView = initHead();

		text_pinlu_count = (TextView) headView.findViewById(R.id.text_pinlu_count);

		findViewById(R.id.tv_huifu).setOnClickListener(this);

		commonListView = (TaskCommonListView<MemberCommentPager>) findViewById(R.id.listView);
		ListView listView = commonListView.getListView();
		// The header is added before setAdapter, so it takes list positions ahead of the comments.
		listView.addHeaderView(headView);
		// Paging parameter names and starting values: page 1, ten comments per page.
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);

		adapter = new QuanZiPingLunAdapter(act, mList, belongType);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// List positions run two ahead of mList indices, so position 2 is mList.get(0).
				// Clicks on the leading rows or past the end are ignored.
				if (position - 2 < 0 || position - 2 >= mList.size()) {
					return;
				}
				final MemberComment data = mList.get(position - 2);
				// Each click builds a new bottom dialog with its own EditText, which shadows the
				// field of the same name.
				final Dialog dialog = DialogView.dialogBottom(act, R.layout.dialog_kecheng_huifu, true);
				final EditText et_huifu = (EditText) dialog.findViewById(R.id.et_huifu);
				et_huifu.setHint("回复" + data.commentMember.nick + "：") ;
				dialog.setCanceledOnTouchOutside(true);

				// The keyboard request waits 100 ms, so the dialog's field is showing before
				// showSoftInput is asked to open it.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) et_huifu.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(et_huifu, 0);
					}
				}, 100);

				TextView tv_huifu = (TextView) dialog.findViewById(R.id.tv_huifu);
				tv_huifu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							final String huifu = et_huifu.getText().toString();
							if (TextUtils.isEmpty(huifu)) {
								ToastTool.showShortMsg(act,"评论内容不能为空");
								return;
							}
							JSONObject obj = new JSONObject();
							// A reply uses commentType 1. It is addressed to the clicked comment's
							// author (its memberCommentId), linked to that comment through
							// oneCommentId, and kept under the same belongId.
							obj.put("commentType", 1);
							obj.put("memberCommentId", UserInfo.getUserInfo().getMemberId());
							obj.put("belongMemberId", data.memberCommentId);
							obj.put("content", huifu);
							obj.put("belongId", data.belongId);
							obj.put("belongType", belongType);
							obj.put("oneCommentId", data.commentId);
							// Request tag 4. The callback is built with showDialog(), and only a
							// result whose isSuccess() is true changes the screen.
							HttpUtil.postTaskJson(4,
									"http://api.sample-host.example/app/restful/news/memberComment",
									obj, new TypeToken<TaskResult<Map<String, Object>>>() {
									}.getType(), new DialogTaskHttpCallback.Build<Map<String, Object>>(act).showDialog()
											.callback(new TaskHttpCallBack<Map<String, Object>>() {

										@Override
										public void success(int tag, TaskResult<Map<String, Object>> json) {
											if (json.isSuccess()) {
												dialog.dismiss();
												// Reloads from page 1, then raises the shown count
												// locally, for example "7" becomes "8". The
												// refreshed page later overwrites it with dataCount.
												commonListView.refresh();
												commentCount = text_pinlu_count.getText().toString();
												int parseInt = Integer.parseInt(commentCount);
												int pi = parseInt + 1;
												text_pinlu_count.setText(pi + "");

												et_huifu.setText("");// 回复

												// 刷新评论数量，刷新评论展示集合
												if (EvaluateActivity.this.position >= 0) {
													// The event text is "pinlun-<position>-<count>", for
													// example "pinlun-3-8" for intent position 3 and a
													// new count of 8.
													EventBus.getDefault().post(new PushEvent("pinlun-" + EvaluateActivity.this.position + "-" + pi));
												}
											}
										}
									}).build());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
		});

		// Adapter-side reply callback: it reloads the list and raises the count like the send
		// paths do, but posts no PushEvent.
		adapter.setIAdapterOnClickListener(new QuanZiPingLunAdapter.IAdapterOnClickListener() {

			@Override
			public void huifu(int position, View convertView, ViewGroup parent) {
				commonListView.refresh();
				commentCount = text_pinlu_count.getText().toString();
				int parseInt = Integer.parseInt(commentCount);
				int pi = parseInt + 1;
				text_pinlu_count.setText(pi + "");
			}

			@Override
			public void delete(int position, View convertView, ViewGroup parent) {

			}
		});

		commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<MemberCommentPager>() {

			@Override
			public void success(int ajaxId, MemberCommentPager data, boolean isRefresh) {
				// A refresh replaces the data, while later pages are appended to mList.
				if (isRefresh) {
					mList.clear();
				}
				if (data != null) {
					if (data.datas != null) {
						// Whenever datas is present, the header count is reset to the server's
						// dataCount, and the page count is passed on for paging.
						text_pinlu_count.setText("" + data.dataCount);
						ArrayList<MemberComment> list = data.datas;
						commonListView.setPageCount(data.pageCount);
						if (list != null && !list.isEmpty()) {
							mList.addAll(list);
						}
					}
				}
				// This runs even when data is null, so a refresh with no result leaves the list
				// empty.
				adapter.notifyDataSetChanged();
			}
		});
		// The query parameters, result type and data constructor must all be set before start()
		// sends the first request; tag 0 identifies it.
		try {
			JSONObject params = new JSONObject();
			params.put("belongType", belongType);
			params.put("belongId", circleInfo.circleId);
			commonListView.setType(new TypeToken<TaskResult<MemberCommentPager>>() {
			}.getType());
			commonListView.ajaxPost(0, "http://api.sample-host.example/app/restful/news/commentPager", params);
			commonListView.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The bottom input bar, read by the tv_huifu case in onClick.
		et_huifu = (EditText) findViewById(R.id.et_huifu);
	}

	/**
	 * Header builder: it fills the common text, age and author, then the section chosen by
	 * circleInfo.circleType (1 diary images, 2 course card, 3 article).
	 */
	private View initHead() {
		View view = LayoutInflater.from(act).inflate(R.layout.view_head_pinlu, null);
		final ViewHolder viewHolder = new ViewHolder(view);
		String content = circleInfo.content;
		// Empty content hides the text view; any other content has its full-width characters
		// folded by toDBC first.
		if (content.equals("")) {
			viewHolder.content.setVisibility(View.GONE);
		} else {
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(toDBC(content));
		}

		// createTime must match this pattern; a ParseException leaves the time label as it was
		// inflated.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			Date d1;
			d1 = df.parse(circleInfo.createTime);

			Date d2 = new Date(System.currentTimeMillis());

			long diff = d2.getTime() - d1.getTime();// 这样得到的差值是毫秒级别
			// Splits the elapsed milliseconds into whole days, leftover hours and leftover
			// minutes, and only the largest nonzero unit is shown. For example, 5,400,000 ms is 0
			// days, 1 hour and 30 minutes, shown as "1小时".
			long days = diff / ( 60 * 60 * 1000 * 24);

			long hours = (diff - days * (60 * 60 * 1000 * 24)) / (60 * 60 * 1000);
			long minutes = (diff - days * (60 * 60 * 1000 * 24) - hours * (60 * 60 * 1000))
					/ (60 * 1000);
			if (days != 0) {
				viewHolder.textTime.setText(days + "天前");
			} else if (days == 0 && hours != 0) {
				viewHolder.textTime.setText(hours + "小时");
			} else {
				// Minutes of zero or less show "刚刚". This includes a createTime a few minutes in
				// the future, since division truncates toward zero.
				if (minutes <= 0) {
					viewHolder.textTime.setText("刚刚");
				} else {
					viewHolder.textTime.setText(minutes + "分钟");
				}

			}

		} catch (ParseException e1) {

			e1.printStackTrace();
		}

		int circleType = circleInfo.circleType;
		if (1 == circleType) {// 日记
			// Diary branch: it hides the article and course sections and lays out
			// circleInfo.record.imageList.
			viewHolder.rl_quanzi.setVisibility(View.GONE);
			viewHolder.rel_course.setVisibility(View.GONE);

			/**
			 * 将GridView控件的选中底色去掉
			 */
			viewHolder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			final List<ImageURL> imageList = circleInfo.record.imageList;
			/**
			 * 这里的LayoutParams需要改成LinearLayout中的LayoutParams和LayoutParams（父容器）的类型相同，这里的parent是外部容器
			 */
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.gridView.setLayoutParams(params);
			// Tapping a cell opens the image pager at that index, with the full image list and the
			// post text.
			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					Intent intent = new Intent(act, ImageViewPageDiaryActivity.class);
					intent.putExtra("position", arg2);
					intent.putExtra("datas", (Serializable) imageList);
					intent.putExtra("content", circleInfo.content);
					act.startActivity(intent);
				}
			});
			// Columns follow the image count: 1 image fills with, 2 images share it in halves, and
			// 3 or more use thirds. With with = 1020, three images pass a width of 340 to
			// DiaryImgAdapter.
			DiaryImgAdapter diaryImgAdapter = null;
			int iSize = imageList.size();
			if (iSize > 0) {
				if (iSize == 1) {
					viewHolder.gridView.setNumColumns(1);
					diaryImgAdapter = new DiaryImgAdapter(act, imageList, with);
				}
				if (iSize > 1 && iSize <= 2) {
					viewHolder.gridView.setNumColumns(2);
					diaryImgAdapter = new DiaryImgAdapter(act, imageList, with/2);
				}
				if (iSize >= 3) {
					viewHolder.gridView.setNumColumns(3);
					diaryImgAdapter = new DiaryImgAdapter(act, imageList, with/3);
				}
				viewHolder.gridView.setAdapter(diaryImgAdapter); 

			} else {
				// With no images, the grid is hidden.
				viewHolder.gridView.setVisibility(View.GONE);
			}
		}
		// This check is separate from the diary branch; types 2 and 3 form their own if/else
		// chain.
		if (2 == circleInfo.circleType) {// 训练
			CourseInfo course = circleInfo.course;
			viewHolder.rl_quanzi.setVisibility(View.GONE);
			viewHolder.gridView.setVisibility(View.GONE);
			viewHolder.rel_course.setVisibility(View.VISIBLE);
			if (course != null) {
				ImageView image_course_type = (ImageView) view.findViewById(R.id.image_course_type);
				String machine = course.courseMachine;
				ViewTool.setCourseType(machine, image_course_type);

				ImageView head_course = ((ImageView) view.findViewById(R.id.head_course));
				ImageLoaderUtil.displaySrcImageView(head_course, course.head,
						R.drawable.icon_def_head);
				TextView course_text = (TextView) view.findViewById(R.id.course_text);
				TextView number = (TextView) view.findViewById(R.id.number);
				TextView read = (TextView) view.findViewById(R.id.read);
				course_text.setText(course.courseName);

				int courseDays = course.courseDays;
				// A one-day course shows "单次训练"; any other day count shows "共N天".
				if (courseDays == 1) {

					number.setText("单次训练");
				} else {
					number.setText("共" + courseDays + "天");
				}
				int courseLong = course.courseLong;
				// courseLong is divided by 1000 before formatting, so 90000 becomes 90 seconds. A
				// value of 0 leaves the time view untouched.
				if (courseLong != 0) {
					int i = courseLong / 1000;
					TextView time = (TextView) view.findViewById(R.id.time);
					time.setText(DateTool.second2StandardTime(i));
				}

				read.setText(course.courseTrain + "人在练");
				viewHolder.text_quanzi_content.setText(course.courseName);
			}
		} else if (3 == circleInfo.circleType) {// 文章
			NewArticleInfo article = circleInfo.article;
			viewHolder.rl_quanzi.setVisibility(View.VISIBLE);
			viewHolder.gridView.setVisibility(View.GONE);
			viewHolder.rel_course.setVisibility(View.GONE);
			if (article != null) {
				TextView text_tag_wenzhang = (TextView) view.findViewById(R.id.text_tag_wenzhang);
				text_tag_wenzhang.setVisibility(View.VISIBLE);
				viewHolder.text_quanzi_name.setText(article.author);
				viewHolder.text_quanzi_content.setText(article.readName);
				ImageLoaderUtil.displaySrcImageView(viewHolder.user_head,
						article.head, R.drawable.icon_def_head);

			}
		}
			// The author row is filled for every type. A null member gives an empty name, userType
			// 0 (flag hidden) and the default head image.
			final Member member = circleInfo.member;
			viewHolder.textName.setText(member == null ? "" : member.nick);
			final int userType = member == null ? 0 : member.userType;
			if (userType == 0) {
				viewHolder.iv_coach_flag.setVisibility(View.GONE);
			} else {
				viewHolder.iv_coach_flag.setVisibility(View.VISIBLE);
			}
			ImageLoaderUtil.displaySrcImageView(viewHolder.iv_msg_userImg, member == null ? "" : member.head, R.drawable.icon_def_head);
			viewHolder.iv_msg_userImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the author's page with memberId, userType and attention "1".
					Intent intent = new Intent(act, DynamicActivity.class);
					intent.putExtra("memberId", member == null ? "" : member.memberId);
					intent.putExtra("userType", userType);
					intent.putExtra("attention", "1");
					act.startActivity(intent);
				}
			});
			return view;
	}

	/**
	 * Maps full-width characters to their ASCII forms. Ideographic space U+3000 (12288) becomes a
	 * plain space, and U+FF01 to U+FF5E shift down by 65248, so "Ａ" (65313) becomes "A" (65). All
	 * other characters are kept as they are.
	 */
	public static String toDBC(String str) {
		char c[] = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				// 空格是特殊的全角符号
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				// 除空格外的其他全角字符均可被半角表示，半角字符的编码可以表示为：
				c[i] = (char) (c[i] - 65248);
			}

		}
		String returnString = new String(c);
		return returnString;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			case R.id.tv_huifu: {// 回复

				// Top-level comment: commentType 0, addressed to the circle owner's memberId and
				// tied to circleId. Empty text only shows a toast.
				final String str = et_huifu.getText().toString();
				if(!TextUtils.isEmpty(str)) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("commentType", 0);
						jsonObject.put("memberCommentId", UserInfo.getUserInfo().getMemberId());
						jsonObject.put("belongMemberId", circleInfo.memberId);
						jsonObject.put("content", str);
						jsonObject.put("belongType", belongType);
						jsonObject.put("belongId", circleInfo.circleId);
						HttpUtil.postTaskJson(4,
								"http://api.sample-host.example/app/restful/news/memberComment",
								jsonObject, new TypeToken<TaskResult<Map<String, Object>>>() {
								}.getType(), new DialogTaskHttpCallback.Build<Map<String, Object>>(act).showDialog()
										.callback(new TaskHttpCallBack<Map<String, Object>>() {

									@Override
									public void success(int tag, TaskResult<Map<String, Object>> json) {
										// Same success handling as a reply, except that the input
										// bar's field is cleared here.
										if (json.isSuccess()) {
											commonListView.refresh();

											 commentCount =
											 text_pinlu_count.getText().toString();
											 int parseInt = Integer.parseInt(commentCount);
											 int pi = parseInt + 1;
											 text_pinlu_count.setText(pi + "");

											et_huifu.setText("");// 回复

											// 刷新评论数量，刷新评论展示集合
											if (position >= 0) {
												EventBus.getDefault().post(new PushEvent("pinlun-" + position + "-" + pi));
											}
										}
									}
								}).build());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					ToastTool.showShortMsg(act,"评论内容不能为空");
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Looks up the header's views once; initHead reads and fills them.
	 */
	protected class ViewHolder {
		RelativeLayout rl_quanzi;
		TextView text_quanzi_name;
		TextView text_quanzi_content;
		ImageView user_head;

		RelativeLayout rel_course;

		TextView textName;
		TextView content;
		TextView textTime;
		GridView gridView;
		ImageView iv_coach_flag ;
		ImageView iv_msg_userImg ;

		public ViewHolder(View view) {
			rl_quanzi = (RelativeLayout) view.findViewById(R.id.rl_quanzi);
			text_quanzi_name = (TextView) view.findViewById(R.id.text_quanzi_name);
			text_quanzi_content = (TextView) view.findViewById(R.id.text_quanzi_content);
			user_head = (ImageView) view.findViewById(R.id.user_head);
			rel_course = (RelativeLayout) view.findViewById(R.id.rel_course);
			gridView = (GridView) view.findViewById(R.id.gridView);
			content = (TextView) view.findViewById(R.id.content);
			textTime = (TextView) view.findViewById(R.id.textTime);
			textName = (TextView) view.findViewById(R.id.textName);
			iv_coach_flag = (ImageView) view.findViewById(R.id.iv_coach_flag) ;
			iv_msg_userImg = (ImageView) view.findViewById(R.id.iv_msg_userImg);
		}
	}

}
