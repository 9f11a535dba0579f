/*
 * Plays a guided workout for one day of a course. It opens with a bundled clip and a start sound.
 * For each action it then shows a long demonstration video, a 3-2-1 countdown and a counted or
 * timed short clip, with spoken cues, progress bars and pause, replay, previous and next controls.
 * Playback runs as a chain of steps posted to mHandler (ACTION_BEGIN, ACTION_LONG,
 * ACTION_LONG_TO_SHORT, ACTION_SHORT): each MediaPlayer completion or download callback posts the
 * next step, while refreshHandler drives the countdown images, the hold-time text and the 500 ms
 * progress ticks. Shared fields such as actionPosition, isPlaying, longPlaying, actionTimes and
 * currentNum tie the steps, click handlers and timers together, and after the last action the
 * result is posted to the server and difficulty feedback is offered.
 */
package com.galtenor.student.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.ActionVideoInfo;
import com.galtenor.student.entity.CourseAction;
import com.galtenor.student.entity.CourseActionList;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.Download;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.ToastTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频教程播放
 */

public class VideoPlayerNewActivity extends BaseActivity implements OnClickListener, SurfaceHolder.Callback {
	private SurfaceView surface_video; 
	private ImageView iv_preview;
	private ImageView iv_counting;
	private ImageView iv_music;
	private RelativeLayout rlayout_loading;
	private ProgressBar pbar_download;
	private ProgressBar pbar_loading; //loading的进度条
	private TextView txt_loading;
	private ImageView iv_user_head; //教练头像
	private RelativeLayout rlayout_counting;
	private ProgressBar pbar_counting; //计数的进度条
	private TextView txt_counting;
	private TextView txt_comments;
	private TextView txt_title;
	private TextView txt_begin_tip;
	private ProgressBar pbar_course;
	/**
	 * Sent with the play, completion and feedback requests; the initial empty string is
	 * overwritten by the intent extra, which is null if the extra is absent.
	 */
	private String courseId = "";
	private String coachId = "";
	private String headImageUrl = "";
	/**
	 * Index into the CourseActionList extra that picks which day's actions play; courseComplete
	 * reports it one-based.
	 */
	private int mDay = 0; //训练计划中的天
	
	private View view_ctrl;
	private RelativeLayout rlayout_ctrl_top;
	private RelativeLayout rlayout_ctrl_pause;
	private RelativeLayout rlayout_ctrl;
	private TextView txt_ctrl_actionName;
	private ImageView iv_ctrl_exit;
	private ImageView iv_ctrl_setting;
	private TextView txt_ctrl_next_actionName;
	private ImageView iv_ctrl_play;
	private LinearLayout llayout_ctrl_replay;
	private LinearLayout llayout_ctrl_continue;
	private LinearLayout llayout_ctrl_pre;
	private LinearLayout llayout_ctrl_next;
	
	private RelativeLayout rlayout_ctrl_complete;
	private ImageView iv_ctrl_complete_exit;
	private LinearLayout llayout_feekback_easy; //容易
	private LinearLayout llayout_feekback_normal; //中等
	private LinearLayout llayout_feekback_hard; //困难
	private ImageView iv_feekback_easy;
	private ImageView iv_feekback_normal;
	private ImageView iv_feekback_hard;
	private TextView tv_feekback_easy;
	private TextView tv_feekback_normal;
	private TextView tv_feekback_hard;
	/**
	 * Read from the "train" extra with a default of true; courseComplete runs at the end of the
	 * course only while this is set.
	 */
	private boolean fromTrain;
	
	
	/**
	 * Indexes actionList and, by the same index, actionVideoInfoList; only nextAction changes it.
	 */
	private int actionPosition = 0; //当前动作位置
	private Download download;
	private SurfaceHolder surface_holder;
	private MediaPlayer mediaPlayer;
	/**
	 * Next countdown digit shown by ACTION_REFRESH_COUNTING, stepping 3, 2, 1 and reset to 3 once
	 * it reaches zero.
	 */
	private int countNum = 3;
	/**
	 * Repetition number for dynamic actions, raised on each short-clip completion and reset to 1
	 * when an action ends or is skipped.
	 */
	private int currentNum = 1;
	/**
	 * For static actions, the hold time left in 10 ms ticks: shortVideo sets it and the Timer in
	 * playWithUrl lowers it by one per tick.
	 */
	private int actionTimes; //经过变量运算后的时间次数
	/**
	 * initLayout shows one of these four hints at random, so the bound passed to Random.nextInt
	 * must match this length.
	 */
	private int[] tips = {R.string.begin_video_tip1, R.string.begin_video_tip2,R.string.begin_video_tip3,R.string.begin_video_tip4};
	private Bitmap bp_preview; 
	/**
	 * The hold Timer and the course progress ticks advance only while this is true, so clearing it
	 * also freezes them.
	 */
	private boolean isPlaying = false; //是否正在做单个动作
	private boolean longPlaying = false; //长视频是否在播放
	/**
	 * A tap pauses only while this is true and the play button resumes only while it is false;
	 * previous and next set it back to true.
	 */
	private boolean pauseAble = true; //是否可暂停
	/**
	 * Built for one stream; playSoundPool keeps a single loaded sample at a time, whose id is held
	 * in loadId.
	 */
	private SoundPool sp;
	/**
	 * The video surface's layout params, shared and resized by the onPrepared listeners to match
	 * each clip's aspect ratio.
	 */
	private ViewGroup.LayoutParams params;
	private AssetFileDescriptor afDescriptor;
	private int loadId;
	private Timer actionTimer;
	/**
	 * Message codes handled by refreshHandler, distinct from the mHandler codes below.
	 */
	private final int ACTION_REFRESH_COUNTING = 1005;
	private final int ACTION_REFRESH_COUNTING_PBAR_TXT = 1006;
	private final int ACTION_REFRESH_COURSE_PROGRESS = 1007;
	private int refreshStep = 0;
	/**
	 * Course progress in the same units as videoTime: the summed times of earlier actions plus 500
	 * for each 500 ms tick of the current one.
	 */
	private int courseCurPro;
	
	/**
	 * Directions passed to resetByPreOrNext and nextAction.
	 */
	private final int ACTION_PRE = -1;
	private final int ACTION_REPLACE = 0;
	private final int ACTION_NEXT = 1;
	/**
	 * Playback steps handled by mHandler, in the order a course runs them.
	 */
	private final int ACTION_BEGIN = 1001;
	private final int ACTION_LONG = 1002;
	private final int ACTION_LONG_TO_SHORT = 1003;
	private final int ACTION_SHORT = 1004;
	
	//所有动作列表
	private List<CourseAction> actionList = new ArrayList<CourseAction>();
	//每个动作的视频时间
	private List<ActionVideoInfo> actionVideoInfoList = new ArrayList<ActionVideoInfo>();
	
	//是否开始/第一个预览视频下载完成
	private boolean startComplete = false;
	/**
	 * ACTION_BEGIN starts the course only when both flags are true, so whichever of the opening
	 * clip and the first download finishes last triggers it.
	 */
	private boolean firstDownloadComplete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
	               WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_play_new);
		// Order matters: initLayout reads headImageUrl from the intent, and initData needs the
		// views and the Download instance that initLayout creates.
		getIntentData();
		initLayout();
		initData();
	}
	
	private void getIntentData() {
		fromTrain = getIntent().getBooleanExtra("train", true);
		courseId = getIntent().getStringExtra("courseId");
		coachId = getIntent().getStringExtra("coachID");
		headImageUrl = getIntent().getStringExtra("headImageUrl");
		mDay = getIntent().getIntExtra("mDay", 0);
	}
	
	private void initLayout() {
		// The player exists before the surface does; surfaceCreated attaches it to the display and
		// builds a new one after surfaceDestroyed has released it.
		mediaPlayer = new MediaPlayer();
		surface_video = (SurfaceView)findViewById(R.id.player_surface);
		surface_holder = surface_video.getHolder();
		surface_holder.addCallback(this);
		iv_preview = (ImageView) findViewById(R.id.preview_img);
		iv_counting = (ImageView) findViewById(R.id.counting_img);
		rlayout_loading = (RelativeLayout)findViewById(R.id.layout_loading);
		pbar_download = (ProgressBar) findViewById(R.id.player_download_pbar);
		pbar_loading = (ProgressBar)findViewById(R.id.loading_pbar);
		txt_loading = (TextView)findViewById(R.id.loading_txt);
		iv_user_head = (ImageView) findViewById(R.id.player_user_head_img);
		rlayout_counting = (RelativeLayout) findViewById(R.id.player_counting_layout);
		pbar_counting = (ProgressBar) findViewById(R.id.player_counting_pbar);
		txt_counting = (TextView) findViewById(R.id.player_counting_txt);
		txt_comments = (TextView) findViewById(R.id.action_comments_txt);
		txt_title = (TextView) findViewById(R.id.player_action_title);
		iv_music = (ImageView) findViewById(R.id.player_bgmusic_img);
		txt_begin_tip = (TextView) findViewById(R.id.begin_video_tip_text);
		pbar_course = (ProgressBar) findViewById(R.id.player_course_pbar);
		
		//嵌入的播放控制布局
		view_ctrl = findViewById(R.id.video_play_control_view);
		rlayout_ctrl_top = (RelativeLayout) findViewById(R.id.top);
		rlayout_ctrl_pause = (RelativeLayout) findViewById(R.id.jin);
		rlayout_ctrl = (RelativeLayout) findViewById(R.id.content);
		rlayout_ctrl_complete = (RelativeLayout) findViewById(R.id.course_complete);
		
		txt_ctrl_actionName = (TextView) findViewById(R.id.dgTitle);
		iv_ctrl_exit = (ImageView) findViewById(R.id.bgShut);
		iv_ctrl_setting = (ImageView) findViewById(R.id.player_set);
		txt_ctrl_next_actionName = (TextView) findViewById(R.id.next_action_text);
		iv_ctrl_play = (ImageView) findViewById(R.id.video_control_continue);
		llayout_ctrl_replay = (LinearLayout) findViewById(R.id.video_control_replay_layout);
		llayout_ctrl_continue = (LinearLayout) findViewById(R.id.video_control_next_layout);
		llayout_ctrl_pre = (LinearLayout) findViewById(R.id.video_control_pre);
		llayout_ctrl_next = (LinearLayout) findViewById(R.id.video_control_next);
		iv_ctrl_complete_exit = (ImageView) findViewById(R.id.course_complete_cancel);
		//反馈
		llayout_feekback_easy = (LinearLayout) findViewById(R.id.feekback_easy);
		llayout_feekback_normal = (LinearLayout) findViewById(R.id.feekback_normal);
		llayout_feekback_hard = (LinearLayout) findViewById(R.id.feekback_hard);
		iv_feekback_easy = (ImageView) findViewById(R.id.feekback_easy_img);
		iv_feekback_normal = (ImageView) findViewById(R.id.feekback_normal_img);
		iv_feekback_hard = (ImageView) findViewById(R.id.feekback_hard_img);
		tv_feekback_easy = (TextView) findViewById(R.id.feekback_easy_text);
		tv_feekback_normal = (TextView) findViewById(R.id.feekback_normal_text);
		tv_feekback_hard = (TextView) findViewById(R.id.feekback_hard_text);
		
		//注册事件
		surface_video.setOnClickListener(this);
		iv_ctrl_exit.setOnClickListener(this);
		iv_ctrl_play.setOnClickListener(this);
		llayout_ctrl_replay.setOnClickListener(this);
		llayout_ctrl_continue.setOnClickListener(this);
		llayout_ctrl_pre.setOnClickListener(this);
		llayout_ctrl_next.setOnClickListener(this);
		iv_ctrl_complete_exit.setOnClickListener(this);
		llayout_feekback_easy.setOnClickListener(this);
		llayout_feekback_normal.setOnClickListener(this);
		llayout_feekback_hard.setOnClickListener(this);
		
		params = surface_video.getLayoutParams();
		
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
		
		//随机提示信息
		Random random = new Random();
		int rNum = random.nextInt(4);
		txt_begin_tip.setText(this.getResources().getString(tips[rNum]));
		// Download is prepared here, before initData issues the first download.
		download = new Download();
	    download.prepare();
	    //显示教练头像
	    if (headImageUrl != null && !headImageUrl.equals("")) 
	    	ImageLoaderUtil.displaySrcImageView(iv_user_head, headImageUrl, R.drawable.icon_def_head);
	}
	
	private void initData() {
		// With no extra or an empty list the method returns early, firstDownloadComplete stays
		// false, and the course never starts.
		ArrayList<CourseActionList> courseActionList = (ArrayList<CourseActionList>) getIntent().getSerializableExtra("CourseActionList");
		if (courseActionList == null || courseActionList.size() == 0) {
			return;
		}
		// mDay must be a valid index into the list.
		actionList = courseActionList.get(mDay).actionList; //当前动作集合
		int i;
		// Builds one ActionVideoInfo per action with its repetition count and total clip time.
		// Types other than 0, 1 and 2 add no entry, so lookups by actionPosition match actionList
		// only when every action has one of these types.
		for (i = 0; i < actionList.size(); i++) { //计算每个动作视频的总时长 			
			int actionType = actionList.get(i).actionType;
			
			if (actionType == 0) {
				// Integer division: 20 gives 4 groups and 12 gives 2. actionVideoTimes is parsed
				// with Integer.valueOf and must be a decimal string, so "3000" times 4 gives
				// 12000.
				int count = actionList.get(i).actionTypeNumber/5; //计算总组数
				int videoTime = Integer.valueOf(actionList.get(i).actionVideoTimes) * count;
				actionVideoInfoList.add(new ActionVideoInfo(actionType, count, videoTime));
			}else if (actionType == 1 || actionType == 2) {
				// Types 1 and 2 count every repetition and are both stored as type 1; 10
				// repetitions of a "2500" clip give 25000.
				int count = actionList.get(i).actionTypeNumber;
				int videoTime = Integer.valueOf(actionList.get(i).actionVideoTimes) * count;
				actionVideoInfoList.add(new ActionVideoInfo(1, count, videoTime));
			}
		}
		
		//每组时间累加
		int countTime = 0;
		for (i = 0; i < actionVideoInfoList.size(); i++) {
			countTime += actionVideoInfoList.get(i).videoTime;
		}
		int length = actionVideoInfoList.size();

		// The maximum is the sum of all clip times, e.g. 12000 + 25000 = 37000. refreshHandler
		// adds 500 per 500 ms tick, so these times behave as milliseconds.
		int courseTime = 0; //课程总时长
		for (i = 0; i < actionVideoInfoList.size(); i++) {
			courseTime += actionVideoInfoList.get(i).videoTime;
		}
		pbar_course.setMax(courseTime); //设置课程总进度条
		
		iv_user_head.setVisibility(View.GONE);
		txt_comments.setVisibility(View.GONE);
		// The first action's demonstration video is fetched now, so it is ready when LongVideo
		// asks for it. onSuccess posts ACTION_BEGIN, which does nothing until the opening clip has
		// also finished.
		String firstActionUrl = actionList.get(actionPosition).actionDescUrl; //第一个动作
		
		download.download(firstActionUrl, true, new Download.AbstractDownload() {
			@Override
			public void onSuccess(String url) {
				firstDownloadComplete = true;
				mHandler.sendEmptyMessage(ACTION_BEGIN);
			}
			
			@Override
			public void onDownload(int precent) {
				pbar_download.setProgress(precent);
			}
			
			@Override
			public void onEnd() {
				pbar_download.setVisibility(View.GONE);
			}
		});
		
		//设置动作名称以及预告动作名称
		setActionName(actionPosition); 
	}
	
	/**
	 * Reads actionPosition, not listPositon; every caller passes actionPosition, so the two are
	 * the same. On the last action the next-action label is cleared.
	 */
	private void setActionName(int listPositon) {
		//设置动作名称以及预告动作名称
		if (actionPosition < actionList.size()) {
			String actionNameString = actionList.get(actionPosition).actionName;
			txt_ctrl_actionName.setText(actionNameString);
			
			if (actionPosition < (actionList.size()-1)) {
				String nextActionNameString = actionList.get(actionPosition+1).actionName;
				txt_ctrl_next_actionName.setText(nextActionNameString);
			}else {
				txt_ctrl_next_actionName.setText("");
			}
		}
	}
	
	//Assets目录播放视频
	private void playWithFile(AssetFileDescriptor afDescriptor, OnCompletionListener listener) {
		// reset puts the shared player back to idle whatever it was doing, so a new source can be
		// set. prepare is synchronous, so start follows at once; both caught exceptions are
		// printed and swallowed.
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(afDescriptor.getFileDescriptor(), afDescriptor.getStartOffset(),
					afDescriptor.getLength());
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					if (mediaPlayer.getVideoWidth() == 0 || mediaPlayer.getVideoHeight() == 0) {
						return;
					}
					// Sizes the surface to the clip's aspect ratio, taking screenInfo.getHeight()
					// as the width. A 1280x720 clip gives a rate of 1.777…, so 1920 yields a
					// height of 1080. A zero dimension returns early, which also avoids dividing
					// by zero.
					float videoRate = (float)mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
					params.width = MApplication.screenInfo.getHeight();
					params.height = (int) (params.width / videoRate);
					surface_video.setLayoutParams(params);
				}
			});
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(listener);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//通过url播放视频
	private void playWithUrl(String url, OnCompletionListener listener, boolean shortPlaying) {
		// mediaPlayer is null between surfaceDestroyed and the next surfaceCreated; the call does
		// nothing in that window.
		if (mediaPlayer == null) return;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					if (mediaPlayer.getVideoWidth() == 0 || mediaPlayer.getVideoHeight() == 0) {
						return;
					}
					float videoRate = (float)mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
					params.width = MApplication.screenInfo.getHeight();
					params.height = (int) (params.width / videoRate);
					surface_video.setLayoutParams(params);
				}
			});
			mediaPlayer.start();
			// A short clip sets isPlaying and a long one sets longPlaying. A short clip leaves
			// longPlaying alone, because the long video's completion listener has already cleared
			// it.
			isPlaying = shortPlaying;
			if (!shortPlaying) longPlaying = true;
			int actionType = actionList.get(actionPosition).actionType; 
			//如果可以播放且是静态动作，计算时间次数
			if (isPlaying && actionType == 0) {
				actionTimer = new Timer();
				actionTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// Counts down only while playing, so a pause freezes it. From 3000 the
						// count reaches -1 after 3001 running ticks, about 30 s, and then the
						// timer cancels itself.
						if (actionTimes >= 0 && isPlaying) {
							actionTimes--;
							refreshHandler.sendEmptyMessage(ACTION_REFRESH_COUNTING_PBAR_TXT);
						}
						
						// While paused, drops any text refresh still queued.
						if (!isPlaying) refreshHandler.removeMessages(ACTION_REFRESH_COUNTING_PBAR_TXT); 
						
						if (actionTimes < 0) actionTimer.cancel();
					}
				}, 10, 10);
			}
			mediaPlayer.setOnCompletionListener(listener);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void playSoundPool(AssetFileDescriptor afd) {
		// Keeps one sample only: the previous one is unloaded before the new asset loads, and the
		// descriptor is closed right after load is called.
		sp.unload(loadId);
		loadId = sp.load(afd, 1);
		try {
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Loading is asynchronous. When it completes, the listener plays the sample loadId names
		// at full volume on both channels, with priority 0, no loop and normal rate.
		sp.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				sp.play(loadId, 1,1, 0, 0, 1);	
			}
		});
	}
	
	/**
	 * 开始课程
	 */
	private void startCourse() {
		// The bundled one.mp3 plays through the video player; its completion starts the first
		// action's long video.
		afDescriptor = assetFileDescriptor(act, "one.mp3");
		playWithFile(afDescriptor, new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mHandler.sendEmptyMessage(ACTION_LONG);
			}
		});
	}
	
	/**
	 * 不读秒预览视频/读秒
	 */
	private void shortVideo() {
		rlayout_counting.setVisibility(View.VISIBLE); //显示次数/时间
		pbar_counting.setVisibility(View.VISIBLE); //显示进度条
		iv_user_head.setVisibility(View.GONE);
		txt_comments.setVisibility(View.GONE);
		//预览图片隐藏
		iv_preview.setVisibility(View.GONE);
		// Drops the thumbnail reference now that the live clip covers it.
		if (bp_preview != null) bp_preview = null;
		//判断是静态还是动态
		int actionType = actionList.get(actionPosition).actionType;
		if (actionType == 0) { //静态
			//设置进度条显示样式
            RelativeLayout.LayoutParams lyParams = new RelativeLayout.LayoutParams(500, 180);
			pbar_counting.setLayoutParams(lyParams);
			
			int actionTypeNumber = actionList.get(actionPosition).actionTypeNumber; //真实能运动的次数
			// One unit of actionTypeNumber is 100 ticks, one second; 30 gives 3000 ticks.
			actionTimes = actionTypeNumber * 100; //以10毫秒为单位的剩余时间
		}else { //动态
            RelativeLayout.LayoutParams lyParams = new RelativeLayout.LayoutParams(350, 180);
 			pbar_counting.setLayoutParams(lyParams);
 			// Announces the first repetition here; shortVideoCompletionListener announces each
 			// later one.
 			AssetFileDescriptor afd = assetFileDescriptor(act, "1.mp3");
 			playSoundPool(afd); //设置第一次音效
 			int actionTypeNumber = actionList.get(actionPosition).actionTypeNumber;
 			txt_counting.setText("1/" + actionTypeNumber);
		}
		//延时刷新课程进度条
		refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_COURSE_PROGRESS, 500);
		
		// The counter bar's maximum is this action's total clip time. It gains 500 per tick
		// together with the course bar, so both fill together.
		pbar_counting.setMax(actionVideoInfoList.get(actionPosition).videoTime);
		String actionUrl = actionList.get(actionPosition).actionUrl; //播放视频
		if (actionPosition+1 < actionList.size()) { //下载下一个动作的模式预览视频
			String nextUrl = actionList.get(actionPosition+1).actionDescUrl;
			downAndPlayVideo(ACTION_SHORT, actionUrl, nextUrl);
		}else { //最后一个视频没有下一个
			downAndPlayVideo(ACTION_SHORT, actionUrl, "");
		}
	}
	
	/**
	 * 播放模式预览长视频
	 */
	private void LongVideo() {
		// The random start hint is hidden from the first long video on, and the course bar is
		// shown.
		txt_begin_tip.setVisibility(View.GONE);
		pbar_course.setVisibility(View.VISIBLE);
		txt_title.setText(actionList.get(actionPosition).actionName); //设置动作名称
		iv_user_head.setVisibility(View.VISIBLE); //显示教练头像
		//为空，不显示文字评论
		if (!actionList.get(actionPosition).courseActionDesc.equals("")) {
			txt_comments.setVisibility(View.VISIBLE);
			txt_comments.setText(actionList.get(actionPosition).courseActionDesc);
		}else {
			txt_comments.setVisibility(View.GONE);
		}
		
		if (actionPosition < actionList.size()) {
			String actionDescUrl = actionList.get(actionPosition).actionDescUrl; //当前这组视频
			// Passing the counting clip as nextUrl starts fetching it while the demonstration
			// plays, so it is ready for shortVideo.
			String nextUrl = actionList.get(actionPosition).actionUrl; //当前动作的读秒短视频
			downAndPlayVideo(ACTION_LONG, actionDescUrl, nextUrl);
		}else {
			ToastTool.showLongMsg(act, "当前是最后一个视频");
		}

	}
	
	//转换长视频到短视频(音效处理)
	private void long2shortMusic() {
		iv_user_head.setVisibility(View.GONE);
		txt_comments.setVisibility(View.GONE);
		// Shows 3 at once. refreshHandler's first countdown message comes 1600 ms later and sets 3
		// again, then 2 and 1 a second apart, and the countdown stops at 4.6 s.
		iv_counting.setBackground(this.getResources().getDrawable(R.drawable.counting_3));
		iv_counting.setVisibility(View.VISIBLE);
		refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_COUNTING, 1600); //3秒倒数后开始读秒
		
		//设置预览图片
		String mUrl = actionList.get(actionPosition).actionUrl;
		//拼接缓存视频文件名
		File tempFile = new File(MApplication.cacheVideoDir,
				mUrl.substring(mUrl.lastIndexOf("/") + 1, mUrl.indexOf("?")));
		if (tempFile.exists()) {
			bp_preview = ImageTool.createVideoThumbnail(tempFile.toString());
			iv_preview.setVisibility(View.VISIBLE);
			iv_preview.setImageBitmap(bp_preview);
		}
		
		afDescriptor = assetFileDescriptor(act, "start.mp3");
		playWithFile(afDescriptor, new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (afDescriptor != null) {
					afDescriptor = null;
				}
				iv_counting.setVisibility(View.GONE);
				// The counting clip starts one second after start.mp3 ends, with the countdown
				// image already hidden.
				mHandler.sendEmptyMessageDelayed(ACTION_SHORT, 1000);
			}
		});
	
	}
	
	//播放模式下下载视频并播放
	private void downAndPlayVideo(final int actionFlag, final String curUrl, final String nextUrl) {
		// Plays the url handed to onSuccess, not curUrl itself; an empty nextUrl skips the
		// prefetch.
		download.download(curUrl, true, new Download.AbstractDownload() {

			@Override
			public void onDownload(int precent) {
				rlayout_loading.setVisibility(View.VISIBLE);
				// The loading overlay appears with the percentage on each progress report and is
				// hidden on success.
				txt_loading.setText("正在加载资源,请稍后"+precent+"%");
			}

			@Override
			public void onSuccess(String url) {
				super.onSuccess(url);
				rlayout_loading.setVisibility(View.GONE);
				//预先下载下一个视频
				if (!nextUrl.equals("")) {
					// The prefetch has no callbacks of its own; it only gets the next clip's
					// download started.
					download.download(nextUrl, true, new Download.AbstractDownload() {});
				}
				
				// ACTION_LONG plays the demonstration and moves to the countdown when it ends.
				// ACTION_SHORT plays the counting clip with the shared repetition listener. Any
				// other flag downloads but plays nothing.
				switch (actionFlag) {
				case ACTION_LONG:
					playWithUrl(url, new OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							longPlaying = false;
							mHandler.sendEmptyMessage(ACTION_LONG_TO_SHORT);
						}
					}, false);
					break;
					
				case ACTION_SHORT:
					playWithUrl(url, shortVideoCompletionListener, true);
					break;

				default:
					break;
				}
				 
			}
		});
	}
	
	//完成后交互
	private void doPlayTask() {
		// Play report: course id, type 1, coach id, device id and member id, sent as JSON with
		// request tag 4.
		Map<String,Object> params=new HashMap<>();
		params.put("cid", courseId);
		params.put("citype", 1);
		params.put("coachID", coachId);
		 // 取出IMEI   
	    TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission and throws
	    // SecurityException without it.
	    String szImei = TelephonyMgr.getDeviceId(); 
	    params.put("device", szImei);
	    params.put("umid", UserInfo.getUserInfo().getMemberId());
		
		JSONObject jsonObject=new JSONObject(params);
		
		HttpUtil.postTaskJson(4, "https://www.fitapp.example/api/ztask/play", jsonObject, new TypeToken<TaskResult<Map<String, String>>>(){}.getType(), new TaskHttpCallBack<Map<String,String>>() {

			@Override
			public void success(int tag, TaskResult<Map<String, String>> json) {
				// The dialog with the returned subject and score appears only when the request
				// succeeded and carried a body.
				if (json.isSuccess() && json.body != null) {
					Map<String, String> body = json.body;
					String tosubject = body.get("tosubject");
					String toscore = body.get("toscore");
					ToastTool.showTaskDialog(act, tosubject, toscore);
				}
			}
		});
	}
	
	//通知服务器完成课程
	private void courseComplete(int day) {
		JSONObject params;
		try {
			params = new JSONObject();
			params.put("courseId", courseId);
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			// One-based day: mDay 0 is reported as day 1.
			params.put("completeDay", day+1);
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/train/updateCourseComplete", params, 
					new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(), new TaskHttpCallBack<Map<String, Object>>() {

						@Override
						public void success(int tag, TaskResult<Map<String, Object>> json) {
							// The refresh event is pushed on every success callback, without
							// looking at the body.
							PushEventRes.pushEvent(768, null); // 训练计划刷新
						}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the course bar to the total clip time of all actions before actionPosition. With times
	 * 12000, 25000 and 9000 and actionPosition 2, courseCurPro becomes 37000; at position 0 it
	 * stays 0.
	 */
	private void resetCourseProgress() {
		courseCurPro = 0;
		if (actionPosition != 0) {
			for (int i = 0; i < actionList.size(); i++) {
				if (actionPosition > i) {
					int videoTime = actionVideoInfoList.get(i).videoTime; 
					courseCurPro += videoTime;
				}
			}
		}
		
		//设置当前视频前面的累加时间
		pbar_course.setProgress(courseCurPro);
	}
	
	private void resetByPreOrNext(int direction) {
		// For lists of two or more actions, this holds only when the move in direction will change
		// actionPosition. Stepping past either end therefore leaves the running clip's state
		// alone.
		if ((actionPosition > 0 && actionPosition < actionList.size()-1) || 
			   (actionPosition == actionList.size()-1 && direction == ACTION_PRE) ||
			   (actionPosition == 0 && direction == ACTION_NEXT)) {
			
			int actionType = actionList.get(actionPosition).actionType; //若是静态，恢复时间次数
			// Zeroing actionTimes and cancelling the Timer ends the static hold count; the next
			// shortVideo sets both up again.
			if (actionType == 0) {
				actionTimes = 0;
				refreshHandler.removeMessages(ACTION_REFRESH_COUNTING_PBAR_TXT);
				if (actionTimer != null) actionTimer.cancel();
			}
			
			// Stops the 500 ms progress ticks; shortVideo starts a new chain for the next counted
			// clip.
			refreshHandler.removeMessages(ACTION_REFRESH_COURSE_PROGRESS);
			rlayout_counting.setVisibility(View.GONE); //隐藏次数/时间
			currentNum = 1; //复位
			isPlaying = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_surface: //点击画面
			// A tap pauses only what is playing: the long video whenever longPlaying is set, a
			// short clip only while isPlaying is set. Clearing isPlaying also freezes the hold
			// Timer and the progress ticks.
			if(pauseAble){
				if (longPlaying) {
					pauseAble = false;
					mediaPlayer.pause();
					rlayout_ctrl_pause.setVisibility(View.VISIBLE);
					rlayout_ctrl_top.setVisibility(View.VISIBLE);
				}else {
					if (isPlaying) {
						pauseAble = false;
						isPlaying = false;
						mediaPlayer.pause();	
						rlayout_ctrl_pause.setVisibility(View.VISIBLE);
						rlayout_ctrl_top.setVisibility(View.VISIBLE);
					}
				}
				
			}
			break;
			
		case R.id.course_complete_cancel: //完成关闭
			finish();
			break;
			
		case R.id.feekback_easy: //反馈容易
			// Marks the chosen level in red and sends it; the activity finishes only when the
			// server answers with isSuccess true.
			iv_feekback_easy.setBackground(this.getResources().getDrawable(R.drawable.feekback_easy_click));
			actionFeekback("1", tv_feekback_easy);
			break;
			
		case R.id.feekback_normal: //反馈中等
			iv_feekback_normal.setBackground(this.getResources().getDrawable(R.drawable.feekback_normal_click));
			actionFeekback("2", tv_feekback_normal);
			break;
			
		case R.id.feekback_hard: //反馈困难
			iv_feekback_hard.setBackground(this.getResources().getDrawable(R.drawable.feekback_hard_click));
			actionFeekback("3", tv_feekback_hard);
			break;
			
		case R.id.bgShut: //关闭
			finish();
			break;
			
		case R.id.video_control_replay_layout: //重播
			nextAction(ACTION_REPLACE);
			break;
			
		case R.id.video_control_next: //下一个
			// No break: after the running action is reset, control falls through to the next case.
			// That case also serves the continue button shown when an action ends.
			resetByPreOrNext(ACTION_NEXT);
		case R.id.video_control_next_layout: //继续下一个
			nextAction(ACTION_NEXT);
			break;
			
		case R.id.video_control_pre: //上一个
			resetByPreOrNext(ACTION_PRE);
			nextAction(ACTION_PRE);
			break;
			
		case R.id.video_control_continue: //播放
			// Resumes only after a pause. Restoring isPlaying for a short clip lets the hold Timer
			// and progress ticks carry on.
			if (!pauseAble) {
				if (longPlaying) {
					pauseAble = true;
					mediaPlayer.start();
					rlayout_ctrl_pause.setVisibility(View.GONE);
					rlayout_ctrl_top.setVisibility(View.GONE);
				}else {
					if (!isPlaying) {
						pauseAble = true;
						isPlaying = true;
						mediaPlayer.start();
						rlayout_ctrl_pause.setVisibility(View.GONE);
						rlayout_ctrl_top.setVisibility(View.GONE);
					}
				}
			}
			break;

		default:
			break;
		}	
	}
	
	//课程完成后反馈信息
	private void actionFeekback(String actionLevel, TextView text) {
		text.setTextColor(this.getResources().getColor(R.color.red));
		JSONObject params = new JSONObject();
		try {
			params.put("courseId", courseId);
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("assess", actionLevel);
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/train/courseAssess", params, 
					new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(), new TaskHttpCallBack<Map<String, Object>>() {

						@Override
						public void success(int tag, TaskResult<Map<String, Object>> json) {
							if (json.isSuccess() && json.body != null) {
								// The body must hold isSuccess as a Boolean; the cast unboxes it.
								boolean flag = (Boolean)json.body.get("isSuccess");
								if (flag) finish();
							}
						}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	//获取assets文件加下的数据
	private AssetFileDescriptor assetFileDescriptor(Context context, String file) {
		// Returns null if the asset cannot be opened, after printing the error.
		AssetFileDescriptor descriptor = null;
		try {
			AssetManager assetManager = context.getAssets();
			descriptor = assetManager.openFd(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return descriptor;
	}
	
	/**
	 * 点击上一个/下一个/重播
	 * @param direction
	 */
	private void nextAction(int direction) {
		switch (direction) {
		case ACTION_REPLACE: 
			pbar_counting.setProgress(0); //重新计数
			rlayout_ctrl_top.setVisibility(View.GONE);
			rlayout_ctrl.setVisibility(View.GONE);
			// Returns the course bar to where this action began before its long video plays again.
			resetCourseProgress();
			mHandler.sendEmptyMessage(ACTION_LONG);	
			break;
			
		case ACTION_NEXT: 
			pauseAble = true;
			rlayout_ctrl_pause.setVisibility(View.GONE);
			
			rlayout_ctrl_top.setVisibility(View.GONE);
			rlayout_ctrl.setVisibility(View.GONE);
			
			try {
				if (actionPosition < actionList.size()-1) { //还有下一组
					pbar_counting.setProgress(0); //重新计数
					actionPosition++;
					
					resetCourseProgress();
					setActionName(actionPosition); //切换动作名称
					
					//播放提示音
					AssetFileDescriptor fileDescriptor = getAssets().openFd("next.mp3");
					playWithFile(fileDescriptor, new OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mHandler.sendEmptyMessage(ACTION_LONG);
						}
					});
				}else {
					ToastTool.showShortMsg(act, "当前是最后一个动作");
					mediaPlayer.start();
					// Beyond the last action the move is refused and the paused player resumes.
					// isPlaying is restored only for a short clip, since a long video runs under
					// longPlaying.
					if (!longPlaying) isPlaying = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
			
		case ACTION_PRE: 
			rlayout_ctrl_pause.setVisibility(View.GONE);
			rlayout_ctrl_top.setVisibility(View.GONE);
			pauseAble = true;
			if (actionPosition > 0) { //不播放提示音
				pbar_counting.setProgress(0);
				actionPosition--;
				
				resetCourseProgress();
				setActionName(actionPosition); //切换动作名称
				mHandler.sendEmptyMessage(ACTION_LONG);	
			}else {
				ToastTool.showShortMsg(act, "当前是第一个动作");
				mediaPlayer.start();
				if (!longPlaying) isPlaying = true;
			}
			break;

		default:
			break;
		}
	}
	
	//读秒监听
	private OnCompletionListener shortVideoCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			try {
				int actionType = actionList.get(actionPosition).actionType;		
				currentNum++;
				if (actionType == 0) { //静态
					//计时
					if (actionTimes > 0) { 
						mp.start();
					}else { 
						//播放完毕后，判断是否播放休息音乐
						AssetFileDescriptor afd;
						AssetManager am = getAssets();
						// The rest cue plays between actions, and the completion cue after the
						// last one.
						if (actionPosition < actionList.size()-1) { //休息
							afd = am.openFd("xiuxi.mp3");
						}else { //课程完成
							afd = am.openFd("complete.mp3");
						}
						
						refreshHandler.removeMessages(ACTION_REFRESH_COUNTING_PBAR_TXT); //归零
						refreshHandler.removeMessages(ACTION_REFRESH_COURSE_PROGRESS);
						
						playSoundPool(afd); //休息/完成音效
						currentNum = 1; //读秒/进度条位置复位
						isPlaying = false;
						rlayout_counting.setVisibility(View.GONE);
						
						// Between actions the control panel waits for continue, replay or
						// previous; after the last action the completion panel appears and the
						// results are sent.
						if (actionPosition < actionList.size()-1) { //还有下一个动作,显示控制面板
							rlayout_ctrl_top.setVisibility(View.VISIBLE);
							rlayout_ctrl.setVisibility(View.VISIBLE);
						}else { //课程完成
							rlayout_ctrl_complete.setVisibility(View.VISIBLE);
							doPlayTask(); //通知服务器
							if (fromTrain) courseComplete(mDay); //from训练计划
						}
					}
				}else {
					int actionTypeNumber = actionList.get(actionPosition).actionTypeNumber;
					if (currentNum <= actionTypeNumber) { //读秒
						mediaPlayer.start();
						txt_counting.setText(currentNum+"/"+actionTypeNumber);
						AssetFileDescriptor afd;
						AssetManager am = getAssets();
						if (currentNum == actionTypeNumber)
							afd = am.openFd("last.mp3");
						else afd = am.openFd(currentNum + ".mp3"); 
						playSoundPool(afd);
					}else { 
						//计算完毕后，判断是否播放休息音乐
						AssetFileDescriptor afd;
						AssetManager am = getAssets();
						if (actionPosition < actionList.size()-1) { //休息
							afd = am.openFd("xiuxi.mp3");
						}else { //课程完成
							afd = am.openFd("complete.mp3");
						}
						
						pbar_counting.setProgress(0);
						refreshHandler.removeMessages(ACTION_REFRESH_COURSE_PROGRESS);
						playSoundPool(afd); //休息/完成音效
						currentNum = 1; //读秒/进度条位置复位
						isPlaying = false;
						rlayout_counting.setVisibility(View.GONE);
						
						if (actionPosition < actionList.size()-1) { //还有下一个动作,显示控制面板
							rlayout_ctrl_top.setVisibility(View.VISIBLE);
							rlayout_ctrl.setVisibility(View.VISIBLE);
						}else { //课程完成
							rlayout_ctrl_complete.setVisibility(View.VISIBLE);
							doPlayTask(); //通知服务器
							if (fromTrain) courseComplete(mDay); //from训练计划
						}
					}
					
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	//逻辑调度Handler
	private Handler mHandler = new Handler() {
		// Each playback step runs from a message on the main thread, posted by completion
		// listeners, download callbacks and nextAction.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ACTION_BEGIN: //开始课程,播放开始音效
				// ACTION_BEGIN is posted twice, by the opening clip and by the first download, and
				// only the later one finds both flags set.
				if (startComplete && firstDownloadComplete) { 
					startCourse();
				}
				break;
				
			case ACTION_LONG: //建议做法长视频播放
				LongVideo();
				break;
				
			case ACTION_LONG_TO_SHORT: //转短视频逻辑
				long2shortMusic();		  
				break;
				
			case ACTION_SHORT: //读秒短视频播放
				shortVideo();
				break;

			default:
				break;
			}
			
		};
	};
	
	//延时刷新Handler
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				//开始动画信号处理
				case ACTION_REFRESH_COUNTING:
					if (countNum > 0) {
						refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_COUNTING, 1000);
						switch (countNum) {
						case 1:
							iv_counting.setBackground(getResources().getDrawable(R.drawable.counting_1));							
							break;
							
						case 2:
							iv_counting.setBackground(getResources().getDrawable(R.drawable.counting_2));	
							break;
							
						case 3:
							iv_counting.setBackground(getResources().getDrawable(R.drawable.counting_3));	
							break;
	
						default:
							break;
						}
						countNum--;
					}else {
						countNum = 3; //归零重计
						refreshHandler.removeMessages(ACTION_REFRESH_COUNTING);
					}
					break;
				//文字时间动画改变
				case ACTION_REFRESH_COUNTING_PBAR_TXT:
					// Shows the hold time left; DateTool.MTime2Time receives the count of 10 ms
					// ticks.
					txt_counting.setText(DateTool.MTime2Time(actionTimes));
					break;
					
				case ACTION_REFRESH_COURSE_PROGRESS: //课程进度条刷新
					//判断是否有重置发生
					if (pbar_counting.getProgress() == 0) {
						courseCurPro = 0;
						resetCourseProgress();
					}
					
					// Only counted clips advance the bars. During the long video, the countdown or
					// a pause, the tick just reschedules itself.
					if (isPlaying) {
						courseCurPro += 500;
						pbar_course.setProgress(courseCurPro);
						pbar_counting.setProgress(pbar_counting.getProgress() + 500);
					}
					
					// Reschedules itself every 500 ms until an action ends, a skip removes it, or
					// onDestroy clears the queue.
					refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_COURSE_PROGRESS, 500);
					break;
			}
		};
	};
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Rebuilds the player when surfaceDestroyed has released it.
		if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(surface_holder);
		// The raw clip st plays first; its completion sets startComplete and posts ACTION_BEGIN.
		// If the surface is created again later, it plays again, and with both flags already set
		// its completion replays one.mp3 and then the current action's long video.
		afDescriptor = getResources().openRawResourceFd(R.raw.st);
		playWithFile(afDescriptor, new OnCompletionListener() {
					
			@Override
			public void onCompletion(MediaPlayer mp) {
				startComplete = true;
				mHandler.sendEmptyMessage(ACTION_BEGIN);
				if (afDescriptor != null) {
					afDescriptor = null;
				}
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// The player goes with its display surface; surfaceCreated makes a new one.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears both message queues so no delayed step or tick runs after this point, then stops
		// the hold Timer and frees the SoundPool.
		refreshHandler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		if (actionTimer != null) actionTimer.cancel();
		sp.release();
		super.onDestroy();
	}

}
