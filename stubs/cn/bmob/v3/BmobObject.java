// Stand-in for the Bmob SDK's BmobObject: a row of the table named after the bean's class, kept by the stub
// server. Columns are the bean's fields by name; objectId and createdAt ("yyyy-MM-dd HH:mm:ss") come from
// the server. Calls may come from any thread; listeners are called on the main thread.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class BmobObject implements Serializable {

	private static final long serialVersionUID = 1L;

	String objectId;
	String createdAt;
	String updatedAt;
	String tableName;
	/** increments waiting for the next update (column -> amount) */
	final LinkedHashMap<String, Number> increments = new LinkedHashMap<String, Number>();

	public BmobObject() {
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void save(Context context) {
		save(context, null);
	}

	/** Creates the row; getObjectId() and getCreatedAt() are set before onSuccess. */
	public void save(Context context, final SaveListener listener) {
		final String table = StubClient.tableOf(this);
		final JsonObject row = StubClient.toRow(this);
		StubClient.background(new Runnable() {
			public void run() {
				try {
					JsonObject answer = StubClient.call("POST", "/classes/" + table, row);
					StubClient.fill(BmobObject.this, answer);
					if (listener != null) {
						StubClient.onMain(new Runnable() {
							public void run() {
								listener.onSuccess();
							}
						});
					}
				} catch (StubClient.Failure f) {
					saveFailed(listener, f);
				}
			}
		});
	}

	/** Creates a row for each object of the list; one callback for the whole batch. */
	public void insertBatch(Context context, final List<BmobObject> objects, final SaveListener listener) {
		final JsonObject body = new JsonObject();
		JsonArray requests = new JsonArray();
		for (BmobObject o : objects) {
			JsonObject request = new JsonObject();
			request.addProperty("method", "POST");
			request.addProperty("table", StubClient.tableOf(o));
			request.add("body", StubClient.toRow(o));
			requests.add(request);
		}
		body.add("requests", requests);
		StubClient.background(new Runnable() {
			public void run() {
				try {
					JsonArray results = StubClient.call("POST", "/batch", body).getAsJsonArray("results");
					for (int i = 0; i < results.size(); i++) {
						StubClient.fill(objects.get(i), results.get(i).getAsJsonObject());
					}
					if (listener != null) {
						StubClient.onMain(new Runnable() {
							public void run() {
								listener.onSuccess();
							}
						});
					}
				} catch (StubClient.Failure f) {
					saveFailed(listener, f);
				}
			}
		});
	}

	private static void saveFailed(final SaveListener listener, final StubClient.Failure f) {
		if (listener != null) {
			StubClient.onMain(new Runnable() {
				public void run() {
					listener.onFailure(f.code, f.getMessage());
				}
			});
		}
	}

	public void update(Context context) {
		update(context, objectId, null);
	}

	public void update(Context context, UpdateListener listener) {
		update(context, objectId, listener);
	}

	/** Writes the object's non-null fields to row objectId; increment() columns are added on the server and
	 *  a relation adds to / removes from the stored relation. */
	public void update(Context context, final String objectId, final UpdateListener listener) {
		final String table = StubClient.tableOf(this);
		final JsonObject row = StubClient.toRow(this);
		increments.clear();
		StubClient.background(new Runnable() {
			public void run() {
				try {
					if (objectId == null || objectId.isEmpty()) {
						throw new StubClient.Failure(104, "objectId is null");
					}
					JsonObject answer = StubClient.call("PUT", "/classes/" + table + "/" + objectId, row);
					updatedAt = answer.get("updatedAt").getAsString();
					if (listener != null) {
						StubClient.onMain(new Runnable() {
							public void run() {
								listener.onSuccess();
							}
						});
					}
				} catch (final StubClient.Failure f) {
					if (listener != null) {
						StubClient.onMain(new Runnable() {
							public void run() {
								listener.onFailure(f.code, f.getMessage());
							}
						});
					}
				}
			}
		});
	}

	public void increment(String key) {
		increment(key, 1);
	}

	/** The next update adds amount to the column on the server (amounts for one column add up). */
	public void increment(String key, Number amount) {
		Number before = increments.get(key);
		increments.put(key, before == null ? amount : (Number) (before.longValue() + amount.longValue()));
	}

	public void delete(Context context) {
		final String path = "/classes/" + StubClient.tableOf(this) + "/" + objectId;
		StubClient.background(new Runnable() {
			public void run() {
				try {
					StubClient.call("DELETE", path, null);
				} catch (StubClient.Failure f) {
					// no listener to tell
				}
			}
		});
	}

	/** Deletes every listed row; one callback for the batch (failure if any row was not deleted). */
	public void deleteBatch(Context context, List<BmobObject> objects, final DeleteListener listener) {
		final JsonObject body = new JsonObject();
		JsonArray requests = new JsonArray();
		for (BmobObject o : objects) {
			JsonObject request = new JsonObject();
			request.addProperty("method", "DELETE");
			request.addProperty("table", StubClient.tableOf(o));
			request.addProperty("objectId", o.getObjectId());
			requests.add(request);
		}
		body.add("requests", requests);
		StubClient.background(new Runnable() {
			public void run() {
				try {
					for (JsonElement result : StubClient.call("POST", "/batch", body).getAsJsonArray("results")) {
						JsonObject r = result.getAsJsonObject();
						if (r.has("code")) {
							throw new StubClient.Failure(r.get("code").getAsInt(), r.get("error").getAsString());
						}
					}
					if (listener != null) {
						StubClient.onMain(new Runnable() {
							public void run() {
								listener.onSuccess();
							}
						});
					}
				} catch (final StubClient.Failure f) {
					if (listener != null) {
						StubClient.onMain(new Runnable() {
							public void run() {
								listener.onFailure(f.code, f.getMessage());
							}
						});
					}
				}
			}
		});
	}
}
