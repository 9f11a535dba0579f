/*
 * Shows a screen with two lists, recommended courses and recommended coaches, each filled by its
 * own JSON POST. onCreate wires the views in init and then fires both requests. Each success
 * callback replaces its backing list in place and notifies its adapter, so the list objects the
 * adapters hold are never swapped. Row taps open course, profile or activity screens. Buttons
 * inside coach rows arrive through onAdapterItemClickListener and either toggle following via
 * attention or open a chat. The refresh controls rerun one request each without touching the other
 * list.
 */
package com.galtenor.student.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseListAdapterV2P3;
import com.galtenor.student.adapter.InitRecUserAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.su.AttentionUtils;
import com.galtenor.student.util.su.ViewShowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐课程和推荐教练
 * 
 * */
public class CourseRecommendActivity extends BaseActivity implements
		View.OnClickListener, AdapterOnItemClickListener {

	/**
	 * AQuery helper bound to this activity; init uses it to find views, set the title and attach
	 * click handlers.
	 */
	private AQuery aq;
	/**
	 * Backing list for the course adapter; course row clicks index straight into it, so it must
	 * stay in step with what the adapter shows.
	 */
	private ArrayList<CourseInfo> mData1 = new ArrayList<CourseInfo>();
	private ListView mListView1;
	private CourseListAdapterV2P3 mAdapter1;

	/**
	 * Backing list for the coach adapter, filled by either nearby-coach request and changed in
	 * place when attention succeeds.
	 */
	private ArrayList<SuperMember> mData2 = new ArrayList<SuperMember>();
	private ListView mListView2;
	private InitRecUserAdapter mAdapter2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_recommend);
		// init must run before initData because the success callbacks write through mAdapter1 and
		// mAdapter2.
		aq = AQuery.get(act);
		init();
		initData();
	}

	@Override
	public void onAdapterItemClickListener(BaseAdapter adapter, View rootView,
			View view, int position, long id) {
		// Only clicks from the coach adapter are handled here; any other adapter, or a null one,
		// is ignored.
		if (adapter != null && adapter instanceof InitRecUserAdapter) {
			SuperMember item = (SuperMember) adapter.getItem(position);
			// The id of the tapped child view inside the row picks the action; any other id falls
			// through and does nothing.
			switch (view.getId()) {
			case R.id.tv_attention:
				attention(item, view);
				break;
			case R.id.tv_send_msg:
				Member itemMember = item.member;
				try {
					// Packs the member's nick, id and user type into a JSON string that
					// ChatActivity receives as the "member" extra, alongside separate targetId and
					// userType extras.
					JSONObject obj = new JSONObject();
					obj.put("nick", itemMember.nick);
					obj.put("memberId", itemMember.memberId);
					obj.put("userType", itemMember.userType);
					UserInfo.getUserInfo().setOtherHead(null);
					UserInfo.getUserInfo().setOtherHead(itemMember.head);
					Intent intent = new Intent(act, ChatActivity.class);
					intent.putExtra("member", obj.toString());
					intent.putExtra("targetId", itemMember.memberId);
					intent.putExtra("userType", itemMember.userType);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	/*
	 * 页面加载初始化
	 */
	private void init() {
		aq.id(R.id.headMiddle).text("训练频道");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);
		aq.id(R.id.tv_course_refresh).clicked(this);
		aq.id(R.id.tv_course_refresh_img).clicked(this);
		aq.id(R.id.tv_user_refresh_img).clicked(this);
		aq.id(R.id.tv_user_refresh).clicked(this);

		// Course rows open the course detail screen keyed by the tapped course's courseId.
		mListView1 = (ListView) findViewById(R.id.lv_rec_course);
		mAdapter1 = new CourseListAdapterV2P3(this, mData1,
				ViewShowUtils.UITypeFrom.Univer);
		mListView1.setAdapter(mAdapter1);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent intent = new Intent(act, CourseDetailNewActivity.class);
				intent.putExtra("courseId", mData1.get(position).courseId);
				startActivity(intent);
			}
		});

		mListView2 = (ListView) findViewById(R.id.lv_rec_user);
		mAdapter2 = new InitRecUserAdapter(this, mData2);
		mAdapter2.setOnItemClickListener(this);
		mListView2.setAdapter(mAdapter2);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Users with userType 1 or 2 open UserInfoActivity and every other type opens
				// DynamicActivity; userType and isAttention travel as strings, so an isAttention
				// of 1 is sent as "1".
				SuperMember item = mData2.get(position);
				Member member = item.member;
				Intent intent;
				if (member.userType == 1 || member.userType == 2) {
					intent = new Intent(act, UserInfoActivity.class);
				} else {
					intent = new Intent(act, DynamicActivity.class);
				}
				intent.putExtra("memberId", member.memberId);
				intent.putExtra("userType", member.userType + "");
				intent.putExtra("attention", item.isAttention + "");
				act.startActivity(intent);
			}
		});
	}

	/*
	 * 页面数据请求初始化
	 */
	private void initData() {
		// The two requests run independently; each shows its own dialog and either may finish
		// first.
		loadRecCourse();
		loadRecCoach();

	}

	/**
	 * 加载课程数据
	 */
	public void loadRecCourse() {
		try {
			JSONObject jsonObject = new JSONObject();
			// The member id and a type of "1" are sent; the response body is parsed as a list of
			// courses.
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			jsonObject.put("type", "1");

			DialogTaskHttpCallback.Build<List<CourseInfo>> callbackBuild = new DialogTaskHttpCallback.Build<List<CourseInfo>>(
					this);
			callbackBuild = callbackBuild.showDialog();
			callbackBuild = callbackBuild
					.callback(new TaskHttpCallBack<List<CourseInfo>>() {

						@Override
						public void success(int tag,
								TaskResult<List<CourseInfo>> json) {
							// A failed response or one with a null body leaves the current list
							// and adapter untouched.
							if (json.isSuccess() && json.body != null) {
								mData1.clear();
								mData1.addAll(json.body);
								mAdapter1.nofity(mData1);
							}
						}
					});
			// The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
			// parse the body as TaskResult of List of CourseInfo despite erasure.
			TypeToken<TaskResult<List<CourseInfo>>> type = new TypeToken<TaskResult<List<CourseInfo>>>() {
			};
			HttpUtil.postTaskJson(
					4,
					"http://www.app-server.example/api/restful/look/searchRecommends",
					jsonObject, type.getType(), callbackBuild.build());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 加载寻找教练数据
	 */
	public void loadRecCoach() {
		try {
			// Coordinates are read as strings from the "location.db" preferences; if none were
			// saved, the default "0" makes both 0.0, and that is what gets sent.
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"location.db", MODE_PRIVATE);
			double lonB = Double.parseDouble(mSharedPreferences.getString("lon",
					"0"));
			double latB = Double.parseDouble(mSharedPreferences.getString("lat",
					"0"));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			jsonObject.put("latitude", latB);
			jsonObject.put("longitude", lonB);

			DialogTaskHttpCallback.Build<List<SuperMember>> callbackBuild = new DialogTaskHttpCallback.Build<List<SuperMember>>(
					act);
			callbackBuild = callbackBuild.showDialog();
			callbackBuild = callbackBuild
					.callback(new TaskHttpCallBack<List<SuperMember>>() {

						@Override
						public void success(int tag,
								TaskResult<List<SuperMember>> json) {
							if (json.isSuccess() && json.body != null) {
								mData2.clear();
								mData2.addAll(json.body);
								mAdapter2.nofity(mData2);
							}
						}
					});
			TypeToken<TaskResult<List<SuperMember>>> type = new TypeToken<TaskResult<List<SuperMember>>>() {
			};
			HttpUtil.postTaskJson(
					4,
					"http://www.app-server.example/api/restful/look/nearbyCoach",
					jsonObject, type.getType(), callbackBuild.build());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 加载寻找教练数据
	 */
	public void loadRecCoachServer(Location l) {
		// Sends the same request as loadRecCoach, but takes the coordinates from the given
		// Location instead of stored preferences; l must be non-null.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			jsonObject.put("latitude", l.getLatitude());
			jsonObject.put("longitude", l.getLongitude());

			DialogTaskHttpCallback.Build<List<SuperMember>> callbackBuild = new DialogTaskHttpCallback.Build<List<SuperMember>>(
					act);
			callbackBuild = callbackBuild.showDialog();
			callbackBuild = callbackBuild
					.callback(new TaskHttpCallBack<List<SuperMember>>() {

						@Override
						public void success(int tag,
								TaskResult<List<SuperMember>> json) {
							if (json.isSuccess() && json.body != null) {
								mData2.clear();
								mData2.addAll(json.body);
								mAdapter2.nofity(mData2);
							}
						}
					});
			TypeToken<TaskResult<List<SuperMember>>> type = new TypeToken<TaskResult<List<SuperMember>>>() {
			};
			HttpUtil.postTaskJson(
					4,
					"http://www.app-server.example/api/restful/look/nearbyCoach",
					jsonObject, type.getType(), callbackBuild.build());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The refresh text and its icon rerun the same request, so each list has two tap targets.
		switch (v.getId()) {
		case R.id.tv_course_refresh:
		case R.id.tv_course_refresh_img:
			loadRecCourse();
			break;
		case R.id.left1:
			this.finish();
			break;
		case R.id.tv_user_refresh_img:
		case R.id.tv_user_refresh:
			loadRecCoach();
			break;
		}
	}

	/**
	 * 关注或者取消关注
	 */
	public void attention(final SuperMember sMember, final View view) {
		try {
			// The "type" field mirrors the current state, 1 when already following and 0
			// otherwise, and the branch below picks unfollow or follow the same way.
			JSONObject obj = new JSONObject();
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("memberAttenId", sMember.member.memberId);
			obj.put("type", sMember.isAttention == 1 ? 1 : 0);
			obj.put("desc", "");
			if (sMember.isAttention == 1) {
				AttentionUtils.unAttention(act, view, obj,
						new TaskHttpCallBack<Map<String, Object>>() {

							@Override
							public void success(int tag,
									TaskResult<Map<String, Object>> json) {
								if (json.isSuccess()) {
									// Flips the flag on the passed item only after the server
									// reports success, then redraws the coach list so the row
									// reflects the new state; on failure nothing changes.
									sMember.isAttention = 0;
									mAdapter2.notifyDataSetChanged();
								}
							}
						});
			} else {
				AttentionUtils.attention(act, view, obj,
						new TaskHttpCallBack<Map<String, Object>>() {

							@Override
							public void success(int tag,
									TaskResult<Map<String, Object>> json) {
								if (json.isSuccess()) {
									sMember.isAttention = 1;
									mAdapter2.notifyDataSetChanged();
								}
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
