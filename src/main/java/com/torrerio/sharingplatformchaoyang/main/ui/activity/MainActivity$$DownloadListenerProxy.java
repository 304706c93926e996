/*
 * Forwards download-scheduler callbacks for DownloadTask to the matching handler methods on a
 * MainActivity. setListener must run before any callback, because each callback calls through the
 * stored activity. Each callback looks up a set of task keys under its own style name in
 * keyMapping. When no set exists for that style, the task is forwarded; when one exists, only
 * tasks whose getKey() is in the set are forwarded.
 */
package com.torrerio.sharingplatformchaoyang.main.ui.activity;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.inf.AbsNormalEntity;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every onX override follows the same pattern, but the style strings differ from callback to
 * callback: "running" and "taskStop" on one side, "onTaskPre" and "onPre" on the other. A key
 * filter must be registered under exactly the string that callback reads.
 */
public final class MainActivity$$DownloadListenerProxy extends AbsSchedulerListener<DownloadTask, AbsNormalEntity> {

  /**
   * Receives every forwarded event; it stays null until setListener runs.
   */
  private MainActivity obj;

  /**
   * key：注解方法的风格
   * value：对应风格下的url
   */
  private Map<String, Set<String>> keyMapping = new HashMap<>();

  @Override
  public void onTaskRunning(DownloadTask task) {
        Set<String> keySet = keyMapping.get("running");
        // A missing set means no filter, while a present but empty set blocks every task for this
        // style.
        if (keySet != null) {
          if (keySet.contains(task.getKey())) {
            obj.handleTaskRunning(task);
          }
        } else {
          obj.handleTaskRunning(task);
        }
  }

  @Override
  public void onTaskStop(DownloadTask task) {
        Set<String> keySet = keyMapping.get("taskStop");
        if (keySet != null) {
          if (keySet.contains(task.getKey())) {
            obj.handleTaskStop(task);
          }
        } else {
          obj.handleTaskStop(task);
        }
  }

  @Override
  public void onTaskPre(DownloadTask task) {
        Set<String> keySet = keyMapping.get("onTaskPre");
        if (keySet != null) {
          if (keySet.contains(task.getKey())) {
            obj.handleTaskPre(task);
          }
        } else {
          obj.handleTaskPre(task);
        }
  }

  @Override
  public void onTaskStart(DownloadTask task) {
        Set<String> keySet = keyMapping.get("taskStart");
        if (keySet != null) {
          if (keySet.contains(task.getKey())) {
            obj.handleTaskStart(task);
          }
        } else {
          obj.handleTaskStart(task);
        }
  }

  @Override
  public void onPre(DownloadTask task) {
        Set<String> keySet = keyMapping.get("onPre");
        if (keySet != null) {
          if (keySet.contains(task.getKey())) {
            obj.handlePre(task);
          }
        } else {
          obj.handlePre(task);
        }
  }

  @Override
  public void onTaskFail(DownloadTask task) {
        Set<String> keySet = keyMapping.get("taskFail");
        if (keySet != null) {
          if (keySet.contains(task.getKey())) {
            obj.handleTaskFail(task);
          }
        } else {
          obj.handleTaskFail(task);
        }
  }

  @Override
  public void onTaskResume(DownloadTask task) {
        Set<String> keySet = keyMapping.get("taskResume");
        if (keySet != null) {
          if (keySet.contains(task.getKey())) {
            obj.handleTaskResume(task);
          }
        } else {
          obj.handleTaskResume(task);
        }
  }

  @Override
  public void onTaskCancel(DownloadTask task) {
        Set<String> keySet = keyMapping.get("taskCancel");
        if (keySet != null) {
          if (keySet.contains(task.getKey())) {
            obj.handleTaskCancel(task);
          }
        } else {
          obj.handleTaskCancel(task);
        }
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
        Set<String> keySet = keyMapping.get("taskComplete");
        if (keySet != null) {
          if (keySet.contains(task.getKey())) {
            obj.handleTaskComplete(task);
          }
        } else {
          obj.handleTaskComplete(task);
        }
  }

  @Override
  public void setListener(Object obj) {
    // The cast throws ClassCastException for anything other than a MainActivity, so only the
    // activity may be passed in.
    this.obj = (MainActivity) obj;
  }
}
