/*
 * Binds a list of CircleInfo posts into one of four row layouts: picture grid, course card,
 * article card or a plain default, chosen from each post's circleType. Every row gets a shared
 * header and footer from showDynamicBaseUI, covering author name, slogan, avatar, coach badge,
 * text, time, comment and like counts. That method also sets click handlers that open the author's
 * page or the comment screen, or send a like or unlike request. After the shared part,
 * type-specific content is filled in: ViewShowUtils renders courses and articles, and
 * ShequGridViewAdapter renders image grids. The constructor's type argument records the hosting
 * screen and is forwarded to the comment screen. Like results update the shared CircleInfo in
 * place and are posted on the default EventBus.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.ImageViewPageDiaryActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.msg.CommentMainActivity;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.util.su.ZanUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DynamicAdapter extends BaseAdapter {
    /**
     * Hosting-screen identifiers passed as the constructor's type argument. Within this adapter
     * only DYNAMIC_TYPE_PERSONAL changes rendering; the value is also sent to the comment screen
     * as EXTRA_PARAMS_CIRCLE_FROM.
     */
    public static final int DYNAMIC_TYPE_COURSE_DETAIL = 1;
    public static final int DYNAMIC_TYPE_GROUP = 2;
    public static final int DYNAMIC_TYPE_FIND = 3;
    public static final int DYNAMIC_TYPE_PERSONAL = 4;
    public static final int DYNAMIC_TYPE_MESSAGE = 5;

    /**
     * View type ids returned by getItemViewType. They must stay within 0 to TYPE_SUM - 1 because
     * ListView uses them as indices into its recycle bins; TYPE_SUM is the count of types, not a
     * type itself.
     */
    public final static int TYPE_PIC = 0;
    public final static int TYPE_COURSE = 1;
    public final static int TYPE_ARTICLE = 2;
    public final static int TYPE_DEF = 3;
    public final static int TYPE_SUM = 4;

    /**
     * Lookup used by getItemViewType: indices 0 to 2 correspond to circle types 1 to 3, and index
     * 3 to every other value.
     */
    public final static int TYPES[] = {TYPE_PIC, TYPE_COURSE, TYPE_ARTICLE, TYPE_DEF, TYPE_DEF};
    /**
     * Static, so all adapter instances share one value, recomputed on each construction as screen
     * width minus 20dp. For example, 1080 px at density 3 gives 1080 - 60 = 1020 px. It is the
     * full grid width given to ShequGridViewAdapter.
     */
    public static int with;

    private Context ctx;
    private LayoutInflater inflater;
    private List<CircleInfo> data;
    public boolean isEditting;
    private int type;
    private int unFavorColor;
    private int favorColor;

    public DynamicAdapter(Context context, List<CircleInfo> data, int type) {
        with = MApplication.screenInfo.getWidth() - DensityUtil.dip2px(context, 20.0F);
        this.ctx = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.type = type;
        // Both colors are resolved once here so that getView does not look up resources for every
        // row.
        unFavorColor = context.getResources().getColor(R.color.chat_more_bg);
        favorColor = context.getResources().getColor(R.color.course_set_text);
    }

    @Override
    public int getViewTypeCount() {
        // Returns 4, matching the four distinct values getItemViewType can produce.
        return TYPE_SUM;
    }

    @Override
    public int getItemViewType(int position) {
        CircleInfo info = data.get(position);
        // A null entry is treated as circle type 0 and so maps to the default layout.
        int type = info == null ? 0 : info.circleType;

        // circle type 1 = pictures, 2 = course, 3 = article
        switch (type) {
            case 1:
                return TYPES[0];

            case 2:
                return TYPES[1];

            case 3:
                return TYPES[2];

            default:
                return TYPES[3];
        }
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
    public View getView(final int position, View itemView, ViewGroup parent) {
        final CircleInfo info = data.get(position);

        // This holder is replaced either by a fresh one when inflating or by the recycled view's
        // tag. ListView only passes a convertView of the same view type, so the tagged holder
        // matches this row's layout.
        ViewHolder vh = new ViewHolder();
        if (itemView == null) {

            vh = new ViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    itemView = inflater.inflate(R.layout.item_dynamic_new_type_pic, null);
                    attachViewHolder(itemView, vh, TYPE_PIC);
                    break;
                case 1:
                    itemView = inflater.inflate(R.layout.item_dynamic_new_type_course, null);
                    attachViewHolder(itemView, vh, TYPE_COURSE);
                    break;
                case 2:
                    itemView = inflater.inflate(R.layout.item_dynamic_new_type_article, null);
                    attachViewHolder(itemView, vh, TYPE_ARTICLE);
                    break;
                case 3:
                    itemView = inflater.inflate(R.layout.item_dynamic_new_type_def, null);
                    attachViewHolder(itemView, vh, TYPE_DEF);
                    break;
            }
        } else {
            vh = (ViewHolder) itemView.getTag();
        }

        // The shared header and footer are filled for every type before the type-specific part.
        // Course content is drawn only when info.course is non-null.
        switch (getItemViewType(position)) {
            case TYPE_PIC:
                showDynamicBaseUI(info, vh, itemView, position);
                if (info != null) {
                    showDynamicPicUI(info, vh);
                }

                break;

            case TYPE_COURSE:
                showDynamicBaseUI(info, vh, itemView, position);
                if (info != null) {
                    CourseInfo item = info.course;
                    if (item != null) {
                        showDynamicCourseUI(item, vh);
                    }
                }

                break;

            case TYPE_ARTICLE:
                showDynamicBaseUI(info, vh, itemView, position);
                if (info != null) {
                    showDynamicArticleUI(info, vh);
                }

                break;
            case TYPE_DEF:
                showDynamicBaseUI(info, vh, itemView, position);
                break;
        }

        return itemView;
    }

    /**
     * Looks up the header and footer views common to all layouts, then only the views that exist
     * in the given type's layout; fields for other types stay null. The holder is stored as the
     * view's tag, which getView reads back when the view is reused.
     */
    private void attachViewHolder(View v, ViewHolder vh, int type) {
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

        switch (type) {
            case TYPE_PIC:
                vh.viewRootPic = v.findViewById(R.id.rl_content_pic);
                // The grid is searched inside rl_content_pic, so the picture layout must nest
                // gv_content_pic under that container.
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
            case TYPE_DEF:
                break;
        }
        v.setTag(vh);
    }

    /**
     * 显示发布动态者的信息，即公共部分
     *
     * @param circleInfo
     * @param vh
     */
    private void showDynamicBaseUI(final CircleInfo circleInfo, ViewHolder vh, View rootView, final int position) {

        final Member member = circleInfo.member;
        // Concatenating with an empty string converts the field to text; a null field becomes the
        // characters null rather than throwing.
        vh.tvNick.setText("" + member.nick);
        vh.tvSign.setText("" + member.solgan);

        // 设置是否显示教练认证
        vh.ivMyCoachSign.setVisibility(member.userType == 0 ? View.INVISIBLE : View.VISIBLE);

        // A null or empty head URL sets the default avatar directly; otherwise the loader receives
        // the same drawable as its placeholder.
        if (!TextUtils.isEmpty(member.head)) {
            ImageLoaderUtil.displaySrcImageView(vh.ivMyUserHead, member.head, R.drawable.icon_def_head);
        } else {
            vh.ivMyUserHead.setImageResource(R.drawable.icon_def_head);
        }

        vh.tvAttention.setVisibility(View.GONE);

        String content = circleInfo.content;
        // Whitespace-only content counts as empty and hides the text view.
        if (content == null||"".equals(content.trim())) {
            vh.textContent.setVisibility(View.GONE);
        } else {
            vh.textContent.setVisibility(View.VISIBLE);
            vh.textContent.setText(content);
        }
        // On the personal screen the header is hidden. Elsewhere, tapping it opens
        // UserInfoActivity for user types 1 and 2 and DynamicActivity for any other type, passing
        // memberId, userType as a string, and attention as "1".
        if (type != DYNAMIC_TYPE_PERSONAL) {
            vh.viewRootTop.setVisibility(View.VISIBLE);
            vh.viewRootTop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (member.userType == 1 || member.userType == 2) {
                        intent = new Intent(ctx, UserInfoActivity.class);
                    } else {
                        intent = new Intent(ctx, DynamicActivity.class);
                    }
                    intent.putExtra("memberId", member.memberId);
                    intent.putExtra("userType", "" + member.userType);
                    intent.putExtra("attention", "" + 1);
                    ctx.startActivity(intent);
                }
            });
        } else {
            vh.viewRootTop.setVisibility(View.GONE);

        }

        if (circleInfo != null) {
            int commentCount = circleInfo.commentCount;
            // Counts of zero or less show blank text instead of a number.
            vh.text_evaluate.setText(commentCount > 0 ? (commentCount + "") : "");

            int favourCount = circleInfo.favourCount;
            vh.text_favor.setText(favourCount > 0 ? (favourCount + "") : "");
            // Tagging text_favor with this row's CircleInfo lets the asynchronous like callbacks
            // check that the view still shows the same post before writing to it. If the row has
            // been recycled for another post, only the data object is updated.
            vh.text_favor.setTag(circleInfo);

            if (circleInfo.createTime == null || circleInfo.createTime.equals("")) {
                vh.text_time.setText("");
            } else {
                vh.text_time.setText(DateTool.CompleteDate2simpleDate(circleInfo.createTime));
            }

            // isFavour equal to 1 means the current user has liked the post; any other value is
            // drawn as not liked.
            if (circleInfo.isFavour == 1) {
                vh.text_favor.setTextColor(favorColor);
                vh.iv_favor.setImageResource(R.drawable.img_favor_red);
            } else {
                vh.text_favor.setTextColor(unFavorColor);
                vh.iv_favor.setImageResource(R.drawable.img_favor);
            }

            // The comment screen receives the post itself, its list position and the
            // hosting-screen type. The listener is set again on every bind, replacing the one from
            // a recycled row.
            vh.llayout_evaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, CommentMainActivity.class);
                    intent.putExtra("EXTRA_TYPE", CommentMainActivity.EXTRA_TYPE_CIRCLE);
                    intent.putExtra("EXTRA_PARAMS_CIRCLE_POSITION", position);
                    intent.putExtra("EXTRA_PARAMS_CIRCLE", circleInfo);
                    intent.putExtra("EXTRA_PARAMS_CIRCLE_FROM", type);
                    ctx.startActivity(intent);
                }
            });

            vh.llayout_favor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // isFavour is read at click time, not bind time, so a like completed after
                        // binding decides whether this click likes or unlikes.
                        int isFavour = circleInfo.isFavour;
                        JSONObject params = new JSONObject();
                        // Request body: favourValue is the post's circleId, memberId is the
                        // logged-in user, and favourType is 0.
                        params.put("favourValue", circleInfo.circleId);
                        params.put("memberId", UserInfo.getUserInfo().getMemberId());
                        params.put("favourType", 0);
                        // A post already liked sends unZan; otherwise zan is sent. Both calls
                        // receive the like container and icon views along with the parameters.
                        if (1 == isFavour) {
                            ZanUtils.unZan(ctx, vh.llayout_favor, vh.iv_favor, params, new TaskHttpCallBack<Map<String, Object>>() {

                                @Override
                                public void success(int tag, TaskResult<Map<String, Object>> json) {
                                    if (json.isSuccess()) {
                                        circleInfo.isFavour = 0;
                                        // Decrement, then clamp at zero. For example, a count of 0
                                        // becomes -1 and is stored and shown as 0.
                                        circleInfo.favourCount = --circleInfo.favourCount;
                                        circleInfo.favourCount = circleInfo.favourCount < 0 ? 0 : circleInfo.favourCount;
                                        if (vh.text_favor.getTag() == circleInfo) {
                                            vh.text_favor.setText(circleInfo.favourCount + "");
                                        }

                                        if (position >= 0) {
                                            // Payload has the form favor-position-isFavour-count,
                                            // for example "favor-3-0-4", so subscribers elsewhere
                                            // can update the same row.
                                            EventBus.getDefault().post(new PushEvent("favor-" + position + "-" + circleInfo.isFavour + "-" + circleInfo.favourCount));
                                        }
                                    }
                                }
                            });
                        } else {
                            ZanUtils.zan(ctx, vh.llayout_favor, vh.iv_favor, params, new TaskHttpCallBack<Map<String, Object>>() {

                                @Override
                                public void success(int tag, TaskResult<Map<String, Object>> json) {
                                    if (json.isSuccess()) {

                                        circleInfo.isFavour = 1;
                                        // Increment; the clamp only changes anything if the stored
                                        // count was already negative.
                                        circleInfo.favourCount = ++circleInfo.favourCount;
                                        circleInfo.favourCount = circleInfo.favourCount < 0 ? 0 : circleInfo.favourCount;
                                        if (vh.text_favor.getTag() == circleInfo) {
                                            vh.text_favor.setText(circleInfo.favourCount + "");
                                        }

                                        if (position >= 0) {
                                            EventBus.getDefault().post(new PushEvent("favor-" + position + "-" + circleInfo.isFavour + "-" + circleInfo.favourCount));
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            });

        }

    }

    /**
     * 显示图片动态
     *
     * @param vh
     */
    private void showDynamicPicUI(final CircleInfo itemData, ViewHolder vh) {

        // A picture post with no record, no image list or an empty list hides the grid.
        boolean hasPic = itemData.record != null && itemData.record.imageList != null && !itemData.record.imageList.isEmpty();
        if (hasPic) {
            vh.gvPic.setVisibility(View.VISIBLE);
            final List<ImageURL> imageList = itemData.record.imageList;
            // Tapping a cell opens the full-screen viewer at that index with the whole image list
            // and the post text. The cast requires the concrete list to be Serializable to go into
            // the Intent.
            vh.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                    Intent intent = new Intent(ctx, ImageViewPageDiaryActivity.class);
                    intent.putExtra("position", index);
                    intent.putExtra("datas", (Serializable) imageList);
                    intent.putExtra("content", itemData.content);
                    ctx.startActivity(intent);
                }
            });

            ShequGridViewAdapter diaryImgAdapter = null;
            int iSize = imageList.size();

            // One image gives 1 column at full width; 2 or 4 images give 2 columns at half width;
            // 3, or 5 and more, give 3 columns at a third. With with = 1020 and 5 images, each
            // cell gets 340. The three conditions never overlap, so exactly one adapter is built
            // for any non-empty list.
            if (iSize == 1) {
                vh.gvPic.setNumColumns(1);
                diaryImgAdapter = new ShequGridViewAdapter(ctx, imageList, with);
            }
            if (iSize > 1 && (iSize == 2 || iSize == 4)) {
                vh.gvPic.setNumColumns(2);
                diaryImgAdapter = new ShequGridViewAdapter(ctx, imageList, with / 2);
            }
            if (iSize >= 3 && iSize != 4) {
                vh.gvPic.setNumColumns(3);
                diaryImgAdapter = new ShequGridViewAdapter(ctx, imageList, with / 3);
            }
            vh.gvPic.setAdapter(diaryImgAdapter);
            diaryImgAdapter.notifyDataSetChanged();
        } else {
            vh.gvPic.setVisibility(View.GONE);
        }
    }

    /**
     * 显示课程动态
     *
     * @param item
     * @param vh
     */
    private void showDynamicCourseUI(CourseInfo item, ViewHolder vh) {

        // Copies the two course containers into ViewShowUtils' own holder type. showCourse then
        // fills it using RelativeLayout parameters in the personal-page style.
        ViewShowUtils.ViewHolderCourse tmpVh = new ViewShowUtils.ViewHolderCourse();
        tmpVh.viewRootCourse = vh.viewRootCourse;
        tmpVh.viewRootNotCourse = vh.viewRootNotCourse;
        ViewShowUtils.showCourse(ViewShowUtils.LayoutParamsType.RelativeLayout, tmpVh, ctx, item, null, ViewShowUtils.UITypeFrom.PersonalMainPage);
    }

    /**
     * 显示文章动态
     *
     * @param itemData
     * @param vh
     */
    private void showDynamicArticleUI(CircleInfo itemData, ViewHolder vh) {
        // Copies the two article containers into ViewShowUtils' holder so that showArticle can
        // choose which one to fill from itemData.article.
        ViewShowUtils.ViewHodlerArticle tmpVh = new ViewShowUtils.ViewHodlerArticle();
        tmpVh.viewRootArticle = vh.viewRootArticle;
        tmpVh.viewRootNotArticle = vh.viewRootNotArticle;
        ViewShowUtils.showArticle(tmpVh, ctx, itemData.article);
    }

    /**
     * Caches view lookups for one row. Only the common fields and those belonging to the row's own
     * layout type are set.
     */
    class ViewHolder {
        View viewRootTop;
        ImageView ivMyUserHead;
        ImageView ivMyCoachSign;
        TextView tvNick;
        TextView tvSign;
        TextView tvAttention;
        TextView tvSendMsg;
        TextView textContent;
        TextView text_time;
        LinearLayout llayout_evaluate;
        TextView text_evaluate;
        LinearLayout llayout_favor;
        ImageView iv_favor;
        TextView text_favor;
        View viewRootCourse;
        View viewRootNotCourse;
        View viewRootPic;
        View viewRootArticle;
        View viewRootNotArticle;
        GridView gvPic;
        TextView textView1;
        TextView textView3;
        TextView textView4;
        TextView textView5;

        ImageView iv_head;
        ImageView iv_sign2;
        ImageView iv_sign3;
        ImageView iv_bg;
        TextView tv_sign1;
    }

}
