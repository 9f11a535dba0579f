/*
 * Shows a non-cancelable dialog with an optional title and content, and closes it 3 seconds after
 * the latest show(title, content) call. A Timer schedules a TimerTask that dismisses the dialog.
 * Calling show again while it is visible updates the text and restarts the countdown. onStop
 * cancels the Timer and discards it, and onStart creates a new one, because a cancelled Timer
 * cannot schedule tasks.
 */
package com.galtenor.student.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galtenor.student.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 自动消失提示框
 */
public class DialogToast extends Dialog{

    private TextView tvTitle;
    private TextView tvContent;
    private Context mContext;

    private TimerTask timerTask;
    private Timer timer;


    private DialogToast(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        setCancelable(false);
    }

    public static DialogToast create(Context context) {
        return new DialogToast(context, R.style.dialog_view_toast_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_toast2, null);
        setContentView(view);

        tvTitle = (TextView) view.findViewById(R.id.toast_title);
        tvContent = (TextView) view.findViewById(R.id.toast_content);
        timer = new Timer();
    }

    public void show(String title,String content){
        if (!isShowing()){
            // super.show() runs onCreate first, so the TextViews used by afterShow are bound.
            super.show();
            afterShow(title,content);
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the UI thread.
                    dismiss();
                }
            };
            timer.schedule(timerTask,3000);
        }else{
            afterShow(title,content);
            if (timerTask != null){
                // Cancelling the pending task means only the new task fires, 3000 ms after this
                // call.
                timerTask.cancel();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                };
                timer.schedule(timerTask,3000);
            }
        }
    }

    private void afterShow(String title,String content){
        // An empty value hides its view with GONE so the layout collapses around it.
        if (!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }else{
            tvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)){
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
        }else{
            tvContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // The timer and manual calls can both reach dismiss; this guard makes a second call do
        // nothing.
        if (isShowing()){
            super.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (timer == null){
            timer = new Timer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null){
            // Nulling the Timer makes onStart create a fresh one for the next show.
            timer.cancel();
            timer = null;
        }
    }
}
