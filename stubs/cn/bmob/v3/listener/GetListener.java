// Stand-in for the Bmob SDK's GetListener: the answer of BmobQuery.getObject, on the main thread (the app also uses it for its own values).
package cn.bmob.v3.listener;

public abstract class GetListener<T> {
	public abstract void onSuccess(T object);

	public abstract void onFailure(int code, String msg);
}
