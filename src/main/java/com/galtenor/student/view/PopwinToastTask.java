/*
 * Task-reward popup, centered over the Activity, showing the task name, medal, score and
 * experience, which closes itself 1500 ms later. Tapping it closes it at once. A repeat call while
 * it is visible refills the fields and restarts the countdown on the existing Timer.
 */
package com.galtenor.student.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PopwinToastTask extends PopwinAbstrat2 implements View.OnClickListener {

	private Timer timer;
	private TimerTask timerTask;
	
	private ImageView iv_medal;
	private TextView text_name;
	private TextView text_score;
	private TextView text_exp;
	private LinearLayout llayout_score;

	public PopwinToastTask(Context c) {
		super(c);
		if(mContext != null && mContext instanceof Activity){
			Activity activity = (Activity) mContext;
			Window window = activity.getWindow();
			setParent(window.getDecorView());
		}
		// Created here so the first show has a Timer to cancel.
		timer = new Timer();
	}

	@Override
	public View getView() {
		View view = mInflater.inflate(R.layout.dialog_task_show, null);
		iv_medal = (ImageView)view.findViewById(R.id.iv_medal);
		text_name = (TextView)view.findViewById(R.id.text_task_name);
		text_score = (TextView)view.findViewById(R.id.text_score);
		text_exp = (TextView)view.findViewById(R.id.text_exp);
		llayout_score = (LinearLayout)view.findViewById(R.id.llayout_score);
		view.setOnClickListener(this);
		return view;
	}

	public void show(String name, String score, String exp,String madalUrl) {
		
		if(name != null){
			text_name.setText(name);
		}else{
			text_name.setVisibility(View.GONE);
		}
		
		// Null or "0" hides the whole score row; otherwise the value gets a prefix, e.g. "5"
		// becomes "+5".
		if(score != null && !score.equals("0")){
			text_score.setText("+"+score);
		}else{
			llayout_score.setVisibility(View.GONE);
		}
		
		// Same rule for experience, e.g. "20" shows as "+20 经验值".
		if(exp != null && !exp.equals("0")){
			text_exp.setText("+"+exp +" 经验值");
		}else{
			text_exp.setVisibility(View.GONE);
		}
		
		// With no URL, the medal keeps whatever image it already holds.
		if(madalUrl != null){
			ImageLoaderUtil.displaySrcImageView(iv_medal, madalUrl, R.drawable.img_medal);
		}
		
		if (!isShowing()) {
			super.show(Gravity.CENTER);
			// The old Timer is replaced because the dismiss runnable cancels it, and a cancelled
			// Timer rejects new tasks.
			timer.cancel();
			timer = new Timer();
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// Posted to the parent view because TimerTask runs off the UI thread.
					mParent.post(new Runnable() {

						@Override
						public void run() {
							dismiss();
							timer.cancel();
						}
					});
				}
			};
			timer.schedule(timerTask, 1500);
		} else {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = new TimerTask() {

					@Override
					public void run() {
						mParent.post(new Runnable() {

							@Override
							public void run() {
								dismiss();
								timer.cancel();
							}
						});
					}
				};
				timer.schedule(timerTask, 1500);
			}
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
