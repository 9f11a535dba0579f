/*
 * Lets the user pick a two-level area: provinces load first, tapping a level-1 entry stores it and
 * reloads the list with its children, and tapping a deeper entry returns both levels to the
 * caller. Each list comes from the areaList endpoint and is shown through a single AreaAdapter
 * whose backing list is refilled in place. The result goes back with AREA_CHOICE_RESULT_CODE and
 * the extras firstArea, firstAreaCode, secondArea and secondAreaCode.
 */
package com.galtenor.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.AreaAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.AreaInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域选择Activity
 *         <br />初始化顺序
 *         <br /> 控件初始化
 */
public class AreaChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Passed to setResult in place of RESULT_OK, so callers must match on this value.
	 */
	public static final int AREA_CHOICE_RESULT_CODE = 3001; // 结果码
	private TextViewUtil textUtil;
	private TextView area_choice_title; //标题
	private ListView area_choice_list;	//列表控件
	private ImageViewUtil imageUtil;
	private AreaAdapter mAdapter; //适配器
	/**
	 * Set by a level-1 tap and read when a lower-level item is picked.
	 */
	private AreaInfo firstArea = null; //已选的一级区域
	private ArrayList<AreaInfo> areaList = new ArrayList<AreaInfo>();  //区域列表数据集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_choice);

		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);

		initLayout();  //控件初始化
		// Level "0" requests the top level with no areaId.
		initData("0", "0");  //联网获取Item内容
	}

	/**
	 * 从服务器获取Item内容
	 */
	private void initData(String level, String areaId) {
		try {
			JSONObject req = new JSONObject();
			// Any level other than "0" sends the parent areaId and switches the title to the city
			// prompt.
			if (!"0".equals(level)) {
				req.put("areaId", areaId);
				area_choice_title.setText(R.string.area_choice_city);
			} else {
				area_choice_title.setText(R.string.area_choice_province);
			}
			HttpUtil.postTaskJson(0, "http://api.example/app/restful/common/areaList", req,
					new TypeToken<TaskResult<List<AreaInfo>>>() {}.getType()	, new TaskHttpCallBack<List<AreaInfo>>() {
						@Override
						public void success(int tag, TaskResult<List<AreaInfo>> json) {
							if (json.isSuccess()) {
								// The list is cleared and refilled in place because the adapter
								// holds this same list; the adapter and item listener are attached
								// on the first response only, and later responses just notify.
								areaList.clear();
								areaList.addAll(json.body);
								if (mAdapter == null) {
									mAdapter = new AreaAdapter(AreaChoiceActivity.this, areaList);
									area_choice_list.setAdapter(mAdapter);
									area_choice_list.setOnItemClickListener(AreaChoiceActivity.this);
								}else{
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 控件初始化
	 */
	private void initLayout() {
		area_choice_title = (TextView)findViewById(R.id.area_choice_title);
		area_choice_list = (ListView)findViewById(R.id.area_choice_list);

		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		textUtil.id(R.id.headMiddle).text(R.string.area_choice).visible();
	}

	/**
	 * 通知服务器区域更改
	 */
	private void uploadArea(AreaInfo entity){
		// Expects firstArea to be non-null; both chosen levels go in one manageMember request, and
		// the response is ignored.
		try {
			JSONObject req = new JSONObject();
			req.put("memberId", UserInfo.getUserInfo().getMemberId());
			req.put("areaId1", firstArea.areaId);
			req.put("areaName1", firstArea.areaName);
			req.put("areaId2", entity.areaId);
			req.put("areaName2", entity.areaName);

			HttpUtil.postTaskJson(0, "http://api.example/app/restful/member/manageMember", req,
					new TypeToken<TaskResult<Member>>() {
					}.getType(), new TaskHttpCallBack<Member>() {
						@Override
						public void success(int tag, TaskResult<Member> json) { }
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AreaInfo entity = areaList.get(position);
		// Tapping a level-1 province reloads the list with its cities, and tapping a city returns
		// the pair and closes.
		if (entity.level == 1) //是否是一级区域
		{
			firstArea = entity;
			initData("1", entity.areaId);
		} else {
			// 更改区域
			Intent mIntent = new Intent(act, MyInfoActivity.class);
			// Relies on firstArea having been set by an earlier level-1 tap on this screen.
			mIntent.putExtra("firstArea", firstArea.areaName);
			mIntent.putExtra("firstAreaCode", firstArea.areaId);
			mIntent.putExtra("secondArea", entity.areaName);
			mIntent.putExtra("secondAreaCode", entity.areaId);
			// 设置结果，并进行传送
			this.setResult(AREA_CHOICE_RESULT_CODE, mIntent);
			finish();
		}
	}    		

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left1: 
				finish();
				break;
			default:
				break;
		}
	}
}
