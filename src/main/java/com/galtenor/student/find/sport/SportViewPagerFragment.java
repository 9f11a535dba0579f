/*
 * Shows one carousel advert as a tappable image and, on tap, opens the screen that matches the
 * advert's type, passing ids from the nested object for that type. The advert arrives as the
 * serializable "advert" argument, read in onCreate before onCreateView uses it.
 */
package com.galtenor.student.find.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenor.student.R;
import com.galtenor.student.act.ActDetailActivity;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.BaseAdvertVOList;
import com.galtenor.student.find.article.ArticleListActivity;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.me.BrowserActivity;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ImageLoaderUt;

public class SportViewPagerFragment extends Fragment {

    private BaseAdvertVOList advert;
    private AQuery aq;
    private Activity act;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must carry an "advert" entry, as SportFragmentPagerAdapter.getItem
        // supplies; the activity is cached here for the click handler.
        advert = (BaseAdvertVOList) getArguments().getSerializable("advert");
        act = getActivity();
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the XML root are not applied.
        View view = inflater.inflate(R.layout.sport_viewpager_item, null);
        aq = AQuery.get(view);
        // The first URL is advertImage with a fixed suffix appended; the unchanged advertImage is
        // passed as the next argument, and advert_def_bg as the default drawable.
        ImageLoaderUt.displayImage(true, (ImageView) view.findViewById(R.id.sport_viewpager_image), advert.advertImage + "%3F500", advert.advertImage, R.drawable.advert_def_bg);
        aq.id(R.id.sport_viewpager_image).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Each type reads a different nested object (course, topic, article, member, team
                // or exercise), which must be non-null for that type; type 2 and unknown types do
                // nothing.
                switch (advert.advertType) {
                //促销活动
                case 0:
                    // Type 0 opens the browser with no extras.
                    intent = new Intent(act, BrowserActivity.class);
                    startActivity(intent);
                    break;
                //课程
                case 1:
                    intent = new Intent(act, CourseDetailNewActivity.class);
                    intent.putExtra("courseId", advert.course.courseId);
                    startActivity(intent);
                    break;
                //专题
                case 3:
                    // Topic extras match those that SportFragment.showRecArticleUI sends to the
                    // same screen, including type "1".
                    intent = new Intent(act, ArticleListActivity.class);
                    intent.putExtra("topicId", advert.topic.readId);
                    intent.putExtra("topicImage", advert.topic.readImage);
                    intent.putExtra("topicName", advert.topic.readName);
                    intent.putExtra("topicDesc", advert.topic.readSubTitle);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    break;
                //文章
                case 4:
                    intent = new Intent(act, ArticleXiangQingActivity2.class);
                    intent.putExtra("articleId", advert.article.readId);
                    intent.putExtra("coachId", advert.article.coachId);
                    intent.putExtra("imgPath", advert.article.readImage);
                    intent.putExtra("title", advert.article.readName);
                    startActivity(intent);
                    break;
                //用户
                case 5:
                    // Same rule as the recommended-people row: userType 1 or 2 opens
                    // UserInfoActivity and any other value opens DynamicActivity; userType is sent
                    // as a string.
                    if (advert.member.userType == 1 || advert.member.userType == 2) {
                        intent = new Intent(getActivity(), UserInfoActivity.class);
                    } else {
                        intent = new Intent(getActivity(), DynamicActivity.class);
                    }
                    intent.putExtra("memberId", advert.member.memberId);
                    intent.putExtra("userType", advert.member.userType + "");
                    startActivity(intent);
                    break;
                //小组
                case 6:
                    intent = new Intent(act, GroupActivity.class);
                    intent.putExtra("teamId", advert.team.teamId);
                    startActivity(intent);
                    break;
                //记录
                case 7:
                    intent = new Intent(act, ActDetailActivity.class);
                    // Exercise records are identified by uuid under the same EXTRA_PARAMS_ID key
                    // that the record list uses.
                    intent.putExtra("EXTRA_PARAMS_ID", advert.exercise.uuid);
                    startActivity(intent);
                    break;
                default:
                    break;
                }
            }
        });
        return view;
    }
}
