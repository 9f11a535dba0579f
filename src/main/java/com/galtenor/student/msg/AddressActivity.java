/*
 * Lets the user pick a location: on start it posts the stored longitude and latitude to the lbs
 * endpoint and lists the nearby addresses, and a search posts the typed text with the same
 * coordinates. Tapping a list row, or confirming in CreateAddressActivity, returns the chosen
 * AddressInfo to the caller under the "addr" extra with RESULT_OK. The rl_loc row opens
 * CreateAddressActivity with the search text and the first nearby result. Both HTTP callbacks
 * refill the shared data list that backs the adapter.
 */
package com.galtenor.student.msg;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.AddressAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.entity.AddressInfo;
import com.galtenor.student.entity.AddressPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
	private ListView list_address;
	private EditText et_search;
	private TextView text_loc;
	private RelativeLayout rl_loc;
	private AddressAdapter adapter;
	/**
	 * Request code for CreateAddressActivity, matched again in onActivityResult.
	 */
	private final int LOCNAME = 1;
	/**
	 * Backing list handed to the adapter once; both callbacks clear and refill it in place and
	 * then call notifyDataSetChanged, so the adapter keeps the same reference.
	 */
	private ArrayList<AddressInfo> data = new ArrayList<>();
	/**
	 * Trimmed text from the last search click; null until the first search.
	 */
	private String key;
	/**
	 * First result of the nearby lookup in onCreate; search results never change it. It seeds the
	 * address edited in CreateAddressActivity.
	 */
	private AddressInfo locAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		findViewById(R.id.quite).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		findViewById(R.id.rl_nodata).setOnClickListener(this);
		rl_loc = (RelativeLayout) findViewById(R.id.rl_loc);
		rl_loc.setOnClickListener(this);
		text_loc = (TextView) findViewById(R.id.text_loc);
		et_search = (EditText) findViewById(R.id.et_search);
		list_address = (ListView) findViewById(R.id.list_address);
		adapter = new AddressAdapter(this, data);
		list_address.setAdapter(adapter);
		list_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddressInfo addr = (AddressInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("addr", addr);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		try {
			// Coordinates are stored as strings, and a missing key parses the default "0" as 0.0.
			// Only JSONException is caught below.
			SharedPreferences mSharedPreferences = getSharedPreferences("location.db", Activity.MODE_PRIVATE);
			double lonB = Double.parseDouble(mSharedPreferences.getString("lon", "0"));
			double latB = Double.parseDouble(mSharedPreferences.getString("lat", "0"));
			JSONObject params = new JSONObject();
			params.put("longitude", lonB);
			params.put("latitude", latB);
			// Only the nearby lookup sends coord_type; the search in loadData sends "addr"
			// instead.
			params.put("coord_type", 3);
			HttpUtil.postTaskJson(0, "http://www.app-host.example/api/lbs/sn", params,
					new TypeToken<TaskResult<AddressPager>>() {
					}.getType(), new TaskHttpCallBack<AddressPager>() {
						public void start(int tag) {
							DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
						};

						public void end(int tag) {
							DialogView.dismiss();
						};

						@Override
						public void success(int tag, TaskResult<AddressPager> json) {
							Log.i("TAG", json.toString());
							List<AddressInfo> lbs = json.body == null ? null : json.body.lbs;
							// A failed result, a missing body and an empty list are all handled
							// alike by clearing the list. On start key is normally still null, so
							// the create row is only shown if a search ran before this reply.
							if (!json.isSuccess() || lbs == null || lbs.isEmpty()) {
								data.clear();
								adapter.notifyDataSetChanged();
								if (key != null && !"".equals(key)) {
									text_loc.setText(key);
									rl_loc.setVisibility(View.VISIBLE);
								}
							} else {
								// The first nearby address is kept for CreateAddressActivity, and
								// the create row is hidden while results are listed.
								locAddress = lbs.get(0);
								rl_loc.setVisibility(View.GONE);
								data.clear();
								data.addAll(lbs);
								adapter.notifyDataSetChanged();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent_loc;
		switch (v.getId()) {
		case R.id.quite:
			finish();
			break;
		case R.id.tv_search:// 搜索地址
			key = et_search.getText().toString().trim();
			loadData();
			break;
		case R.id.rl_loc:// 创建位置
			intent_loc = new Intent(act, CreateAddressActivity.class);
			// The edited address comes back through onActivityResult under request code LOCNAME.
			intent_loc.putExtra("loc_name", key);
			intent_loc.putExtra("addr", locAddress);
			startActivityForResult(intent_loc, LOCNAME);
			break;

		case R.id.rl_nodata:// 不显示位置
			// Returns RESULT_OK with no "addr" extra, so the caller receives no address.
			Intent intent_addr = new Intent();
			setResult(RESULT_OK, intent_addr);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LOCNAME:
				// Here data is the result Intent, which shadows the list field. The address built
				// in CreateAddressActivity is forwarded to this activity's caller.
				AddressInfo addr = (AddressInfo) data.getSerializableExtra("addr");
				Intent intent = new Intent();
				intent.putExtra("addr", addr);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void loadData() {
		try {
			SharedPreferences mSharedPreferences = getSharedPreferences("location.db", Activity.MODE_PRIVATE);
			double lonB = Double.parseDouble(mSharedPreferences.getString("lon", "0"));
			double latB = Double.parseDouble(mSharedPreferences.getString("lat", "0"));
			JSONObject params = new JSONObject();
			params.put("addr", key);
			params.put("longitude", lonB);
			params.put("latitude", latB);
			HttpUtil.postTaskJson(0, "http://www.app-host.example/api/lbs/sn", params,
					new TypeToken<TaskResult<AddressPager>>() {
					}.getType(), new TaskHttpCallBack<AddressPager>() {
						public void start(int tag) {
							DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
						};

						public void end(int tag) {
							DialogView.dismiss();
						};

						@Override
						public void success(int tag, TaskResult<AddressPager> json) {
							Log.i("TAG", json.toString());
							List<AddressInfo> lbs = json.body == null ? null : json.body.lbs;
							// Search replies always show the create row, so the user can create a
							// location named after the search text. Unlike onCreate, an empty list
							// counts as success and is shown as is.
							rl_loc.setVisibility(View.VISIBLE);
							if (!json.isSuccess() || lbs == null) {
								data.clear();
								adapter.notifyDataSetChanged();
								// Only a failed result or a null list writes the search text into
								// the create row's label.
								if (key != null && !"".equals(key)) {
									text_loc.setText(key);
								}
							} else {
								data.clear();
								data.addAll(lbs);
								adapter.notifyDataSetChanged();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
