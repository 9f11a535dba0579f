/*
 * Non-touchable centered toast with a title and content that closes itself 1500 ms after it
 * appears. A call while it is still up refills the text and restarts the countdown instead of
 * opening a second window. Blank fields are hidden.
 */
package com.galtenor.student.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galtenor.student.R;

import java.util.Timer;
import java.util.TimerTask;

public class PopwinToast extends PopwinAbstrat {

	private Timer timer;
	private TimerTask timerTask;
	
	private TextView tvTitle;
	private TextView tvContent;
	
	public PopwinToast(Context c) {
		super(c);
		// With an Activity context, the window's decor view becomes the parent that the timed
		// dismiss is posted to.
		if(mContext != null && mContext instanceof Activity){
			Activity activity = (Activity) mContext;
			Window window = activity.getWindow();
			setParent(window.getDecorView());
		}
		// The Timer is made on show and cancelled once the toast is dismissed. Its tasks run on the
		// timer's own thread.
		
		mPop.setOutsideTouchable(false);
		mPop.setFocusable(false);
		mPop.setTouchable(false);
	}

	@Override 
	public View getView() {
		View inflateView = mInflater.inflate(R.layout.view_toast2, null);
		tvTitle = (TextView) inflateView.findViewById(R.id.toast_title);
		tvContent = (TextView) inflateView.findViewById(R.id.toast_content);
		return inflateView;
	}

	public void show(String title,String content) {
		if(!TextUtils.isEmpty(title))
			tvTitle.setText(title);
		else{
			tvTitle.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(content))
			tvContent.setText(content);
		else{
			tvContent.setVisibility(View.GONE);
		}
		if(!isShowing()){
			super.show(Gravity.CENTER);
			timerTask = new TimerTask() {
				
				@Override
				public void run() {
					// TimerTask runs on the Timer's thread, so the dismiss is posted to the parent
					// view to run on the UI thread.
					mParent.post(new Runnable() {
						
						@Override
						public void run() {
							dismiss();
							if(timer != null){
								timer.cancel();
								// Nulled so the next fresh show creates a new Timer, since a
								// cancelled Timer cannot schedule again.
								timer = null;
							}
						}
					});
				}
			};
			if(timer == null)
				timer = new Timer();
			timer.schedule(timerTask, 1500);
		}else{
			if(timerTask != null){
				// Cancels only the pending task; the same Timer is kept and given a new 1500 ms
				// task.
				timerTask.cancel();
				timerTask = new TimerTask() {
					
					@Override
					public void run() {
						mParent.post(new Runnable() {
							
							@Override
							public void run() {
								dismiss();
								if(timer != null){
									timer.cancel();
									timer = null;
								}
							}
						});
					}
				};
				timer.schedule(timerTask, 1500);
			}
		}
	}
}
