package net.selvobex.lk.vena.album.utils;

/**
 * Page events of ViewPagerLayoutManager.
 */
public interface OnViewPagerListener {

    /**
     * The first page is laid out.
     */
    void onInitComplete();

    /**
     * A page left the screen; isNext is true when the list moved forward.
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * A page settled on screen; isBottom is true for the last page.
     */
    void onPageSelected(int position, boolean isBottom);
}
