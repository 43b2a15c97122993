/*
 * Keeps the logged-in user in an in-memory cache (AuthInfoHolder) backed by a JSON copy in
 * KKPreference. It also keeps a separate stored list of remembered accounts. isLoginOut refills an
 * empty cache from storage, so the token and user-id getters, which call it first, work after a
 * restart. saveLogInUser writes both cache and storage, and for a non-null user it merges that
 * user into the account list through setAccount. getUsername and getLogInUser read only the cache
 * and never trigger that reload.
 */
package net.selvobex.lk.vena.funds.data_config;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;

import ikidou.reflect.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

import net.selvobex.lk.vena.funds.util.KKPreference;

public class AuthInfo {

    /**
     * Clearing with null empties the cache and blanks the stored user, but leaves the
     * remembered-account list untouched.
     */
    public static void exitLogin() {
        saveLogInUser(null);
    }

    public static boolean isLoginOut() {
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            // Only reached when the cache is empty. A stored value that fails to parse is caught
            // and printed, leaving the cache null.
            String authUserJson = KKPreference.getInstance().getCustomAppProfile(LOG_IN_USER);
            try {
                AuthInfoHolder.getInstance().setLogInUser((AuthUser)
                        GsonUtils.fromJson(authUserJson, AuthUser.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The answer is true only when neither the cache nor the stored JSON produced a user.
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            return true;
        }

        return false;
    }

    public static void saveLogInUser(AuthUser authUser) {
        /*更新一下缓存*/
        AuthInfoHolder.getInstance().setLogInUser(authUser);
        // Tests the cache just set from authUser, so this is the same as testing the argument.
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            KKPreference.getInstance().addCustomAppProfile(LOG_IN_USER, "");
        } else {
            if (authUser != null) {
                setAccount(authUser);
            }
            KKPreference.getInstance().addCustomAppProfile(LOG_IN_USER,
                    GsonUtils.toJson(authUser));
        }
    }

    private static void setAccount(AuthUser user) {
        if (user == null) {
            return;
        }
        // Works on a copy of the stored list. The match test compares toString() results, so
        // account identity depends on how AuthUser renders itself. The timestamp is set before
        // that comparison.
        List<AuthUser> authUsers = new ArrayList<>(getAccountList());
        user.setLastLogInTime(System.currentTimeMillis());
        boolean isExist = false;
        int index = -1;
        for (int i = 0; i < authUsers.size(); i++) {
            AuthUser authUser = authUsers.get(i);
            if (authUser.toString().equals(user.toString())) {
                isExist = true;
                index = i;
                break;
            }
        }

        // A match replaces the entry in place; otherwise the user is appended. For example, stored
        // [A, B] with a user matching B gives [A, user], while a new user C gives [A, B, C].
        // AuthUser.order is applied before saving.
        if (isExist) {
            authUsers.set(index, user);
        } else {
            authUsers.add(user);
        }

        Log.d(TAG, "setAccount: " + authUsers.size() + " accounts");
        KKPreference.getInstance().addCustomAppProfile(ACCOUNT,
                GsonUtils.toJson(AuthUser.order(authUsers)));
    }

    public static void setAccounts(List<AuthUser> accounts) {
        //复制链表 排序 缓存
        List<AuthUser> user = new ArrayList<>(accounts);
        KKPreference.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(user)));
    }

    public static List<AuthUser> getAccountList() {
        List<AuthUser> userList = new ArrayList<>();
        String json = KKPreference.getInstance().getCustomAppProfile(ACCOUNT);
        /*解析失败或为空时返回空列表*/
        try {
            // TypeBuilder supplies the List-of-AuthUser type, so Gson builds AuthUser elements. A
            // null result or a parse failure leaves the fresh empty list, so callers never get
            // null.
            List<AuthUser> users = GsonUtils.fromJson(json,
                    TypeBuilder.newInstance(List.class).beginSubType(AuthUser.class).endSubType()
                            .build());
            if (users != null) {
                userList.addAll(users);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

    public static String getToken() {
        if (isLoginOut()) {
            return "";
        }
        AuthUser userInfo = AuthInfoHolder.getInstance().getLogInUser();
        // Second guard in case the cache is still null after isLoginOut.
        if (userInfo == null) {
            return "";
        }
        return userInfo.getToken();
    }

    public static String getUserid() {
        if (isLoginOut()) {
            return "";
        }
        AuthUser userInfo = AuthInfoHolder.getInstance().getLogInUser();
        if (userInfo == null) {
            return "";
        }
        return userInfo.getUserid();
    }

    public static String getUsername() {
        // Reads only the cache; unlike getToken it does not restore from storage, so it returns ""
        // until a save or an isLoginOut call has filled the cache.
        AuthUser userInfo = AuthInfoHolder.getInstance().getLogInUser();
        if (userInfo == null) {
            return "";
        }
        return userInfo.getUser();
    }

    public static String getUuid() {
        return KKPreference.getInstance().getCustomAppProfile(UUID);
    }

    public static void setUuid(String uuid) {
        // A null uuid is ignored and any stored value is kept.
        if (uuid == null) {
            return;
        }
        KKPreference.getInstance().addCustomAppProfile(UUID, uuid);
    }

    public static AuthUser getLogInUser() {
        return AuthInfoHolder.getInstance().getLogInUser();
    }

    private static final String TAG = "AuthInfo";
    /**
     * LOG_IN_USER, ACCOUNT and UUID below are the preference keys for the stored user JSON, the
     * account-list JSON and the uuid.
     */
    public static final int REQUEST_HTTP_RESULT_CODE_400 = 400;
    public static final String USER_OUT_OF_TOKEN = "user_out_of_token";
    private static final String LOG_IN_USER = "AuthUser";
    private final static String ACCOUNT = "account";
    private final static String UUID = "uuid";
}
