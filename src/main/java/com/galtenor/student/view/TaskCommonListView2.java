/*
 * A FrameLayout that stacks a pull-to-refresh list over a reload/no-data view and loads a paged
 * list from one URL. Callers first chain the build methods for the Inner, type, tag/URL and
 * adapter, then call loadData(true). A refresh resets state and fetches page 1 behind a dialog.
 * Each pull from the end calls loadData(false) for the next page, and the rows returned by Inner
 * are appended to the shared mDatas list. Every response is also forwarded to the optional caller
 * callback.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.lang.reflect.Type;
import java.util.ArrayList;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the payload type of each TaskResult response, and A is the element type of the list the
 * adapter shows.
 */
public class TaskCommonListView2<T, A> extends FrameLayout implements View.OnClickListener{
	private Context mContext;
	private TaskHttpCallBack<T> mCallback;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * One request body is reused for every page, so keys added through buildParams persist and
	 * only the page index is rewritten before each post.
	 */
	private JSONObject mParams = new JSONObject();
	private BaseAdapter mAdapter;
	private Inner<T, A> mInner;
	private ArrayList<A> mDatas;
	private int mTag;
	/**
	 * The page index is 1-based, and mPageCount stays 0 until a successful refresh response
	 * supplies it.
	 */
	private int mPageIndex = 1;
	private int mPageCount = 0;
	private String mUrl = "";
	@SuppressWarnings("rawtypes")
	private Type type;
	/**
	 * This flag is set only by a successful refresh response and gates the page-count limit check
	 * in loadData.
	 */
	private boolean initSuccess = false;
	/**
	 * Once set, this flag stops every later page request until the next refresh resets it.
	 */
	private boolean isNoMore = false;
	/**
	 * The value -1 means no custom empty-state text, so the layout's own text and reload button
	 * are kept.
	 */
	private int strResId=-1;
	
	private TextView tvLoad, tvLoadTips;
	private View view, viewLoad;
	
	public TaskCommonListView2(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public TaskCommonListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public TaskCommonListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init(){
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// Both layouts are inflated without a parent and then added to this FrameLayout; viewLoad
		// starts hidden, so only the list shows at first.
		view = mInflater.inflate(R.layout.common_listview_pull_refresh, null);
		viewLoad = mInflater.inflate(R.layout.view_load, null);
		tvLoad = (TextView) viewLoad.findViewById(R.id.tv_load);
		tvLoadTips = (TextView) viewLoad.findViewById(R.id.tv_load_tips);
		// Tapping tv_load goes through onClick to a full reload, loadData(true).
		tvLoad.setOnClickListener(this);
		viewLoad.setVisibility(View.GONE);
		
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// The default mode only allows load-more, and the listener below always calls
		// loadData(false) whatever mode buildMode sets.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView = mPullRefreshListView.getRefreshableView();
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		addView(view);
		addView(viewLoad);
	}
	
	/**
	 * updatePageIndex writes the page into the params before each request; getPageCount is read
	 * only on successful refresh responses; getDatas runs on every response, and null or empty
	 * means no rows.
	 */
	public interface Inner<T, A>{
		public void updatePageIndex(JSONObject params, int pageIndex) throws JSONException;
		public int getPageCount(TaskResult<T> json);
		public ArrayList<A> getDatas(TaskResult<T> json);
	}
	
	/**
	 * junit Assert throws AssertionFailedError on an empty key or null value; a JSONException from
	 * put is printed and swallowed.
	 */
	public TaskCommonListView2<T, A> buildParams(String key, Object value){
		try {
			Assert.assertTrue("the params key can't be null!", !TextUtils.isEmpty(key));
			Assert.assertTrue("the params value can't be null!", value != null);
			mParams.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public TaskCommonListView2<T, A> buildType(Type type){
		this.type = type;
		return this;
	}
	
	public TaskCommonListView2<T, A> buildTagAndURL(int tag, String url){
		mTag = tag;
		mUrl = url;
		return this;
	}
	
	public TaskCommonListView2<T, A> buildCallback(TaskHttpCallBack<T> callback){
		mCallback = callback;
		return this;
	}
	
	public TaskCommonListView2<T, A> buildInner(Inner<T, A> inner){
		mInner = inner;
		return this;
	}
	
	public TaskCommonListView2<T, A> buildOnItemClickListener(AdapterView.OnItemClickListener listener){
		mListView.setOnItemClickListener(listener);
		return this;
	}
	
	public TaskCommonListView2<T, A> buildMode(PullToRefreshBase.Mode mode){
		mPullRefreshListView.setMode(mode);
		return this;
	}
	
	public TaskCommonListView2<T, A> buildNodataTips(int strResId){
		this.strResId=strResId;
		return this;
	}
	
	public TaskCommonListView2<T, A> buildAdapter(BaseAdapter adapter, ArrayList<A> datas){
		// Java assert statements run only when assertions are enabled. datas must be the same list
		// the adapter reads, because new rows are added to it and then the adapter is notified.
		assert adapter != null;
		assert datas != null;
		mAdapter = adapter;
		mListView.setAdapter(adapter);
		
		mDatas = datas;
		return this;
	}
	
	@SuppressWarnings("unchecked")
	public void loadData(final boolean refresh){
			try {
				Assert.assertTrue("the Inner can't be null!", mInner != null);
				Assert.assertTrue("the type can't be null!", type != null);
				Assert.assertTrue("the url can't be null!", !TextUtils.isEmpty(mUrl));
				if(refresh){
					// The list is emptied at once, so the screen clears before the response
					// arrives.
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
					mPageCount = 0;
					mPageIndex = 1;
					initSuccess = false;
					isNoMore = false;
				}else{
					// The index is advanced before the limit check. With mPageCount 3, after pages
					// 1–3 the next pull makes the index 4, which is greater than 3, so a toast
					// shows, isNoMore latches and no request is sent.
					++mPageIndex;
					if(isNoMore){
						onRefreshCompele();
						return;
					}else if(initSuccess && mPageIndex > mPageCount){
						ToastTool.showShortMsg(mContext,"");
						isNoMore = true;
						onRefreshCompele();
						return;
					}
				}
				mInner.updatePageIndex(mParams, mPageIndex);
				DialogTaskHttpCallback.Build<T> builder = new DialogTaskHttpCallback.Build<>(mContext).callback(
						new TaskHttpCallBack<T>() {
							
							@Override
							public void success(int tag, TaskResult<T> json) {
								boolean hasData = false;
								// The page count is taken only from successful refresh responses.
								if(refresh && json.isSuccess()){
									initSuccess = true;
									mPageCount = mInner.getPageCount(json);
								}
								ArrayList<A> datas = mInner.getDatas(json);
								if(datas != null && !datas.isEmpty()){
									hasData = true;
								}
								// A refresh with no rows shows the empty view and skips the
								// caller's success callback, while an empty later page still
								// reaches it.
								if(refresh && !hasData){
									showNoDataUI();
								}else{
									if(hasData){
										showDataUI();
										mDatas.addAll(datas);
										mAdapter.notifyDataSetChanged();
									}
									if(mCallback != null)
										mCallback.success(tag, json);
								}
								
							}
							
							@Override
							public void error(int tag, String desc) {
								
								// A failed refresh shows the empty view; a failed page undoes the
								// increment, so the next pull retries the same page.
								if(refresh){
									showNoDataUI();
								}else{
									--mPageIndex;
								}
								if("01".equals(desc)){//超时
									ToastTool.showShortMsg(mContext,"网络请求超时");
								}else if("02".equals(desc)){
									ToastTool.showShortMsg(mContext,"");
								}
								if(mCallback!=null)
									mCallback.error(tag, desc);
							}

							@Override
							public void end(int tag) {
								// The refresh indicator is stopped on every completion before the
								// end call is forwarded.
								onRefreshCompele();
								if(mCallback != null)
									mCallback.end(tag);
							}
						});
				// Only a refresh shows a blocking dialog; later pages load without one.
				if(refresh)
					builder.showDialog();
				HttpUtil.postTaskJson(mTag, mUrl, mParams, type, builder.build());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	private void onRefreshCompele(){
		// Posting defers onRefreshComplete to the list's message queue, so it runs after the
		// current callback returns.
		mPullRefreshListView.post(new Runnable() {
			
			@Override
			public void run() {
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	private void showDataUI(){
		view.setVisibility(View.VISIBLE);
		viewLoad.setVisibility(View.GONE);
	}
	
	
	private void showNoDataUI(){
		view.setVisibility(View.GONE);
		viewLoad.setVisibility(View.VISIBLE);
		// A custom tip replaces the text and hides the reload button, so the user cannot retry
		// from this view.
		if(strResId!=-1){
			tvLoadTips.setText(strResId);
			tvLoad.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_load://重新加载
			loadData(true);
			break;

		default:
			break;
		}
	}
}
