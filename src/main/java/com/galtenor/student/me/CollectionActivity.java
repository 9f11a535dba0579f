/*
 * Hosts a three-page ViewPager of coach, attention and fans lists, each page with a header tab
 * made of a layout, a label and an underline image. initView reads the intent extras, hands
 * fromActivity, teamId and teamName to each fragment, fills the adapter in page order and opens
 * the page chosen by "type". Tab clicks and swipes both end in selectTab, which recolours the
 * tabs. When pages 1 and 2 are selected they get a direct onResume call so they can check the
 * static refresh flags that FansFragment reads.
 */
package com.galtenor.student.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.base.BaseFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的订阅
 */
public class CollectionActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The three arrays, like fragmentsList, are index-aligned: index i in each one belongs to the
     * same page.
     */
    private RelativeLayout[] mRLTabs = new RelativeLayout[3];

    private TextView[] mTabs = new TextView[3];

    private ImageView[] imageTabs = new ImageView[3];

    private ViewPager mPager;

    private ArrayList<Fragment> fragmentsList;

    /**
     * These are loaded in onCreate before initView, because selectTab reads them during initView.
     */
    private int colorWhite, colorHalfWhite;

    private String type;
    private JiaoLianFragment jiaoLianFragment;
    private AttentionFragment attentionFragment;
    private FansFragment fansFragment;
    /**
     * Static, so the flags outlive any one instance; FansFragment.onResume refreshes when either
     * is true and then clears only isRefreshFragment.
     */
    public static boolean isRefreshFragment = false;
    public static boolean isRefreshDongTai = false;
    /**
     * 跳转到这里的activity名字，传给各Fragment用于判断是否发送邀请消息。
     */
    private String fromActivity;
    private String teamId;
    private String teamName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        colorWhite = getResources().getColor(R.color.white);
        colorHalfWhite = getResources().getColor(R.color.half_transparent_white);

        initView();
    }

    private void initView() {
        // 初始化tabs
        imageTabs[0] = (ImageView) findViewById(R.id.tab1b);
        imageTabs[1] = (ImageView) findViewById(R.id.tab2b);
        imageTabs[2] = (ImageView) findViewById(R.id.tab3b);

        findViewById(R.id.image_back).setOnClickListener(this);
        mTabs[0] = (TextView) findViewById(R.id.tab1);
        mTabs[1] = (TextView) findViewById(R.id.tab2);
        mTabs[2] = (TextView) findViewById(R.id.tab3);
        mRLTabs[0] = (RelativeLayout) findViewById(R.id.rl_tab1);
        mRLTabs[1] = (RelativeLayout) findViewById(R.id.rl_tab2);
        mRLTabs[2] = (RelativeLayout) findViewById(R.id.rl_tab3);

        type = getIntent().getStringExtra("type");
        fromActivity = getIntent().getStringExtra("fromActivity");
        teamId = getIntent().getStringExtra("teamId");
        teamName = getIntent().getStringExtra("teamName");
        // Defaulted to an empty string so the fragments can call equals on it; FansFragment
        // compares it to "GroupActivity" on every item tap.
        if (fromActivity == null) {
            fromActivity = "";
        }


        for (int pos = 0; pos < mRLTabs.length; pos++) {
            mRLTabs[pos].setOnClickListener(this);
        }

        // 初始化ViewPager
        mPager = (ViewPager) findViewById(R.id.viewPager);
        // Insertion order is page order: 0 coach, 1 attention, 2 fans, matching the tab indices
        // used in onClick and selectTab.
        fragmentsList = new ArrayList<Fragment>();

        /* 教练Fragment **/
        jiaoLianFragment = new JiaoLianFragment();
        // The setters run before the fragments are attached, so the values are already in place
        // when they build their views.
        jiaoLianFragment.setFromActivity(fromActivity);
        jiaoLianFragment.setTeamId(teamId);
        jiaoLianFragment.setTeamName(teamName);

        /* 关注Fragment **/
        attentionFragment = new AttentionFragment();
        attentionFragment.setFromActivity(fromActivity);
        attentionFragment.setTeamId(teamId);
        attentionFragment.setTeamName(teamName);

        /* 粉丝Fragment **/
        fansFragment = new FansFragment();
        fansFragment.setFromActivity(fromActivity);
        fansFragment.setTeamId(teamId);
        fansFragment.setTeamName(teamName);

        fragmentsList.add(jiaoLianFragment);
        fragmentsList.add(attentionFragment);
        fragmentsList.add(fansFragment);

        mPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));

        // For any value other than "0", "1" or "2", no branch runs, so the pager keeps its default
        // page and selectTab is never called.
        if (type.equals("0")) {
            mTabs[0].setSelected(true);
            mPager.setCurrentItem(0);
            selectTab(0);
        }

        if (type.equals("1")) {
            mTabs[1].setSelected(true);
            mPager.setCurrentItem(1);
            selectTab(1);
        }

        if (type.equals("2")) {
            mTabs[2].setSelected(true);
            mPager.setCurrentItem(2);
            selectTab(2);
        }

        // The listener is registered after the initial setCurrentItem, so opening the start page
        // does not go through onPageSelected or its forced onResume.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back: // 返回
                finish();
                break;

            case R.id.rl_tab1:
                // setCurrentItem also triggers onPageSelected when the page actually changes; the
                // direct selectTab call covers a tap on the page that is already shown.
                mTabs[0].setSelected(true);
                mPager.setCurrentItem(0); // 设置当前要显示的page
                selectTab(0);
                break;

            case R.id.rl_tab2:
                mTabs[1].setSelected(true);
                mPager.setCurrentItem(1); // 设置当前要显示的page
                selectTab(1);
                break;

            case R.id.rl_tab3:
                mTabs[2].setSelected(true);
                mPager.setCurrentItem(2); // 设置当前要显示的page
                selectTab(2);
                break;

            default:
                break;
        }
    }

    /**
     * 设置Tab
     *
     * @param position 选中的tab位置
     */
    private void selectTab(int position) {
        // Only the chosen tab shows its underline and white text; the others hide the underline
        // with GONE and use half-transparent white. For position 1: imageTabs[1] is visible, and
        // imageTabs[0] and [2] are gone.
        for (int pos = 0; pos < mTabs.length; pos++) {
            if (pos == position) {
                imageTabs[pos].setVisibility(View.VISIBLE);
                mTabs[pos].setTextColor(colorWhite);
            } else {
                imageTabs[pos].setVisibility(View.GONE);
                mTabs[pos].setTextColor(colorHalfWhite);
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int postion) {
            selectTab(postion);
            // 第一页不重新刷新
            if (postion != 0) {
                // Pages 1 and 2 get onResume called by hand each time they are selected, so they
                // re-check the refresh flags; page 0 is skipped.
                fragmentsList.get(postion).onResume();
            }
        }
    }
}
