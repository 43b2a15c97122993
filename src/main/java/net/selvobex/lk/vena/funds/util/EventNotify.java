/*
 * A single process-wide registry maps each key to a StickyData, which wraps a LiveData<String> and
 * a post counter. with creates the entry on first use, and posts always land on the main thread.
 * Observers are tied to a LifecycleOwner, as LiveData requires.
 */
package net.selvobex.lk.vena.funds.util;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Events by key between pages: a page posts under a key, pages that observe the key hear it while
 * they are active. A sticky observer also hears the last event posted before it came.
 */
public class EventNotify {

    public static final EventNotify instance = new EventNotify();

    private final Map<String, StickyData> mEvents = new HashMap<>();

    private EventNotify() {
    }

    public static EventNotify getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two threads asking for a new key at the same moment get the same
     * StickyData.
     */
    public synchronized StickyData with(String key) {
        StickyData data = mEvents.get(key);
        if (data == null) {
            data = new StickyData();
            mEvents.put(key, data);
        }
        return data;
    }

    public static class StickyData {

        private final MutableLiveData<String> mLiveData = new MutableLiveData<>();
        private int mVersion = 0;

        /**
         * Without sticky, only events posted after this call reach the observer.
         */
        public void observerSticky(LifecycleOwner owner, boolean sticky, Observer<String> observer) {
            if (sticky) {
                mLiveData.observe(owner, observer);
                return;
            }
            // The wrapper remembers the count at subscription. With 3 posts already made, seen is
            // 3, so LiveData's replay of the last value is dropped. The next post raises the count
            // to 4 and goes through.
            final int[] seen = {mVersion};
            mLiveData.observe(owner, value -> {
                if (mVersion > seen[0]) {
                    seen[0] = mVersion;
                    observer.onChanged(value);
                }
            });
        }

        public void postStickyData(String value) {
            // setValue needs the main thread, so other threads re-post this call there; as a
            // result mVersion only changes on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mVersion++;
                mLiveData.setValue(value);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> postStickyData(value));
            }
        }
    }
}
