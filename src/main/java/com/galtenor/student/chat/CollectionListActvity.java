/*
 * Shows a paged list of a member's collected courses and articles. initView sets up the header and
 * the paging list view, starting at page 1 with 10 rows per page, and binds CollectionAdapter to
 * cList. It then shows a loading dialog and posts the "memberId" extra to the collect-list
 * endpoint. Each page callback appends rows, and a refresh first clears them. A tapped row either
 * opens the course or article, or, when the "type" extra is "11", asks for confirmation and
 * returns its id to the caller under a result code.
 */
package com.galtenor.student.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CollectionAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.entity.CollectInfo;
import com.galtenor.student.entity.CollectPager;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListActvity extends BaseActivity implements
		View.OnClickListener {
	private ImageViewUtil imageUtil;
	private TextViewUtil textUtil;
	private TaskCommonListView<CollectPager> commonListView;
	public static final int from_TYPE = 1111;
	/**
	 * Result code used when an article id is sent back.
	 */
	public static final int from_COLLECTION = 1004;
	/**
	 * Result code used when a course id is sent back.
	 */
	public static final int from_SEND = 1110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_list);
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		initView();
	}

	/**
	 * The same list instance is held by the adapter, so changes here show after
	 * notifyDataSetChanged.
	 */
	private List<CollectInfo> cList = new ArrayList<CollectInfo>();
	private CollectionAdapter listAdapter;

	/**
	 * Stays true until the first page arrives, so the loading dialog is dismissed only once.
	 */
	private boolean isLoading = true;

	private void initView() {
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);
		textUtil.id(R.id.headMiddle).text("收藏列表");
		commonListView = (TaskCommonListView<CollectPager>) findViewById(R.id.listView);
		ListView listView = commonListView.getListView();
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);
		listAdapter = new CollectionAdapter(act, cList);
		listView.setAdapter(listAdapter);
		commonListView
				.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<CollectPager>() {
					@Override
					public void success(int ajaxId, CollectPager data,
							boolean isRefresh) {
						if (isRefresh) {
							// A refresh clears the old rows first, so the returned page replaces
							// them instead of being appended.
							cList.clear();
						}
						if (isLoading) {
							isLoading = false;
							DialogView.dismiss();
						}
						commonListView.setPageCount(data.pageCount);
						cList.addAll(data.datas);
						listAdapter.notifyDataSetChanged();
					}
				});
		// Read once and made final for use inside the click listener.
		final String type = getIntent().getStringExtra("type");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// type "11": pick a collected item and send it back to the chat
				if (type.equals("11")) {
					// Pick mode asks for confirmation before sending the collected item back.
					final Dialog dialog = new Dialog(act, R.style.dialog_view);
					dialog.setContentView(R.layout.dialog_view);
					dialog.show();
					((TextView) dialog.findViewById(R.id.dialog_content))
							.setText("");
					((TextView) dialog.findViewById(R.id.dialog_title))
							.setText("是否发送收藏");
					dialog.findViewById(R.id.btn_cancle).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.findViewById(R.id.btn_ok).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									Intent intent = new Intent(act,
											ChatActivity.class);
									// The click position is offset by one, so row 1 maps to cList
									// index 0.
									CollectInfo cInfo = cList.get(position - 1);
									int collectType = cInfo.collectType;
									// Type 1 is a course and type 5 an article; any other type
									// only closes the dialog, and the screen stays open.
									if (collectType == 1) {
										intent.putExtra("courseId",
												cInfo.course.courseId);
										// The intent names ChatActivity but is used only as result
										// data: course 42 comes back as courseId 42 with code
										// 1110.
										act.setResult(from_SEND, intent);
										act.finish();
									} else if (collectType == 5) {
										intent.putExtra("articleId",
												cInfo.article.readId);
										act.setResult(from_COLLECTION, intent);
										act.finish();
									}
								}
							});
				} else {
					CollectInfo cInfo = cList.get(position - 1);
					int collectType = cInfo.collectType;
					// Outside pick mode, a tap opens the course detail or article screen and this
					// list stays open.
					if (collectType == 1) {
						Intent intent = new Intent(act,
								CourseDetailNewActivity.class);
						intent.putExtra("courseId", cInfo.course.courseId);
						act.startActivity(intent);
					} else if (collectType == 5) {
						Intent intent = new Intent(act,
								ArticleXiangQingActivity2.class);
						NewArticleInfo article = cInfo.article;
						intent.putExtra("articleId", article.readId);
						// Passes the coach, image and title along with the id, so the article
						// screen gets all four values.
						intent.putExtra("coachId", article.coachId);
						intent.putExtra("imgPath", article.readImage);
						intent.putExtra("title", article.readName);
						act.startActivity(intent);
					}
				}

			}

		});
		// Shown before the request is made; the first successful page dismisses it.
		DialogView.creatLoadingDialog(act, "", 0);
		String str = getIntent().getStringExtra("memberId");
		JSONObject params = new JSONObject();
		try {
			params.put("memberId", str);

			// The response type and the request are set before start, so each page is parsed as
			// TaskResult<CollectPager>.
			commonListView.setType(new TypeToken<TaskResult<CollectPager>>() {
			}.getType());
			commonListView.ajaxPost(0,
					"http://www.fitness.example/app/restful/member/collectList", params);
			commonListView.setVisibility(View.VISIBLE);
			commonListView.start();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		default:
			break;
		}

	}

}
