/*
 * Logs a user in with a phone number and password on the Bmob backend, after checking the number
 * against per-zone regex rules fetched from SMSSDK. initView wires the views and an SMSSDK
 * EventHandler, which is registered in onResume and unregistered in onPause and turns SDK results
 * into UI messages that handleUiMessage switches on. Pressing next first fetches the
 * supported-country list if countryRules is empty; onCountryListGot then fills the rules and
 * reruns the check. When the rules are already present, checkPhoneNum runs directly. checkPhoneNum
 * looks up a user with that username and either offers registration or logs in, and
 * loginSuccessHandle records the account and opens MainActivity.
 */
package com.renvemex.livevideo.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.utils.NetworkUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * Acts as the click listener for every view it wires, and onClick dispatches on the view id.
 */
public class LoginPhoneActivity extends BaseWorkerFragmentActivity implements OnClickListener {

	private ImageView ivClear, ivClearPass;
	private TextView mBackBtn, mTitle, mRightBtn, tvCountry, tvCountryNum;
	private EditText etPhoneNum, etPhonePass;
	private Button btnNext;

	// 国家
	private HashMap<String, String> countryRules;
	private String currentId;// 当前选中的国家id
	private String currentCode;// 当前的国家区号
	/**
	 * Country id passed to SMSSDK.getCountry when no country is found from the device's MCC; it is
	 * also the starting value of currentId.
	 */
	private static final String DEFAULT_COUNTRY_ID = "42";

	/**
	 * What codes of the UI messages that handleUiMessage switches on; each code pairs a background
	 * result with its handling on the UI side.
	 */
	private static final int MSG_GET_SUPPORTED_COUNTRIES = 1;
	private static final int MSG_GET_VERIFICATION_CODE = 2;
	private static final int MSG_GET_VERIFICATION_CODE_FAIL = 3;
	private static final int MSG_SHOW_NETWORK_ERROR = 4;
	private static final int MSG_DISMISS_LOGIN_DIALOG = 5;
	private static final int MSG_HAS_NO_REGIST_TIPS = 7;

	/**
	 * Built in initView, this handler only listens while the activity is resumed, because onResume
	 * registers it and onPause unregisters it.
	 */
	private EventHandler handler;
	private EventHandler callback;

	/**
	 * Prefill for the phone field, taken from the "phoneNumber" extra; when the extra is absent it
	 * stays empty, so setSelection in initView gets 0.
	 */
	private String phoneNumber = "";

	/**
	 * Sets the handler that showDialog's confirm button passes to SMSSDK.getVerificationCode;
	 * until this is called, osmHandler is null.
	 */
	public void setOnSendMessageHandler(OnSendMessageHandler h) {
		this.osmHandler = h;
	}

	private OnSendMessageHandler osmHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra is read before initView runs, because initView writes phoneNumber into the
		// field and places the cursor at its end.
		Intent intent = this.getIntent();
		if (intent.hasExtra("phoneNumber")) {
			phoneNumber = intent.getStringExtra("phoneNumber");
		}

		setContentView(R.layout.activity_login_phone);

		initView();

	}

	/** 初始化控件 */
	public void initView() {
		// currentId starts at the default id; selectCountrySuccess replaces it, and onClick
		// forwards it to the country picker.
		currentId = DEFAULT_COUNTRY_ID;
		mBackBtn = (TextView) findViewById(R.id.common_title_bar_back_img);
		mTitle = (TextView) findViewById(R.id.common_title_bar_back_title);
		mRightBtn = (TextView) findViewById(R.id.common_title_bar_back_right);
		mBackBtn.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(R.string.cancel);
		mRightBtn.setOnClickListener(this);
		View viewCountry = findViewById(R.id.rl_country);
		btnNext = (Button) findViewById(R.id.btn_next);
		tvCountry = (TextView) findViewById(R.id.tv_country);
		// 获取当前国家信息
		String[] country = getCurrentCountry();
		// country is a pair: [0] is the display name and [1] is the zone code, shown for example
		// as "Name(+123)".
		if (country != null) {
			currentCode = country[1];// 读取当前国家区号
			tvCountry.setText(country[0] + "(" + "+" + currentCode + ")");// 将当前国家显示
		}

		tvCountryNum = (TextView) findViewById(R.id.tv_country_num);
		// tvCountryNum holds the "+code" text that onClick later reads back as the zone to
		// validate against.
		tvCountryNum.setText("+" + currentCode);

		etPhoneNum = (EditText) findViewById(R.id.et_write_phone);
		etPhoneNum.setText(phoneNumber);
		etPhoneNum.requestFocus();
		etPhoneNum.setSelection(phoneNumber.length());
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		ivClear.setOnClickListener(this);

		// Matches the clear icon to the prefilled text; the watcher below only reacts to later
		// edits.
		if (etPhoneNum.getText().length() > 0) {
			ivClear.setVisibility(View.VISIBLE);
		} else {
			ivClear.setVisibility(View.GONE);
		}

		etPhoneNum.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		etPhonePass = (EditText) findViewById(R.id.et_write_phone_password);
		// The password field always starts empty, even when a phone number was passed in.
		etPhonePass.setText("");
		ivClearPass = (ImageView) findViewById(R.id.iv_clear_password);
		ivClearPass.setOnClickListener(this);

		if (etPhonePass.getText().length() > 0) {
			ivClearPass.setVisibility(View.VISIBLE);
		} else {
			ivClearPass.setVisibility(View.GONE);
		}

		etPhonePass.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ivClearPass.setVisibility(View.VISIBLE);
				} else {
					ivClearPass.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		btnNext.setOnClickListener(this);

		viewCountry.setOnClickListener(this);

		handler = new EventHandler() {

			public void afterEvent(int event, int result, Object data) {
				// Only two events are forwarded on success: the country list, which carries the
				// SDK data as the message object, and the verification-code request.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
						Message message = new Message();
						message.what = MSG_GET_SUPPORTED_COUNTRIES;
						message.obj = data;
						sendUiMessage(message);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						sendEmptyUiMessage(MSG_GET_VERIFICATION_CODE);
					}
				} else {
					// A user interruption during a code request goes straight to the generic
					// network error message.
					if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE
							&& data != null
							&& data instanceof UserInterruptException) {
						sendEmptyUiMessage(MSG_SHOW_NETWORK_ERROR);
					} else {
						// Otherwise the throwable's message is parsed as JSON; a non-empty
						// "detail" is shown as the failure text and the return skips the generic
						// error. A parse failure or a blank detail falls through to
						// MSG_SHOW_NETWORK_ERROR.
						try {
							((Throwable) data).printStackTrace();
							Throwable throwable = (Throwable) data;
							JSONObject object = new JSONObject(
									throwable.getMessage());
							String des = object.optString("detail");
							if (!TextUtils.isEmpty(des)) {
								Message message = new Message();
								message.what = MSG_GET_VERIFICATION_CODE_FAIL;
								message.obj = des;
								sendUiMessage(message);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendEmptyUiMessage(MSG_SHOW_NETWORK_ERROR);
					}
				}
			}
		};
	}

	/**
	 * Resolves the country pair from the device's MCC and falls back to DEFAULT_COUNTRY_ID when
	 * the MCC is empty or matches no country; callers still check the result for null.
	 */
	private String[] getCurrentCountry() {
		String mcc = getMCC();// 获取当前主机所属mcc

		// 根据所获取的mcc取得国家信息对，包含国家名字及国家区号
		String[] country = null;
		if (!TextUtils.isEmpty(mcc)) {
			country = SMSSDK.getCountryByMCC(mcc);
		}

		if (country == null) {
			Log.w("SMSSDK", "no country found by MCC: " + mcc);
			country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);// 根据缺省国家id获取国家信息对
		}
		return country;
	}

	// 获取当前主机的mcc
	private String getMCC() {
		TelephonyManager tm = (TelephonyManager) getSystemService(
				getApplicationContext().TELEPHONY_SERVICE); // 获取telephonyManager
		String networkOperator = tm.getNetworkOperator();// 获得网络运营商代码
		String simOperator = tm.getSimOperator();// SIM运营商代码
		// The MCC is the first three characters of an operator code at least five characters long,
		// so "12345" gives "123". The network operator is tried first and the SIM operator only
		// when that yields nothing; if neither qualifies, the result is null.
		String mcc = null;
		// 使用networkCode匹配，失败的话使用simCode匹配
		if (!TextUtils.isEmpty(networkOperator)) {
			if (networkOperator.length() >= 5) {
				mcc = networkOperator.substring(0, 3);
			}
		}
		if (TextUtils.isEmpty(mcc)) {
			if (!TextUtils.isEmpty(simOperator)) {
				if (simOperator.length() >= 5) {
					mcc = simOperator.substring(0, 3);
				}
			}
		}
		return mcc;// 返回当前国家的mcc
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister call in onPause, so the handler is never left registered
		// after the activity pauses.
		SMSSDK.registerEventHandler(handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(handler);// 取消handler的注册
	}

	// 点击各控件事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_country:// 选择国家
			// Uses startActivity rather than startActivityForResult, so a chosen country reaches
			// this activity through selectCountrySuccess instead of an activity result.
			Intent intent = new Intent(this, RegistGetCountryActivity.class);
			intent.putExtra("currentId", currentId);
			intent.putExtra("countryRules", countryRules);
			startActivity(intent);
			break;
		case R.id.iv_clear:
			etPhoneNum.getText().clear();
			break;
		case R.id.iv_clear_password:
			etPhonePass.getText().clear();
			break;
		case R.id.btn_next:// 检查输入的手机号码和密码，然后登录
			if (!NetworkUtil.isNetworkConected(this)) {
				showToast(R.string.network_isnot_available, true);
				break;
			}
			if (countryRules == null || countryRules.size() <= 0) {
				// 还没有国家列表时先获取国家列表，获取后再检查号码
				showLoadingDialog(new int[] { R.string.please_wait });
				// The list arrives as MSG_GET_SUPPORTED_COUNTRIES, whose handling dismisses this
				// loading dialog and reruns the check through onCountryListGot.
				SMSSDK.getSupportedCountries();
				break;
			}

			// 判断输入号码是否有效
			String phone = etPhoneNum.getText().toString().trim()
					.replaceAll("\\s*", "");
			// The password is only trimmed, while the phone above also loses every inner space, so
			// " 12 34 " becomes "1234".
			String password = etPhonePass.getText().toString().trim();
			// code is the "+zone" label text; checkPhoneNum strips the plus before it looks up the
			// rule.
			String code = tvCountryNum.getText().toString().trim();

			checkPhoneNum(phone, password, code);

			break;
		case R.id.common_title_bar_back_right:
			finish();
			break;
		}
	}

	@Subcriber(tag = "regist_identify_num_success")
	private void identifyNumSuccess(HashMap<String, Object> map) {

	}

	/** 选中国家成功时调用 */
	@Subcriber(tag = "regist_select_country_success")
	private void selectCountrySuccess(HashMap<String, Object> map) {
		// map carries "id" and "rules". The rules replace countryRules wholesale, so a null
		// "rules" entry makes the next tap on next fetch the list again.
		currentId = (String) map.get("id");
		countryRules = (HashMap<String, String>) map.get("rules");
		String[] country = SMSSDK.getCountry(currentId);// 获取国家信息对
		if (country != null) {
			currentCode = country[1];
			tvCountryNum.setText("+" + currentCode);
			tvCountry.setText(country[0] + "(" + "+" + currentCode + ")");
		}
	}

	/**
	 * 处理SMSSDK返回的国家列表，记录各国家区号对应的号码规则，然后检查输入的号码
	 * 
	 * @param countries
	 *            SMSSDK所获取的国家信息对
	 * 
	 * */
	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {

		// Entries missing a zone or a rule are skipped. countryRules is only created when a valid
		// entry appears, so if every entry is skipped and no map existed before, it stays null and
		// the next tap fetches again.
		for (HashMap<String, Object> country : countries) {
			// 将所获取的国家及对应的国家区号获给相应的参数
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
				continue;
			}
			if (this.countryRules == null) {// 判空
				this.countryRules = new HashMap<String, String>();
			}
			countryRules.put(code, rule);// 写入国家区号及规则
		}
		// Reads the fields now rather than at the time of the tap, so edits made while the list
		// was loading are the ones checked.
		String phone = etPhoneNum.getText().toString().trim()
				.replaceAll("\\s*", "");
		String password = etPhonePass.getText().toString().trim();
		String code = tvCountryNum.getText().toString().trim();

		checkPhoneNum(phone, password, code);

	}

	/**
	 * 
	 * 拆分手机号，每四位中间加上空格符
	 * 
	 * @param phone
	 *            手机号码
	 * @return
	 */
	private String splitPhoneNum(String phone) {
		// Reversing, inserting a space every fifth position, and reversing back groups digits in
		// fours from the right. For "1234567890" the reversed text gets spaces at 4 and 9, giving
		// "0987 6543 21", which reverses to "12 3456 7890".
		StringBuilder builder = new StringBuilder(phone);
		builder.reverse();
		for (int i = 4; i < builder.length(); i += 5) {
			builder.insert(i, ' ');
		}
		builder.reverse();
		return builder.toString();
	}

	/**
	 * 
	 * 检查手机号码是否合理，合理则登录
	 * 
	 * @param phone
	 *            手机号码
	 * @param password
	 *            密码
	 * @param code
	 *            国家代码
	 */
	private void checkPhoneNum(final String phone, final String password,
			final String code) {
		// Strips one leading "+", so "+123" becomes "123", because onCountryListGot keys
		// countryRules by the bare zone.
		String mCode = code;
		if (code.startsWith("+")) {
			mCode = code.substring(1);
		}
		// Empty fields are checked first, and when both are empty a single combined toast is
		// shown.
		if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(password)) {
			showToast(R.string.smssdk_write_mobile_phone_and_pass, true);
		} else if (TextUtils.isEmpty(phone)) {
			showToast(R.string.smssdk_write_mobile_phone, true);
		} else if (TextUtils.isEmpty(password)) {
			showToast(R.string.regist_phone_password_hint, true);
		} else {
			// A zone missing from the fetched rules is refused before any regex runs.
			String rule = countryRules == null ? null : countryRules.get(mCode);
			if (rule == null) {
				showToast(R.string.smssdk_country_not_support_currently, true);
				return;
			}
			// 判断输入号码是否有效
			Pattern p = Pattern.compile(rule);
			// matches() requires the whole number to fit the zone's rule, not just a prefix of it.
			Matcher m = p.matcher(phone);
			if (m.matches()) {
				// 1. 检查手机号码是否存在
				// 1.1 如果存在登录
				// 1.2 如果不存在提示前往注册
				showLoadingDialog(new int[] { R.string.please_wait });
				// Equality on username is the existence test. No match leads to the register
				// prompt through MSG_HAS_NO_REGIST_TIPS; a match leads to login with the same
				// phone and password.
				BmobQuery<BmobUser> query = new BmobQuery<BmobUser>();
				query.addWhereEqualTo("username", phone);
				query.findObjects(this, new FindListener<BmobUser>() {
					@Override
					public void onSuccess(List<BmobUser> object) {
						if (Utils.listIsNullOrEmpty(object)) {
							Message message = new Message();
							message.what = MSG_HAS_NO_REGIST_TIPS;
							message.obj = phone;
							sendUiMessage(message);
						} else {
							UserDataModel.getInstance().login(phone, password,
									new SaveListener() {

										@Override
										public void onSuccess() {
											// The installation is saved and push is started only
											// when UserManager reports a logged-in state;
											// loginSuccessHandle runs either way.
											if (UserManager.getIsLogin()) {
												BmobInstallation
														.getCurrentInstallation(
																LoginPhoneActivity.this)
														.save();
												// 启动推送服务
												BmobPush.startWork(
														LoginPhoneActivity.this,
														getString(R.string.BMOB_APPID));
											}
											loginSuccessHandle();
										}

										@Override
										public void onFailure(int errorCode,
												String errorMessage) {
											// 101: 用户名或密码错误
											if (errorCode == 101) {
												showToast(
														R.string.login_password_error,
														true);
											} else {
												showToast(R.string.login_fail,
														true);
											}
											// On failure only the loading dialog is dismissed, so
											// the user stays on this screen to retry.
											mUiHandler
													.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
										}
									});
						}
					}

					@Override
					public void onError(int code, String msg) {
						// A failed lookup is reported as a network error, and that message also
						// dismisses the loading dialog.
						sendEmptyUiMessage(MSG_SHOW_NETWORK_ERROR);
					}
				});
			} else {
				showToast(R.string.smssdk_write_right_mobile_phone, true);
			}
		}
	}

	/**
	 * Stores phone as the last account type, links the current user to this device's installation
	 * id, posts "msg_user_login_success" with value 1, and replaces this screen with MainActivity.
	 */
	private void loginSuccessHandle() {
		// 成功时记录上次登录的用户信息(账户)
		AppPref.getInstance().putInt("user_account_type", UserDetailObject.ACCOUNT_TYPE_PHONE);
		// 获取当前登录的用户
		UserObject user = BmobUser.getCurrentUser(HdTvApplication.context(),
				UserObject.class);
		user.setupDetailObject();
		user.setInstallationId(BmobInstallation.getCurrentInstallation(
				HdTvApplication.context()).getInstallationId());
		// update is called without a listener, so the navigation below does not wait for it to
		// finish.
		user.update(HdTvApplication.context());

		mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
		EventBus.getDefault().post(1,
				"msg_user_login_success");

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);

		this.finish();
	}

	/**
	 * Shows the number to confirm, so code "123" with phone "1234567890" reads "+123 12 3456
	 * 7890". Confirming requests an SMS code, and SMSSDK reports the result to handler.
	 */
	public void showDialog(final String phone, final String code) {
		String phoneNum = "+" + code + " " + splitPhoneNum(phone);

		final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		dialog.setContentView(R.layout.smssdk_send_msg_dialog);
		TextView tv = (TextView) dialog.findViewById(R.id.tv_phone);
		tv.setText(phoneNum);
		TextView tvDialogHint = (TextView) dialog
				.findViewById(R.id.tv_dialog_hint);
		String str = getString(R.string.smssdk_make_sure_mobile_detail);

		tvDialogHint.setText(Html.fromHtml(str));
		// 取得dialog中的按钮并设置监听
		Button btnOk = (Button) dialog.findViewById(R.id.btn_dialog_ok);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.e("verification phone ==>>", phone);
				SMSSDK.getVerificationCode(code, phone.trim(), osmHandler);
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/** 发送短信的dialog消失,返回到当前界面 */
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * 
	 * 请求验证码后，跳转至验证码填写页面
	 * */
	private void afterVerificationCodeRequested() {
		// Repeats checkPhoneNum's empty-field, zone and rule checks on the current field values,
		// then passes phone, password, bare zone and formatted number to RegistSendCodeActivity.
		String phone = etPhoneNum.getText().toString().trim()
				.replaceAll("\\s*", "");
		String password = etPhonePass.getText().toString().trim();

		String code = tvCountryNum.getText().toString().trim();
		String mCode = code;
		if (code.startsWith("+")) {
			mCode = code.substring(1);
		}

		if (TextUtils.isEmpty(phone)) {
			showToast(R.string.smssdk_write_mobile_phone, true);
		} else if (TextUtils.isEmpty(password)) {
			showToast(R.string.regist_phone_password_hint, true);
		} else {
			String rule = countryRules == null ? null : countryRules.get(mCode);
			if (rule == null) {
				showToast(R.string.smssdk_country_not_support_currently, true);
				return;
			}
			// 判断输入号码是否有效
			Pattern p = Pattern.compile(rule);
			Matcher m = p.matcher(phone);
			if (m.matches()) {
				// With zone "123" and phone "1234567890", formatedPhone is "+123 12 3456 7890".
				String formatedPhone = "+" + mCode + " " + splitPhoneNum(phone);
				Intent intent = new Intent(this, RegistSendCodeActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("password", password);
				intent.putExtra("code", mCode);
				intent.putExtra("formatedPhone", formatedPhone);
				startActivity(intent);
			} else {
				showToast(R.string.smssdk_write_right_mobile_phone, true);
			}
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {

	}

	@Override
	protected void handleUiMessage(Message msg) {
		// Every listed case dismisses the loading dialog first, so any outcome of a fetch, query
		// or login ends the wait indicator.
		switch (msg.what) {
		case MSG_GET_SUPPORTED_COUNTRIES: {
			dismissLoadingDialog();
			// msg.obj is the SMSSDK data from the country-list event, cast to a list of maps that
			// hold "zone" and "rule".
			onCountryListGot((ArrayList<HashMap<String, Object>>) msg.obj);
			break;
		}
		case MSG_GET_VERIFICATION_CODE: {
			dismissLoadingDialog();
			afterVerificationCodeRequested();
			break;
		}
		case MSG_GET_VERIFICATION_CODE_FAIL: {
			dismissLoadingDialog();
			String string = (String) msg.obj;
			showToast(string, true);
			break;
		}
		case MSG_SHOW_NETWORK_ERROR: {
			dismissLoadingDialog();
			showToast(R.string.smssdk_network_error, true);
			break;
		}
		case MSG_DISMISS_LOGIN_DIALOG: {
			dismissLoadingDialog();
			break;
		}
		case MSG_HAS_NO_REGIST_TIPS: {
			dismissLoadingDialog();
			final String phone = (String) msg.obj;
			ButtonDialog buttonDialog = new ButtonDialog(this);
			String first = getString(R.string.regist_phone_number);
			String middle = getString(R.string.regist_no_regist);
			// The span covers only the phone inside first + phone + middle. For example, a first
			// part of length 5 and a phone of length 10 give the range 5 to 15.
			int start = first.length();
			int end = first.length() + phone.length();
			String content = first + phone + middle;
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			builder.setSpan(new ForegroundColorSpan(0xFFFF5C00), start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			buttonDialog.setContent(builder);
			buttonDialog.setPositiveButtonText(R.string.regist_go_regist);
			buttonDialog.setPositiveButtonClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Going to register passes the number on as "phoneNumber" and closes this
					// login screen.
					Intent intent = new Intent(LoginPhoneActivity.this,
							RegistGetCodeActivity.class);
					intent.putExtra("phoneNumber", phone);
					startActivity(intent);
					LoginPhoneActivity.this.finish();
				}
			});
			buttonDialog.show();
			break;
		}
		default:
			break;
		}
	}
}
