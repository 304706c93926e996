// Stands in for Aria 3.3's DownloadReceiver: the process's tasks and registered download listeners.
package com.arialyy.aria.core.download;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.arialyy.aria.core.inf.AbsEntity;
import com.arialyy.aria.core.inf.AbsNormalEntity;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;
import com.google.gson.Gson;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Aria 3.3's DownloadReceiver. The process keeps the tasks (by URL) and the registered
 * listeners; events reach each registered object through its generated {@code <Class>$$DownloadListenerProxy}
 * on the main thread; an activity's listener goes when the activity is destroyed, and all listeners and running
 * transfers go when a new application (a new process) starts Aria. The entities are kept in the app's files on
 * each event and read back by the new process.
 */
public class DownloadReceiver {
    static final Map<String, DownloadTask> TASKS = new LinkedHashMap<>();
    private static final Map<Object, AbsSchedulerListener<DownloadTask, AbsNormalEntity>> LISTENERS = new IdentityHashMap<>();
    private static Application watchedApp;
    static final int PRE = 0, TASK_PRE = 1, START = 2, RESUME = 3, RUNNING = 4, STOP = 5, CANCEL = 6, FAIL = 7, COMPLETE = 8;

    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
        attach();
    }

    @SuppressWarnings("unchecked")
    public void register() {
        Class<?> type = obj.getClass();
        AbsSchedulerListener<DownloadTask, AbsNormalEntity> listener;
        try {
            listener = (AbsSchedulerListener<DownloadTask, AbsNormalEntity>) Class.forName(
                    type.getName() + "$$DownloadListenerProxy", true, type.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Log.w("Aria", type.getName() + " has no download listener proxy");
            return;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        listener.setListener(obj);
        synchronized (LISTENERS) {
            LISTENERS.put(obj, listener);
        }
    }

    /** Aria starts with the app's context: a new application is a new process, whose entities are read back. */
    private static void attach() {
        Application app = ActivityThread.currentApplication();
        synchronized (LISTENERS) {
            if (app == null || app == watchedApp) return;
            // The last process's listeners and transfers are gone, its entities stay.
            LISTENERS.clear();
            synchronized (TASKS) {
                for (DownloadTask task : TASKS.values()) task.kill();
                TASKS.clear();
                watchedApp = app;
                File store = store();
                try {
                    DownloadEntity[] saved = store.isFile() ? new Gson().fromJson(new String(Files.readAllBytes(store.toPath()),
                            StandardCharsets.UTF_8), DownloadEntity[].class) : new DownloadEntity[0];
                    for (DownloadEntity entity : saved) {
                        int state = entity.getState();
                        if (state != AbsEntity.STATE_COMPLETE && state != AbsEntity.STATE_FAIL) entity.setState(AbsEntity.STATE_STOP);
                        TASKS.put(entity.getKey(), new DownloadTask(entity));
                    }
                } catch (IOException e) {
                    Log.w("Aria", "download records unreadable", e);
                }
            }
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityDestroyed(Activity activity) {
                    synchronized (LISTENERS) {
                        LISTENERS.remove(activity);
                    }
                }
                public void onActivityCreated(Activity a, Bundle b) { }
                public void onActivityStarted(Activity a) { }
                public void onActivityResumed(Activity a) { }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            });
        }
    }

    private static File store() {
        return new File(watchedApp.getFilesDir(), "aria_downloads.json");
    }

    /** All download entities (Aria 3.3 spells it "Totle"). */
    public List<AbsEntity> getTotleTaskList() {
        return new ArrayList<AbsEntity>(getSimpleTaskList());
    }

    public List<DownloadEntity> getSimpleTaskList() {
        return entities();
    }

    private static List<DownloadEntity> entities() {
        List<DownloadEntity> list = new ArrayList<>();
        synchronized (TASKS) {
            for (DownloadTask task : TASKS.values()) list.add(task.getEntity());
        }
        return list;
    }

    public DownloadEntity getDownloadEntity(String url) {
        synchronized (TASKS) {
            DownloadTask task = TASKS.get(url);
            return task == null ? null : task.getEntity();
        }
    }

    /** refreshInfo: the stand-in reads the file's size on every start anyway. */
    public FtpDownloadTarget loadFtp(String url, boolean refreshInfo) {
        DownloadEntity entity = getDownloadEntity(url);
        return new FtpDownloadTarget(entity != null ? entity : new DownloadEntity(url));
    }

    public FtpDownloadTarget loadFtp(DownloadEntity entity) {
        return new FtpDownloadTarget(entity);
    }

    static void post(final int event, final DownloadTask task) {
        synchronized (TASKS) {
            if (watchedApp != null) {
                try {
                    // This stub keeps the entities as JSON in the app's files, unlike Aria, which
                    // keeps them in its own database.
                    Files.write(store().toPath(), new Gson().toJson(entities()).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    Log.w("Aria", "download records not kept", e);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            List<AbsSchedulerListener<DownloadTask, AbsNormalEntity>> listeners;
            synchronized (LISTENERS) {
                listeners = new ArrayList<>(LISTENERS.values());
            }
            for (AbsSchedulerListener<DownloadTask, AbsNormalEntity> l : listeners) {
                switch (event) {
                    case PRE: l.onPre(task); break;
                    case TASK_PRE: l.onTaskPre(task); break;
                    case START: l.onTaskStart(task); break;
                    case RESUME: l.onTaskResume(task); break;
                    case RUNNING: l.onTaskRunning(task); break;
                    case STOP: l.onTaskStop(task); break;
                    case CANCEL: l.onTaskCancel(task); break;
                    case FAIL: l.onTaskFail(task); break;
                    default: l.onTaskComplete(task);
                }
            }
        });
    }
}
