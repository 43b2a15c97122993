/*
 * Maps list positions to playable rows, and listItemSize gives how many rows there are.
 */
package net.selvobex.lk.vena.album.utils.videolist.visibility.scroll;

import net.selvobex.lk.vena.album.utils.videolist.visibility.items.ListItem;

/**
 * Gives the playable rows of a list.
 */
public interface ItemsProvider {

    ListItem getListItem(int position);

    int listItemSize();
}
