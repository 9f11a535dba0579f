/*
 * Shows a paged list of likes for one circle, whose id comes from the hosting activity's intent.
 * onCreateView keeps one inflated view. initView then wires a TaskCommonListView to an adapter
 * over listJSONObject and starts a POST for page 1 with 10 rows. Each page delivered goes through
 * the success callback, which adds rows to the shared list and refreshes the adapter.
 */
package com.galtenor.student.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.QuanZiZanAdapter;
import com.galtenor.student.entity.FavourInfo;
import com.galtenor.student.entity.FavourPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeChengZanFragment extends Fragment implements View.OnClickListener {

	private QuanZiZanAdapter adapter;
	private Activity act;
	private String circleId;
	private View view;
	private AQuery aq;
	/**
	 * The same list is handed to the adapter and changed in place by the load callback, which then
	 * calls notifyDataSetChanged.
	 */
	private List<FavourInfo> listJSONObject = new ArrayList<FavourInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and cached. On later calls it is detached from its old parent
		// first, because a view that still has a parent cannot be added to a new container.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_quanzi_allzan, container, false);
			aq = AQuery.get(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		circleId = act.getIntent().getStringExtra("circleId");
		// Runs on every onCreateView, so a reused view also gets a new adapter and reloads from
		// page 1.
		initView();
		return view;
	}

	private void initView() {
		final TaskCommonListView<FavourPager> commonListView = (TaskCommonListView<FavourPager>) view
				.findViewById(R.id.listView);
		ListView listView = commonListView.getListView();

		adapter = new QuanZiZanAdapter(act, listJSONObject);
		listView.setAdapter(adapter);
		commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<FavourPager>() {
			@SuppressWarnings("unchecked")
			@Override
			public void success(int what, FavourPager pager, boolean clear) {
				// When clear is passed, earlier rows are dropped before this page is added;
				// otherwise the page is appended after them.
				if (clear) {
					listJSONObject.clear();
				}
				if (pager != null && pager.datas != null) {
					ArrayList<FavourInfo> listCource = (ArrayList<FavourInfo>) pager.datas;
					commonListView.setPageCount(pager.pageCount);
					if (listCource != null && !listCource.isEmpty()) {
						listJSONObject.addAll(listCource);
					}
				}
				// Also runs when pager is null, so a cleared list is redrawn empty.
				adapter.notifyDataSetChanged();

			}
		});

		listJSONObject.clear();
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("favourType", 1);
			jsonObject.put("favourValue", circleId);

			commonListView.setType(new TypeToken<TaskResult<FavourPager>>() {
			}.getType());
			commonListView.setPageIndex("pageIndex", 1);
			commonListView.setPageSize("pageSize", 10);
			// The tag 0 comes back as what in success. start runs only after the type, the paging
			// keys and the request are set.
			commonListView.ajaxPost(0, "http://api.fitapp.example/fitapp/restful/news/favourPager", jsonObject);
			commonListView.start();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {

	}
}
