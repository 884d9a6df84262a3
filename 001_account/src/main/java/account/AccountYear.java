/*
 * Stores and maintains the year-end closing record for an accounting year in the ac_year table.
 * The static insert and update methods write that row and then call post on the same connection,
 * committing once. post undoes the earlier adjustments on the final month, tags the range's months
 * with the year number, and zeroes each profit and loss account into the retained account. unpost
 * reverses those steps, and the read-only queries let a caller check whether a month range is
 * already closed and belongs to exactly one year. An instance holds one ac_year row loaded by its
 * sequence number.
 */
package account;

import database.DBConn;
import database.DBUtil;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import util.Arith;
import util.ArrayUtil;

public class AccountYear {
    /**
     * The defaults of -1, an empty name, -1 and "N" are kept whenever load finds no matching row,
     * so an unposted year reads as unlocked with no retained account.
     */
    private int g_Ac_year_seq = -1;
    private String g_Name = "";
    private int g_Plr_ac_seq = -1;
    private String g_Lock = "N";
    
    public AccountYear() {
    }
    
    public AccountYear(int ac_year_seq) {
        g_Ac_year_seq = ac_year_seq;
        load();
    }
    
    public int getAc_year_seq() {
        return g_Ac_year_seq;
    }
    
    public String getName() {
        return g_Name;
    }
    
    public int getPlr_ac_seq() {
        return g_Plr_ac_seq;
    }
    
    public String getLock() {
        return g_Lock;
    }
    
    /**
     * Only the first returned row is read, and every field is left untouched when the query
     * returns nothing.
     */
    private void load() {
        String sql =
        "select NAME,PLR_AC_SEQ,LOCK " +
        "from ac_year " +
        "where AC_YEAR_SEQ=?";
        ArrayList rows = DBUtil.select(
            new String[] {"NAME","PLR_AC_SEQ","LOCK"},
            new int[] {Types.VARCHAR,Types.INTEGER,Types.VARCHAR},
            new Object[] {g_Ac_year_seq},
            new int[] {Types.INTEGER},
            sql
        );
        if (!rows.isEmpty()) {
            g_Name = ArrayUtil.getString("NAME",0,rows);
            g_Plr_ac_seq = ArrayUtil.getInt("PLR_AC_SEQ",0,rows);
            g_Lock = ArrayUtil.getString("LOCK",0,rows);
        }
    }
    
    /**
     * The new row always starts unlocked with "N". The sequence number comes from the same
     * connection as the later posting, so one commit covers the row and all its balance
     * adjustments; -1 is returned when the connection reports failure.
     */
    public static int insert(
        String name,
        Timestamp start_date1,
        Timestamp start_date2,
        int ac_month_seq2,
        int plr_ac_seq
    ) {
        String sql = "insert into ac_year(" +
        " AC_YEAR_SEQ," +
        "NAME," +
        "PLR_AC_SEQ," +
        "LOCK" +
        ")" + "values(?,?,?,?)";
        DBConn conn = new DBConn();
        int ac_year_seq = DBUtil.getNextValueFor("ac_year_seq",conn);
        DBUtil.update(
            new Object[] {
                ac_year_seq,
                name,
                plr_ac_seq,
                "N"
            },
            new int[] {
                Types.INTEGER,
                Types.VARCHAR,
                Types.INTEGER,
                Types.VARCHAR
            },
            sql,
            conn
        );
        post(ac_year_seq,start_date1,start_date2,ac_month_seq2,plr_ac_seq,conn);
        conn.commit();
        return (conn.isSuccessful())? ac_year_seq:-1;
    }
    
    /**
     * Re-running post here recomputes the closing adjustments for a year that was already closed,
     * for example after the retained account was changed.
     */
    public static int update(
        int ac_year_seq,
        String name,
        Timestamp start_date1,
        Timestamp start_date2,
        int ac_month_seq2,
        int plr_ac_seq
    ) {
        String sql =
        "update ac_year set NAME=?,PLR_AC_SEQ=? where AC_YEAR_SEQ=?";
        DBConn conn = new DBConn();
        DBUtil.update(
            new Object[] {name,plr_ac_seq,ac_year_seq},
            new int[] {Types.VARCHAR,Types.INTEGER,Types.INTEGER},
            sql,
            conn
        );
        post(ac_year_seq,start_date1,start_date2,ac_month_seq2,plr_ac_seq,conn);
        conn.commit();
        return (conn.isSuccessful())? ac_year_seq:-1;
    }
    
    // Moves the profit and loss balances of the period into the retained profit and loss account
    private static void post(
        int ac_year_seq,
        Timestamp start_date1,
        Timestamp start_date2,
        int ac_month_seq2,
        int plr_ac_seq,
        DBConn conn
    ) {
        // The final month's earlier adjustments must be cleared first. Otherwise balances already
        // zeroed by a previous run would be read again and the retained account would be credited
        // twice.
        AccountBalance.unadjust(ac_month_seq2,conn);
        // The months are tagged with the year before the balances are read, on the same
        // connection.
        AccountMonth.postAcYearSeq(ac_year_seq,start_date1,start_date2,conn);
        ArrayList pl_balances = AccountBalance.getProfitAndLossBalances(start_date1,start_date2,conn);
        double ttl_debit = 0.0, ttl_credit = 0.0;
        for (int i = 0; i < pl_balances.size(); i++) {
            int ac_seq = ArrayUtil.getInt("AC_SEQ",i,pl_balances);
            double debit = ArrayUtil.getDouble("DEBIT",i,pl_balances);
            double credit = ArrayUtil.getDouble("CREDIT",i,pl_balances);
            ttl_debit = Arith.add(ttl_debit,debit);
            ttl_credit = Arith.add(ttl_credit,credit);
            // Each account gets the negation of its own totals, which brings its balance to zero.
            // For example, debit 100 and credit 0 for one account plus debit 0 and credit 300 for
            // another yield adjustments of -100/0 and 0/-300.
            AccountBalance.updateAdjust(ac_month_seq2,ac_seq,Arith.mul(debit,-1),Arith.mul(credit,-1),conn);
        }
        // The retained account receives the summed totals, 100/300 in the example, so the debits
        // and credits moved out of the period are carried into it.
        AccountBalance.updateAdjust(ac_month_seq2,plr_ac_seq,ttl_debit,ttl_credit,conn);
    }
    
    /**
     * The year row is deleted, its months are untagged and the final month's adjustments are
     * cleared, all under one commit; the result is 1 on success and -1 otherwise.
     */
    public static int unpost(int ac_year_seq,int ac_month_seq2) {
        DBConn conn = new DBConn();
        String sql = "delete from ac_year where ac_year_seq=?";
        DBUtil.update(new Object[] {ac_year_seq},new int[] {Types.INTEGER},sql,conn);
        AccountMonth.unpostAcYearSeq(ac_year_seq,conn);
        AccountBalance.unadjust(ac_month_seq2,conn);
        conn.commit();
        return (conn.isSuccessful())? 1:-1;
    }
    
    public static int lock(int ac_year_seq,String lock) {
        DBConn conn = new DBConn();
        String sql = "update ac_year set lock=? where ac_year_seq=?";
        DBUtil.update(new Object[] {lock,ac_year_seq},new int[] {Types.VARCHAR,Types.INTEGER},sql,conn);
        conn.commit();
        return (conn.isSuccessful())? 1:-1;
    }
    
    /**
     * A range counts as posted if any month starting inside it carries a year number other than
     * -1.
     */
    public static boolean isPosted(Timestamp start_date1,Timestamp start_date2) {
        String sql = "select ac_year_seq from  ac_month where start_date>=? and start_date<=? and ac_year_seq<>-1";
        ArrayList rows =
        DBUtil.select(
            new String[] {"AC_YEAR_SEQ"},
            new int[] {Types.VARCHAR},
            new Object[] {start_date1,start_date2},
            new int[] {Types.TIMESTAMP,Types.TIMESTAMP},
            sql
        );
        return (!rows.isEmpty());
    }
    
    // start_date1, start_date2 is not consistence in more than 1 ac_year_seq in db
    public static boolean isPostConsistence(Timestamp start_date1,Timestamp start_date2) {
        String sql = "select distinct ac_year_seq from  ac_month where start_date>=? and start_date<=?";
        ArrayList years =
        DBUtil.select(
            new String[] {"AC_YEAR_SEQ"},
            new int[] {Types.INTEGER},
            new Object[] {start_date1,start_date2},
            new int[] {Types.TIMESTAMP,Types.TIMESTAMP},
            sql
        );
        if (years.size() > 1) {
            return false;
        }
        sql = "select distinct ac_year_seq from  ac_month where (start_date<? or start_date>?) and ac_year_seq=? and ac_year_seq<>-1";
        ArrayList mismatched =
        DBUtil.select(
            new String[] {"AC_YEAR_SEQ"},
            new int[] {Types.INTEGER},
            new Object[] {start_date1,start_date2,ArrayUtil.getInt("AC_YEAR_SEQ",0,years)},
            new int[] {Types.TIMESTAMP,Types.TIMESTAMP,Types.INTEGER},
            sql
        );
        if (mismatched.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
    
    // start_date1, start_date2 is consistence in same ac_year_seq in db
    public static int getMonth_posted_ac_year_seq(Timestamp start_date1,Timestamp start_date2) {
        String sql = "select distinct ac_year_seq from  ac_month where start_date>=? and start_date<=?";
        ArrayList years =
        DBUtil.select(
            new String[] {"AC_YEAR_SEQ"},
            new int[] {Types.INTEGER},
            new Object[] {start_date1,start_date2},
            new int[] {Types.TIMESTAMP,Types.TIMESTAMP},
            sql
        );
        return ArrayUtil.getInt("AC_YEAR_SEQ",0,years);
    }
    
    /**
     * Months come back in start-date order, one row per month tagged with the given year.
     */
    public static ArrayList getYearInfo(int ac_year_seq) {
        String sql = "select ac_month_seq,start_date from ac_month where ac_year_seq=? order by start_date";
        return DBUtil.select(
            new String[] {"AC_MONTH_SEQ","START_DATE"},
            new int[] {Types.INTEGER,Types.TIMESTAMP},
            new Object[] {ac_year_seq},
            new int[] {Types.INTEGER},
            sql
        );
    }
}
