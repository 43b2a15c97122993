/*
 * Decoration used only as a per-frame hook; it draws nothing itself. On each draw it finds the
 * child whose horizontal centre lies closest to the list's centre, takes that child's adapter
 * position and the item count, and calls the indicator when either has changed since the last
 * report.
 */
package net.selvobex.lk.vena.album.utils;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * For a one-page-at-a-time gallery: tells the index indicator (index, total) whenever another page
 * comes to the middle of the list.
 */
public class GalleryDecoration extends RecyclerView.ItemDecoration {

    private Function2<Integer, Integer, Unit> indexIndicator;
    /**
     * Both start at -1, before any report, so the first valid position always fires.
     */
    private int mLastIndex = -1;
    private int mLastTotal = -1;

    public Function2<Integer, Integer, Unit> getIndexIndicator() {
        return indexIndicator;
    }

    public void setIndexIndicator(Function2<Integer, Integer, Unit> indexIndicator) {
        this.indexIndicator = indexIndicator;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int center = parent.getWidth() / 2;
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // This measures horizontally only. For example, width 1000 gives a centre of 500, and
            // a child spanning 400 to 1400 has its centre at 900, a distance of 400.
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        if (nearest == null) {
            return;
        }
        int index = parent.getChildAdapterPosition(nearest);
        int total = state.getItemCount();
        // A negative position means the child has no adapter position, as during removal. An
        // unchanged index and total skip the call, so the indicator is not called on every frame.
        if (index < 0 || (index == mLastIndex && total == mLastTotal)) {
            return;
        }
        // Remembered even when no indicator is set, so an indicator set later fires only at the
        // next change.
        mLastIndex = index;
        mLastTotal = total;
        if (indexIndicator != null) {
            indexIndicator.invoke(index, total);
        }
    }
}
