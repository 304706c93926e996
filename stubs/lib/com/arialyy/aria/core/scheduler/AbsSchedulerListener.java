// Stands in for Aria 3.3's AbsSchedulerListener, the base of the generated $$DownloadListenerProxy classes.
package com.arialyy.aria.core.scheduler;

public abstract class AbsSchedulerListener<TASK, RE> {
    public void onPre(TASK task) { }
    public void onTaskPre(TASK task) { }
    public void onTaskStart(TASK task) { }
    public void onTaskResume(TASK task) { }
    public void onTaskStop(TASK task) { }
    public void onTaskCancel(TASK task) { }
    public void onTaskFail(TASK task) { }
    public void onTaskComplete(TASK task) { }
    public void onTaskRunning(TASK task) { }
    public void setListener(Object obj) { }
}
