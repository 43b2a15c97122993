/*
 * Notified when a TimerDelegate run reaches its duration.
 */
package net.selvobex.lk.vena.funds.util.timer;

public interface EndTimerListener {

    void onTheEnd();
}
