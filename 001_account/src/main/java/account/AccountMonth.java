package account;

import database.DBConn;
import database.DBUtil;

import java.sql.Timestamp;

import util.RecordList;
import util.TimeUtil;

/**
 * One accounting month (ac_month): start_date is the first day and end_date the last day of the
 * month, both at midnight. ac_year_seq stays -1 until the month is part of a year-end posting.
 */
public class AccountMonth {
    private int g_Ac_month_seq = -1;
    private Timestamp g_Start_date = null;
    private Timestamp g_End_date = null;

    public AccountMonth(int ac_month_seq) {
        g_Ac_month_seq = ac_month_seq;
        load();
    }

    public int getAc_month_seq() { return g_Ac_month_seq; }
    public Timestamp getStart_date() { return g_Start_date; }
    public Timestamp getEnd_date() { return g_End_date; }

    private void load() {
        RecordList r = DBUtil.run("select * from ac_month where ac_month_seq=?", g_Ac_month_seq);
        if (!r.isEmpty()) {
            r.setCurrentRow(0);
            g_Start_date = r.getT("start_date");
            g_End_date = r.getT("end_date");
        }
    }

    /**
     * Posts the month that starts on start_date: creates its row when missing and rebuilds its
     * balances from the ledger. Returns the month's seq, or -1 on failure.
     */
    public static int post(Timestamp start_date) {
        DBConn conn = new DBConn();
        Timestamp end_date = TimeUtil.getMonthEndDay(start_date);
        RecordList r = DBUtil.run("select ac_month_seq from ac_month where start_date=?", new Object[]{start_date}, conn);
        int ac_month_seq;
        if (r.isEmpty()) {
            ac_month_seq = DBUtil.getNextValueFor("ac_month_seq", conn);
            DBUtil.run("insert into ac_month(ac_month_seq,start_date,end_date,ac_year_seq)values(?,?,?,-1)",
                       new Object[]{new Integer(ac_month_seq), start_date, end_date}, conn);
        } else {
            ac_month_seq = r.getI("ac_month_seq", 0);
        }
        AccountBalance.update(ac_month_seq, start_date, end_date, conn);
        conn.commit();
        return conn.isSuccessful() ? ac_month_seq : -1;
    }

    /**
     * The stored months in date order, with the name of the year each belongs to and a "period"
     * text for display.
     */
    public static RecordList getMonths() {
        RecordList r = DBUtil.run("select am.ac_month_seq,am.start_date,am.end_date,am.ac_year_seq,ay.name as year_name"
                                  + " from ac_month am left join ac_year ay on am.ac_year_seq=ay.ac_year_seq"
                                  + " order by am.start_date");
        for (int i = 0; i < r.size(); i++) {
            r.setCurrentRow(i);
            r.setS("period", TimeUtil.getStringByDate(r.getT("start_date")) + " - " + TimeUtil.getStringByDate(r.getT("end_date")));
        }
        return r;
    }

    public static void postAcYearSeq(int ac_year_seq, Timestamp start_date1, Timestamp start_date2, DBConn conn) {
        DBUtil.run("update ac_month set ac_year_seq=? where start_date>=? and start_date<=?",
                   new Object[]{new Integer(ac_year_seq), start_date1, start_date2}, conn);
    }

    public static void unpostAcYearSeq(int ac_year_seq, DBConn conn) {
        DBUtil.run("update ac_month set ac_year_seq=-1 where ac_year_seq=?", ac_year_seq, conn);
    }

    /**
     * Returns -1 when no month starts on start_date.
     */
    public static int getAc_month_seq(Timestamp start_date) {
        RecordList r = DBUtil.run("select ac_month_seq from ac_month where start_date=?", start_date);
        return r.isEmpty() ? -1 : r.getI("ac_month_seq", 0);
    }

    public static boolean isEmpty() {
        return DBUtil.run("select ac_month_seq from ac_month").isEmpty();
    }
}
