/*
 * Country picker for registration. It waits for SearchEngine.prepare, uses the rules map from the
 * intent or fetches the supported-country list through SMSSDK, and only then wires up the list and
 * the search box. Tapping a country whose calling code has a rule records its id and closes the
 * screen. The overridden finish posts the id and rules over the EventBus tag
 * "regist_select_country_success" on every exit, and RegistGetCodeActivity reads them from there.
 */
package com.renvemex.livevideo.ui.login;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.views.ClearEditText;
import com.renvemex.livevideo.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

/**
 * 全球国家列表的功能主体
 */
public class RegistGetCountryActivity extends BaseWorkerFragmentActivity
		implements View.OnClickListener, TextWatcher, GroupListView.OnItemClickListener {

	private CountryListView listView;
	private ClearEditText mSearchEditText;
	private TextView mBackBtn;
	private TextView mTitle;
	/**
	 * Calling code to rule map taken from the intent; it is null when the caller had none loaded,
	 * and it is then filled from the fetched list.
	 */
	private HashMap<String, String> countryRules;
	/**
	 * Starts as the caller's currentId and changes only when a supported country is tapped, so
	 * leaving with back returns the original id.
	 */
	private String id;
	private EventHandler handler;
	// 获取国家列表完成
	private static final int MSG_GET_SUPPORTED_COUNTRIES = 1;
	// 初始化界面
	private static final int MSG_INIT_PAGE = 2;
	// 关闭加载对话框
	private static final int MSG_DISMISS_LOGIN_DIALOG = 3;
	// 显示网络提示信息
	private static final int MSG_SHOW_NETWORK_ERROR = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("currentId");
		countryRules = (HashMap<String, String>) getIntent()
				.getSerializableExtra("countryRules");
		setContentView(R.layout.smssdk_country_list_page);
		initView();
	}

	public void initView() {
		showLoadingDialog(R.string.please_wait);
		SearchEngine.prepare(this, new Runnable() {
			public void run() {
				afterPrepare();
			}
		});
	}

	private void afterPrepare() {
		// With no rules at hand, a handler is registered and the list is requested; its reply runs
		// onCountryListGot, which then builds the page. Otherwise the loading dialog is dismissed
		// and the page is built straight away through messages.
		if (countryRules == null || countryRules.size() <= 0) {
			// 等待数据载入
			handler = new EventHandler() {
				public void afterEvent(int event, final int result,
						final Object data) {
					if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
						// 请求支持国家列表
						if (result == SMSSDK.RESULT_COMPLETE) {
							// 请求成功
							Message message = new Message();
							message.what = MSG_GET_SUPPORTED_COUNTRIES;
							message.obj = data;
							sendUiMessage(message);
						} else {
							// 请求失败
							sendEmptyUiMessage(MSG_SHOW_NETWORK_ERROR);
							// finish runs even on failure, so the caller still receives the
							// unchanged id and the current rules.
							finish();
						}
					} else {
						// 取消进度条
						sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
					}
				}
			};
			SMSSDK.registerEventHandler(handler);
			SMSSDK.getSupportedCountries();
		} else {
			// 取消进度条
			sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
			sendEmptyUiMessage(MSG_INIT_PAGE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/** 国家列表准备好后初始化界面 */
	private void initPage() {
		// Views are wired only once the rules are ready. The search listener is added after
		// listView is assigned, because onTextChanged calls listView.
		mBackBtn = (TextView) findViewById(R.id.common_title_bar_back_img);
		mTitle = (TextView) findViewById(R.id.common_title_bar_back_title);
		mBackBtn.setOnClickListener(this);
		mTitle.setText(R.string.smssdk_choose_country);

		listView = (CountryListView) findViewById(R.id.clCountry);
		listView.setOnItemClickListener(this);
		mSearchEditText = (ClearEditText) findViewById(R.id.regist_search_country_edittext);

		mSearchEditText.addTextChangedListener(this);
	}

	/** 请求支持国家列表后执行此方法 */
	@SuppressWarnings("unchecked")
	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
		// 解析国家列表
		for (HashMap<String, Object> country : countries) {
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

		initPage();
	}

	public void onItemClick(GroupListView parent, View view, int group, int position) {
		if (position < 0)
			return;
		// The returned array is used as index 1 for the calling code, checked against
		// countryRules, and index 2 for the country id handed back to the caller.
		String[] country = listView.getCountry(group, position);

		if (countryRules != null && countryRules.containsKey(country[1])) {
			// 存在
			this.id = country[2];
			finish();
		} else {
			showToast(R.string.smssdk_country_not_support_currently,true);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_bar_back_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Unregisters the list handler and posts the result on every close path, whether from a
		// row tap, the back button or a failed fetch.
		SMSSDK.unregisterEventHandler(handler);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", id);
		res.put("rules", countryRules);
		EventBus.getDefault().post(res, "regist_select_country_success");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(handler);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	// 每当搜索框中的内容发生变化时，执行此方法
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The query is lower-cased before being passed to the list's search.
		listView.onSearch(s.toString().toLowerCase());
	}

	public void afterTextChanged(Editable s) {
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {

	}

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
		case MSG_DISMISS_LOGIN_DIALOG:
			// 关闭加载进度条
			dismissLoadingDialog();
			break;
		case MSG_INIT_PAGE:
			// 初始化界面
			initPage();
			break;
		case MSG_SHOW_NETWORK_ERROR:
			dismissLoadingDialog();
			showToast(R.string.smssdk_network_error, true);
			break;
		}

	}

}
