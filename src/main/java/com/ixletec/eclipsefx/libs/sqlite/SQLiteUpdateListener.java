package com.ixletec.eclipsefx.libs.sqlite;

/**
 * Invoked when insert, delete or update method occurs.
 */
public interface SQLiteUpdateListener {
    /**
     * Types of update event.
     */
    enum Type {
        /**
         * The three kinds of row change reported to onUpdate. Each callback carries exactly one of
         * them with the affected row id.
         */
        INSERT,
        DELETE,
        UPDATE
    }

    /**
     * Executes on update (insert, delete or update method occurs).
     *
     * @param type     The type of update event.
     * @param database The database information of the update.
     * @param table    The table information of the update.
     * @param rowId    The row's id of the update.
     */
    void onUpdate(Type type, String database, String table, long rowId);
}
