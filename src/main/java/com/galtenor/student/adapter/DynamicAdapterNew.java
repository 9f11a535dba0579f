/*
 * Binds a list of CircleRec feed entries to rows that share a poster header (nickname, slogan,
 * avatar, follow and message buttons) and one content section chosen by the entry's circle type: a
 * picture grid, a course card or an article card. getView inflates and caches a row's views once,
 * fills the header through showDynamicBaseUI, hides all three sections, and then lets at most one
 * show method reveal and fill its own section. Follow and message taps go to the listener
 * registered with setOnItemClickListener. Picture, course and article taps start activities
 * directly from the stored context.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtenor.student.R;
import com.galtenor.student.dongtai.ImageViewPageDiaryActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CircleRec;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态适配器
 */
public class DynamicAdapterNew extends BaseAdapter {

	/**
	 * Backing list. It may be null, in which case getCount reports zero rows; nofity replaces it
	 * wholesale.
	 */
	private List<CircleRec> data;
	private LayoutInflater inflater;
	public boolean isEditting;
	/**
	 * The stored context is used to build the image adapter, to read screen values and to start
	 * activities from click handlers.
	 */
	private Context ctx;

	/**
	 * Swaps in the new list reference and redraws; the previous list is left as it was.
	 */
	public void nofity(ArrayList<CircleRec> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * 数据适配器构造函数
	 * 
	 * @param context
	 * @param data
	 */
	public DynamicAdapterNew(Context context, List<CircleRec> data) {
		this.ctx = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return null != data ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Receives follow and message taps. While it is null, those taps do nothing.
	 */
	private AdapterOnItemClickListener mOnItemClickListener;
	
	
	public void setOnItemClickListener(AdapterOnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		ViewHolder vh;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// below run only when a row is first inflated.
		if (null == view) {
			view = inflater.inflate(R.layout.item_dynamic_new, null);
			vh = new ViewHolder();
			vh.ivMyUserHead = (ImageView)view.findViewById(R.id.iv_user_head);
			vh.ivMyCoachSign = (ImageView)view.findViewById(R.id.iv_coach_sign);
			vh.tvNick = (TextView)view.findViewById(R.id.tv_nick);
			vh.tvSign = (TextView)view.findViewById(R.id.tv_sign);
			
			vh.tvAttention = (TextView)view.findViewById(R.id.tv_attention);
			vh.tvSendMsg = (TextView)view.findViewById(R.id.tv_send_msg);
			
			vh.viewRootPic = view.findViewById(R.id.rl_content_pic);
			
			vh.gvPic = (GridView)vh.viewRootPic.findViewById(R.id.gv_content_pic);

			vh.tvContentPic = (TextView)vh.viewRootPic.findViewById(R.id.tv_content_pic);
			
			vh.viewRootCourse = view.findViewById(R.id.rl_content_course);
			// iv_user_head and iv_coach_sign are also looked up on the whole row above. Searching
			// inside the course section here yields the copies that belong to the course card.
			vh.ivUserHead = (ImageView)vh.viewRootCourse.findViewById(R.id.iv_user_head);
			vh.ivCoachSign = (ImageView)vh.viewRootCourse.findViewById(R.id.iv_coach_sign);
			vh.ivBg = (ImageView)vh.viewRootCourse.findViewById(R.id.iv_bg);
			vh.ivTypeSign = (ImageView)vh.viewRootCourse.findViewById(R.id.iv_type_sign);
			vh.tvTitle = (TextView)vh.viewRootCourse.findViewById(R.id.tv_title);
			vh.tvNumber = (TextView)vh.viewRootCourse.findViewById(R.id.tv_number);
			vh.tvTime = (TextView)vh.viewRootCourse.findViewById(R.id.tv_time);
			vh.tvReadCount = (TextView)vh.viewRootCourse.findViewById(R.id.tv_read_count);
			vh.viewRootArticle = view.findViewById(R.id.rl_content_article);
			vh.ivArticleImg = (ImageView)vh.viewRootArticle.findViewById(R.id.iv_article_pic);
			vh.tvArticleTitle = (TextView)vh.viewRootArticle.findViewById(R.id.tv_article_title);
			
			view.setTag(vh);
		}else{
			vh = (ViewHolder)view.getTag();
		}
		final CircleRec n      = data.get(position);
		final CircleInfo item = n.circle; 
		// An entry with no circle falls to type 0, which shows only the header.
		final int circleType = null == item ? 0 : item.circleType;
		showDynamicBaseUI(n,vh, view,position);
		// All three sections are hidden first because a recycled row may still show the section of
		// an entry of another type. An unknown type or missing content then leaves only the header
		// visible.
		vh.viewRootPic.setVisibility(View.GONE);
		vh.viewRootCourse.setVisibility(View.GONE);
		vh.viewRootArticle.setVisibility(View.GONE);
		switch (circleType) {
		case 1:
			// 图片数据
			if(null!=item)showDynamicPicUI(item, vh);
			break;
		case 2:
			// 课程数据
			if(null!=item&&null!=item.course)showDynamicCourseUI(item.course, vh);
			break;
		case 3:
			// 文章数据
			if(null!=item)showDynamicArticleUI(item,vh);
			break;
		default:
			break;
		}
		return view;
	}
	
	/**
	 * 显示Dynamic 个人信息部分
	 * @param data
	 */
	private void showDynamicBaseUI(CircleRec data,ViewHolder vh ,final View rootView,final int position){
		vh.tvNick.setText(""+data.nick);
		vh.tvSign.setText(""+data.solgan);
		// User type 0 hides the badge with INVISIBLE rather than GONE, so the badge keeps its
		// space and the header layout does not shift.
		vh.ivMyCoachSign.setVisibility(0==data.userType?View.INVISIBLE:View.VISIBLE);
		if(!TextUtils.isEmpty(data.head)){
			ImageLoaderUtil.displaySrcImageView(vh.ivMyUserHead, data.head,R.drawable.icon_def_head);
		}else{
			vh.ivMyUserHead.setImageResource(R.drawable.icon_def_head);
		}
		
		
		// An isAttention of 1 shows the ic_attention_un background; any other value shows
		// ic_attention.
		if (data.isAttention==1) {
			vh.tvAttention.setBackgroundResource(R.drawable.ic_attention_un);
		}else {
			vh.tvAttention.setBackgroundResource(R.drawable.ic_attention);
		}
		
		// Both buttons report the same adapter, row view, position and a final argument of -1. A
		// listener can therefore tell follow from message only by the clicked view v.
		vh.tvAttention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onAdapterItemClickListener(DynamicAdapterNew.this,rootView, v, position,-1);
				}
			}
		});
		
		vh.tvSendMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onAdapterItemClickListener(DynamicAdapterNew.this,rootView, v, position,-1);
				}
				
			}
		});
		
	}
	/**
	 * 显示图片的动态
	 * @param itemData
	 * @param vh
	 */
	private void showDynamicPicUI(CircleInfo itemData,ViewHolder vh ){
		vh.viewRootPic.setVisibility(View.VISIBLE);
		vh.viewRootCourse.setVisibility(View.GONE);
		vh.viewRootArticle.setVisibility(View.GONE);
		vh.tvContentPic.setText(itemData.content);
		// record and its imageList must be non-null here, because imageList.size() is called
		// below.
		final List<ImageURL> imageList = itemData.record.imageList;
		ComUtils.getScree(ctx);
		// Tapping the picture section opens the gallery at the first image, while tapping a grid
		// cell opens it at that cell's index. Both pass the same list and caption.
		vh.viewRootPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,ImageViewPageDiaryActivity.class);
				intent.putExtra("position", 0);
				// The list is cast to Serializable to travel in the intent, so the list object
				// held by the entity must be serializable.
				intent.putExtra("datas", (Serializable)imageList);
				intent.putExtra("content",itemData.content);
				ctx.startActivity(intent);
			}
		});
		vh.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(ctx,ImageViewPageDiaryActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("datas", (Serializable)imageList);
				intent.putExtra("content",itemData.content);
				ctx.startActivity(intent);
			}
		});
		
		
		int iSize = imageList.size();
		if (iSize>0) {
			
			// Columns: 1 image gives 1 column, 2 to 4 images give 2, and 5 or more give 3, so 4
			// images form a 2 by 2 grid. DynamicImgAdapterNew uses the same split to size its
			// cells.
			vh.gvPic.setNumColumns(iSize<2?1:iSize<5?2:3);
			// A new adapter is built on every bind because DynamicImgAdapterNew fixes its cell
			// width from the list size in its constructor.
			DynamicImgAdapterNew diaryImgAdapter = new DynamicImgAdapterNew(ctx,imageList);
			
			vh.gvPic.setVisibility(View.VISIBLE);
			vh.gvPic.setAdapter(diaryImgAdapter);
			diaryImgAdapter.notifyDataSetChanged();
		}else {
			vh.gvPic.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示课程的动态
	 * @param item
	 * @param vh
	 */
	private void showDynamicCourseUI(CourseInfo item,ViewHolder vh ){
		vh.viewRootPic.setVisibility(View.GONE);
		vh.viewRootCourse.setVisibility(View.VISIBLE);
		vh.viewRootArticle.setVisibility(View.GONE);
		vh.tvTitle.setText(item.courseName);
		vh.tvReadCount.setText(item.courseTrain+"人在练");
		
		
		// A courseDays of 1 is labelled as a single session; any other count is shown as a total
		// number of days.
		if(item.courseDays==1){
			vh.tvNumber.setText("单次训练");
		}else{
			vh.tvNumber.setText("共"+item.courseDays+"天");
		}
		// courseLong is divided by 1000 with integer division before formatting, so 90500 becomes
		// 90 seconds. Zero clears the text.
		if(0 != item.courseLong ){
			int iSecond = item.courseLong/1000;
			vh.tvTime.setText(DateTool.second2StandardTime(iSecond));
		}else{
			vh.tvTime.setText("");
		}
		
		if(!TextUtils.isEmpty(item.head)){
			ImageLoaderUtil.displaySrcImageView(vh.ivUserHead, item.head,R.drawable.icon_def_head);
		}else{
			vh.ivUserHead.setImageResource(R.drawable.icon_def_head);
		}
		
		
		// The course card height is set to 165/360 of the first value returned by
		// ComUtils.getScree. For example, 1080 gives 495.
		int screen[] = ComUtils.getScree(ctx); 
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vh.viewRootCourse.getLayoutParams();
		params.height = screen[0]*165/360; 
		
		ImageLoaderUtil.displaySrcImageView(vh.ivBg, item.courseImage,R.drawable.bg_train_add);
		
		// courseId and status are copied into final locals so the click handler can use them.
		final String courseId = item.courseId;
		final int status = item.status;
		vh.ivBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Status 3 shows a deleted notice instead of opening the course detail.
				if(3 != status){
					Intent intent = new Intent(ctx,CourseDetailNewActivity.class);
					intent.putExtra("courseId",courseId);
					ctx.startActivity(intent);
				}else{
					ToastTool.showShortMsg(ctx, "该信息已被删除");
				}
				
				
			}
		});
	}
	/**
	 * 显示文章的动态
	 * @param itemData
	 * @param vh
	 */
	private void showDynamicArticleUI(CircleInfo itemData,ViewHolder vh ){
		vh.viewRootPic.setVisibility(View.GONE);
		vh.viewRootCourse.setVisibility(View.GONE);
		vh.viewRootArticle.setVisibility(View.VISIBLE);
		
		final NewArticleInfo article = itemData.article;
		
		if(null!=article){
			vh.tvArticleTitle.setText(""+article.readName);
			if(!TextUtils.isEmpty(article.readImage)){
				ImageLoader.getInstance().displayImage(article.readImage, vh.ivArticleImg);
			}else{
				// Cancelling first keeps a still-pending load, started for this recycled
				// ImageView, from overwriting the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(vh.ivArticleImg);
				vh.ivArticleImg.setImageResource(R.drawable.bg_def_course);
			}
			
			vh.viewRootArticle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, ArticleXiangQingActivity2.class);
					intent.putExtra("articleId",article.readId);
					intent.putExtra("coachId",article.coachId);
					intent.putExtra("imgPath",article.readImage);
					intent.putExtra("title",article.readName);
					ctx.startActivity(intent);
					
				}
			});
		}else{
			// With no article, the section is hidden again and only the header remains.
			vh.viewRootArticle.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Holds a row's child views, looked up once when the row is inflated and reused whenever the
	 * row is recycled.
	 */
	class ViewHolder {
		ImageView ivMyUserHead;//我的头像
		ImageView ivMyCoachSign;//我的用户等级
		TextView  tvNick;//我的名称
		TextView  tvSign;//我的标签
		TextView  tvAttention;//关注
		TextView  tvSendMsg;//私信
		
		ImageView ivCbx;
		
		View      viewRootPic;//图片动态
		TextView  tvContentPic;//图片动态文本
		GridView  gvPic;//图片列表
		
		
		View      viewRootCourse;
		ImageView ivBg;
		ImageView ivUserHead;
		ImageView ivCoachSign;
		
		ImageView ivTypeSign;
		
		TextView tvTitle;
		TextView tvNumber;
		TextView tvTime;
		TextView tvReadCount;
		
		View      viewRootArticle;
		TextView tvArticleTitle;
		ImageView ivArticleImg;
		
	}

}
