/*
 * Registration screen that takes a phone number and a password, checks the number against the
 * regular-expression rule for the chosen calling code, and asks Bmob whether a user with that
 * username already exists. A new number gets a confirmation dialog that requests an SMS code
 * through SMSSDK. When that request completes, the fields are validated again and
 * RegistSendCodeActivity opens. A number that is already registered gets a dialog offering login
 * instead. SMSSDK events and Bmob results are not handled in place: they are turned into the MSG_
 * codes and handled in handleUiMessage. The country and its rules come back from
 * RegistGetCountryActivity as an EventBus event that replaces currentId and countryRules.
 */
package com.renvemex.livevideo.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.utils.NetworkUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.simple.eventbus.Subcriber;

public class RegistGetCodeActivity extends BaseWorkerFragmentActivity
		implements View.OnClickListener {

	/**
	 * Message codes posted by the SMSSDK handler, the Bmob listener and the send dialog; each one
	 * has a case in handleUiMessage.
	 */
	private static final int MSG_GET_SUPPORTED_COUNTRIES = 1;
	private static final int MSG_GET_VERIFICATION_CODE = 2;
	private static final int MSG_GET_VERIFICATION_CODE_FAIL = 3;
	private static final int MSG_SHOW_NETWORK_ERROR = 4;
	private static final int MSG_DISMISS_LOGIN_DIALOG = 5;
	private static final int MSG_SHOW_LOGIN_TIP_DIALOG = 6;
	private static final int MSG_SHOW_LOGIN_DIALOG = 7;
	private static final int MSG_SHOW_SEND_CODE_DIALOG = 8;

	private TextView mBackBtn;
	private TextView mTitle;
	private TextView mRightBtn;
	private Button btnNext;
	private TextView tvCountry;
	private TextView tvCountryNum;
	private EditText etPhoneNum;
	private EditText etPhonePass;
	private ImageView ivClear;
	private ImageView ivClearPass;
	/**
	 * Country id sent to the country picker; it starts at DEFAULT_COUNTRY_ID and is replaced when
	 * the picker posts its result.
	 */
	private String currentId;
	// 默认号码
	private String phoneNumber = "";

	// 进行事件处理的回调
	private EventHandler handler;
	// 当前所选国家的区号
	private String currentCode;
	/**
	 * Calling code without the plus sign mapped to a regular expression that the whole phone
	 * number must match. It stays null until the supported-country list is parsed here or a map
	 * arrives from the picker.
	 */
	private HashMap<String, String> countryRules;
	
	/**
	 * Passed to SMSSDK.getVerificationCode when the user confirms the send dialog; only the public
	 * setter assigns it.
	 */
	private OnSendMessageHandler osmHandler;
	private EventHandler callback;


	/** 默认的国家ID */
	private static final String DEFAULT_COUNTRY_ID = "42"; 
	
	/**
	 * 发送验证码 监听函数 作用：根据给定的国家代码和手机号码发送验证码
	 * @param h
	 */
	public void setOnSendMessageHandler(OnSendMessageHandler h) {
		this.osmHandler = h;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the caller passes a number, the field starts filled with it and the cursor is
		// placed after its last character.
		if (getIntent().hasExtra("phoneNumber")) {
			phoneNumber = getIntent().getStringExtra("phoneNumber");
		}
		setContentView(R.layout.smssdk_regist_page);
		initView();
	}
	/**
	 * 初始化界面，并创建处理短信SDK事件的回调，如发送失败的提示
	 */
	public void initView() {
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
		// The SDK result is used as index 0 for the country name and index 1 for the calling code,
		// so the label reads like "Name(+12)".
		String[] country = getCurrentCountry();
		if (country != null) {
			currentCode = country[1];
			tvCountry.setText(country[0]+"(+"+currentCode+")");
		}
		tvCountryNum = (TextView) findViewById(R.id.tv_country_num);
		// This label is read back and stripped of its plus sign to get the calling code that
		// checkPhoneNum and afterVerificationCodeRequested use as the countryRules key.
		tvCountryNum.setText("+"+currentCode);

		etPhoneNum = (EditText) findViewById(R.id.et_write_phone);
		etPhoneNum.setText(phoneNumber);
		etPhoneNum.requestFocus();
		etPhoneNum.setSelection(phoneNumber.length());
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		ivClear.setOnClickListener(this);
		
		// The text watcher only reacts to later edits, so the clear icon's starting visibility has
		// to be set here from the prefilled text.
		if (etPhoneNum.getText().length()>0) {
			ivClear.setVisibility(View.VISIBLE);
		}else{			
			ivClear.setVisibility(View.GONE);
		}
		
		etPhoneNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					ivClear.setVisibility(View.VISIBLE);
				}else{
					ivClear.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etPhonePass = (EditText) findViewById(R.id.et_write_phone_password);
		etPhonePass.setText("");
		ivClearPass = (ImageView) findViewById(R.id.iv_clear_password);
		ivClearPass.setOnClickListener(this);
		
		if (etPhonePass.getText().length()>0) {
			ivClearPass.setVisibility(View.VISIBLE);
		}else{			
			ivClearPass.setVisibility(View.GONE);
		}
		
		etPhonePass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					ivClearPass.setVisibility(View.VISIBLE);
				}else{					
					ivClearPass.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		btnNext.setOnClickListener(this);
		viewCountry.setOnClickListener(this);

		// Forwards SMSSDK results as UI messages. A finished country-list request carries the
		// list, and a finished code request moves the flow on. On failure, an interrupted code
		// request shows the network error; any other error has its message parsed as JSON and its
		// "detail" shown.
		handler = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
						// 请求支持国家列表
						Message message = new Message();
						message.what = MSG_GET_SUPPORTED_COUNTRIES;
						message.obj = data;
						sendUiMessage(message);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						// 请求验证码后，跳转到验证码填写页面
						sendEmptyUiMessage(MSG_GET_VERIFICATION_CODE);
					}
				} else {
					if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && data != null && data instanceof UserInterruptException) {
						sendEmptyUiMessage(MSG_SHOW_NETWORK_ERROR);
					} else {
						try {
							((Throwable) data).printStackTrace();
							Throwable throwable = (Throwable) data;
							// For example, a throwable whose message is {"detail":"text"} shows
							// "text". A message that is not JSON throws, so it falls through to
							// the generic network error below.
							JSONObject object = new JSONObject(
									throwable.getMessage());
							String des = object.optString("detail");
							if (!TextUtils.isEmpty(des)) {
								Message message = new Message();
								message.what = MSG_GET_VERIFICATION_CODE_FAIL;
								message.obj = des;
								sendUiMessage(message);
								// Returning here keeps the generic network error from also being
								// shown after the detail text.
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
	 * Looks up the country from the MCC reported by the phone. When there is no MCC, or the SDK
	 * knows no country for it, the lookup falls back to DEFAULT_COUNTRY_ID.
	 */
	private String[] getCurrentCountry() {
		String mcc = getMCC();
		String[] country = null;
		if (!TextUtils.isEmpty(mcc)) {
			country = SMSSDK.getCountryByMCC(mcc);
		}

		if (country == null) {
			Log.w("SMSSDK", "no country found by MCC: " + mcc);
			country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
		}
		return country;
	}


	private String getMCC() {
		// 在中国和国际上通过MCC，移动国家代码（MCC：Mobile Country Code），
		// 和移动网络号码（MNC：Mobile Network Code）来共同唯一地标识一个移动网络运营商。
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// 返回当前已注册的网络运营商信息。
		String networkOperator = tm.getNetworkOperator();
		String simOperator = tm.getSimOperator();

		String mcc = null;
		// An operator string is the MCC followed by the MNC. Only strings of five or more
		// characters are used, and their first three characters are taken: "12345" gives "123".
		// The SIM operator is tried only when the network operator gives nothing, so this returns
		// null when neither qualifies.
		if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 5) {
			// 获取前三个
			// 这里可能是因为MCC（移动国家代码）总是由3位数字组成
			// 而MNC（移动网络代码）或为2位或为3位
			mcc = networkOperator.substring(0, 3);
		}

		if (TextUtils.isEmpty(mcc) && !TextUtils.isEmpty(simOperator)
				&& simOperator.length() >= 5) {
			mcc = simOperator.substring(0, 3);
		}

		return mcc;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered only while the screen is resumed and removed in onPause, so
		// SMSSDK events that finish while another screen is in front never reach this screen.
		SMSSDK.registerEventHandler(handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(handler);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_country:
			// 点击选择国家区号时操作
			Intent intent = new Intent(this, RegistGetCountryActivity.class);
			intent.putExtra("currentId", currentId);
			// Passing the rules already loaded lets the picker skip its own fetch of the
			// supported-country list.
			intent.putExtra("countryRules", countryRules);
			startActivity(intent);
			break;

		case R.id.iv_clear:
			// 内容清除按钮
			etPhoneNum.getText().clear();
			break;
			
		case R.id.iv_clear_password:			
			etPhonePass.getText().clear();
			break;

		case R.id.btn_next:
			// 下一步
		{
			// 检查网络是否可用。
			if (!NetworkUtil.isNetworkConected(this)) {
				showToast(R.string.network_isnot_available, true);
				break;
			}

			// When no rules are loaded, the first Next click only fetches the country list.
			// onCountryListGot then runs checkPhoneNum on the current fields, so the user does not
			// need to click a second time.
			if (countryRules == null || countryRules.size() <= 0) {
				showLoadingDialog(R.string.please_wait);
				SMSSDK.getSupportedCountries();
			} else {
				// The pattern removes every whitespace character, so "123 4567" becomes "1234567"
				// before it is matched against the rule.
				String phone = etPhoneNum.getText().toString().trim()
						.replaceAll("\\s*", "");
				String password = etPhonePass.getText().toString().trim();
				String code = tvCountryNum.getText().toString().trim();
				checkPhoneNum(phone, password, code);
			}
		}
			break;

		case R.id.common_title_bar_back_right:
			finish();
			break;
		}
	}
	
	@Subcriber(tag = "regist_identify_num_success")
	private void identifyNumSuccess(HashMap<String, Object> map){
		
	}

	/**
	 * Receives the picker's result, which is posted on every exit from the picker, including the
	 * back button. The id and the rules map (possibly null) replace the current ones, and the
	 * labels change only when the SDK resolves the id to a country.
	 */
	@Subcriber(tag = "regist_select_country_success")
	private void selectCountrySuccess(HashMap<String, Object> map) {
		currentId = (String) map.get("id");
		countryRules = (HashMap<String, String>) map.get("rules");
		String[] country = SMSSDK.getCountry(currentId);
		if (country != null) {
			currentCode = country[1];
			tvCountryNum.setText("+"+currentCode);
			tvCountry.setText(country[0]+"(+"+currentCode+")");
		}
	}

	/** 请求支持国家列表后执行此方法 */
	@SuppressWarnings("unchecked")
	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
		// 解析国家列表
		for (HashMap<String, Object> country : countries) {
			// Entries without a calling code or without a rule are skipped. The map is created
			// lazily, so a list in which every entry is skipped leaves countryRules null, and
			// checkPhoneNum then reports the country as unsupported.
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
				continue;
			}

			if (countryRules == null) {
				countryRules = new HashMap<String, String>();
			}
			countryRules.put(code, rule);
		}

		// 校验输入的手机号和密码
		String phone = etPhoneNum.getText().toString().trim()
				.replaceAll("\\s*", "");
		String password = etPhonePass.getText().toString().trim();
		String code = tvCountryNum.getText().toString().trim();
		checkPhoneNum(phone, password, code);
	}

	/** 从末尾起每四位数字插入一个空格 */
	private String splitPhoneNum(String phone) {
		// Groups digits in fours counted from the right: reverse, insert a space after every four
		// characters, then reverse back. For "1234567890": the reversed string is "0987654321", a
		// space goes in at index 4 and then at index 9, giving "0987 6543 21", and reversing gives
		// "12 3456 7890".
		StringBuilder builder = new StringBuilder(phone);
		builder.reverse();
		for (int i = 4; i < builder.length(); i += 5) {
			builder.insert(i, ' ');
		}
		builder.reverse();
		return builder.toString();
	}

	/**
	 * Checks run in this order: empty fields, a rule for the calling code, a full
	 * regular-expression match, and a password of at least six characters. Only then is Bmob asked
	 * for users whose username equals the phone. Each Bmob branch leads to a UI message that
	 * dismisses the loading dialog shown before the query.
	 */
	private void checkPhoneNum(final String phone, String password, String code) {
		String mCode = code;
		// Turns a label such as "+12" into the key "12".
		if (code.startsWith("+")) {
			mCode = code.substring(1);
		}

		if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(password)) {
			showToast(R.string.smssdk_write_mobile_phone_and_pass, true);
			return;
		} else if (TextUtils.isEmpty(phone)) {
			showToast(R.string.smssdk_write_mobile_phone, true);
			return;
		} else if (TextUtils.isEmpty(password)) {
			showToast(R.string.regist_phone_password_hint, true);
			return;
		}

		String rule = countryRules == null ? null : countryRules.get(mCode);
		if (rule == null) {
			showToast(R.string.smssdk_country_not_support_currently, true);
			return;
		}
		Pattern p = Pattern.compile(rule);
		Matcher m = p.matcher(phone);
		// matches() requires the rule to cover the entire number, not just a part of it.
		if (!m.matches()) {
			showToast(R.string.smssdk_write_right_mobile_phone, true);
			return;
		}

		if (password.length() < 6) {
			showToast(R.string.regist_password_error_tips, true);
			return;
		}

		// 检验手机号是否已经注册
		showLoadingDialog(R.string.please_wait);
		final String mcode = mCode;
		BmobQuery<BmobUser> query = new BmobQuery<BmobUser>();
		query.addWhereEqualTo("username", phone);
		query.findObjects(this, new FindListener<BmobUser>() {
			
			@Override
			public void onSuccess(List<BmobUser> object) {
				// No user found means the number is free, so the confirmation dialog is shown with
				// the phone and calling code.
				if(Utils.listIsNullOrEmpty(object)){
					Message message = new Message();
					message.what = MSG_SHOW_SEND_CODE_DIALOG;
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putString("code", mcode);
					message.setData(bundle);
					sendUiMessage(message);
				}else{
					sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
					Message message = new Message();
					message.what = MSG_SHOW_LOGIN_TIP_DIALOG;
					message.obj = phone;
					sendUiMessage(message);
				}
					
			}
			
			@Override
			public void onError(int code, String msg) {			
				sendEmptyUiMessage(MSG_SHOW_NETWORK_ERROR);
			}
		});

	}

	/** 弹出确认对话框，确认后向该手机号发送验证码 */
	public void showSendDialog(final String phone,final String code) {
		
		// Builds the text as left string plus "+code phone" plus right string and colours only the
		// middle part. For example, a left string of length 5 and "+12 3456" of length 8 give a
		// span from 5 to 13.
		final ButtonDialog buttonDialog = new ButtonDialog(this);
		String phoneNum = "+" + code + " " + phone;

		String left = getString(R.string.regist_send_phone_for_code_left);
		String right = getString(R.string.regist_send_phone_for_code_right);
		int start = left.length();
		int end = left.length() + phoneNum.length();
		String content = left + phoneNum + right;
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		// SPAN_EXCLUSIVE_INCLUSIVE makes the colour extend to text inserted at the span's end but
		// not at its start.
		style.setSpan(new ForegroundColorSpan(0xFFFF5C00), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		buttonDialog.setContent(style);
		
		buttonDialog.setPositiveButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//发送验证码
				SMSSDK.getVerificationCode(code, phone, osmHandler);
				sendEmptyUiMessage(MSG_SHOW_LOGIN_DIALOG);
			}
		});
		buttonDialog.show();
		
	}

	/**
	 * Reads and validates the fields again, because they can change between confirming the dialog
	 * and the SDK replying; the rules are the same as in checkPhoneNum. It then passes the raw
	 * phone, the password, the bare calling code and a display form such as "+12 12 3456 7890" to
	 * RegistSendCodeActivity.
	 */
	private void afterVerificationCodeRequested() {
		// 跳转到验证码填写页面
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
			return;
		} else if (TextUtils.isEmpty(password)) {
			showToast(R.string.regist_phone_password_hint, true);
			return;
		}

		String rule = countryRules == null ? null : countryRules.get(mCode);
		if (rule == null) {
			showToast(R.string.smssdk_country_not_support_currently, true);
			return;
		}
		Pattern p = Pattern.compile(rule);
		Matcher m = p.matcher(phone);
		if (!m.matches()) {
			showToast(R.string.smssdk_write_right_mobile_phone, true);
			return;
		}

		if (password.length() < 6) {
			showToast(R.string.regist_password_error_tips, true);
			return;
		}

		String formatedPhone = "+" + mCode + " " + splitPhoneNum(phone);
		// 打开验证码填写页面
		Intent intent = new Intent(this, RegistSendCodeActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("password", password);
		intent.putExtra("code", mCode);
		intent.putExtra("formatedPhone", formatedPhone);
		startActivity(intent);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {

	}

	/**
	 * Runs the MSG_ codes posted by the callbacks; most cases first dismiss the loading dialog
	 * left open by the step that posted them.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_GET_SUPPORTED_COUNTRIES:
			dismissLoadingDialog();
			// 返回支持发送验证码的国家列表
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> countries = (ArrayList<HashMap<String, Object>>) msg.obj;
			onCountryListGot(countries);
			break;
		case MSG_GET_VERIFICATION_CODE:
			// 验证码请求成功后，执行此方法
			dismissLoadingDialog();
			afterVerificationCodeRequested();
			break;
		case MSG_GET_VERIFICATION_CODE_FAIL:
			dismissLoadingDialog();
			String errorText = (String) msg.obj;
			showToast(errorText, true);
			break;
		case MSG_SHOW_NETWORK_ERROR:
			dismissLoadingDialog();
			showToast(R.string.smssdk_network_error, true);
			break;
		case MSG_DISMISS_LOGIN_DIALOG:
			dismissLoadingDialog();
			break;
		// Dialog for an already registered number. Its positive button opens LoginPhoneActivity
		// with the number prefilled and closes this screen.
		case MSG_SHOW_LOGIN_TIP_DIALOG:
			final String phone = (String) msg.obj;
			final ButtonDialog buttonDialog = new ButtonDialog(this);
			String left = getString(R.string.regist_phone_number_left);
			String right = getString(R.string.regist_has_regist_right);
			int start = left.length();
			int end = left.length() + phone.length();
			String content = left + phone + right;
			SpannableStringBuilder style = new SpannableStringBuilder(content);
			style.setSpan(new ForegroundColorSpan(0xFFFF5C00), start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			buttonDialog.setContent(style);
			buttonDialog.setPositiveButtonText(R.string.regist_go_login);
			buttonDialog.setPositiveButtonClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RegistGetCodeActivity.this, LoginPhoneActivity.class);
					intent.putExtra("phoneNumber", phone);
					startActivity(intent);
					finish();
				}
			});

			buttonDialog.show();
			break;
		// Shown while the code request is pending; MSG_GET_VERIFICATION_CODE,
		// MSG_GET_VERIFICATION_CODE_FAIL and MSG_SHOW_NETWORK_ERROR dismiss it.
		case MSG_SHOW_LOGIN_DIALOG:
			showLoadingDialog(R.string.please_wait);
			break;		
		case MSG_SHOW_SEND_CODE_DIALOG:
			dismissLoadingDialog();
			Bundle bundle = msg.getData();
			String phoneNumber = bundle.getString("phone");
			String mCode = bundle.getString("code");
			showSendDialog(phoneNumber,mCode);
			break;
		default:
			break;
		}

	}

	/**
	 * Closes this screen when a "msg_user_login_success" event is posted on the EventBus.
	 */
	@Subcriber(tag = "msg_user_login_success")
	private void loginSuccessMsg(int i) {
		finish();
	}
}
