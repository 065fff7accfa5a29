/*
 * Dialog that edits the current user's pirate number, prefilled from the saved
 * "user_pirate_number" preference and sized to 80% of the screen width. On submit, a trimmed entry
 * shorter than four characters is refused with a toast. Otherwise the dialog fetches the user's
 * UserDetailObject by the current user's object id, sets the new value and updates it on the
 * server, and on success caches it through UserDetailObject.setUserDetailObject.
 */
package com.renvemex.livevideo.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.utils.ScreenUtil;
import com.renvemex.livevideo.utils.ToastUtil;

public class PirateNumberDialog extends Dialog implements
		android.view.View.OnClickListener {

	private EditText mEditText;
	private Button mSubmitBtn;
	private ImageView mCancelBtn;
	/**
	 * Kept for the toasts and Bmob calls in the callbacks, which can run after the dialog has been
	 * dismissed.
	 */
	private Context mContext;
	/**
	 * Refers weakly to the most recent dialog built by createNewDialog. Each call replaces it.
	 */
	private static WeakReference<PirateNumberDialog> mDialog;

	public PirateNumberDialog(Context context) {
		super(context, R.style.mydialog);
		mContext = context;
		setContentView(R.layout.dialog_pirate_number);
		mEditText = (EditText) findViewById(R.id.dialog_pirate_number_edittext);
		mSubmitBtn = (Button) findViewById(R.id.dialog_pirate_number_sure);
		mCancelBtn = (ImageView) findViewById(R.id.dialog_pirate_number_cancel);
		
		String pirateNumber = AppPref.getInstance().getString("user_pirate_number", "");
		mEditText.setText(pirateNumber);
		mEditText.setSelection(pirateNumber.length());
		mSubmitBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		// Only the width is changed; for example, a 1080-pixel screen gives 864.
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		int width = ScreenUtil.getWidth(context);
		p.width = (int) (width * 0.8); // 宽度设置为屏幕的0.8
		getWindow().setAttributes(p); // 设置生效
	}

	public static PirateNumberDialog createNewDialog(Context context) {
		PirateNumberDialog dialog = new PirateNumberDialog(context);
		mDialog = new WeakReference<PirateNumberDialog>(dialog);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_pirate_number_cancel:
			dismiss();
			break;

		case R.id.dialog_pirate_number_sure:
			final String string = mEditText.getText().toString().trim();
			// Length is counted after trimming, so "  abc " has three characters and is refused.
			if (string.length() < 4) {
				ToastUtil.showToastLong(mContext, R.string.login_setting_pirate_number_tips);
			} else {
				UserObject user = BmobUser.getCurrentUser(mContext,
						UserObject.class);
				if (user != null) {
					UserDetailObject object = new UserDetailObject();
					object.objectWithRelatedObjectId(user.getObjectId(), new GetListener<UserDetailObject>() {

						@Override
						public void onSuccess(final UserDetailObject userDetailObject) {
							// A null detail object leads to no update and no toast.
							if (userDetailObject != null) {
								userDetailObject.setPirateNumber(string);
								
								userDetailObject.update(mContext, userDetailObject.getObjectId(), new UpdateListener() {
									
									@Override
									public void onSuccess() {
										// The cached object is replaced only after the server
										// update succeeds; a failed update leaves the cache as it
										// was.
										UserDetailObject.setUserDetailObject(userDetailObject);
									}
									
									@Override
									public void onFailure(int arg0, String arg1) {
										ToastUtil.showToastLong(mContext, R.string.request_service_fail);
									}
								});
							} 
						}
						
						@Override
						public void onFailure(int arg0, String arg1) {
							ToastUtil.showToastLong(mContext, R.string.request_service_fail);
						}
					});
				}
				// The dialog closes as soon as the request starts, without waiting for either
				// call; a failed call is told by a toast. If there is no current user, nothing is
				// saved.
				dismiss();
			}

			break;
		}
	}
}
