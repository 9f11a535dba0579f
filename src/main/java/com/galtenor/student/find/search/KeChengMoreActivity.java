/*
 * Shows a fixed list of courses passed in as a JSON array in the "kechengList" intent extra. Gson
 * parses that array into CourseInfo objects, which are bound through KeChengAdapter. Tapping a row
 * opens the course detail screen with that course's id. Pull-to-refresh is turned off because the
 * list only comes from the intent.
 */
package com.galtenor.student.find.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.student.R;
import com.galtenor.student.adapter.KeChengAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.home.CourseDetailActivity;
import com.galtenor.student.util.AQuery;

import java.util.ArrayList;
import java.util.List;

public class KeChengMoreActivity extends BaseActivity implements
		View.OnClickListener {

	private AQuery aq;

	private BaseAdapter mAdapter;
	private PullToRefreshListView mListView;
	private List<CourseInfo> listJSONObject = new ArrayList<CourseInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kechengtype_kechengmore);
		aq = AQuery.get(act);
		initView();
	}

	private void initView() {
		aq.id(R.id.headMiddle).text("课程列表");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		
		getIntent().getStringExtra("kechengList");
		Gson gson = new Gson();
		String str = getIntent().getStringExtra("kechengList");
		// The anonymous TypeToken keeps the generic element type, so Gson builds CourseInfo
		// objects rather than untyped maps.
		ArrayList<CourseInfo> result = gson.fromJson(str, new TypeToken<ArrayList<CourseInfo>>() {}.getType());
		
		listJSONObject.addAll(result);

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(android.widget.AdapterView<?> adapterView, View view,
					int position, long arg3) {
				Intent intent = new Intent(act, CourseDetailActivity.class);
				// Uses the click position as a direct index into listJSONObject, so the adapter's
				// rows must stay in the same order as this list.
				intent.putExtra("courseId",
						listJSONObject.get(position).courseId);
				startActivity(intent);
			}
		});
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new KeChengAdapter(act, listJSONObject);
		mListView.setAdapter(mAdapter);
		// The adapter is created with the list that is already filled, so this refresh shows all
		// parsed courses at once.
		mAdapter.notifyDataSetChanged();
	}



	@Override
	public void onClick(View v) {
		// Only the back arrow in the header is registered with this listener; tapping it closes
		// the screen.
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		}
	}
}
