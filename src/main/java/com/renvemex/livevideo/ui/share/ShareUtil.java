/*
 * Builds share text from string resources and sends it either directly through ShareSDK (WeChat,
 * Moments, Sina Weibo) or through ShareEditPageActivity (Twitter, Facebook). Each public method
 * picks the text first: liveText for a live by title and whether it is on now, typeText by dialog
 * type, audienceText by nickname and video title. It then either shows a chooser (the WeChat popup
 * or the Twitter/Facebook dialog) or calls share or openEditPage straight away. share attaches a
 * listener that shows a toast for each outcome, and takes its picture from imagePath.
 */
package com.renvemex.livevideo.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renvemex.component.dialog.CenterDialog;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.utils.CompressBitmapUtil;
import com.renvemex.livevideo.utils.FileUtil;
import com.renvemex.livevideo.utils.SDCardUtil;
import com.renvemex.livevideo.utils.ToastUtil;
import com.renvemex.livevideo.widget.pop.ActionItem;
import com.renvemex.livevideo.widget.pop.OnItemOnClickListener;
import com.renvemex.livevideo.widget.pop.SharePopupBottom;

import java.util.HashMap;

/**
 * 分享: WeChat friends / moments and Sina Weibo are shared at once through ShareSDK; Twitter and
 * Facebook open ShareEditPageActivity, where the user edits the text before it is sent.
 * Dialog types: 1 invite friends (finish screens), 2 recommend the app (settings), 3 invite to a
 * live that has not started yet.
 */
public class ShareUtil {

	/** The picture shared when there is no cover file. */
	public static final String SINA_WEIBO_DEFAULT_IMG_PATH = SDCardUtil.COVER_IMAGE_FOLDER + "share_default_img.jpg";

	/**
	 * The only state is this instance; every method works from its arguments.
	 */
	private static ShareUtil instance;

	public static synchronized ShareUtil getInstance() {
		if (instance == null) {
			instance = new ShareUtil();
		}
		return instance;
	}

	public void showShareWechatDialog(final Activity activity, int type) {
		// The cover path and url are empty, so imagePath falls back to the default share picture.
		showWechatPopup(activity, typeText(activity, type), "", "");
	}

	public void showShareTwitterFacebookDialog(final Activity activity, int type) {
		showTwitterFacebookDialog(activity, typeText(activity, type), "", "");
	}

	public void showShareDialogForAudience(Context context, OnlineVideoObject video, String nick) {
		// The popup needs an Activity window, so context must be an Activity or the cast throws
		// ClassCastException. The video's cover image URL is passed as the shared url, while the
		// image path stays empty.
		showWechatPopup((Activity) context, audienceText(context, video, nick), "", video.getCoverImageUrl());
	}

	public void showShareTFDialogForAudience(Context context, OnlineVideoObject video, String nick) {
		showTwitterFacebookDialog(context, audienceText(context, video, nick), "", video.getCoverImageUrl());
	}

	/** Posts to an authorised Weibo account without asking (the "notify on Weibo" settings). */
	public void shareToSinaWeibo(Activity activity, String title, String coverPath, String imgUrl, boolean now) {
		// Goes straight to share with the SinaWeibo platform, without a chooser.
		share(activity, SinaWeibo.NAME, liveText(activity, title, now), coverPath, imgUrl);
	}

	public void shareToSinaWeiboClient(Activity activity, String title, String coverPath, String imgUrl,
			boolean now) {
		// Takes the same route as shareToSinaWeibo: SinaWeibo platform, live text, same picture
		// fallback.
		share(activity, SinaWeibo.NAME, liveText(activity, title, now), coverPath, imgUrl);
	}

	public void shareWechat(Activity activity, String title, String coverPath, String imgUrl, boolean now) {
		share(activity, Wechat.NAME, liveText(activity, title, now), coverPath, imgUrl);
	}

	public void shareMoments(Activity activity, String title, String coverPath, String imgUrl, boolean now) {
		share(activity, WechatMoments.NAME, liveText(activity, title, now), coverPath, imgUrl);
	}

	public void shareTwitter(Activity activity, String title, String coverPath, String imgUrl, boolean now) {
		// Twitter and Facebook go to the edit page rather than being sent at once.
		openEditPage(activity, ShareEditPageActivity.SHARE_TWITTER, liveText(activity, title, now), coverPath, imgUrl);
	}

	public void shareFacebook(Activity activity, String title, String coverPath, String imgUrl, boolean now) {
		openEditPage(activity, ShareEditPageActivity.SHARE_FACEBOOK, liveText(activity, title, now), coverPath,
				imgUrl);
	}

	private String liveText(Context context, String title, boolean now) {
		// now true uses share_text_one and false uses share_text_two. The title fills the format
		// argument.
		return context.getString(now ? R.string.share_text_one : R.string.share_text_two, title);
	}

	private String typeText(Context context, int type) {
		// Type 2 gives share_text_four, type 3 gives share_text_five, and any other value, 1
		// included, gives share_text_three.
		switch (type) {
		case 2:
			return context.getString(R.string.share_text_four);
		case 3:
			return context.getString(R.string.share_text_five);
		default:
			return context.getString(R.string.share_text_three);
		}
	}

	private String audienceText(Context context, OnlineVideoObject video, String nick) {
		// The nickname is the first format argument and the video title the second.
		return context.getString(R.string.share_text_six, nick, video.getTitle());
	}

	private void showWechatPopup(final Activity activity, final String text, final String coverPath,
			final String url) {
		SharePopupBottom popup = new SharePopupBottom(activity);
		popup.setItemOnClickListener(new OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position, View rootView) {
				// Position 0 shares to WeChat friends; any other position shares to Moments.
				share(activity, position == 0 ? Wechat.NAME : WechatMoments.NAME, text, coverPath, url);
			}
		});
		popup.show(activity.getWindow().getDecorView());
	}

	private void showTwitterFacebookDialog(final Context context, final String text, final String coverPath,
			final String url) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_twitter_facebook, null);
		final Dialog dialog = CenterDialog.makeNewDialog(context, view);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the edit page starts.
				dialog.dismiss();
				// Only the Twitter button's id selects Twitter; any other click selects Facebook.
				openEditPage(context, v.getId() == R.id.dialog_share_twitter ? ShareEditPageActivity.SHARE_TWITTER
						: ShareEditPageActivity.SHARE_FACEBOOK, text, coverPath, url);
			}
		};
		view.findViewById(R.id.dialog_share_twitter).setOnClickListener(listener);
		view.findViewById(R.id.dialog_share_facebook).setOnClickListener(listener);
		dialog.show();
	}

	private void openEditPage(Context context, int shareType, String text, String coverPath, String url) {
		Intent intent = new Intent(context, ShareEditPageActivity.class);
		// The share type, text, image path and url reach the edit page only through these four
		// extras.
		intent.putExtra("shareType", shareType);
		intent.putExtra("shareText", text);
		intent.putExtra("shareImgPath", coverPath);
		intent.putExtra("shareUrl", url);
		context.startActivity(intent);
	}

	private void share(final Context context, String platformName, String text, String coverPath, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);
		// A missing cover file is replaced by the default picture, which is created on first use.
		sp.setImagePath(imagePath(context, coverPath));
		sp.setUrl(url);
		Platform platform = ShareSDK.getPlatform(platformName);
		// Exactly one short toast is shown per outcome: success, error or cancel.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				ToastUtil.showToastShort(context, R.string.share_success);
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				ToastUtil.showToastShort(context, R.string.share_error);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				ToastUtil.showToastShort(context, R.string.share_cancel);
			}
		});
		// The result comes back asynchronously through the listener set above.
		platform.share(sp);
	}

	/** The cover file, or else the bundled share picture written to SINA_WEIBO_DEFAULT_IMG_PATH. */
	private String imagePath(Context context, String coverPath) {
		// A null path or a file that does not exist falls through to the default picture.
		if (FileUtil.isExist(coverPath)) {
			return coverPath;
		}
		// The default picture is written only when it is absent, so later shares reuse the file.
		// The foreign version writes the English picture. The path is returned whether or not
		// saveBitmap succeeds.
		if (!FileUtil.isExist(SINA_WEIBO_DEFAULT_IMG_PATH)) {
			CompressBitmapUtil.saveBitmap(SINA_WEIBO_DEFAULT_IMG_PATH, BitmapFactory.decodeResource(
					context.getResources(),
					Define.IS_FOREIGN_VERSION ? R.drawable.share_weibo_image_en : R.drawable.share_weibo_image));
		}
		return SINA_WEIBO_DEFAULT_IMG_PATH;
	}
}
