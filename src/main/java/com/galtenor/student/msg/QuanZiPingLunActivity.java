/*
 * Shows one circle post as a fixed header above a paged list of its comments, and lets the user
 * add comments, reply to them and delete them. The post arrives as a CircleInfo intent extra,
 * which initHead renders and initView turns into the request parameters for the comment pager.
 * Every comment create or delete that succeeds triggers a list refresh, changes the count label by
 * one and, where a list position was supplied, posts a "pinlun-<position>-<count>" EventBus event.
 * The post's owner also gets a menu with a delete action; when that delete succeeds, a "delete"
 * event is posted and the screen closes.
 */
package com.galtenor.student.msg;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galtenor.student.R;
import com.galtenor.student.adapter.DiaryImgAdapter;
import com.galtenor.student.adapter.QuanZiPingLunAdapter;
import com.galtenor.student.adapter.ShequAttentionAdapter;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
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
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;
import com.galtenor.student.view.DialogConfirm;
import com.galtenor.student.view.TaskCommonListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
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
 * 评论列表
 */
public class QuanZiPingLunActivity extends BaseFragmentActivity implements
        OnClickListener {
    /**
     * Paged loader and pull-to-refresh wrapper around the comment ListView; its data constructor
     * fills mList, and refresh() reloads from the first page.
     */
    private TaskCommonListView<MemberCommentPager> commonListView;
    /**
     * Backing list shared with the adapter; refreshed pages replace its contents, later pages are
     * appended, and both click handlers index into it.
     */
    private List<MemberComment> mList = new ArrayList<MemberComment>();
    private EditText et_huifu;
    private QuanZiPingLunAdapter adapter;
    private TextView text_pinlu_count;
    private ImageViewUtil imageUtil;
    private CircleInfo circleInfo;
    /**
     * belongType is always "0" here and is sent with every load and comment request; commentCount
     * is only a scratch copy of the count label's text, used when adjusting it.
     */
    private String belongType, commentCount;
    /**
     * Window and its attributes, kept so the popup menu can dim the screen to alpha 0.5 and
     * restore it to 1 on dismiss.
     */
    private Window window;
    private WindowManager.LayoutParams p_lp;
    private String circleId;
    private String belongMemberId;
    private TextViewUtil textUtil;
    /**
     * Index of this post in the calling list, defaulting to 0; it is echoed back in the EventBus
     * comment-count events so the caller can update that row.
     */
    private int position;


    /**
     * Builds the header and list from the CircleInfo extra, which must be present, because
     * circleId and memberId are read from it right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quanzi_pinglun);
        textUtil = new TextViewUtil(act);
        imageUtil = new ImageViewUtil(act);
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
                .clicked(this);
        window = getWindow();
        p_lp = window.getAttributes();
        textUtil.id(R.id.headMiddle).text("动态");
        Intent intent = act.getIntent();
        position = intent.getIntExtra("position", 0);
        circleInfo = (CircleInfo) intent.getSerializableExtra("circleInfo");
        circleId = circleInfo.circleId;
        belongMemberId = circleInfo.memberId;
        // Fixed to "0" before initView, which reads it for the adapter and the pager parameters.
        belongType = "0";
        // The more icon is shown only when the post's memberId equals the logged-in member's id,
        // so only the owner can reach popDelete.
        if (belongMemberId.equals(UserInfo.getUserInfo().getMemberId())) {// 自己的圈子才有更多图标，点击显示删除圈子
            imageUtil.id(R.id.right1).image(R.drawable.img_detail_more).visible()
                    .clicked(this);
        }

        // The header must be built first because initView attaches it to the ListView and reads
        // the comment-count label out of it.
        View headView = initHead();
        initView(headView);
    }

    /**
     * Inflates the list header and fills it according to circleType: 1 shows an image grid, 2
     * shows a course card, 3 shows an article row. After that, the author's nickname, coach flag
     * and avatar are filled in for every type.
     */
    private View initHead() {
        // 加载listview头部
        View head = LayoutInflater.from(act).inflate(R.layout.view_head_pinlu,
                null);
        RelativeLayout rlQuanzi = (RelativeLayout) head.findViewById(R.id.rl_quanzi);
        RelativeLayout rel_course = (RelativeLayout) head.findViewById(R.id.rel_course);
        GridView gridView = (GridView) head.findViewById(R.id.gridView);
        ImageView user_head = (ImageView) head.findViewById(R.id.user_head);
        TextView content = (TextView) head.findViewById(R.id.content);
        TextView textTime = (TextView) head.findViewById(R.id.textTime);
        TextView text_quanzi_content = (TextView) head.findViewById(R.id.text_quanzi_content);
        TextView textName = (TextView) head.findViewById(R.id.textName);
        ImageView iv_coach_flag = (ImageView) head.findViewById(R.id.iv_coach_flag);
        ImageView iv_msg_userImg = (ImageView) head.findViewById(R.id.iv_msg_userImg);

        final Member member;
        String headurl;
        //加载评论头部View数据
        String content_text = circleInfo.content;// 内容
        // An empty content string hides the text view; otherwise full-width characters are
        // converted by toDBC before display.
        if (content_text.equals("")) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(toDBC(content_text));
        }

        // Renders the age of the post as a relative label from createTime in yyyy-MM-dd HH:mm:ss
        // form, by splitting the millisecond difference into whole days, then leftover hours, then
        // leftover minutes.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1;
        try {
            d1 = df.parse(circleInfo.createTime);
            java.util.Date d2 = new java.util.Date(System.currentTimeMillis());
            long diff = d2.getTime() - d1.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            long Mminutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            // Only the largest non-zero unit is shown: 26 hours gives "1天前", 90 minutes gives
            // "1小时", 5 minutes gives "5分钟", and under one minute gives "刚刚".
            if (days != 0) {
                textTime.setText(days + "天前");
            } else if (days == 0 && hours != 0) {
                textTime.setText(hours + "小时");
            } else if (Mminutes > 0) {
                textTime.setText(Mminutes + "分钟");
            } else {
                textTime.setText("刚刚");
            }
        } catch (ParseException e1) {
            // If createTime does not parse, the time label keeps its layout text.
            e1.printStackTrace();
        }
        int circleType = circleInfo.circleType;
        // Image posts hide the article and course panels and size the grid to
        // ShequAttentionAdapter.with; tapping a cell opens the pager at that image with the whole
        // list.
        if (1 == circleType) {// 图片
            rlQuanzi.setVisibility(View.GONE);
            rel_course.setVisibility(View.GONE);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            final List<ImageURL> imageList = circleInfo.record.imageList;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ShequAttentionAdapter.with, LinearLayout.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(params);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent mIntent = new Intent(act, ImageViewPageDiaryActivity.class);
                    mIntent.putExtra("position", position);
                    mIntent.putExtra("datas", (Serializable) imageList);
                    mIntent.putExtra("content", circleInfo.content);
                    act.startActivity(mIntent);
                }
            });
            // Column count and cell width follow the image count: 1 image uses one full-width
            // column, 2 use two columns at half width, and 3 or more use three columns at a third.
            // With a width of 900 that gives cells of 900, 450 or 300. An empty list hides the
            // grid.
            DiaryImgAdapter mAdapter = null;
            int iSize = imageList.size();
            if (iSize > 0) {//有图片
                if (iSize == 1) {//显示一张大宽度的图片
                    gridView.setNumColumns(1);
                    mAdapter = new DiaryImgAdapter(act, imageList, ShequAttentionAdapter.with);
                }
                if (iSize > 1 && iSize <= 2) {//显示两列
                    gridView.setNumColumns(2);
                    mAdapter = new DiaryImgAdapter(act, imageList, ShequAttentionAdapter.with / 2);
                }

                if (iSize >= 3) {
                    gridView.setNumColumns(3);
                    mAdapter = new DiaryImgAdapter(act, imageList, ShequAttentionAdapter.with / 3);
                }
                gridView.setAdapter(mAdapter);

            } else {
                gridView.setVisibility(View.GONE);
            }

        }
        // Type 1 is handled by its own if above; types 2 and 3 form a separate chain, so any other
        // type leaves the panels as the layout defines them.
        if (2 == circleType) {//课程
            final CourseInfo course = circleInfo.course;
            rlQuanzi.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            rel_course.setVisibility(View.VISIBLE);
            // A course post with no course object still shows the empty course panel but fills
            // nothing and attaches no click.
            if (course != null) {
                ImageView image_course_type = (ImageView) head.findViewById(R.id.image_course_type);
                ViewTool.setCourseType(course.courseMachine, image_course_type);
                ImageView headCourse = (ImageView) head.findViewById(R.id.head_course);
                ImageLoaderUtil.displaySrcImageView(headCourse, course.head, R.drawable.icon_def_head);
                TextView course_text = (TextView) head.findViewById(R.id.course_text);
                TextView number = (TextView) head.findViewById(R.id.number);
                TextView read = (TextView) head.findViewById(R.id.read);
                course_text.setText(course.courseName);
                // A courseDays of 1 is labelled as a single session; any other value is shown as a
                // total day count.
                int courseDays = course.courseDays;
                if (courseDays == 1) {
                    number.setText("单次训练");
                } else {
                    number.setText("共" + courseDays + "天");
                }
                // courseLong is in milliseconds and is converted to whole seconds for the
                // formatter (90000 becomes 90); a value of 0 leaves the time label untouched.
                int i = course.courseLong;
                if (i != 0) {
                    int second = i / 1000;
                    TextView time = (TextView) head.findViewById(R.id.time);
                    time.setText(DateTool.second2StandardTime(second));
                }
                read.setText(course.courseTrain + "人在练");
                text_quanzi_content.setText(course.courseName);
                rel_course.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, CourseDetailNewActivity.class);
                        intent.putExtra("courseId", course.courseId);
                        act.startActivity(intent);
                    }
                });
            }

        } else if (3 == circleType) {//文章
            final NewArticleInfo article = circleInfo.article;
            rlQuanzi.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            rel_course.setVisibility(View.GONE);
            if (article != null) {
                TextView text_tag_wenzhang = (TextView) head.findViewById(R.id.text_tag_wenzhang);
                text_tag_wenzhang.setVisibility(View.VISIBLE);
                text_quanzi_content.setText(article.readName);
                ImageLoaderUtil.displaySrcImageView(user_head, article.head, R.drawable.icon_def_head);
                rlQuanzi.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, ArticleXiangQingActivity2.class);
                        intent.putExtra("articleId", article.readId);
                        intent.putExtra("coachId", article.coachId);
                        intent.putExtra("imgPath", article.readImage);
                        intent.putExtra("title", article.readName);
                        act.startActivity(intent);
                    }
                });

            }

        }
        //加载圈子发表的用户数据
        member = circleInfo.member;
        // The author block is filled for every circle type, so circleInfo.member is expected to be
        // non-null.
        textName.setText(member.nick);
        final int userType = member.userType;
        // A userType of 0 hides the coach badge; any other value shows it, and the value is also
        // passed on to the profile screen.
        if (userType == 0) {
            iv_coach_flag.setVisibility(View.GONE);
        } else {
            iv_coach_flag.setVisibility(View.VISIBLE);
        }
        headurl = member.head;
        ImageLoaderUtil.displaySrcImageView(iv_msg_userImg, headurl, R.drawable.icon_def_head);
        // Tapping the avatar opens the author's dynamic page with attention fixed to "1".
        iv_msg_userImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, DynamicActivity.class);
                intent.putExtra("memberId", member.memberId);
                intent.putExtra("userType", userType);
                intent.putExtra("attention", "1");
                act.startActivity(intent);
            }
        });
        return head;
    }

    /**
     * Wires the list, the adapter callbacks, the reply dialog and the first page request. The data
     * constructor is registered before start() so the first response is handled.
     */
    private void initView(View headView) {
        text_pinlu_count = (TextView) headView.findViewById(R.id.text_pinlu_count);
        findViewById(R.id.tv_huifu).setOnClickListener(this);
        commonListView = (TaskCommonListView<MemberCommentPager>) findViewById(R.id.listView);
        ListView listView = commonListView.getListView();
        //添加头部布局
        listView.addHeaderView(headView);
        // Paging starts at page 1 with 10 comments per page; the pager sends these under the keys
        // pageIndex and pageSize.
        commonListView.setPageIndex("pageIndex", 1);
        commonListView.setPageSize("pageSize", 10);
        // The adapter holds the same mList instance, so notifyDataSetChanged after mutating mList
        // is enough to redraw.
        adapter = new QuanZiPingLunAdapter(act, mList, belongType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions below 2 are treated as non-comment rows; row p maps to mList index p -
                // 2, so position 2 is the first comment.
                if (position >= 2) {// 回复
                    final MemberComment data = mList.get(position - 2);
                    final Dialog dialog = DialogView.dialogBottom(act, R.layout.dialog_kecheng_huifu, true);
                    // This dialog-local EditText shadows the field of the same name, so replies
                    // never read the bottom input box.
                    final EditText et_huifu = (EditText) dialog.findViewById(R.id.et_huifu);
                    et_huifu.setHint("回复" + data.commentMember.nick + "：");
                    dialog.setCanceledOnTouchOutside(true);

                    // The keyboard request is delayed 100 ms so that it comes after the dialog has
                    // been shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) et_huifu.getContext().getSystemService("input_method");
                            inputManager.showSoftInput(et_huifu, 0);
                        }
                    }, 100);

                    TextView tv_huifu = (TextView) dialog.findViewById(R.id.tv_huifu);
                    tv_huifu.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String huifu = et_huifu.getText().toString();
                                if (TextUtils.isEmpty(huifu)) {
                                    ToastTool.showShortMsg(act, "评论内容不能为空");
                                    return;
                                }
                                // Builds a child comment: the author is the current user,
                                // belongMemberId is the author of the tapped comment, and
                                // oneCommentId ties the reply to that parent comment.
                                JSONObject obj = new JSONObject();
                                // 1代表子评论 0代表父评论
                                obj.put("commentType", 1);
                                // 评论人Id
                                obj.put("memberCommentId", UserInfo.getUserInfo().getMemberId());
                                // 被评论人Id
                                obj.put("belongMemberId", data.memberCommentId);
                                // 回复内容
                                obj.put("content", huifu);
                                obj.put("belongId", data.belongId);
                                obj.put("belongType", belongType);
                                // 父ID（代表那条父评论）
                                obj.put("oneCommentId", data.commentId);
                                Type type = new TypeToken<TaskResult<Map<String, Object>>>() {
                                }.getType();
                                String url = "http://www.fitapp.example/app/restful/news/memberComment";
                                // Posts with tag 4, the same tag as a top-level comment, and shows
                                // a progress dialog while the request runs.
                                HttpUtil.postTaskJson(4, url, obj, type,
                                        new DialogTaskHttpCallback.Build<Map<String, Object>>(act).showDialog()
                                                .callback(new TaskHttpCallBack<Map<String, Object>>() {

                                                    @Override
                                                    public void success(int tag, TaskResult<Map<String, Object>> json) {
                                                        // On success the dialog closes, the list reloads and
                                                        // the count label goes up by one. This relies on the
                                                        // label holding the integer written by the last page
                                                        // load, for example "12" becomes "13".
                                                        if (json.isSuccess()) {
                                                            dialog.dismiss();
                                                            commonListView.refresh();
                                                            commentCount = text_pinlu_count.getText().toString();
                                                            int parseInt = Integer.parseInt(commentCount);
                                                            int pi = parseInt + 1;
                                                            text_pinlu_count.setText(pi + "");
                                                            et_huifu.setText("");
                                                            // The outer class is named explicitly because the
                                                            // onItemClick parameter called position shadows the
                                                            // field.
                                                            if (QuanZiPingLunActivity.this.position >= 0) {
                                                                EventBus.getDefault().post(new PushEvent("pinlun-" + QuanZiPingLunActivity.this.position + "-" + pi));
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
            }
        });
        adapter.setIAdapterOnClickListener(new QuanZiPingLunAdapter.IAdapterOnClickListener() {
            // Called by the adapter after a reply made from within a row; the list is reloaded and
            // the count label goes up by one, but no event is posted.
            @Override
            public void huifu(int position, View v, ViewGroup parent) {
                commonListView.refresh();
                commentCount = text_pinlu_count.getText().toString();
                int parseInt = Integer.parseInt(commentCount);
                int pi = parseInt + 1;
                text_pinlu_count.setText(pi + "");
            }

            // Deletes one comment through the adapter callback; here position indexes mList
            // directly, with no header offset.
            @Override
            public void delete(int position, View v, ViewGroup parent) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("memberId", UserInfo.getUserInfo()
                            .getMemberId());
                    // The comment id is read before the request is sent, so a later refresh cannot
                    // change which comment is deleted.
                    jsonObject.put("commentId", mList.get(position).commentId);
                    Type type = new TypeToken<TaskResult<Map<String, Object>>>() {
                    }.getType();
                    String url = "http://www.fitapp.example/app//v2/infor/deleteComment";
                    HttpUtil.postTaskJson(6,
                            url, jsonObject, type,
                            new DialogTaskHttpCallback.Build<Map<String, Object>>(
                                    act).showDialog()
                                    .callback(new TaskHttpCallBack<Map<String, Object>>() {

                                        @Override
                                        public void success(int tag,
                                                            TaskResult<Map<String, Object>> json) {
                                            // On success the count label goes down by one and the
                                            // list reloads; the new count is also sent in a
                                            // "pinlun-<position>-<count>" event.
                                            if (json.isSuccess()) {
                                                commentCount = text_pinlu_count.getText().toString();
                                                int parseInt = Integer.parseInt(commentCount);
                                                int pi = parseInt - 1;
                                                text_pinlu_count.setText(pi + "");
                                                commonListView.refresh();
                                                if (QuanZiPingLunActivity.this.position >= 0) {
                                                    EventBus.getDefault().post(new PushEvent("pinlun-" + QuanZiPingLunActivity.this.position + "-" + pi));
                                                }
                                            }
                                        }
                                    }).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Receives each loaded page. It replaces the list on refresh and appends otherwise, and
        // sets the count label from the server's dataCount rather than from mList.size().
        commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<MemberCommentPager>() {

            @Override
            public void success(int ajaxId, MemberCommentPager data,
                                boolean isRefresh) {
                // Pull-to-refresh gestures are turned off after every load, so reloads happen only
                // through refresh() calls made in code.
                commonListView.setListViewMode(PullToRefreshBase.Mode.DISABLED);
                // Clearing happens before the null check, so a refresh whose page is null still
                // empties the list.
                if (isRefresh) {
                    mList.clear();
                }
                // A null page or null datas leaves the count label and the page count unchanged;
                // an empty datas list still updates both.
                if (data != null && data.datas != null) {
                    text_pinlu_count.setText(data.dataCount + "");
                    ArrayList<MemberComment> list = data.datas;
                    commonListView.setPageCount(data.pageCount);
                    if (list != null && !list.isEmpty()) {
                        mList.addAll(list);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The comment query is keyed by belongType and the post's circleId; the response type is
        // set before ajaxPost and start so the pager can decode each page.
        try {
            JSONObject params = new JSONObject();
            params.put("belongType", belongType);
            params.put("belongId", circleId);
            commonListView
                    .setType(new TypeToken<TaskResult<MemberCommentPager>>() {
                    }.getType());
            commonListView.ajaxPost(0,
                    "http://www.fitapp.example/app/restful/news/commentPager",
                    params);
            commonListView.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bottom input box is looked up last; it must be set before the first tv_huifu click,
        // which can only arrive after onCreate returns.
        et_huifu = (EditText) findViewById(R.id.et_huifu);
    }

    /**
     * Back closes the screen, the owner-only more icon opens the delete menu, and the bottom send
     * button posts a top-level comment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left1:
                finish();
                break;
            case R.id.right1:
                popDelete(v);
                break;
            case R.id.tv_huifu:
                // Empty input is rejected with a toast and no request is sent.
                String str = et_huifu.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        //父评论
                        jsonObject.put("commentType", 0);
                        //评论人Id
                        jsonObject.put("memberCommentId", UserInfo.getUserInfo().getMemberId());
                        //被评论人员
                        jsonObject.put("belongMemberId", belongMemberId);
                        jsonObject.put("content", str);
                        jsonObject.put("belongType", belongType);
                        jsonObject.put("belongId", circleId);
                        Type type = new TypeToken<TaskResult<Map<String, Object>>>() {
                        }.getType();
                        String url = "http://www.fitapp.example/app/restful/news/memberComment";
                        // Top-level comment: commentType 0, addressed to the post owner, with
                        // belongId set to the circle id. Success clears the box, reloads the list
                        // and raises the count by one.
                        HttpUtil.postTaskJson(4, url, jsonObject, type, new DialogTaskHttpCallback.Build<Map<String, Object>>(act).showDialog().callback(new TaskHttpCallBack<Map<String, Object>>() {
                            @Override
                            public void success(int tag, TaskResult<Map<String, Object>> json) {
                                if (json.isSuccess()) {
                                    commonListView.refresh();
                                    commentCount = text_pinlu_count.getText().toString();
                                    int parseInt = Integer.parseInt(commentCount);
                                    int pi = parseInt + 1;
                                    text_pinlu_count.setText(pi + "");
                                    et_huifu.setText("");
                                    // Here the field position is in scope unshadowed; the default
                                    // of 0 from onCreate passes this check, so the event is posted
                                    // unless the caller supplied a negative index.
                                    if (position >= 0) {
                                        EventBus.getDefault().post(new PushEvent("pinlun-" + position + "-" + pi));
                                    }
                                }
                            }
                        }).build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastTool.showShortMsg(act, "评论内容不能为空");
                }
                break;

            default:
                break;
        }

    }

    /**
     * Converts full-width characters to their half-width forms, one char at a time, and leaves all
     * other characters unchanged.
     */
    public static String toDBC(String input) {

        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The full-width (ideographic) space 12288 becomes an ordinary space 32.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Chars 65281 to 65374 are full-width forms of ASCII 33 to 126; subtracting 65248 maps
            // them across, so 'Ａ' (65313) becomes 'A' (65).
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    //弹出删除框
    private void popDelete(View v) {
        // Builds the owner's bottom menu with delete and cancel entries, dims the window while it
        // shows, and runs the delete only after a confirm dialog.
        View pop_photo_view = LayoutInflater.from(act).inflate(
                R.layout.pop_delete_dongtai, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 0, 20, 0);
        final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
        // The popup takes the MATCH_PARENT width and the WRAP_CONTENT height constants from these
        // layout params.
        popPhoto.setHeight(lp.height);
        popPhoto.setWidth(lp.width);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup dismiss it.
        popPhoto.setBackgroundDrawable(new BitmapDrawable());
        popPhoto.setOutsideTouchable(true);
        popPhoto.setFocusable(true);
        // Every dismissal, including the ones triggered by both buttons, restores full window
        // opacity.
        popPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                p_lp.alpha = 1f;
                window.setAttributes(p_lp);
            }
        });
        if (popPhoto.isShowing()) {
            popPhoto.dismiss();
        } else {
            // The window is dimmed before the popup is shown, and the y offset is computed from
            // the screen height minus the popup height.
            p_lp.alpha = 0.5f;
            window.setAttributes(p_lp);
            popPhoto.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0,
                    MApplication.screenInfo.getHeight() - popPhoto.getHeight());
        }
        pop_photo_view.findViewById(R.id.text_dongtai_delete)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPhoto.dismiss();
                        // The popup is closed first, and a confirm dialog is created each time
                        // delete is tapped.
                        final DialogConfirm mDialogDelete = DialogConfirm
                                .create(act);
                        mDialogDelete.setOnClickListener(new DialogConfirm.DialogOnClickListener() {
                            @Override
                            public void right() {
                                // Confirming sends the circle id with the current member id under
                                // tag 5; on success a "delete" event is posted and this screen
                                // finishes.
                                try {// 确认删除动态
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
                                    jsonObject.put("circleId", circleId);
                                    Type type = new TypeToken<TaskResult<Map<String, Object>>>() {
                                    }.getType();
                                    String url = "http://www.fitapp.example/app//v2/infor/deleteCircle";
                                    HttpUtil.postTaskJson(5,
                                            url, jsonObject, type,
                                            new DialogTaskHttpCallback.Build<Map<String, Object>>(act).showDialog()
                                                    .callback(new TaskHttpCallBack<Map<String, Object>>() {

                                                        @Override
                                                        public void success(int tag, TaskResult<Map<String, Object>> json) {
                                                            if (json.isSuccess()) {
                                                                EventBus.getDefault().post(new PushEvent("delete"));
                                                                finish();
                                                            }
                                                        }
                                                    }).build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Cancelling only lets the dialog close; nothing is sent.
                            @Override
                            public void left() {
                            }
                        });
                        mDialogDelete.show();
                        // The dialog texts are set after show() is called.
                        mDialogDelete.resetTvValue("提示", "确认删除动态", "取消", "确定");
                    }
                });
        // The cancel entry only dismisses the popup, which also restores the window opacity.
        pop_photo_view.findViewById(R.id.text_dongtai_quite)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPhoto.dismiss();
                    }
                });
    }

}
