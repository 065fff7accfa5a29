// Stand-in for SMSSDK's EventHandler: registered with SMSSDK.registerEventHandler, it is told the
// outcome of every SMSSDK request (event = EVENT_*, result = RESULT_COMPLETE or an error with a
// Throwable as data).
package cn.smssdk;

public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
