/*
 * Shows the paged list of favorites for the member id passed in the intent, with a "no data" text
 * when the list is empty. Tapping a row does one of two things: when launched with type "11" it
 * returns the chosen course or article id as an activity result and finishes, otherwise it opens
 * the course or article detail screen. A long press asks for confirmation, posts a cancelCollect
 * request, and on success removes the row locally. cList is the shared backing list for the
 * adapter, the paging callback and both row listeners.
 */
package com.galtenor.student.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CollectionAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.entity.CollectInfo;
import com.galtenor.student.entity.CollectPager;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionMainActivity extends BaseActivity implements
        View.OnClickListener {
    private TaskCommonListView<CollectPager> commonListView;
    private ListView listView;
    private TextView tv_collection_nodata;
    private CollectionAdapter listAdapter;
    private List<CollectInfo> cList = new ArrayList<CollectInfo>();
    private TextViewUtil textUtil;
    private ImageViewUtil imageUtil;
    public static final int from_TYPE = 1111;// 聊天界面 选择成员列表
    public static final int from_COLLECTION = 1004;// 聊天界面 选择收藏的文章
    /**
     * Result code returned with a course id when a course is picked in type "11" mode.
     */
    public static final int from_SEND = 1110;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_colletion);
        textUtil = new TextViewUtil(act);
        imageUtil = new ImageViewUtil(act);
        initView();
    }

    private void initView() {
        // Clicks on the back arrow go to onClick, which finishes this screen.
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
                .clicked(this);
        textUtil.id(R.id.headMiddle).text("收藏列表");
        tv_collection_nodata = (TextView) findViewById(R.id.tv_collection_nodata);
        commonListView = (TaskCommonListView<CollectPager>) findViewById(R.id.listView);
        listView = commonListView.getListView();
        commonListView.setPageIndex("pageIndex", 1);
        commonListView.setPageSize("pageSize", 10);
        cList.clear();

        listAdapter = new CollectionAdapter(act, cList);

        listView.setAdapter(listAdapter);
        commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<CollectPager>() {
            @Override
            public void success(int ajaxId, CollectPager t, boolean isRefresh) {
                // On a refresh the old rows are cleared before the new page is added. The empty
                // check runs on the merged list, so a refresh that returns no datas hides the list
                // and shows the empty-state text.
                if (isRefresh) {
                    cList.clear();
                }
                commonListView.setPageCount(t.pageCount);// 数据总页数
                cList.addAll(t.datas);
                if (cList.size() > 0) {
                    tv_collection_nodata.setVisibility(View.GONE);// 收藏为空提示
                    commonListView.setVisibility(View.VISIBLE);
                } else {
                    commonListView.setVisibility(View.GONE);
                    tv_collection_nodata.setVisibility(View.VISIBLE);
                }
                listAdapter.notifyDataSetChanged();
            }
        });

        // Declared final so the click listener can capture it. When the extra is absent it is
        // null, and "11".equals(null) is false, which falls through to detail mode.
        final String type = getIntent().getStringExtra("type");
        // onItemClick跳到收藏详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                Log.i("TAG", "type:" + type);
                if ("11".equals(type)) {// 11表示从聊天侧边栏返回收藏列表
                    Intent intent = new Intent(act, ChatActivity.class);
                    // Subtracting 1 assumes one header row at position 0, so tapping the first
                    // favorite (position 1) reads index 0.
                    CollectInfo cInfo = cList.get(position - 1);
                    int collectType = cInfo.collectType;
                    // 课程
                    if (collectType == 1) {
                        CourseInfo course = cInfo.course;
                        // A course with status 3 counts as deleted. In that case the screen shows
                        // a toast and finishes without calling setResult, so the caller gets the
                        // default result and no content.
                        if (course.status != 3) {// 课程没有被删除
                            intent.putExtra("content", course.courseId);
                            // ChatActivity is not started here. The intent only carries the course
                            // id back to the caller through setResult, under result code
                            // from_SEND.
                            act.setResult(from_SEND, intent);
                            act.finish();
                        } else {
                            ToastTool.showShortMsg(act, "该信息已被删除");
                            act.finish();// 该信息已被删除 返回聊天界面
                        }
                    } else if (collectType == 5) {// 文章
                        // Articles go back under the "articleId" key with result code
                        // from_COLLECTION, so the caller can tell them apart from courses.
                        intent.putExtra("articleId", cInfo.article.readId);
                        act.setResult(from_COLLECTION, intent);
                        act.finish();
                    }
                } else {
                    CollectInfo cInfo = cList.get(position - 1);
                    int collectType = cInfo.collectType;
                    // 跳转到课程详情
                    if (collectType == 1) {
                        Intent intent = new Intent(act, CourseDetailNewActivity.class);
                        CourseInfo course = cInfo.course;
                        if (course.status != 3) {// 课程没有被删除
                            intent.putExtra("courseId", course.courseId);
                            act.startActivity(intent);
                        } else {
                            ToastTool.showShortMsg(act, "该信息已被删除");
                        }
                    } else if (collectType == 5) {// 跳转到文章详情
                        // The article's id, coach id, image path and title are all passed on to
                        // the detail screen.
                        Intent intent = new Intent(act, ArticleXiangQingActivity2.class);
                        NewArticleInfo article = cInfo.article;
                        intent.putExtra("articleId", article.readId);
                        intent.putExtra("coachId", article.coachId);
                        intent.putExtra("imgPath", article.readImage);
                        intent.putExtra("title", article.readName);
                        act.startActivity(intent);
                    }
                }
            }
        });

        // 获取收藏列表
        final String memberId = getIntent().getStringExtra("memberId");
        JSONObject params = new JSONObject();
        try {
            params.put("memberId", memberId);
            commonListView.setType(new TypeToken<TaskResult<CollectPager>>() {
            }.getType());
            commonListView.ajaxPost(0, "http://api.example/fitness/restful/member/collectList",
                    params);
            // The list is shown before loading starts; the success callback may later hide it if
            // no favorites come back.
            commonListView.setVisibility(View.VISIBLE);
            commonListView.start();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // 长按弹出dialog删除收藏
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View arg1, final int position, long arg3) {
                // A new dialog is built on every long press; each button dismisses it.
                final Dialog dialog = new Dialog(act, R.style.dialog_view);
                dialog.setContentView(R.layout.dialog_view);
                dialog.show();
                TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
                tv_content.setText("是否确定删除？");
                dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The item is looked up only when OK is pressed, using the captured
                        // position and the same header offset of 1.
                        final CollectInfo cInfo = cList.get(position - 1);
                        try {
                            JSONObject params = new JSONObject();
                            params.put("memberId", memberId);
                            // The favorite is identified to the server by its belongId,
                            // collectType and collectValue together.
                            params.put("belongId", cInfo.belongId);
                            params.put("type", cInfo.collectType);
                            params.put("collectValue", cInfo.collectValue);
                            HttpUtil.postTaskJson(
                                    0,
                                    "http://api.example/fitness/restful/member/cancelCollect",
                                    params, new TypeToken<TaskResult<Map<String, Object>>>() {
                                    }.getType(),
                                    new TaskHttpCallBack<Map<String, Object>>() {

                                        @Override
                                        public void success(int tag, TaskResult<Map<String, Object>> json) {
                                            // Only a successful response changes the UI; on
                                            // failure the row stays and no message is shown.
                                            if (json.isSuccess()) {
                                                // The entry is removed by object, then a new adapter
                                                // is built over the same cList and attached to the
                                                // list. If that leaves the list empty, the
                                                // empty-state text replaces the list.
                                                cList.remove(cInfo);
                                                listAdapter = new CollectionAdapter(act, cList);
                                                listView.setAdapter(listAdapter);
                                                if (cList.size() < 1) {
                                                    commonListView.setVisibility(View.GONE);
                                                    tv_collection_nodata.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                // Returning true consumes the long press, so the same touch does not also fire
                // onItemClick.
                return true;
            }
        });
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
