/*
 * Builds a screen section with an endless advert carousel and its indicator dots, a row of up to
 * four recommended people, and two lists of recommended exercise records and groups. The layout is
 * inflated once and cached. initView wires the lists to their adapters and then starts four
 * independent HTTP requests, whose callbacks fill the shared lists in place and notify the
 * adapters. The carousel is built only after the advert reply arrives, through the handler,
 * because its adapter captures the advert count when it is constructed. Taps on rows, header bars,
 * people and carousel pages open other activities, passing ids as intent extras.
 */
package com.galtenor.student.find.sport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.act.ActAllGroupListActivity;
import com.galtenor.student.act.ActDetailActivity;
import com.galtenor.student.act.AllActListActivity;
import com.galtenor.student.adapter.ActGroupListAdapter;
import com.galtenor.student.adapter.ActListAdapter;
import com.galtenor.student.base.BaseFragment;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.ActBase;
import com.galtenor.student.entity.ActRecListJson;
import com.galtenor.student.entity.BaseAdvertVOList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.MemberSpecial;
import com.galtenor.student.entity.MemberSpecialPager;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.CoachRecActivity;
import com.galtenor.student.find.article.ArticleListActivity;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动
 */
public class SportFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    public static final int CODE_Advert = 1000;
    public static final int CODE_Topic = 1001;
    public static final int CODE_Recommend = 1002;
    /**
     * Root view, inflated once and kept across onCreateView calls so that reattaching the fragment
     * does not rebuild the screen or repeat its requests.
     */
    private View view;
    private AQuery aq;
    /**
     * Advert entries for the carousel; filled only by the advert callback and shared by reference
     * with SportFragmentPagerAdapter.
     */
    private List<BaseAdvertVOList> sports = new ArrayList<BaseAdvertVOList>();
    private LinearLayout hintPointsLayout;
    /**
     * Index of the indicator dot currently enabled; starts at 0 to match the dot that initDatas
     * enables.
     */
    private int previousSelectPosition;
    /**
     * Number of adverts, fixed when the pager is built; used to map the adapter's endless page
     * positions back to a dot index.
     */
    private int length;
    private SportFragmentPagerAdapter adapter;

    private ViewPager mSportViewPager;

    private View view_sport;
    /**
     * A quarter of the screen width, so four recommended people fill one row of ll_weight.
     */
    private int w_4;
    /**
     * Row that holds the recommended people; while it is empty, onClick ignores taps on
     * weightTitle.
     */
    private LinearLayout ll_weight;

    private ListView lvRecActGroup;
    private ListView lvRecAct;

    private ActGroupListAdapter adapterRecGroup;
    private ActListAdapter adapterRecAct;

    /**
     * Backing lists handed to the adapters in initView; the request callbacks change these same
     * instances and then notify the adapters, so reassigning them would detach the adapters.
     */
    private ArrayList<GroupDetailInfo> dataRecActGroup = new ArrayList<GroupDetailInfo>();
    private ArrayList<ActBase> dataRecAct = new ArrayList<ActBase>();

    /**
     * Runs initViewPager when the advert callback posts an empty message, so the pager is built
     * only after sports has been filled.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            initViewPager();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed in onCreate because loadData's callback needs it when sizing each person view.
        w_4 = MApplication.screenInfo.getWidth() / 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("TAG", "ReadFragment_onCreateView");
        // First call only: inflate, bind AQuery and start loading; later calls reuse the cached
        // view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sport, container, false);
            aq = AQuery.get(view);
            initView();
        } else {
            // A cached view still attached to its old parent cannot be returned again, so it is
            // removed from that parent first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index the backing lists directly, so a tapped row maps to the same element the
        // adapter drew.
        if (parent == lvRecActGroup) {

            GroupDetailInfo group = dataRecActGroup.get(position);

            Intent intent = new Intent(act, GroupActivity.class);
            intent.putExtra("teamId", group.teamId);
            startActivity(intent);

        } else if (parent == lvRecAct) {

            ActBase data = dataRecAct.get(position);

            Intent intent = new Intent(act, ActDetailActivity.class);
            intent.putExtra("EXTRA_PARAMS_ID", data.uuid);
            // CLEAR_TOP: if the detail activity is already in the task, the activities above it
            // are closed instead of a new copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void initView() {
        aq.id(R.id.weightTitle).clicked(this);

        aq.id(R.id.rl_act_group_rec).clicked(this);
        aq.id(R.id.rl_act_rec).clicked(this);

        lvRecActGroup = (ListView) aq.findView(R.id.wslv_act_group_rec);
        lvRecAct = (ListView) aq.findView(R.id.wslv_act_rec);

        // Adapters must exist before initRecommend runs, since its callbacks call
        // notifyDataSetChanged on them.
        adapterRecGroup = new ActGroupListAdapter(act, dataRecActGroup);
        lvRecActGroup.setAdapter(adapterRecGroup);

        adapterRecAct = new ActListAdapter(act, dataRecAct);
        lvRecAct.setAdapter(adapterRecAct);

        lvRecActGroup.setOnItemClickListener(this);
        lvRecAct.setOnItemClickListener(this);

        ll_weight = (LinearLayout) view.findViewById(R.id.ll_weight);
        loadData(2, ll_weight, "2");

        initRecommend();
        initAdvert();
    }

    /**
     * Called from the handler once sports holds at least one advert; the adapter reads
     * sports.size() in its constructor, so building it earlier would fix the count at zero.
     */
    private void initViewPager() {
        hintPointsLayout = (LinearLayout) view.findViewById(R.id.hint_points);
        mSportViewPager = (ViewPager) view.findViewById(R.id.sport_viewpager);
        adapter = new SportFragmentPagerAdapter(getChildFragmentManager(), sports);
        mSportViewPager.setAdapter(adapter);
        mSportViewPager.setOnPageChangeListener(this);
        // onPageSelected takes positions modulo length; initAdvert posts the message only for a
        // non-empty list, so length is at least 1 here.
        length = sports.size();
        initDatas();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_act_group_rec: {
                // Each header opens its full list only after its section has loaded at least one
                // item.
                if (dataRecActGroup.size() > 0) {
                    Intent intent = new Intent(act, ActAllGroupListActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.id.rl_act_rec: {
                if (dataRecAct.size() > 0) {
                    Intent intent = new Intent(act, AllActListActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.id.weightTitle: {
                if (ll_weight.getChildCount() > 0) {
                    Intent intent = new Intent(act, CoachRecActivity.class);
                    Bundle bundle = new Bundle();
                    // The bundle value 2 matches the specialType "2" that loadData sends for this
                    // row.
                    intent.putExtra("extraType", CoachRecActivity.EXTRA_TYPE_REC);
                    bundle.putInt("extraParams1", 2);
                    intent.putExtra("extraParams", bundle);
                    startActivity(intent);
                }
            }
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Turns off the old dot and lights the one for this page; e.g. with 3 adverts, page 31
        // lights dot 31 % 3 = 1, which becomes previousSelectPosition.
        hintPointsLayout.getChildAt(previousSelectPosition).setEnabled(false);
        hintPointsLayout.getChildAt(position % length).setEnabled(true);

        previousSelectPosition = position % length;
    }

    /**
     * 初始化广告
     */
    public void initAdvert() {

        try {
            JSONObject json = new JSONObject();
            json.put("versionType", "1");

            HttpUtil.postTaskJson(4, "http://api.example/app/restful/look/advertList2", json,
                    new TypeToken<TaskResult<List<BaseAdvertVOList>>>() {
                    }.getType(),
                    new DialogTaskHttpCallback.Build<List<BaseAdvertVOList>>(act).showDialog()

                            .callback(new TaskHttpCallBack<List<BaseAdvertVOList>>() {
                                @Override
                                public void success(int tag, TaskResult<List<BaseAdvertVOList>> json) {
                                    if (json.isSuccess() && json.body != null) {

                                        // Gson deserializes a List into an ArrayList, which this
                                        // cast relies on.
                                        ArrayList<BaseAdvertVOList> js = (ArrayList<BaseAdvertVOList>) json.body;
                                        // 广告轮播
                                        if (js != null && !js.isEmpty()) {
                                            // Appended rather than replaced; the message then
                                            // builds the pager from the filled list.
                                            sports.addAll(js);
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                }

                            }).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one indicator dot per advert and starts the pager deep inside its endless range.
     */
    public void initDatas() {
        for (int i = 0; i < length; i++) {
            view_sport = new View(act);
            // 设置point背景为selector
            view_sport.setBackground(getResources().getDrawable(R.drawable.point_background));
            // Dot size and margin are raw pixels: 20 by 20, with 5 px on the left.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.leftMargin = 5;
            view_sport.setLayoutParams(lp);
            // All dots start disabled, so only dot 0, enabled below, is lit.
            view_sport.setEnabled(false);
            hintPointsLayout.addView(view_sport);
        }
        hintPointsLayout.getChildAt(0).setEnabled(true);
        // Starting at length * 10 leaves pages to swipe back to; e.g. 3 adverts gives page 30, and
        // 30 % 3 = 0 shows the first advert, matching dot 0.
        mSportViewPager.setCurrentItem(length * 10);
    }

    /**
     * Fetches the first page of up to 5 specials of the given type for the current member and adds
     * a view to views for each of the first four.
     */
    private void loadData(final int flag, final LinearLayout views, String type) {

        try {
            JSONObject params = new JSONObject();
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            params.put("specialType", type);
            params.put("pageIndex", 1);
            params.put("pageSize", 5);
            params.put("versionType", "1");

            HttpUtil.postTaskJson(0, "http://api.example/app/restful/look/specialPager", params,
                    new TypeToken<TaskResult<MemberSpecialPager>>() {
                    }.getType(), new TaskHttpCallBack<MemberSpecialPager>() {

                        @Override
                        public void success(int tag, TaskResult<MemberSpecialPager> json) {

                            if (json.isSuccess() && json.body != null) {
                                List<MemberSpecial> js = json.body.datas;
                                if (js != null && !js.isEmpty()) {
                                    // At most four, since each view is w_4 wide; e.g. 5 results
                                    // still give 4 views.
                                    int size = Math.min(js.size(), 4);
                                    for (int i = 0; i < size; i++) {
                                        final MemberSpecial obj = js.get(i);
                                        View root = LayoutInflater.from(act).inflate(R.layout.item_find_rec_coach, null);
                                        LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(w_4, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        root.setLayoutParams(_params);
                                        ImageView ivHead = (ImageView) root.findViewById(R.id.civ_head);
                                        ImageView ivCoachSign = (ImageView) root.findViewById(R.id.iv_coach_sign);
                                        TextView tvNick = (TextView) root.findViewById(R.id.tv_nick);
                                        TextView tvAttentionNum = (TextView) root.findViewById(R.id.tv_attention_num);

                                        // userType 0 hides the sign but keeps its space, because
                                        // INVISIBLE is used rather than GONE.
                                        ivCoachSign.setVisibility(obj.userType == 0 ? View.INVISIBLE : View.VISIBLE);
                                        // Concatenating with an empty string shows a null nick as
                                        // the text null instead of failing.
                                        tvNick.setText(obj.nick + "");
                                        tvAttentionNum.setText(obj.fansCount + "人关注");

                                        ImageLoaderUt.displayImage(true, ivHead, obj.head, null, R.drawable.img_default_user);
                                        root.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent;
                                                // userType 1 or 2 opens UserInfoActivity and any
                                                // other value opens DynamicActivity; userType is
                                                // sent as a string.
                                                if (obj.userType == 1 || obj.userType == 2) {
                                                    intent = new Intent(act, UserInfoActivity.class);
                                                } else {
                                                    intent = new Intent(act, DynamicActivity.class);
                                                }
                                                intent.putExtra("memberId", obj.memberId);
                                                intent.putExtra("userType", "" + obj.userType);
                                                startActivity(intent);
                                            }
                                        });

                                        views.addView(root);
                                    }
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two independent requests, for recommended exercise records and recommended groups; each has
     * its own try block, so an exception while building one does not stop the other.
     */
    private void initRecommend() {
        // 运动推荐
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageIndex", 1);
            // Page size 100 with pageIndex 1 asks for the recommendation in a single page.
            jsonObject.put("pageSize", 100);

            HttpUtil.postTaskJson(4,
                    "http://api.example/app/v2/exercise/topExerciseList", jsonObject
                    , new TypeToken<TaskResult<ActRecListJson>>() {
                    }.getType(), new DialogTaskHttpCallback.Build<ActRecListJson>(act)
                            .callback(new TaskHttpCallBack<ActRecListJson>() {
                                @Override
                                public void success(int tag, TaskResult<ActRecListJson> json) {
                                    if (json != null && json.isSuccess() && json.body != null) {
                                        ArrayList<ActBase> datas = json.body.datas;
                                        // An empty reply leaves the previous records in place;
                                        // only a non-empty one replaces them.
                                        if (!datas.isEmpty()) {
                                            dataRecAct.clear();
                                            dataRecAct.addAll(datas);

                                            adapterRecAct.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }).build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 小组推荐 无需分页
        try {
            JSONObject mParams = new JSONObject();
            mParams.put("memberId", UserInfo.getUserInfo().getMemberId());

            HttpUtil.postTaskJson(10,
                    "http://api.example/app/v2/infor/teamRecommendList", mParams,
                    new TypeToken<TaskResult<ArrayList<GroupDetailInfo>>>() {
                    }.getType(), new DialogTaskHttpCallback.Build<ArrayList<GroupDetailInfo>>(act)
                    .callback(new TaskHttpCallBack<ArrayList<GroupDetailInfo>>() {
                        @Override
                        public void success(int tag, TaskResult<ArrayList<GroupDetailInfo>> json) {

                            if (json != null && json.isSuccess() && json.body != null) {
                                // Groups are appended without clearing, so each successful reply
                                // adds to what is shown.
                                dataRecActGroup.addAll(json.body);

                                adapterRecGroup.notifyDataSetChanged();
                            }
                        }
                    }).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the course card already in the layout from item and makes it visible; tapping its
     * background opens the course detail.
     */
    private void showRecCourseUI(final CourseInfo item) {
        View itemView = aq.findView(R.id.item_course_manage_list);
        itemView.setVisibility(View.VISIBLE);
        ImageView ivUserHead = (ImageView) itemView.findViewById(R.id.iv_user_head);
        ImageView ivCoachSign = (ImageView) itemView.findViewById(R.id.iv_coach_sign);
        ImageView ivBg = (ImageView) itemView.findViewById(R.id.iv_bg);
        ImageView ivTypeSign = (ImageView) itemView.findViewById(R.id.iv_type_sign);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        TextView tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
        TextView tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        TextView tvReadCount = (TextView) itemView.findViewById(R.id.tv_read_count);

        if (item.courseName != null) {
            tvTitle.setText(item.courseName);
        }

        tvReadCount.setText(item.courseTrain + "人在练");

        // courseDays 1 shows a single-training label; any other value shows a total-days label,
        // e.g. 7 gives 共7天.
        if (item.courseDays == 1) {
            tvNumber.setText("单次训练");
        } else {
            tvNumber.setText("共" + item.courseDays + "天");
        }

        // courseLong is divided by 1000 before being passed on as seconds, e.g. 90000 becomes 90;
        // a zero value leaves the time text untouched.
        if (item.courseLong != 0) {

            int parseInt = item.courseLong;
            int seconds = parseInt / 1000;
            tvTime.setText(DateTool.second2StandardTime(seconds));
        }

        if (!TextUtils.isEmpty(item.head)) {
            ImageLoaderUtil.displaySrcImageView(ivUserHead, item.head, R.drawable.icon_def_head);
        } else {
            ivUserHead.setImageResource(R.drawable.icon_def_head);
        }

        int[] screens = ComUtils.getScree(act);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // The card height is 165/360 of the first value returned by ComUtils.getScree; e.g. 1080
        // gives 1080 * 165 / 360 = 495.
        params.height = screens[0] * 165 / 360;

        ImageLoaderUtil.displaySrcImageView(ivBg, item.courseImage, R.drawable.bg_train_add);

        ivBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, CourseDetailNewActivity.class);
                intent.putExtra("courseId", item.courseId);
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the topic header from channel and sizes its image to the screen width at a 54:25
     * ratio; e.g. width 1080 gives height 500.
     */
    private void showRecArticleUI(final NewArticleInfo channel) {

        aq.id(R.id.title2).text(channel.readName);
        aq.id(R.id.titleDesc).text(channel.readSubTitle);

        ImageView iv_zhuanti = (ImageView) view.findViewById(R.id.iv_zhuanti);
        int width3 = MApplication.screenInfo.getWidth();
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(width3, width3 * 25 / 54);
        iv_zhuanti.setLayoutParams(rparams);

        ImageLoaderUt.displayImage(true, iv_zhuanti, channel.readImage, "", R.drawable.bg_def_course);

        // Opens the topic's article list with the same extras the carousel sends for a topic
        // advert.
        iv_zhuanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, ArticleListActivity.class);
                intent.putExtra("topicId", channel.readId);
                intent.putExtra("topicImage", channel.readImage);
                intent.putExtra("topicName", channel.readName);
                intent.putExtra("topicDesc", channel.readSubTitle);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
    }
}
