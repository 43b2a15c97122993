/*
 * A data holder for one account, filled from a login reply, which also serves as an entry in the
 * saved account list. Only user, login type and last login time can be changed after parsing.
 * order() ranks saved accounts by last login time, and toString() gives an identity string that
 * carries only userid.
 */
package net.selvobex.lk.vena.funds.data_config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The account a login reply (/token, /login, /loginthird, /tourist, /register, /mobile) carries,
 * also the element of the saved account list.
 */
public class AuthUser {

    private String userid;
    private String token;
    private String user;
    private String tips;
    private boolean isRegister;
    private String mLogInType;
    private int vipIndex;
    private int mYz;
    private int version;
    private int force;
    private String download;
    private String edition;
    /**
     * The sort key for order(). It starts at 0 until setLastLogInTime is called, so such accounts
     * sort last.
     */
    private long lastLogInTime;

    /**
     * A sorted copy, the latest login first; the given list is left as it is.
     */
    public static List<AuthUser> order(List<AuthUser> users) {
        // The ArrayList copy leaves the caller's list unchanged. A null list throws here.
        List<AuthUser> ordered = new ArrayList<>(users);
        // Arguments are compared in reverse for a descending order. For example, times 5 and 9 put
        // 9 first. The sort is stable, so equal times keep their input order.
        Collections.sort(ordered, (a, b) -> Long.compare(b.lastLogInTime, a.lastLogInTime));
        return ordered;
    }

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTips() {
        return tips;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public String getMLogInType() {
        return mLogInType;
    }

    public void setMLogInType(String mLogInType) {
        this.mLogInType = mLogInType;
    }

    public int getVipIndex() {
        return vipIndex;
    }

    public int getMYz() {
        return mYz;
    }

    public int getVersion() {
        return version;
    }

    public int getForce() {
        return force;
    }

    public String getDownload() {
        return download;
    }

    public String getEdition() {
        return edition;
    }

    public long getLastLogInTime() {
        return lastLogInTime;
    }

    public void setLastLogInTime(long lastLogInTime) {
        this.lastLogInTime = lastLogInTime;
    }

    /**
     * The account list matches entries by this text, so it names the account only (no token, no
     * time).
     */
    @Override
    public String toString() {
        // Two objects with the same userid give the same string, whatever their token or time.
        return "AuthUser{userid=" + userid + "}";
    }
}
