/*
 * Fills the title and cover from the starting intent first, then asks readDetail for the article
 * with the current member id. On success the reply overwrites the title and fills the web view; a
 * failed reply only shows its desc in a toast. The coachId learned from the reply is later sent as
 * belongId by collect, so a collect tapped before the reply arrives sends whatever the intent
 * gave, possibly null.
 */
package com.galtenor.student.find.article;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情: extras "articleId", "coachId", "imgPath", "title". The body is the article's h5
 * content, or its htmlUrl page when it has one; "收藏" adds it to favourites (type 5).
 */
public class ArticleXiangQingActivity2 extends BaseActivity implements View.OnClickListener {

	private AQuery aq;
	private WebView webView;
	private String articleId, coachId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_xiangqing2);
		aq = AQuery.get(act);
		articleId = getIntent().getStringExtra("articleId");
		coachId = getIntent().getStringExtra("coachId");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		aq.id(R.id.headMiddle).text("文章详情");
		aq.id(R.id.headRight).text("收藏").visible().clicked(this);
		aq.id(R.id.tv_title).text(getIntent().getStringExtra("title"));
		ImageLoaderUtil.displaySrcImageView((ImageView) findViewById(R.id.iv_cover),
				getIntent().getStringExtra("imgPath"), 0);
		webView = (WebView) findViewById(R.id.wv_content);
		ajaxDetail();
	}

	private void ajaxDetail() {
		try {
			JSONObject params = new JSONObject();
			params.put("readId", articleId);
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/look/readDetail", params,
					new TypeToken<TaskResult<NewArticleInfo>>() {
					}.getType(), new TaskHttpCallBack<NewArticleInfo>() {
						@Override
						public void success(int tag, TaskResult<NewArticleInfo> json) {
							if (json.isSuccess() && json.body != null) {
								NewArticleInfo info = json.body;
								if (!TextUtils.isEmpty(info.readName)) {
									aq.id(R.id.tv_title).text(info.readName);
								}
								// An intent-supplied coachId wins; the server value only fills the
								// gap when the intent had none.
								if (coachId == null) {
									coachId = info.coachId;
								}
								if (!TextUtils.isEmpty(info.htmlUrl)) {
									webView.loadUrl(info.htmlUrl);
								} else {
									// Null content becomes an empty string, so the page is blank
									// instead of showing the text null; with a null base URL the
									// HTML loads as about:blank.
									webView.loadDataWithBaseURL(null, info.content == null ? "" : info.content,
											"text/html", "utf-8", null);
								}
							} else {
								// Concatenating with an empty string turns desc into text, so a
								// null desc shows as the word null.
								ToastTool.showShortMsg(act, "" + json.desc);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 收藏文章, answered as ArticleListActivity does for topics. */
	private void collect() {
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("type", 5);
			params.put("collectValue", articleId);
			params.put("belongId", coachId);
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/member/addCollect", params,
					new TypeToken<TaskResult<Map<String, Object>>>() {
					}.getType(), new TaskHttpCallBack<Map<String, Object>>() {
						@Override
						public void success(int tag, TaskResult<Map<String, Object>> json) {
							// Any unsuccessful reply is treated as the article already being
							// collected; the reply body is never read.
							ToastTool.showShortMsg(act, json.isSuccess() ? "收藏成功" : "已经收藏过了");
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow and the header's right text are given this listener, so every other
		// id falls to default.
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.headRight:
			collect();
			break;
		default:
			break;
		}
	}
}
