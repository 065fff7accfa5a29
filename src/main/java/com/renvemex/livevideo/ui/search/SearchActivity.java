/*
 * Lets the user search for users by a typed term and shows the matches in a list that loads more
 * rows when scrolled to its end, over a blurred background image. The editor's search action
 * stores the trimmed term, resets the offset and calls performSearch; scroll loads call
 * performSearch again with the same term and an offset grown by the rows received so far. Each
 * response first runs onLoad to end the list's indicators, then fills the adapter. The background
 * comes from a screenshot delivered on the event bus or, if none has arrived 500 ms after
 * onCreate, from the search_bg drawable, and is blurred at the next pre-draw.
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

import cn.bmob.v3.listener.FindListener;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.views.pullToRefresh.PullToRefreshBase;
import com.renvemex.component.views.pullToRefresh.PullToRefreshListView;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.ui.my.UserAttentionAdapter;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.List;

import org.simple.eventbus.Subcriber;

public class SearchActivity extends BaseWorkerFragmentActivity {
	protected static final String TAG = "SearchActivity";
	Bitmap screenshot;
	/**
	 * Set when the event-bus screenshot arrives, so the delayed message in handleUiMessage does
	 * not replace and blur the background a second time.
	 */
	private boolean isScreenShotSuccess=false;
	ImageView ivBlur;
	EditText etSearch;
	ListView lv;
	UserAttentionAdapter adapter;
	Button btnCancel;
	private PullToRefreshListView mPullListView;
	// 网络获取的搜索条件
	private String searchKey = "";
	/**
	 * Number of rows already received for the current term, passed to findObjectWithTerm as the
	 * offset; 0 means the next response replaces the list instead of appending. Two pages of 20
	 * rows leave it at 40.
	 */
	int skip;

	/**
	 * The what value of the delayed message that brings in the fallback background.
	 */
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
	 * waits for an OnPreDrawListener so the drawing cache is built from the view showing the new
	 * image, and the listener removes itself, so each call blurs only once.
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
				Bitmap bmp=ImageUtil.getBlurBitmap(ivBlur.getDrawingCache(), ivBlur, SearchActivity.this);
				ivBlur.setImageBitmap(bmp);
				return true;
			}
		});
	}
	private void initUI() {
		ivBlur = (ImageView) this.findViewById(R.id.iv_blur);
		mPullListView = (PullToRefreshListView) this.findViewById(R.id.lv);
		lv = mPullListView.getRefreshableView();
		// Pull gestures stay off and only loading on scroll is on; onLoad applies the same three
		// settings again after every response.
		mPullListView.setPullRefreshEnabled(false);
		// 设置pull效果：下拉刷新，上拉加载更多
		mPullListView.setPullLoadEnabled(false);
		
		// 使用滑动到底自动加载更多功能
		mPullListView.setScrollLoadEnabled(true);
		adapter = new UserAttentionAdapter(this, R.layout.item_user_search);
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
					// A new search restarts at offset 0 so onSuccess replaces the list, and may load
					// more again after an earlier search reached its end.
					skip = 0;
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

			// Loads the next page with the current term and offset; if no term has been searched
			// yet, performSearch only shows the input prompt.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多数据
				performSearch();
			}
		});
	}

	/**
	 * Queries by searchKey starting at skip. An empty term makes no request: it only closes the
	 * dialog and asks for input. On success the list is replaced when skip is 0 and appended
	 * otherwise, and an empty appended page turns further loading off.
	 */
	private void performSearch() {
		if (Utils.isEmpty(searchKey)) {
			dismissLoadingDialog();
			showToast(R.string.please_input_hdnumber);
		} else {
			UserDetailObject.findObjectWithTerm(skip, searchKey,
					new FindListener<UserDetailObject>() {

						@Override
						public void onSuccess(List<UserDetailObject> list) {
							onLoad();
							dismissLoadingDialog();
							adapter.setSearchText(searchKey);
							if (skip == 0) {
								adapter.setList(list);
								if (Utils.listIsNullOrEmpty(list)) {
									showToast(R.string.no_data);
								}
							} else {
								adapter.addAll(list);
								if (Utils.listIsNullOrEmpty(list)) {
									showToast(R.string.search_no_more_data);
									// 获取到了空集合，说明服务端已经加载完了所有的数据，通知lishivew，后面的加载更多不用再去请求数据
									mPullListView.setHasMoreData(false);
								}
							}
							adapter.notifyDataSetChanged();
							// The offset grows by the rows just received: 0 becomes 20 after a
							// first page of 20 rows.
							skip += list.size();
						}

						@Override
						public void onError(int code, String msg) {
							onLoad();
							dismissLoadingDialog();
							showToast(R.string.network_isnot_available);
						}
					});
		}
	}

	/**
	 * Runs on every response. It ends both refresh indicators and re-applies the pull settings:
	 * pull gestures off, auto-load on scroll on.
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
						
						Bitmap bmp=ImageUtil.getBlurBitmap(ivBlur.getDrawingCache(), ivBlur, SearchActivity.this);
						ivBlur.setImageBitmap(bmp);
						return true;
					}
				});

			}
			
			break;

		}

	}

}
