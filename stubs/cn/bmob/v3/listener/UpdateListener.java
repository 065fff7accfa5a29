// Stand-in for the Bmob SDK's UpdateListener: the answer of BmobObject.update, on the main thread.
package cn.bmob.v3.listener;

public abstract class UpdateListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
