// Stand-in for SMSSDK's OnSendMessageHandler: asked before a verification code is sent; true stops
// the sending (the request then ends with a UserInterruptException).
package cn.smssdk;

public interface OnSendMessageHandler {
	boolean onSendMessage(String country, String phone);
}
