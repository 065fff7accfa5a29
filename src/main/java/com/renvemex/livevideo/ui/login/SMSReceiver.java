/*
 * Reads incoming SMS broadcasts, joins the bodies of all PDUs in the broadcast into one text, and
 * passes the first run of 4 to 8 digits it finds to the listener given at construction.
 */
package com.renvemex.livevideo.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import cn.smssdk.SMSSDK;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：从收到的短信中取出验证码（4到8位连续数字），交给 VerifyCodeReadListener。
 * 注册为 "android.provider.Telephony.SMS_RECEIVED" 的动态广播（RegistSendCodeActivity）。
 */
public class SMSReceiver extends BroadcastReceiver {
	/**
	 * The lookarounds stop a match inside a longer number. In "code 123456789" nothing matches
	 * because the run has 9 digits, while "use 1234 or 56" yields "1234".
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	private SMSSDK.VerifyCodeReadListener listener;

	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		Object[] pdus = (Object[]) extras.get("pdus");
		if (pdus == null) {
			return;
		}
		String format = extras.getString("format");
		// 一条长短信可能分成几段 PDU，先拼起来再找验证码
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			// The "format" extra tells createFromPdu how to decode the raw bytes. PDUs that give
			// no message or no body are skipped.
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (sms != null && sms.getMessageBody() != null) {
				body.append(sms.getMessageBody());
			}
		}
		Matcher m = CODE.matcher(body);
		// Only the first match is reported. With no match the listener is not called.
		if (m.find()) {
			listener.onReadVerifyCode(m.group());
		}
	}
}
