/*
 * Tests UserDataModel login and logout against the seeded backend. The checks read the current
 * Bmob user, UserManager and the "user_name" preference. A second test logs in, clears the cached
 * detail object through UserObject, and then updates the user's device token. A third checks that
 * token lookups for unregistered numbers answer with null or an empty list. listener() and await()
 * turn the asynchronous SaveListener callback into a code: -1 while waiting, 0 for success, or the
 * failure code.
 */
package com.renvemex.livevideo.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;

@RunWith(AppTestRunner.class)
public class UserDataModelTest {

	@Test
	public void loginKeepsTheAccountAndARefusedLoginAfterLogoutLeavesItLoggedOut() throws Exception {
		String phone = LoginPhoneTest.newPhone();
		Cloud.user(phone, "secret1", "nick");
		final int[] code = new int[1];
		UserDataModel.getInstance().login(phone, "secret1", listener(code));
		assertEquals(0, await(code));
		String userId = BmobUser.getCurrentUser(RuntimeEnvironment.getApplication(), UserObject.class).getObjectId();
		// A successful login stores the Bmob user's object id in UserManager and the phone in
		// "user_name".
		assertEquals(userId, UserManager.getUserId());
		assertEquals(phone, AppPref.getInstance().getString("user_name", ""));
		assertTrue(UserManager.getIsLogin());

		UserDataModel.getInstance().logout();
		// A failed login after logout must not restore the earlier session. The user id and name
		// stay empty, and isLogin stays false.
		UserDataModel.getInstance().login(phone, "secret2", listener(code));
		assertNotEquals(0, await(code));
		assertFalse(UserManager.getIsLogin());
		assertEquals("", UserManager.getUserId());
		assertEquals("", AppPref.getInstance().getString("user_name", ""));
	}

	@Test
	public void aRecordIsReadAndTheUserUpdatedBeforeAnyDetailIsLoaded() throws Exception {
		String phone = LoginPhoneTest.newPhone();
		UserDetailObject detail = Cloud.user(phone, "secret1", "nick");
		assertEquals("nick", Cloud.detail(detail.getRelateUserId()).getNickName());

		final int[] code = new int[1];
		UserDataModel.getInstance().login(phone, "secret1", listener(code));
		assertEquals(0, await(code));
		// Clearing the cached detail object makes the update below run with no detail loaded.
		UserObject.setS_userDetailObject(null);
		UserObject user = BmobUser.getCurrentUser(RuntimeEnvironment.getApplication(), UserObject.class);
		user.setDeviceToken("token-" + phone);
		Got<Void> updated = new Got<Void>();
		user.update(updated.update());
		updated.ok();
	}

	@Test
	public void tokenLookupsOfUnknownNumbersAnswer() throws Exception {
		Got<String> one = new Got<String>();
		UserObject.tokenOfPhoneNumber(LoginPhoneTest.newPhone(), one.get());
		// An unregistered number gives a null token, not a failure.
		assertNull(one.ok());
		Got<List<String>> many = new Got<List<String>>();
		UserObject.tokenOfPhoneNumberWithArray(Arrays.asList(LoginPhoneTest.newPhone()), many.get());
		assertTrue(many.ok().isEmpty());
	}

	/** code[0] becomes 0 on success, the error code on failure. */
	private static SaveListener listener(final int[] code) {
		// Each call resets the slot to -1, so await waits for this login's answer and not for a
		// value left by the previous call. A failure that reports -1 itself would look unanswered.
		code[0] = -1;
		return new SaveListener() {
			public void onSuccess() {
				code[0] = 0;
			}

			public void onFailure(int c, String msg) {
				code[0] = c;
			}
		};
	}

	private static int await(final int[] code) throws Exception {
		Ui.waitFor("an answer", new Callable<Boolean>() {
			public Boolean call() {
				return code[0] != -1;
			}
		});
		return code[0];
	}
}
