/*
 * Shows the full result list for one category of a keyword search, chosen by the "type" and
 * "keywords" intent extras. onCreate reads both extras, init wires the header and the list view,
 * and ajax binds an adapter for that category and posts a single searchMore request. The request's
 * success callback appends the returned items to that category's backing list and refreshes the
 * adapter. onItemClick reads the same type field to know which list and item class a tapped
 * position belongs to, and opens the matching detail screen. Since type is fixed for the
 * activity's lifetime, only one backing list is ever filled.
 */
package com.galtenor.student.find.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.act.ActDetailActivity;
import com.galtenor.student.adapter.ActGroupListAdapter;
import com.galtenor.student.adapter.SearchActListAdapter;
import com.galtenor.student.adapter.SearchAdapter;
import com.galtenor.student.adapter.SearchUserAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.ActBase;
import com.galtenor.student.entity.ActBaseJson;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.GroupPager;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.PagerCourseInfo;
import com.galtenor.student.entity.PagerNewArticleInfo;
import com.galtenor.student.entity.PagerSuperMember;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.article.ArticleListActivity;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/** 搜索查看更多,TYPE为文章 */
	public static final int TYPE_ARTICLE = 1;
	/** 搜索查看更多,TYPE为专题 */
	public static final int TYPE_ZHUANTI = 2;
	/** 搜索查看更多,TYPE为课程 */
	public static final int TYPE_COURSE = 3;
	/** 搜索查看更多,TYPE为用户 */
	public static final int TYPE_USER = 4;
	/** 搜索查看更多,TYPE为团队 */
	public static final int TYPE_GROUP = 5;
	/** 搜索查看更多,TYPE为活动 */
	public static final int TYPE_ACT = 6;

	private ListView list_more;

	/**
	 * Category code from the intent, expected to be one of the TYPE_ constants; it is -1 when the
	 * extra is absent, and then no request is sent and taps do nothing.
	 */
	private int type;

	private String keywords;

	/**
	 * Shared backing list for article, topic and course results; it holds NewArticleInfo or
	 * CourseInfo depending on type, which is why onItemClick casts its elements back.
	 */
	private final List<Object> datas = new ArrayList<Object>();
	/** 用户搜索数据 */
	private ArrayList<SuperMember> dataUsers = new ArrayList<SuperMember>();

	/**
	 * Typed backing lists for activity and group results, read back by position in onItemClick.
	 */
	private ArrayList<ActBase> dataAct = new ArrayList<ActBase>();

	private ArrayList<GroupDetailInfo> dataGroup = new ArrayList<GroupDetailInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_more);
		// The keywords are shown as the header title and sent as the search keyword.
		keywords = getIntent().getStringExtra("keywords");
		type = getIntent().getIntExtra("type", -1);
		init();
	}

	private void init() {
		TextView headMiddle = (TextView) findViewById(R.id.headMiddle);
		headMiddle.setText(keywords);
		ImageView left1 = (ImageView) findViewById(R.id.left1);
		left1.setVisibility(View.VISIBLE);
		left1.setImageResource(R.drawable.arrow_back);
		left1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_more = (ListView) findViewById(R.id.list_more);

		// Runs last because ajax sets its adapter and click listener on list_more, which must
		// already be looked up.
		ajax();
	}

	private void ajax() {
		// A JSONException from building params is thrown before the switch, so in that case no
		// adapter is bound and no request is sent.
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("keyword", keywords);
			// Type and paging values are sent as strings; only page 1 with at most 20 items is
			// ever requested, so later results never reach the list.
			params.put("type", type + "");
			params.put("pageIndex", "1");
			params.put("pageSize", "20");
			// Each case follows the same order: bind a new adapter over the category's list,
			// register this activity as click listener, then post the request with type as its
			// tag; a type outside 1 to 6 matches no case and leaves the list empty.
			switch (type) {
			case TYPE_ARTICLE:
				// Article (2), topic (3) and course (1) all use SearchAdapter over datas and
				// differ only in this third argument.
				final SearchAdapter articleAdapter = new SearchAdapter(act, datas, 2);
				list_more.setAdapter(articleAdapter);
				list_more.setOnItemClickListener(this);
				// The anonymous TypeToken subclass keeps the generic type
				// TaskResult<PagerNewArticleInfo>, so the response can be parsed into a paged
				// article body.
				HttpUtil.postTaskJson(type, "http://www.sportapp.example/app/restful/look/searchMore", params, new TypeToken<TaskResult<PagerNewArticleInfo>>() {
				}.getType(), new TaskHttpCallBack<PagerNewArticleInfo>() {

					@Override
					public void success(int tag, TaskResult<PagerNewArticleInfo> json) {
						// A failed result, a null body, or null or empty datas leaves the list
						// unchanged; otherwise items are appended rather than replacing existing
						// ones.
						if (json.isSuccess() && json.body != null) {
							List<NewArticleInfo> tmpDatas = json.body.datas;
							if (tmpDatas != null && !tmpDatas.isEmpty()) {
								datas.addAll(tmpDatas);
								articleAdapter.notifyDataSetChanged();
							}
						}
					}
				});
				break;
			case TYPE_ZHUANTI:
				final SearchAdapter topicAdapter = new SearchAdapter(act, datas, 3);
				list_more.setAdapter(topicAdapter);
				list_more.setOnItemClickListener(this);
				// Topic results use the same endpoint and response shape as articles, parsed as
				// PagerNewArticleInfo; only the type parameter differs.
				HttpUtil.postTaskJson(type, "http://www.sportapp.example/app/restful/look/searchMore", params, new TypeToken<TaskResult<PagerNewArticleInfo>>() {
				}.getType(), new TaskHttpCallBack<PagerNewArticleInfo>() {

					@Override
					public void success(int tag, TaskResult<PagerNewArticleInfo> json) {
						if (json.isSuccess() && json.body != null) {
							List<NewArticleInfo> tmpDatas = json.body.datas;
							if (tmpDatas != null && !tmpDatas.isEmpty()) {
								datas.addAll(tmpDatas);
								topicAdapter.notifyDataSetChanged();
							}
						}
					}

				});
				break;
			case TYPE_USER:
				final SearchUserAdapter userAdapter = new SearchUserAdapter(act, dataUsers);
				list_more.setAdapter(userAdapter);
				list_more.setOnItemClickListener(this);
				// User results are parsed as PagerSuperMember and go into dataUsers instead of
				// datas.
				HttpUtil.postTaskJson(type, "http://www.sportapp.example/app/restful/look/searchMore", params, new TypeToken<TaskResult<PagerSuperMember>>() {
				}.getType(), new TaskHttpCallBack<PagerSuperMember>() {

					@Override
					public void success(int tag, TaskResult<PagerSuperMember> json) {
						if (json.isSuccess() && json.body != null) {
							List<SuperMember> tmpDatas = json.body.datas;
							if (tmpDatas != null && !tmpDatas.isEmpty()) {
								dataUsers.addAll(tmpDatas);
								userAdapter.notifyDataSetChanged();
							}
						}
					}

				});
				break;
			case TYPE_COURSE:
				final SearchAdapter courseAdapter = new SearchAdapter(act, datas, 1);
				list_more.setAdapter(courseAdapter);
				list_more.setOnItemClickListener(this);
				// Course results are parsed as PagerCourseInfo and stored in datas as CourseInfo
				// items.
				HttpUtil.postTaskJson(type, "http://www.sportapp.example/app/restful/look/searchMore", params, new TypeToken<TaskResult<PagerCourseInfo>>() {
				}.getType(), new TaskHttpCallBack<PagerCourseInfo>() {

					@Override
					public void success(int tag, TaskResult<PagerCourseInfo> json) {
						if (json.isSuccess() && json.body != null) {
							List<CourseInfo> tmpDatas = json.body.datas;
							if (tmpDatas != null && !tmpDatas.isEmpty()) {
								datas.addAll(tmpDatas);
								courseAdapter.notifyDataSetChanged();
							}
						}
					}
				});
				break;
			case TYPE_GROUP:
				final ActGroupListAdapter adapterGroup = new ActGroupListAdapter(act, dataGroup);
				list_more.setAdapter(adapterGroup);
				list_more.setOnItemClickListener(this);
				// Group results are parsed as GroupPager and collected in dataGroup.
				HttpUtil.postTaskJson(type, "http://www.sportapp.example/app/restful/look/searchMore", params, new TypeToken<TaskResult<GroupPager>>() {
				}.getType(), new TaskHttpCallBack<GroupPager>() {

					@Override
					public void success(int tag, TaskResult<GroupPager> json) {
						if (json.isSuccess() && json.body != null) {
							List<GroupDetailInfo> tmpDatas = json.body.datas;
							if (tmpDatas != null && !tmpDatas.isEmpty()) {
								dataGroup.addAll(tmpDatas);
								adapterGroup.notifyDataSetChanged();
							}
						}
					}
				});
				break;
			case TYPE_ACT:
				final SearchActListAdapter adapterAct = new SearchActListAdapter(act, dataAct);
				list_more.setAdapter(adapterAct);
				list_more.setOnItemClickListener(this);
				// Activity results are parsed as ActBaseJson and collected in dataAct.
				HttpUtil.postTaskJson(type, "http://www.sportapp.example/app/restful/look/searchMore", params, new TypeToken<TaskResult<ActBaseJson>>() {
				}.getType(), new TaskHttpCallBack<ActBaseJson>() {

					@Override
					public void success(int tag, TaskResult<ActBaseJson> json) {
						if (json.isSuccess() && json.body != null) {
							List<ActBase> tmpDatas = json.body.datas;
							if (tmpDatas != null && !tmpDatas.isEmpty()) {
								dataAct.addAll(tmpDatas);
								adapterAct.notifyDataSetChanged();
							}
						}
					}
				});
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes straight into the list that the matching ajax case filled, since no
		// header rows are added to the list view.
		switch (type) {
		case TYPE_ARTICLE:
			// This cast holds because in article mode datas is filled only by the article callback
			// with NewArticleInfo items.
			NewArticleInfo articleItem = (NewArticleInfo) datas.get(position);
			Intent articleIntent = new Intent(act, ArticleXiangQingActivity2.class);
			articleIntent.putExtra("articleId", articleItem.readId);
			articleIntent.putExtra("coachId", articleItem.coachId);
			articleIntent.putExtra("imgPath", articleItem.readImage);
			articleIntent.putExtra("title", articleItem.readSubTitle);
			startActivity(articleIntent);
			break;
		case TYPE_COURSE:
			CourseInfo courseItem = (CourseInfo) datas.get(position);
			Intent courseIntent = new Intent(act, CourseDetailNewActivity.class);
			courseIntent.putExtra("courseId", courseItem.courseId);
			startActivity(courseIntent);
			break;
		case TYPE_ZHUANTI:
			// Topic items are also NewArticleInfo; their readId is passed on as topicId, together
			// with type "1", to the article list screen.
			NewArticleInfo topicItem = (NewArticleInfo) datas.get(position);
			Intent topicIntent = new Intent(act, ArticleListActivity.class);
			topicIntent.putExtra("type", "1");
			topicIntent.putExtra("topicId", topicItem.readId);
			topicIntent.putExtra("topicName", topicItem.readName);
			topicIntent.putExtra("topicDesc", topicItem.readDesc);
			topicIntent.putExtra("topicImage", topicItem.readImage);
			startActivity(topicIntent);
			break;
		case TYPE_USER:
			SuperMember item = dataUsers.get(position);
			Member member = item.member;
			Intent intent;
			// userType 1 or 2 opens UserInfoActivity and any other value, e.g. 3, opens
			// DynamicActivity; userType and isAttention are passed on as strings.
			if (member.userType != 1 && member.userType != 2) {
				intent = new Intent(act, DynamicActivity.class);
			} else {
				intent = new Intent(act, UserInfoActivity.class);
			}
			intent.putExtra("memberId", member.memberId);
			intent.putExtra("userType", member.userType + "");
			intent.putExtra("attention", item.isAttention + "");
			act.startActivity(intent);
			break;
		case TYPE_GROUP:
			GroupDetailInfo group = dataGroup.get(position);
			Intent intentGroup = new Intent(act, GroupActivity.class);
			intentGroup.putExtra("teamId", group.teamId);
			startActivity(intentGroup);
			break;
		case TYPE_ACT:
			ActBase base = dataAct.get(position);
			Intent intentAct = new Intent(act, ActDetailActivity.class);
			// Only the activity's uuid is passed to the detail screen, under the key
			// EXTRA_PARAMS_ID.
			intentAct.putExtra("EXTRA_PARAMS_ID", base.uuid);
			startActivity(intentAct);
			break;
		}
	}

}
