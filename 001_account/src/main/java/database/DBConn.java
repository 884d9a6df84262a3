/*
 * Wraps one pooled JDBC connection with autocommit off. gRunnable marks whether work may still be
 * committed, and gSuccessful whether nothing has failed. If the constructor fails, both stay false
 * and the error is only logged.
 */
package database;

import java.sql.Connection;

import util.Tools;

/**
 * One transaction on a pooled connection. commit() ends it and gives the connection back to the
 * pool; it never throws and is safe after rollback().
 */
public class DBConn {
    private Connection gConn = null;
    private boolean gRunnable = false;
    private boolean gSuccessful = false;

    public DBConn() {
        this(false);
    }

    public DBConn(boolean single_query) {
        try {
            gConn = DBUtil.getConnPool().getConnection();
            gConn.setAutoCommit(false);
            gRunnable = true;
            gSuccessful = true;
        } catch (Exception e) {
            Tools.writeError(e);
        }
    }

    public Connection getConn() {
        return gConn;
    }

    public boolean isRunnable() {
        return gRunnable;
    }

    public boolean isSuccessful() {
        return gSuccessful;
    }

    public void rollback() {
        // Cleared before rolling back, so a later commit skips the commit and only closes.
        gRunnable = false;
        gSuccessful = false;
        try {
            gConn.rollback();
        } catch (Exception e) {
            Tools.writeError(e);
        }
    }

    public void commit() {
        try {
            if (gRunnable)
                gConn.commit();
        } catch (Exception e) {
            gSuccessful = false;
            Tools.writeError(e);
        }
        // Runs even when the commit failed, so the connection always goes back to the pool.
        try {
            if (gConn != null)
                gConn.close();
        } catch (Exception e) {
            Tools.writeError(e);
        }
        // After this, getConn returns null and isRunnable is false; isSuccessful keeps its result.
        gConn = null;
        gRunnable = false;
    }
}
