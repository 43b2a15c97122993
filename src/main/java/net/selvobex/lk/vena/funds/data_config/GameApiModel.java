/*
 * The reply model of POST /api, with only the protocol field read through a getter.
 */
package net.selvobex.lk.vena.funds.data_config;

/**
 * Reply of POST /api. A non-empty protocol asks for the consent dialog on first launch.
 */
public class GameApiModel {

    private String protocol;

    public String getProtocol() {
        return protocol;
    }
}
