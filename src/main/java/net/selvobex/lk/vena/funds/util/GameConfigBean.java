/*
 * Read-only data holder with getters but no setters or constructor arguments. Each field keeps
 * null, 0 or false until it is set from outside the class.
 */
package net.selvobex.lk.vena.funds.util;

import java.util.List;

/**
 * Reply of POST /config: backgrounds, pay version, level-2 tourist switch, company line, gift
 * note and the user-centre tabs.
 */
public class GameConfigBean {

    private String gameBackground;
    private String sdkBackGround;
    private int googlePayNews;
    /**
     * Since the field name itself starts with "is", its getter is isTourist_2().
     */
    private boolean isTourist_2;
    private String companyInformation;
    private String gamePackageDes;
    /**
     * Null until filled, so readers must check it before iterating.
     */
    private List<ButtonConfig> buttonConfigLs;

    public String getGameBackground() {
        return gameBackground;
    }

    public String getSdkBackGround() {
        return sdkBackGround;
    }

    public int getGooglePayNews() {
        return googlePayNews;
    }

    public boolean isTourist_2() {
        return isTourist_2;
    }

    public String getCompanyInformation() {
        return companyInformation;
    }

    public String getGamePackageDes() {
        return gamePackageDes;
    }

    public List<ButtonConfig> getButtonConfigLs() {
        return buttonConfigLs;
    }

    /**
     * A user-centre tab: its page id and whether it is hidden.
     */
    public static class ButtonConfig {

        private int id;
        private boolean isOnHide;

        public int getId() {
            return id;
        }

        public boolean isOnHide() {
            return isOnHide;
        }
    }
}
