/*
 * Application object that builds the process-wide services once and holds them in static fields
 * for the rest of the app. onCreate sets up crash reporting, the location service, cache
 * directories, a Volley queue over OkHttp, the activity list, preference stores, screen info, the
 * image loader, the messaging clients and the crash handler. The database is created and opened
 * only when running in the main process. exit() finishes every activity still referenced in the
 * shared list.
 */
package com.galtenor.student.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.okhttp.OkHttpClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.galtenor.student.common.CrashHandler;
import com.galtenor.student.common.NetworkBroadcastReceiver;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.VideoTip;
import com.galtenor.student.network.OkHttpStack;
import com.galtenor.student.service.LocationService;
import com.galtenor.student.util.FileUtils;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.SharedPreferencesTool;
import com.galtenor.student.util.db.core.DBMgr;
import com.galtenor.student.util.db.core.MetaUtil;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MApplication extends Application 
{
	/**
	 * Members cached by string key, shared statically across screens.
	 */
	public static Map<String, Member> member = new HashMap<String, Member>();
	/** 定位服务类 */
	public LocationService locationService;
	
	public static RequestQueue mRequestQueue;
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Null until onCreate runs; activities add and remove their own soft references here.
	 */
	public static List<SoftReference<Activity>> actList;
	public static SharedPreferencesTool sharedPreferences;		//login user info cache
	public static SharedPreferencesTool videoCacheShare;		//视频缓存信息
	public static ScreenInfo screenInfo;
	public static ImageLoaderConfiguration config;
	public static Context mContext;
	
	public static File cacheDir;								//缓存目录
	public static File cacheIndentityDir;						//缓存图片
	public static File cacheUserHeadDir;						//用户头像
	public static File cacheVideoDir;							//视频缓存目录
	public static File cacheLogDir;								//日志信息
	public static FileUtils fileUtils;	
	public static String outFile;
	public static final int TO_CAMERA = 0x10;					
	public static final int to_XIANGCE = 0x11;					//走相册
	public static final int to_CAIJIAN = 0x12;					//跳转到裁剪
	public static final int to_CAIJIAN1dd = 0x13;				//跳转到裁剪
	public static RongIMClient mRongIMClient;
	
	public static boolean isConnect = true;
	/** What PayActivity pays for: 0 a course, 1 a customized plan. */
	public static int payType = 0;
	/**
	 * Raised elsewhere when the account logs in on another device; the base activities' onStart
	 * reads it and clears it.
	 */
	public static boolean isOffline = false;						//判断是否在另一台设备登录
	/**
	 * A single receiver instance is built when the class loads, so every user shares the same
	 * listener object.
	 */
	public static NetworkBroadcastReceiver mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();		//网络状态监听
	public static ArrayList<VideoTip> videoTips = new ArrayList<VideoTip>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Crash reporting is initialised first so that failures in the setup steps below are
		// captured.
		CrashReport.initCrashReport(getApplicationContext());

		locationService = new LocationService(getApplicationContext());

		/** 初始化缓存路径 */
		fileUtils = FileUtils.getInstance(this);
		//这里是设置头像的缓存路径
		cacheIndentityDir = FileUtils.getExpectDirectoryOnSDCard("Android/data/pkg/cache/images","identity");		//身份认证图片
		cacheUserHeadDir = FileUtils.getExpectDirectoryOnSDCard("Android/data/pkg/cache/images","head");			//头像
		// Video and log caches use the image library's own-cache-directory helper under the app's
		// folder name, unlike the identity and head directories above.
		cacheVideoDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "studentapp/Video");				//视频缓存
		cacheLogDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "studentapp/Log");

		mContext = getApplicationContext();

		//初始化网络请求类
		mRequestQueue = Volley.newRequestQueue(this, new OkHttpStack(new OkHttpClient()));

		// Must be created before any BaseActivity starts, since their onCreate adds to it.
		actList = new ArrayList<SoftReference<Activity>>(); //保证Activity的统一管理
		sharedPreferences = SharedPreferencesTool.getInstance(this,"userInfo");
		videoCacheShare = SharedPreferencesTool.getInstance(this,"videoCacheInfo");
		screenInfo = new ScreenInfo(this);		//初始化手机信息

		// Sets cacheDir as a side effect; it stays null until this call.
		initImageLoader();
		
		//极光初始化
		JMessageClient.init(getApplicationContext());
		// Debug mode is switched on for push, and the messaging notification mode is set to 0.
		JPushInterface.setDebugMode(true);
		JMessageClient.setNotificationMode(0);
		
		//融云初始化
		io.rong.imlib.RongIMClient.init(this);
		
		CrashHandler crashHandler = CrashHandler.getInstance();    
        //注册crashHandler      
		crashHandler.init(getApplicationContext());
		// The application can run in more than one process, and the database is opened only in the
		// one named after the package. If the process name lookup returns null, the equals check
		// is false and the database is skipped.
		if(getApplicationInfo().packageName.
				equals(MApplication.getCurProcessName(getApplicationContext()))){
		DBMgr.create(this,
				MetaUtil.getMetaDataString(this, "SU_META_DB_NAME"),
				MetaUtil.getMetaDataInteger(this, "SU_META_DB_VERSION"),
				null);
		DBMgr.get().open();
		}
	}
	
	/**
	 * Finds this process's name by matching its pid against the running app processes; returns
	 * null if no entry matches.
	 */
	public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;
    }

	/**
	 * 图片缓存配置
	 */
	private void initImageLoader() {
		// The image disk cache goes to the app's "studentapp/Cache" folder and is also published
		// through the static cacheDir.
		cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "studentapp/Cache");
		
		// Loads images on 3 threads, keeps one size per URI in a 2 MB memory cache, names disk
		// files by MD5 of the URI, serves the newest request first (LIFO), and times out after 5 s
		// connecting and 30 s reading.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.memoryCacheExtraOptions(720, 1280)// max width, max height，即保存的每个缓存文件的最大长宽
			.threadPoolSize(3)//线程池内核心线程数3个线程  
	        .threadPriority(3)//当前线程的优先级 
	        .denyCacheImageMultipleSizesInMemory()//当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
			.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
	        .memoryCacheSize(2 * 1024 * 1024)//内存缓存的最大值  2M 
	        .diskCacheSize(50*1024*1024)//磁盘缓存的最大值  50M
			.tasksProcessingOrder(QueueProcessingType.LIFO)//默认是FIFO (图片加载顺序，是后进先出)  
			.diskCache(new UnlimitedDiskCache(cacheDir))
			.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5*1000, 30*1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
			.build();

		// The singleton must be initialised here before any screen asks ImageLoader to display an
		// image.
		ImageLoader.getInstance().init(config);
		L.disableLogging();//关闭ImageLoader的日志信息．
	}

	/**
	 * 功能：退出所有的Activity
	 */
	public static void exit() {

		// The size is read once; finish() does not remove entries right away, because removal
		// happens later in each activity's onDestroy.
		int j  = actList.size();
		for (int i = 0; i < j; i++) {
			// Entries whose activity has already been collected return null and are skipped.
			if(actList.get(i).get() != null)
			{
				actList.get(i).get().finish();
			}
		}
	}
	
	@Override 
	public void onLowMemory() { 
		super.onLowMemory();
	} 
	@Override 
	public void onTerminate() {
		super.onTerminate(); 
		// The database opened in onCreate is closed here.
		DBMgr.get().close();
	}
	
}
