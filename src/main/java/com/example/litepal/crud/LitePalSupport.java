// Stands in for the SDK's vendored copy of the LitePal database library (com.example.litepal), with only the
// members the SDK calls, written over Android's SQLite.
package com.example.litepal.crud;

import com.example.litepal.crud.async.AsyncExecutor;

/**
 * Base of a stored model: its fields (String, numbers, booleans) are the columns of a table named
 * after the class; the row id is kept here.
 */
public class LitePalSupport {

    /**
     * Package-private so DataHandler, in this same package, can read and set the row id without a
     * public setter. Code outside the package only reads it through getBaseObjId.
     */
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    /**
     * Inserts the model, or updates its row once it has one.
     */
    public boolean save() {
        return DataHandler.save(this);
    }

    /**
     * With conditions (where clause with ? marks, then the values), updates every row they match,
     * or inserts when none does; without, the same as save().
     */
    public boolean saveOrUpdate(String... conditions) {
        // A null or empty varargs array means there is no where clause, so the call falls back to
        // save(). Only a non-empty array reaches DataHandler.saveOrUpdate, with conditions[0] as
        // the clause.
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        return DataHandler.saveOrUpdate(this, conditions);
    }

    public AsyncExecutor<Boolean> saveAsync() {
        // The save starts on the database thread at once, because AsyncExecutor submits its task
        // in its constructor. listen only collects the result.
        return new AsyncExecutor<>(this::save);
    }

    public AsyncExecutor<Boolean> saveOrUpdateAsync(final String... conditions) {
        // The lambda captures the conditions array itself and reads it when the task runs.
        // Changing the caller's array elements before then changes what gets matched.
        return new AsyncExecutor<>(() -> saveOrUpdate(conditions));
    }
}
