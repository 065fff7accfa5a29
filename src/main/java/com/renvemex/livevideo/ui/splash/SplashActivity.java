/*
 * Launcher screen that forwards the launch intent's action and extras to MainActivity. When the
 * stored guide version is older than GUIDE_VERSION, it records the new version and shows
 * GuideFragment from page 0 with the forward intent. Otherwise it starts MainActivity and finishes
 * at once.
 */
package com.renvemex.livevideo.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.ui.main.MainActivity;

/**
 * 启动页（launcher）。通知栏点击（推送 "push.to.live.room.action"、预约提醒
 * SubscribeReceiver.ALARM_ACTION）也打开这里，action 和 extras 原样交给 MainActivity 处理。
 * 新安装后（引导页版本比记下的新时）先显示引导页，由引导页最后一页的按钮进入 MainActivity。
 */
public class SplashActivity extends FragmentActivity {
    /** 引导页的版本，看过后记在 AppPref.Keys.BACKUP_GUIDE_VERSION；引导页改了就加 1 */
    private static final int GUIDE_VERSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent toMain = new Intent(this, MainActivity.class);
        // The action is copied so MainActivity can tell a push or reminder launch from a normal
        // one.
        toMain.setAction(intent.getAction());
        if (intent.getExtras() != null) {
            toMain.putExtras(intent.getExtras());
        }

        AppPref pf = AppPref.getInstance();
        // A missing value reads as 0, so a fresh install sees the guide. The version is saved
        // before the guide is shown, so leaving the guide midway does not show it again.
        if (pf.getInt(AppPref.Keys.BACKUP_GUIDE_VERSION, 0) < GUIDE_VERSION) {
            pf.putInt(AppPref.Keys.BACKUP_GUIDE_VERSION, GUIDE_VERSION);
            setContentView(R.layout.activity_splash);
            // The guide is given toMain so it can start MainActivity from its last page.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.splash_layout, GuideFragment.newInstance(0, toMain)).commit();
        } else {
            startActivity(toMain);
            finish();
        }
    }
}
