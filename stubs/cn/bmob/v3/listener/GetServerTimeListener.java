// Stand-in for the Bmob SDK's GetServerTimeListener: the answer of Bmob.getServerTime (seconds), on the main thread.
package cn.bmob.v3.listener;

public abstract class GetServerTimeListener {
	public abstract void onSuccess(long time);

	public abstract void onFailure(int code, String msg);
}
