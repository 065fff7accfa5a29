/*
 * Gathers UI helpers for the live-video app: follow-button text by relation type, place text built
 * from a Baidu location, a login flag kept in AppPref, a login prompt dialog, and the choice of
 * broadcast and viewing activity classes. The prompt created by showLoginDialog is kept in a
 * static field so dismissDialog can later close it.
 */
package com.renvemex.livevideo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.ui.live.LiveActivity;
import com.renvemex.livevideo.ui.live.LiveCameraActivity;
import com.renvemex.livevideo.ui.login.LoginActivity;
import com.renvemex.livevideo.ui.room.SeeLiveActivity;
import com.renvemex.livevideo.ui.room.SeeLiveRtmpActivity;

public class HdtvUtils {
    /***
     * 关注按钮UI
     * @param btnAtten
     * @param type
     */
    public static void setBtnAttenText(Button btnAtten, ConcernObject.ConcernObjectType type){
        // The button is made visible before its text is set; already-followed and mutual relations
        // offer cancel, fans and none offer follow.
        btnAtten.setVisibility(View.VISIBLE);
        switch(type){
            case ConcernObjectTypeConcerned:
                btnAtten.setText(R.string.attention_cancel);
                break;
            case ConcernObjectTypeEachOther:
                btnAtten.setText(R.string.attention_cancel);
                break;
            case ConcernObjectTypeFans:
                btnAtten.setText(R.string.attention);
                break;
            case ConcernObjectTypeNone:
                btnAtten.setText(R.string.attention);
                break;
        }
    }

    /***
     * get 详细地址
     * @param poi
     * @return
     */
    public static String getPlace(BDLocation poi){
          if(poi == null){
              return "";
          }
          // Parts that Utils.isEmpty reports are dropped and the rest joined with no separator.
          return (Utils.isEmpty(poi.getCity()) ? "" :  poi.getCity()) +
                  (Utils.isEmpty(poi.getDistrict()) ? "" :  poi.getDistrict()) +
                  (Utils.isEmpty(poi.getStreet()) ? "" :  poi.getStreet()) +
                  (Utils.isEmpty(poi.getStreetNumber()) ? "" :  poi.getStreetNumber());
    }

    /***
     * get 城市地址
     * @param poi
     * @return
     */
    public static String getShortPlace(BDLocation poi){
        if(poi == null){
            return "";
        }
        // Only city and district, same dropping rule as getPlace.
        return (Utils.isEmpty(poi.getCity()) ? "" : poi.getCity()) +
                (Utils.isEmpty(poi.getDistrict()) ? "" : poi.getDistrict());
    }

    /**
     * 存储当前 登陆状态
     * @param loginState
     */
    public static void setIsLogin(boolean loginState){
        // Same key as getIsLogin reads; a value never stored reads as false.
        AppPref.getInstance().putBoolean("is_login", loginState);
    }

    /***
     *获取当前登陆状态
     * @return
     */
    public static boolean getIsLogin(){
        return AppPref.getInstance().getBoolean("is_login", false);
    }

    /**
     * Holds only the most recently created dialog, so dismissDialog closes that one and no earlier
     * ones.
     */
    static AlertDialog dialog;
    /*
* 提示对话框(跳转到登录界面)
*/
    public static void showLoginDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示:");
        builder.setMessage("您还没登录,请登录使用此功能!");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the login screen from the caller's context; the dialog itself closes on
                // either button press by AlertDialog's default behaviour.
                Intent i = new Intent(context,
                        LoginActivity.class);
                context.startActivity(i);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /***
     * 关闭dialog
     */
    public static void dismissDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /***
     * 是否是Dev版本 和线上版本识别
     * @param context
     */
    public static boolean isDev(Context context){
        // True only when the IS_DEV string resource is exactly "1".
        return "1".equals(context.getResources().getString(R.string.IS_DEV));
    }

    /***
     * 直播页面选择
     * @return
     */
    public static Class<?> getLiveActivity(){
        return Define.IS_PLDROID ? LiveCameraActivity.class : LiveActivity.class;
    }

    /***
     * 观看视频页面选择
     * @param url
     * @return
     */
    public static Class<?> getSeeLiveActivity(String url){
        // The prefix check is case-sensitive, and a null url throws NullPointerException.
        return url.startsWith("rtmp") ? SeeLiveRtmpActivity.class : SeeLiveActivity.class;
    }
}
