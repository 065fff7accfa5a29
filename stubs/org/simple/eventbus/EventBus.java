// Stand-in for AndroidEventBus's EventBus: objects register their @Subcriber methods (found on the
// class and its superclasses, private ones too); post(event, tag) delivers the event later on the
// main looper to every registered method with that tag whose parameter type takes the event.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

	private static final EventBus DEFAULT = new EventBus();

	/** One registered object and its subscriber methods. */
	private static class Registration {
		final Object subscriber;
		final List<Method> methods;

		Registration(Object subscriber, List<Method> methods) {
			this.subscriber = subscriber;
			this.methods = methods;
		}
	}

	private final List<Registration> registrations = new ArrayList<Registration>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	/** Registering an object that is already registered changes nothing. */
	public void register(Object subscriber) {
		synchronized (registrations) {
			if (indexOf(subscriber) >= 0) {
				return;
			}
			registrations.add(new Registration(subscriber, findMethods(subscriber.getClass())));
		}
	}

	/** Unregistering an object that is not registered changes nothing. */
	public void unregister(Object subscriber) {
		synchronized (registrations) {
			int i = indexOf(subscriber);
			if (i >= 0) {
				registrations.remove(i);
			}
		}
	}

	/**
	 * Queues the event on the main looper; it reaches the methods registered with this tag at the
	 * time it is delivered.
	 */
	public void post(final Object event, final String tag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				deliver(event, tag);
			}
		});
	}

	private void deliver(Object event, String tag) {
		List<Object> targets = new ArrayList<Object>();
		List<Method> calls = new ArrayList<Method>();
		synchronized (registrations) {
			for (Registration r : registrations) {
				for (Method m : r.methods) {
					if (m.getAnnotation(Subcriber.class).tag().equals(tag)
							&& boxed(m.getParameterTypes()[0]).isInstance(event)) {
						targets.add(r.subscriber);
						calls.add(m);
					}
				}
			}
		}
		for (int i = 0; i < calls.size(); i++) {
			try {
				calls.get(i).invoke(targets.get(i), event);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private int indexOf(Object subscriber) {
		for (int i = 0; i < registrations.size(); i++) {
			if (registrations.get(i).subscriber == subscriber) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The one-parameter @Subcriber methods of the class and its superclasses (up to the platform's
	 * classes).
	 */
	private static List<Method> findMethods(Class<?> type) {
		List<Method> found = new ArrayList<Method>();
		for (Class<?> c = type; c != null && !c.getName().startsWith("java.")
				&& !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getAnnotation(Subcriber.class) == null || m.getParameterTypes().length != 1) {
					continue;
				}
				m.setAccessible(true);
				found.add(m);
			}
		}
		return found;
	}

	private static Class<?> boxed(Class<?> type) {
		// The app's subscribers take int and boolean among the primitives.
		if (type == int.class) {
			return Integer.class;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		return type;
	}
}
