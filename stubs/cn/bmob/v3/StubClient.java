// Part of the stand-in for the Bmob SDK (no class of that name in the real SDK): the HTTP/JSON calls to the
// stub server (system property "livevideo.server", default http://127.0.0.1:8090), the mapping between beans
// and rows (columns = the bean's non-static, non-transient fields below BmobObject), and the delivery of
// every callback on the main thread.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.datatype.BmobRelation;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubClient {

	public static final Gson GSON = new Gson();
	/** Error code reported when the stub server cannot be reached. */
	public static final int NETWORK_ERROR = 9016;

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "bmob-stub");
			t.setDaemon(true);
			return t;
		}
	});

	static Context appContext;

	private StubClient() {
	}

	/** A failed call: the server's error code and message. */
	public static class Failure extends Exception {
		public final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static String server() {
		return System.getProperty("livevideo.server", "http://127.0.0.1:8090");
	}

	/** Runs a call off the caller's thread (calls come from any thread, one after the other). */
	public static void background(Runnable r) {
		WORKER.execute(r);
	}

	/** Delivers a callback on the main thread. */
	public static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static Context context(Context given) {
		if (given != null) {
			return given.getApplicationContext() != null ? given.getApplicationContext() : given;
		}
		return appContext;
	}

	public static SharedPreferences prefs(Context given) {
		return context(given).getSharedPreferences("bmob_stub", Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------ HTTP

	public static JsonObject call(String method, String path, JsonElement body) throws Failure {
		byte[] bytes = body == null ? null : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
		byte[] answer = exchange(method, path, bytes, "application/json; charset=utf-8");
		return JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public static byte[] exchange(String method, String path, byte[] body, String type) throws Failure {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(server() + path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			byte[] answer = readAll(in);
			if (status >= 400) {
				JsonObject error;
				try {
					error = JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
				} catch (RuntimeException e) {
					throw new Failure(status, "HTTP " + status);
				}
				throw new Failure(error.has("code") ? error.get("code").getAsInt() : status,
						error.has("error") ? error.get("error").getAsString() : "HTTP " + status);
			}
			return answer;
		} catch (IOException e) {
			throw new Failure(NETWORK_ERROR, "network error: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// ------------------------------------------------------------ beans and rows

	public static String tableOf(Class<?> c) {
		if (BmobUser.class.isAssignableFrom(c)) {
			return "_User";
		}
		if (BmobInstallation.class.isAssignableFrom(c)) {
			return "_Installation";
		}
		return c.getSimpleName();
	}

	public static String tableOf(BmobObject o) {
		return o.tableName != null ? o.tableName : tableOf(o.getClass());
	}

	/** The bean's column fields: declared non-static, non-transient fields of the classes below BmobObject. */
	private static List<Field> columns(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (; c != null && c != BmobObject.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	/** The values to write: nulls are left out, a relation sends its add/remove operations, a field holding
	 *  another bean is a local cache and stays on the device, pending increments are sent as server-side adds. */
	static JsonObject toRow(BmobObject o) {
		JsonObject row = new JsonObject();
		try {
			for (Field f : columns(o.getClass())) {
				Object v = f.get(o);
				if (v == null || v instanceof BmobObject) {
					continue;
				}
				if (v instanceof BmobRelation) {
					JsonObject op = GSON.toJsonTree(v).getAsJsonObject();
					op.addProperty("__op", "Relation");
					row.add(f.getName(), op);
				} else {
					row.add(f.getName(), GSON.toJsonTree(v, f.getGenericType()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (Map.Entry<String, Number> inc : o.increments.entrySet()) {
			JsonObject op = new JsonObject();
			op.addProperty("__op", "Increment");
			op.addProperty("amount", inc.getValue());
			row.add(inc.getKey(), op);
		}
		return row;
	}

	/** Fills the bean's fields from a row (by field name); relation and bean fields are not read back. */
	static void fill(BmobObject o, JsonObject row) {
		for (Field f : columns(o.getClass())) {
			JsonElement v = row.get(f.getName());
			if (v == null || v.isJsonNull() || BmobRelation.class.isAssignableFrom(f.getType())
					|| BmobObject.class.isAssignableFrom(f.getType())) {
				continue;
			}
			try {
				f.set(o, GSON.fromJson(v, f.getGenericType()));
			} catch (RuntimeException e) {
				// a stored value of another type leaves the field as it is
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		o.objectId = text(row, "objectId", o.objectId);
		o.createdAt = text(row, "createdAt", o.createdAt);
		o.updatedAt = text(row, "updatedAt", o.updatedAt);
	}

	private static String text(JsonObject row, String key, String def) {
		return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : def;
	}

	static <T> T fromRow(Class<T> c, JsonObject row) {
		try {
			Constructor<T> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			T bean = k.newInstance();
			fill((BmobObject) bean, row);
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot make a " + c.getName(), e);
		}
	}

	/** The type argument T of an anonymous FindListener<T> / GetListener<T>. */
	static Class<?> typeArgument(Object listener, Class<?> listenerType) {
		for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == listenerType) {
				Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					return (Class<?>) arg;
				}
				if (arg instanceof ParameterizedType) {
					return (Class<?>) ((ParameterizedType) arg).getRawType();
				}
			}
		}
		return null;
	}
}
