// Stands in for Aria 3.3's AbsEntity: a task's state and progress.
package com.arialyy.aria.core.inf;

public abstract class AbsEntity {
    public static final int STATE_FAIL = 0, STATE_COMPLETE = 1, STATE_STOP = 2, STATE_WAIT = 3, STATE_RUNNING = 4,
            STATE_PRE = 5, STATE_POST_PRE = 6, STATE_CANCEL = 7;

    private volatile int state = STATE_WAIT;
    private volatile boolean complete;
    private volatile long currentProgress;
    private volatile int percent;
    private volatile String convertSpeed = "";
    private String str = "";

    public abstract String getKey();

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public boolean isComplete() { return complete; }
    public void setComplete(boolean complete) { this.complete = complete; }
    public long getCurrentProgress() { return currentProgress; }
    public void setCurrentProgress(long currentProgress) { this.currentProgress = currentProgress; }
    public int getPercent() { return percent; }
    public void setPercent(int percent) { this.percent = percent; }
    public String getConvertSpeed() { return convertSpeed; }
    public void setConvertSpeed(String convertSpeed) { this.convertSpeed = convertSpeed; }
    public String getStr() { return str; }
    public void setStr(String str) { this.str = str; }
}
