/*
 * Searches users by keyword with an HTTP POST to LoadUrl.SEARCH_USER_URL and lists the results in
 * pages of 20, loading the next page when the list is scrolled to its end, over a blurred
 * background. The editor's search action stores the trimmed keyword, resets currentPage to 1 and
 * calls performSearch; scroll loads call performSearch again with the same keyword and the current
 * page. Each response first runs onLoad to end the list's indicators, then parses the payload into
 * a SearchResult and fills the adapter. The background comes from an event-bus screenshot or, if
 * none has come 500 ms after onCreate, from the search_bg drawable, and is blurred at the next
 * pre-draw.
 */
package com.renvemex.livevideo.ui.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.views.pullToRefresh.PullToRefreshBase;
import com.renvemex.component.views.pullToRefresh.PullToRefreshListView;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.net.http.DataLoad;
import com.renvemex.livevideo.net.http.LoadUrl;
import com.renvemex.livevideo.net.http.framework.GsonResult;
import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.net.http.result.SearchResult;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.HashMap;

import org.simple.eventbus.Subcriber;

public class SearchTestActivity extends BaseWorkerFragmentActivity {
	protected static final String TAG = "SearchActivity";
	Bitmap screenshot;
	/**
	 * Set when the event-bus screenshot arrives, so the delayed message in handleUiMessage does
	 * not replace and blur the background again.
	 */
	private boolean isScreenShotSuccess=false;
	ImageView ivBlur;
	EditText etSearch;
	ListView lv;
	SearchTestAdapter adapter;
	Button btnCancel;
	private PullToRefreshListView mPullListView;
	// 网络获取的搜索条件
	private String searchKey = "";
	/**
	 * Rows requested per page, sent as the pageSize parameter.
	 */
	private final int PAGE_SIZE=20;
	/**
	 * Next page to request, starting at 1. It moves on only after a page of rows has been shown,
	 * so it stays where it is after an empty page or a failure: 2 after the first page, 3 after
	 * the second.
	 */
	private int currentPage=1;

	private static final int MSG_REFRESH_SCREEN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initUI();
		
		// 延时刷新背景图像
		mUiHandler.sendEmptyMessageDelayed(MSG_REFRESH_SCREEN, 500);
	}
	
	/**
	 * Event-bus handler for the screenshot tag; a null bitmap falls back to search_bg. The blur
	 * waits for a self-removing OnPreDrawListener so the drawing cache holds the new image, and
	 * each call blurs only once.
	 */
	@Subcriber(tag = "msg_take_screen_shoot_success")
	private void takeScreenShoot(Bitmap bitmap){
		LogUtil.Log(TAG, "截屏成功");
		isScreenShotSuccess=true;
		screenshot=bitmap;
		if (screenshot == null) {
			screenshot = BitmapFactory.decodeResource(getResources(),
					R.drawable.search_bg);
		}
		ivBlur.setImageBitmap(screenshot);
		ivBlur.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				LogUtil.Log(TAG, "onPreDraw");
				ivBlur.buildDrawingCache();
				ivBlur.getViewTreeObserver().removeOnPreDrawListener(this);
				Bitmap bmp=ImageUtil.getBlurBitmap(ivBlur.getDrawingCache(), ivBlur, SearchTestActivity.this);
				ivBlur.setImageBitmap(bmp);
				return true;
			}
		});
	}
	private void initUI() {
		ivBlur = (ImageView) this.findViewById(R.id.iv_blur);
		mPullListView = (PullToRefreshListView) this.findViewById(R.id.lv);
		lv = mPullListView.getRefreshableView();
		// Pull gestures stay off and only loading on scroll is on; onLoad applies the same
		// settings again after every response.
		mPullListView.setPullRefreshEnabled(false);
		// 设置pull效果：下拉刷新，上拉加载更多
		mPullListView.setPullLoadEnabled(false);
		
		// 使用滑动到底自动加载更多功能
		mPullListView.setScrollLoadEnabled(true);
		adapter = new SearchTestAdapter(this, R.layout.item_user_search);
		lv.setAdapter(adapter);
		etSearch = (EditText) this.findViewById(R.id.et_search);
		etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Only the IME search action is handled; returning false for other actions leaves them to
		// the editor's default handling.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 按下键搜索
					searchKey = etSearch.getText().toString().trim();
					// A new search starts again from page 1 so the first response replaces the
					// list, and may load more again after an earlier search reached its end.
					currentPage = 1;
					mPullListView.setHasMoreData(true);
					showLoadingDialog(0);
					performSearch();
					handled = true;
				}
				return handled;
			}
		});
		btnCancel = (Button) this.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 监听pull动作
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			// Pull-down refresh is disabled in initUI, so this has no work.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
			}

			// Requests currentPage for the current keyword; if none has been searched yet,
			// performSearch only shows the input prompt.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多数据
				performSearch();
			}
		});
	}

	/**
	 * Sends every value as a string parameter: a new search for "abc" posts pageSize=20,
	 * currentPage=1, keyWord=abc. An empty keyword makes no request and only closes the dialog and
	 * asks for input.
	 */
	private void performSearch() {
		if (Utils.isEmpty(searchKey)) {
			dismissLoadingDialog();
			showToast(R.string.please_input_hdnumber);
		} else {
			HashMap<String, String> params=new HashMap<>();
			params.put("pageSize", String.valueOf(PAGE_SIZE));
			params.put("currentPage", String.valueOf(currentPage));
			params.put("keyWord", searchKey);
			DataLoad.doPost(SearchTestActivity.this, new IDataListener() {
				
				@Override
				public void onSuccess(Object data, int errorCode, String msg) {
					onLoad();
					dismissLoadingDialog();
					adapter.setSearchText(searchKey);
					if(data!=null){
						SearchResult result= GsonResult.dataToResult(data, SearchResult.class);
						// A Total below 1 shows the no-data toast and empties the list, so no
						// rows from an earlier search stay on screen.
						if(result.Total<1){
							adapter.setList(null);
							showToast(R.string.no_data);
						}else{
							// The first page (currentPage at most 1) replaces the list; later
							// pages are appended, and only a non-empty page moves currentPage on.
							if (currentPage <= 1) {
								adapter.setList(result.Rows);
								currentPage++;
							} else {
								if (Utils.listIsNullOrEmpty(result.Rows)) {
									showToast(R.string.search_no_more_data);
									// 获取到了空集合，说明服务端已经加载完了所有的数据，通知lishivew，后面的加载更多不用再去请求数据
									mPullListView.setHasMoreData(false);
								}else{
									adapter.addAll(result.Rows);
									currentPage++;
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				@Override
				public void onFailure(int errorCode, String msg) {
					onLoad();
					dismissLoadingDialog();
					showToast(R.string.network_isnot_available);
				}
			},params, LoadUrl.SEARCH_USER_URL);
		}
	}

	/**
	 * Runs on each response: ends both indicators and keeps only auto-load on scroll enabled.
	 */
	private void onLoad() {
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
		// 设置不能下拉刷新和上拉加载更多
		mPullListView.setPullRefreshEnabled(false);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		// 设置最后的刷新时间
		setLastUpdateTime();
	}

	/**
	 * Labels the list with the current time as formatted by Utils.formatDateTime.
	 */
	private void setLastUpdateTime() {
		String text = Utils.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	

	@Override
	protected void handleBackgroundMessage(Message msg) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (screenshot != null && !screenshot.isRecycled()) {
			
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH_SCREEN:
			if(!isScreenShotSuccess){
				if (screenshot == null) {
					screenshot = BitmapFactory.decodeResource(getResources(),
							R.drawable.search_bg);
				}
				ivBlur.setImageBitmap(screenshot);
				ivBlur.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						LogUtil.Log(TAG, "onPreDraw");
						ivBlur.buildDrawingCache();
						ivBlur.getViewTreeObserver().removeOnPreDrawListener(this);
						
						Bitmap bmp=ImageUtil.getBlurBitmap(ivBlur.getDrawingCache(), ivBlur, SearchTestActivity.this);
						ivBlur.setImageBitmap(bmp);
						return true;
					}
				});

			}
			
			break;

		}

	}

}
