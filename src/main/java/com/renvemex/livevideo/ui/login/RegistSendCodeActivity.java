/*
 * Runs the second step of phone registration: it shows the phone number passed in the launching
 * Intent, lets the user type or auto-fill an SMS verification code, and submits it to SMSSDK.
 * SMSSDK results reach the EventHandler built in initView, which wraps them in Message objects
 * with sendUiMessage; handleUiMessage then routes them to afterSubmit or afterGet. When the code
 * is verified and Bmob is enabled, the user is signed up and then logged in through UserDataModel,
 * registSuccessHandle seeds the profile preferences, and MainActivity opens. A 60-second TimeCount
 * locks the resend label between requests, and the handler, SMS receiver and timer set up in
 * initView are released in onDestroy.
 */
package com.renvemex.livevideo.ui.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.utils.NetworkUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class RegistSendCodeActivity extends BaseWorkerFragmentActivity implements OnClickListener {

    private TextView mBackBtn;
    private TextView mTitle;
    private TextView mRightBtn;

    private TextView tvPhone;
    private TextView mCodeTimeCount;
    /**
     * Message codes passed from the SMSSDK EventHandler to handleUiMessage; for submit and get,
     * arg1 carries the SDK result code and obj its data object.
     */
    private static final int MSG_SUBMIT_VERIFICATION_CODE = 1;
    private static final int MSG_GET_VERIFICATION_CODE = 2;
    private static final int MSG_DISMISS_LOGIN_DIALOG = 3;
    private static final int MSG_SHOW_LOGIN_TIP_DIALOG = 4;

    private static final int RETRY_INTERVAL = 60;
    private String phone;
    private String formatedPhone;
    private String password;
    private String code;
    private Button btnSubmit;
    private EditText etIdentifyNum;
    private ImageView ivClear;
    private EventHandler handler;
    private TimeCount countDownTimer;
    /**
     * Whole seconds left on the resend countdown, written by TimeCount.onTick and reset to -1 in
     * onFinish.
     */
    private long lRemainSecond = -1;
    private BroadcastReceiver smsReceiver;
    private int time = 60;
    private int SHOWDIALOGTYPE = 1;

    /**
     * Reads phone, password, code and formatedPhone from the Intent before initView, because
     * initView shows phone and the click handlers pass code and phone to SMSSDK.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        code = getIntent().getStringExtra("code");
        formatedPhone = getIntent().getStringExtra("formatedPhone");
        setContentView(R.layout.smssdk_input_identify_num_page);
        initView();
    }

    public void initView() {
        mBackBtn = (TextView) findViewById(R.id.common_title_bar_back_img);
        mTitle = (TextView) findViewById(R.id.common_title_bar_back_title);
        mRightBtn = (TextView) findViewById(R.id.common_title_bar_back_right);
        mBackBtn.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.cancel);
        mRightBtn.setOnClickListener(this);
        mCodeTimeCount = (TextView) findViewById(R.id.regist_timer_count);
        mCodeTimeCount.setOnClickListener(this);
        
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvPhone.setText(phone);

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        etIdentifyNum = (EditText) findViewById(R.id.et_put_identify);
        // Shows the clear icon only while the field has text and moves the caret to the end, so a
        // code filled in from an SMS leaves the cursor after the last digit. ivClear is looked up
        // a few lines below, and this watcher only fires on text changes after that.
        etIdentifyNum.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
                etIdentifyNum.setSelection(s.length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        // Sets the starting visibility by hand, because the watcher does not fire for text that is
        // already in the field.
        if (etIdentifyNum.getText().length() > 0) {
            ivClear.setVisibility(View.VISIBLE);
        } else {
            ivClear.setVisibility(View.GONE);
        }

        // 创建EventHandler对象
        handler = new EventHandler() {
            // Submit and get events are forwarded with result in arg1 and data in obj so the
            // handling runs in handleUiMessage; a voice-code event or any other event only sends
            // MSG_DISMISS_LOGIN_DIALOG.
            public void afterEvent(int event, int result, Object data) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    Message message = new Message();
                    message.what = MSG_SUBMIT_VERIFICATION_CODE;
                    message.arg1 = result;
                    message.obj = data;
                    sendUiMessage(message);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Message message2 = new Message();
                    message2.what = MSG_GET_VERIFICATION_CODE;
                    message2.arg1 = result;
                    message2.obj = data;
                    sendUiMessage(message2);
                } else if (event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE) {
                	sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
                } else {
                    sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
                }
            }
        };
        // 注册监听器
        SMSSDK.registerEventHandler(handler);

        // 启动SMS监听
        smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
            @Override
            public void onReadVerifyCode(String verifyCode) {
                etIdentifyNum.setText(verifyCode);
            }
        });
        // Listens for incoming SMS broadcasts until onDestroy; a code that SMSReceiver hands to
        // the listener above is written into etIdentifyNum, which also triggers the TextWatcher.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        // Starts a 60000 ms countdown that ticks every 1000 ms, so the resend label stays disabled
        // for about a minute after the screen opens; a leftover timer is cancelled first so two
        // timers never drive the same label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new TimeCount(60000, 1000);
        countDownTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes the three registrations made in initView; without these calls SMSSDK and the system
     * would still hold references to this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(handler);
        unregisterReceiver(smsReceiver);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Both network actions check connectivity first and show a loading dialog. The SMSSDK result
     * later dismisses that dialog through the message codes above.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_clear:
            // 清空输入框里的内容
            etIdentifyNum.getText().clear();
            break;
        case R.id.common_title_bar_back_right:
            showNotifyDialog();
            break;
        case R.id.regist_timer_count: {// 重新获取验证码
            if (!NetworkUtil.isNetworkConected(this)) {
                showToast(R.string.network_isnot_available, true);
                return;
            }
            // Resend is skipped without any message when code or phone is empty. The countdown
            // restarts only when afterGet sees a successful result.
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone)) {
                showLoadingDialog(R.string.please_wait);
                SMSSDK.getVerificationCode(code, phone.trim(), null);
            }
            break;
        }
        case R.id.btn_submit: {// 提交验证码
            if (!NetworkUtil.isNetworkConected(this)) {
                showToast(R.string.network_isnot_available, true);
                return;
            }
            String verificationCode = etIdentifyNum.getText().toString().trim();
            // All four values must be non-empty, so a phone, code or password missing from the
            // Intent shows the same "write identify code" toast as an empty input field.
            if (TextUtils.isEmpty(verificationCode) || TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)||TextUtils.isEmpty(password)) {
                showToast(R.string.smssdk_write_identify_code, true);
                return;
            }
            showLoadingDialog(R.string.please_wait);
            // The outcome comes back through afterEvent as MSG_SUBMIT_VERIFICATION_CODE and is
            // then handled by afterSubmit.
            SMSSDK.submitVerificationCode(code, phone, verificationCode);
            break;
        }
        }
    }

    // 弹出提示对话框
    private void showDialogRetry(final int type) {

        // Type 1 builds a plain text dialog, and tapping its text requests a new SMS code; type 2
        // builds a confirmation dialog whose OK button requests a voice code. Any other value
        // shows nothing.
        if (type == 1) {
            final Dialog dialog = new Dialog(this, R.style.CommonDialog);
            TextView tv = new TextView(this);
            if (type == 1) {
                tv.setText(R.string.smssdk_resend_identify_code);
            } else {
                tv.setText(R.string.smssdk_send_sounds_identify_code);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setTextColor(getResources().getColor(R.color.smssdk_white));
            int dp_10 = com.mob.tools.utils.R.dipToPx(this, 10);
            tv.setPadding(dp_10, dp_10, dp_10, dp_10);
            dialog.setContentView(tv);
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SMSSDK.getVerificationCode(code, phone.trim(), null);
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            dialog.show();
        } else if (type == 2) {
            final Dialog dialog = new Dialog(this, R.style.CommonDialog);
            dialog.setContentView(R.layout.smssdk_send_msg_dialog);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setText(R.string.smssdk_make_sure_send_sounds);
            TextView tv = (TextView) dialog.findViewById(R.id.tv_dialog_hint);
            tv.setText(R.string.smssdk_send_sounds_identify_code);
            Button btnOk = (Button) dialog.findViewById(R.id.btn_dialog_ok);
            btnOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SMSSDK.getVoiceVerifyCode(phone, code);
                }
            });

            Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    // 提交验证码结果后的方法
    private void afterSubmit(int result, Object data) {
        // Handles a successful result by posting regist_identify_num_success and then chaining
        // signUp, login and registSuccessHandle; every failure in that chain shows a toast and
        // sends MSG_DISMISS_LOGIN_DIALOG. Any other result treats data as a Throwable.
        dismissLoadingDialog();
        if (result == SMSSDK.RESULT_COMPLETE) {
            // 返回用户正确填写的验证码后，处理正确时的逻辑
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("res", true);
            res.put("phone", data);
            // When HdTvApplication.isBmob is false, a verified code still ends with the
            // registration-failed toast and no account is created.
            if (HdTvApplication.isBmob) {
                EventBus.getDefault().post(res, "regist_identify_num_success");
                // 验证成功后就可以正式注册了
                UserDataModel.getInstance().signUp(phone, password, new SaveListener() {

                    @Override
                    public void onSuccess() {
                        // Login runs only after signUp succeeds, using the same phone and
                        // password, so the current Bmob user exists by the time
                        // registSuccessHandle reads it.
                        UserDataModel.getInstance().login(phone, password, new SaveListener() {
                            @Override
                            public void onSuccess() {
                                // UserDataModel.login sets the is_login preference to true before
                                // it calls this listener, so the installation save and push start
                                // normally run here.
                                if (UserManager.getIsLogin()) {
                                    BmobInstallation installation = BmobInstallation.getCurrentInstallation(RegistSendCodeActivity.this);
                                    installation.save();
                                    BmobPush.startWork(RegistSendCodeActivity.this, getString(R.string.BMOB_APPID));
                                }
                                registSuccessHandle();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                showToast(getString(R.string.login_fail), true);
                                mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(getString(R.string.regist_fail), true);
                        mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
                    }
                });
            } else {
                showToast(getString(R.string.regist_fail), true);
            }
        } else {
            ((Throwable) data).printStackTrace();
            showToast(R.string.smssdk_virificaition_code_wrong, true);
        }
    }

    private void registSuccessHandle() {
        // Appends a 4-digit suffix from 1000 to 9999: Math.random() in [0,1) times 9000 plus 1000,
        // truncated. For example, 0.5 gives 5500, so the nickname is the app name followed by
        // 5500.
        String nikeName = getString(R.string.app_name) + (int) (Math.random() * 9000 + 1000);
        AppPref.getInstance().putString("user_nickname", nikeName);
        AppPref.getInstance().putString("user_head_url", "");
        AppPref.getInstance().putString("user_weibo_nickname", "");
        // Reads the user left by the login that just finished. Every key written below is one that
        // UserManager.loginOut resets, and phone fills both the phone and pirate-number keys.
        UserObject userObject = BmobUser.getCurrentUser(HdTvApplication.context(), UserObject.class);
        AppPref.getInstance().putString("user_id", userObject.getObjectId());
        AppPref.getInstance().putString("user_pirate_number", phone);
        AppPref.getInstance().putString("user_weibo_number", "");
        AppPref.getInstance().putString("user_phone_number", phone);
        AppPref.getInstance().putString("user_password", password);
        AppPref.getInstance().putString("user_twitter_number", "");
        AppPref.getInstance().putString("user_twitter_nickname", "");
        AppPref.getInstance().putString("user_facebook_number", "");
        AppPref.getInstance().putString("user_facebook_nickname", "");
        AppPref.getInstance().putString("user_wechat_number", "");
        AppPref.getInstance().putString("user_wechat_nickname", "");
        AppPref.getInstance().putInt("user_account_type", UserDetailObject.ACCOUNT_TYPE_PHONE);

        // Attaches the detail object and this device's installation id to the user, then sends the
        // change to Bmob with update.
        userObject.setupDetailObject();
        String insId = BmobInstallation.getCurrentInstallation(HdTvApplication.context()).getInstallationId();
        userObject.setInstallationId(insId);
        userObject.update(HdTvApplication.context());

        // Broadcasts msg_user_login_success, opens MainActivity with action
        // msg_user_regist_success, and finishes so that Back does not return to this screen.
        mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
        EventBus.getDefault().post(1, "msg_user_login_success");
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("msg_user_regist_success");
        startActivity(intent);
        finish();
    }

    // 处理获取验证码结果的方法
    private void afterGet(int result, Object data) {
        // On success it starts a new 60 s countdown and shows a toast. On failure data is a
        // Throwable whose message is parsed as JSON: a message of {"detail":"x"} shows x, while a
        // non-JSON message or an empty detail falls through to the generic network-error toast.
        dismissLoadingDialog();
        if (result == SMSSDK.RESULT_COMPLETE) {
            countDownTimer = null;
            countDownTimer = new TimeCount(60000, 1000);
            countDownTimer.start();
            showToast(R.string.smssdk_virificaition_code_sent, true);
        } else {
            ((Throwable) data).printStackTrace();
            Throwable throwable = (Throwable) data;
            try {
                JSONObject object = new JSONObject(throwable.getMessage());
                String des = object.optString("detail");
                if (!TextUtils.isEmpty(des)) {
                    showToast(des, true);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showToast(R.string.smssdk_network_error, true);

        }
    }

    // 处理语音发送验证码结果的方法
    private void afterGetVoice(int result, Object data) {
        // Parses failures the same way as afterGet, but on success it only shows a toast and
        // leaves the countdown unchanged.
        dismissLoadingDialog();
        if (result == SMSSDK.RESULT_COMPLETE) {
            showToast(R.string.smssdk_send_sounds_success, true);
        } else {
            ((Throwable) data).printStackTrace();
            Throwable throwable = (Throwable) data;
            try {
                JSONObject object = new JSONObject(throwable.getMessage());
                String des = object.optString("detail");
                if (!TextUtils.isEmpty(des)) {
                    showToast(des, true);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showToast(R.string.smssdk_network_error, true);
        }
    }

    /**
     * Only the positive button gets a listener, and it finishes the activity; the neutral button
     * has no listener of its own.
     */
    private void showNotifyDialog() {
        ButtonDialog buttonDialog = new ButtonDialog(this);
        buttonDialog.setContent(R.string.smssdk_close_identify_page_dialog);
        buttonDialog.setNeutralButtonText(R.string.smssdk_wait);
        buttonDialog.setPositiveButtonText(R.string.smssdk_back);
        buttonDialog.setPositiveButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistSendCodeActivity.this.finish();
            }
        });
        buttonDialog.show();
    }

    /**
     * Consumes the Back key-down and shows the confirmation dialog instead, so leaving always goes
     * through showNotifyDialog; other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showNotifyDialog();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Controls the resend label: while ticking it shows the whole seconds left and blocks clicks,
     * and when finished it shows the retry text and can be clicked again.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            lRemainSecond = -1;
            mCodeTimeCount.setText(R.string.regist_retry_send_code);
            mCodeTimeCount.setEnabled(true);
            mCodeTimeCount.setClickable(true); // 设置按钮为可点击
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mCodeTimeCount.setEnabled(false);
            // Integer division truncates, so 59400 ms left shows 59; with less than 1000 ms left
            // the value is 0 and the label is re-enabled before onFinish runs.
            lRemainSecond = millisUntilFinished / 1000;
            if (lRemainSecond < 1) {
                mCodeTimeCount.setText(R.string.regist_retry_send_code);
                mCodeTimeCount.setEnabled(true);
                mCodeTimeCount.setClickable(true);
            } else {
                mCodeTimeCount.setText(lRemainSecond + getString(R.string.regist_second_count));
                mCodeTimeCount.setEnabled(false);
                mCodeTimeCount.setClickable(false);
            }
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {

    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Routes the codes posted from the EventHandler and the Bmob callbacks; any other what
        // value is ignored.
        switch (msg.what) {
        case MSG_SUBMIT_VERIFICATION_CODE: {// 验证码提交结果
            int result = msg.arg1;
            Object data = msg.obj;
            afterSubmit(result, data);
            break;
        }
        case MSG_GET_VERIFICATION_CODE: {// 获取验证码结果
            dismissLoadingDialog();
            int result = msg.arg1;
            Object data = msg.obj;
            afterGet(result, data);
            break;
        }
        case MSG_DISMISS_LOGIN_DIALOG:
            dismissLoadingDialog();
            break;
        }
    }
}
