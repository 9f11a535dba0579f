package com.galtenor.student.adapter;

import android.content.Context;

import com.galtenor.student.entity.CircleInfo;

import java.util.List;

/**
 * A member's own circle posts, shown as DynamicAdapter rows of a personal page.
 */
public class CircleAdapter extends DynamicAdapter {

	public CircleAdapter(Context context, List<CircleInfo> data) {
		super(context, data, DYNAMIC_TYPE_PERSONAL);
	}
}
