/*
 * Runs a keyword search across six result categories (users, courses, articles, topics, activities
 * and venue groups) and shows each category as its own list section. onCreate builds six
 * ListViews, each bound to an adapter over one of the data lists, and initExtra may prefill the
 * search box and simulate a search tap. A search tap strips whitespace into the static keywords
 * field and calls ajax, whose callback refills the lists in place, notifies the adapters and calls
 * notifyDataChange to show or hide sections and their "more" links. Row taps open detail screens,
 * "more" taps open SearchMoreActivity for one category, and the follow button in user rows goes
 * through attention.
 */
package com.galtenor.student.find.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.act.ActDetailActivity;
import com.galtenor.student.adapter.SearchActGroupListAdapter;
import com.galtenor.student.adapter.SearchActListAdapter;
import com.galtenor.student.adapter.SearchAdapter;
import com.galtenor.student.adapter.SearchUserAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.ActBase;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.FuzzySearch;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.article.ArticleListActivity;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.su.AttentionUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索主页面
 */
public class SearchMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterOnItemClickListener {
    /**
     * Created in onCreate before initView, because every view lookup, click binding and visibility
     * change in this class goes through it.
     */
    private AQuery aq;
    private ListView lvUser;
    private ListView lvCourse;
    private ListView lvArticle;
    private ListView lvZhuanti;
    private EditText etSearch;
    /**
     * Each adapter below wraps one of the data lists declared further down. Those lists are
     * cleared and refilled in place, never reassigned, so the adapters keep pointing at the
     * current results.
     */
    private SearchUserAdapter adapterUser;
    private SearchAdapter adapterCourse;
    private SearchAdapter adapterArticle;
    private SearchAdapter adapterZhuanti;
    private ListView lvAct;
    private ListView lvTeam;
    private SearchActListAdapter adapterAct;
    private SearchActGroupListAdapter adapterActGroup;
    /** 用户 **/
    private ArrayList<SuperMember> dataUsers = new ArrayList<>();
    /** 课程 **/
    private ArrayList<CourseInfo> dataCourse = new ArrayList<CourseInfo>();
    /** 文章 **/
    private ArrayList<NewArticleInfo> dataArticle = new ArrayList<NewArticleInfo>();
    /** 专题 **/
    private ArrayList<NewArticleInfo> dataZhuanti = new ArrayList<NewArticleInfo>();
    /** 活动 **/
    private ArrayList<ActBase> dataAct = new ArrayList<ActBase>();
    /** 场馆团体 **/
    private ArrayList<GroupDetailInfo> dataActGroup = new ArrayList<GroupDetailInfo>();
    /**
     * Static, so the value carries over between instances of this activity. It is overwritten on
     * every search tap, even when the tap is rejected as blank, and each "more" intent passes
     * whatever it holds at that moment.
     */
    public static String keywords; // 关键字
    /** 更多显示的个数 **/
    private static final int NUMBER_MORE_DEFAULT = 5;
    /** 从首页或app search栏过来 **/
    public static final int EXTRA_TYPE_HOME = 1;

    /**
     * The order matters: initView must finish before initExtra, because initExtra fills etSearch
     * and fires the tv_search click, which relies on etSearch and the click listener that initView
     * sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);
        aq = AQuery.get(act);
        initView();
        initExtra();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on which ListView was tapped. The user, course, article and topic branches
        // index their data lists directly by position, while the activity and group branches ask
        // their adapters for the item.
        if (parent == lvUser) {
            // 用户
            SuperMember item = dataUsers.get(position);
            Member member = item.member;
            Intent intent = null;
            // userType 1 or 2 opens UserInfoActivity and any other value opens DynamicActivity.
            // Both get the same extras, with userType and isAttention sent as strings.
            if (member.userType == 1 || member.userType == 2) {
                intent = new Intent(act, UserInfoActivity.class);
            } else {
                intent = new Intent(act, DynamicActivity.class);
            }
            intent.putExtra("memberId", member.memberId);
            intent.putExtra("userType", "" + member.userType);
            intent.putExtra("attention", "" + item.isAttention);
            act.startActivity(intent);
        } else if (parent == lvCourse) {
            // 课程
            Intent intent = new Intent(act, CourseDetailNewActivity.class);
            // Only the course id is passed, so the detail screen has to load everything else on
            // its own.
            intent.putExtra("courseId", dataCourse.get(position).courseId);
            startActivity(intent);
        } else if (parent == lvArticle) {
            // 文章
            Intent intent = new Intent(act, ArticleXiangQingActivity2.class);
            // The article's readId is sent under the "articleId" key, together with the cover
            // image and subtitle.
            NewArticleInfo item = dataArticle.get(position);
            intent.putExtra("articleId", item.readId);
            intent.putExtra("coachId", item.coachId);
            intent.putExtra("imgPath", item.readImage);
            intent.putExtra("title", item.readSubTitle);
            startActivity(intent);
        } else if (parent == lvZhuanti) {
            // 专题
            Intent intent = new Intent(act, ArticleListActivity.class);
            // The topic list screen gets the string "1" as its type, plus the topic's id, name,
            // description and image taken from the tapped item.
            intent.putExtra("type", "1");
            NewArticleInfo item = dataZhuanti.get(position);
            intent.putExtra("topicId", item.readId);
            intent.putExtra("topicName", item.readName);
            intent.putExtra("topicDesc", item.readDesc);
            intent.putExtra("topicImage", item.readImage);
            startActivity(intent);
        } else if (parent == lvAct) {
            // 活动详情
            ActBase base = (ActBase) adapterAct.getItem(position);
            Intent intent = new Intent(act, ActDetailActivity.class);
            intent.putExtra("EXTRA_PARAMS_ID", base.uuid);
            startActivity(intent);
        } else if (parent == lvTeam) {
            // 场馆组详情
            GroupDetailInfo group = (GroupDetailInfo) adapterActGroup.getItem(position);
            Intent intentGroup = new Intent(act, GroupActivity.class);
            intentGroup.putExtra("teamId", group.teamId);
            startActivity(intentGroup);
        }
    }

    /**
     * Handles clicks on inner views of list rows. Only SearchUserAdapter rows are handled, and
     * only the tv_attention view does anything; any other adapter or view id is ignored.
     */
    @Override
    public void onAdapterItemClickListener(BaseAdapter adapter, View rootView, View view, int position, long id) {
        if (adapter != null && adapter instanceof SearchUserAdapter) {
            SuperMember item = (SuperMember) adapter.getItem(position);
            switch (view.getId()) {
                case R.id.tv_attention: {
                    // 关注
                    attention(item, view);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Wires the search, quit and six "more" views to onClick. Each ListView is attached to its
     * adapter and the backing list, and all six report row taps to onItemClick.
     */
    protected void initView() {
        aq.id(R.id.quite).clicked(this);
        aq.id(R.id.tv_search).clicked(this);
        // The view returned by .view() is discarded here, so these four calls act just like the
        // plain clicked calls below.
        aq.id(R.id.tv_user_more).clicked(this).view();
        aq.id(R.id.tv_course_more).clicked(this).view();
        aq.id(R.id.tv_article_more).clicked(this).view();
        aq.id(R.id.tv_zhuanti_more).clicked(this).view();
        aq.id(R.id.tv_act_more).clicked(this);
        aq.id(R.id.tv_group_more).clicked(this);
        etSearch = (EditText) aq.id(R.id.et_search).view();

        lvUser = (ListView) aq.findView(R.id.wslv_user);
        lvCourse = (ListView) aq.findView(R.id.wslv_course);
        lvArticle = (ListView) aq.findView(R.id.wslv_article);
        lvZhuanti = (ListView) aq.findView(R.id.wslv_zhuanti);
        lvAct = (ListView) aq.findView(R.id.wslv_act);
        lvTeam = (ListView) aq.findView(R.id.wslv_group);

        adapterUser = new SearchUserAdapter(act, dataUsers);
        lvUser.setAdapter(adapterUser);
        // One SearchAdapter class serves the course, article and topic lists. The three are told
        // apart only by the integer passed as the third argument.
        adapterCourse = new SearchAdapter(act, dataCourse, 1);
        lvCourse.setAdapter(adapterCourse);
        adapterArticle = new SearchAdapter(act, dataArticle, 2);
        lvArticle.setAdapter(adapterArticle);
        adapterZhuanti = new SearchAdapter(act, dataZhuanti, 3);
        lvZhuanti.setAdapter(adapterZhuanti);

        adapterAct = new SearchActListAdapter(act, dataAct);
        lvAct.setAdapter(adapterAct);
        adapterActGroup = new SearchActGroupListAdapter(act, dataActGroup);
        lvTeam.setAdapter(adapterActGroup);

        lvUser.setOnItemClickListener(this);
        lvCourse.setOnItemClickListener(this);
        lvArticle.setOnItemClickListener(this);
        lvZhuanti.setOnItemClickListener(this);
        lvAct.setOnItemClickListener(this);
        lvTeam.setOnItemClickListener(this);

        // Routes taps on views inside user rows, such as the follow button, to
        // onAdapterItemClickListener.
        adapterUser.setOnItemClickListener(this);
    }

    /**
     * Prefills and runs a search only when all three hold: extraType equals EXTRA_TYPE_HOME, the
     * extraParams bundle exists, and its "serachContent" is non-empty. If the extra is missing it
     * defaults to -1 and nothing happens.
     */
    private void initExtra() {
        int extraType = getIntent().getIntExtra("extraType", -1);
        Bundle extraParams = getIntent().getBundleExtra("extraParams");
        if (extraType == EXTRA_TYPE_HOME && extraParams != null) {
            String serachContent = extraParams.getString("serachContent");
            if (!TextUtils.isEmpty(serachContent)) {
                // This local variable shadows the field, but both refer to the same et_search
                // view.
                EditText etSearch = (EditText) aq.id(R.id.et_search).text(serachContent).view();
                Editable editable = etSearch.getEditableText();
                // Puts the cursor after the prefilled text, so further typing appends to it.
                Selection.setSelection(editable, editable.length());
                // Simulates the user tapping search, so a search from the home page takes exactly
                // the same validation and request path as a manual one.
                aq.id(R.id.tv_search).view().performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quite:
                this.finish();
                break;
            case R.id.tv_search:
                // The raw text is stored before the blank check, so after a rejected blank search,
                // keywords holds that blank text.
                keywords = etSearch.getText().toString();
                // Example: "   " becomes "" and shows the empty-keyword toast. " yoga  class "
                // passes and is sent as "yogaclass", because whitespace inside the text is removed
                // as well.
                if ("".equals(keywords.replaceAll("\\s", ""))) {
                    ToastTool.showShortMsg(act, "关键字不能为空");
                } else {
                    // 去除关键词中的空白字符
                    keywords = keywords.replaceAll("\\s", "");
                    ajax();
                }
                break;
            // The six "more" cases differ only in the SearchMoreActivity type constant; each
            // passes the current static keywords.
            case R.id.tv_user_more: {
                // 用户更多
                Intent intent = new Intent(act, SearchMoreActivity.class);
                intent.putExtra("keywords", keywords);
                intent.putExtra("type", SearchMoreActivity.TYPE_USER);
                startActivity(intent);
                break;
            }
            case R.id.tv_course_more: {
                // 课程更多
                Intent intent = new Intent(act, SearchMoreActivity.class);
                intent.putExtra("keywords", keywords);
                intent.putExtra("type", SearchMoreActivity.TYPE_COURSE);
                startActivity(intent);
                break;
            }
            case R.id.tv_act_more: {// 活动 更多
                Intent intent = new Intent(act, SearchMoreActivity.class);
                intent.putExtra("keywords", keywords);
                intent.putExtra("type", SearchMoreActivity.TYPE_ACT);
                startActivity(intent);
                break;
            }
            case R.id.tv_group_more: {// 场馆团队更多
                Intent intent = new Intent(act, SearchMoreActivity.class);
                intent.putExtra("keywords", keywords);
                intent.putExtra("type", SearchMoreActivity.TYPE_GROUP);
                startActivity(intent);
                break;
            }
            case R.id.tv_article_more: {
                // 文章更多
                Intent intent = new Intent(act, SearchMoreActivity.class);
                intent.putExtra("keywords", keywords);
                intent.putExtra("type", SearchMoreActivity.TYPE_ARTICLE);
                startActivity(intent);
                break;
            }
            case R.id.tv_zhuanti_more: {
                // 专题更多
                Intent intent = new Intent(act, SearchMoreActivity.class);
                intent.putExtra("keywords", keywords);
                intent.putExtra("type", SearchMoreActivity.TYPE_ZHUANTI);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 联网取数据
     */
    private void ajax() {
        try {
            JSONObject params = new JSONObject();
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            params.put("keyword", keywords);
            HttpUtil.postTaskJson(2, "http://www.fitapp.example/fitapp/restful/look/fuzzySearch", params,
                    new TypeToken<TaskResult<FuzzySearch>>() {
                    }.getType(), new DialogTaskHttpCallback.Build<FuzzySearch>(act).showDialog()
                            .callback(new TaskHttpCallBack<FuzzySearch>() {
                                @Override
                                public void success(int tag, TaskResult<FuzzySearch> json) {
                                    FuzzySearch fSearch = json.body;
                                    // If the request reports failure or has no body, the lists
                                    // keep the previous search's results, and notifyDataChange
                                    // below runs on those unchanged lists.
                                    if (json.isSuccess() && fSearch != null) {
                                        // All six lists are cleared before any are refilled, so
                                        // results from an earlier query never mix with the new
                                        // ones, even for categories the new reply leaves null.
                                        dataUsers.clear();
                                        dataCourse.clear();
                                        dataArticle.clear();
                                        dataZhuanti.clear();
                                        dataAct.clear();
                                        dataActGroup.clear();
                                        ArrayList<NewArticleInfo> articleList = fSearch.articleList;
                                        ArrayList<CourseInfo> courseList = fSearch.courseList;
                                        ArrayList<SuperMember> memberList = fSearch.memberList;
                                        ArrayList<NewArticleInfo> topicList = fSearch.topicList;
                                        {
                                            ArrayList<ActBase> actList = fSearch.exerciseList;
                                            ArrayList<GroupDetailInfo> actGroupList = fSearch.teamList;
                                            // A null or empty category leaves its list empty, and
                                            // notifyDataChange then hides that section.
                                            if (memberList != null && !memberList.isEmpty()) {
                                                dataUsers.addAll(memberList);
                                            }
                                            if (courseList != null && !courseList.isEmpty()) {
                                                dataCourse.addAll(courseList);
                                            }
                                            if (articleList != null && !articleList.isEmpty()) {
                                                dataArticle.addAll(articleList);
                                            }
                                            if (topicList != null && !topicList.isEmpty()) {
                                                dataZhuanti.addAll(topicList);
                                            }

                                            if (actList != null && !actList.isEmpty()) {
                                                dataAct.addAll(actList);
                                            }
                                            if (actGroupList != null && !actGroupList.isEmpty()) {
                                                dataActGroup.addAll(actGroupList);
                                            }
                                            // Adapters are notified only after every list has been
                                            // updated, so each ListView redraws once against the
                                            // final data.
                                            adapterUser.notifyDataSetChanged();
                                            adapterCourse.notifyDataSetChanged();
                                            adapterArticle.notifyDataSetChanged();
                                            adapterZhuanti.notifyDataSetChanged();
                                            adapterAct.notifyDataSetChanged();
                                            adapterActGroup.notifyDataSetChanged();
                                        }

                                    }
                                    // Called on every success callback, whether or not the body
                                    // was usable, so the empty or non-empty layout is always
                                    // re-evaluated.
                                    notifyDataChange();
                                }
                            }).build());
        } catch (JSONException e) {
            // When building the JSON fails, the stack trace is printed and no request is sent, so
            // the screen keeps its current results.
            e.printStackTrace();
        }
    }

    /**
     * If all six lists are empty, shows a toast, the tips and no-data views, and hides the scroll
     * content. Otherwise it shows the scroll content, and for each category shows its title and
     * two dividers when it has results, or hides the title, dividers and "more" link when it is
     * empty.
     */
    private void notifyDataChange() {
        if (dataUsers.isEmpty() && dataCourse.isEmpty() && dataArticle.isEmpty() && dataZhuanti.isEmpty()
                && dataAct.isEmpty()&&dataActGroup.isEmpty()) {
            ToastTool.showShortMsg(act, "没有搜索到相关数据");
            aq.id(R.id.tv_search_list_tips).visible();
            aq.id(R.id.sv_search_content).gone();
            aq.id(R.id.tv_data_none).visible();
        } else {
            aq.id(R.id.tv_search_list_tips).gone();
            aq.id(R.id.sv_search_content).visible();
            aq.id(R.id.tv_data_none).gone();

            if (!dataUsers.isEmpty()) {
                aq.id(R.id.tv_user_title).visible();
                aq.id(R.id.view_deliver_title1).visible();
                aq.id(R.id.view_deliver1).visible();
            } else {
                aq.id(R.id.tv_user_title).gone();
                // An empty category also hides its "more" link here; the size checks further down
                // keep it hidden, since a size of 0 never exceeds the threshold.
                aq.id(R.id.tv_user_more).gone();
                aq.id(R.id.view_deliver_title1).gone();
                aq.id(R.id.view_deliver1).gone();
            }

            if (!dataCourse.isEmpty()) {
                aq.id(R.id.tv_course_title).visible();
                aq.id(R.id.view_deliver_title2).visible();
                aq.id(R.id.view_deliver2).visible();
            } else {
                aq.id(R.id.tv_course_title).gone();
                aq.id(R.id.tv_course_more).gone();
                aq.id(R.id.view_deliver_title2).gone();
                aq.id(R.id.view_deliver2).gone();
            }

            if (!dataArticle.isEmpty()) {
                aq.id(R.id.tv_article_title).visible();
                aq.id(R.id.view_deliver_title3).visible();
                aq.id(R.id.view_deliver3).visible();
            } else {
                aq.id(R.id.tv_article_title).gone();
                aq.id(R.id.tv_article_more).gone();
                aq.id(R.id.view_deliver_title3).gone();
                aq.id(R.id.view_deliver3).gone();
            }

            if (!dataZhuanti.isEmpty()) {
                aq.id(R.id.tv_zhuanti_title).visible();
                aq.id(R.id.view_deliver_title4).visible();
                aq.id(R.id.view_deliver4).visible();
            } else {
                aq.id(R.id.tv_zhuanti_title).gone();
                aq.id(R.id.tv_zhuanti_more).gone();
                aq.id(R.id.view_deliver_title4).gone();
                aq.id(R.id.view_deliver4).gone();
            }
            if (!dataAct.isEmpty()) {// 活动
                aq.id(R.id.tv_act_title).visible();
                aq.id(R.id.view_deliver_act).visible();
                aq.id(R.id.view_deliver_act_2).visible();
            } else {
                aq.id(R.id.tv_act_title).gone();
                aq.id(R.id.tv_act_more).gone();
                aq.id(R.id.view_deliver_act).gone();
                aq.id(R.id.view_deliver_act_2).gone();
            }
            if (!dataActGroup.isEmpty()) {// 场馆团体
                aq.id(R.id.tv_group_title).visible();
                aq.id(R.id.view_deliver_group).visible();
                aq.id(R.id.view_deliver_group_2).visible();
            } else {
                aq.id(R.id.tv_group_title).gone();
                aq.id(R.id.tv_group_more).gone();
                aq.id(R.id.view_deliver_group).gone();
                aq.id(R.id.view_deliver_group_2).gone();
            }
            // 设置more显示
            if (dataUsers.size() > NUMBER_MORE_DEFAULT) {
                // A "more" link is visible only when its category has more than
                // NUMBER_MORE_DEFAULT results. For example, 6 users shows tv_user_more, while
                // exactly 5 hides it. The same rule applies to each block below.
                aq.id(R.id.tv_user_more).visible();
            } else {
                aq.id(R.id.tv_user_more).gone();
            }
            if (dataCourse.size() > NUMBER_MORE_DEFAULT) {
                aq.id(R.id.tv_course_more).visible();
            } else {
                aq.id(R.id.tv_course_more).gone();
            }
            if (dataArticle.size() > NUMBER_MORE_DEFAULT) {
                aq.id(R.id.tv_article_more).visible();
            } else {
                aq.id(R.id.tv_article_more).gone();
            }
            if (dataZhuanti.size() > NUMBER_MORE_DEFAULT) {
                aq.id(R.id.tv_zhuanti_more).visible();
            } else {
                aq.id(R.id.tv_zhuanti_more).gone();
            }
            if (dataAct.size() > NUMBER_MORE_DEFAULT) {
                aq.id(R.id.tv_act_more).visible();
            } else {
                aq.id(R.id.tv_act_more).gone();
            }
            if (dataActGroup.size() > NUMBER_MORE_DEFAULT) {
                aq.id(R.id.tv_group_more).visible();
            } else {
                aq.id(R.id.tv_group_more).gone();
            }
        }
    }

    /**
     * 关注
     */
    public void attention(final SuperMember sMember, final View view) {
        // Toggles follow state for one user. If isAttention is 1 the user is currently followed,
        // so this sends an unfollow with type 1; any other value sends a follow with type 0. desc
        // is always empty.
        try {
            JSONObject obj = new JSONObject();
            obj.put("memberId", UserInfo.getUserInfo().getMemberId());
            obj.put("memberAttenId", sMember.member.memberId);
            obj.put("type", sMember.isAttention == 1 ? 1 : 0);
            obj.put("desc", "");
            if (sMember.isAttention == 1) {
                AttentionUtils.unAttention(act, view, obj, new TaskHttpCallBack<Map<String, Object>>() {

                    @Override
                    public void success(int tag, TaskResult<Map<String, Object>> json) {
                        if (json.isSuccess()) {
                            // The local flag changes only after the server reports success.
                            // Refreshing the adapter then redraws the follow button; on failure
                            // the flag and the button stay as they were.
                            sMember.isAttention = 0;
                            adapterUser.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                AttentionUtils.attention(act, view, obj, new TaskHttpCallBack<Map<String, Object>>() {

                    @Override
                    public void success(int tag, TaskResult<Map<String, Object>> json) {
                        if (json.isSuccess()) {
                            // Marks the user as followed after a successful follow request, so the
                            // next tap on the same button takes the unfollow branch.
                            sMember.isAttention = 1;
                            adapterUser.notifyDataSetChanged();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // A JSON error prints its stack trace and no follow request is sent.
            e.printStackTrace();
        }
    }
}
