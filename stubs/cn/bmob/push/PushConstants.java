// Stand-in for the Bmob push SDK's PushConstants: the broadcast action and extra of a pushed message
// (the JSON text of the message), sent by BmobPush to the app's MyPushMessageReceiver.
package cn.bmob.push;

public class PushConstants {
	public static final String ACTION_MESSAGE = "cn.bmob.push.action.MESSAGE";
	public static final String EXTRA_PUSH_MESSAGE_STRING = "msg";
}
