// Stand-in for the Baidu location SDK's LocationClient (a device, not rebuilt): while started, requestLocation()
// runs LocateTask -> Locator.locate() on a worker thread, which reads the fix from Android's LocationManager and Geocoder; each
// fix reaches the registered listeners on the main thread, and with a scan span of 1000 ms or more the next
// fix follows after that span until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class LocationClient {
    final Context context;
    LocationClientOption option = new LocationClientOption();

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Locator locator;
    private final ScheduledThreadPoolExecutor worker;
    private ScheduledFuture<?> pending;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
        locator = new Locator(this);
        worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "LocationClient");
                thread.setDaemon(true);
                return thread;
            }
        });
        worker.setKeepAliveTime(10, TimeUnit.SECONDS);
        worker.allowCoreThreadTimeOut(true);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            LocationSwitch.on();
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            LocationSwitch.off();
            if (pending != null) {
                pending.cancel(false);
                pending = null;
            }
        }
    }

    public synchronized void requestLocation() {
        if (started) {
            schedule(0);
        }
    }

    private synchronized void schedule(long delayMs) {
        if (pending != null) {
            pending.cancel(false);
        }
        pending = worker.schedule(new LocateTask(locator), delayMs, TimeUnit.MILLISECONDS);
    }

    /** From Locator on the worker thread. */
    void deliver(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LocationClient.this) {
                    if (!started) {
                        return;
                    }
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
                synchronized (LocationClient.this) {
                    if (started && option.scanSpan >= 1000) {
                        schedule(option.scanSpan);
                    }
                }
            }
        });
    }
}
