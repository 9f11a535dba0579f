/*
 * Shows a paged, pull-to-refresh list of circle posts for the current member, fetched by posting a
 * JSON page request through a callback that can show a loading dialog. initData loads page one
 * with a dialog and replaces the list. Pull-down does the same without a dialog. Pull-up asks for
 * the next page and appends it. All three share pageIndex, pageCount and cList, the list the
 * adapter draws from. EventBus push events patch counts in place or reload everything after a
 * delete, and a successful return from the compose screen also reloads. Both pull handlers end the
 * spinner through FinishRefresh on success, error and JSON failure.
 */
package com.galtenor.student.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.DynamicAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.CircleDongTaiActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CirclePager;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShequActivity extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * Request code for the compose screen; onActivityResult matches it to decide to reload.
     */
    public static final int REFRESHIMG=0x01;
    private LinearLayout reset_ll;
    /**
     * Sent as pageSize in every page request, so each page asks for ten posts.
     */
    private final int PAGESIZE = 10;
    /**
     * pageIndex is the 1-based page last requested, and pageCount comes from the server's page-one
     * answer and caps pull-up loads. With pageCount 3, pull-ups ask for pages 2 and 3. The next
     * pull-up raises pageIndex to 4, fails the check and only ends the spinner.
     */
    private int pageIndex = 1, pageCount;
    private ListView listView;
    private TextViewUtil textUtil;
    private String memberId;
    private PullToRefreshListView mListView;
    /**
     * Handed to the adapter at creation and never reassigned, only cleared or appended in place,
     * with notifyDataSetChanged after each change.
     */
    private List<CircleInfo> cList = new ArrayList<CircleInfo>();
    private DynamicAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shequ);
        // Read once here and sent as memberId in every page request.
        memberId = UserInfo.getUserInfo().getMemberId();
        textUtil = new TextViewUtil(act);
        // Paired with unregister in onDestroy, so PushEvents reach onEvent only while the activity
        // lives.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles two message formats. A string PushEventRes.parse accepts updates one post's comment
     * count. Otherwise the string is split on dashes: "favor-3-1-12" sets item 3's isFavour to 1
     * and favourCount to 12, and a string starting with "delete" reloads page one.
     */
    public void onEvent(PushEvent event) {
        String msg = event.getMsg();
        PushEventRes res = PushEventRes.parse(msg);
        if (res != null) {
            // Only comment updates aimed at the message-type list are applied; the params carry
            // circleId, commentCount and position.
            if (res.judge(PushEventRes.MASK_COMMENT, DynamicAdapter.DYNAMIC_TYPE_MESSAGE)) {
                String circleId = (String) res.getParams().get("circleId");
                int commentCount = (Integer) res.getParams().get("commentCount");
                int position = (Integer) res.getParams().get("position");
                CircleInfo tmp = (CircleInfo)adapter.getItem(position);
                // Matching circleId makes sure the row at that position still holds the same post,
                // so a row that now holds another post is left alone.
                if (tmp != null && tmp.circleId.equals(circleId)) {
                    (tmp).commentCount = commentCount;
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            String[] msgs = msg.split("-");
            if ("favor".equals(msgs[0])) {
                int position = Integer.parseInt(msgs[1]);
                int isFavor = Integer.parseInt(msgs[2]);
                int count = Integer.parseInt(msgs[3]);
                cList.get(position).isFavour = isFavor;
                cList.get(position).favourCount = count;
                adapter.notifyDataSetChanged();
            }
            // Reloading from page one drops any later pages already appended.
            if ("delete".equals(msgs[0])) {
                initData();
            }
        }
    }

    /**
     * Wires clicks, builds the adapter over cList, starts the first load, then enables pulling in
     * both directions.
     */
    private void initView() {
        reset_ll = (LinearLayout) findViewById(R.id.reset_ll);
        findViewById(R.id.reset_load).setOnClickListener(this);
        textUtil.id(R.id.shequ_nodata).clicked(this);

        findViewById(R.id.headLeft).setOnClickListener(this);
        findViewById(R.id.headRight).setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        listView = mListView.getRefreshableView();
        // Built in message mode, the same type onEvent checks before applying comment updates.
        adapter = new DynamicAdapter(act, cList, DynamicAdapter.DYNAMIC_TYPE_MESSAGE);
        mListView.setAdapter(adapter);
        initData();
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down asks for page one without a loading dialog, since this builder never
                // calls showDialog.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("memberId", memberId);
                    jsonObject.put("type", "0");
                    jsonObject.put("pageIndex", 1);
                    jsonObject.put("pageSize", PAGESIZE);
                    HttpUtil.postTaskJson(4, "http://www.circle-app.example/app/restful/news/circlePager", jsonObject, new TypeToken<TaskResult<CirclePager>>(){}.getType(), new DialogTaskHttpCallback.Build<CirclePager>(act).callback(new TaskHttpCallBack<CirclePager>() {
                        @Override
                        public void error(int tag, String desc) {
                            new FinishRefresh().execute();
                        }

                        @Override
                        public void success(int tag, TaskResult<CirclePager> json) {
                            CirclePager cPager = json.body;
                            // pageCount is refreshed so a changed page total takes effect for
                            // later pull-ups.
                            pageCount = cPager.pageCount;
                            List<CircleInfo> list = cPager.datas;
                            // Cleared before adding, so a pull-down replaces the rows, and
                            // pageIndex is reset to match.
                            cList.clear();
                            pageIndex = 1;
                            if (list != null) {
                                cList.addAll(list);
                            }
                            if (cList.size() > 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // This path only shows the empty-state view; initData's success is
                                // where it is hidden again.
                                textUtil.id(R.id.shequ_ll_nodata).visible();
                            }
                            adapter.notifyDataSetChanged();
                            new FinishRefresh().execute();
                        }
                    }).build());
                } catch (JSONException e) {
                    new FinishRefresh().execute();
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the check, so pageIndex names the page being asked for.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("memberId", memberId);
                        jsonObject.put("type", "0");
                        jsonObject.put("pageIndex", pageIndex);
                        jsonObject.put("pageSize", PAGESIZE);
                        HttpUtil.postTaskJson(4, "http://www.circle-app.example/app/restful/news/circlePager", jsonObject, new TypeToken<TaskResult<CirclePager>>(){}.getType(), new DialogTaskHttpCallback.Build<CirclePager>(act).callback(new TaskHttpCallBack<CirclePager>() {
                            @Override
                            public void error(int tag, String desc) {
                                // Rolls back the increment so the next pull-up asks for the same
                                // page again.
                                pageIndex--;
                                new FinishRefresh().execute();
                            }

                            @Override
                            public void success(int tag, TaskResult<CirclePager> json) {
                                CirclePager cPager = json.body;
                                List<CircleInfo> list = cPager.datas;
                                // New rows go after the existing ones; pageCount is left as page
                                // one reported it.
                                if (list != null && !list.isEmpty()) {
                                    cList.addAll(list);
                                }
                                if (cList.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    textUtil.id(R.id.shequ_ll_nodata).visible();
                                }
                                adapter.notifyDataSetChanged();
                                new FinishRefresh().execute();
                            }
                        }).build());
                    } catch (JSONException e) {
                        new FinishRefresh().execute();
                        e.printStackTrace();
                    }
                } else {
                    // Past the last page, the spinner ends and a short toast shows only while
                    // isMore is set; clearing it keeps later pulls silent until isMore is set
                    // again.
                    new FinishRefresh().execute();
                    if (isMore) {
                        isMore = false;
                        ToastTool.showShortMsg(act, "没有更多了");
                    }
                }
            }
        });
    }

    /**
     * Loads page one with a loading dialog, replaces the list and scrolls to the top. It runs at
     * startup, on the reset_load click, after a delete push and after the compose screen returns
     * OK.
     */
    private void initData() {
        pageIndex = 1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", memberId);
            jsonObject.put("type", "0");
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", PAGESIZE);
            HttpUtil.postTaskJson(4, "http://www.circle-app.example/app/restful/news/circlePager", jsonObject, new TypeToken<TaskResult<CirclePager>>() {}.getType(), new DialogTaskHttpCallback.Build<CirclePager>(act).showDialog(true).callback(new TaskHttpCallBack<CirclePager>() {
                @Override
                public void error(int tag, String desc) {
                    // An error whose desc is "01" reveals the reset_ll bar, whose reset_load
                    // button calls initData again.
                    if ("01".equals(desc)) {
                        reset_ll.setVisibility(View.VISIBLE);
                    } else if ("02".equals(desc)) {

                    }
                }

                @Override
                public void success(int tag, TaskResult<CirclePager> json) {
                    // Both the empty-state view and the reset bar are hidden first, so a
                    // successful retry clears what an earlier failure or empty answer showed.
                    findViewById(R.id.shequ_ll_nodata).setVisibility(View.GONE);
                    reset_ll.setVisibility(View.GONE);
                    CirclePager cPager = json.body;
                    pageCount = cPager.pageCount;
                    List<CircleInfo> list = cPager.datas;
                    // Clearing before adding makes this load a replace rather than an append.
                    if (cList != null && cList.size() > 0) {
                        cList.clear();
                    }
                    if (list != null && !list.isEmpty()) {
                        cList.addAll(list);
                    }
                    if (cList.size() > 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        findViewById(R.id.shequ_ll_nodata).setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls to the top because the rows were replaced.
                    listView.setSelection(0);
                    new FinishRefresh().execute();
                }
            }).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // headLeft closes the screen, headRight opens the compose screen for a result, and
        // reset_load retries the first-page load.
        switch (v.getId()) {
            case R.id.headLeft:
                finish();
                break;
            case R.id.headRight:
                Intent intent_camera = new Intent(act, CircleDongTaiActivity.class);
                intent_camera.putExtra("type", 16);
                startActivityForResult(intent_camera, REFRESHIMG);
                break;
            case R.id.reset_load:
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result reloads; a cancelled compose leaves the list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REFRESHIMG:
                    Log.i("TAG", "REFRESHIMG....");
                    pageIndex = 1;
                    // Emptied and redrawn before the request, so old posts disappear while the
                    // loading dialog shows.
                    cList.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    // Posts the refresh completion back to the UI thread after the current callback returns.
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListView.onRefreshComplete();
        }
    }

}
