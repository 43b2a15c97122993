// Stands in for the SDK's vendored copy of the LitePal database library (com.example.litepal), with only the
// members the SDK calls, written over Android's SQLite.
package com.example.litepal.withKotlin;

import com.example.litepal.AppGlobals;
import com.example.litepal.FluentQuery;

/**
 * Entry of the local database: models extend LitePalSupport, each model class is a table of its
 * own (created on first use) in one SQLite file.
 */
public final class LitePal {

    private LitePal() {
    }

    /**
     * Checks that the Application is there; the database file opens on the first query.
     */
    public static void initialize() {
        // This only checks; nothing opens here. A missing Application fails fast with
        // IllegalStateException instead of at the first query.
        if (AppGlobals.getApplication() == null) {
            throw new IllegalStateException("LitePal.initialize() needs the Application");
        }
    }

    /**
     * conditions[0] is the where clause with ? marks, the rest its values.
     */
    public static FluentQuery where(String... conditions) {
        // The conditions array passes through unchanged, clause first, to FluentQuery.
        return new FluentQuery(conditions);
    }
}
