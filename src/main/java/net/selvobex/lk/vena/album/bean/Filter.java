/*
 * Generic over the attribute's type, so one interface serves the Long tests (size, duration) and
 * the String test (mime type) in FunctionVideoBean.
 */
package net.selvobex.lk.vena.album.bean;

/**
 * A test on one attribute of an album file; true marks the file disabled.
 */
public interface Filter<T> {
    boolean filter(T attributes);
}
