package com.galtenor.student.adapter;

import android.content.Context;

import com.galtenor.student.entity.CollectInfo;

import java.util.List;

/**
 * 收藏列表: collected courses (collectType 1) and articles (collectType 5), drawn as search rows.
 * The hosting list handles row clicks.
 */
public class CollectionAdapter extends SearchAdapter {

	public CollectionAdapter(Context context, List<CollectInfo> data) {
		super(context, data, TYPE_ARTICLE);
	}

	@Override
	protected void bind(ViewHolder vh, int type, Object item) {
		CollectInfo info = (CollectInfo) item;
		if (info.collectType == 1) {
			super.bind(vh, TYPE_COURSE, info.course != null && info.course.status == 3 ? null : info.course); // 3: deleted
		} else {
			super.bind(vh, TYPE_ARTICLE, info.article);
		}
	}
}
