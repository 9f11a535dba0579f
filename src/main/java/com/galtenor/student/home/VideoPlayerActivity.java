/*
 * Runs a guided workout as a full-screen video player. Course data comes from the launching
 * Intent, and each action in the chosen day gets one proportionally sized progress bar. Playback
 * is driven by one shared MediaPlayer. Completion listeners post codes to mHandler, which steps
 * each action through an intro clip, an explanation video ("long"), a start cue and the exercise
 * video ("short"). refreshHandler re-posts itself to tick countdowns, progress, rest time and
 * total training time, and it stops advancing them while isPause is set. When the last action
 * ends, the screen shows a completion panel, records the completion locally and on the server, and
 * offers difficulty feedback that is posted to the server and sent to the coach as a chat message.
 */
package com.galtenor.student.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galtenor.student.entity.ZanChatMessage;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.FileTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.TaskUtil;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;
import com.galtenor.student.util.db.service.CourseCompleteListServiceImpl;
import com.galtenor.student.view.DonutProgress;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放界面
 */
public class VideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private SurfaceView surface_video;
    private SurfaceHolder surface_holder;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * Descriptor of the clip that playWithFile is currently playing. It is reassigned by
     * surfaceCreated, startCourse and long2shortMusic, and cleared in their completion callbacks.
     */
    private AssetFileDescriptor afDescriptor;
    private RelativeLayout rlayout_head;
    private FrameLayout flayout_comments;
    private TextView text_begin_tip,text_action_name, text_comments, text_train_time,text_pause_action_name,text_tip;
    private LinearLayout llayout_course_time,llayout_easy,llayout_good,llayout_hard;
    private DonutProgress dp_count,dp_pause_conut;
    private ImageView iv_exit, iv_music, iv_pre, iv_next, iv_pause , iv_comments_ctrl,iv_coach_head;
    private ImageView iv_pause_close,iv_tip_img,iv_continue,iv_preview;
    private ImageView iv_complete_close;
    private View view_pause,view_complete;
    private String courseId="", courseName = "", coachId = "", headImageUrl = "";
    /**
     * mDay indexes the day inside the CourseActionList extra. actionPosition indexes both
     * actionList and pbList. countNum is the 3-2-1 countdown value and is reset to 3 after each
     * run. cActionStep holds the milliseconds of progress accumulated for the current exercise.
     */
    private int mDay = 0,actionPosition = 0,countNum = 3,cActionStep = 0;
    /**
     * Milliseconds added per progress tick; it matches the 500 ms re-post delay, so progress
     * advances in step with real time.
     */
    private final int STEP_LENGTH = 500;
    private ViewGroup.LayoutParams params;
    /**
     * currentNum is the 1-based repetition now playing. trainTime counts seconds trained. restTime
     * is the seconds left in a rest break. actionTimes is the milliseconds left in a timed action.
     * loadId is the SoundPool sample last loaded. mCompleteCount is the course completion count
     * that updateCompleteCount bumps.
     */
    private int currentNum = 1,trainTime = 0,restTime,actionTimes,loadId,mCompleteCount;
    /**
     * startComplete turns true once the intro clip finishes. isPause freezes the per-second and
     * per-500 ms counters. shortPlaying and longPlaying mark which video kind is active; the pause
     * and continue controls require one of them to be set.
     */
    private boolean startComplete = false,isPause = false, shortPlaying = false,longPlaying = false;
    /**
     * musicAble mirrors the mute state that the music button applies to STREAM_MUSIC. fromTrain
     * comes from the "fromtrain" extra and gates the task and course-complete reports at the end.
     */
    private boolean commentVisible = false, ctrlVisible = false, musicAble = true,fromTrain;
    /**
     * Both lists are filled in initData with one entry per action type 0, 1 or 2. shortVideo and
     * the completion listeners read them with the same actionPosition index.
     */
    private List<CourseAction> actionList = new ArrayList<CourseAction>();
    private List<ActionVideoInfo> actionVideoInfoList = new ArrayList<ActionVideoInfo>();
    /**
     * One bar per action, in course order, all added to llayout_course_time. Each bar's max is the
     * action's length in milliseconds.
     */
    private ArrayList<ProgressBar> pbList = new ArrayList<ProgressBar>();
    /**
     * Thumbnail of the upcoming exercise video, shown in iv_preview until the exercise starts.
     */
    private  Bitmap bp_preview ;

    /**
     * Holds the accumulated "time" total in seconds across sessions; onStop adds this session's
     * trainTime to it.
     */
    private SharedPreferences trainTimeSP;              //训练时间

    /**
     * Single-stream pool used for short voice cues (counts, rest, completion). playSoundPool keeps
     * only one sample loaded at a time.
     */
    private SoundPool sp;

    /**
     * Key of this course's local completion record; when it is empty, updateCompleteCount does
     * nothing.
     */
    private String mCourseCompleteId;

    /**
     * Direction codes for ctrlAction and resetCourseProgress; they are separate from the message
     * codes below.
     */
    private final int ACTION_PRE = -1, ACTION_NEXT = 1;
    /**
     * Message codes: the first four go to mHandler to run playback stages, and the REFRESH codes
     * go to refreshHandler as self-rescheduling timers.
     */
    private final int ACTION_BEGIN = 1001,ACTION_LONG = 1002, ACTION_LONG_TO_SHORT = 1003, ACTION_SHORT = 1004, ACTION_REFRESH_COUNTING = 1005;
    private final int ACTION_REFRESH_TIME_TXT = 1006,ACTION_REFRESH_COURSE_PROGRESS = 1007, ACTION_REFRESH_PAUSE_COUNT = 1008, ACTION_REFRESH_TRAIN_TIME = 1009
            ,ACTION_REFRESH_SET_PREVIEW = 1010;


    /**
     * Window features must be requested before setContentView, so fullscreen and keep-screen-on
     * are set first. Intent data is read before initLayout because initLayout uses headImageUrl,
     * and initData then needs the views that initLayout found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_play);
        getIntentData();
        initLayout();
        initData();
    }

    /**
     * Any missing String extra leaves its field null. mDay defaults to 0, and fromTrain defaults
     * to false.
     */
    private void getIntentData() {
        fromTrain = getIntent().getBooleanExtra("fromtrain", false);
        courseId = getIntent().getStringExtra("courseId");
        courseName = getIntent().getStringExtra("courseName");
        coachId = getIntent().getStringExtra("coachID");
        headImageUrl = getIntent().getStringExtra("headImageUrl");
        mDay = getIntent().getIntExtra("mDay", 0);
        mCompleteCount = getIntent().getIntExtra("completeCount", 0);
        mCourseCompleteId = getIntent().getStringExtra("courseCompleteId");
        trainTimeSP = getSharedPreferences("trainTime", Context.MODE_PRIVATE);      //训练时间

    }

    /**
     * The MediaPlayer is created here so the player exists before the surface callbacks arrive.
     * All player controls start hidden, and LongVideo reveals them later.
     */
    private void initLayout() {
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        surface_video = (SurfaceView) findViewById(R.id.player_surface);
        surface_holder = surface_video.getHolder();
        // Registers this Activity so surfaceCreated starts the intro only once the display surface
        // exists.
        surface_holder.addCallback(this);

        iv_preview = (ImageView) findViewById(R.id.preview_img);
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        iv_music = (ImageView) findViewById(R.id.iv_music);
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_pause = (ImageView) findViewById(R.id.iv_player_pause);
        iv_comments_ctrl = (ImageView) findViewById(R.id.iv_comment_btn);
        text_action_name = (TextView) findViewById(R.id.text_action_name);
        text_comments = (TextView) findViewById(R.id.text_course_comments);
        text_begin_tip = (TextView) findViewById(R.id.text_begin_tip);
        text_train_time = (TextView) findViewById(R.id.text_player_course_time);
        dp_count = (DonutProgress) findViewById(R.id.donut_progress);
        iv_coach_head = (ImageView) findViewById(R.id.civ_coach_head);
        rlayout_head = (RelativeLayout) findViewById(R.id.rlayout_head);
        flayout_comments = (FrameLayout) findViewById(R.id.rlayout_comments);
        llayout_course_time = (LinearLayout) findViewById(R.id.layout_course_pb);

        view_pause = findViewById(R.id.view_pause);
        iv_pause_close = (ImageView) findViewById(R.id.iv_pause_exit);
        iv_tip_img = (ImageView) findViewById(R.id.iv_pause_tip_img);
        iv_continue = (ImageView) findViewById(R.id.iv_continue);
        dp_pause_conut = (DonutProgress) findViewById(R.id.donut_pause_progress);
        text_tip = (TextView) findViewById(R.id.text_pause_tip);
        text_pause_action_name = (TextView) findViewById(R.id.text_pause_action_name);

        view_complete = findViewById(R.id.view_complete);
        iv_complete_close = (ImageView) findViewById(R.id.iv_complete_exit);
        llayout_easy = (LinearLayout) findViewById(R.id.feekback_easy);
        llayout_good = (LinearLayout) findViewById(R.id.feekback_normal);
        llayout_hard = (LinearLayout) findViewById(R.id.feekback_hard);

        surface_video.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
        iv_music.setOnClickListener(this);
        iv_pre.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_pause.setOnClickListener(this);
        iv_comments_ctrl.setOnClickListener(this);
        view_pause.setOnClickListener(this);
        iv_pause_close.setOnClickListener(this);
        iv_continue.setOnClickListener(this);
        iv_complete_close.setOnClickListener(this);
        llayout_easy.setOnClickListener(this);
        llayout_good.setOnClickListener(this);
        llayout_hard.setOnClickListener(this);
        // Shared LayoutParams object; both prepared listeners overwrite its width and height to
        // fit each video's aspect ratio.
        params = surface_video.getLayoutParams();

        // maxStreams is 1, so at most one cue plays at a time.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);

        if (headImageUrl != null && !headImageUrl.equals("")) {
            ImageLoaderUtil.displaySrcImageView(iv_coach_head, headImageUrl,R.drawable.icon_def_head);
        }
        // Hides the controls, counters and progress strip until the intro clip has finished.
        ViewTool.setViewsGone(  iv_exit, iv_music, iv_pre, iv_next, iv_pause
                , dp_count, rlayout_head, flayout_comments,text_action_name,text_train_time
                ,llayout_course_time);
    }

    /**
     * Builds per-action timing and the segmented progress strip from the serialized day plan, then
     * shows a random tip. The mDay extra must be a valid index into that plan.
     */
    @SuppressWarnings("unchecked")
    private void initData() {
        ArrayList<CourseActionList> courseActionList = (ArrayList<CourseActionList>) getIntent().getSerializableExtra("CourseActionList");
        if (courseActionList != null && courseActionList.size() != 0) {
            // Only the day selected by mDay is used; other days in the extra are ignored.
            actionList = courseActionList.get(mDay).actionList;
            //分离出动作视频的时间
            int i ;
            for (i = 0; i < actionList.size(); i++) {
                int actionType = actionList.get(i).actionType;
                // Type 0 is timed: actionTypeNumber is in seconds. For example, 30 becomes 30000
                // ms with a repetition count of 0.
                if (actionType == 0) {
                    int videoTime = actionList.get(i).actionTypeNumber * 1000;
                    actionVideoInfoList.add(new ActionVideoInfo(0, 0, videoTime));
                } else if (actionType == 1 || actionType == 2) {
                    // Types 1 and 2 are counted: actionVideoTimes is parsed as one repetition's
                    // length and multiplied by the repetition count. For example, "4000" and 10
                    // repetitions give 40000 ms.
                    int count = actionList.get(i).actionTypeNumber;
                    int videoTime = Integer.valueOf(actionList.get(i).actionVideoTimes) * count;
                    actionVideoInfoList.add(new ActionVideoInfo(1, count, videoTime));
                }
            }

            // MApplication.screenInfo.getHeight() supplies the total pixel length that the bars
            // share.
            int screenWidth = MApplication.screenInfo.getHeight();
            int courseTime = 0;
            for (i = 0; i < actionVideoInfoList.size(); i++) {
                courseTime += actionVideoInfoList.get(i).videoTime;
            }
            for (i = 0; i < actionVideoInfoList.size(); i++) {
                int actionTime = actionVideoInfoList.get(i).videoTime;
                View view = LayoutInflater.from(act).inflate(R.layout.view_course_progress, null);
                ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_action);
                pb.setMax(actionTime);
                pbList.add(pb);
                // Each bar gets a share of the strip equal to its share of total course time. For
                // example, actions of 30000 and 60000 ms on 1080 px get 360 px and 720 px.
                double width = ((double) actionTime / courseTime) * screenWidth;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                llayout_course_time.addView(view);
            }
            setActionName(actionPosition);
        }
        // Shows one tip picked at random from the app-wide list while the intro plays; the tip is
        // hidden once ACTION_BEGIN starts the course.
        int tipsSize = MApplication.videoTips.size();
        if ( tipsSize != 0) {
            ViewTool.setViewsVisible(text_begin_tip);
            int rNum = new Random().nextInt(tipsSize);
            text_begin_tip.setText(MApplication.videoTips.get(rNum).vtips);
        }
    }

    /**
     * Shows the name of the action at actionPosition, if that index is within actionList.
     */
    private void setActionName(int listPositon) {
        if (actionPosition < actionList.size()) {
            String actionNameString = actionList.get(actionPosition).actionName;
            text_action_name.setText(actionNameString);
        }
    }

    /**
     * Surface creation is what starts the session: it plays the raw intro clip. When that clip
     * finishes, the course begins and the once-per-second training timer starts.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player is released and nulled in surfaceDestroyed, so a new one is created if the
        // surface comes back.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setDisplay(surface_holder);
        // Plays the raw resource R.raw.st before the course starts.
        afDescriptor = getResources().openRawResourceFd(R.raw.st);
        playWithFile(afDescriptor, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Setting the flag before posting is needed because the ACTION_BEGIN handler
                // ignores the message until startComplete is true.
                startComplete = true;
                mHandler.sendEmptyMessage(ACTION_BEGIN);
                refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_TRAIN_TIME, 1000);
                if (afDescriptor != null) {
                    afDescriptor = null;
                }
            }
        });
    }

    /**
     * Size changes are not handled; the video size is set from the prepared listeners instead.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Saves this session's trainTime into the stored total, then ends the Activity, so leaving the
     * screen always ends the workout.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(null != trainTimeSP){
            SharedPreferences.Editor editor = trainTimeSP.edit();
            // Reads the old total before writing, so the new value is old plus session seconds.
            // For example, 1500 + 400 = 1900.
            int time = trainTimeSP.getInt("time",0);
            editor.putInt("time",trainTime + time);
            editor.commit();
            int count = trainTimeSP.getInt("time",0);
            // Once the stored total exceeds 1800 seconds, task 31 is reported for the current
            // member.
            if(count > 30*60){
                TaskUtil.completeTask(UserInfo.getUserInfo().getMemberId(),31);
            }
        }

        // The Activity finishes from onStop, so it does not survive being backgrounded.
        finish();
    }

    /**
     * If the music button left STREAM_MUSIC muted, it is unmuted here so the mute does not outlast
     * the screen. The sound pool is then freed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!musicAble) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        sp.release();
    }

    /**
     * Cancels every pending playback stage and timer, so no callback touches the player after it
     * is released below.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHandler.removeMessages(ACTION_PRE);
        mHandler.removeMessages(ACTION_NEXT);
        mHandler.removeMessages(ACTION_BEGIN);
        mHandler.removeMessages(ACTION_LONG);
        mHandler.removeMessages(ACTION_LONG_TO_SHORT);
        mHandler.removeMessages(ACTION_SHORT);
        refreshHandler.removeMessages(ACTION_REFRESH_COUNTING);
        refreshHandler.removeMessages(ACTION_REFRESH_TIME_TXT);
        refreshHandler.removeMessages(ACTION_REFRESH_COURSE_PROGRESS);
        refreshHandler.removeMessages(ACTION_REFRESH_PAUSE_COUNT);
        refreshHandler.removeMessages(ACTION_REFRESH_TRAIN_TIME);
        // The player is nulled after release; surfaceCreated checks for null and makes a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Runs playback stages on the main thread. Completion listeners post here instead of switching
     * videos directly inside the callback.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_BEGIN:
                    // ACTION_BEGIN is ignored unless the intro has completed, which keeps
                    // startCourse from running early.
                    if (startComplete) {
                        ViewTool.setViewsGone(text_begin_tip);
                        startCourse();
                    }
                    break;
                case ACTION_LONG:
                    LongVideo();
                    break;
                case ACTION_LONG_TO_SHORT:
                    long2shortMusic();
                    break;
                case ACTION_SHORT:
                    shortVideo();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Timers implemented by re-posting the same message code. Most timers keep re-posting while
     * isPause is set but skip their counting step, so they resume without needing a restart.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 3-2-1 countdown. With countNum 3 the ticks show "3", "2" and "1", with progress
                // 1, 2 and 3. The fourth tick resets countNum to 3 and stops.
                case ACTION_REFRESH_COUNTING:
                    if (countNum > 0) {
                        dp_count.setText(""+countNum);
                        refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_COUNTING, 1000);
                        countNum--;
                        dp_count.setProgress(3 - countNum);
                    } else {
                        countNum = 3;
                        refreshHandler.removeMessages(ACTION_REFRESH_COUNTING);
                    }
                    break;
                case ACTION_REFRESH_TIME_TXT:
                    // Counts a timed action down in 1000 ms steps. For example, 30000 ms reaches 0
                    // after 30 unpaused ticks, and the next tick calls timeVideoComplete.
                    if (actionTimes > 0) {
                        if(!isPause){
                            actionTimes -= 1000;
                            dp_count.setText(DateTool.milli2Second(actionTimes));
                            countAlarm(actionTimes);
                        }
                        // Keeps re-posting while paused, so the countdown simply holds its value
                        // until isPause clears.
                        refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_TIME_TXT, 1000);
                    } else {
                        refreshHandler.removeMessages(ACTION_REFRESH_TIME_TXT);
                        timeVideoComplete();
                    }
                    break;
                // Adds 500 ms to the current bar and donut each unpaused tick. For example, a
                // 40000 ms action fills after 80 ticks.
                case ACTION_REFRESH_COURSE_PROGRESS:
                    if(!isPause) {
                        cActionStep += STEP_LENGTH;
                        pbList.get(actionPosition).setProgress(cActionStep);
                        dp_count.setProgress(cActionStep);
                    }
                    // Stops once cActionStep reaches dp_count's max, which playWithUrl may have
                    // replaced with the real video duration times the count.
                    if (cActionStep < dp_count.getMax()) {
                        refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_COURSE_PROGRESS, 500);
                    } else {
                        refreshHandler.removeMessages(ACTION_REFRESH_COURSE_PROGRESS);
                    }

                    break;
                // Rest countdown in seconds. It decrements before showing, so a restTime of 10
                // shows 9 down to 0. The tick after 0 hides the overlay and starts the next
                // action.
                case ACTION_REFRESH_PAUSE_COUNT:
                    restTime--;
                    if (restTime >= 0) {
                        dp_pause_conut.setText(""+restTime);
                        dp_pause_conut.setProgress(dp_pause_conut.getMax()-restTime);
                        refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_PAUSE_COUNT, 1000);
                    } else {
                        refreshHandler.removeMessages(ACTION_REFRESH_PAUSE_COUNT);
                        ViewTool.setViewsGone(view_pause);
                        isPause = false;
                        ctrlAction(ACTION_NEXT);
                    }
                    break;
                // Counts session seconds for the on-screen clock and for onStop. It is stopped
                // only when the last action completes or the surface is destroyed.
                case ACTION_REFRESH_TRAIN_TIME:
                    if(!isPause){
                        trainTime++;
                        text_train_time.setText(DateTool.second2Hms(trainTime));
                    }
                    refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_TRAIN_TIME,1000);
                    break;
                // Removes the next-exercise thumbnail shortly after an explanation video starts.
                case ACTION_REFRESH_SET_PREVIEW:
                    ViewTool.setViewsGone(iv_preview);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Routes every clickable view registered in initLayout. Video changes always go through
     * ctrlAction, so the position, name and the next.mp3 cue stay in step.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The old progress and timers are reset before ctrlAction moves actionPosition, while
            // the index still refers to the action being left.
            case R.id.iv_pre:
                resetCourseProgress(ACTION_PRE);
                ctrlAction(ACTION_PRE);
                break;
            case R.id.iv_next: {
                resetCourseProgress(ACTION_NEXT);
                ctrlAction(ACTION_NEXT);
            }
                break;
            case R.id.player_surface:
                // Controls toggle only after the intro and while neither the pause nor the
                // completion overlay is showing.
                if (startComplete && view_pause.getVisibility() == View.GONE && view_complete.getVisibility() == View.GONE ) {
                    ctrlVisible = !ctrlVisible;
                    if (ctrlVisible) {
                        ViewTool.setViewsVisible(iv_exit, iv_music, iv_pre, iv_next, text_action_name);
                    } else {
                        ViewTool.setViewsGone(iv_exit, iv_music, iv_pre, iv_next,text_action_name);
                    }
                }
                break;
            case R.id.iv_player_pause:
                // Pausing is allowed only while an explanation or exercise video plays. It also
                // sets isPause so the timers hold, and it shows the current action in the overlay.
                if(longPlaying || shortPlaying){
                    isPause = true;
                    mediaPlayer.pause();
                    ViewTool.setViewsVisible(view_pause,iv_continue);
                    ViewTool.setViewsInvisible(dp_pause_conut);
                    text_tip.setText("继续训练");
                    String actionName = actionList.get(actionPosition).actionName;
                    String imgUrl = actionList.get(actionPosition).actionImg;
                    ImageLoaderUtil.displaySrcImageView(iv_tip_img,imgUrl,R.drawable.pause_tip_img);
                    // Names up to 5 characters are shown whole. Longer ones are cut to 4
                    // characters plus "...", so a 7-character name shows 4 characters.
                    if(actionName.length() <= 5) {
                        text_pause_action_name.setText("当前动作：\n" + actionName);
                    } else {
                        text_pause_action_name.setText("当前动作：\n" + actionName.substring(0,4) + "...");
                    }
                }
                break;
            case R.id.iv_comment_btn:
                // Toggles between an expanded 300x90 dp panel with at most the first 60 characters
                // and a collapsed 82x30 dp label. An empty description only shows a toast.
                String actionDesc = actionList.get(actionPosition).courseActionDesc;
                if (actionDesc != null && !actionDesc.equals("")) {
                    commentVisible = !commentVisible;
                    FrameLayout.LayoutParams fParams;
                    if (commentVisible) {
                        text_comments.setText(actionDesc.length() > 60 ? actionDesc.substring(0, 60) : actionDesc);
                        fParams = new FrameLayout.LayoutParams((int) DateTool.dp2px(getResources(), 300),
                                (int) DateTool.dp2px(getResources(), 90));
                        iv_comments_ctrl.setImageResource(R.drawable.course_comment_close);
                    } else {
                        text_comments.setText("教练解说");
                        fParams = new FrameLayout.LayoutParams((int) DateTool.dp2px(getResources(), 82),
                                (int) DateTool.dp2px(getResources(), 30));
                        iv_comments_ctrl.setImageResource(R.drawable.course_comment_open);
                    }
                    fParams.setMarginEnd((int) DateTool.dp2px(getResources(), 12));
                    text_comments.setLayoutParams(fParams);
                } else {
                    ToastTool.showShortMsg(act,"暂无教练解说");
                }
                break;
            // All three close buttons end the Activity, which triggers onStop's training-time
            // save.
            case R.id.iv_exit:
            case R.id.iv_complete_exit:
            case R.id.iv_pause_exit:
                finish();
                break;
            // Mutes or unmutes STREAM_MUSIC for the whole device; onDestroy undoes a mute left in
            // place.
            case R.id.iv_music:
                musicAble = !musicAble;
                if (musicAble) {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    iv_music.setImageResource(R.drawable.iv_music_on);
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    iv_music.setImageResource(R.drawable.iv_music_off);
                }
                break;
            // The same overlay serves as both the pause screen and the rest screen. While a video
            // is marked as playing, a tap resumes it.
            case R.id.view_pause:
                if (longPlaying || shortPlaying) {
                    isPause = false;
                    mediaPlayer.start();
                    ViewTool.setViewsGone(view_pause,iv_continue);
                    ViewTool.setViewsVisible(dp_pause_conut);
                } else {
                    // With no video marked as playing, the overlay is the rest break, so a tap
                    // cancels the countdown and starts the next action at once.
                    refreshHandler.removeMessages(ACTION_REFRESH_PAUSE_COUNT);
                    ViewTool.setViewsGone(view_pause);
                    isPause = false;
                    ctrlAction(ACTION_NEXT);
                }
                break;
            // Each rating posts a level of "1", "2" or "3" to the server and also sends the coach
            // a chat message with a matching word.
            case R.id.feekback_easy:
                actionFeekback("1");
                sendMsg2Coach(coachId, "轻松", courseName);
                break;
            case R.id.feekback_normal:
                actionFeekback("2");
                sendMsg2Coach(coachId, "简单", courseName);
                break;
            case R.id.feekback_hard:
                actionFeekback("3");
                sendMsg2Coach(coachId, "难死了", courseName);
                break;
            // Resumes a paused video, like tapping the overlay, but does nothing during a rest
            // break.
            case R.id.iv_continue:
                if (longPlaying || shortPlaying) {
                    isPause = false;
                    mediaPlayer.start();
                    ViewTool.setViewsGone(view_pause,iv_continue);
                    ViewTool.setViewsVisible(dp_pause_conut);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens an asset by name and returns null if the asset cannot be opened; the exception is only
     * printed.
     */
    private AssetFileDescriptor assetFileDescriptor(Context context, String file) {
        AssetFileDescriptor afDescriptor = null;
        try {
            AssetManager assetManager = context.getAssets();
            afDescriptor = assetManager.openFd(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return afDescriptor;
    }

    /**
     * Replays the player on an asset or raw descriptor: reset, set the offset and length range,
     * prepare synchronously, start, then attach the given completion listener.
     * IllegalStateException and IOException are printed, and playback then does not start.
     */
    @SuppressWarnings("deprecation")
    private void playWithFile(AssetFileDescriptor afDescriptor, OnCompletionListener listener) {
        if (mediaPlayer != null) {
            try {
                // reset is required to move the shared player back to the idle state before a new
                // data source can be set.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afDescriptor.getFileDescriptor(), afDescriptor.getStartOffset(),
                        afDescriptor.getLength());
                mediaPlayer.prepare();
                // The listener registered here scales the surface to the video's aspect ratio, and
                // zero dimensions are skipped to avoid dividing by zero.
                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer.getVideoWidth() != 0 && mediaPlayer.getVideoHeight() != 0) {
                            // For example, 1280x720 gives a ratio of 1.777. With a width of 1920
                            // px the height becomes 1080 px.
                            float videoRate = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                            params.width = MApplication.screenInfo.getHeight();
                            params.height = (int) (params.width / videoRate);
                            surface_video.setLayoutParams(params);
                        }
                    }
                });
                // The completion listener is attached after start, replacing the listener of the
                // previous clip on the shared player.
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(listener);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays a video by file path. The flag selects explanation mode (false) or exercise mode
     * (true), and it also starts the timers that belong to that mode. A null path shows a toast
     * and leaves the player untouched.
     */
    @SuppressWarnings("deprecation")
    private void playWithUrl(String path, OnCompletionListener listener,final  boolean shortPlaying) {
        Log.d("VideoPlayerActivity","播放文件路径：" + path);
        if (mediaPlayer != null) {
            try {
                if(path != null) {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (mediaPlayer.getVideoWidth() != 0 && mediaPlayer.getVideoHeight() != 0) {
                                float videoRate = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                                params.width = MApplication.screenInfo.getHeight();
                                params.height = (int) (params.width / videoRate);
                                surface_video.setLayoutParams(params);
                            }
                            // For counted actions in exercise mode, the listener replaces the
                            // estimated length with the real duration times the count. For
                            // example, 3800 ms times 10 gives 38000 ms.
                            if(shortPlaying) {
                                int actionType = actionList.get(actionPosition).actionType;
                                if(actionType == 1 || actionType == 2) {
                                    int videoTime = mediaPlayer.getDuration();
                                    if ( videoTime > 0 ) {
                                        int count = actionVideoInfoList.get(actionPosition).count;
                                        // The bar and the donut get the same max, so the 500 ms
                                        // progress ticks fill both together.
                                        dp_count.setMax(videoTime * count);
                                        pbList.get(actionPosition).setMax(videoTime * count);
                                    }
                                }
                            }
                        }
                    });
                    mediaPlayer.start();
                    // Explanation mode only sets longPlaying and schedules the thumbnail to hide
                    // after 500 ms.
                    if (!shortPlaying) {
                        longPlaying = true;
                        refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_SET_PREVIEW, 500);
                    } else {
                        // Exercise mode starts the 500 ms progress timer. Timed actions also start
                        // the 1000 ms countdown, whose end calls timeVideoComplete.
                        refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_COURSE_PROGRESS, 500);
                        int actionType = actionList.get(actionPosition).actionType;
                        if(actionType == 0) {
                            refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_TIME_TXT, 1000);
                        }
                        // The parameter shadows the field, so this copies the flag into the field
                        // the pause logic checks.
                        this.shortPlaying = shortPlaying;
                    }
                    mediaPlayer.setOnCompletionListener(listener);
                } else {
                    // Shown when the path given for the action is null.
                    ToastTool.showShortMsg(act,"视频不存在");
                }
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
    }

    /**
     * Clears repetition and playback state and cancels the per-action timers, but only when a move
     * is possible in that direction.
     */
    private  void  resetCourseProgress(int direction){
        if(direction == ACTION_NEXT && actionPosition < actionList.size() - 1){
            currentNum =1 ;
            shortPlaying = false;
            longPlaying = false;
            refreshHandler.removeMessages(ACTION_REFRESH_COURSE_PROGRESS);
            refreshHandler.removeMessages(ACTION_REFRESH_TIME_TXT);
            // Moving forward marks the skipped action's bar as full.
            int max = pbList.get(actionPosition).getMax();
            pbList.get(actionPosition).setProgress(max);
        } else if(direction == ACTION_PRE && actionPosition > 0){
            currentNum =1 ;
            shortPlaying = false;
            longPlaying = false;
            refreshHandler.removeMessages(ACTION_REFRESH_COURSE_PROGRESS);
            refreshHandler.removeMessages(ACTION_REFRESH_TIME_TXT);
            // Moving back empties both the current bar and the previous one, because the previous
            // action replays from its start.
            pbList.get(actionPosition).setProgress(0);
            pbList.get(actionPosition-1).setProgress(0);
        }
    }

    /**
     * Replaces the single loaded cue with the new asset and plays it once loading finishes.
     */
    private void playSoundPool(AssetFileDescriptor fileDescriptor){
        // loadId 0 means nothing has been loaded yet, since SoundPool sample ids start from 1.
        if (loadId != 0) {
            sp.unload(loadId);
        }
        loadId = sp.load(fileDescriptor, 1);
        try {
            // The descriptor is closed right after load is called and is not used again.
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Plays loadId, the most recently loaded sample, at full volume, once, with no loop.
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
                sp.play(loadId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        });
    }

    /**
     * First stage after the intro: plays the "one.mp3" asset, then posts ACTION_LONG to start the
     * first explanation video.
     */
    private void startCourse() {
        afDescriptor = assetFileDescriptor(act, "one.mp3");
        playWithFile(afDescriptor, new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.sendEmptyMessage(ACTION_LONG);
            }
        });
    }

    /**
     * Runs when an exercise video ends. Timed actions loop until the countdown finishes. Counted
     * actions replay once per repetition and then either start a rest break or finish the course.
     */
    private OnCompletionListener shortVideoCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                int actionType = actionList.get(actionPosition).actionType;
                // Timed actions restart the video while time remains. The end itself comes from
                // the ACTION_REFRESH_TIME_TXT countdown, not from here.
                if (actionType == 0) {
                    if (actionTimes > 0) {
                        mp.start();
                    }
                } else {
                    // Ignores completions that arrive after the exercise was skipped or ended,
                    // because those clear shortPlaying.
                    if (shortPlaying) {
                        currentNum++;
                        int actionTypeNumber = actionList.get(actionPosition).actionTypeNumber;
                        // Replays for the next repetition and announces it. The final repetition
                        // uses "last.mp3"; others use "<n>.mp3". For example, repetition 4 of 10
                        // plays "4.mp3".
                        if (currentNum <= actionTypeNumber) {
                            mediaPlayer.start();
                            dp_count.setText(currentNum + "/" +actionTypeNumber);
                            AssetManager assetManager = getAssets();
                            AssetFileDescriptor fileDescriptor = null;
                            if (currentNum == actionTypeNumber) {
                                fileDescriptor = assetManager.openFd("last.mp3");
                            } else {
                                fileDescriptor = assetManager.openFd(currentNum + ".mp3");
                            }
                            playSoundPool(fileDescriptor);
                        } else {
                            AssetManager assetManager = getAssets();
                            AssetFileDescriptor fileDescriptor = null;
                            // When more actions remain, the cue is "xiuxi.mp3" and a preview of
                            // the next exercise is shown. After the last action the cue is
                            // "complete.mp3".
                            if(actionPosition < actionList.size() - 1){
                                fileDescriptor = assetManager.openFd("xiuxi.mp3");
                                setPreView(actionPosition + 1);
                            } else {
                                fileDescriptor = assetManager.openFd("complete.mp3");
                            }
                            playSoundPool(fileDescriptor);
                            // Resets repetition state, sets isPause so the timers hold, and snaps
                            // the bar and donut to full in case the ticks lagged behind.
                            currentNum = 1;
                            shortPlaying = false;
                            isPause = true;
                            int currentActionMax = pbList.get(actionPosition).getMax();
                            pbList.get(actionPosition).setProgress(currentActionMax);
                            dp_count.setProgress(currentActionMax);
                            refreshHandler.removeMessages(ACTION_REFRESH_COURSE_PROGRESS);
                            // When more actions remain, a rest break starts. After the last
                            // action, the completion panel is shown, the training timer stops and
                            // the completion is recorded. Task 3 and the course-complete call
                            // happen only when fromTrain is set.
                            if(actionPosition < actionList.size() - 1) {
                                initPauseView();
                            } else {
                                ViewTool.setViewsVisible(view_complete);
                                refreshHandler.removeMessages(ACTION_REFRESH_TRAIN_TIME);
                                updateCompleteCount();
                                if(fromTrain){
                                    TaskUtil.completeTask(UserInfo.getUserInfo().getMemberId(), 3);
                                    //更新训练计划表中完成课程的状态
                                    courseComplete(mDay);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts the exercise stage for actionPosition and sets the donut before playback, based on
     * the action type.
     */
    private void shortVideo() {
        ViewTool.setViewsGone(iv_preview);
        if(bp_preview != null) {
            bp_preview = null;
        }
        int actionType = actionList.get(actionPosition).actionType;
        // Timed actions count down from their full length in milliseconds; counted actions show
        // "1/N" and play the first count cue.
        if (actionType == 0) {
            actionTimes = actionVideoInfoList.get(actionPosition).videoTime;
            dp_count.setMax(actionTimes);
            dp_count.setText(DateTool.milli2Second(actionTimes));
        } else {
            dp_count.setMax(actionVideoInfoList.get(actionPosition).videoTime);
            int actionTypeNumber = actionList.get(actionPosition).actionTypeNumber;
            dp_count.setText("1/"+actionTypeNumber);
            // Plays "1.mp3" for the first repetition; later repetitions are announced by
            // shortVideoCompletionListener.
            AssetFileDescriptor fileDescriptor = assetFileDescriptor(act, "1.mp3");
            playSoundPool(fileDescriptor);
        }
        String actionUrl = actionList.get(actionPosition).actionUrl;
        playSDCardVideo(ACTION_SHORT, actionUrl);
    }

    /**
     * Explanation stage: shows "准备" with empty progress and resets the step counter, opens the
     * coach panel when the action has a description, reveals the player controls and plays the
     * explanation video.
     */
    private void LongVideo() {
        dp_count.setText("准备");
        dp_count.setProgress(0);
        cActionStep = 0;
        // The same 60-character, 300x90 dp expanded layout as the comment button, so the panel
        // starts open.
        String actionDesc = actionList.get(actionPosition).courseActionDesc;
        if (actionDesc != null && !actionDesc.equals("")) {
            commentVisible = true;
            ViewTool.setViewsVisible(flayout_comments);
            text_comments.setText(actionDesc.length() > 60 ? actionDesc.substring(0, 60) : actionDesc);
            FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams((int) DateTool.dp2px(getResources(), 300),
                    (int) DateTool.dp2px(getResources(), 90));
            iv_comments_ctrl.setImageResource(R.drawable.course_comment_close);
            fParams.setMarginEnd((int) DateTool.dp2px(getResources(), 12));
            text_comments.setLayoutParams(fParams);
        } else {
            commentVisible = false;
            ViewTool.setViewsGone(flayout_comments);
        }
        // Controls hidden in initLayout become visible here, when the first explanation starts.
        ViewTool.setViewsVisible(iv_pause,dp_count, rlayout_head,text_train_time,llayout_course_time);
        // If actionPosition is past the end of the list, only a toast is shown.
        if (actionPosition < actionList.size()) {
            String actionDescUrl = actionList.get(actionPosition).actionDescUrl;
            playSDCardVideo(ACTION_LONG, actionDescUrl);
        } else {
            ToastTool.showLongMsg(act, "当前是最后一个视频");
        }
    }

    /**
     * When the explanation video ends, clears longPlaying so pause is disabled, then posts the
     * stage that plays the start cue.
     */
    private OnCompletionListener longVideoCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            longPlaying = false;
            mHandler.sendEmptyMessage(ACTION_LONG_TO_SHORT);
        }
    };

    /**
     * Shows a thumbnail of the exercise video at the given position if it is already cached; if no
     * cached file is found, nothing is shown.
     */
    private void setPreView(int position) {
        String mUrl = actionList.get(position).actionUrl;
        // Takes the text after the last "/" up to and including ".mp4". For example,
        // ".../v/squat.mp4?t=1" gives "squat.mp4", which is looked up in
        // MApplication.cacheVideoDir.
        String fileName = mUrl.substring(mUrl.lastIndexOf("/") + 1, mUrl.indexOf(".mp4") + 4);
        File tempFile = new File(MApplication.cacheVideoDir, fileName);
        if (tempFile.exists()) {
            bp_preview = ImageTool.createVideoThumbnail(tempFile.toString());
            iv_preview.setImageBitmap(bp_preview);
            ViewTool.setViewsVisible(iv_preview);
        }
    }

    /**
     * Bridge between explanation and exercise: starts the 3-2-1 countdown after 1600 ms, shows the
     * upcoming video's thumbnail and plays "start.mp3". When that ends, the exercise starts 1000
     * ms later.
     */
    private void long2shortMusic() {
        // countNum is 3 here, so the donut max of 3 matches the 3 steps of the countdown.
        refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_COUNTING,1600);
        dp_count.setMax(countNum);
        setPreView(actionPosition);
        afDescriptor = assetFileDescriptor(act, "start.mp3");
        playWithFile(afDescriptor, new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (afDescriptor != null) {
                    afDescriptor = null;
                }
                mHandler.sendEmptyMessageDelayed(ACTION_SHORT, 1000);
            }
        });
    }

    /**
     * Maps a stage code to playWithUrl, resolving the URL to a local path through FileTool. Any
     * other code does nothing.
     */
    private void playSDCardVideo(int actionFlag, String url) {
        switch (actionFlag) {
            case ACTION_LONG:
                playWithUrl(FileTool.getFilePathByUrl(url), longVideoCompletionListener,false);
                break;
            case ACTION_SHORT:
                playWithUrl(FileTool.getFilePathByUrl(url), shortVideoCompletionListener,true);
                break;
        }
    }

    /**
     * Moves actionPosition by one and restarts from the explanation stage. At either end of the
     * list, only a toast is shown.
     */
    private void ctrlAction(int direction) {
        switch (direction) {
            // Going back posts ACTION_LONG at once, with no cue clip.
            case ACTION_PRE:
                if (actionPosition > 0) {
                    mediaPlayer.pause();
                    actionPosition--;
                    setActionName(actionPosition);
                    mHandler.sendEmptyMessage(ACTION_LONG);
                } else {
                    ToastTool.showShortMsg(act, "无上一个动作");
                }
                break;
            case ACTION_NEXT:
                try {
                    // Going forward first plays the "next.mp3" cue on the main player; its
                    // completion posts ACTION_LONG.
                    if (actionPosition < actionList.size() - 1) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                        actionPosition++;
                        setActionName(actionPosition);
                        // If the cue asset cannot be opened, the IOException is printed after
                        // actionPosition was already advanced.
                        AssetFileDescriptor fileDescriptor = getAssets().openFd("next.mp3");
                        playWithFile(fileDescriptor, new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mHandler.sendEmptyMessage(ACTION_LONG);
                            }
                        });
                    } else {
                        ToastTool.showShortMsg(act, "无下一个动作");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays a spoken count during the last 10 seconds of timed actions longer than 10 seconds.
     */
    private void countAlarm(int lastTime){
        int max = 0;
        if ( dp_count != null ) {
            max = dp_count.getMax();
        }
        // For example, with max 30000 and lastTime 7000 it plays "7.mp3". Actions of 10000 ms or
        // less get no countdown cues, and 0 plays nothing.
        if ( max > 10 * 1000 && lastTime <= 10 * 1000 && lastTime > 0) {
            int count = lastTime / 1000;
            AssetFileDescriptor fileDescriptor = assetFileDescriptor(act, count + ".mp3");
            playSoundPool(fileDescriptor);
        }
    }

    /**
     * Posts the rating with courseId and memberId. When the body's isSuccess is true, it shows a
     * toast and closes the screen.
     */
    private void actionFeekback(String actionLevel) {
        JSONObject params = new JSONObject();
        try {
            params.put("courseId", courseId);
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            params.put("assess", actionLevel);
            HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/train/courseAssess", params,
                    new TypeToken<TaskResult<Map<String, Object>>>() {
                    }.getType(), new TaskHttpCallBack<Map<String, Object>>() {
                        @Override
                        public void success(int tag, TaskResult<Map<String, Object>> json) {
                            // The cast assumes the body holds "isSuccess" as a Boolean.
                            if (json.isSuccess() && json.body != null) {
                                boolean flag = (Boolean) json.body.get("isSuccess");
                                if (flag) {
                                    ToastTool.showShortMsg(act, "评价成功");
                                    finish();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports the finished day. The server reply is not examined.
     */
    private void courseComplete(int day) {
    // 课程完成
        try {
            JSONObject params = new JSONObject();
            params.put("courseId", courseId);
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            // mDay is a zero-based list index in initData, so it is sent plus one; for example,
            // index 0 is sent as 1.
            params.put("completeDay", day + 1);

            HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/train/updateCourseComplete", params,
                    new TypeToken<TaskResult<Map<String, Object>>>() {
                    }.getType(), new TaskHttpCallBack<Map<String, Object>>() {
                        @Override
                        public void success(int tag, TaskResult<Map<String, Object>> json) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the rest break after an action, previewing the next one, or skips straight to it when
     * the finished action has a restTime of 0. Callers only invoke it when a next action exists.
     */
    private void initPauseView() {
        if(actionList.get(actionPosition).restTime != 0) {
            ViewTool.setViewsVisible(view_pause);
            text_tip.setText("点击马上开始");
            String actionName = actionList.get(actionPosition + 1).actionName;
            String imgUrl = actionList.get(actionPosition + 1).actionImg;
            ImageLoaderUtil.displaySrcImageView(iv_tip_img,imgUrl,R.drawable.pause_tip_img);
            // The same 5-character limit as the pause overlay: longer names are cut to 4
            // characters plus "...".
            if(actionName.length() <= 5) {
                text_pause_action_name.setText("下个动作：\n" + actionName);
            } else {
                text_pause_action_name.setText("下个动作：\n" + actionName.substring(0,4) + "...");
            }
            // The rest length comes from the finished action and is used as both the donut max and
            // the starting text.
            restTime = actionList.get(actionPosition).restTime;
            dp_pause_conut.setMax(restTime);
            dp_pause_conut.setProgress(0);
            dp_pause_conut.setText(""+restTime);
            // The first decrement comes one second later, and the ACTION_REFRESH_PAUSE_COUNT tick
            // then advances to the next action after 0.
            refreshHandler.sendEmptyMessageDelayed(ACTION_REFRESH_PAUSE_COUNT, 1000);
        } else {
            // No rest: clears isPause, which the caller had set, and advances immediately.
            ViewTool.setViewsGone(view_pause);
            isPause = false;
            ctrlAction(ACTION_NEXT);
        }
    }

    /**
     * Builds a chat message whose JSON extra has a "content" string combining the course name and
     * the rating word, then sends it to the coach.
     */
    private void sendMsg2Coach(String targetId, String level, String courseName) {

        ZanChatMessage msg = new ZanChatMessage();
        String content = "我完成了" + courseName + "训练，感觉" + level;

        // zanType is set to "0".
        msg.setZanType("0");
        try {
            JSONObject json = new JSONObject();
            json.put("content", content);
            msg.setZanExtra(json.toString());
            sendMessage(msg, targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a private-conversation message through the shared RongIMClient; both send callbacks
     * ignore the result.
     */
    private void sendMessage(MessageContent msg, String targetId) {
        if (MApplication.mRongIMClient != null) {
            MApplication.mRongIMClient.sendMessage(Conversation.ConversationType.PRIVATE, targetId, msg, "", "", new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                }

                @Override
                public void onSuccess(Integer integer) {

                }
            }, null);
        } else {
            // With no client, only a toast appears and the message is dropped.
            Toast.makeText(this, "请先连接。。。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends a timed action: pauses the video and plays the rest or completion cue, fills the
     * progress, then starts the rest break or finishes the course, as shortVideoCompletionListener
     * does for counted actions.
     */
    private void timeVideoComplete() {
        AssetManager assetManager;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        try {
            assetManager = getAssets();
            AssetFileDescriptor fileDescriptor = null;
            if (actionPosition < actionList.size() - 1) {
                fileDescriptor = assetManager.openFd("xiuxi.mp3");
                // The rest cue is played only when the finished action has a rest period, but the
                // next exercise's preview is always set.
                if ( actionList.get(actionPosition).restTime != 0 ) {
                    playSoundPool(fileDescriptor);
                }
                setPreView(actionPosition + 1);
            } else {
                fileDescriptor = assetManager.openFd("complete.mp3");
                playSoundPool(fileDescriptor);
            }
            // isPause is set so the remaining timers hold until initPauseView or the rest
            // countdown clears it.
            shortPlaying = false;
            isPause = true;
                int currentActionMax = pbList.get(actionPosition).getMax();
                pbList.get(actionPosition).setProgress(currentActionMax);
                dp_count.setProgress(currentActionMax);
                refreshHandler.removeMessages(ACTION_REFRESH_COURSE_PROGRESS);
            // The last action stops the training clock, shows the completion panel and records
            // completion. Task 3 and the course-complete call happen only when fromTrain is set.
            if(actionPosition < actionList.size() - 1) {
                initPauseView();
            } else {
                refreshHandler.removeMessages(ACTION_REFRESH_TRAIN_TIME);
                ViewTool.setViewsVisible(view_complete);
                updateCompleteCount();
                if(fromTrain){
                    TaskUtil.completeTask(UserInfo.getUserInfo().getMemberId(),3);
                    //更新训练计划表中完成课程的状态
                    courseComplete(mDay);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the completion count by one and stores it in three places: the local record, an
     * in-app event with code 256, and a server post with a dialog callback. It is skipped entirely
     * when mCourseCompleteId is empty.
     */
    private void updateCompleteCount() {
        if(!TextUtils.isEmpty(mCourseCompleteId)) {
            mCompleteCount = mCompleteCount + 1;
            CourseCompleteListServiceImpl.create().update(UserInfo.getUserInfo().getMemberId(), mCourseCompleteId, mCompleteCount);
            HashMap<String, Object> resMap = new HashMap<String, Object>();
            resMap.put("courseId", courseId);
            resMap.put("completeCount", mCompleteCount);
            // The event map carries courseId and the new count.
            PushEventRes.pushEvent(256, resMap);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("count", mCompleteCount);
                jsonObject.put("courseId", courseId);
                jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
                // The callback is built without overrides, so only the shared dialog handling
                // applies to the reply.
                HttpUtil.postTaskJson(4,
                        "http://www.fitapp.example/fitapp/restful/train/completeCount", jsonObject,
                        new TypeToken<TaskResult<Map<String, Object>>>() {
                        }.getType(), new DialogTaskHttpCallback.Build<Map<String, Object>>(act)
                        .callback(new TaskHttpCallBack<Map<String, Object>>() {


                        }).build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
