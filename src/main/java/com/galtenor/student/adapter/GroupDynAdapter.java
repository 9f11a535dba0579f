/*
 * Binds a list of CircleInfo feed items into list rows, each showing the author, the post's age,
 * comment and favour counts, and one body chosen by circleType: an image grid, a course card or an
 * article card. Each position inflates its row once and keeps it in a position-keyed cache, so
 * later getView calls for that position return the same view whatever convertView is passed in.
 * Taps open activities for images, courses, articles, the author and comments. The favour button
 * posts to the server and, on success, updates the row and the CircleInfo in place before calling
 * the registered listener. pinluncount lets a caller push a new comment count into a row that was
 * already bound.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.ImageViewPageDiaryActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.msg.QuanZiPingLunActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ViewTool;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDynAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<CircleInfo> data;
	/**
	 * Grid width in pixels: screen width minus 20dp. It is static, so every instance and any class
	 * reading it sees the value set by the most recent constructor call.
	 */
	public static int with;
	/**
	 * Text colour of the favour count when the current user has favoured the item; colorZan is the
	 * colour used when they have not.
	 */
	private int colorZaned;
	private int colorZan;
	/**
	 * Played on the row's own-favour marker after a favour request succeeds; the constructor gives
	 * it a linear interpolator.
	 */
	private Animation alphaAnim;
	/**
	 * Called from both favour success callbacks without a check, so it must be set before any
	 * favour or cancel request can succeed.
	 */
	private IAdapterOnClickListener iAdapterOnClickListener;
	/**
	 * Comment-count TextView of each bound position, written by getView and read by pinluncount.
	 */
	private SparseArray<TextView> sparseArray = new SparseArray<TextView>();
	/**
	 * Row view per position. A row is inflated only the first time its position is bound and is
	 * kept for the adapter's lifetime, so one row is never rebound to a different position.
	 */
	private SparseArray<View> sparse = new SparseArray<View>();

	public GroupDynAdapter(Context context, List<CircleInfo> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		with = new ScreenInfo(context).getWidth()
				- DensityUtil.dip2px(context, 20);
		colorZaned = context.getResources().getColor(R.color.course_set_text);
		colorZan = context.getResources().getColor(R.color.chat_more_bg);
		alphaAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_zan);
		LinearInterpolator lin = new LinearInterpolator();
		alphaAnim.setInterpolator(lin);
	}

	// 接口回调
	public interface IAdapterOnClickListener {
		/**
		 * Called after a favour or cancel-favour request for any row succeeds.
		 */
		void guangzhu();

		void mguangzhu();
	}

	public void setiAdapterOnClickListener(IAdapterOnClickListener iAdapterOnClickListener) {
		this.iAdapterOnClickListener = iAdapterOnClickListener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The convertView argument is not used for reuse: the cached row for this position is
		// returned if there is one; otherwise a new row is inflated, its views are looked up once
		// into a ViewHolder kept as the tag, and the row is cached under this position.
		if (sparse.get(position) == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_attention_dynamic,
					null);
			viewHolder.rl_quanzi = (RelativeLayout) convertView
					.findViewById(R.id.rl_quanzi);
			viewHolder.rel_course = (RelativeLayout) convertView
					.findViewById(R.id.rel_course);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.gridView);
			viewHolder.zanImg = (ImageView) convertView
					.findViewById(R.id.zanImg);
			viewHolder.zancount = (TextView) convertView
					.findViewById(R.id.zancount);
			viewHolder.user_head = (ImageView) convertView
					.findViewById(R.id.user_head);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.pinluncount = (TextView) convertView
					.findViewById(R.id.pinluncount);
			viewHolder.textTime = (TextView) convertView
					.findViewById(R.id.textTime);
			viewHolder.text_quanzi_name = (TextView) convertView
					.findViewById(R.id.text_quanzi_name);
			viewHolder.text_quanzi_content = (TextView) convertView
					.findViewById(R.id.text_quanzi_content);
			viewHolder.textName = (TextView) convertView
					.findViewById(R.id.textName);
			viewHolder.zan_my = (TextView) convertView
					.findViewById(R.id.zan_my);
			viewHolder.iv_coach_flag = (ImageView) convertView
					.findViewById(R.id.iv_coach_flag);
			viewHolder.pinlun = (LinearLayout) convertView
					.findViewById(R.id.pinlun);
			viewHolder.zan = (LinearLayout) convertView.findViewById(R.id.zan);
			viewHolder.iv_msg_userImg = (ImageView) convertView
					.findViewById(R.id.iv_msg_userImg);
			convertView.setTag(viewHolder);
			sparse.put(position, convertView);
		} else {
			convertView = sparse.get(position);
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CircleInfo circleInfo = data.get(position);
		// Kept so pinluncount can later change this row's comment count without rebinding it.
		sparseArray.put(position, viewHolder.pinluncount);
		int commentCount = circleInfo.commentCount;
		// Zero shows the 评论 label instead of a number; any other value is shown as digits.
		if (commentCount != 0) {
			viewHolder.pinluncount.setText("" + commentCount);
		} else {
			viewHolder.pinluncount.setText("评论");
		}
		String content = circleInfo.content;
		// content must be non-null; an empty string hides the text view, and anything else is
		// shown after toDBC turns full-width characters into half-width ones.
		if (content.equals("")) {
			viewHolder.content.setVisibility(View.GONE);
		} else {
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(toDBC(content));
		}
		Date d1 = null;
		// createTime must match this pattern exactly; if it cannot be parsed, the stack trace is
		// printed and the time text keeps whatever it last showed.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			d1 = df.parse(circleInfo.createTime);
			// 获取当前系统的时间
			Date date = new Date(System.currentTimeMillis());
			// 获得系统时间的毫秒数：
			long currentMilliseconds = date.getTime();
			// 获得从服务器传过来的时间milliseconds：
			long agoMilliseconds = d1.getTime();

			// The elapsed time is split into whole days, then the hours left over, then the
			// minutes left over. For 26 h 30 min: day = 1, hour = 2, min = 30, and only the
			// largest non-zero unit is shown, here 1天前.
			long milliseconds = currentMilliseconds - agoMilliseconds;
			long d = 1000 * 24 * 60 * 60;
			long day = milliseconds / d;
			long h = 1000 * 60 * 60;
			long hour = (milliseconds - d * day) / h;
			long m = 1000 * 60;
			long min = (milliseconds - d * day - h * hour) / m;
			if (day != 0) {
				viewHolder.textTime.setText(day + "天前");
			} else if (day == 0 && hour != 0) {
				viewHolder.textTime.setText(hour + "小时");
			} else if (min > 0) {
				viewHolder.textTime.setText(min + "分钟");
			} else {
				viewHolder.textTime.setText("刚刚");
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		int favourCount = circleInfo.favourCount;
		// Same rule as the comment count: zero shows the 赞 label.
		if (favourCount != 0) {
			viewHolder.zancount.setText("" + favourCount);
		} else {
			viewHolder.zancount.setText("赞");
		}

		// 1是动态 2是课程 3是文章
		int circleType = circleInfo.circleType;
		// 动态
		if (1 == circleType) {
			// Dynamic posts hide both cards and show the images; circleInfo.record and its
			// imageList must be non-null here. A circleType other than 1, 2 or 3 changes none of
			// the three sections.
			viewHolder.rl_quanzi.setVisibility(View.GONE);
			viewHolder.rel_course.setVisibility(View.GONE);
			// A transparent selector removes the default pressed highlight from the grid cells.
			viewHolder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			final List<ImageURL> imageList = circleInfo.record.imageList;
			// The grid spans the full width, so the cell size passed to GroupDynImgAdapter below
			// splits it evenly.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					with, LinearLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.gridView.setLayoutParams(params);
			// Tapping an image opens the pager at the tapped index with the whole image list and
			// the post text.
			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
										int index, long id) {
					Intent intent = new Intent(context,
							ImageViewPageDiaryActivity.class);
					intent.putExtra("position", index);
					intent.putExtra("datas", (Serializable) imageList);
					intent.putExtra("content", circleInfo.content);
					context.startActivity(intent);
				}
			});
			GroupDynImgAdapter diaryImgAdapter = null;
			// The column count follows the image count: one image spans the full width, two get
			// half each, three or more get a third each. With with = 1060 px, cells are 1060, 530
			// or 353 px, and the integer division drops the remainder.
			int iSize = imageList.size();
			if (iSize > 0) {
				viewHolder.gridView.setVisibility(View.VISIBLE);
				if (iSize == 1) {
					viewHolder.gridView.setNumColumns(1);
					diaryImgAdapter = new GroupDynImgAdapter(context,
							imageList, with);
				}
				if (iSize > 1 && iSize <= 2) {
					viewHolder.gridView.setNumColumns(2);
					diaryImgAdapter = new GroupDynImgAdapter(context,
							imageList, with / 2);
				}
				if (iSize >= 3) {
					viewHolder.gridView.setNumColumns(3);
					diaryImgAdapter = new GroupDynImgAdapter(context,
							imageList, with / 3);
				}
				viewHolder.gridView.setAdapter(diaryImgAdapter);
			} else {
				// With no images the grid is hidden.
				viewHolder.gridView.setVisibility(View.GONE);
			}
		}
		// 课程
		if (2 == circleInfo.circleType) {
			// Course posts show only the course card. If course is null, the card is still shown,
			// but its views keep whatever they last held and no click handler is set.
			final CourseInfo course = circleInfo.course;
			viewHolder.rl_quanzi.setVisibility(View.GONE);
			viewHolder.gridView.setVisibility(View.GONE);
			viewHolder.rel_course.setVisibility(View.VISIBLE);
			if (course != null) {
				// These course views are not held in the ViewHolder, so they are looked up on
				// every bind.
				ImageView image_course_type = (ImageView) convertView
						.findViewById(R.id.image_course_type);
				ViewTool.setCourseType(course.courseMachine, image_course_type);
				ImageView head_course = (ImageView) convertView
						.findViewById(R.id.head_course);
				ImageLoaderUtil.displaySrcImageView(head_course, course.head,
						R.drawable.icon_def_head);
				TextView course_text = (TextView) convertView
						.findViewById(R.id.course_text);
				TextView number = (TextView) convertView
						.findViewById(R.id.number);
				TextView read = (TextView) convertView.findViewById(R.id.read);
				course_text.setText(course.courseName);
				int courseDays = course.courseDays;
				// A one-day course reads 单次训练; any other count, including 0, reads 共N天.
				if (courseDays == 1) {
					number.setText("单次训练");
				} else {
					number.setText("共" + courseDays + "天");
				}
				int courseLong = course.courseLong;
				// courseLong is in milliseconds and is turned into whole seconds, so 90500 becomes
				// 90. At 0 the time text is cleared.
				TextView time = (TextView) convertView
						.findViewById(R.id.time);
				if (courseLong != 0) {
					int i = courseLong / 1000;
					time.setText(DateTool.second2StandardTime(i));
				} else {
					time.setText("");
				}
				read.setText(course.courseTrain + "人在练");
				viewHolder.text_quanzi_content.setText(course.courseName);
				// Tapping the card opens the course detail page for this courseId.
				viewHolder.rel_course
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										CourseDetailNewActivity.class);
								intent.putExtra("courseId", course.courseId);
								context.startActivity(intent);
							}
						});
			}
		}
		// 文章
		else if (3 == circleInfo.circleType) {

			// Article posts show only the article card. If article is null, the card is shown with
			// nothing filled in and no click handler.
			final NewArticleInfo article = circleInfo.article;
			viewHolder.rl_quanzi.setVisibility(View.VISIBLE);
			viewHolder.gridView.setVisibility(View.GONE);
			viewHolder.rel_course.setVisibility(View.GONE);
			if (article != null) {
				TextView text_tag_wenzhang = (TextView) convertView
						.findViewById(R.id.text_tag_wenzhang);
				text_tag_wenzhang.setVisibility(View.VISIBLE);
				viewHolder.text_quanzi_content.setText(article.readName);
				ImageLoaderUtil.displaySrcImageView(viewHolder.user_head,
						article.head, R.drawable.icon_def_head);
				// Tapping opens the article detail page with the article id, coach id, cover image
				// and title.
				viewHolder.rl_quanzi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ArticleXiangQingActivity2.class);
						intent.putExtra("articleId", article.readId);
						intent.putExtra("coachId", article.coachId);
						intent.putExtra("imgPath", article.readImage);
						intent.putExtra("title", article.readName);
						context.startActivity(intent);
					}
				});
			}
		}

		// member must be non-null. A userType of 0 hides the coach badge, and any other value
		// shows it.
		final Member member = circleInfo.member;
		viewHolder.textName.setText(member.nick);
		final int userType = member.userType;
		if (userType == 0) {
			viewHolder.iv_coach_flag.setVisibility(View.GONE);
		} else {
			viewHolder.iv_coach_flag.setVisibility(View.VISIBLE);
		}
		String headurl = member.head;
		ImageLoaderUtil.displaySrcImageView(viewHolder.iv_msg_userImg, headurl,
				R.drawable.icon_def_head);

		// Tapping the avatar opens that member's dynamic page, passing attention as the string
		// "1".
		viewHolder.iv_msg_userImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DynamicActivity.class);
				intent.putExtra("memberId", member.memberId);
				intent.putExtra("userType", userType);
				intent.putExtra("attention", "1");
				context.startActivity(intent);
			}
		});

		// The "my favour" marker belongs to the item it was shown for; hide it when this row now shows another item.
		if (viewHolder.zan_my.getTag() != circleInfo) {
			// The tag is compared by reference, so a new CircleInfo object for the same post also
			// resets the marker. Clearing the animation first stops a fade still running from an
			// earlier favour.
			viewHolder.zan_my.clearAnimation();
			viewHolder.zan_my.setVisibility(View.GONE);
			viewHolder.zan_my.setTag(circleInfo);
		}
		// 1 sets the red icon and highlight colour and 0 the plain icon; any other value leaves
		// icon and colour as they last were.
		int isFavour = circleInfo.isFavour;
		// 1赞过
		if (1 == isFavour) {
			viewHolder.zanImg.setImageResource(R.drawable.icon_dongtai_zan_red);
			viewHolder.zancount.setTextColor(colorZaned);
		}
		// 0未赞过
		else if (isFavour == 0) {
			viewHolder.zanImg.setImageResource(R.drawable.icon_dongtai_zan);
			viewHolder.zancount.setTextColor(colorZan);
		}

		// 评论
		viewHolder.pinlun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the comment page with this row's position and its whole CircleInfo.
				Intent intent = new Intent(context, QuanZiPingLunActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("circleInfo", circleInfo);
				context.startActivity(intent);
			}
		});

		// 点赞
		final String circleId = circleInfo.circleId;
		// Captured so the favour callbacks update this row's own views directly.
		final TextView tZancount = viewHolder.zancount;
		final ImageView iZanImg = viewHolder.zanImg;
		final TextView zanMy = viewHolder.zan_my;
		viewHolder.zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isFavour is read when the tap happens, not when the row was bound, so after a
				// successful favour the next tap cancels it. It changes only on success, so a tap
				// while a request is pending sends the same request again.
				final int isFavour = circleInfo.isFavour;
				JSONObject params = new JSONObject();
				try {
					// Both endpoints take the same body: the post id, the current member id and
					// favourType 0.
					params.put("favourValue", circleId);
					params.put("memberId", UserInfo.getUserInfo().getMemberId());
					params.put("favourType", 0);
					// 1 已赞过，取消赞
					if (1 == isFavour) {
						// On success the count drops by one: 5 shows 4, and 1 becomes 0 and shows
						// the 赞 label. The marker is hidden, the item is marked not favoured and
						// the listener is notified; a result that is not a success changes
						// nothing.
						HttpUtil.postTaskJson(
								0,
								"http://fitness.example/app/restful/member/cancelFavour",
								params,
								new TypeToken<TaskResult<Map<String, Object>>>() {
								}.getType(),
								new TaskHttpCallBack<Map<String, Object>>() {
									@Override
									public void success(int tag, TaskResult<Map<String, Object>> json) {
										if (json.isSuccess()) {
											String str = circleInfo.favourCount - 1 + "";
											if (Integer.parseInt(str) > 0) {
												tZancount.setText(str);
											} else {
												tZancount.setText("赞");
											}
											iZanImg.setImageResource(R.drawable.icon_dongtai_zan);
											zanMy.setVisibility(View.GONE);
											tZancount.setTextColor(colorZan);
											circleInfo.isFavour = 0;
											circleInfo.favourCount = Integer.parseInt(str);
											iAdapterOnClickListener.guangzhu();
										}
									}
								});
					}
					// 0没有赞
					else if (isFavour == 0) {
						// On success the count rises by one, e.g. 0 becomes 1. The red icon and
						// highlight colour are set, the own-favour marker is shown with its fade
						// restarted from the start, the item is marked favoured and the listener
						// is notified.
						HttpUtil.postTaskJson(
								0,
								"http://fitness.example/app/restful/member/memberFavour",
								params,
								new TypeToken<TaskResult<Map<String, Object>>>() {
								}.getType(),
								new TaskHttpCallBack<Map<String, Object>>() {
									@Override
									public void success(int tag, TaskResult<Map<String, Object>> json) {
										if (json != null && json.isSuccess()) {
											String str = circleInfo.favourCount + 1 + "";
											if (Integer.parseInt(str) > 0) {
												tZancount.setText(str);
											} else {
												tZancount.setText("赞");
											}
											iZanImg.setImageResource(R.drawable.icon_dongtai_zan_red);
											zanMy.setVisibility(View.VISIBLE);
											tZancount.setTextColor(colorZaned);
											circleInfo.isFavour = 1;
											circleInfo.favourCount = Integer.parseInt(str);
											zanMy.clearAnimation();
											zanMy.startAnimation(alphaAnim);
											iAdapterOnClickListener.guangzhu();
										}
									}
								});
					}
				} catch (JSONException e) {
					// A JSON error here happens before the request call, so nothing is sent and
					// only the stack trace is printed.
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's views, found once when the row is inflated and kept as that row's tag.
	 */
	class ViewHolder {
		GridView gridView; // 动态图片
		TextView zancount; // 赞的个数
		ImageView zanImg;// 赞图标
		ImageView user_head;// 文章用户头像
		ImageView iv_coach_flag;// 用户类型
		ImageView iv_msg_userImg;// 用户头像
		RelativeLayout rl_quanzi;// 文章
		RelativeLayout rel_course;// 课程
		TextView text_quanzi_name;
		TextView text_quanzi_content;// 标题
		TextView content;// 内容
		TextView pinluncount;// 评论个数
		TextView textTime;// 时间
		TextView textName;// 用户名
		TextView zan_my;// 自己的赞
		LinearLayout pinlun;//评论
		LinearLayout zan;//赞
	}

	/**
	 * 转半角符号
	 */
	public static String toDBC(String str) {
		// The ideographic space U+3000 becomes an ASCII space, and each character from U+FF01 to
		// U+FF5E is moved down by 65248 (0xFEE0) onto U+0021 to U+007E, so "ＡＢ１！" becomes "AB1!".
		// All other characters are kept as they are.
		char c[] = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		String fullWidthStr = new String(c);
		return fullWidthStr;
	}

	/**
	 * Stores the new count on the item and writes it into that row's cached comment TextView.
	 * getView must already have bound this position, or there is no TextView to update. Unlike
	 * getView, a count of 0 is shown as "0" rather than the 评论 label.
	 */
	public void pinluncount(int position, int count) {
		data.get(position).commentCount = count;
		sparseArray.get(position).setText("" + count);
	}

}
