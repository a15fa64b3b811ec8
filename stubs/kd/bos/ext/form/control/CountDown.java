// Stand-in for the platform (kd.bos): CountDown, a countdown control (seconds).
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CountDown extends Control {

    private int duration;
    private boolean paused;

    public int getDuration() {
        return duration;
    }

    /** Restarts the countdown at the given number of seconds. */
    public void setDuration(int duration) {
        this.duration = duration;
        this.paused = false;
    }

    public void pause() {
        this.paused = true;
    }

    public boolean isPaused() {
        return paused;
    }
}
