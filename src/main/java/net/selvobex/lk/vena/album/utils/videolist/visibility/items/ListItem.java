/*
 * A playable row is told, with its view and position, when it becomes active and when it stops.
 */
package net.selvobex.lk.vena.album.utils.videolist.visibility.items;

import android.view.View;

/**
 * A list row that plays while it is the active (most visible) row.
 */
public interface ListItem {

    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
