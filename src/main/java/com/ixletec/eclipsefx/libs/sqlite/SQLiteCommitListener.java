package com.ixletec.eclipsefx.libs.sqlite;

/**
 * Invoked when a transaction is committed or rolled back.
 */
public interface SQLiteCommitListener {
    /** Executes on COMMIT. */
    void onCommit();

    /** Executes on ROLLBACK. */
    void onRollback();

} // interface SQLiteCommitListener
