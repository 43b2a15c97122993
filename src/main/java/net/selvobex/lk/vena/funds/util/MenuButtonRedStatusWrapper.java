/*
 * Holds the reply's list and turns it into a lookup map for the red dots.
 */
package net.selvobex.lk.vena.funds.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of POST /menuRed: the unread count of each user-centre page.
 */
public class MenuButtonRedStatusWrapper {

    private List<RedStatus> list;

    /**
     * Page id to unread count, "0" meaning no red dot.
     */
    public Map<String, String> toMap() {
        // A null list gives an empty map, and null entries or null ids are skipped. A null num is
        // kept, and a repeated id keeps its last count.
        Map<String, String> map = new HashMap<>();
        if (list != null) {
            for (RedStatus item : list) {
                if (item != null && item.id != null) {
                    map.put(item.id, item.num);
                }
            }
        }
        return map;
    }

    public static class RedStatus {
        private String id;
        private String num;
    }
}
