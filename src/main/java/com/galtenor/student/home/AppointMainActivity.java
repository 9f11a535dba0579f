/*
 * Shows a coach's schedule for the seven days starting today, lets the user pick a contiguous run
 * of up to four slots, and posts an appointment request for it. init reads the coach from an
 * intent JSON extra, wires the grid and a change observer, builds seven square day tiles, then
 * clicks tile 0 so today's schedule loads. A day tile click empties the selection and data, calls
 * loadData and moves the highlight. Grid taps add or remove positions in mSelectDatas, a sorted
 * list of indices into mData that checkSelect and checkUnSelect keep contiguous. commitAppoint
 * sends the first slot's start and the last slot's end, using mWorkDay from the latest load.
 */
package com.galtenor.student.home;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.AppointScheduAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.AppointSchedu;
import com.galtenor.student.entity.AppointScheduRoot;
import com.galtenor.student.entity.AttentionInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.GsonUtils;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.view.PopwinToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始预约
 */
public class AppointMainActivity extends BaseActivity implements
			View.OnClickListener, AdapterOnItemClickListener, AdapterView.OnItemClickListener {

	public static final String EVENTBUS_SIGN_COMMIT_APPOINT = "EVENTBUS_SIGN_COMMIT_APPOINT";
	private final String TAG = AppointMainActivity.class.getSimpleName();
	private AQuery aq;
	private GridView mGridView;
	private AppointScheduAdapter mAdapter;
	/** 当前适配器Adapter加载的数据源 来处理刷新显示的操作 **/
	private ArrayList<AppointSchedu> mData = new ArrayList<AppointSchedu>();
	/**
	 * Coach parsed from the intent; its memberAttenId is sent as coachid in both requests and as
	 * memberId or targetId to the profile and chat screens.
	 */
	private AttentionInfo mCurAttention;
	/**
	 * Day key of the latest loadData call, assigned before the response arrives; AppointSchedu
	 * time methods need it to turn slot times into full dates.
	 */
	private String mWorkDay;
	private PopwinToast mPopToast;
	/**
	 * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so
	 * index 0 is an unused blank.
	 */
	private String[] mWeeks = { "", "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	/** 默认显示多少天 **/
	private final int DAYS = 7;
	/** 时间区域ROOT View 的ID列表 **/
	private final int[] mTimeRegionIds = {
			R.id.rl_time_region1,
			R.id.rl_time_region2,
			R.id.rl_time_region3,
			R.id.rl_time_region4,
			R.id.rl_time_region5,
			R.id.rl_time_region6,
			R.id.rl_time_region7 };
	/** 当前TimeRegion View的下标 默认值 0 表示第一个 即当前天 **/
	private AtomicInteger mCurIndex = new AtomicInteger(0);
	/** GridView 默认显示列数 **/
	private final int GIRDVIEW_COLUMNS = 4;
	/** 选中《被选中》的时间list **/
	private ArrayList<Integer> mSelectDatas = new ArrayList<Integer>(GIRDVIEW_COLUMNS);
	/**
	 * Scratch copy of mSelectDatas, so onItemClick can walk a stable list while removing entries
	 * from the real one.
	 */
	private ArrayList<Integer> tmpList = new ArrayList<Integer>(GIRDVIEW_COLUMNS);
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_activity_main);
		aq = AQuery.get(act);
		init();
	}
	 
	@Override
	protected void onStart() {
		super.onStart();
		 
	}

	/**
	 * Order matters: the observer is registered and mCurAttention parsed before tile 0 is clicked,
	 * because that click calls loadData, which reads mCurAttention.memberAttenId.
	 */
	private void init() {
		aq.id(R.id.headMiddle).text("预约");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		aq.id(R.id.tv_send_msg).clicked(this);
		aq.id(R.id.tv_appoint).clicked(this);
		aq.id(R.id.iv_user_icon).clicked(this);

		mGridView = (GridView)findViewById(R.id.gridview);

		mAdapter = new AppointScheduAdapter(this, mData);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setNumColumns(GIRDVIEW_COLUMNS);
		 
		// Runs whenever the adapter reports a change and relies on mSelectDatas being sorted, so
		// its first and last entries bound the range; e.g. selection [2,3,4] shows slot 2's
		// workTime to slot 4's end, and a single selection uses the same slot for both ends.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			
			@Override
			public void onChanged() {
				super.onChanged();
				if(mSelectDatas.size() > 0){
					aq.id(R.id.tv_float_tips).invisible();
					aq.id(R.id.ll_appoint).visible();
					int fristIndex = mSelectDatas.get(0);
					int lastIndex = mSelectDatas.get(mSelectDatas.size() - 1);
					if(mSelectDatas.size() == 1){
						String disStr = "预约时段["+mData.get(fristIndex).workTime
								+"-"+mData.get(fristIndex).getWorkTimeEndStr(mWorkDay)+"]";
						aq.id(R.id.tv_appoint_time).text(disStr);
					}else{
						String disStr = "预约时段["+mData.get(fristIndex).workTime
								+"-"+mData.get(lastIndex).getWorkTimeEndStr(mWorkDay)+"]";
						aq.id(R.id.tv_appoint_time).text(disStr);
					}
				}else{
					aq.id(R.id.tv_float_tips).visible();
					aq.id(R.id.ll_appoint).invisible();
				}
			}
		});

		String jsonAttention = getIntent().getStringExtra("EXTRA_ATTENTIONINFO");
		mCurAttention = GsonUtils.fromJson(jsonAttention, AttentionInfo.class);
		
		aq.id(R.id.tv_username).text(mCurAttention.nick);
		aq.id(R.id.tv_desc).text(mCurAttention.solgan);
		ImageLoaderUtil.displaySrcImageView((ImageView)aq.findView(R.id.iv_user_icon), mCurAttention.head, R.drawable.icon_def_head);
 
		initLayoutParams();
		initTimeRegions();
		
		// mCurIndex is set to 0 before the click, so the listener resets tile 0 as the old tile
		// and then highlights it again as the new one.
		mCurIndex.set(0);
		// performClick runs the listener set in initTimeRegions, which loads today's schedule and
		// highlights its tile.
		aq.findView(mTimeRegionIds[0]).performClick();

		mPopToast = new PopwinToast(this);
	}
	
	/** 更改当前展现顺序View root的布局样式 **/
	private void initLayoutParams() {
		final int[] screen = ComUtils.getScree(this);
		final int margin = ComUtils.dip2px(this, 3);
		
		// Square side: the first value from getScree minus a 3dp margin on both sides of all seven
		// tiles, divided by seven; e.g. 1080 with a 9 px margin gives (1080 - 126) / 7 = 136 px.
		final int rlWidth = (screen[0] - (margin * DAYS * 2)) / DAYS;
		
		// Posted to the last tile's message queue, so it runs on the UI thread after the current
		// pass; weight 0 keeps the parent LinearLayout from spreading leftover width over the
		// fixed-width tiles.
		aq.findView(mTimeRegionIds[mTimeRegionIds.length - 1]).post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mTimeRegionIds.length; i++) {
					RelativeLayout rl = (RelativeLayout)aq.findView(mTimeRegionIds[i]);
					// The cast assumes every tile's parent is a LinearLayout.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
					params.width = rlWidth;
					params.height = rlWidth;
					params.weight = 0;
					params.leftMargin = margin;
					params.rightMargin = margin;
					rl.setLayoutParams(params);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left1:
				finish();
				break;
			case R.id.iv_user_icon:{
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("memberId", mCurAttention.memberAttenId);
				intent.putExtra("userType", "1");
				intent.putExtra("attention", mCurAttention.isEach);
				startActivity(intent);
				break;
			}
			case R.id.tv_appoint:
				commitAppoint();
				break;
			case R.id.tv_send_msg:
				// The chat screen takes the coach as a JSON string; a JSONException is only
				// printed and no screen opens.
				try {
					JSONObject obj = new JSONObject();
					obj.put("nick", mCurAttention.nick);
					obj.put("memberId", mCurAttention.memberAttenId);
					obj.put("userType", mCurAttention.attentionType);
					
					UserInfo.getUserInfo().setOtherHead(null);
					UserInfo.getUserInfo().setOtherHead(mCurAttention.head);
					
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("member", obj.toString());
					intent.putExtra("targetId", mCurAttention.memberAttenId);
					intent.putExtra("userType", mCurAttention.attentionType);
					
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
 
	@Override
	public void onAdapterItemClickListener(BaseAdapter adapter, View rootView, View view, int position, long id) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Ignores clicks from any view other than this grid.
		if(parent==null || parent != mGridView) return;
		
		AppointSchedu data = mData.get(position);
		// Only IDLE and UNDERWAY slots react to taps; taps on slots in any other state are
		// ignored.
		switch (AppointSchedu.State.intToValue(data.state)) {
			case IDLE:
			case UNDERWAY:
				if(data.selectState){
					// Tapping a selected inner slot clears it and every selected slot after it;
					// e.g. with [3,4,5,6] a tap on 4 starts at tmpList index 1 and clears 4, 5 and
					// 6, leaving [3].
					if(!checkUnSelect(position)){
						//连续清除
						tmpList.clear();
						tmpList.addAll(mSelectDatas);
						for (int i = tmpList.indexOf(position); i < tmpList.size(); i++) {
							mData.get(tmpList.get(i)).selectState = false;
							mSelectDatas.remove(Integer.valueOf(tmpList.get(i)));
						}
						Collections.sort(mSelectDatas);
						mAdapter.notifyDataSetChanged();
					}else{
						//单个清除
						data.selectState = false;
						mSelectDatas.remove(Integer.valueOf(position));
						Collections.sort(mSelectDatas);
						mAdapter.notifyDataSetChanged();
					}
				}else{
					if(checkSelect(position)){
						data.selectState = true;
						mSelectDatas.add(position);
						// Sorting puts a slot added below the current minimum at the front, which
						// the observer, checkSelect and commitAppoint need.
						Collections.sort(mSelectDatas);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
		}
	}
	
	/** 初始化第一个section 多少天 展示控件 默认顺序展示 **/
	private void initTimeRegions(){
		// Starts at the current moment and moves forward one day for each tile.
		final Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < DAYS; i++) {
			Date curDate = calendar.getTime();
			final String workDay = DateTool.format_5(curDate);
			String[] times = DateTool.format_4(curDate).split("-");
			String tv_weekStr = mWeeks[calendar.get(Calendar.DAY_OF_WEEK)];
			// Elements 1 and 2 of the dash-split format_4 string form the tile's date label,
			// joined with a dot.
			String tv_DateStr = times[1]+"."+times[2];
			RelativeLayout rlView = (RelativeLayout)aq.findView(mTimeRegionIds[i]);
			AQuery aQuery = AQuery.get(rlView);
			 
			aQuery.id(R.id.tv_weekday).text(tv_weekStr);
			aQuery.id(R.id.tv_date).text(tv_DateStr);
			
			// Two tags per tile: the plain tag holds the tile index and the keyed tag holds the
			// day string passed to loadData.
			rlView.setTag(Integer.valueOf(i));
			rlView.setTag(R.id.tag_view_appoint_time, workDay);
			rlView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer)v.getTag();
					// The selection and data are emptied before the new load, so no stale index
					// points into the next day's list; loadData appends to mData and relies on
					// this clear.
					mSelectDatas.clear();
					mData.clear();
					loadData((String)v.getTag(R.id.tag_view_appoint_time));
					
					View curView = aq.findView(mTimeRegionIds[mCurIndex.get()]);
			 
					curView.findViewById(R.id.top).setBackground(null);
					// The old tile falls back to the "cur" colour only when it is tile 0, today,
					// and to the default colour otherwise.
					if(mCurIndex.get() == 0){
						((TextView)curView.findViewById(R.id.tv_weekday)).setTextColor(getResources().getColor(R.color.appoint_tv_date_cur));
						((TextView)curView.findViewById(R.id.tv_date)).setTextColor(getResources().getColor(R.color.appoint_tv_date_cur));
					}else{
						((TextView)curView.findViewById(R.id.tv_weekday)).setTextColor(getResources().getColor(R.color.appoint_tv_date_def));
						((TextView)curView.findViewById(R.id.tv_date)).setTextColor(getResources().getColor(R.color.appoint_tv_date_def));
					}
					
					mCurIndex.set(index);
					
					View curView2 = aq.findView(mTimeRegionIds[mCurIndex.get()]);
					curView2.findViewById(R.id.top).setBackgroundResource(R.drawable.shape_appoint_bg_circle);
					((TextView)curView2.findViewById(R.id.tv_weekday)).setTextColor(getResources().getColor(R.color.appoint_tv_date_select));
					((TextView)curView2.findViewById(R.id.tv_date)).setTextColor(getResources().getColor(R.color.appoint_tv_date_select));
				}
			});
			calendar.add(Calendar.DATE, 1);
		}
	}
	
	/**
	 * Refuses a new slot when four are already chosen, when it is more than one index beyond
	 * either end, or when its start is more than 30 minutes (30*60*1000 ms) from the start of the
	 * end it joins; e.g. with [2,3], position 5 fails because 5 - 3 = 2, and 4 fails if it starts
	 * 31 minutes after slot 3.
	 */
	private boolean checkSelect(int position) {
		if(mSelectDatas.size() >= GIRDVIEW_COLUMNS){
			mPopToast.show("", "最多同时预约" + GIRDVIEW_COLUMNS + "个时段");
			return false;
		}
		if(mSelectDatas.size() > 0){
			int min = mSelectDatas.get(0);
			int max = mSelectDatas.get(mSelectDatas.size() - 1);
			if((position > max && Math.abs(position - max) > 1)
					|| (position < min && Math.abs(position - min) > 1)){
				mPopToast.show("", "选择的时间段必须连续");
				return false;
			}else{
				Date minDate = mData.get(min).getWorkTime(mWorkDay);
				Date maxDate = mData.get(max).getWorkTime(mWorkDay);
				Date curDate = mData.get(position).getWorkTime(mWorkDay);
				
				if((position < min && Math.abs(minDate.getTime() - curDate.getTime()) > 30*60*1000)
						|| (position > max && Math.abs(maxDate.getTime() - curDate.getTime()) > 30*60*1000)){
					mPopToast.show("", "选择的时间段必须连续");
					return false;
				} 
			}
		}

		return true;
	}
	/** 取消选中逻辑 **/
	private boolean checkUnSelect(int position) {
		if(position == mSelectDatas.get(0) || position == mSelectDatas.get(mSelectDatas.size() - 1)){
			return true;
		}
		return false;
	}
	
	/** 加载数据 **/
	private void loadData(String workDay) {
		mWorkDay = workDay;
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("coachid", mCurAttention.memberAttenId);
			jsonObject.put("workDay", workDay);
			
			Log.d(TAG, "jsonObject:" + jsonObject);
			HttpUtil.postTaskJson(4, "http://booking.example/reservationmgr/schedul/findCoachSchedulDetail", jsonObject,
					new TypeToken<TaskResult<AppointScheduRoot>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<AppointMainActivity>(this)
							.showDialog()
							.callback(new TaskHttpCallBack<AppointScheduRoot>() {
								@Override
								public void success(int tag, TaskResult<AppointScheduRoot> json) {
									if(json.isSuccess() && json.body!=null){
										ArrayList<AppointSchedu> datas = json.body.datas;
										if(datas != null && !datas.isEmpty()){
											aq.id(R.id.gridview).visible();
											aq.id(R.id.tv_tips_nodata).gone();
											mData.addAll(datas);
											mAdapter.nofity(mData);
											return;
										}
									}
									mAdapter.nofity(null);
									aq.id(R.id.gridview).gone();
									aq.id(R.id.tv_tips_nodata).visible();
								}
							}).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void commitAppoint() {
		try {
			Log.d(TAG, "mSelectDatas::" + mSelectDatas);
			// The appoint button is only visible while the selection is non-empty, so get(0)
			// normally has an entry to read.
			int fristIndex = mSelectDatas.get(0);
			int lastIndex = mSelectDatas.get(mSelectDatas.size() - 1);
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("comment", "sdfsdfds");
			jsonObject.put("beginTime", DateTool.format_3(mData.get(fristIndex).getWorkTime(mWorkDay)));
			jsonObject.put("endTime", DateTool.format_3(mData.get(lastIndex).getWorkTimeEnd(mWorkDay)));
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			jsonObject.put("coachid", mCurAttention.memberAttenId);
			
			Log.d(TAG, "jsonObject:" + jsonObject);
			HttpUtil.postTaskJson(4, "http://booking.example/reservationmgr/appointment/applyAppointment", jsonObject,
					new TypeToken<TaskResult<Object>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<AppointMainActivity>(this)
							.showDialog()
							.callback(new TaskHttpCallBack<Object>() {
								@Override
								public void success(int tag, TaskResult<Object> json) {
									if(json.isSuccess()){
										mPopToast.show("", "预约申请已提交，等待教练确认");
										// After one second the callback broadcasts the refresh
										// action, sets RESULT_OK and finishes, so the toast is
										// visible before the activity closes; the message code is
										// not read.
										new Handler(new Handler.Callback() {
											@Override
											public boolean handleMessage(Message msg) {
												//通知我的预约刷新一下界面
												Intent intent = new Intent("CONS_BR_REFRESH_APPOINT_MY");
												sendBroadcast(intent);
												
												setResult(RESULT_OK);
												finish();
												return false;
											}
										}).sendEmptyMessageDelayed(0x10, 1000);
									}else{
										// Prefixing with an empty string turns a null desc into
										// the text "null" instead of passing null to show.
										mPopToast.show("", "" + json.desc);
									}
								}
							}).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
