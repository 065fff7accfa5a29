/*
 * Edits a profile field of the signed-in user, and the only type handled is the nickname. The
 * "type" intent extra picks the mode and defaults to the name change, and the inherited title
 * views show the matching title and a save button. Saving fetches the user's detail object by
 * UserManager.getUserId(), sets the new nickname, and updates it. Only after the update succeeds
 * are the local "user_nickname" preference and the screen's result settled.
 */
package com.renvemex.livevideo.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.renvemex.component.activity.BaseFragmentActivity;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

// Screen where the user edits a profile field.
public class EditProfileActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "EditProfileActivity";

	public static final int TYPE_CHANGE_NAME = 1;

	private TextView mBackBtn;
	/** Type */
	private int type;

	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		initView();
		initUI();
	}

	private void initUI() {
		type = getIntent().getIntExtra("type", TYPE_CHANGE_NAME);

		switch (type) {
		case TYPE_CHANGE_NAME:
			tvTitle.setText(R.string.change_name);
			tvRight.setText(R.string.save);
			etContent.setHint(getResources().getString(R.string.please_input_nickname));
			// Pre-fills the field with the locally stored nickname, or an empty string if none has
			// been saved.
			String name = pf.getString("user_nickname", "");
			etContent.setText(name);
			etContent.setSelection(name.length()); // move cursor to the end of string
			break;

		default:
			break;
		}
	}

	private void initView() {
		etContent = (EditText) findViewById(R.id.et_content);

		tvRight.setOnClickListener(this);
		tvRight.setVisibility(View.VISIBLE);

		mBackBtn = (TextView) findViewById(R.id.common_title_bar_back_img);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_bar_back_img:
			finish();
			break;
		// The right-hand title button saves, and the left one closes without saving.
		case R.id.common_title_bar_back_right:
			doSave();
			break;
		default:
			break;
		}
	}

	private void doSave() {
		switch (type) {
		case TYPE_CHANGE_NAME:
			final String sNickname = etContent.getText().toString();
			// An empty nickname stops the save before any request is made.
			if (Utils.isEmpty(sNickname)) {
				showToast(R.string.please_input_nickname);
				return;
			}
			// Every callback path below dismisses this dialog, whether the fetch or the update
			// fails or succeeds.
			showLoadingDialog(R.string.please_wait);

			UserDetailObject mUser = new UserDetailObject();
			mUser.objectWithRelatedObjectIdWithoutCache(UserManager.getUserId(),
					new GetListener<UserDetailObject>() {
						@Override
						public void onFailure(int arg0, String arg1) {
							dismissLoadingDialog();
							showToast(R.string.request_service_fail);
						}

						@Override
						public void onSuccess(UserDetailObject personuser) {
							personuser.setNickName(sNickname);
							personuser.update(EditProfileActivity.this,
									new UpdateListener() {
										@Override
										public void onSuccess() {
											dismissLoadingDialog();
											// The preference is written only after the update
											// succeeds, so a failed save leaves the old local
											// nickname in place.
											pf.putString(
													"user_nickname",
													sNickname);
											showToast(getString(R.string.save)+getString(R.string.success));
											finish();
										}

										@Override
										public void onFailure(int arg0,
												String arg1) {
											dismissLoadingDialog();
											LogUtil.Log(TAG, "onFailure arg1="
													+ arg1);
											showToast(R.string.request_service_fail);
										}
									});
						}
					});
			break;
		default:
			break;
		}
	}

}
