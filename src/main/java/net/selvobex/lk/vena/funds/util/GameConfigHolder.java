/*
 * Singleton over StaticHolder: getConfig returns StaticHolder.getGameBackground(), which yields
 * the whole GameConfigBean, not only a background.
 */
package net.selvobex.lk.vena.funds.util;

import net.selvobex.lk.vena.funds.config_holder.StaticHolder;

/**
 * Reads the /config reply that StaticHolder keeps.
 */
public class GameConfigHolder {

    public static final GameConfigHolder instance = new GameConfigHolder();

    private GameConfigHolder() {
    }

    public GameConfigBean getConfig() {
        return StaticHolder.getInstance().getGameBackground();
    }
}
