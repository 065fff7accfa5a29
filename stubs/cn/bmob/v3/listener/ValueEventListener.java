// Stand-in for the Bmob SDK's ValueEventListener: the events of BmobRealTimeData, on the main thread.
package cn.bmob.v3.listener;

import org.json.JSONObject;

public abstract class ValueEventListener {
	public abstract void onDataChange(JSONObject data);

	public abstract void onConnectCompleted();
}
