// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CustomAdapt: a page with its own design size.
package me.jessyan.autosize.internal;

/** An Activity or Fragment that adapts to its own design size instead of the configured one. */
public interface CustomAdapt {

    /** true: {@link #getSizeInDp()} is the design width; false: the design height. */
    boolean isBaseOnWidth();

    /** The design size in dp along the side {@link #isBaseOnWidth()} names (0 = the configured one). */
    float getSizeInDp();
}
