/*
 * Plays one video full screen. A preview image from imgUrl shows while the videoUrl file
 * downloads, and the local copy then plays in a loop. A tap on the video toggles play and pause,
 * and a tap on the tNul or bNul view closes the screen. The Download engine is prepared in
 * onCreate before initView uses it, and it is cancelled in onDestroy.
 */
package com.galtenor.student.home;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.Download;
import com.galtenor.student.util.ImageLoaderUt;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.videoverify.ETag;

@SuppressWarnings("deprecation")
public class PlayerActivity extends BaseActivity {
	private String videoUrl;
	private String imgUrl;
	private Download download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		videoUrl = getIntent().getStringExtra("videoUrl");
		imgUrl = getIntent().getStringExtra("imgUrl");

		initDownloadEngin();
		initView();
	}

	private void initDownloadEngin() {
		download = new Download();
		download.prepare();
	}

	private void initView() {
		findViewById(R.id.tNul).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.bNul).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final VideoView videoView = (VideoView) findViewById(R.id.video);
		ImageLoaderUt.displayImage(true, ((ImageView) findViewById(R.id.img)), imgUrl, "", -1, new ImageLoaderUt.Process() {

			@Override
			public void process(String uri, View view, Bitmap bitmap) {
				// Scales the preview to the width at index 0 of ComUtils.getScree and keeps the
				// aspect ratio. A 640x360 image on a width of 1080 becomes 1080x607, because
				// integer division drops the fraction.
				int width = ComUtils.getScree(act)[0];
				((ImageView) view).setImageBitmap(ImageTool.zoomBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth()));
			}
		});
		download.download(ETag.ticket(videoUrl), true, new Download.AbstractDownload() {

			@Override
			public void onSuccess(String path) {
				super.onSuccess(path);
				// The callback gives a local file path. Only then are the progress view and the
				// preview image hidden.
				videoView.setVideoPath(path);
				videoView.requestFocus(); // 取得焦点
				videoView.start();
				findViewById(R.id.pg).setVisibility(View.GONE);
				findViewById(R.id.img).setVisibility(View.GONE);
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarting on completion makes the video loop.
				mp.start();
			}
		});

		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!videoView.isPlaying()) {
						videoView.start(); // 开始播放
					} else {
						videoView.pause();
					}
					break;
				default:
					break;
				}
				// Only ACTION_DOWN toggles playback. Returning false leaves the event unconsumed.
				return false;
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (download != null) {
			download.cancle();
		}
	}
}
