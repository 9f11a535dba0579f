/*
 * Downloads a course's list of resources one at a time in the background, and reports progress and
 * failure through broadcasts. onStartCommand reads the course id and URL list from the starting
 * intent and posts one message to downHandler. Each handled message downloads the entry at
 * download_position. A successful download advances the index and posts the next message, so only
 * one download runs at a time. After the last entry succeeds, the course id is stored as true in
 * the "download_record" preferences and the service stops itself.
 */
package com.galtenor.student.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.galtenor.student.util.Download;

import java.util.ArrayList;

/**
 * 课程视频下载
 */
public class DownloadService extends Service {

    /**
     * Created and prepared once in onCreate, then reused for every entry in the list.
     */
    private Download download;

    /**
     * Set when a chain of downloads starts and cleared by the last success; while it is set, a new
     * start command does not post another message.
     */
    private boolean isLoading = false;

    private ArrayList<String> downList;

    private String courseId;

    private Intent mIntent;

    public static final String ACTION_UPDATE_PROGRESS = "DownloadService.ACTION_UPDATE_PROGRESS", ACTION_DOWNLOAD_ERROR = "DownloadService.ACTION_DOWNLOAD_ERROR";

    private final int FLAG_DOWN_LOAD = 1001;

    private int download_position = 0;//downList下标

    /**
     * Combined progress across entries: each finished entry counts as 100, plus the percent of the
     * current one.
     */
    private int rate = 0;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("DownloadService", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DownloadService", "onCreate");
        download = new Download();
        download.prepare();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DownloadService", "onStartCommand");
        // A null intent carries no course id or list, so it goes straight to the default handling.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A later start while isLoading still replaces mIntent, courseId and downList, so the
        // running chain reads the new list at its current index.
        mIntent = intent;
        courseId = mIntent.getStringExtra("courseId");
        downList = mIntent.getStringArrayListExtra("downList");
        if (!isLoading && downList != null) {
            isLoading = true;
            downHandler.sendEmptyMessage(FLAG_DOWN_LOAD);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DownloadService", "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("DownloadService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d("DownloadService", "onRebind");
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the service; each message runs one step of the chain.
     */
    private Handler downHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FLAG_DOWN_LOAD:
                    // Once the index has passed the end, the chain ends: index and rate are reset
                    // for the next start, and any queued step messages are dropped.
                    if (download_position < downList.size()) {
                        download.download(downList.get(download_position), true, new Download.AbstractDownload() {

                            @Override
                            public void onError(String e) {
                                Log.d("DownloadService", "onError()");
                                Intent error_intent = new Intent();
                                error_intent.setAction(ACTION_DOWNLOAD_ERROR);
                                sendBroadcast(error_intent);
                                // Stopping with the starting intent ends this service, and the
                                // remaining entries are not attempted.
                                stopService(mIntent);
                            }

                            @Override
                            public void onDownload(int precent) {
                                // Example: with the third entry (index 2) at 40 percent, rate is 2
                                // * 100 + 40 = 240, so the full range runs up to the list size
                                // times 100.
                                rate = download_position * 100 + precent;
                                Intent intent_progress = new Intent();
                                intent_progress.setAction(ACTION_UPDATE_PROGRESS);
                                intent_progress.putExtra("rate", rate);
                                sendBroadcast(intent_progress);
                            }

                            @Override
                            public void onEnd() {
                                Log.d("DownloadService", "onEnd()");
                            }

                            @Override
                            public void onSuccess(String url) {
                                // This check runs before the increment, so an index of size - 1
                                // means the entry that just finished was the last one.
                                if (download_position == downList.size() - 1) {//所有资源下载完成
                                    Log.d("CourseDetailActivity", "download video success!");
                                    SharedPreferences sp = getSharedPreferences("download_record", 0);
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putBoolean(courseId, true);
                                    edit.commit();
                                    isLoading = false;
                                    stopService(mIntent);
                                }
                                // The increment and repost also run after the last entry, and that
                                // reaches the reset branch.
                                download_position++;
                                downHandler.sendEmptyMessage(FLAG_DOWN_LOAD);
                            }
                        });
                    } else {
                        download_position = 0;
                        rate = 0;
                        downHandler.removeMessages(FLAG_DOWN_LOAD);
                    }
                    break;
                default:
                    break;
            }

        }

        ;

    };

}
