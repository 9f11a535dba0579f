/*
 * Binds a feed of CircleRec posts to list rows using four layouts: picture grid, course card,
 * article card and a plain layout chosen by CircleInfo.circleType. getView inflates a layout for
 * the row's view type, caches its child views in a ViewHolder kept as the view's tag, and then
 * fills it. It fills the shared header and footer first, then the part for that type. The footer's
 * comment and like controls open CommentMainActivity or call ZanUtils. A successful like or unlike
 * changes the CircleInfo in place and posts a PushEvent on EventBus.
 * setListViewHeightBasedOnChildren is a separate static helper that sizes a ListView to the full
 * height of its rows.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.ImageViewPageDiaryActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CircleRec;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.msg.CommentMainActivity;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.util.su.ZanUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Desc:发现页面动态信息Adapter
 */
public class FindDynamicAdapter extends BaseAdapter {
    /**
     * Desc:注册UI布局变化的观察对象类 <br>
     */
    private DataSetObserver layoutObserver;
    private AdapterOnItemClickListener mOnItemClickListener;
    /**
     * Like-count text colours, read once in the constructor: favorColor when isFavour is 1,
     * unFavorColor in every other case, including rows without a CircleInfo.
     */
    private int favorColor,unFavorColor;
    /**
     * Backing rows, which may be null. getCount treats null as an empty list, but getItem and
     * getView index into it directly, so they are only reached for positions below getCount.
     */
    private List<CircleRec> data;
    private Context ctx;
    private LayoutInflater inflater;
    public boolean isEditting;
    /**
     * Static and shared by every instance, so the last adapter built sets it for all of them. It
     * is the screen width minus 20dp converted to pixels, and the picture grid splits it across
     * its columns.
     */
    public static int with;//图片宽度
    public static final int TYPE_COURSE =1; //课程体系
    public static final int TYPE_ARTICLE =2; //文章体系
    public static final int TYPE_PIC =0;//图片
    public static final int TYPE_DEF =3;//默认
    public static final int TYPE_SUM = 4;//综合
    //所有图片的不同布局类型，标识动态的信息的类型，全部图片或者含有“课程体系”或者“文章体系”的动态
    public static final int[] TYPES = {TYPE_PIC,TYPE_COURSE,TYPE_ARTICLE,TYPE_DEF,TYPE_DEF};

    /**
     * Stores the given list as the backing data in place of the old one, then asks the attached
     * views to rebind. Passing null makes getCount return 0.
     */
    public void nofity(ArrayList<CircleRec> data){
        this.data = data;
        this.notifyDataSetChanged();
    }

    public void registerLayoutObserver(DataSetObserver observer) {
        layoutObserver = observer;
    }

    /**
     * Measures every row with measure(0,0), which uses unspecified size specs, and sums the
     * heights. It then adds one divider between each pair of rows. For example, three rows of
     * 100px with 2px dividers give 300 + 2*2 = 304px. It does nothing when the ListView has no
     * adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView){
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for(int i = 0; i < len; i++){
            // Calls getView with no view to reuse, so each row is inflated and bound afresh just
            // to be measured.
            View listItem = listAdapter.getView(i,null,listView);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight()*Math.max(0, listAdapter.getCount()-1));
        listView.setLayoutParams(params);
    }

    public void setOnItemClickListener(AdapterOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public FindDynamicAdapter(Context context, List<CircleRec> data) {
        super();
        ctx = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.unFavorColor = context.getResources().getColor(R.color.chat_more_bg);
        this.favorColor = context.getResources().getColor(R.color.course_set_text);
        // Example: on a screen 1080px wide where 20dp is 60px, with becomes 1020. Grid cells are
        // then 1020, 510 or 340px wide for one, two or three columns.
        with = (MApplication.screenInfo.getWidth() - DensityUtil.dip2px(context, 20.0F));
    }

    /*返回所有的layout的数量;*/
    @Override
    public int getViewTypeCount() {
        // TYPE_SUM (4) is a count of types, not a type itself. getItemViewType must therefore
        // return a value from 0 to 3, or ListView's view recycling breaks.
        return TYPE_SUM;
    }

    /*返回position位置序列的Type; */
    @Override
    public int getItemViewType(int position) {
        // Rows without a CircleInfo use the plain layout. Otherwise circleType 1 picks pictures, 2
        // picks course and 3 picks article, and any other value falls back to the plain layout.
        CircleRec item = data.get(position);
        CircleInfo itemData = item.circle;
        int type = TYPE_DEF;
        if(itemData==null){
            return TYPES[TYPE_DEF];
        }
        switch(itemData.circleType){
            case 1:type = TYPE_PIC;break;
            case 2:type = TYPE_COURSE;break;
            case 3:type = TYPE_ARTICLE;break;
            default:type=TYPE_DEF;break;
        }
        // The first four entries of TYPES equal their index, so this lookup returns the chosen
        // type unchanged, always within the 0 to 3 range declared above.
        return TYPES[type];
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The first switch picks the layout only when a new view is needed. The second switch
        // binds data on every call, since recycled views still show the previous row.
        final CircleRec item = data.get(position);
        final CircleInfo itemData = item.circle;
        View myChatV;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            switch(getItemViewType(position)){
                case TYPE_COURSE: myChatV = inflater.inflate(R.layout.item_dynamic_new_type_course, null); attachViewHolder(myChatV, holder, TYPE_COURSE);break;
                case TYPE_ARTICLE: myChatV = inflater.inflate(R.layout.item_dynamic_new_type_article, null); attachViewHolder(myChatV, holder, TYPE_ARTICLE);break;
                case TYPE_DEF: myChatV = inflater.inflate(R.layout.item_dynamic_new_type_def, null); attachViewHolder(myChatV, holder, TYPE_DEF);break;
                // Type 0 (pictures) is handled by the default branch, so any type not listed
                // explicitly also gets the picture layout.
                default: myChatV = inflater.inflate(R.layout.item_dynamic_new_type_pic, null); attachViewHolder(myChatV, holder, TYPE_PIC);break;
            }
            convertView = myChatV;
        } else {
            // A recycled view always comes from a row of the same view type, so its tagged holder
            // has the same type-specific fields filled in.
            holder = (ViewHolder) convertView.getTag();
        }
        switch(getItemViewType(position)){
            case TYPE_PIC:
                showDynamicBaseUI(item, holder, convertView , position);
                if (null != itemData) {
                    showDynamicPicUI(itemData, holder);
                }
                break;
            case TYPE_ARTICLE:
                showDynamicBaseUI(item, holder, convertView , position);
                if (null != itemData) {
                    showDynamicArticleUI(itemData, holder);
                }
                break;
            case TYPE_COURSE:
                showDynamicBaseUI(item, holder, convertView , position);
                if (null != itemData) {
                    // A course row whose CircleInfo has no course gets only the shared header and
                    // footer; its course area keeps whatever it showed before.
                    if(itemData.course!=null){
                        showDynamicCourseUI(itemData.course, holder);
                    }
                }
                break;
            case TYPE_DEF:
                showDynamicBaseUI(item, holder, convertView , position);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Every layout must contain the shared header and footer ids found first, because
     * showDynamicBaseUI uses them for every type. Type-specific views are looked up only for
     * picture, course and article. A plain-layout holder leaves them null, so only the base binder
     * may run on it.
     */
    private void attachViewHolder(View v, ViewHolder vh, int type){
        vh.viewRootTop = v.findViewById(R.id.rl_top);
        vh.ivMyUserHead = (ImageView) v.findViewById(R.id.iv_user_head);
        vh.ivMyCoachSign = (ImageView) v.findViewById(R.id.iv_coach_sign);
        vh.tvNick = (TextView) v.findViewById(R.id.tv_nick);
        vh.tvSign = (TextView) v.findViewById(R.id.tv_sign);
        vh.tvAttention = (TextView) v.findViewById(R.id.tv_attention);
        vh.tvSendMsg = (TextView) v.findViewById(R.id.tv_send_msg);
        vh.textContent = (TextView) v.findViewById(R.id.text_content);
        vh.text_time = (TextView) v.findViewById(R.id.text_time);

        vh.llayout_evaluate = (LinearLayout) v.findViewById(R.id.llayout_evaluate);
        vh.text_evaluate = (TextView) v.findViewById(R.id.text_evaluate);
        vh.llayout_favor = (LinearLayout) v.findViewById(R.id.llayout_favor);
        vh.iv_favor = (ImageView) v.findViewById(R.id.iv_favor);
        vh.text_favor = (TextView) v.findViewById(R.id.text_favor);
        switch(type){
            case TYPE_PIC:
                vh.viewRootPic = v.findViewById(R.id.rl_content_pic);
                vh.gvPic = (GridView) vh.viewRootPic.findViewById(R.id.gv_content_pic);
                break;
            case TYPE_COURSE:
                vh.viewRootCourse = v.findViewById(R.id.rl_content_course);
                vh.viewRootNotCourse = v.findViewById(R.id.rl_content_not_course);
                vh.textView1 = (TextView) vh.viewRootCourse.findViewById(R.id.textview1);
                vh.textView3 = (TextView) vh.viewRootCourse.findViewById(R.id.textview3);
                vh.textView4 = (TextView) vh.viewRootCourse.findViewById(R.id.textview4);
                vh.textView5 = (TextView) vh.viewRootCourse.findViewById(R.id.textview5);
                vh.tv_sign1 = (TextView) vh.viewRootCourse.findViewById(R.id.tv_sign1);
                vh.iv_head = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_head);
                vh.iv_sign2 = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_sign2);
                vh.iv_sign3 = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_sign3);
                vh.iv_bg = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_bg);
                break;
            case TYPE_ARTICLE:
                vh.viewRootArticle = v.findViewById(R.id.rl_content_article);
                vh.viewRootNotArticle = v.findViewById(R.id.rl_content_not_article);
                break;
            default:break;
        }
        v.setTag(vh);
    }

    /**
     * Reattaches every listener on each bind so that clicks on a recycled view report this row's
     * position and CircleInfo.
     */
    private void showDynamicBaseUI(CircleRec data, ViewHolder vh, final View rootView ,final int position){
        vh.tvNick.setText(""+data.nick);
        vh.tvSign.setText(""+data.solgan);
        // Any userType other than 0 shows the coach badge. INVISIBLE hides it but keeps its space,
        // so the header layout does not shift.
        vh.ivMyCoachSign.setVisibility(data.userType==0?View.INVISIBLE:View.VISIBLE);
        if(!TextUtils.isEmpty(data.head)){
            ImageLoaderUtil.displaySrcImageView(vh.ivMyUserHead,data.head,R.drawable.icon_def_head);
        }else{
            vh.ivMyUserHead.setImageResource(R.drawable.icon_def_head);
        }
        String content = data.circle == null ? "":data.circle.content;
        if(!TextUtils.isEmpty(content)){
            vh.textContent.setVisibility(View.VISIBLE);
            vh.textContent.setText(content);
        }else{
            vh.textContent.setVisibility(View.GONE);
        }
        // One listener is shared by the top bar, the attention button and the message button. The
        // caller tells them apart by the clicked view v, and the id is always passed as -1.
        View.OnClickListener onItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onAdapterItemClickListener(FindDynamicAdapter.this,rootView,v,position,-1L);
                }
            }
        };
        vh.viewRootTop.setOnClickListener(onItem);
        vh.tvAttention.setOnClickListener(onItem);
        vh.tvSendMsg.setOnClickListener(onItem);
        final CircleInfo circleInfo = data.circle;
        if(circleInfo!=null){
            int text_evaluateNum = circleInfo.commentCount;
            // Zero or negative counts show as blank instead of 0.
            vh.text_evaluate.setText(text_evaluateNum>0?(""+text_evaluateNum): "");
            int favourCountNum = circleInfo.favourCount;
            vh.text_favor.setText(favourCountNum>0?(""+favourCountNum): "");
            // A null or empty createTime clears the time field, so a recycled view does not keep
            // the previous row's time.
            if(circleInfo.createTime!=null&&!circleInfo.createTime.equals("")){
                vh.text_time.setText(DateTool.CompleteDate2simpleDate(circleInfo.createTime));
            }else{
                vh.text_time.setText("");
            }
            if(circleInfo.isFavour==1){
                vh.text_favor.setTextColor(favorColor);
                vh.iv_favor.setImageResource(R.drawable.img_favor_red);
            }else{
                vh.text_favor.setTextColor(unFavorColor);
                vh.iv_favor.setImageResource(R.drawable.img_favor);
            }

            // The tapped item's position and the CircleInfo itself go to the comment screen, with
            // the fixed type and origin codes EXTRA_TYPE_CIRCLE and DYNAMIC_TYPE_FIND.
            vh.llayout_evaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, CommentMainActivity.class);
                    intent.putExtra("EXTRA_TYPE", CommentMainActivity.EXTRA_TYPE_CIRCLE);
                    intent.putExtra("EXTRA_PARAMS_CIRCLE_POSITION",position);
                    intent.putExtra("EXTRA_PARAMS_CIRCLE", circleInfo);
                    intent.putExtra("EXTRA_PARAMS_CIRCLE_FROM", DynamicAdapter.DYNAMIC_TYPE_FIND);
                    ctx.startActivity(intent);
                }
            });
            vh.llayout_favor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // isFavour is read at tap time, not at bind time, because the callbacks
                        // below change circleInfo. A second tap after a successful like therefore
                        // sends an unlike.
                        final int isFavour = circleInfo.isFavour;
                        JSONObject params = new JSONObject();
                        params.put("favourValue", circleInfo.circleId);
                        params.put("memberId", UserInfo.getUserInfo().getMemberId());
                        // favourValue is the circle id and memberId comes from the logged-in
                        // UserInfo. favourType is the fixed code 0 for this request.
                        params.put("favourType", 0);
                        if(1==isFavour){
                            ZanUtils.unZan(ctx,vh.llayout_favor, vh.iv_favor, params, new TaskHttpCallBack<Map<String, Object>>() {
                                @Override
                                public void success(int tag, TaskResult<Map<String, Object>> json) {
                                    if (json.isSuccess()) {
                                        circleInfo.isFavour = 0;
                                        // Pre-decrement followed by assignment lowers the count by
                                        // exactly one. It is then held at 0, so it never goes
                                        // negative.
                                        circleInfo.favourCount = --circleInfo.favourCount;
                                        if(circleInfo.favourCount < 0){
                                            circleInfo.favourCount = 0;
                                        }
                                        vh.text_favor.setText(""+circleInfo.favourCount);
                                        if(position >= 0) {
                                            // Posts a string such as "favor-3-0-4" (position, new
                                            // isFavour, new count) so that other screens can
                                            // mirror the change. A negative position skips the
                                            // post.
                                            EventBus.getDefault().post(new PushEvent("favor-" + position + "-" + circleInfo.isFavour + "-" + circleInfo.favourCount));
                                        }
                                    }
                                }
                            });
                        }else{
                            ZanUtils.zan(ctx,vh.llayout_favor, vh.iv_favor, params, new TaskHttpCallBack<Map<String, Object>>() {
                                @Override
                                public void success(int tag, TaskResult<Map<String, Object>> json) {
                                    if (json.isSuccess()) {
                                        circleInfo.isFavour = 1;
                                        // Raises the count by exactly one. The check below matches
                                        // the unlike path.
                                        circleInfo.favourCount = ++circleInfo.favourCount;
                                        if(circleInfo.favourCount < 0){
                                            circleInfo.favourCount = 0;
                                        }
                                        vh.text_favor.setText(""+circleInfo.favourCount);
                                        if(position >= 0) {
                                            // Example: liking row 3 with 4 prior likes posts
                                            // "favor-3-1-5".
                                            EventBus.getDefault().post(new PushEvent("favor-" + position + "-" + circleInfo.isFavour + "-" + circleInfo.favourCount));
                                        }
                                    }
                                }
                            });
                        }
                    }catch (Exception e){}
                }
            });
        }else{
            // With no CircleInfo, the footer is reset to an empty, not-liked state and its
            // listeners are removed. A recycled view then cannot act on the post it showed before.
            vh.text_evaluate.setText("");
            vh.text_favor.setText("");
            vh.text_time.setText("");
            vh.text_favor.setTextColor(unFavorColor);
            vh.iv_favor.setImageResource(R.drawable.img_favor);
            vh.llayout_evaluate.setOnClickListener(null);
            vh.llayout_favor.setOnClickListener(null);
        }
    }

    /*处理动态的Record的图片信息*/
    private void showDynamicPicUI(final CircleInfo itemData, ViewHolder vh) {
        // Left null until the column count is known. It stays null only if the image list is
        // empty, which the hasPic check rules out.
        FindDynamicImgAdapterNew diaryImgAdapter;
        //没有图片就 不显示图片按钮
        boolean hasPic = false;
        // Pictures are shown only when record, its imageList and at least one entry all exist.
        // Otherwise the grid is set to GONE.
        if (null!=itemData.record
                &&null!=itemData.record.imageList
                &&!itemData.record.imageList.isEmpty()){
            hasPic = true;
        }
        if (hasPic) {
            diaryImgAdapter = null;
            vh.gvPic.setVisibility(View.VISIBLE);
            // 设置图片
            final List<ImageURL> imageList = itemData.record.imageList;
            // Opens the image pager at the tapped cell, passing the whole list and the post text.
            // The cast needs the list's runtime class to implement Serializable.
            vh.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentView, View clickedView, int clickedPosition,
                                        long clickedId) {
                    Intent intent = new Intent(ctx, ImageViewPageDiaryActivity.class);
                    intent.putExtra("position", clickedPosition);
                    intent.putExtra("datas", (Serializable) imageList);
                    intent.putExtra("content", itemData.content);
                    ctx.startActivity(intent);
                }
            });
            // 图片列表中取得数据的条数大小
            int iSize = imageList.size();
            // Layout rule: one image uses one full-width column, two or four use a 2-column grid,
            // and three or five or more use a 3-column grid. Each cell adapter gets with divided
            // by its column count. Since iSize is at least 1 here, one of these three branches
            // always applies.
            if (iSize == 1) {
                vh.gvPic.setNumColumns(1);
                diaryImgAdapter = new FindDynamicImgAdapterNew(ctx, imageList, with);
            } else if (iSize > 1 && (iSize == 2 || iSize == 4)) {
                vh.gvPic.setNumColumns(2);
                diaryImgAdapter = new FindDynamicImgAdapterNew(ctx, imageList, with/2);
            } else if (iSize >= 3 && iSize != 4) {
                vh.gvPic.setNumColumns(3);
                diaryImgAdapter = new FindDynamicImgAdapterNew(ctx, imageList, with/3);
            } else {
                diaryImgAdapter = null;
            }
            // 显示
            vh.gvPic.setVisibility(View.VISIBLE);
            // 增加图片列表的adapter
            vh.gvPic.setAdapter(diaryImgAdapter);
            // diaryImgAdapter is non-null at this point, because one of the three branches above
            // always assigns it.
            diaryImgAdapter.notifyDataSetChanged();
        } else {
            vh.gvPic.setVisibility(View.GONE);
        }
    }

    /*处理动态的Record的一个图片兼课程使用关联信息*/
    private void showDynamicCourseUI(final CourseInfo item, ViewHolder vh) {
        // Only the course and not-course root views are passed on. ViewShowUtils.showCourse fills
        // and toggles them from the CourseInfo; the holder's other course fields are not used
        // here.
        ViewShowUtils.ViewHolderCourse tmpVh = new ViewShowUtils.ViewHolderCourse();
        tmpVh.viewRootCourse = vh.viewRootCourse;
        tmpVh.viewRootNotCourse = vh.viewRootNotCourse;
        ViewShowUtils.showCourse(ViewShowUtils.LayoutParamsType.RelativeLayout,tmpVh,ctx,item,null, ViewShowUtils.UITypeFrom.Univer);
    }

    /*处理动态的Article的关联信息*/
    private void showDynamicArticleUI(CircleInfo itemData, ViewHolder vh) {
        // Passes the article roots to ViewShowUtils.showArticle together with itemData.article,
        // which may be null. How a null article is shown is left to that helper.
        ViewShowUtils.ViewHodlerArticle tmpVh = new ViewShowUtils.ViewHodlerArticle();
        tmpVh.viewRootArticle = vh.viewRootArticle;
        tmpVh.viewRootNotArticle = vh.viewRootNotArticle;
        ViewShowUtils.showArticle(tmpVh,ctx,itemData.article);
    }

    /**
     * Caches the views found once per inflated row. Fields not used by a row's layout type stay
     * null, so which fields are usable depends on the type the row was inflated for.
     */
    class ViewHolder {

        //基本
         TextView tvSign,tvNick,tvAttention,tvSendMsg,text_evaluate,text_favor,text_time;
         /**
          * Shown only when the post has non-empty text; set to GONE otherwise.
          */
         TextView textContent;
         /**
          * Tap targets in the footer: the comment area opens CommentMainActivity and the like area
          * toggles the like.
          */
         LinearLayout llayout_evaluate,llayout_favor;
         ImageView ivMyUserHead;
         /**
          * Shows img_favor_red when isFavour is 1 and img_favor otherwise; the like and unlike
          * calls also receive it.
          */
         ImageView iv_favor;
         /**
          * Coach badge, made visible whenever userType is not 0.
          */
         ImageView ivMyCoachSign;

        //根节点
         View viewRootPic,viewRootCourse,viewRootArticle,viewRootTop,viewRootNotCourse,viewRootNotArticle;

        //图片
         GridView gvPic;

        //课程
         TextView textView1,textView3,textView4,textView5,tv_sign1;
         /**
          * Filled only for course rows by attachViewHolder. Binding goes through ViewShowUtils
          * using the root views, not through these fields.
          */
         ImageView iv_head,iv_sign2,iv_sign3,iv_bg;
    }
}
