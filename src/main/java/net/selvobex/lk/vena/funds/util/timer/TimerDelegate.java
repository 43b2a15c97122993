/*
 * Runs one Runnable on a main-looper Handler that reposts itself every second, counting ticks in
 * mCounter from 0. Set duration, the count direction and the listeners before startTimer; the tick
 * reads them on every run, so a change made while the timer runs applies from the next tick.
 */
package net.selvobex.lk.vena.funds.util.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * A timer of duration seconds that ticks once a second on the main thread and then ends; a new
 * start replaces a running one, a stop ends it without onTheEnd.
 */
public class TimerDelegate {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITimerListener timerListener;
    private EndTimerListener endTimerListener;
    private long duration;
    private boolean isCountDown;
    private long mCounter;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // With duration 3, counting down gives 3, 2, 1 and counting up gives 0, 1, 2; one
            // second later onTheEnd runs. A duration of 0 or less ends on the first run, with no
            // tick.
            if (mCounter >= duration) {
                if (endTimerListener != null) {
                    endTimerListener.onTheEnd();
                }
                return;
            }
            if (timerListener != null) {
                timerListener.onTimer(isCountDown ? duration - mCounter : mCounter);
            }
            mCounter++;
            mHandler.postDelayed(this, 1000L);
        }
    };

    public static TimerDelegate newInstance() {
        return new TimerDelegate();
    }

    public ITimerListener getTimerListener() {
        return timerListener;
    }

    public void setTimerListener(ITimerListener timerListener) {
        this.timerListener = timerListener;
    }

    public EndTimerListener getEndTimerListener() {
        return endTimerListener;
    }

    public void setEndTimerListener(EndTimerListener endTimerListener) {
        this.endTimerListener = endTimerListener;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setIsCountDown(boolean isCountDown) {
        this.isCountDown = isCountDown;
    }

    public void startTimer() {
        // Removing the pending tick first keeps a restart from running two chains at once.
        stopTimer();
        mCounter = 0;
        mHandler.post(mTick);
    }

    public void stopTimer() {
        // mCounter keeps its value here; the next startTimer resets it.
        mHandler.removeCallbacks(mTick);
    }
}
