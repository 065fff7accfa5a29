/*
 * Works out, once per process in onCreate, which of the app's processes this is.
 * getCurrentProcessName finds the running-process entry whose pid matches this process;
 * initProcessType compares that name with the package name and the bdmap process name. Any other
 * name, including the fallback when no entry matches, counts as the main process, so
 * isLocalProcess is true everywhere except the bdmap process.
 */
package com.renvemex.livevideo.app;

import android.app.ActivityManager;
import android.content.Context;

import com.renvemex.component.base.BaseApplication;

import java.util.Iterator;
import java.util.List;

public class MultiProcessApplication extends BaseApplication {

    protected static Context mContext;

    /**
     * 当前应用程序进程
     */
    private String LOCAL_PROCESS_NAME = "com.renvemex.livevideo";

    /**
     * 百度地图所在进程
     */
    private final String BD_MAP_PROCESS_NAME = "com.renvemex.livevideo.bdmap";

    /**
     * 当前应用程序类型
     */
    private int sProcessType = -1;

    /**
     * 应用程序主进程
     */
    public static final int LOCAL_PROCESS = 0;

    /**
     * 百度地图 进程
     */
    public static final int BD_MAP_PROCESS = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Must run before initProcessType, which matches against this real package name.
        LOCAL_PROCESS_NAME = this.getPackageName();
        initProcessType();
    }

    /**
     * 是否是应用程序主进程
     */
    public boolean isLocalProcess() {
        return sProcessType == LOCAL_PROCESS;
    }

    /**
     * 是否是百度地图进程
     */
    public boolean isBdMapProcess() {
        return sProcessType == BD_MAP_PROCESS;
    }

    /**
     * 进程类型是否已经初始化
     */
    public boolean isProcessTypeInited() {
        // -1 only until onCreate runs; initProcessType always picks one of the two types.
        return sProcessType != -1;
    }

    private void initProcessType() {
        String currentProcessName = getCurrentProcessName();

        if (LOCAL_PROCESS_NAME.equals(currentProcessName)) {
            sProcessType = LOCAL_PROCESS;
        } else if (BD_MAP_PROCESS_NAME.equals(currentProcessName)) {
            sProcessType = BD_MAP_PROCESS;
        } else {
            sProcessType = LOCAL_PROCESS;
        }
    }

    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos != null && infos.size() > 0) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = infos.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }

            return "";
        }

        return "";
    }

}
