/*
 * Shows a paged list of the current member's comments (apiType 1) through a TaskCommonListView
 * posting to the memberCommentPager endpoint. Each page arrives in the success callback, which
 * fills cList, switches between the list and the no-data panel, and scrolls to the top on refresh.
 * The adapter's huifu callback asks for a refresh. Errors come back to the handler as message 16,
 * which shows a retry panel whose button calls initView again.
 */
package com.galtenor.student.msg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.MessageCommentAdapter;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CommentInfo;
import com.galtenor.student.entity.CommentPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 我的评论
 */

public class MyMessagCommentFragment extends Fragment {

    private Activity act;
    private View view;
    /**
     * Backing list shared with MessageCommentAdapter, cleared on refresh and extended by each
     * later page.
     */
    private List<CommentInfo> cList = new ArrayList<>();
    private MessageCommentAdapter adapter;
    private LinearLayout ll_pinglun_nodata;
    private LinearLayout reset_ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; on reuse it is detached from its old parent so the
        // container can add it again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_dongtai, container, false);

            reset_ll = (LinearLayout) view.findViewById(R.id.reset_ll);
            // Retry runs initView again, rebuilding the adapter and sending a fresh first-page
            // request.
            view.findViewById(R.id.reset_load).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initView();
                }
            });
            initView();
        } else {
            ViewGroup p = (ViewGroup) view.getParent();// 获取父布局
            if (p != null) {
                p.removeView(view);// 从父布局移除
            }
        }
        return view;
    }

    private void initView() {
        ll_pinglun_nodata = (LinearLayout) view.findViewById(R.id.ll_pinglun_nodata);

        // /news/memberCommentPager
        final TaskCommonListView<CommentPager> commonListView = (TaskCommonListView<CommentPager>) view.findViewById(R.id.listView);
        final ListView listView = commonListView.getListView();
        commonListView.setPageIndex("pageIndex", 1);
        commonListView.setPageSize("pageSize", 10);

        adapter = new MessageCommentAdapter(act, cList);
        // huifu from the adapter reloads from the first page through the list view's refresh.
        adapter.setIAdapterOnClickListener(new MessageCommentAdapter.IAdapterOnClickListener() {
            @Override
            public void huifu() {
                commonListView.refresh();
            }
        });
        listView.setAdapter(adapter);
        commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<CommentPager>() {

            @Override
            public void success(int ajaxId, CommentPager data, boolean isRefresh) {
                // Any successful page hides the retry panel from an earlier failure.
                reset_ll.setVisibility(View.GONE);

                if (isRefresh) {
                    cList.clear();
                }
                // data and data.datas are used without null checks, unlike the favour screen.
                commonListView.setPageCount(data.pageCount);
                cList.addAll(data.datas);
                // Visibility follows the total of all loaded rows, so the no-data panel appears
                // only when cList is empty.
                if (cList.size() > 0) {
                    ll_pinglun_nodata.setVisibility(View.GONE);
                    commonListView.setVisibility(View.VISIBLE);
                } else {
                    commonListView.setVisibility(View.GONE);
                    ll_pinglun_nodata.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                if (isRefresh) {
                    // After a refresh the list jumps back to the first row.
                    listView.setSelection(0);
                }
                DialogView.dismiss();
            }
        });

        //memberCommentPager
        try {
            JSONObject object = new JSONObject();
            object.put("memberId", UserInfo.getUserInfo().getMemberId());
            // The request body carries the member id and apiType 1; paging parameters come from
            // the names set on the list view.
            object.put("apiType", 1);

            commonListView.setType(new TypeToken<TaskResult<CommentPager>>() {
                    }.getType()
            );
            commonListView.ajaxPost(
                    0, "http://www.studio.example/app/restful/news/memberCommentPager",
                    object
            );
            // Error messages from the list view arrive at the handler below as message 16.
            commonListView.setHandler(handler);
            commonListView.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading dialog is closed by the success callback or by message 16.
        DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    DialogView.dismiss();
                    String desc = (String) msg.obj;
                    // Code "01" is logged as a connection timeout and "02" as a network error;
                    // both show the retry panel, and other codes only close the dialog.
                    if ("01".equals(desc)) {
                        reset_ll.setVisibility(View.VISIBLE);
                        Log.i("TAG", "连接超时");
                    } else if ("02".equals(desc)) {
                        reset_ll.setVisibility(View.VISIBLE);
                        Log.i("TAG", "网络异常");
                    }
                    break;
            }
            return false;
        }
    });
}
