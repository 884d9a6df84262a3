/*
 * Reads and writes rows of ac_master. The constructor loads one row by ac_seq into its fields.
 * insert and update each open their own DBConn, commit it, and return -1 when the connection
 * reports failure. The other static methods are read-only queries that feed lookups, searching and
 * account pickers.
 */
package account;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.util.ArrayList;

import system.Constants;
import system.SystemCode;

import util.RecordList;
import util.Tools;

/**
 * One row of the chart of accounts (ac_master). Top-level accounts have parent_ac_seq -1, and only
 * accounts with is_parent 'N' carry amounts.
 */
public class Account {
    /**
     * This field keeps the seq that was passed in even when no row matches. The other fields then
     * keep these defaults.
     */
    private int g_Ac_seq = -1;
    private String g_Id = "";
    private String g_Name = "";
    private String g_Type = "";
    private String g_Is_parent = "";
    private int g_Parent_ac_seq = -1;

    public Account(int ac_seq) {
        g_Ac_seq = ac_seq;
        load();
    }

    public int getAc_seq() { return g_Ac_seq; }
    public String getId() { return g_Id; }
    public String getName() { return g_Name; }
    public String getType() { return g_Type; }
    public String getIs_parent() { return g_Is_parent; }
    public int getParent_ac_seq() { return g_Parent_ac_seq; }

    /**
     * Only the first result row is read. An unknown seq leaves empty strings and a parent of -1,
     * so it looks like a blank top-level account.
     */
    private void load() {
        RecordList r = DBUtil.run("select * from ac_master where ac_seq=?", g_Ac_seq);
        if (!r.isEmpty()) {
            r.setCurrentRow(0);
            g_Id = r.getS("id");
            g_Name = r.getS("name");
            g_Type = r.getS("type");
            g_Is_parent = r.getS("is_parent");
            g_Parent_ac_seq = r.getI("parent_ac_seq");
        }
    }

    /**
     * The new seq is drawn on the same connection before the insert, so both are committed
     * together. Callers detect failure by checking for -1.
     */
    public static int insert(String id, String is_parent, String name, int parent_ac_seq, String type) {
        String sql = "insert into ac_master(ac_seq,id,name,type,is_parent,parent_ac_seq)values(?,?,?,?,?,?)";
        DBConn conn = new DBConn();
        int ac_seq = DBUtil.getNextValueFor("ac_seq", conn);
        // The parameters arrive as id, is_parent, name, parent_ac_seq, type. The array is rebuilt
        // here in the column order of the SQL, so changing either list means changing both.
        DBUtil.run(sql, new Object[]{new Integer(ac_seq), id, name, type, is_parent, new Integer(parent_ac_seq)}, conn);
        conn.commit();
        return conn.isSuccessful() ? ac_seq : -1;
    }

    /**
     * As with insert, the parameter order differs from the SET order. The same ac_seq is returned
     * on success and -1 when the connection reports failure.
     */
    public static int update(int ac_seq, String id, String is_parent, String name, int parent_ac_seq, String type) {
        String sql = "update ac_master set id=?,name=?,type=?,is_parent=?,parent_ac_seq=? where ac_seq=?";
        DBConn conn = new DBConn();
        DBUtil.run(sql, new Object[]{id, name, type, is_parent, new Integer(parent_ac_seq), new Integer(ac_seq)}, conn);
        conn.commit();
        return conn.isSuccessful() ? ac_seq : -1;
    }

    /**
     * Returns -1 when no account has this id.
     */
    public static int getAc_seq(String id) {
        RecordList r = DBUtil.run("select ac_seq from ac_master where id=?", id);
        // When more than one row has this id, the seq comes from whichever row the query returns
        // first.
        return r.isEmpty() ? -1 : r.getI("ac_seq", 0);
    }

    /**
     * False for -1, the parent_ac_seq of top-level accounts, so a new account is never locked.
     */
    public static boolean existChild(int ac_seq) {
        return !DBUtil.run("select 'x' as tmp from ac_master where parent_ac_seq=? and parent_ac_seq<>-1", ac_seq).isEmpty();
    }

    /**
     * Both terms pass through Tools.pad and are matched with case-insensitive like. The rows are
     * ordered by id and capped by the Constants.LIST_LIMIT text appended to the SQL.
     */
    public static RecordList search(String id, String name) {
        SQLWhereClause clause = new SQLWhereClause("where",
            new String[]{"lower(id) like lower(?)", "lower(name) like lower(?)"},
            new Object[]{Tools.pad(id), Tools.pad(name)});
        String sql = "select ac_seq,id,name,type from ac_master" + clause.getConds() + " order by id" + Constants.LIST_LIMIT;
        RecordList r = DBUtil.run(sql, clause.getPrepValues());
        // The type code is replaced by its display name.
        for (int i = 0; i < r.size(); i++) {
            r.setCurrentRow(i);
            r.setS("type", SystemCode.getAccount(r.getS("type")));
        }
        return r;
    }

    public static ArrayList getAllAccounts() {
        // Every account is returned in id order, with nothing held back or paged.
        return DBUtil.run("select ac_seq,id,name,type,is_parent,parent_ac_seq from ac_master order by id");
    }

    public static ArrayList getAllParentAccounts() {
        // Rows are split only by is_parent. A value other than 'Y' or 'N' puts the account in
        // neither this list nor the child list.
        return DBUtil.run("select ac_seq,id,name from ac_master where is_parent='Y' order by id");
    }

    public static ArrayList getAllChildAccounts() {
        return DBUtil.run("select ac_seq,id,name from ac_master where is_parent='N' order by id");
    }

    /**
     * Capital accounts that carry amounts, the choices for the retained profit and loss account.
     */
    public static ArrayList getAccountsOfPLRetainedGroup() {
        return DBUtil.run("select ac_seq,id,name from ac_master where is_parent='N' and type=? order by id",
                          SystemCode.ACCOUNT_TYPE__CAPITAL);
    }
}
