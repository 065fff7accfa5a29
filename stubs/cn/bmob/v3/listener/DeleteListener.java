// Stand-in for the Bmob SDK's DeleteListener: the answer of BmobObject.deleteBatch, on the main thread.
package cn.bmob.v3.listener;

public abstract class DeleteListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
