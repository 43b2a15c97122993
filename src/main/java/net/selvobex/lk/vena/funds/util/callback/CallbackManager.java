/*
 * Process-wide registry holding one Callback per tag, created lazily with double-checked locking.
 * The volatile field makes the new instance visible to every thread.
 */
package net.selvobex.lk.vena.funds.util.callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Callbacks kept by tag: whoever waits on an event registers under the tag, whoever fires the event
 * looks the tag up. One callback per tag; a later one replaces it.
 */
public class CallbackManager {

    public interface Callback {
        void executeCallback(Object args);
    }

    private static volatile CallbackManager instance;

    /**
     * ConcurrentHashMap takes no null keys or values, so a null tag or callback throws
     * NullPointerException, as does getCallback(null). A callback stays until it is removed.
     */
    private final Map<String, Callback> mCallbacks = new ConcurrentHashMap<>();

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        if (instance == null) {
            synchronized (CallbackManager.class) {
                if (instance == null) {
                    instance = new CallbackManager();
                }
            }
        }
        return instance;
    }

    public CallbackManager addCallback(String tag, Callback callback) {
        mCallbacks.put(tag, callback);
        return this;
    }

    public CallbackManager removeCallback(String tag) {
        mCallbacks.remove(tag);
        return this;
    }

    public Callback getCallback(String tag) {
        return mCallbacks.get(tag);
    }
}
