/*
 * Shows the detail of one customized course request. onCreate reads the "lcrid" extra, binds the
 * views, then posts it with the member id to the server. A successful reply is kept in rootDetail
 * and written into the views. rootDetail stays null until that reply arrives, so the head and
 * course click handlers skip while it is null. Tapping the voice bar downloads the course's voice
 * file through Download and plays it on the single MediaPlayer made in initData, showing a frame
 * animation on iv_voice while it plays; onDestroy releases the player.
 */
package com.galtenor.student.customized;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.CustomizedRoot;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.Download;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.view.LevelStartView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 定制课程详情
 */
public class CustomizedDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Read in initData from the launching Intent's "lcrid" extra; getStringExtra gives null when
	 * the extra is absent, and that null is sent as is.
	 */
	private String lcrid;// 详情接口参数

	private ImageView iv_back;
	private RelativeLayout rlayout_head;
	private ImageView civ_head;
	private ImageView civ_sign;
	private TextView tv_coach_name;
	private TextView tv_desc;// 声音文字
	private ImageView iv_voice;// 声音背景
	private RelativeLayout rlayout_voice;
	private TextView tv_seconds;// 秒数
	private View view_course;
	private ImageView iv_bg;// 课程背景
	private TextView tv_course_name;// 课程名称
	private LevelStartView levelStartView;
	private TextView tv_time;
	private TextView tv_equipment;
	private TextView tv_num;
	/**
	 * Null until the detail request succeeds; set only in the success callback and read by
	 * setLayoutData and onClick.
	 */
	private CustomizedRoot rootDetail;

	// 下载工具
	private Download mDownload;
	/**
	 * One player reused for every playback: reset before each new source and released in
	 * onDestroy.
	 */
	private MediaPlayer player;
	/**
	 * Taken from iv_voice when playback is prepared and stopped again in the completion listener.
	 */
	private AnimationDrawable aDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized_detail);
		// initData must run before getServiceData because the request needs lcrid, and initLayout
		// must run before it because the reply handler writes into the bound views.
		initData();
		initLayout();
		getServiceData();
	}

	// 初始化数据
	private void initData() {
		lcrid = getIntent().getStringExtra("lcrid");
		player = new MediaPlayer();
		mDownload = new Download();
		mDownload.prepare();
	}

	// 初始化控件
	private void initLayout() {
		// back
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// 会员头像
		rlayout_head = (RelativeLayout) findViewById(R.id.rlayout_head);
		civ_head = (ImageView) findViewById(R.id.civ_head);
		civ_sign = (ImageView) findViewById(R.id.civ_sign);
		// 课程
		view_course = findViewById(R.id.view_course);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		tv_coach_name = (TextView) findViewById(R.id.tv_coach_name);
		tv_course_name = (TextView) findViewById(R.id.tv_course_name);
		tv_equipment = (TextView) findViewById(R.id.tv_equipment);
		levelStartView = (LevelStartView) findViewById(R.id.levelStartView);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		rlayout_voice = (RelativeLayout) findViewById(R.id.rlayout_voice);
		tv_seconds = (TextView) findViewById(R.id.tv_seconds);
		// 监听
		rlayout_head.setOnClickListener(this);
		// The voice bar listener is set again in setLayoutData when the reply carries a voice
		// path.
		rlayout_voice.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		view_course.setOnClickListener(this);
	}

	// 获取服务器数据
	private void getServiceData() {
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("lcrid", lcrid);
			String juri = "http://api.example/app/v2/lbsorder/lookcustom";
			HttpUtil.postTaskJson(0, juri, params,
					new TypeToken<TaskResult<CustomizedRoot>>() {
					}.getType(),
					new TaskHttpCallBack<CustomizedRoot>() {

						@Override
						public void success(int tag,
								TaskResult<CustomizedRoot> json) {
							// A failed or empty reply leaves rootDetail null and the views at
							// their layout defaults.
							if (json.isSuccess() && json.body != null) {
								rootDetail = json.body;
								setLayoutData();
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 设置UI
	private void setLayoutData() {
		ImageLoaderUtil.displaySrcImageView(civ_head, rootDetail.member.head,
				R.drawable.icon_def_head);
		// Only utype 1 selects img_sign_z; any other value, including 0, gets img_sign_b.
		if (rootDetail.member.utype == 1) {
			civ_sign.setImageResource(R.drawable.img_sign_z);
		} else {
			civ_sign.setImageResource(R.drawable.img_sign_b);
		}
		tv_coach_name.setText(rootDetail.member.nick == null ? ""
				: rootDetail.member.nick);
		// A null or empty remark hides the text instead of showing a blank line.
		if (rootDetail.course.remark != null
				&& !rootDetail.course.remark.equals("")) {
			tv_desc.setText(rootDetail.course.remark);
			tv_desc.setVisibility(View.VISIBLE);
		} else {
			tv_desc.setVisibility(View.GONE);
		}
		// The voice bar is shown only for a non-empty video path; for example videoTimes 15 gives
		// "15's语音".
		if (rootDetail.course.video != null
				&& !rootDetail.course.video.equals("")) {
			tv_seconds.setText(rootDetail.course.videoTimes + "'s语音");
			rlayout_voice.setVisibility(View.VISIBLE);
			rlayout_voice.setOnClickListener(this);
		} else {
			rlayout_voice.setVisibility(View.GONE);
		}
		tv_course_name.setText(rootDetail.course.courseDetail.courseName == null ? ""
				: rootDetail.course.courseDetail.courseName);
		levelStartView.markSelect(rootDetail.course.courseDetail.courseDiff);
		// courseLong is converted by DateTool from seconds into a standard time string.
		tv_time.setText(DateTool
				.second2StandardTime(rootDetail.course.courseDetail.courseLong));
		tv_equipment.setText(rootDetail.course.courseDetail.courseHickey == null ? ""
				: rootDetail.course.courseDetail.courseHickey);
		// A count of 0 shows nothing; for example 12 shows "12人参加".
		tv_num.setText(rootDetail.course.courseDetail.courseRead == 0 ? ""
				: rootDetail.course.courseDetail.courseRead + "人参加");
	}

	// 下载并播放语音
	private void downloadAndPlayVoice(String remoteVoiceUrl) {
		// Only onSuccess is overridden, so other download outcomes fall to the AbstractDownload
		// defaults; the url it receives becomes the player's data source.
		mDownload.download(remoteVoiceUrl, true,
				new Download.AbstractDownload() {

					@Override
					public void onSuccess(String url) {
						playVoice(url);
					}
				});
	}

	// 播放语音
	private void playVoice(String soundPath) {
		// reset returns the player to the idle state so setDataSource is accepted again after an
		// earlier playback.
		player.reset();
		Log.i("TAG", "Voice=" + soundPath);
		try {
			player.setDataSource(soundPath);
			// prepare is synchronous and throws on a bad source; all four exception types are only
			// printed, so the voice icon stays static.
			player.prepare();
			player.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer player) {
					player.start();
					// The resource is swapped in first so that getDrawable returns it; the cast
					// needs anima_frame_voice to be an animation-list drawable.
					iv_voice.setImageResource(R.drawable.anima_frame_voice);
					aDrawable = (AnimationDrawable) iv_voice.getDrawable();
					aDrawable.start();
				}
			});
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					aDrawable.stop();
					// Stops the frames and restores the static voice icon once playback ends.
					iv_voice.setImageResource(R.drawable.img_animat_voice_level3);
				}
			});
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only here is player cleared. It is released and dropped after the screen is destroyed.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlayout_head:// 点击个人头像
			if (rootDetail == null) {
				break;
			}
			Intent toCoach = new Intent();
			toCoach.setClass(CustomizedDetailActivity.this,
					UserInfoActivity.class);
			// The coach's id goes out as "memberId", and utype is turned into a String by
			// appending "".
			toCoach.putExtra("memberId", rootDetail.course.coachId);
			toCoach.putExtra("userType", rootDetail.member.utype + "");
			startActivity(toCoach);
			break;
		case R.id.iv_back:// 返回键
			finish();
			break;
		case R.id.view_course:// 点击课程详情
			if (rootDetail == null) {
				break;
			}
			Intent intent = new Intent();
			intent.setClass(act, CourseDetailNewActivity.class);
			intent.putExtra("courseId", rootDetail.course.courseId);
			startActivity(intent);
			// The local count is raised by one after opening the course, so the text updates
			// without a new request; for example 0 becomes 1 and shows "1人参加".
			rootDetail.course.courseDetail.courseRead += 1;
			tv_num.setText(rootDetail.course.courseDetail.courseRead == 0 ? ""
					: rootDetail.course.courseDetail.courseRead + "人参加");
			break;
		case R.id.rlayout_voice:// 点击声音播放
			String soundPath = rootDetail.course.video;
			// A null or empty voice path ends the click without starting a download.
			if (soundPath == null || soundPath.equals("")) {
				return;
			}
			downloadAndPlayVoice(soundPath);
			break;
		default:
			break;
		}
	}
}
