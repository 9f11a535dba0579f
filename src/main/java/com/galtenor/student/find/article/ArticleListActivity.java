/*
 * Shows a list of articles taken from one of two sources chosen by the intent's "type" extra. "0"
 * parses a JSON array passed in the intent, while "1" fetches a topic's articles from the
 * topicArticle endpoint and fills the topic title, description and banner. Both paths fill
 * topictList, which the adapter reads directly. showDataUI and showNoDataUI switch between the
 * content and a load panel whose text retries the fetch; the right header button adds the topic to
 * the member's collection.
 */
package com.galtenor.student.find.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.ArticleListAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ToastTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseActivity implements
		View.OnClickListener {

	private ArticleListAdapter listAdapter;
	private ArrayList<NewArticleInfo> topictList = new ArrayList<NewArticleInfo>();
	private ScrollView svContent;
	private RelativeLayout rlLoad;
	private TextView tvLoad;
	private String topicName,topicDesc,topicImage;
	private AQuery aq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		aq = AQuery.get(act);
		String type = getIntent().getStringExtra("type");
		// initView must run first because both loading paths use the adapter and the views it
		// looks up.
		initView();
		
		// Any other type value loads nothing, leaving the content invisible as initView set it.
		if(type.equals("0"))
			mAjax();//文章列表随 Intent 传入
		else if(type.equals("1"))
			ajax();//文章专题
	}
	
	private void mAjax() 
	{
		Gson gson = new Gson();
		String articleListJson = getIntent().getStringExtra("wenzhangList");
		// The "wenzhangList" extra is parsed into a list of NewArticleInfo and appended to
		// whatever topictList already holds.
		ArrayList<NewArticleInfo> result = gson.fromJson(articleListJson,new TypeToken<ArrayList<NewArticleInfo>>(){}.getType());
		topictList.addAll(result);
		showDataUI();
	}

	private void ajax() {
		String topicId = getIntent().getStringExtra("topicId");
		topicName = getIntent().getStringExtra("topicName");
		topicDesc = getIntent().getStringExtra("topicDesc");
		topicImage = getIntent().getStringExtra("topicImage");
		
		aq.id(R.id.title).text(topicName);
		aq.id(R.id.titleDesc).text(topicDesc);
		ImageView img = (ImageView)findViewById(R.id.img);
		RelativeLayout.LayoutParams rparams;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		 // The banner spans the screen width with height width*25/54 in integer arithmetic; a
		 // 1080-pixel-wide screen gives 1080*25/54 = 500.
		 rparams = new RelativeLayout.LayoutParams(width, width*25/54);
		 img.setLayoutParams(rparams);
		ImageLoaderUt.displayImage(true, img, topicImage, "",R.drawable.bg_def_course);
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("readId", topicId);
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/look/topicArticle", obj, new TypeToken<TaskResult<List<NewArticleInfo>>>(){}.getType(), new TaskHttpCallBack<List<NewArticleInfo>>(){

				@Override
				public void success(int tag, TaskResult<List<NewArticleInfo>> json) {
					// Content is shown only for a successful result with a non-null body, which
					// replaces the list; a failure flag or a null body shows the load panel
					// instead.
					if(json.isSuccess()){
						if(json.body!=null)
						{
							showDataUI();
							topictList.clear();
							topictList.addAll(json.body);
							listAdapter.notifyDataSetChanged();
						}else{
							showNoDataUI();
						}
					}else{
						showNoDataUI();
					}
				}

				@Override
				public void error(int tag, String desc) {
					// Network errors also fall back to the load panel, whose text calls ajax
					// again.
					super.error(tag, desc);
					showNoDataUI();
				}
				
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
	}

	private void initView() {
		aq.id(R.id.headMiddle).text("专题");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		aq.id(R.id.right1).clicked(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		listAdapter = new ArticleListAdapter(act, topictList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(act,
						ArticleXiangQingActivity2.class);
				// The position indexes topictList directly, with no offset.
				NewArticleInfo article = topictList.get(position);
				intent.putExtra("articleId", article.readId);
				intent.putExtra("coachId", article.coachId);
				intent.putExtra("imgPath", article.readImage);
				intent.putExtra("title", article.readSubTitle);
				startActivity(intent);
			}
		});
		rlLoad = (RelativeLayout) findViewById(R.id.load);
		svContent = (ScrollView) findViewById(R.id.sv_content);
		tvLoad = (TextView) findViewById(R.id.tv_load);
		tvLoad.setOnClickListener(this);
		// Until a load result arrives, neither the load panel nor the content is shown; INVISIBLE
		// still keeps the content's layout space.
		rlLoad.setVisibility(View.GONE);
		svContent.setVisibility(View.INVISIBLE);

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.right1:
			// topicId is read again from the intent because ajax keeps it only in a local
			// variable.
			String topicId = getIntent().getStringExtra("topicId");
			topicName = getIntent().getStringExtra("topicName");
			topicImage = getIntent().getStringExtra("topicImage");
			String memberId = UserInfo.getUserInfo().getMemberId();
			try {
				JSONObject params = new JSONObject();
				params.put("memberId", memberId);
				params.put("type", 4);
				params.put("collectValue", topicId);
				// The POST carries the member id, the topic id as collectValue and a fixed type of
				// 4.
				HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/member/addCollect", params,
						new TypeToken<TaskResult<Map<String, Object>>>() {
						}.getType(),
						new TaskHttpCallBack<Map<String, Object>>() {

							@Override
							public void success(int tag,
									TaskResult<Map<String, Object>> json) {
								// A null body shows no toast; otherwise the success flag picks
								// between the collected toast and the already-collected toast.
								if (json.body != null) {
									if (json.isSuccess()) {
										ToastTool.showShortMsg(act, "收藏成功");
									} else {
										ToastTool.showShortMsg(act, "已经收藏过了");
									}
								}
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_load:
			// Retrying reruns the whole topic load, including the header text and banner setup.
			ajax();
			break;
		default:
			break;
		}
	}
	
	/**
	 * showNoDataUI does the reverse, and its GONE also removes the content from layout.
	 */
	private void showDataUI(){
		rlLoad.setVisibility(View.GONE);
		svContent.setVisibility(View.VISIBLE);
	}
	
	private void showNoDataUI(){
		rlLoad.setVisibility(View.VISIBLE);
		svContent.setVisibility(View.GONE);
	}

}
