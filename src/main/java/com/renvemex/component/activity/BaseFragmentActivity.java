/*
 * Base screen for fragment activities. onCreate registers the activity with EventBus and the
 * app-wide activity list, and onDestroy undoes both, cancels requests tied to the activity and
 * recycles the blurred background. onResume stores the class name in preferences as the foreground
 * screen, and the "msg_subscribe_to_live" subscriber checks that name so only the matching screen
 * offers to start a live stream. setContentView binds the title-bar views that setTitle relies on.
 * The blur helpers share one blurBg field, and the three showLoadingDialog overloads share one
 * lazily built dialog.
 */
package com.renvemex.component.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.component.dialog.TipsDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.AppControler;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.live.Config;
import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.net.http.framework.RequestManager;
import com.renvemex.livevideo.net.http.service.CameraService;
import com.renvemex.livevideo.ui.live.LiveCameraActivity;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.ui.pub.WebViewActivity;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.ToastUtil;
import com.renvemex.livevideo.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public abstract class BaseFragmentActivity extends FragmentActivity {
	private static final String TAG = "BaseFragmentActivity";
	/**
	 * Preferences singleton set in onCreate, so it is null before that; the start-live click
	 * handler reads the subscription values from it.
	 */
	public AppPref pf;
	/**
	 * True between onResume and onPause.
	 */
	public boolean isOnScreen;
	/**
	 * Created by the first showLoadingDialog call and reused after that; dismissLoadingDialog does
	 * nothing if it was never created.
	 */
	TipsDialog loadingDialog;

	/**
	 * These four views are looked up in setContentView(int) and stay null when the layout lacks
	 * their ids.
	 */
	public TextView tvTitle;
	public ImageView ivBack;
	public ImageView ivRight;
	public TextView tvRight;
	/**
	 * Holds the latest blurred bitmap; each blur listener replaces it, and onDestroy recycles
	 * whichever is held last.
	 */
	Bitmap blurBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pf = AppPref.getInstance();
		EventBus.getDefault().register(this);
		AppControler.getInstance().addActivity(this);
	}

	/**
	 * A Handler built with no looper argument binds to the thread that constructs the activity, so
	 * posted messages reach handleUiMessage on that thread.
	 */
	protected Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleUiMessage(msg);
		}
	};

	/**
	 * Hook for subclasses; by default messages are ignored.
	 */
	protected void handleUiMessage(Message msg) {

	}

	protected void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}

	protected void sendEmptyUiMessage(int what) {
		mUiHandler.sendEmptyMessage(what);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Last writer wins: the most recently resumed activity's class name is what
		// showSubcribeToLiveDialog compares against.
		AppPref.getInstance().putString("current_resume_activity_name",
				this.getClass().getName());
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
		isOnScreen = true;;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnScreen = false;;
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestManager.cancelAll(this);
		EventBus.getDefault().unregister(this);
		AppControler.getInstance().removeActivity(this);
		// Nulling after recycle makes a repeated call skip the recycle.
		if (blurBg != null) {
			blurBg.recycle();
			blurBg = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
	public void hideSoftInput(Context context) {
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to use, so the keyboard is left as is.
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void showSoftInput() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// This is a toggle, so calling it while the keyboard is already shown hides it.
		manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	public void showToast(int resId) {
		ToastUtil.showToastShort(this, resId);
	}

	public void showToast(String msg) {
		ToastUtil.showToastShort(this, msg);
	}

	public void showToast(int resId, boolean isShort) {
		if (isShort)
			ToastUtil.showToastShort(this, resId);
		else
			ToastUtil.showToastLong(this, resId);
	}

	public void showToast(String msg, boolean isShort) {
		if (isShort)
			ToastUtil.showToastShort(this, msg);
		else
			ToastUtil.showToastLong(this, msg);
	}

	public void startActivity(Class<?> activity) {
		Intent i = new Intent();
		i.setClass(this, activity);
		startActivity(i);
	}

	public void startActivity(Class<?> activity, Bundle bd) {
		Intent i = new Intent();
		i.setClass(this, activity);
		i.putExtras(bd);
		startActivity(i);
	}

	/**
	 * XML布局使用，回退上一个界面
	 * 
	 * @param view
	 */
	public void doBack(View view) {
		onBackPressed();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Two title-bar layouts are supported; the second id is tried only when the first is
		// absent.
		tvTitle = (TextView) findViewById(R.id.common_titlebar_text);
		if (tvTitle == null) {
			tvTitle = (TextView) findViewById(R.id.common_title_bar_back_title);
		}
		ivBack = (ImageView) findViewById(R.id.common_titlebar_menu);
		ivRight = (ImageView) findViewById(R.id.common_titlebar_search);
		tvRight = (TextView) findViewById(R.id.common_title_bar_back_right);
	}

	public void setTitle(String title) {
		// Titles that Utils.isEmpty rejects leave the current text unchanged.
		if (tvTitle != null && !Utils.isEmpty(title))
			tvTitle.setText(title);
	}

	public void showLoadingDialog(String msg, boolean cancelDisable) {
		if (loadingDialog == null) {
			loadingDialog = new TipsDialog(this);
		}
		loadingDialog.startLoading(msg, cancelDisable);
	}

	public void showLoadingDialog(int... msg) {
		if (loadingDialog == null) {
			loadingDialog = new TipsDialog(this);
		}
		// Ids of zero or below count as missing. For example, showLoadingDialog(0) shows
		// please_wait, and showLoadingDialog(R.string.x) shows that string.
		String showMsg = (msg != null && msg.length > 0 && msg[0] > 0) ? getString(msg[0])
				: getString(R.string.please_wait);
		loadingDialog.startLoading(showMsg, false);
	}

	public void showLoadingDialog(String... msg) {
		if (loadingDialog == null) {
			loadingDialog = new TipsDialog(this);
		}
		// Without an argument the dialog shows an empty message.
		String showMsg = (msg != null && msg.length > 0) ? msg[0] : "";
		loadingDialog.startLoading(showMsg, false);
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.stopLoading();
	}

	public void jumpToWebView(String url, String title, boolean isLocal) {
		LogUtil.Log(TAG, "url=" + url + " title=" + title);
		Intent intent = new Intent(this, WebViewActivity.class);
		// WebViewActivity reads these three extras by key.
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("local", isLocal);
		startActivity(intent);
	}

	/**
	 * The raw bitmap is set first so the view can draw it. On the first pre-draw pass the view's
	 * drawing cache is captured and blurred, and the blurred copy replaces the image. A null
	 * bitmap does nothing.
	 */
	public void setImageViewBlurBitmap(ImageView iv, Bitmap bitmap) {
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			iv.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						public boolean onPreDraw() {
							LogUtil.Log(TAG, "onPreDraw");
							iv.buildDrawingCache();
							// The listener is removed before the blurred image is set, so the
							// redraw that follows does not blur it again.
							iv.getViewTreeObserver().removeOnPreDrawListener(
									this);
							blurBg = ImageUtil.getBlurBitmap(
									iv.getDrawingCache(), iv,
									BaseFragmentActivity.this);
							iv.setImageBitmap(blurBg);
							// Returning true lets the current frame draw.
							return true;
						}
					});
		}

	}
	
	/**
	 * Same one-shot blur, but it blurs whatever the view already shows.
	 */
	public void setImageViewBlurBitmap(ImageView iv) {
			iv.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						public boolean onPreDraw() {
							LogUtil.Log(TAG, "onPreDraw");
							iv.buildDrawingCache();
							iv.getViewTreeObserver().removeOnPreDrawListener(
									this);
							blurBg = ImageUtil.getBlurBitmap(
									iv.getDrawingCache(), iv,
									BaseFragmentActivity.this);
							iv.setImageBitmap(blurBg);
							return true;
						}
					});
	}

	public void setImageViewBlurBitmap(final ImageView iv, String url) {
		Bitmap bitmap = null;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String url, View arg1) {
					LogUtil.Log(TAG, "onLoadingComplete url=" + url);
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					// On failure or cancellation the event is only logged, and the view keeps its
					// current image.
					LogUtil.Log(TAG, "onLoadingFailed url= FailReason=" + arg2);
				}

				@Override
				public void onLoadingComplete(String url, View arg1,
						Bitmap bitmap) {
					LogUtil.Log(TAG, "onLoadingComplete url=" + url);
					setBitmap(iv, bitmap);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					LogUtil.Log(TAG, "onLoadingCancelled url= arg0=");
				}
			});
		} else {
			bitmap = ImageUtil.getFitBitmap(url, 0);
			setBitmap(iv, bitmap);
		}
	}

	private void setBitmap(final ImageView iv, Bitmap bitmap) {
		// A failed load or decode arrives here as null and leaves the view untouched.
		if (bitmap == null) {
			LogUtil.Log(TAG, "setBitmap null");
			return;
		}
		LogUtil.Log(TAG, "setBitmap ");
		iv.setImageBitmap(bitmap);
		iv.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {

						iv.buildDrawingCache();
						iv.getViewTreeObserver().removeOnPreDrawListener(this);
						blurBg = ImageUtil.getBlurBitmap(iv.getDrawingCache(),
								iv, BaseFragmentActivity.this);
						iv.setImageBitmap(blurBg);
						return true;
					}
				});
	}
	
	/**
	 * Every instance of this base class is registered, so each one receives this event; the
	 * boolean payload is not read.
	 */
	@Subcriber(tag = "msg_subscribe_to_live")
	private void showSubcribeToLiveDialog(boolean tag) {
		
		String topActivityName = AppPref.getInstance().getString("current_resume_activity_name", "");
		
		// Only the activity whose class matches the last-resumed name reacts, and only for a
		// logged-in user.
		if(!this.getClass().getName().equals(topActivityName) || !UserManager.getIsLogin())
			return;
		
		final String userId = AppPref.getInstance().getString("subscribe_user_id", "");
		
		// The stored subscription must belong to the current user.
		if(!UserManager.getUserId().equals(userId))
			return;
		
		ButtonDialog buttonDialog = new ButtonDialog(this);
		buttonDialog.setContent(R.string.is_start_live_now_tips);
		buttonDialog.setPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String title = pf.getString("subscribe_title", "");
					String coverImgUrl = pf.getString("subscribe_cover_image_url", "");
					
					final OnlineVideoObject videoObject = new OnlineVideoObject();
					videoObject.setAuthorObjectId(userId);
					videoObject.setTitle(title);
					videoObject.setCoverImageUrl(coverImgUrl);
					videoObject.setTypes(pf.getString(
							"user_location_address", ""));
					
				
					// The request payload carries URL-encoded copies of the values, while
					// videoObject keeps the raw ones for the camera screen.
					JSONObject live = new JSONObject();
					live.put("authorObjectId",
							URLEncoder.encode(userId, "UTF-8"));
					live.put("title", URLEncoder.encode(title, "UTF-8"));
					live.put("coverImageUrl",
							URLEncoder.encode(coverImgUrl, "UTF-8"));
					live.put(
							"types",
							URLEncoder.encode(pf.getString(
									"user_location_address", ""), "UTF-8"));
					live.put("classify", Define.VIDEO_CLASSIFY);

					String hashId = "";
					// hashId stays "" unless Define.IS_PLDROID is set. String.hashCode is a signed
					// int, so the id can look like "-1834567".
					if (Define.IS_PLDROID) {
						hashId = "" + (pf.getString("user_id", "") + System
								.currentTimeMillis()).hashCode();
						live.put("hashed_id", hashId);
					}
					// hashId is reassigned above, so the anonymous listener needs this final copy.
					final String hashIdCopy = hashId;

					// The payload is kept in a static field as well as being sent.
					Config.TASK_OPAQUE = live.toString();
					// The loading dialog is shown only after the JSON is built, so the catch
					// blocks below have no dialog to dismiss.
					showLoadingDialog(R.string.please_wait);
					CameraService service = new CameraService(BaseFragmentActivity.this);
					service.playStream(Config.TASK_OPAQUE, new IDataListener() {
						@Override
						public void onSuccess(Object data, int status,
								String message) {
							dismissLoadingDialog();
							final JSONObject result = (JSONObject) data;
							// optString returns "" for a missing key, so the emptiness checks
							// below are what reject an incomplete reply.
							final String streamId = result.optString("streamId");
							// publishUrl arrives as a nested JSON object and is passed on as its
							// JSON text under the "ip" extra.
							final String publishUrl = result.optJSONObject("publishUrl").toString();
							final String publishKey = result.optString("publishKey");
							
							if (streamId == null || Utils.isEmpty(streamId) || 
									publishKey == null || Utils.isEmpty(publishKey)) {
								showToast(R.string.request_service_fail);
							} else {
								// Math.random() is in [0, 1), so videoId is a decimal string from
								// "0" to "9999". For example, 0.4273 gives "4273".
								final String videoId = "" + (int) (Math.random() * 10000);
								Intent intent = new Intent(BaseFragmentActivity.this,
										LiveCameraActivity.class);
								intent.putExtra("coverPath", "");
								intent.putExtra("OnlineVideoObject", videoObject);
								intent.putExtra("ip", publishUrl);// 推流地址
								intent.putExtra("videoId", videoId);// 视频id
								intent.putExtra("hashId", hashIdCopy);
								intent.putExtra("publishKey", publishKey);
								intent.putExtra("uploadId", streamId);
								startActivity(intent);
							}
						}
						@Override
						public void onFailure(int status, String message) {
							// A failed request closes the dialog and shows the same toast as an
							// incomplete reply.
							LogUtil.Log(TAG, "开始直播失败");
							dismissLoadingDialog();
							showToast(R.string.request_service_fail);
						}
					});
				} catch (UnsupportedEncodingException e) {
					// Encoding or JSON errors are only printed, and nothing is shown to the user.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The dialog is shown each time the event passes the checks above.
		buttonDialog.show();
	}
}
