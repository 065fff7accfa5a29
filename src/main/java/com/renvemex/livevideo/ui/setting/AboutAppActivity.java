/*
 * Shows an about screen: the title bar reads the about-app string, the version label is filled
 * from AppUtil with the running app's version name, and clicks are routed through one onClick. The
 * back control closes the screen. Tapping the address label opens a web view on whatever text that
 * label holds, titled with the official website string.
 */
package com.renvemex.livevideo.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.utils.AppUtil;

public class AboutAppActivity extends BaseWorkerFragmentActivity implements View.OnClickListener{
	private TextView mBackBtn ;
	private TextView mTitle ;
	private TextView mWebAddress ;
	private TextView mVersion ;
	
	
	/*************************************************/
	/************Activity Relative Method*************/
	/*************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		
		// initView must run before initListener, because the listener setup dereferences the views
		// that initView looks up.
		initView() ; 
		initListener() ; 
	}
	
	private void initView(){
		mBackBtn = (TextView) findViewById(R.id.common_title_bar_back_img) ; 
		mTitle = (TextView) findViewById(R.id.common_title_bar_back_title) ;
		mTitle.setText(R.string.setting_about_app);
		
		mWebAddress = (TextView) findViewById(R.id.about_app_address) ; 
		mVersion = (TextView) findViewById(R.id.about_app_version) ; 
		mVersion.setText(AppUtil.getCurVersionName(this));
	}
	
	private void initListener(){
		mBackBtn.setOnClickListener(this);
		mWebAddress.setOnClickListener(this);
	}
	
	@Override
	protected void handleBackgroundMessage(Message msg) {
		//Nothing to do 
	}


	/*************************************************/
	/************Click Listener**************************/
	/*************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_bar_back_img:
			finish();
			break;
		case R.id.about_app_address:
			// The URL is the label's displayed text, so changing that text in the layout changes
			// the page opened.
			jumpToWebView(mWebAddress.getText().toString(), getString(R.string.official_website_title), false) ;
			break ; 
		default:
			break;
		}
	}
	
}
