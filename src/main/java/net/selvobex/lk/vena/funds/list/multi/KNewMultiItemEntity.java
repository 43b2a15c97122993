/*
 * Rows of MultiListPaper implement this, and its adapter reads getItemType() to choose each row's
 * provider.
 */
package net.selvobex.lk.vena.funds.list.multi;

/**
 * A list item that names its own view type.
 */
public interface KNewMultiItemEntity {

    int getItemType();
}
