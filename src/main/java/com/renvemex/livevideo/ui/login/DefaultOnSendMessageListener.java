/*
 * Implements the SMS send hook by returning false for every country and phone.
 */
package com.renvemex.livevideo.ui.login;

import cn.smssdk.OnSendMessageHandler;

public class DefaultOnSendMessageListener implements OnSendMessageHandler {
	@Override
	public boolean onSendMessage(String country, String phone) {
		return false;
	}
}
