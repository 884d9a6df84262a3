/*
 * Holds voucher headers in ac_doc. insert and update write the header and then call
 * VoucherItem.update on the same DBConn, so a single commit covers both. They return -1 when the
 * connection reports failure. search lists vouchers with their debit totals, and getVouchers
 * fetches a chosen set of them.
 */
package account;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;

import system.Constants;
import system.Lang;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

/**
 * One voucher header (ac_doc). Its lines are written through VoucherItem on the same connection.
 */
public class Voucher {
    private int g_Ac_doc_seq = -1;
    private String g_Id = "";
    private Timestamp g_Date = null;
    private String g_Status = "";

    public static String AC_DOC_SEQ = "ac_doc_seq";
    public static String ID = "id";
    public static String DATE = "date";
    public static String STATUS = "status";

    /**
     * These codes are stored in ac_doc.status. STATUS_MAP pairs each code with its display label,
     * and is used by search and by the status combo in VoucherInfoDialog.
     */
    public static String STATUS__CP = "CP";
    public static String STATUS__CL = "CL";
    public static Object[] STATUS_MAP = {
        new String[]{STATUS__CP, Lang.set("已確定")},
        new String[]{STATUS__CL, Lang.set("已取消")}
    };

    public Voucher(int ac_doc_seq) {
        g_Ac_doc_seq = ac_doc_seq;
        RecordList r = DBUtil.run("select * from ac_doc where ac_doc_seq=?", ac_doc_seq);
        if (!r.isEmpty()) {
            r.setCurrentRow(0);
            g_Id = r.getS(ID);
            g_Date = r.getT(DATE);
            g_Status = r.getS(STATUS);
        }
    }

    public int getAc_doc_seq() { return g_Ac_doc_seq; }
    public String getId() { return g_Id; }
    public Timestamp getDate() { return g_Date; }
    public String getStatus() { return g_Status; }

    public static int insert(String id, Timestamp date, String status, RecordList items) {
        DBConn conn = new DBConn();
        // The seq is drawn first so the header and its lines share it within one transaction.
        int ac_doc_seq = DBUtil.getNextValueFor("ac_doc_seq", conn);
        DBUtil.run("insert into ac_doc(ac_doc_seq,id,date,status)values(?,?,?,?)",
                   new Object[]{new Integer(ac_doc_seq), id, date, status}, conn);
        VoucherItem.update(ac_doc_seq, items, conn);
        conn.commit();
        return conn.isSuccessful() ? ac_doc_seq : -1;
    }

    public static int update(int ac_doc_seq, String id, Timestamp date, String status, RecordList items) {
        DBConn conn = new DBConn();
        DBUtil.run("update ac_doc set id=?,date=?,status=? where ac_doc_seq=?",
                   new Object[]{id, date, status, new Integer(ac_doc_seq)}, conn);
        VoucherItem.update(ac_doc_seq, items, conn);
        conn.commit();
        return conn.isSuccessful() ? ac_doc_seq : -1;
    }

    /**
     * The voucher's own seq is excluded, so keeping its id on update is not a clash.
     */
    public static boolean existID(String id, int ac_doc_seq) {
        return !DBUtil.run("select 'x' as tmp from ac_doc where id=? and ac_doc_seq<>?",
                           new Object[]{id, new Integer(ac_doc_seq)}).isEmpty();
    }

    /**
     * ac_id keeps the vouchers having a line on a matching account; amount is the voucher's total
     * debit. The date range includes end_date.
     */
    public static RecordList search(String id, String ac_id, Timestamp start_date, Timestamp end_date) {
        // "and" joins these conditions because the SQL already has a where clause holding the
        // join. end_date is made inclusive by comparing with less-than against the following day.
        SQLWhereClause clause = new SQLWhereClause("and",
            new String[]{"lower(d.id) like lower(?)",
                         "d.ac_doc_seq in (select di2.ac_doc_seq from ac_doc_item di2,ac_master ac"
                         + " where di2.ac_seq=ac.ac_seq and lower(ac.id) like lower(?))",
                         "d.date>=?",
                         "d.date<?"},
            new Object[]{Tools.pad(id), Tools.pad(ac_id), start_date, TimeUtil.adjustDate(end_date, 1)});
        // The ac_id condition is a subquery, so amount still sums the debit of every line on the
        // voucher, not just the lines on the matching account. 'N' gives each row an unselected
        // flag.
        String sql = "select d.ac_doc_seq,d.id,d.date,sum(di.debit) as amount,d.status,'N' as selected"
                     + " from ac_doc d,ac_doc_item di"
                     + " where d.ac_doc_seq=di.ac_doc_seq"
                     + clause.getConds()
                     + " group by d.ac_doc_seq,d.id,d.date,d.status"
                     + " order by d.id desc" + Constants.LIST_LIMIT;
        RecordList r = DBUtil.run(sql, clause.getPrepValues());
        for (int i = 0; i < r.size(); i++) {
            r.setCurrentRow(i);
            // From here on, the status column holds the display label rather than the code.
            r.setS(STATUS, Tools.getStatusName(STATUS_MAP, r.getS(STATUS)));
        }
        return r;
    }

    /**
     * The given vouchers in id order, leaving out cancelled ones.
     */
    public static RecordList getVouchers(ArrayList ac_doc_seqs) {
        // CL goes first because its placeholder comes before the in-list. For example, seqs [5,9]
        // give the parameters [CL,5,9] and the text "in (?,?)".
        ArrayList pvs = new ArrayList(ac_doc_seqs);
        pvs.add(0, STATUS__CL);
        return DBUtil.run("select ac_doc_seq,id,date from ac_doc where status<>?"
                          + " and ac_doc_seq in (" + String.join(",", Collections.nCopies(ac_doc_seqs.size(), "?")) + ") order by id", pvs.toArray());
    }
}
