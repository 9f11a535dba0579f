package com.galtenor.student.adapter;

import android.content.Context;

import com.galtenor.student.entity.FavourInfo;

import java.util.List;

/**
 * 圈子点赞列表: the likes of one post, shown as MessageZanAdapter rows.
 */
public class QuanZiZanAdapter extends MessageZanAdapter {

	public QuanZiZanAdapter(Context context, List<FavourInfo> data) {
		super(context, data);
	}
}
