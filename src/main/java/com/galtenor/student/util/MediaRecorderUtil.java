/*
 * Records microphone audio into a 3GPP file with the AMR-NB encoder, holding one MediaRecorder in
 * mRecorder. start always calls stop first, so at most one recorder is alive, and stop releases it
 * and clears the field so that start can be called again.
 */
package com.galtenor.student.util;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * @说明:使用MediaRecorder类录音
 */
public class MediaRecorderUtil {
    private  MediaRecorder mRecorder;
    //需要android.permission.RECORD_AUDIO的权限
    /**
     * 开始录音
     * @param name 录音存放的文件名
     */
    public void start(String name)
    {
        // Releases any earlier recorder before a new one is made, so two recorders are never left
        // holding the microphone.
        stop();
        mRecorder = new MediaRecorder();
        //设置录音的音频来源，一般为话筒
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置生成音频格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // MediaRecorder needs this order: source, then output format, then file and encoder, and
        // only then prepare.
        mRecorder.setOutputFile(name);
        //设置编码格式
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        //准备好开始录音
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            //需要手动释放
            mRecorder.release();
            // Clearing the field after a failed prepare lets stop skip an already released
            // recorder.
            mRecorder = null;
        }
    }

    /**
     * 录音结束时需要手动释放资源
     */
    public void stop()
    {
        if(mRecorder!= null)
        {
            mRecorder.setOnErrorListener(null);
            mRecorder.release();
            mRecorder = null;
        }
    }
}
