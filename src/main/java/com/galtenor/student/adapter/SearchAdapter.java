/*
 * Binds search or collection results into item_read_channel cards. getView reuses the row's
 * ViewHolder and passes it, along with the adapter's type and the item, to bind, which subclasses
 * override to pick the type per row. bind chooses the content by type and shows a deleted notice
 * for a null item; it then sets the tag label and colour. Titles get the current search keywords
 * highlighted by setTitle, which reads a static field of SearchMainActivity, so highlighting
 * follows the last search wherever the adapter is used.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.find.search.SearchMainActivity;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

/**
 * Search result rows (item_read_channel card) for one type: 1 course (CourseInfo), 2 article or
 * 3 topic (NewArticleInfo). The hosting list handles row clicks.
 */
public class SearchAdapter extends BaseAdapter {
	public static final int TYPE_COURSE = 1;
	public static final int TYPE_ARTICLE = 2;
	public static final int TYPE_TOPIC = 3;

	private LayoutInflater inflater;
	private List<?> data;
	/**
	 * Type used for every row unless a subclass passes another one to bind.
	 */
	private int type;

	public SearchAdapter(Context context, List<?> data, int type) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.type = type;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// Inflated without a parent, so the root's layout params from the XML are not applied.
			convertView = inflater.inflate(R.layout.item_read_channel, null);
			vh = new ViewHolder();
			vh.iv_read_bg = (ImageView) convertView.findViewById(R.id.iv_read_bg);
			vh.iv_read_head = (ImageView) convertView.findViewById(R.id.iv_read_head);
			vh.tv_read_tag = (TextView) convertView.findViewById(R.id.tv_read_tag);
			vh.tv_read_title = (TextView) convertView.findViewById(R.id.tv_read_title);
			vh.tv_read_desc = (TextView) convertView.findViewById(R.id.tv_read_desc);
			// The holder is kept on the row so recycled rows skip the findViewById calls.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bind(vh, type, getItem(position));
		return convertView;
	}

	/** Fills a row with item, a CourseInfo for TYPE_COURSE, else a NewArticleInfo. */
	protected void bind(ViewHolder vh, int type, Object item) {
		// Topics have no author image, so the head is hidden for them; it is set on every bind
		// because a recycled row keeps its last visibility.
		vh.iv_read_head.setVisibility(type == TYPE_TOPIC ? View.GONE : View.VISIBLE);
		// A null item, such as a deleted collected course, gets placeholder images and a removed
		// notice, but it still gets its type's tag.
		if (item == null) {
			vh.iv_read_bg.setImageResource(R.drawable.ic_bg);
			vh.iv_read_head.setImageResource(R.drawable.icon_def_head);
			vh.tv_read_title.setText("该信息已被删除");
			vh.tv_read_desc.setText("");
		} else if (type == TYPE_COURSE) {
			CourseInfo course = (CourseInfo) item;
			ImageLoaderUtil.displaySrcImageView(vh.iv_read_bg, course.courseImage, R.drawable.bg_train_add);
			ImageLoaderUtil.displaySrcImageView(vh.iv_read_head, course.head, R.drawable.icon_def_head);
			setTitle(vh.tv_read_title, course.courseName);
			// Shows, for example, 25人在练 for a count of 25.
			vh.tv_read_desc.setText(course.courseTrain + "人在练");
		} else {
			NewArticleInfo article = (NewArticleInfo) item;
			ImageLoaderUtil.displaySrcImageView(vh.iv_read_bg, article.readImage, R.drawable.ic_bg);
			if (type != TYPE_TOPIC) {
				ImageLoaderUtil.displaySrcImageView(vh.iv_read_head, article.head, R.drawable.icon_def_head);
			}
			setTitle(vh.tv_read_title, article.readName);
			vh.tv_read_desc.setText(article.readSubTitle);
		}
		// The tag depends on the type, not the item, so it is set even for a deleted item.
		if (type == TYPE_COURSE) {
			vh.tv_read_tag.setBackgroundResource(R.color.red);
			vh.tv_read_tag.setText("课程");
		} else if (type == TYPE_TOPIC) {
			vh.tv_read_tag.setBackgroundResource(R.color.zhuanti_bg);
			vh.tv_read_tag.setText("专题");
		} else {
			vh.tv_read_tag.setBackgroundResource(R.color.wenzhang_bg);
			vh.tv_read_tag.setText("文章");
		}
	}

	/** The title with the search keywords in red, as SearchUserAdapter shows a nick. */
	private static void setTitle(TextView tv, String title) {
		String kw = SearchMainActivity.keywords;
		// Highlights only when both strings are non-empty and the title contains the keyword;
		// replace marks every occurrence.
		if (!TextUtils.isEmpty(kw) && !TextUtils.isEmpty(title) && title.contains(kw)) {
			// For example, the title 跑步训练 with the keyword 跑步 shows 跑步 in red followed by 训练.
			tv.setText(Html.fromHtml(title.replace(kw, "<font color=\"#d71e31\">" + kw + "</font>")));
		} else {
			// Concatenation shows a null title as the text null.
			tv.setText("" + title);
		}
	}

	static class ViewHolder {
		ImageView iv_read_bg;
		ImageView iv_read_head;
		TextView tv_read_tag;
		TextView tv_read_title;
		TextView tv_read_desc;
	}
}
