/*
 * Shows picked photos from local files as square grid cells sized to the grid's column width, with
 * an add-photo icon for any item whose url is kong. Items are JSONObjects; a missing url reads as
 * empty and is still loaded as a file path.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtenor.student.R;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Photos picked for a new post, as square grid cells. Each item holds "url", a local file path,
 * or "kong" for the trailing add-photo cell.
 */
public class SendImgAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<JSONObject> data;

	public SendImgAdapter(Context context, List<JSONObject> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_img, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// Set on every bind so a recycled cell never stays hidden.
		img.setVisibility(View.VISIBLE);
		// The grid has measured its columns before asking for cells.
		int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : 0;
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		// Outside a GridView, or before the columns are measured, size is 0 and the layout's own
		// size is kept.
		if (size > 0 && lp != null) {
			lp.width = size;
			lp.height = size;
			img.setLayoutParams(lp);
		}
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String url = data.get(position).optString("url");
		if ("kong".equals(url)) {
			// Cancels any pending file load on this recycled cell so it cannot later overwrite the
			// add icon.
			ImageLoader.getInstance().cancelDisplayTask(img);
			img.setImageResource(R.drawable.icon_add);
		} else {
			// Paths are turned into file URIs for the image loader, with the default image shown
			// if loading fails.
			ImageLoaderUtil.displayNoCacheSrcImageView(img, "file://" + url, R.drawable.ic_def_null_9);
		}
		return convertView;
	}
}
