// Stands in for the SDK's vendored copy of the LitePal database library (com.example.litepal), with only the
// members the SDK calls, written over Android's SQLite.
package com.example.litepal;

import java.util.List;

import com.example.litepal.crud.DataHandler;
import com.example.litepal.crud.async.AsyncExecutor;

/**
 * A query with its where clause (conditions[0], with ? marks) and the values of the marks.
 */
public class FluentQuery {

    /**
     * Held as passed, not copied; DataHandler reads the first entry as the where clause and the
     * rest as its arguments.
     */
    private final String[] conditions;

    public FluentQuery(String... conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        // A query built with no conditions returns every row of the table.
        return DataHandler.find(modelClass, conditions);
    }

    /**
     * Runs the query off the main thread; listen gets the rows on the main thread.
     */
    public <T> AsyncExecutor<List<T>> findAsync(final Class<T> modelClass) {
        // The query does not run here; the lambda leaves it to AsyncExecutor to run later.
        return new AsyncExecutor<>(() -> find(modelClass));
    }
}
