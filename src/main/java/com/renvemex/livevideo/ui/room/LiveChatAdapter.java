/*
 * Binds each ChatBmobObject in the live room's comment list to an item_live_comment row, showing
 * the sender name, the avatar, and either the text or a voice play button. convert fills one row
 * per item, taking the row's views from the helper. Each branch sets both the shown and the hidden
 * state, so the row reflects only the current item.
 */
package com.renvemex.livevideo.ui.room;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DownloadListener;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.ChatBmobObject;
import com.renvemex.livevideo.help.quickAdapter.BaseAdapterHelper;
import com.renvemex.livevideo.help.quickAdapter.QuickAdapter;
import com.renvemex.livevideo.help.voice.AudioHelper;
import com.renvemex.livevideo.help.voice.PlayButton;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

public class LiveChatAdapter extends QuickAdapter<ChatBmobObject> {

	public LiveChatAdapter(Context context) {
		super(context, R.layout.item_live_comment);
	}

	int singleHeight;


	@Override
	protected void convert(BaseAdapterHelper helper, final ChatBmobObject item) {
		TextView tvContent = (TextView) helper.retrieveView(R.id.tv_content);
		TextView tvName = (TextView) helper.retrieveView(R.id.tv_name);
		tvName.setText(item.getSenderNickname());

		// 点赞
		Drawable likeIcon = context.getResources().getDrawable(R.drawable.chat_like_icon);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size here; without bounds the icon would not appear.
		likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
		// Praised messages get the like icon before the text, and other messages clear it, so the
		// icon state depends only on this item.
		if (item.getIsPraise()) {
			tvContent.setCompoundDrawables(likeIcon, null, null, null);
		} else {
			tvContent.setCompoundDrawables(null, null, null, null);
		}
		tvContent.setText(item.getMessage());

		// 去设置audioPath
		PlayButton btnPlay = helper.retrieveView(R.id.playBtn);
		// Type 1 rows show the play button in place of the text; any other type shows the text and
		// hides the button.
		if (item.getType() == 1) {
			btnPlay.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.GONE);
			AudioHelper audioHelper = AudioHelper.getInstance();
			btnPlay.setAudioHelper(audioHelper);
			// Without a local path the button gets an empty path rather than keeping a path set
			// earlier.
			if (!Utils.isEmpty(item.getLocalPath())) {
				btnPlay.setPath(item.getLocalPath());
			} else {
				btnPlay.setPath("");
			}
		} else {
			btnPlay.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE);
		}

		// 设置默认头像

		ImageView ivHead = helper.retrieveView(R.id.iv_head);
		String head = item.getSenderAvatarUrl();
		// An empty avatar URL falls back to the bundled default image instead of calling the image
		// loader.
		if (Utils.isEmpty(head)) {
			ivHead.setImageResource(R.drawable.default_avatar);
		} else {
			ImageUtil.display(context, head, ivHead);
		}

	}

	/**
	 * 下载文件
	 */
	private void downFile(final ChatBmobObject item, String fileName) {
		BmobProFile.getInstance(MainActivity.getInstance()).download(fileName, new DownloadListener() {

			@Override
			public void onSuccess(String fullPath) {
				// 下载成功
				LogUtil.Log(TAG, "下载语音成功 fullPath=" + fullPath);
				item.setFilePath(fullPath);
				notifyDataSetChanged();
			}

			@Override
			public void onProgress(String localPath, int percent) {
			}

			@Override
			public void onError(int statuscode, String errormsg) {
				LogUtil.Log(TAG, "下载语音出错：" + statuscode + "--" + errormsg);
			}
		});
	}

}
