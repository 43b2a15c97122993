/*
 * A process-wide singleton that holds the SDK's start-up configuration. The with* setters collect
 * interceptors, the loading layout, the waiting message and the parameter decryptor. configure()
 * then hands all of them, along with the base URL, to FuelHelper and marks the holder ready. The
 * same holder keeps the replies fetched at start-up, plus a first-launch flag stored in
 * preferences.
 */
package net.selvobex.lk.vena.funds.config_holder;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.blankj.utilcode.util.SPUtils;
import com.example.game.network.fuel_helper.FuelHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.selvobex.lk.vena.funds.data_config.GameApiModel;
import net.selvobex.lk.vena.funds.util.AppInfo;
import net.selvobex.lk.vena.funds.util.GameConfigBean;
import net.selvobex.lk.vena.funds.util.JueParamDecrypt;
import net.selvobex.lk.vena.funds.util.MenuButtonRedStatusWrapper;

import okhttp3.Interceptor;

/**
 * The SDK's configuration: the game's id and key and the server address from the manifest, what
 * the HTTP client gets at start-up (configure()), and the start-up replies (/api, /config,
 * /menuRed) once they came.
 */
public class StaticHolder {

    /**
     * Preference key of the "consent dialog not shown yet" flag.
     */
    private static final String FIRST_LAUNCHED = "StaticHolder_isFirstLaunched";

    /**
     * volatile, so double-checked locking never hands out a half-built instance.
     */
    private static volatile StaticHolder instance;

    /**
     * Every withInterceptors call appends. Duplicates are kept, and only what is here when
     * configure() runs reaches the client.
     */
    private final List<Interceptor> mInterceptors = new ArrayList<>();
    private int mLoadingLayoutId;
    private int mRequestWaitingMsgId;
    private JueParamDecrypt mGameParamDecrypt;
    private volatile boolean isReady = false;

    /**
     * Each of these stays null until its reply is stored. volatile lets other threads see the
     * stored value.
     */
    private volatile GameApiModel mGameApiUrl;
    private volatile GameConfigBean mGameBackground;
    private volatile MenuButtonRedStatusWrapper mGameRedStatus;

    private StaticHolder() {
    }

    public static StaticHolder getInstance() {
        if (instance == null) {
            synchronized (StaticHolder.class) {
                if (instance == null) {
                    instance = new StaticHolder();
                }
            }
        }
        return instance;
    }

    public String getGameId() {
        return AppInfo.gameId();
    }

    public String getGameKey() {
        return AppInfo.gameKey();
    }

    /**
     * The server address (the manifest's BaseUrl) followed by path, e.g. "/policy.html".
     */
    public String urlWrapper(String path) {
        // A null base becomes "", so the result is then the path alone, with a leading slash.
        String base = AppInfo.baseUrlCrypt();
        if (base == null) {
            base = "";
        }
        // Strips every trailing slash. For example, base "a/b//" with path "policy.html" gives
        // "a/b/policy.html".
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // A null or empty path returns the base without any trailing slash.
        if (path == null || path.isEmpty()) {
            return base;
        }
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    public StaticHolder withInterceptors(Interceptor... interceptors) {
        mInterceptors.addAll(Arrays.asList(interceptors));
        return this;
    }

    public StaticHolder withLoadingLayoutId(@LayoutRes int layoutId) {
        mLoadingLayoutId = layoutId;
        return this;
    }

    public StaticHolder withRequestWaitingMsgId(@StringRes int msgId) {
        mRequestWaitingMsgId = msgId;
        return this;
    }

    public StaticHolder setGameParamDecrypt(JueParamDecrypt gameParamDecrypt) {
        mGameParamDecrypt = gameParamDecrypt;
        return this;
    }

    /**
     * Hands the configuration to the HTTP client; from then on isReady() is true.
     */
    public void configure() {
        // The base URL goes through urlWrapper("/"), so it always ends in exactly one slash.
        // Interceptors are copied into an array at this moment, so the with* calls must come
        // first.
        FuelHelper.getInstance()
                .withBaseUrl(urlWrapper("/"))
                .withInterceptors(mInterceptors.toArray(new Interceptor[0]))
                .withLoadingLayoutId(mLoadingLayoutId)
                .withRequestWaitingMsgId(mRequestWaitingMsgId)
                .setGameParamDecrypt(mGameParamDecrypt);
        // Set only after the client has been given the whole chain.
        isReady = true;
    }

    public boolean isReady() {
        return isReady;
    }

    public GameApiModel getGameApiUrl() {
        return mGameApiUrl;
    }

    public StaticHolder withGameApiUrl(GameApiModel gameApiUrl) {
        mGameApiUrl = gameApiUrl;
        return this;
    }

    public GameConfigBean getGameBackground() {
        return mGameBackground;
    }

    public StaticHolder withGameBackground(GameConfigBean gameBackground) {
        mGameBackground = gameBackground;
        return this;
    }

    public MenuButtonRedStatusWrapper getGameRedStatus() {
        return mGameRedStatus;
    }

    public StaticHolder withGameRedStatus(MenuButtonRedStatusWrapper gameRedStatus) {
        mGameRedStatus = gameRedStatus;
        return this;
    }

    /**
     * True until firstLaunched(false) was called on this install.
     */
    public boolean isFirstLaunched() {
        // Defaults to true when nothing has been saved yet, for example on a fresh install or
        // after the app data is cleared.
        return SPUtils.getInstance().getBoolean(FIRST_LAUNCHED, true);
    }

    public void firstLaunched(boolean firstLaunched) {
        SPUtils.getInstance().put(FIRST_LAUNCHED, firstLaunched);
    }
}
