/*
 * Steps through a list of course actions passed in the intent, starting at currentPosition. For
 * each position, setData fills in the title and description, sets the visibility of the prev and
 * next arrows, and downloads that action's demo video. A loading dialog shows while the video is
 * fetched, and the video loops once it plays. The prev and next buttons move currentPosition by
 * one within the list's bounds and call setData again.
 */
package com.galtenor.student.home;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.entity.CourseAction;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.Download;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ViewTool;
import com.galtenor.student.util.videoverify.ETag;

import java.util.ArrayList;

/**
 * 动作示范预览界面，视频循环播放
 * */
public class PreViewActivity extends BaseActivity implements View.OnClickListener {

	private TextView text_title, text_desc;

	private ImageView iv_close, iv_pre, iv_next, iv_head;

	private VideoView videoView;

	private ArrayList<CourseAction> actionList;

	/**
	 * listSize stays 0 when the intent carries no list or an empty one.
	 */
	private int listSize = 0, currentPosition;

	private Download download;

	private String headUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_preview);
		initData();
		initLayout();
		setData(currentPosition);
	}

	/**
	 * 初始化数据
	 * */
	@SuppressWarnings("unchecked")
	private void initData() {
		actionList = (ArrayList<CourseAction>) getIntent().getSerializableExtra("actionList");
		if (actionList != null && actionList.size() != 0) {
			listSize = actionList.size();
		}
		currentPosition = getIntent().getIntExtra("currentPosition", 0);

		headUrl = getIntent().getStringExtra("head");
		download = new Download();
		download.prepare();
	}

	private void initLayout() {
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_pre = (ImageView) findViewById(R.id.iv_pre);
		iv_next = (ImageView) findViewById(R.id.iv_next);

		iv_head = (ImageView) findViewById(R.id.civ_coach_head);
		text_title = (TextView) findViewById(R.id.text_title);
		text_desc = (TextView) findViewById(R.id.text_desc);
		videoView = (VideoView) findViewById(R.id.video_view);

		iv_close.setOnClickListener(this);
		iv_pre.setOnClickListener(this);
		iv_next.setOnClickListener(this);

		if (headUrl != null) {
			ImageLoaderUtil.displaySrcImageView(iv_head, headUrl, R.drawable.icon_def_head);
		}
	}

	/**
	 * 根据动作列表和当前的位置相关view
	 * */
	private void setData(int currentPosition) {
		// Position 0 hides prev, the last position hides next, and other positions show both. A
		// one-item list takes the first branch, so next stays visible, but the bound check in
		// onClick keeps it from moving.
		if (currentPosition == 0) {
			ViewTool.setViewsGone(iv_pre);
			ViewTool.setViewsVisible(iv_next);
		} else if (currentPosition == listSize - 1) {
			ViewTool.setViewsGone(iv_next);
			ViewTool.setViewsVisible(iv_pre);
		} else {
			ViewTool.setViewsVisible(iv_pre, iv_next);
		}

		CourseAction action = actionList.get(currentPosition);
		String title = action.actionName == null ? "" : action.actionName;
		int type = action.actionType;

		// Type 2 counts repetitions. Type 0 is a duration in seconds, formatted by DateTool. For
		// any other type the title keeps the text it already had.
		if (2 == type) {
			int counts = action.actionTypeNumber;
			text_title.setText(title + "\n一组" + counts + "个");
		} else if (type == 0) {
			String times = DateTool.second2StandardTime(Integer.valueOf(action.actionTypeNumber));
			text_title.setText(title + "\n一组" + times);
		}

		String desc = action.courseActionDesc == null ? "" : action.courseActionDesc;
		text_desc.setText(desc);

		if (actionList == null || actionList.size() == 0)
			return;

		String videoUrl = actionList.get(currentPosition).actionDescUrl;
		// Each call starts a new download of the action's URL through ETag.ticket. The loading
		// dialog opens in onStart and closes in onEnd.
		download.download(ETag.ticket(videoUrl), true, new Download.AbstractDownload() {
			@Override
			public void onSuccess(String path) {
				super.onSuccess(path);
				videoView.setVideoPath(path);
				videoView.requestFocus();
				videoView.start();
			}

			@Override
			public void onStart() {
				super.onStart();
				DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
			}

			@Override
			public void onEnd() {
				super.onEnd();
				DialogView.dismiss();
			}
		});
		// The listener is set again on every call and replaces the previous one. Restarting on
		// completion loops the current action's video.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (videoView != null && mp != null) {
					videoView.start();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.iv_pre:
			// The bounds keep the index inside the list: with listSize 5, prev works from
			// positions 1 to 4 and next from 0 to 3.
			if (currentPosition > 0 && currentPosition < listSize) {
				currentPosition--;
				setData(currentPosition);
			}
			break;
		case R.id.iv_next:
			if (currentPosition >= 0 && currentPosition < listSize - 1) {
				currentPosition++;
				setData(currentPosition);
			}
			break;
		default:
			break;
		}
	}

}
