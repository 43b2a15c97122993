/*
 * Holds a single path string, adjustEvents, shared through a static constant.
 */
package net.selvobex.lk.vena.util;

public class ExtraApi {
    public static final String adjustEvents = "/adjustEvents";

}
