/*
 * Binds a list of CircleInfo feed entries to rows that show the poster, the time since posting,
 * text, like and comment counts, and one of three bodies chosen by circleType: an image grid, a
 * course card or a shared article. Each position inflates its row once and keeps it in a cache
 * keyed by position, so later getView calls for that position rebind the same view object. Tapping
 * the like area posts a favour or cancel request. On success it updates both the row and the
 * CircleInfo in the list, then notifies the registered IAdapterOnClickListener. pinluncount lets
 * the host push a new comment count into a row that has already been drawn.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.ImageViewPageDiaryActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.msg.QuanZiPingLunActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ViewTool;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShequAttentionAdapter extends BaseAdapter {

    /**
     * Child views found once when a row is inflated and stored as the row's tag, so rebinding a
     * cached row skips findViewById for these views.
     */
    class ViewHolder {
        ImageView user_head;//人员头像
        ImageView zanImg;//赞图标（图片资源）
        ImageView iv_coach_flag;    //是否为教练；
        ImageView iv_msg_userImg;//人员头像
        TextView textTime;//发帖时间
        TextView zan_my;//赞+1
        TextView text_quanzi_name;//圈子名称
        TextView textName;//人员昵称
        TextView zancount;//赞数量
        TextView pinluncount;
        TextView content;
        TextView text_quanzi_content;
        GridView gridView;
        LinearLayout pinlun;
        RelativeLayout rl_quanzi;
        RelativeLayout rl_zan;
        RelativeLayout rel_course;
    }
    /**
     * Maps a position to that row's comment-count TextView. It is filled on every getView and read
     * by pinluncount, so only positions already shown can be updated there.
     */
    private SparseArray<TextView> sparseArray=new SparseArray<TextView>();
    /**
     * Row cache keyed by position: each position gets its own inflated view, and the convertView
     * passed in by the framework is ignored in favour of this entry. Nothing here clears it, so it
     * grows with the number of distinct positions displayed.
     */
    private SparseArray<View> sparse=new SparseArray<View>();
    private Context context;
    private LayoutInflater inflater;
    private List<CircleInfo> data;
    private IAdapterOnClickListener iAdapterOnClickListener;
    private int colorZaned;
    private int colorZan;
    /**
     * One animation instance shared by every row; it is played on the +1 label after a successful
     * like.
     */
    private Animation alphaAnim;

    public ShequAttentionAdapter(Context context, List<CircleInfo> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        // Sets the static grid width, which is the screen width less 20dp. Because the field is
        // static, the value from the most recently constructed adapter applies to all instances.
        with=MApplication.screenInfo.getWidth()-DensityUtil.dip2px(context, 20);
        colorZaned=context.getResources().getColor(R.color.course_set_text);
        colorZan=context.getResources().getColor(R.color.chat_more_bg);
        // Loaded once with a linear interpolator, so each like replays the same fade at a constant
        // rate.
        alphaAnim= AnimationUtils.loadAnimation(context, R.anim.alpha_zan);
        LinearInterpolator lin = new LinearInterpolator();
        alphaAnim.setInterpolator(lin);

    }
    public void setiAdapterOnClickListener(IAdapterOnClickListener iAdapterOnClickListener) {
        this.iAdapterOnClickListener = iAdapterOnClickListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A missing cache entry means this position has never been drawn, so the row is inflated
        // and its views looked up. Otherwise the row reuses this position's own view, even if the
        // framework passed in a different convertView.
        if(sparse.get(position)==null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout_* attributes on the XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.item_attention_dynamic, null);
            viewHolder.rl_quanzi=(RelativeLayout)convertView.findViewById(R.id.rl_quanzi);
            viewHolder.rel_course=(RelativeLayout)convertView.findViewById(R.id.rel_course);
            viewHolder.gridView = (GridView) convertView.findViewById(R.id.gridView);
            viewHolder.zanImg = (ImageView) convertView.findViewById(R.id.zanImg);
            viewHolder.zancount = (TextView) convertView.findViewById(R.id.zancount);
            viewHolder.user_head=(ImageView) convertView.findViewById(R.id.user_head);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.pinluncount = (TextView) convertView.findViewById(R.id.pinluncount);
            viewHolder.textTime = (TextView) convertView.findViewById(R.id.textTime);
            viewHolder.text_quanzi_name = (TextView) convertView.findViewById(R.id.text_quanzi_name);
            viewHolder.text_quanzi_content = (TextView) convertView.findViewById(R.id.text_quanzi_content);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
            viewHolder.zan_my = (TextView) convertView.findViewById(R.id.zan_my);
            viewHolder.iv_coach_flag = (ImageView) convertView.findViewById(R.id.iv_coach_flag);
            viewHolder.pinlun=(LinearLayout)convertView.findViewById(R.id.pinlun);
            viewHolder.rl_zan=(RelativeLayout)convertView.findViewById(R.id.rl_zan);
            viewHolder.iv_msg_userImg=(ImageView)convertView.findViewById(R.id.iv_msg_userImg);
            convertView.setTag(viewHolder);
            sparse.put(position, convertView);
        }else {
            convertView=sparse.get(position);
            viewHolder=(ViewHolder) convertView.getTag();
        }

        final CircleInfo circleInfo = data.get(position);
        final int circleType = circleInfo.circleType; //动态类型

        //评论
        sparseArray.put(position, viewHolder.pinluncount);
        // Zero comments shows the word 评论 instead of a number; any other count, including a
        // negative one, is printed as is.
        int commentCount=circleInfo.commentCount;
        if(commentCount!=0){
            viewHolder.pinluncount.setText(commentCount+"");
        }else{
            viewHolder.pinluncount.setText("评论");
        }


        //内容
        String content=circleInfo.content;
        // Empty text hides the content view so it takes no space. Non-empty text is converted from
        // full-width to half-width before display.
        if(content.equals("")){
            viewHolder.content.setVisibility(View.GONE);
        }else{
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(toDBC(content));
        }


        //时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createTime must match yyyy-MM-dd HH:mm:ss. Elapsed milliseconds are split into whole
        // days, then leftover hours, then leftover minutes, and only the largest nonzero unit is
        // shown. Example: 26 h 5 min ago gives days 1, so 1天前. 3 h 20 min gives 3小时. 40 s gives
        // minutes 0, so 刚刚. A time 30 min in the future gives minutes −30, which also shows 刚刚.
        Date d1 = null;
        try {
            d1  = df.parse(circleInfo.createTime);
            Date d2 = new Date(System.currentTimeMillis());
            long diff = d2.getTime() - d1.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
            if (days!= 0) {
                viewHolder.textTime.setText(days+"天前");
            }else if(days== 0 && hours!= 0){
                viewHolder.textTime.setText(hours+"小时");
            }else{
               if(minutes>0){
                   viewHolder.textTime.setText(minutes+"分钟");
               }else {
                   viewHolder.textTime.setText("刚刚");
               }
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }


        //赞的数量
        int favourCount = circleInfo.favourCount;
        // Same rule as the comment count: zero shows 赞, any other value shows the number.
        if(favourCount!=0){
            viewHolder.zancount.setText(favourCount+"");
        }else{
            viewHolder.zancount.setText("赞");
        }


        //所发照片
        if(1 == circleType){
            viewHolder.rl_quanzi.setVisibility(View.GONE);
            viewHolder.rel_course.setVisibility(View.GONE);
            viewHolder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去除gridview选择框橙色背景
            final List<ImageURL> imageList = circleInfo.record.imageList;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.gridView.setLayoutParams(params);
            // The position inside this listener is the image index within the grid, not the feed
            // row. The viewer opens at that image with the whole image list and the post text.
            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(context, ImageViewPageDiaryActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("datas", (Serializable)imageList);
                    intent.putExtra("content", circleInfo.content);
                    context.startActivity(intent);
                }
            });
            DiaryImgAdapter diaryImgAdapter=null;
            // Column count and cell width follow the image count. One image uses a single
            // full-width column, two use two columns of with/2, and three or more use three
            // columns of with/3. Example: with 1060 px and 5 images, the grid has 3 columns of 353
            // px cells.
            int iSize=imageList.size();
            if(iSize>0) {
                viewHolder.gridView.setVisibility(View.VISIBLE);
                if (iSize == 1) {
                    viewHolder.gridView.setNumColumns(1);
                    diaryImgAdapter = new DiaryImgAdapter(context, imageList, with);
                }
                if (iSize > 1 && iSize <= 2) {
                    viewHolder.gridView.setNumColumns(2);
                    diaryImgAdapter = new DiaryImgAdapter(context, imageList, with / 2);
                }
                if (iSize >= 3) {
                    viewHolder.gridView.setNumColumns(3);
                    diaryImgAdapter = new DiaryImgAdapter(context, imageList, with / 3);
                }
                viewHolder.gridView.setAdapter(diaryImgAdapter);
            }else{
                viewHolder.gridView.setVisibility(View.GONE);
            }
        }

        //课程
        if( 2== circleInfo.circleType ){
            final CourseInfo course = circleInfo.course;
            viewHolder.rl_quanzi.setVisibility(View.GONE);
            viewHolder.gridView.setVisibility(View.GONE);
            viewHolder.rel_course.setVisibility(View.VISIBLE);
            // With a null course the block is still made visible, but its views are not filled, so
            // they keep their previous or default contents.
            if(course!=null){
                //根据器材类型显示图片
                ImageView image_course_type=(ImageView)convertView.findViewById(R.id.image_course_type);
                ViewTool.setCourseType(course.courseMachine,image_course_type);
                //课程头像
                ImageView head_course=(ImageView)convertView.findViewById(R.id.head_course);
                ImageLoaderUtil.displaySrcImageView(head_course, course.head,R.drawable.icon_def_head);
                //课程文本
                TextView course_text = (TextView)convertView.findViewById(R.id.course_text);
                TextView number = (TextView)convertView.findViewById(R.id.number);
                TextView read = (TextView)convertView.findViewById(R.id.read);
                course_text.setText(course.courseName);
                //课程天数
                int courseDays = course.courseDays;
                // A one-day course is labelled as a single session; otherwise the day count is
                // printed, for example 7 gives 共7天.
                if(courseDays == 1){
                    number.setText("单次训练");
                }else{
                    number.setText("共"+courseDays+"天");
                }
                //课程时长
                int courseLong = course.courseLong;
                // courseLong is in milliseconds and is shown as whole seconds. Example: 95,000
                // becomes 95. A value of 0 clears the time label.
                TextView time = (TextView)convertView.findViewById(R.id.time);
                if(courseLong!=0){
                    int i = courseLong/1000;
                    time.setText(DateTool.second2StandardTime(i));
                }else{
                    time.setText("");
                }
                //课程训练人数
                read.setText(course.courseTrain+"人在练");
                //课程名称
                viewHolder.text_quanzi_content.setText(course.courseName);
                //跳转到课程详情
                viewHolder.rel_course.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,CourseDetailNewActivity.class);
                        intent.putExtra("courseId", course.courseId);
                        context.startActivity(intent);
                    }
                });
            }
        }else if(3 == circleInfo.circleType ){   //分享文章
            final NewArticleInfo article = circleInfo.article;
            viewHolder.rl_quanzi.setVisibility(View.VISIBLE);
            viewHolder.gridView.setVisibility(View.GONE);
            viewHolder.rel_course.setVisibility(View.GONE);
            if(article!=null){
                TextView text_tag_wenzhang = (TextView)convertView.findViewById(R.id.text_tag_wenzhang);
                text_tag_wenzhang.setVisibility(View.VISIBLE);
                viewHolder.text_quanzi_content.setText(article.readName);    //文章标题
                ImageLoaderUtil.displaySrcImageView(viewHolder.user_head, article.head,R.drawable.icon_def_head);//文章头像
                //跳转到文章
                viewHolder.rl_quanzi.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ArticleXiangQingActivity2.class);
                        intent.putExtra("articleId", article.readId);
                        intent.putExtra("coachId", article.coachId);
                        intent.putExtra("imgPath",article.readImage);
                        intent.putExtra("title", article.readName);
                        context.startActivity(intent);
                    }
                });
            }

        }
        // Every row reads the member's nickname and type whatever its circleType, so
        // circleInfo.member is dereferenced for all entries.
        final Member member = circleInfo.member;
        viewHolder.textName.setText(member.nick);
        final int userType = member.userType;
        //非0---教练标志 0---非教练标志
        if(0==userType){
            viewHolder.iv_coach_flag.setVisibility(View.GONE);
        }else{
            viewHolder.iv_coach_flag.setVisibility(View.VISIBLE);
        }

        //头像
        String headurl = member.head;
        // The avatar falls back to icon_def_head. Tapping it opens that member's dynamic page with
        // the member id, user type and an attention flag of 1.
        ImageLoaderUtil.displaySrcImageView(viewHolder.iv_msg_userImg, headurl,R.drawable.icon_def_head);
        //跳转到个人动态
        viewHolder.iv_msg_userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DynamicActivity.class);
                intent.putExtra("memberId", member.memberId);
                intent.putExtra("userType", userType);
                intent.putExtra("attention", "1");
                context.startActivity(intent);
            }
        });

        //赞
        final int isFavour = circleInfo.isFavour;
        // Only 1 (liked) and 0 (not liked) set the icon and count colour; any other value leaves
        // them as last set on this cached row.
        if(1 == isFavour){
            viewHolder.zanImg.setImageResource(R.drawable.icon_dongtai_zan_red);
            viewHolder.zancount.setTextColor(colorZaned);
        }else if(0 == isFavour){
            viewHolder.zanImg.setImageResource(R.drawable.icon_dongtai_zan);
            viewHolder.zancount.setTextColor(colorZan);
        }
        //点击进去评论
        viewHolder.pinlun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, QuanZiPingLunActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("circleInfo", circleInfo);
                context.startActivity(intent);
            }
        });



        // These views are captured as finals so the asynchronous callbacks write to this row. The
        // views stay tied to this position through the cache.
        final  String circleId = circleInfo.circleId;
        final TextView tZancount = viewHolder.zancount;
        final ImageView iZanImg = viewHolder.zanImg;
        final TextView zanMy = viewHolder.zan_my;
        viewHolder.rl_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The liked state is read from the model at click time, not from the value
                // captured at bind time. After a successful toggle, the next tap therefore sends
                // the opposite request.
                final int isFavour = circleInfo.isFavour;
                // Request body: favourValue is the circle id, memberId is the signed-in user and
                // favourType is 0. Both endpoints receive the same body.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("favourValue", circleId);
                    jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
                    jsonObject.put("favourType", 0);

                    // Nothing changes before the server answers. The row and the model are updated
                    // only when json.isSuccess() is true; otherwise both stay as they were.
                    if(1 == isFavour  ){
                        HttpUtil.postTaskJson(0, "http://fitness.example/app/restful/member/cancelFavour",
                                jsonObject,
                                new TypeToken<TaskResult<Map<String, Object>>>() {
                                }.getType(), new TaskHttpCallBack<Map<String, Object>>() {
                            @Override
                            public void success(int tag, TaskResult<Map<String, Object>> json) {
                                if (json.isSuccess()) {
                                    // The new count comes from the model, not from the label.
                                    // Example: favourCount 1 becomes 0, and the label falls back
                                    // to 赞.
                                    final int count = circleInfo.favourCount-1;
                                    if(count>0){
                                        tZancount.setText(count+"");
                                    }else{
                                        tZancount.setText("赞");
                                    }

                                    iZanImg.setImageResource(R.drawable.icon_dongtai_zan);
                                    zanMy.setVisibility(View.GONE);
                                    tZancount.setTextColor(colorZan);

                                    // The model is updated as well, so later binds of this
                                    // position and the next tap see the new state.
                                    circleInfo.isFavour = 0;
                                    circleInfo.favourCount = count;
                                    // The listener is called after each successful toggle, so it
                                    // must be set through setiAdapterOnClickListener before a like
                                    // can be tapped.
                                    iAdapterOnClickListener.guangzhu();
                                }
                            }
                        });
                    }else if( 0 == isFavour){
                        HttpUtil.postTaskJson(0, "http://fitness.example/app/restful/member/memberFavour",
                                jsonObject,
                                new TypeToken<TaskResult<Map<String, Object>>>() {
                                }.getType(), new TaskHttpCallBack<Map<String, Object>>() {
                            @Override
                            public void success(int tag, TaskResult<Map<String, Object>> json) {
                                if (json.isSuccess()) {
                                    // Example: favourCount 4 becomes 5 and the label shows 5. The
                                    // count > 0 test matters only if the stored count was
                                    // negative.
                                    final int count = circleInfo.favourCount+1;
                                    if(count>0){
                                        tZancount.setText(count+"");
                                    }else{
                                        tZancount.setText("赞");
                                    }
                                    iZanImg.setImageResource(R.drawable.icon_dongtai_zan_red);
                                    zanMy.setVisibility(View.VISIBLE);
                                    tZancount.setTextColor(colorZaned);
                                    circleInfo.isFavour = 1;
                                    circleInfo.favourCount = count;

                                    // Clearing first stops any running play of the shared
                                    // animation, so it restarts from the beginning on this label.
                                    zanMy.clearAnimation();
                                    zanMy.startAnimation(alphaAnim);
                                    iAdapterOnClickListener.guangzhu();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        return convertView;
    }

    /**
     * 全角转半角
     */

    public static String toDBC(String input) {

        // Converts full-width characters to half-width. The ideographic space U+3000 becomes an
        // ASCII space, and each char strictly between U+FF00 and U+FF5F is shifted down by 65248
        // (0xFEE0) to its ASCII counterpart, for example U+FF21 'Ａ' becomes 'A'. All other
        // characters are unchanged, and a null input throws on toCharArray.
        char c[] = input.toCharArray();

        for (int i = 0; i < c.length; i++) {

            if (c[i] == '\u3000') {

                c[i] = ' ';

            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }

        }

        String returnString = new String(c);
        return returnString;
    }

    /**
     * Host callbacks. getView calls guangzhu after every successful like or unlike.
     */
    public interface IAdapterOnClickListener {
        void mguangzhu();

        void guangzhu();
    }
    /**
     * Updates the stored comment count and the row's label. The position must already have been
     * bound by getView, because the label comes from sparseArray. Unlike getView, which shows 评论
     * for zero, this writes the number even when it is 0.
     */
    public void pinluncount(int position,int count){
        CircleInfo circleInfo = data.get(position);
        circleInfo.commentCount =count;
        sparseArray.get(position).setText(count+"");
    }

    /**
     * Row content width in pixels, assigned in the constructor and read when sizing image grids
     * and their cells.
     */
    public static int with;

}
