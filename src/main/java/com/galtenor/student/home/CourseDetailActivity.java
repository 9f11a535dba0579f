/*
 * Shows one training course's detail screen and its actions. onCreate reads the course id and
 * starts two requests: course-read and collect status. When the read call succeeds, handler
 * message 0 shows a loading dialog and fetches the detail. The detail callback fills the shared
 * day-group, action and reader lists, then sends message 3, which dismisses the dialog and builds
 * the views in initView. After that, clicks routed through onClick play videos, like, comment,
 * join or quit, and collect through a popup; each posts JSON and updates fields such as isZan,
 * favourCount and Iscollect in its callback.
 */
package com.galtenor.student.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.MainActivity;
import com.galtenor.student.R;
import com.galtenor.student.adapter.ActionListAdapter;
import com.galtenor.student.adapter.MyExpandableListAdapter2;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DongTaiActivity;
import com.galtenor.student.entity.CourseAction;
import com.galtenor.student.entity.CourseActionList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.CourseRead;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.CustomExpandableListView;
import com.galtenor.student.view.FixedHeightListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Retry layout. It is made visible when the course-read request fails with "01" and hidden
	 * when that request succeeds; its reset_load button re-runs both startup requests.
	 */
	private LinearLayout reset_ll;
	private String courseId;

	/**
	 * Screen height, used only to compute the popup's vertical offset in popSelect.
	 */
	private int screenHeight;
	
	private FixedHeightListView actionListview;
	private CustomExpandableListView expandableListView2;
	
	/**
	 * One entry per course day, appended from each successful detail response; the whole list is
	 * also handed to the video player as an extra.
	 */
	private ArrayList<CourseActionList> gropList = new ArrayList<CourseActionList>();  //组的集合
	/**
	 * Index-aligned with gropList: entry i holds the actions of day group i. A null action list is
	 * replaced with an empty one, so every added entry is non-null.
	 */
	private List<ArrayList<CourseAction>> aList = new ArrayList<ArrayList<CourseAction>>();   //孩子的集合

	/**
	 * Readers of the course from the detail response; initView shows avatars for at most the first
	 * five.
	 */
	private List<CourseRead> readList = new ArrayList<CourseRead>();
	
	private MyExpandableListAdapter2 adapter2;	
	
	/**
	 * Completed day count, copied from courseInfo in initView and used for the days label,
	 * progress bar, default group, locked groups and the play button.
	 */
	private int currentDays;
	private int courseDays;
	
	/**
	 * Stays null until a successful detail response; initView and most click handlers read it.
	 */
	private CourseInfo courseInfo ; //课程详情类
	
	private AQuery aq;
	private String memberId;
	/**
	 * Local like count, adjusted by one on each successful like or unlike so the label updates
	 * without refetching.
	 */
	private int favourCount;
	/**
	 * Chooses the endpoint in onClickFavour: cancel when true, add when false.
	 */
	private boolean isZan; 				// 是否赞
	/**
	 * Set by ajaxIscollectCourse and by the popup's collect callbacks; it picks both the popup
	 * label and which collect endpoint is called.
	 */
	private boolean Iscollect;
	
	private TextView text_course_play;
	private TextView text_course_state;
	
	/**
	 * -1 means no day group has been accepted yet; otherwise it holds the last group index the
	 * group-click listener let through, which the play button then uses.
	 */
	private int position = -1;
	/**
	 * Coach id taken from the detail response and sent as belongId with addCollect.
	 */
	private String belongId;
	/**
	 * Window and its attributes, captured once in onCreate so popSelect can dim the screen (alpha
	 * 0.5) and its dismiss listener can restore it (alpha 1).
	 */
	private Window window;
	private WindowManager.LayoutParams p_lp;
	
	protected UserInfo userInfo = UserInfo.getUserInfo();
	
	/**
	 * Runs the two load steps on the main thread. Message 0 comes from ajaxRead's success and
	 * starts the detail request; message 3 comes from ajaxDetail's callback and builds the UI only
	 * when courseInfo was set.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// This dialog is closed in case 3 or in onDestroy, whichever comes first.
				DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
				ajaxDetail();
				break;
			case 3:
				DialogView.dismiss();
				if (courseInfo != null) {
					initView();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		aq = AQuery.get(act);
		memberId = userInfo.getMemberId();
		courseId = getIntent().getStringExtra("courseId");
		screenHeight = new ScreenInfo(act).getHeight();
		// Window attributes are captured here, before any popup can change alpha.
		window = act.getWindow();
		p_lp = window.getAttributes();
		ImageView iv_left1 = (ImageView) findViewById(R.id.left1);
		iv_left1.setImageResource(R.drawable.arrow_back);
		iv_left1.setVisibility(View.VISIBLE);
		iv_left1.setOnClickListener(this);
		aq.id(R.id.middle_title).text("课程详情");
		reset_ll = (LinearLayout) findViewById(R.id.reset_ll);
		findViewById(R.id.reset_load).setOnClickListener(this);
		ajaxRead();
		/*
		 * 请求收藏课程
		 */
		ajaxIscollectCourse();
	}
	
	/**
	 * 开始训练
	 * @param dayPostion 
	 */
	protected void playCourse(int dayPostion) {
		Intent intent2 = new Intent(act, VideoPlayerNewActivity.class);
		intent2.putExtra("courseId", courseInfo.courseId);
		intent2.putExtra("headImageUrl", courseInfo.head);
		intent2.putExtra("coachID", courseInfo.memberCoachId);
		intent2.putExtra("mDay", dayPostion);
		intent2.putExtra("CourseActionList", gropList);
		startActivity(intent2);
	}
	
	//记录收藏
		protected void ajaxIscollectCourse() {
			
			try {
				JSONObject params = new JSONObject();
				params.put("memberId",userInfo.getMemberId());
				params.put("collectValue", courseId);
				params.put("type", 1);
				HttpUtil.postTaskJson(0, "http://www.course-app.example/app/restful/member/memberCollect", params, new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
						new TaskHttpCallBack<Map<String, Object>>() {
							@Override
							public void success(int tag, TaskResult<Map<String, Object>> json) {
								if (json.isSuccess()&&json.body!=null) {
									Boolean res = (Boolean) json.body.get("isSuccess");
									if (res) {
										Iscollect = true;
									}else {
										Iscollect = false;
									}
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogView.dismiss();
	}
	
	/**
	 * 请求网络
	 */
	private void ajaxRead() {
		try {
			JSONObject params = new JSONObject();
			params.put("courseId", courseId);
			params.put("memberId", userInfo.getMemberId());
			HttpUtil.postTaskJson(0, "http://www.course-app.example/app/restful/train/courseRead", params, new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
					new TaskHttpCallBack<Map<String, Object>>() {
						@Override
						public void success(int tag, TaskResult<Map<String, Object>> json) {
								reset_ll.setVisibility(View.GONE);
								handler.sendEmptyMessage(0);
						}
						@Override
						public void error(int tag, String desc) {
							if ("01".equals(desc)) {
								reset_ll.setVisibility(View.VISIBLE);
								Log.i("TAG", "连接超时");
							}else if ("02".equals(desc)) {
								Log.i("TAG", "网络异常");
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces courseInfo with the response body and appends its day groups and readers to the
	 * shared lists. Message 3 is sent after every success callback, even when json.isSuccess() is
	 * false, so the loading dialog is dismissed either way; initView then runs only if courseInfo
	 * exists.
	 */
	protected void ajaxDetail() {
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", userInfo.getMemberId());
			params.put("courseId", courseId);
			HttpUtil.postTaskJson(0, "http://www.course-app.example/app/restful/train/courseDetail", params, new TypeToken<TaskResult<CourseInfo>>(){}.getType(),
					new TaskHttpCallBack<CourseInfo>() {
				@Override
				public void success(int tag, TaskResult<CourseInfo> json) {
					if (json.isSuccess()) {
						courseInfo = json.body;
						belongId = courseInfo.memberCoachId;
						//所有动作
						ArrayList<CourseActionList> ja = courseInfo.allActionList;
						// A missing or empty action list leaves gropList empty.
						if (ja!=null&&!ja.isEmpty()) {
							gropList.addAll(ja);
							for (CourseActionList courseActionList : ja) {
								ArrayList<CourseAction> courseList = courseActionList.actionList;
								if (courseList==null) {
									courseList = new ArrayList<CourseAction>();
								}
								aList.add(courseList);
							}
						}
						
						//详情中的课程阅读
						ArrayList<CourseRead> reads = courseInfo.readList;
						if (reads!=null&&!reads.isEmpty()) {
							readList.addAll(reads);
						}
						
						//判断是否赞
						if (courseInfo.isFavour==1) {
							isZan = true;
							((ImageView)findViewById(R.id.imgdingNum)).setImageResource(R.drawable.icon_88_35);
						}else {
							isZan = false;
						}
						
					}
						handler.sendEmptyMessage(3);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds all detail widgets to courseInfo and wires the click listeners; it runs from handler
	 * message 3 once courseInfo is non-null.
	 */
	private void initView() {
		
		findViewById(R.id.right1).setOnClickListener(this);
		findViewById(R.id.img).setOnClickListener(this);
		findViewById(R.id.linear_imgdingNum).setOnClickListener(this);
		findViewById(R.id.linear_imgtalkNum).setOnClickListener(this);
		/*
		 * 消除自动获取焦点
		 */
		View view = findViewById(R.id.rel_img);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		ImageView img = (ImageView)findViewById(R.id.videobg);
		int width = MApplication.screenInfo.getWidth();
		// The banner is screen-wide with height width*23/60 in integer math; for example, a 1080
		// px wide screen gives 1080*23/60 = 414 px.
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width*23/60);
		img.setLayoutParams(params);
		ImageLoaderUt.displayImage(true, img, courseInfo.courseImage,"", R.drawable.bg_def_course);
		
		//设置头像
		String headurl = courseInfo.head;
		ImageLoaderUtil.displaySrcImageView((ImageView)findViewById(R.id.img), headurl,R.drawable.icon_def_head);
		//当前天数
		currentDays =  courseInfo.courseCompleteDays;
		courseDays = courseInfo.courseDays;
		text_course_play = (TextView) findViewById(R.id.text_course_play);
		text_course_state = (TextView) findViewById(R.id.text_course_state);

		findViewById(R.id.ll_course_function).setVisibility(View.VISIBLE);
		// Before the course is finished the label shows the day in progress, one past the
		// completed count: 3 of 10 done shows "4/10天". Once finished it shows the completed count:
		// 10 of 10 shows "10/10天".
		if (currentDays>=courseDays) {
			((TextView)findViewById(R.id.days)).setText(currentDays+"/"+courseInfo.courseDays+"天");
		}else {
			((TextView)findViewById(R.id.days)).setText((currentDays+1)+"/"+courseInfo.courseDays+"天");	
		}
		
		text_course_state.setOnClickListener(this);
		// isJoin 1 means joined. The state button then opens a quit confirmation in onClick;
		// otherwise it calls addCourseComplete.
		if (courseInfo.isJoin ==1) {
			text_course_state.setText("退出训练");
		} else {
			text_course_state.setText("加入训练");
		}
		text_course_play.setOnClickListener(this);
		
		ImageView progressBg  = (ImageView)findViewById(R.id.progressbar_bg);
		ImageView progress = (ImageView)findViewById(R.id.progressbar);
		TextView tv_name = (TextView)findViewById(R.id.name);
		TextView tv_couseName = (TextView)findViewById(R.id.couseName);
		TextView tv_courseDesc = (TextView)findViewById(R.id.courseDesc);
		TextView tv_signature = (TextView)findViewById(R.id.signature);
		TextView tv_course_date = (TextView)findViewById(R.id.course_date);
		TextView tv_action_numbers = (TextView)findViewById(R.id.action_numbers);
		TextView tv_time_numbers = (TextView)   findViewById(R.id.time_numbers);
		TextView tv_person_numbers = (TextView) findViewById(R.id.person_numbers);

		tv_name.setText(courseInfo.nick);
		tv_couseName.setText(courseInfo.courseName);
		tv_courseDesc.setText(courseInfo.courseDesc);
		tv_signature.setText(courseInfo.solgan);
		tv_course_date.setText(DateTool.CompleteDate2simpleDate(courseInfo.createTime));
		tv_action_numbers.setText(courseInfo.actionNums + "");
		
		int  progressBgWidth = progressBg.getWidth();
		// The fill width is the completed fraction of the background bar's current width; for
		// example, 3 of 10 days on a 300 px bar gives 90 px.
		double progressWidth = ((double)currentDays/(double)courseDays)*progressBgWidth;
		//设置LayoutParams 
		android.widget.RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams((int)progressWidth, progressBg.getHeight());
		progress.setLayoutParams(progressParams);
		//训练时长
		tv_time_numbers.setText(DateTool.second2StandardTime(courseInfo.courseLong/1000));
		tv_person_numbers.setText(courseInfo.courseTrain+"");
		
		favourCount = courseInfo.favourCount;
		String commontCount = courseInfo.commontCount+"";	//评论
		// A zero count shows the word label instead of "0"; comments use the same rule by
		// comparing the string form with "0".
		aq.id(R.id.dingNum).text(favourCount == 0 ? "赞":favourCount+"");
		if (commontCount.equals("0")) {
			aq.id(R.id.talkNum).text("评论");
		}else {
			aq.id(R.id.talkNum).text(commontCount);
		}
		actionListview = (FixedHeightListView)findViewById(R.id.action_listview);
		expandableListView2 = (CustomExpandableListView)findViewById(R.id.elist);
		//只有一天时用普通列表，否则按天分组
		if (gropList.size() ==1) {
			findViewById(R.id.rel_jindu).setVisibility(View.GONE);
			expandableListView2.setVisibility(View.GONE);
			ActionListAdapter actionsAdapter = new ActionListAdapter(this,aList);
			actionListview.setAdapter(actionsAdapter);
			actionListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent play = new Intent(act, PlayerActivity.class);
			    	CourseAction  action = aList.get(0).get(position);
				    play.putExtra("videoUrl", action.actionUrl);
					play.putExtra("imgUrl", action.actionImg);
					startActivity(play);
				}
			});
		}else {
			actionListview.setVisibility(View.GONE);
			if (currentDays>=courseDays) {
				// The highlighted day is the last one (currentDays-1) when finished, otherwise the
				// next unfinished one. For example, with 10 days and 10 done it is index 9; with 3
				// done it is index 3, the fourth day.
				adapter2 = new MyExpandableListAdapter2(gropList, aList, act, currentDays-1);
			}else {
				adapter2 = new MyExpandableListAdapter2(gropList, aList, act, currentDays);
			}
			expandableListView2.setAdapter(adapter2);
			expandableListView2.setDivider(null);
			if (gropList.size()==1) {
				findViewById(R.id.rel_jindu).setVisibility(View.GONE);
				expandableListView2.expandGroup(0);
			}else {
				if (currentDays>=courseDays) {
					expandableListView2.expandGroup(currentDays-1);//默认展开组
				}else {
					expandableListView2.expandGroup(currentDays);//默认展开组
				}
			}
			expandableListView2.setGroupIndicator(null); //去掉默认带的箭头
			//去掉组的默认颜色
			expandableListView2.setCacheColorHint(0);
			//点击组时，还未到的天数不能展开
			expandableListView2.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					Log.i("TAG", "onGroupClick_arg2:"+groupPosition);
					if (currentDays>=courseDays) {
						position = groupPosition;
					}else {
						if (groupPosition > currentDays) {
							return true;
						}else {
							position = groupPosition;
						}
					}
					adapter2.setBackgroup(groupPosition);
					return false;
				}
			});
			// Uses the same group and child indexes into aList as the adapter, which shares that
			// list, to open the action's video and cover image.
			expandableListView2.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					Intent play = new Intent(act, PlayerActivity.class);
			    	CourseAction  action = aList.get(groupPosition).get(childPosition);
				    play.putExtra("videoUrl", action.actionUrl);
					play.putExtra("imgUrl", action.actionImg);
					startActivity(play);
					return false;
				}
			});
		}

		//课程阅读5
		ArrayList<ImageView> readIvs = new ArrayList<ImageView>();
		// Added in reverse order, so the first reader fills img5 and the fifth fills img1. Image
		// views with no matching reader are not touched.
		readIvs.add((ImageView)findViewById(R.id.img5));
		readIvs.add((ImageView)findViewById(R.id.img4));
		readIvs.add((ImageView)findViewById(R.id.img3));
		readIvs.add((ImageView)findViewById(R.id.img2));
		readIvs.add((ImageView)findViewById(R.id.img1));
		int readListSize = readList.size();
		// With fewer than five readers, only that many avatars load; with more, the rest are not
		// shown.
		int indexMax = Math.min(5, readListSize);
		for (int j = 0; j < indexMax; j++) {
			//设置头像
			String head = readList.get(j).head;
			ImageView iv_head = readIvs.get(j);
			ImageLoaderUt.displayImage(true, iv_head, head,"", R.drawable.icon_def_head, new ImageLoaderUt.Process() {
				@Override
				public void process(String imageUri, View v, Bitmap loadedImage) {
					if (loadedImage != null) {
						((ImageView) v).setImageBitmap(ImageTool.zoomBitmap(loadedImage, 50, 50));
					}
				}
			});
		}
	}

	/**
	 * Posts the completion record id with a dialog-showing callback. Success requires both
	 * json.isSuccess() and a true "isSuccess" in the body; then TrainNewFragment is flagged to
	 * refresh and this screen closes. Any other result toasts the response's desc.
	 */
	private void deleteCourse(String courseCompleteId) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("courseCompleteId", courseCompleteId);
			HttpUtil.postTaskJson(4,"http://www.course-app.example/app/restful/train/deleteCourseComplete",jsonObject,new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
					new DialogTaskHttpCallback.Build<Map<String, Object>>(this)
							.showDialog()
							.callback(new TaskHttpCallBack<Map<String, Object>>() {
								@Override
								public void success(int tag, TaskResult<Map<String, Object>> json) {
									boolean result = false;
									if(json.body != null && json.body.get("isSuccess") != null)
										result = (Boolean)json.body.get("isSuccess");
									if (json.isSuccess() && result){
										TrainNewFragment.isRefreshTrain = true;
										finish();
									}else {
										ToastTool.showShortMsg(act,""+json.desc);
									}
								}
							}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img://头像的点击
			Intent intent = new Intent(act,
					DongTaiActivity.class);
			intent.putExtra("memberId", courseInfo.memberCoachId);
			intent.putExtra("userType", "1");
			startActivity(intent);
			break;
		case R.id.right1://三个点的点击
			popSelect(v);
			break;
		case R.id.left1:
			finish();
			break;
		case R.id.linear_imgdingNum:
			onClickFavour();
			break;
		case R.id.linear_imgtalkNum:
			Intent intent2 = new Intent(act,KeChengPingLunActivity.class);
			intent2.putExtra("circleId", courseInfo.courseId);
			intent2.putExtra("commentCount", courseInfo.commontCount+"");
			intent2.putExtra("favourCount", courseInfo.favourCount+"");
			intent2.putExtra("memberId", courseInfo.memberCoachId);
			intent2.putExtra("belongType", "1");
			startActivity(intent2);
			break;
		case R.id.text_course_play:
			// With no accepted group click, it plays the current day (or the last day when
			// finished). Otherwise it plays the clicked group, stepping back one if the index
			// reaches courseDays. For example, clicking group 4 of 10 plays day index 4.
			if (position == -1) {
				if (currentDays >= courseDays) {
					playCourse(currentDays-1);
				}else {
					playCourse(currentDays);
				}
			}else {
				if (position>=courseDays) {
					playCourse(position-1);
				}else {
					playCourse(position);
				}
			}
			break;
		case R.id.text_course_state:
			// Joined: a confirmation dialog with an empty body; OK closes it and deletes the
			// completion record identified by courseInfo.courseComplete.
			if(courseInfo.isJoin == 1) {
				final Dialog dialog = new Dialog(act, R.style.dialog_view);
				dialog.setContentView(R.layout.dialog_view);
				dialog.show();
				TextView dialog_content = ((TextView)dialog.findViewById(R.id.dialog_content));
				 dialog_content.setText("");
				
				((TextView)dialog.findViewById(R.id.dialog_title)).setText("退出训练？");
				dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						String courseCompleteId = courseInfo.courseComplete.courseCompleteId;
						deleteCourse(courseCompleteId);
					}
				});
			} else {
				// Not joined: posts a new completion record starting at day 0. success only stores
				// the response; the decision is made in end, after super.end(tag), and only if a
				// response was stored.
				try {
					JSONObject json = new JSONObject();
					json.put("courseId", courseInfo.courseId);
					json.put("memberId", userInfo.getMemberId());
					json.put("completeDay", 0);
					HttpUtil.postTaskJson(0, "http://www.course-app.example/app/restful/train/addCourseComplete", json, new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
							new DialogTaskHttpCallback.Build<Map<String, Object>>(this).
									showDialog().
									callback(new TaskHttpCallBack<Map<String, Object>>() {
										private TaskResult<Map<String, Object>> json;

										@Override
										public void success(int tag, TaskResult<Map<String, Object>> json) {
											this.json = json;
										}

										@Override
										public void end(int tag) {
											super.end(tag);

											if(this.json != null && this.json.isSuccess() && this.json.body!=null){
												boolean isComplete = (Boolean) this.json.body.get("isSuccess");
												// When the join succeeds, the train list is flagged
												// to refresh, a "find" PushEvent is posted on
												// EventBus, and MainActivity is started with
												// CLEAR_TOP, which removes activities above an
												// existing MainActivity in the task.
												if (isComplete) {
													TrainNewFragment.isRefreshTrain = true;
													EventBus.getDefault().post(new PushEvent("find"));
													Intent intent = new Intent(act, MainActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
												}
											}
										}
									}).build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.reset_load:
			// Retry re-runs the same two requests as onCreate.
			ajaxRead();
			ajaxIscollectCourse();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Disables the like button until a response arrives, so repeated taps cannot send overlapping
	 * requests; isZan picks unlike or like. On success the flag, icon, count and label are flipped
	 * together. Success, end and error each re-enable the button, so any outcome leaves it
	 * clickable.
	 */
	private void onClickFavour() {
		aq.id(R.id.linear_imgdingNum).clickable(false);
		JSONObject params = new JSONObject();
		try {
			params.put("favourValue",courseInfo.courseId);
			params.put("memberId",userInfo.getMemberId());
			params.put("favourType", 1);
			if (isZan) {
				HttpUtil.postTaskJson(0, "http://www.course-app.example/app/restful/member/cancelFavour", params, new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
						new TaskHttpCallBack<Map<String, Object>>() {
							@Override
							public void success(int tag, TaskResult<Map<String, Object>> json) {
								if (json.isSuccess()) {
									isZan = false;
									aq.id(R.id.imgdingNum).image(R.drawable.icon_88_50);
									favourCount --;
									// An unlike that brings the count to 0 shows the word label
									// again. The like path always prints the number, since the
									// count has just been incremented.
									aq.id(R.id.dingNum).text(favourCount == 0 ? "赞":favourCount+"");
								}
								aq.id(R.id.linear_imgdingNum).clickable(true);
							}

							@Override
							public void end(int tag) {
								aq.id(R.id.linear_imgdingNum).clickable(true);
							}

							@Override
							public void error(int tag, String desc) {
								aq.id(R.id.linear_imgdingNum).clickable(true);
							}
				});
				}else {
					HttpUtil.postTaskJson(0, "http://www.course-app.example/app/restful/member/memberFavour", params, new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
							new TaskHttpCallBack<Map<String, Object>>() {
								@Override
								public void success(int tag, TaskResult<Map<String, Object>> json) {
									if (json.isSuccess()) {
										isZan = true;
										aq.id(R.id.imgdingNum).image(R.drawable.icon_88_35);
										favourCount ++;
										aq.id(R.id.dingNum).text(favourCount +"");
									}
									aq.id(R.id.linear_imgdingNum).clickable(true);
								}

								@Override
								public void end(int tag) {
									aq.id(R.id.linear_imgdingNum).clickable(true);
								}

								@Override
								public void error(int tag, String desc) {
									aq.id(R.id.linear_imgdingNum).clickable(true);
								}
					});
			}
		} catch (Exception e) {
		}
	}
	
	private void popSelect(View v) {
		// Builds a new popup on every call; its collect label is read from Iscollect at this
		// moment.
		View pop_photo_view = LayoutInflater.from(act).inflate(R.layout.pop_select, null);
		TextView read_collect = ((TextView)pop_photo_view.findViewById(R.id.read_collect));
		if (Iscollect) {
			read_collect.setText("取消收藏");
		}else {
			read_collect.setText("收藏");
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
		popPhoto.setHeight(lp.height);
		popPhoto.setWidth(lp.width);
		// A background drawable together with outside-touchable and focusable lets a touch outside
		// or the back key dismiss the popup, which then runs the alpha-restoring listener.
		popPhoto.setBackgroundDrawable(new BitmapDrawable());
		popPhoto.setOutsideTouchable(true);
		popPhoto.setFocusable(true);
		popPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
		 @Override
		 public void onDismiss() {
		 p_lp.alpha = 1f;
		 window.setAttributes(p_lp);
		 }
		 });
		if (popPhoto.isShowing()) {
			popPhoto.dismiss();
		}else {
			p_lp.alpha = 0.5f;
			window.setAttributes(p_lp);
			// Dims the window to half alpha, then places the popup from the top-left at x 0 and y
			// screenHeight minus the popup's set height.
			popPhoto.showAtLocation(v, Gravity.LEFT|Gravity.TOP, 0, screenHeight-popPhoto.getHeight());
		}
		
		//分享
		pop_photo_view.findViewById(R.id.read_share).setVisibility(View.GONE);
		
		// 收藏
		read_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup closes before the request is sent. Cancel and add send the same coach
				// id, taken from courseInfo and from belongId respectively, both set in
				// ajaxDetail. On success the flag flips and an icon-only toast appears centered;
				// on failure nothing changes.
				popPhoto.dismiss();
				if (Iscollect) {
					try {
						JSONObject params = new JSONObject();
						params.put("memberId",memberId);
						params.put("type", 1);
						params.put("collectValue", courseId);
						params.put("belongId", courseInfo.memberCoachId);
						HttpUtil.postTaskJson(0, "http://www.course-app.example/app/restful/member/cancelCollect", params, new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
								new TaskHttpCallBack<Map<String, Object>>() {
									@Override
									public void success(int tag, TaskResult<Map<String, Object>> json) {
										if (json.isSuccess()) {
											Iscollect = false;
											Toast toast = new Toast(act);
											toast.setGravity(Gravity.CENTER, 0, 0);                        //间距 
											ImageView img = new ImageView(act);
											img.setImageResource(R.drawable.uncollected_icon);
											toast.setView(img);
											toast.show();
										}
									}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						try {
							JSONObject params = new JSONObject();
							params.put("memberId",memberId);
							params.put("type", 1);
							params.put("collectValue", courseId);
							params.put("belongId", belongId);
							HttpUtil.postTaskJson(0, "http://www.course-app.example/app/restful/member/addCollect", params, new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
									new TaskHttpCallBack<Map<String, Object>>() {
										@Override
										public void success(int tag, TaskResult<Map<String, Object>> json) {
											if (json.isSuccess()) {
												Iscollect = true;
												Toast toast = new Toast(act);
												toast.setGravity(Gravity.CENTER, 0, 0);                        //间距 
												ImageView img = new ImageView(act);
												img.setImageResource(R.drawable.collected_icon);
												toast.setView(img);
												toast.show();
											}
										}
								});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			// 取消
			pop_photo_view.findViewById(R.id.quite).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only dismisses; window alpha is restored by the dismiss listener.
					popPhoto.dismiss();
			}
		});
	}
}
