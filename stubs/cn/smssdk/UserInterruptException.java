// Stand-in for SMSSDK's UserInterruptException: the error data of a code request that the app's
// OnSendMessageHandler stopped.
package cn.smssdk;

public class UserInterruptException extends Exception {
	private static final long serialVersionUID = 1L;
}
