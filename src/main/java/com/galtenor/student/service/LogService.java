/*
 * Writes an exception's text to a log file and reports it to the server in two steps.
 * onStartCommand passes the exception time, member id and text from the intent to logToService.
 * That method names the file from the OS release, device brand, model and a reformatted time,
 * writes it under the application's cache log directory, and uploads it as multipart form data.
 * When the upload reply has result "200", a second JSON request sends the returned server file
 * path with version, device and member details. Every call ends by asking the service to stop.
 */
package com.galtenor.student.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.FileTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 异常日志上传 <br>
 */
public class LogService extends Service {

    /**
     * Application context taken in onCreate; the upload callback reads package information through
     * it.
     */
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Extras read: "exTime" for when the exception happened, "memberId", which may be null,
        // and "ex" for the text written to the file.
        logToService(intent.getStringExtra("exTime"), intent.getStringExtra("memberId"),
                intent.getStringExtra("ex"));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * exTime must be in a form DateTool.parse_03 accepts, because it is reformatted for the file
     * name and also sent unchanged as clientTime.
     */
    public void logToService(final String exTime, final String memberId, final String ex) {
        try {

            final String osver = Build.VERSION.RELEASE;//系统版本号
            final String brand = Build.BRAND;//获取手机品牌
            final String model = Build.MODEL;//获取手机型号
            final String logTime = DateTool.format_4(DateTool.parse_03(exTime));

            // Positional arguments keep the parts in this order: platform, OS release, brand,
            // model, time.
            String fileName = String.format("Log-%1$s-%2$s-%3$s-%4$s-%5$s", "android", osver,
                    brand, model, logTime);
            // Dots are replaced before the extension is added, so a release such as 8.1.0 becomes
            // 8-1-0 and the only dot left is the one before txt, giving for example
            // Log-android-8-1-0-brand-model-time.txt.
            fileName = fileName.replace('.', '-') + ".txt";

            final String fileSavePath = MApplication.cacheLogDir.getAbsolutePath()
                    + File.separator + fileName;
            // If the text cannot be written, nothing is uploaded; the finally block still stops
            // the service.
            if (!FileTool.writeFile2(ex, fileSavePath)) {
                return;
            }

            RequestParams param = new RequestParams();
            // The file is attached under the form field "file"; RequestParams.put with a File
            // throws FileNotFoundException if the file cannot be opened, and that is handled at
            // the end of the method.
            param.put("file", new File(fileSavePath));
            param.put("content-type", "application/octet-stream");
            AsyncHttpClient ahc = new AsyncHttpClient();
            ahc.post("http://api.example/service/outface/uploadLogFile.do", param,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                            JSONObject json;
                            try {
                                // The reply body is parsed as JSON; a body that is not JSON, or
                                // one without "result", ends in the JSONException handler and no
                                // report is sent.
                                json = new JSONObject(new String(arg2));
                                // The status is compared as the string "200", not as a number.
                                if (json.getString("result").equals("200")) {
                                    String filePath = json.getJSONObject("data").getString(
                                            "filePath");
                                    PackageInfo packageInfo;
                                    try {
                                        PackageManager pm = mContext.getPackageManager();
                                        packageInfo = pm
                                                .getPackageInfo(mContext.getPackageName(), 0);
                                        // Version code and name are read here so the report names
                                        // the installed build.
                                        int localV = packageInfo.versionCode;
                                        String localVName = packageInfo.versionName;

                                        String version = String.format(
                                                "版本号:%1$s,版本名称:%2$s", localV, localVName);
                                        String mobileType = String.format(
                                                "OS:%1$s#%2$s,%3$s#%4$s", "android", osver,
                                                brand, model);
                                        JSONObject params = new JSONObject();
                                        params.put("clientTime", exTime);
                                        params.put("logPath", filePath);
                                        // A missing member id is replaced with eight zeros, so the
                                        // field is always present.
                                        params.put("memberId",
                                                memberId == null ? "00000000" : memberId);
                                        params.put("mobileModel", "1");
                                        params.put("mobileType", mobileType);
                                        params.put("summary", "概要???");
                                        params.put("version", version);
                                        // Task id 0 and the empty callbacks mean the outcome of
                                        // this second request is ignored.
                                        HttpUtil.postTaskJson(
                                                0,
                                                "http://api.example/service/restful/general/sendClientLog",
                                                params,
                                                new TypeToken<
                                                        TaskResult<Map<String, Object>>>() {
                                                }.getType(),
                                                new TaskHttpCallBack<Map<String, Object>>() {
                                                    @Override
                                                    public void success(int taskId,
                                                                        TaskResult<Map<String, Object>> json) {
                                                    }

                                                    @Override
                                                    public void error(int taskId, String json) {
                                                    }

                                                    @Override
                                                    public void end(int taskId) {
                                                    }
                                                });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            stopSelf();
        } finally {
            // Runs as soon as the upload has been queued, before its asynchronous reply arrives;
            // on the FileNotFoundException path stopSelf has already been requested once in the
            // catch.
            stopSelf();
        }
    }
}
