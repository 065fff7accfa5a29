/*
 * Wires up third-party SDKs, location tracking and foreground detection for the app. onCreate lets
 * the base class classify the process, starts the location client in every process, and only in
 * the main process runs folder setup, image loading, Bmob and push, crash reporting, sharing,
 * resource-driven configuration and analytics. A lifecycle callback counts started minus stopped
 * activities to report login when the app comes to the foreground and logout when it leaves, for a
 * logged-in user. MyLocationListener stores each non-null fix, saves a short place name, forwards
 * the fix to getLocationListener and stops the client; setGetLocationListener restarts it.
 */
package com.renvemex.livevideo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.GetServerTimeListener;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renvemex.component.debug.HDLog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.SubcriberTag;
import com.renvemex.livevideo.help.live.Config;
import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.net.http.service.StatisticsUtil;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.utils.HdtvUtils;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.SDCardUtil;
import com.renvemex.livevideo.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

public class HdTvApplication extends MultiProcessApplication {

	public final static String TAG = "HdTvApplication";
	public static int screenWidth;
	public static int screenHeight;
	public static boolean isBmob = true;
	/**
	 * 粉丝列表
	 */
	public List<ConcernObject> fansList = new ArrayList<ConcernObject>();
	/**
	 * 关注列表
	 */
	public List<ConcernObject> attentionList = new ArrayList<ConcernObject>();
	/**
	 * 所有在线视频信息
	 */
	public List<OnlineVideoObject> onlineVideoList = new ArrayList<OnlineVideoObject>();
	/**
	 * Number of started but not yet stopped activities; 0 means none is visible.
	 */
	private int activityCount;
	private boolean isForegroundRuning = false;
	public String playMsgId;
	public boolean isDebug = false;
	/***
	 * 用户位置对象
	 */
	BDLocation curLocation;
	/***
	 * 获取位置监听器
	 */
	public GetLocationListener getLocationListener;
	// 百度地图
	public BDLocationListener myListener;
	public LocationClient mLocationClient = null;

	public static Context getContext() {
		return mContext;
	}

	public static HdTvApplication getInstance() {
		return (HdTvApplication) mApplication;
	}

	public static HdTvApplication getMyApplication() {
		return (HdTvApplication) mApplication;
	}

	public static Context context() {
		return mApplication.getApplicationContext();
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Set before anything below calls getMyApplication, which AppControler.getInstance relies
		// on in init.
		mApplication = this;
		initBDMap();
		// Valid here because super.onCreate has already classified the process.
		if (isLocalProcess()) {
			// Creates the image cache folder, when storage is mounted, before initImageLoader
			// points the disk cache at it.
			AppControler.getInstance().init();
			initImageLoader(this);

			initBmob();

			initPgySDK();
			initShareSDK();
			initLocalConfigure();

			if (HDLog.isDebug()) {
			}
			initMobclickAgent();
		}

		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
				HDLog.d("xiaoyulong", activity + "--stopped");
				// Example: A started (1, login reported), B started (2), A stopped (1), B stopped
				// (0, logout reported). A screen switch starts the new activity before stopping
				// the old one, so the count stays above 0 and nothing is reported.
				activityCount--;
				HDLog.d("xiaoyulong", "activityCount = " + activityCount);
				if (activityCount == 0) {
					isForegroundRuning = false;
					if(UserManager.getIsLogin()){
						StatisticsUtil.reportUserLogout(mContext);
					}
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
				HDLog.d("xiaoyulong", activity + "--started");
				activityCount++;
				HDLog.d("xiaoyulong", "activityCount = " + activityCount);
				// isForegroundRuning blocks a second login report; it stays true from the first
				// start until the count returns to 0.
				if (!isForegroundRuning && activityCount == 1) {
					if(UserManager.getIsLogin()){
						StatisticsUtil.reportUserLogin(mContext);
					}
				}
				isForegroundRuning = true;
			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivityCreated(Activity activity,
					Bundle savedInstanceState) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {

			}
		});

	}

	private void initShareSDK() {
		ShareSDK.initSDK(this);
	}

	private void initLocalConfigure() {

		String localIsBmog = getString(R.string.IS_BMOB);

		// Any IS_BMOB value other than exactly "1" turns isBmob off.
		if ("1".equals(localIsBmog)) {
			isBmob = true;
		} else {
			isBmob = false;
		}

		String localIsDev = getString(R.string.IS_DEV);

		Define.BMOB_ACCESS_KEY = getString(R.string.BMOB_ACCESS_KEY);

		// IS_DEV "1" selects service code "HDTVCS" and turns on LogUtil logging; any other value
		// selects "HAIDAO_TV".
		if ("1".equals(localIsDev)) {
			HDLog.isDebug = true;
			LogUtil.isLog = true;
			isDebug = true;
			Config.serviceCode = "HDTVCS";
		} else {
			HDLog.isDebug = true;
			isDebug = false;
			Config.serviceCode = "HAIDAO_TV";
		}
	}

	public void setGetLocationListener(GetLocationListener getLocationListener) {
		this.getLocationListener = getLocationListener;
		// The location listener stops the client after each fix, so it is started again here to
		// deliver a fresh location to the new listener.
		if (mLocationClient != null) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}

	public BDLocation getCurLocation() {
		return curLocation;
	}

	public interface GetLocationListener {
		public void onReceiveLocation(BDLocation location);
	}

	public void initBDMap() {
		mLocationClient = new LocationClient(getApplicationContext()); // 新建一个定位客户端实例
		myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		// Requests repeat only while fixes come back null, since the listener stops the client
		// after the first non-null one.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start(); // 启动定位
		mLocationClient.requestLocation();
		LogUtil.Log("HdTvApplication", "initBDMap");

	}

	private void initBmob() {
		// 初始化Bmob SDK
		Bmob.initialize(getApplicationContext(),
				getString(R.string.BMOB_APPID));
		if (UserManager.getIsLogin()) {
			// 使用推送服务时的初始化操作
			BmobInstallation.getCurrentInstallation(this).save();
			// 启动推送服务
			BmobPush.startWork(this, getString(R.string.BMOB_APPID));
		}
	}

    /**
     * Disk cache lives in IMAGE_CACHE_FOLDER with MD5-named files; loading uses 4 threads at
     * priority NORM_PRIORITY - 2 = 3, served first in, first out, and memory keeps one size per
     * image.
     */
    private void initImageLoader(Context context) {
        File cacheDir = new File(SDCardUtil.IMAGE_CACHE_FOLDER);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new UnlimitedDiscCache(cacheDir)).threadPoolSize(4).diskCacheFileCount(250)
				.tasksProcessingOrder(QueueProcessingType.FIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLowMemory() {
		// Requests a collection before passing the warning on; the VM may ignore the request.
		System.gc();
		super.onLowMemory();
	}

	public UserObject getCurrentUserObject() {
		return BmobUser.getCurrentUser(context(), UserObject.class);
	}

	/**
	 * Clears the app-level user state (Bmob session, cached user, fans and attention lists) and tells
	 * MainActivity, which resets its drawer on "msg_user_logout_success".
	 */
	public void logout() {
		BmobUser.logOut(context());
		UserObject.setS_userObject(null);
		// Fresh lists instead of clear(), so code still holding the old lists keeps their contents
		// while these fields start empty.
		fansList = new ArrayList<ConcernObject>();
		attentionList = new ArrayList<ConcernObject>();
		EventBus.getDefault().post(1, SubcriberTag.MSG_USER_LOGOUT_SUCCESS);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			LogUtil.Log(TAG, "onReceiveLocation location");
			// A null result is only logged and the client keeps running, so the scan interval
			// yields another attempt.
			if (location == null) {
				LogUtil.Log(TAG, "onReceiveLocation location== null");
			} else {
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");// 纬度
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");// 经度
				sb.append(location.getLongitude());
				sb.append("\nradius : ");// 半径
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());// 速度 单位：km/h
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());// 卫星数目
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());// 地址信息
				}

				// Stored before the callback so getCurLocation returns this fix inside it.
				curLocation = location;
				String curLocationAddr = HdtvUtils.getShortPlace(curLocation);
				// An empty short place name leaves the previously saved address unchanged.
				if (!Utils.isEmpty(curLocationAddr)) {
					AppPref.getInstance().putString(
							"user_location_address",
							curLocationAddr);
				}

				if (getLocationListener != null) {
					getLocationListener.onReceiveLocation(getCurLocation());
				}
				mLocationClient.stop();
			}
		}

	}

	private void initPgySDK() {
		// The crash-reporting app id is picked from PGY_APPIDS at the VIDEO_CLASSIFY index.
		PgyCrashManager.register(this,
				Define.PGY_APPIDS[Define.VIDEO_CLASSIFY]);
	}

	private void initMobclickAgent() {
		/* 设置session超时时长为30分钟 */
		MobclickAgent.setSessionContinueMillis(30 * 60 * 1000);
		// Follows HDLog.isDebug, which initLocalConfigure has already set earlier in onCreate.
		MobclickAgent.setDebugMode(HDLog.isDebug());
		MobclickAgent.openActivityDurationTrack(false);
	}

	public void getServerTimeNow(final IDataListener dataListener) {
		Bmob.getServerTime(getApplicationContext(), new GetServerTimeListener() {

            @Override
            public void onSuccess(long starttime) {
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                // The server returns seconds, hence * 1000L; formatting to "yyyy-MM-dd HH:mm" and
                // parsing back drops seconds, so a time 40 s into a minute reaches the listener as
                // that minute's start.
                String times = formatter.format(new Date(starttime * 1000L));
                LogUtil.Log(TAG, "当前服务器时间为:" + times);
                try {
                    dataListener
                            .onSuccess(formatter.parse(times), 0, "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failures reach the listener with code 0 and an empty message; the server's
                // message is only logged.
                dataListener.onFailure(0, "");
                LogUtil.Log(TAG, "获取服务器时间失败:" + msg);
            }

        });
	}
}
