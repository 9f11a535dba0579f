/*
 * Binds course and article data into caller-supplied view holders for list rows and pages.
 * showCourse chooses between a placeholder view and the course card, looks up the card's child
 * views into ViewHolderCourse and sizes the card from the screen values. It then fills text,
 * images and badges, and uses UITypeFrom to choose the count text and click action. showArticle
 * does the same for ViewHodlerArticle with NewArticleInfo and opens the article screen on click.
 * Both methods expect the caller to have set the root views in the holder before the call.
 */
package com.galtenor.student.util.su;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.LevelStartView;

public class ViewShowUtils {

    /**
     * 课程的展现 : 处理courseData有可能为空的情况， courseData空表示没有数据'
     *
     * @param layoutParamsType FrameLayout.LayoutParams  AbsListView.LayoutParams RelativeLayout.LayoutParams LinearLayout.LayoutParams
     */
    public static void showCourse(LayoutParamsType layoutParamsType, final ViewHolderCourse vh, final Context ctx, final CourseInfo data, CourseCompleteList complete, UITypeFrom from) {
        // The placeholder is used only when the holder has one and the course is missing or has
        // status 3; without a placeholder view, a null course still takes the card branch below
        // and gets an empty, sized card.
        if (vh.viewRootNotCourse != null && (data == null || data.status == 3)) {
            vh.viewRootCourse.setVisibility(View.GONE);
            vh.viewRootNotCourse.setVisibility(View.VISIBLE);
            vh.viewRootNotCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastTool.showShortMsg(ctx, "该信息已被删除");
                }
            });
        } else {
            if (vh.viewRootNotCourse != null) vh.viewRootNotCourse.setVisibility(View.GONE);
            vh.viewRootCourse.setVisibility(View.VISIBLE);
            // Child views are looked up again on each bind, so the caller only needs to set the
            // root views in the holder.
            vh.textView1 = (TextView) vh.viewRootCourse.findViewById(R.id.textview1);
            vh.textView3 = (TextView) vh.viewRootCourse.findViewById(R.id.textview3);
            vh.textView4 = (TextView) vh.viewRootCourse.findViewById(R.id.textview4);
            vh.textView5 = (TextView) vh.viewRootCourse.findViewById(R.id.textview5);
            vh.tv_sign1 = (TextView) vh.viewRootCourse.findViewById(R.id.tv_sign1);
            vh.iv_head = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_head);
            vh.iv_sign2 = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_sign2);
            vh.iv_sign3 = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_sign3);
            vh.iv_bg = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_bg);
            vh.lsvView = (LevelStartView) vh.viewRootCourse.findViewById(R.id.levelStartView);
            vh.viewRootCourse.setVisibility(View.VISIBLE);

            if (data == null) {
                int[] scree = ComUtils.getScree(ctx);
                ViewGroup.LayoutParams params = null;
                // The cast assumes the root's current params are of the type named by
                // layoutParamsType; when there are none, new params of that type are made with
                // width MATCH_PARENT (-1) and height WRAP_CONTENT (-2) before the height is
                // replaced.
                switch (layoutParamsType) {
                    case AbsListView:
                        params = (AbsListView.LayoutParams) vh.viewRootCourse.getLayoutParams();
                        if (params == null) params = new AbsListView.LayoutParams(-1, -2);
                        break;
                    case RelativeLayout:
                        params = (RelativeLayout.LayoutParams) vh.viewRootCourse.getLayoutParams();
                        if (params == null) params = new RelativeLayout.LayoutParams(-1, -2);
                        break;
                    case LinearLayout:
                        params = (LinearLayout.LayoutParams) vh.viewRootCourse.getLayoutParams();
                        if (params == null) params = new LinearLayout.LayoutParams(-1, -2);
                        break;
                    case FrameLayout:
                        params = (FrameLayout.LayoutParams) vh.viewRootCourse.getLayoutParams();
                        if (params == null) params = new FrameLayout.LayoutParams(-1, -2);
                        break;
                }
                // Height follows scree[0] at a 165/360 ratio, e.g. 1080 gives 1080 * 165 / 360 =
                // 495.
                params.height = scree[0] * 165 / 360;//这个要改 否则会有间隙
                vh.viewRootCourse.setLayoutParams(params);
                // The empty card takes no clicks.
                vh.viewRootCourse.setOnClickListener(null);
            } else {
                vh.textView1.setText(data.courseName);
                if (data.courseName.equals("瘦腰运动")) {
                    String hickey = data.courseHickey;
                    Log.d("hickey", "" + hickey);
                }
                // Equipment text: "a/b/c/d" splits into 4 parts and shows 多个器械, "a/b/c" is shown
                // as it is, and an empty value shows 无器械.
                if (!TextUtils.isEmpty(data.courseHickey)) {
                    String[] split = data.courseHickey.split("/");
                    if (split.length > 3) {
                        vh.textView3.setText("多个器械");
                    } else {
                        vh.textView3.setText(data.courseHickey);
                    }
                } else {
                    vh.textView3.setText("无器械");
                }
                vh.lsvView.markSelect(data.courseDiff);
                // courseLong is divided by 1000 before formatting, so 90000 becomes 90. When it is
                // 0, textView4 is cleared; iv_head falls back to the default head when head is
                // empty.
                if (data.courseLong != 0)
                    vh.textView4.setText(DateTool.second2StandardTime(data.courseLong / 1000));
                else
                    vh.textView4.setText("");
                if (!TextUtils.isEmpty(data.head))
                    ImageLoaderUtil.displaySrcImageView(vh.iv_head, data.head, R.drawable.icon_def_head);
                else
                    vh.iv_head.setImageResource(R.drawable.icon_def_head);

                // A joined course shows 已加入 with no background; otherwise a new course shows only
                // the badge image and the rest show nothing. The MyCourseList case below sets this
                // view again.
                if (data.isJoin == 1) {
                    vh.tv_sign1.setBackground(null);
                    vh.tv_sign1.setText("已加入");
                } else {
                    if (data.isNew == 1) {
                        vh.tv_sign1.setBackgroundResource(R.drawable.icon_course_new);
                        vh.tv_sign1.setText("");
                    } else {
                        vh.tv_sign1.setBackground(null);
                        vh.tv_sign1.setText("");
                    }
                }
                int[] scree = ComUtils.getScree(ctx);
                ViewGroup.LayoutParams params = null;
                switch (layoutParamsType) {
                    case AbsListView:
                        params = (AbsListView.LayoutParams) vh.viewRootCourse.getLayoutParams();
                        if (params == null) params = new AbsListView.LayoutParams(-1, -2);
                        break;
                    case RelativeLayout:
                        params = (RelativeLayout.LayoutParams) vh.viewRootCourse.getLayoutParams();
                        if (params == null) params = new RelativeLayout.LayoutParams(-1, -2);
                        break;
                    case LinearLayout:
                        params = (LinearLayout.LayoutParams) vh.viewRootCourse.getLayoutParams();
                        if (params == null) params = new LinearLayout.LayoutParams(-1, -2);
                        break;
                    case FrameLayout:
                        params = (FrameLayout.LayoutParams) vh.viewRootCourse.getLayoutParams();
                        if (params == null) params = new FrameLayout.LayoutParams(-1, -2);
                        break;
                }
                // Same sizing as the empty card, so filled and empty cards line up at one height.
                params.height = scree[0] * 165 / 360;
                //这个要改 否则会有间隙
                vh.viewRootCourse.setLayoutParams(params);
                ImageLoaderUtil.displaySrcImageView(vh.iv_bg, data.courseImage, R.drawable.bg_train_add);
                // The source screen decides the count text and whether the card opens the course
                // detail.
                switch (from) {
                    case Univer:
                        vh.textView5.setText(data.courseRead + "人参加");
                        vh.viewRootCourse.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Status 3 is checked again at click time; with no placeholder
                                // view, a status-3 course is drawn here and a click only shows the
                                // deleted message.
                                if (3 != data.status) {
                                    Intent intent = new Intent(ctx, CourseDetailNewActivity.class);
                                    intent.putExtra("courseId", data.courseId);
                                    ctx.startActivity(intent);
                                } else {
                                    ToastTool.showShortMsg(ctx, "该信息已被删除");
                                }
                            }
                        });
                        break;
                    case MyCourseList:

                        // Resets tv_sign1 from isNew alone, so the 已加入 label set above is replaced
                        // in this list.
                        if (data.isNew == 1) {
                            vh.tv_sign1.setBackgroundResource(R.drawable.icon_course_new);
                            vh.tv_sign1.setText("");
                        } else {
                            vh.tv_sign1.setBackground(null);
                            vh.tv_sign1.setText("");
                        }
                        // With completion data, a count of 0 shows 未开始训练 and 5 shows 已训练5次;
                        // without it the participant count is shown.
                        if (complete == null) {
                            vh.textView5.setText(data.courseRead + "人参加");
                        } else {
                            vh.textView5.setText(complete.completeCount == 0 ? "未开始训练" : "已训练" + complete.completeCount + "次");
                        }
                        // This case sets no click listener on the card.
                        break;
                    case PersonalMainPage:
                        if (complete == null) {
                            vh.textView5.setText(data.courseRead + "人参加");
                        } else {
                            vh.textView5.setText(complete.completeCount == 0 ? "未开始训练" : "已训练" + complete.completeCount + "次");
                        }
                        vh.viewRootCourse.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (3 != data.status) {
                                    Intent intent = new Intent(ctx, CourseDetailNewActivity.class);
                                    intent.putExtra("courseId", data.courseId);
                                    ctx.startActivity(intent);
                                } else {
                                    ToastTool.showShortMsg(ctx, "该信息已被删除");
                                }
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Names the LayoutParams subclass that showCourse casts to and creates for the card root,
     * which must match the card's parent container.
     */
    public enum LayoutParamsType {
        FrameLayout, AbsListView, RelativeLayout, LinearLayout
    }

    /**
     * Selects the count text shown on the card and whether a click opens the course detail.
     */
    public enum UITypeFrom {
        MyCourseList,//我的训练
        PersonalMainPage,//个人主页
        Univer//基础课程
    }

    /**
     * 文章的展现
     *
     * @param vh
     * @param data
     */
    public static void showArticle(ViewHodlerArticle vh, final Context ctx, final NewArticleInfo data) {
        // Child views are found and the sign label made visible before the null check, so this
        // happens even when the placeholder is shown.
        vh.iv_pic = (ImageView) vh.viewRootArticle.findViewById(R.id.iv_pic);
        vh.tv_name = (TextView) vh.viewRootArticle.findViewById(R.id.tv_name);
        vh.tv_title = (TextView) vh.viewRootArticle.findViewById(R.id.tv_title);
        vh.tv_sign_article = (TextView) vh.viewRootArticle.findViewById(R.id.tv_sign_article);
        vh.tv_sign_article.setVisibility(View.VISIBLE);
        // data must be non-null unless the holder has a placeholder view, since the branch below
        // reads its fields.
        if (vh.viewRootNotArticle != null && data == null) {
            vh.viewRootArticle.setVisibility(View.GONE);
            vh.viewRootNotArticle.setVisibility(View.VISIBLE);
            vh.viewRootNotArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastTool.showShortMsg(ctx, "该信息已被删除");
                }
            });
        } else {
            if (vh.viewRootNotArticle != null) vh.viewRootNotArticle.setVisibility(View.GONE);
            vh.viewRootArticle.setVisibility(View.VISIBLE);
            vh.tv_name.setText(data.author);
            vh.tv_title.setText("" + data.readName);
            if (!TextUtils.isEmpty(data.readImage)) {
                // The loaded bitmap passes through ImageTool.ImageCrop before it is set;
                // icon_def_head is the fallback resource.
                ImageLoaderUt.displayImage(true, vh.iv_pic, data.readImage, null, R.drawable.icon_def_head, new ImageLoaderUt.Process() {
                    @Override
                    public void process(String imageUri, View view, Bitmap loadedImage) {
                        Bitmap bitmap = ImageTool.ImageCrop(loadedImage);
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                });
            } else {
                // With no image URL, the drawable is cleared and the default head is set as the
                // background instead.
                vh.iv_pic.setImageDrawable(null);
                vh.iv_pic.setBackgroundResource(R.drawable.icon_def_head);
            }
            vh.viewRootArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the article id, coach id, image path and title to the detail screen.
                    Intent intent = new Intent(ctx, ArticleXiangQingActivity2.class);
                    intent.putExtra("articleId", data.readId);
                    intent.putExtra("coachId", data.coachId);
                    intent.putExtra("imgPath", data.readImage);
                    intent.putExtra("title", data.readName);
                    ctx.startActivity(intent);
                }
            });
        }
    }

    /**
     * The caller sets viewRootCourse and, if a deleted placeholder is wanted, viewRootNotCourse;
     * showCourse fills every other field.
     */
    public static class ViewHolderCourse {
        public View viewRootCourse, viewRootNotCourse;
        public TextView textView1;
        public TextView textView3;
        public TextView textView4;
        public TextView textView5;
        public TextView tv_sign1;
        public ImageView iv_head;
        public ImageView iv_sign2;
        public ImageView iv_sign3;
        public ImageView iv_bg;
        public LevelStartView lsvView;
    }

    /**
     * The caller sets viewRootArticle and optionally viewRootNotArticle; showArticle fills the
     * child view fields.
     */
    public static class ViewHodlerArticle {
        public View viewRootArticle, viewRootNotArticle;
        public ImageView iv_pic;
        public TextView tv_name;
        public TextView tv_title;
        public TextView tv_sign_article;
    }
}
