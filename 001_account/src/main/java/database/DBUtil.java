/*
 * Runs SQL against an HSQLDB database through a connection pool that is built once when the class
 * loads, and returns the rows as a RecordList. Every run overload and the select and update
 * helpers lead to runSQL. runSQL either uses the caller's DBConn or opens its own single-use one,
 * which it commits itself. Before running, setPrepareValue binds values by their Java type after
 * checking the count of ? marks. toRecordList copies each row under a lowercase column label and
 * maps SQL NULL to -1, -1.0 or an empty string. The sequence helpers build sequence statements on
 * top of run.
 */
package database;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import snaq.db.ConnectionPool;

import system.Constants;

import util.RecordList;
import util.Tools;
import util.WinUtil;

public class DBUtil {
    /**
     * Shared by all callers and assigned only in the static block below.
     */
    private static ConnectionPool gConnPool;
    /**
     * Read once, in the static block; when true, the pool logs to standard output through an
     * auto-flushing writer.
     */
    private static boolean isDebugConnPool = false;

    static {
        try {
            // Registers the HSQLDB JDBC driver so the jdbc:hsqldb URLs below resolve; a failure is
            // only logged and pool construction goes on.
            Class.forName("org.hsqldb.jdbcDriver");
        } catch (Exception e) {
            Tools.writeError(e);
        }

        String url = "";
        if (Constants.DB_TYPE.equals("network"))
            url = "jdbc:hsqldb:hsql://" + Constants.DB_PATH + "/acts";
        else
            url = "jdbc:hsqldb:file:" + Constants.DB_PATH + "/acts";

        // Built once per class load and handed out through getConnPool.
        gConnPool = new ConnectionPool("local", 8, 30, 180000L, url, "sa", "");

        if (isDebugConnPool) {
            gConnPool.setLog(new java.io.PrintWriter(System.out, true));
        }
    }

    public static ConnectionPool getConnPool() {
        return gConnPool;
    }

    /**
     * runSQL returns an empty RecordList on any failure, so an empty result from this one-row
     * probe means the database could not be queried.
     */
    public static boolean isDBConnectable() {
        String sql = "select now() as d from dual";
        RecordList r = run(sql);
        return (!r.isEmpty());
    }

    public static RecordList run(String sql) {
        return run(sql, (Object[]) null, null);
    }

    /**
     * Overloads box an int into a one-element array; those without a DBConn pass null, which makes
     * runSQL open and commit its own connection.
     */
    public static RecordList run(String sql, int pv) {
        return run(sql, new Object[]{new Integer(pv)}, null);
    }

    public static RecordList run(String sql, int pv, DBConn conn) {
        return run(sql, new Object[]{new Integer(pv)}, conn);
    }

    public static RecordList run(String sql, DBConn conn) {
        return run(sql, (Object[]) null, conn);
    }

    public static RecordList run(String sql, Object pv) {
        return run(sql, new Object[]{pv}, null);
    }

    public static RecordList run(String sql, Object[] pvs) {
        return run(sql, pvs, null);
    }

    public static RecordList run(String sql, Object[] pvs, DBConn conn) {
        return runSQL(sql, pvs, conn, false);
    }

    /**
     * Leaves a caller-supplied conn uncommitted for the caller to finish, but commits a connection
     * it opened itself. Text starting with lowercase "select" runs through executeQuery and
     * returns its rows; anything else runs as an update and returns an empty RecordList. On any
     * exception it rolls conn back, logs the details and returns an empty RecordList.
     */
    public static RecordList runSQL(String sql, Object[] pvs, DBConn conn, boolean showResult) {
        boolean is_single_query = false;
        if (conn == null) {
            is_single_query = true;
            conn = new DBConn(is_single_query);
        }

        // Per its log text, this check refuses connections that were rolled back or never begun,
        // and returns an empty result without touching the database.
        if (!conn.isRunnable()) {
            Tools.writeException("The connection is not runnable(rollbacked or not ever begin)");
            return new RecordList();
        }

        RecordList r;
        try {
            PreparedStatement stat = conn.getConn().prepareStatement(sql);
            setPrepareValue(stat, sql, pvs);

            // The test is case-sensitive and starts at the first character, so "SELECT ..." or
            // text with leading spaces goes through executeUpdate.
            if (sql.startsWith("select")) {
                ResultSet rs = stat.executeQuery();
                r = toRecordList(rs);
            } else {
                int row = stat.executeUpdate();
                // return an empty record
                r = new RecordList();
                if (showResult)
                    WinUtil.showMessage(null, row + " rows get changed.");
            }
            stat.close();
        } catch (Exception e) {
            conn.rollback();

            // Logs the exception, then the sql, then the bound values joined by commas.
            Tools.writeError(e);
            Tools.writeError("error sql[ " + sql + " ]");
            if (showResult)
                WinUtil.showMessage(null, "error sql[ " + sql + " ]\n" + e.toString());

            if (pvs != null) {
                String val = "";
                // No trailing comma is added; {5, "ab", null} logs "5,ab,null".
                for (int i = 0; i < pvs.length; i++) {
                    val += String.valueOf(pvs[i]) + ((i == pvs.length - 1) ? "" : ",");
                }
                Tools.writeError("prepared values[ " + val + " ]");
            }

            r = new RecordList();
        }

        // Only a connection opened in this call is committed here; a failed statement was already
        // rolled back above.
        if (is_single_query)
            conn.commit();

        return r;
    }

    /**
     * Counts every '?' character in sql, including any inside quoted literals, and requires the
     * count to equal pvs.length; null pvs is accepted only when there are none. For example,
     * "where a=? and b=?" with one value throws, and runSQL catches it.
     */
    private static void setPrepareValue(PreparedStatement stat, String sql, Object[] pvs) throws SQLException {
        int count = 0;
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) == '?') count++;
        }
        if (pvs == null) {
            if (count != 0)
                throw new SQLException("no. of ? and prepare values does not match in sql");
            else
                return;
        }
        if (count != pvs.length)
            throw new SQLException("no. of ? and prepare values does not match in sql");

        // JDBC parameters are 1-based, hence i + 1. Integer, BigDecimal, non-empty String and
        // Timestamp bind as themselves; an empty String, null and any other type bind SQL NULL.
        for (int i = 0; i < pvs.length; i++) {
            if (pvs[i] instanceof Integer) {
                stat.setInt(i + 1, ((Integer) pvs[i]).intValue());
            } else if (pvs[i] instanceof BigDecimal) {
                stat.setBigDecimal(i + 1, (BigDecimal) pvs[i]);
            } else if (pvs[i] instanceof String) {
                if (pvs[i].equals(""))
                    stat.setNull(i + 1, Types.NULL);
                else
                    stat.setString(i + 1, (String) pvs[i]);
            } else if (pvs[i] instanceof Timestamp) {
                stat.setTimestamp(i + 1, (Timestamp) pvs[i]);
            } else {
                stat.setNull(i + 1, Types.NULL);
            }
        }
    }

    /**
     * Stores each row at index row, keyed by its lowercased column label. Only INTEGER/BIGINT,
     * DECIMAL, the three character types and TIMESTAMP are copied, and columns of other types are
     * skipped. NULL becomes -1, -1.0 or "", while timestamps keep whatever getTimestamp returns.
     */
    private static RecordList toRecordList(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        RecordList r = new RecordList();

        // set record
        int row = 0;
        int count = rsmd.getColumnCount();

        while (rs.next()) {
            r.setCurrentRow(row);

            // for multi column
            for (int i = 0; i < count; i++) {
                String colName = rsmd.getColumnLabel(i + 1).toLowerCase();

                // get column type
                String colType = rsmd.getColumnTypeName(i + 1);
                if (colType.equals("INTEGER") || colType.equals("BIGINT")) {
                    // This first read only sets wasNull; its value is discarded and read again
                    // below.
                    rs.getInt(colName);
                    if (rs.wasNull())
                        r.setI(colName, -1);
                    else
                        r.setI(colName, rs.getInt(colName));
                } else if (colType.equals("DECIMAL")) {
                    if (rs.getBigDecimal(colName) == null)
                        r.setD(colName, -1.0);
                    else
                        r.setD(colName, rs.getBigDecimal(colName).doubleValue());
                } else if (colType.equals("VARCHAR") || colType.equals("LONGVARCHAR") || colType.equals("CHARACTER")) {
                    if (rs.getString(colName) == null)
                        r.setS(colName, "");
                    else
                        r.setS(colName, rs.getString(colName));
                } else if (colType.equals("TIMESTAMP")) {
                    r.setT(colName, rs.getTimestamp(colName));
                }
            }

            row++;
        }
        return r;
    }

    /**
     * Builds the list for an IN clause: Integers are written bare, and every other value is
     * written through toString inside single quotes with each quote doubled. For example, [1,
     * "O'Neil"] gives " (1,'O''Neil')", and an empty list gives " ()".
     */
    public static String getSQLInValues(ArrayList values) {
        StringBuffer s = new StringBuffer();
        s.append(" (");
        for (int i = 0; i < values.size(); i++) {
            if (!(values.get(i) instanceof Integer))
                s.append("'");
            // escape quotes so a value cannot break out of its literal
            s.append(values.get(i).toString().replace("'", "''"));
            if (!(values.get(i) instanceof Integer))
                s.append("'");

            if (i != values.size() - 1)
                s.append(",");
        }
        s.append(")");
        return s.toString();
    }

    /**
     * Advances the named sequence and returns the seq column of the first row. seq_name is pasted
     * into the statement, so it must be a bare sequence name.
     */
    public static int getNextValueFor(String seq_name, DBConn conn) {
        seq_name = seq_name.toLowerCase();
        String sql = "select next value for " + seq_name + " as seq from dual";
        RecordList r = DBUtil.run(sql, conn);
        return r.getI("seq", 0);
    }

    /**
     * Reads the catalog's next_value for the sequence without advancing it; HSQLDB stores unquoted
     * names in upper case, hence toUpperCase. The column comes back as a string and is parsed to
     * int.
     */
    public static int getCurValueFor(String seq_name, DBConn conn) {
        seq_name = seq_name.toUpperCase();
        String sql = "select next_value from information_schema.system_sequences where sequence_name=?";
        RecordList r = DBUtil.run(sql, new String[]{seq_name}, conn);
        String s = r.getS("next_value", 0);
        return Integer.parseInt(s);
    }

    /**
     * Restarts the sequence so the next value it hands out is value; any error is only logged by
     * runSQL.
     */
    public static void setValueFor(String seq_name, int value, DBConn conn) {
        seq_name = seq_name.toLowerCase();
        String sql = "alter sequence " + seq_name + " restart with " + value;
        DBUtil.run(sql, (Object[]) null, conn);
    }

    /**
     * Runs sql with pvs through run; only those two arguments are passed on.
     */
    public static RecordList select(String[] names, int[] types, Object[] pvs, int[] sizes, String sql) {
        return run(sql, pvs);
    }

    public static RecordList select(String[] names, int[] types, Object[] pvs, int[] sizes, String sql, DBConn conn) {
        return run(sql, pvs, conn);
    }

    public static RecordList select(String[] names, int[] types, String sql) {
        return run(sql);
    }

    /**
     * Same delegation for writes on a caller's conn; an update always yields an empty RecordList.
     */
    public static RecordList update(Object[] pvs, int[] sizes, String sql, DBConn conn) {
        return run(sql, pvs, conn);
    }

    public static RecordList update(Object[] pvs, int[] sizes, String sql) {
        return run(sql, pvs);
    }
}
