// Stand-in for the Bmob SDK's BmobQuery: conditions sent to the stub server, which answers the matching rows
// of the table named after T (taken from the listener's type argument when no class is given).
// Without setLimit the server answers 10 rows. Sub-queries given to or/and lend only their conditions.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BmobQuery<T> {

	/**
	 * This stub has only IGNORE_CACHE, while the Bmob SDK's CachePolicy also offers cache-based
	 * policies such as CACHE_ELSE_NETWORK.
	 */
	public enum CachePolicy {
		IGNORE_CACHE
	}

	Class<?> type;
	final JsonObject where = new JsonObject();
	private Integer limit;
	private Integer skip;
	private String order;

	public BmobQuery() {
	}

	public void addWhereEqualTo(String key, Object value) {
		where.add(key, StubClient.GSON.toJsonTree(value));
	}

	public void addWhereContainedIn(String key, Collection<?> values) {
		operator(key, "$in", StubClient.GSON.toJsonTree(values));
	}

	public void addWhereContains(String key, String value) {
		operator(key, "$contains", StubClient.GSON.toJsonTree(value));
	}

	public void addWhereDoesNotExists(String key) {
		operator(key, "$exists", StubClient.GSON.toJsonTree(false));
	}

	public void addWhereGreaterThan(String key, Object value) {
		operator(key, "$gt", StubClient.GSON.toJsonTree(value));
	}

	public void addWhereGreaterThanOrEqualTo(String key, Object value) {
		operator(key, "$gte", StubClient.GSON.toJsonTree(value));
	}

	public void addWhereLessThanOrEqualTo(String key, Object value) {
		operator(key, "$lte", StubClient.GSON.toJsonTree(value));
	}

	/** Rows of T that are members of the relation column key of the owner row. */
	public void addWhereRelatedTo(String key, BmobPointer owner) {
		JsonObject related = new JsonObject();
		related.add("object", StubClient.GSON.toJsonTree(owner));
		related.addProperty("key", key);
		where.add("$relatedTo", related);
	}

	private void operator(String key, String op, JsonElement value) {
		JsonElement ops = where.get(key);
		if (ops == null || !ops.isJsonObject()) {
			ops = new JsonObject();
			where.add(key, ops);
		}
		ops.getAsJsonObject().add(op, value);
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	/** "createdAt" oldest first, "-createdAt" newest first. */
	public void order(String order) {
		this.order = order;
	}

	public void or(List<BmobQuery<T>> queries) {
		where.add("$or", wheres(queries));
	}

	public void and(List<BmobQuery<T>> queries) {
		where.add("$and", wheres(queries));
	}

	private JsonArray wheres(List<BmobQuery<T>> queries) {
		JsonArray list = new JsonArray();
		for (BmobQuery<T> q : queries) {
			list.add(q.where.deepCopy());
		}
		return list;
	}

	/** There is no client cache: every query asks the server. */
	public void setCachePolicy(CachePolicy policy) {
	}

	public void findObjects(Context context, final FindListener<T> listener) {
		final Class<?> c = type != null ? type : StubClient.typeArgument(listener, FindListener.class);
		final JsonObject body = body();
		StubClient.background(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					if (c == null) {
						throw new StubClient.Failure(9015, "unknown table");
					}
					final List<T> list = new ArrayList<T>();
					JsonArray results = StubClient.call("POST", "/query/" + StubClient.tableOf(c), body)
							.getAsJsonArray("results");
					for (JsonElement row : results) {
						list.add((T) StubClient.fromRow(c, row.getAsJsonObject()));
					}
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onSuccess(list);
						}
					});
				} catch (final StubClient.Failure f) {
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onError(f.code, f.getMessage());
						}
					});
				}
			}
		});
	}

	/** The row objectId of T's table; an unknown id fails with code 101. */
	public void getObject(Context context, final String objectId, final GetListener<T> listener) {
		final Class<?> c = type != null ? type : StubClient.typeArgument(listener, GetListener.class);
		StubClient.background(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					if (c == null) {
						throw new StubClient.Failure(9015, "unknown table");
					}
					if (objectId == null || objectId.isEmpty()) {
						throw new StubClient.Failure(101, "object not found for " + objectId);
					}
					final T object = (T) StubClient.fromRow(c,
							StubClient.call("GET", "/classes/" + StubClient.tableOf(c) + "/" + objectId, null));
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onSuccess(object);
						}
					});
				} catch (final StubClient.Failure f) {
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onFailure(f.code, f.getMessage());
						}
					});
				}
			}
		});
	}

	public void count(Context context, Class<T> c, final CountListener listener) {
		final String path = "/query/" + StubClient.tableOf(c);
		final JsonObject body = body();
		body.addProperty("count", true);
		StubClient.background(new Runnable() {
			public void run() {
				try {
					final int count = StubClient.call("POST", path, body).get("count").getAsInt();
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onSuccess(count);
						}
					});
				} catch (final StubClient.Failure f) {
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onFailure(f.code, f.getMessage());
						}
					});
				}
			}
		});
	}

	private JsonObject body() {
		JsonObject body = new JsonObject();
		body.add("where", where.deepCopy());
		if (limit != null) {
			body.addProperty("limit", limit);
		}
		if (skip != null) {
			body.addProperty("skip", skip);
		}
		if (order != null) {
			body.addProperty("order", order);
		}
		return body;
	}
}
