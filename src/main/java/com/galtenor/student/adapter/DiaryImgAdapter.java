package com.galtenor.student.adapter;

import android.content.Context;

import com.galtenor.student.entity.ImageURL;

import java.util.List;

/**
 * Image grid of a circle post; cells are size x size pixels (see GroupDynImgAdapter).
 */
public class DiaryImgAdapter extends GroupDynImgAdapter {

	public DiaryImgAdapter(Context context, List<ImageURL> data, int size) {
		super(context, data, size);
	}
}
