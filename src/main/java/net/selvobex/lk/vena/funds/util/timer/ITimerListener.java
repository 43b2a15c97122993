/*
 * Receives each TimerDelegate tick on the main thread.
 */
package net.selvobex.lk.vena.funds.util.timer;

public interface ITimerListener {

    /**
     * Each second: the seconds left when counting down, else the seconds gone.
     */
    void onTimer(long counter);
}
