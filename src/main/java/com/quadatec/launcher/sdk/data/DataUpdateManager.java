/*
 * Runs HTTP requests later through a shared pool of scheduler threads, either once after one
 * second or repeatedly after ten seconds. Each request and callback is wrapped in an
 * UpdateRunnable whose id keys the returned future, so callers can pass that id to cancel. A run
 * only hands the request to HttpManager.enqueue, so the callback fires on whatever thread
 * HttpManager uses. stop shuts the whole pool down for every caller of the singleton.
 */
package com.quadatec.launcher.sdk.data;

import android.content.Context;
import android.util.SparseArray;

import com.quadatec.launcher.sdk.http.HttpCallback;
import com.quadatec.launcher.sdk.http.HttpManager;
import com.quadatec.launcher.sdk.http.HttpRequest;
import com.quadatec.launcher.sdk.logger.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 自动刷新数据的管理器
 *
 */
public class DataUpdateManager {
    private static final String TAG = "DataUpdateManager";
    public static final String MODEL = "update";
    private static final long MIN_UPDATE_PERIOD = 5 * 60 * 1000L;
    private static DataUpdateManager sInstance;
    /**
     * Maps runnable ids to their futures; only cancel removes entries, so finished one-shot tasks
     * stay here.
     */
    private SparseArray<ScheduledFuture> futureSparseArray = new SparseArray<>();
    private Context mContext;

    private ScheduledExecutorService mScheduledExecutor = null;

    private DataUpdateManager() {
        // Five core threads are shared by all one-shot and periodic tasks.
        mScheduledExecutor = Executors.newScheduledThreadPool(5);
    }

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static DataUpdateManager getInstance() {
        if (null == sInstance) {
            sInstance = new DataUpdateManager();
        }
        return sInstance;
    }

    public int update(HttpRequest request, HttpCallback callback) {
        if (request == null || callback == null) {
            throw new RuntimeException("request or callback cannot be null");
        }
        UpdateRunnable runnable = new UpdateRunnable(request, callback);
        // Runs once, 1000 ms after scheduling.
        ScheduledFuture future = mScheduledExecutor.schedule(runnable, 1000, TimeUnit.MILLISECONDS);
        int id = runnable.getId();
        futureSparseArray.put(id, future);
        Logger.getLogger(TAG, MODEL).d("update: " + id);
        return id;
    }

    /**
     * 周期性的执行
     * @param period 时间间隔，单位ms
     */
    public int autoUpdate(HttpRequest request, HttpCallback callback, long period) {
        if (request == null || callback == null) {
            throw new RuntimeException("request or callback cannot be null");
        }
        Logger.getLogger(TAG, MODEL).d(request.getTag());

        UpdateRunnable runnable = new UpdateRunnable(request, callback);
        // First run comes after 10000 ms, then every period ms; a period of zero or less makes
        // scheduleAtFixedRate throw IllegalArgumentException.
        ScheduledFuture future = mScheduledExecutor.scheduleAtFixedRate(runnable, 10000, period, TimeUnit.MILLISECONDS);
        int id = runnable.getId();
        futureSparseArray.put(id, future);
        Logger.getLogger(TAG, MODEL).d("autoUpdate: " + id);
        return id;
    }

    /**
     * Unknown or already cancelled ids only log and return; otherwise the future is cancelled,
     * interrupting a run in progress, and its entry is dropped.
     */
    public void cancel(int id) {
        Logger.getLogger(TAG, MODEL).d("cancel: " + id);
        ScheduledFuture future = futureSparseArray.get(id);
        if (future == null || future.isCancelled()) {
            Logger.getLogger(TAG, MODEL).d("already canceled");
            return;
        }
        future.cancel(true);
        futureSparseArray.remove(id);
    }

    static class UpdateRunnable implements Runnable {

        /**
         * Shared by every runnable and starting at 1, so ids go 1, 2, 3 in creation order.
         */
        private static int sCount = 1;
        private final int id;

        HttpRequest request;
        HttpCallback callback;

        public UpdateRunnable(HttpRequest request, HttpCallback callback) {
            id = sCount++;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpManager.enqueue(request, callback);
        }

        public int getId() {
            return id;
        }
    }

    /**
     * shutdownNow interrupts running tasks and drops pending ones; the pool then rejects any later
     * update or autoUpdate call.
     */
    public void stop() {
        Logger.getLogger(TAG, MODEL).d("stop");
        mScheduledExecutor.shutdownNow();
    }
}
