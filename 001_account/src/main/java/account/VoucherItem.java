/*
 * Reads and writes the lines of vouchers in table ac_doc_item. The constructor loads one voucher's
 * lines on its own connection and commits right away, which also hands that connection back.
 * update brings the stored lines of a voucher in line with a given list, matched on
 * ac_doc_item_seq, inside the caller's transaction. getVoucherItems reads the lines of several
 * vouchers at once, joined with ac_master.
 */
package account;

import database.DBConn;
import database.DBUtil;

import java.util.ArrayList;
import java.util.Collections;

import util.RecordList;
import util.RecordListSet;

/**
 * The lines of a voucher (ac_doc_item): one account with a debit or a credit amount each.
 */
public class VoucherItem {
    /**
     * Loaded once in the constructor; getItems hands out this same list and never reloads it.
     */
    private RecordList g_Items = null;

    /**
     * Column names used as keys into RecordList rows; AC_DOC_ITEM_SEQ also names the sequence read
     * in update.
     */
    public static String AC_DOC_ITEM_SEQ = "ac_doc_item_seq";
    public static String AC_SEQ = "ac_seq";
    public static String REMARK = "remark";
    public static String CHEQUE_NO = "cheque_no";
    public static String DEBIT = "debit";
    public static String CREDIT = "credit";

    public VoucherItem(int ac_doc_seq) {
        DBConn conn = new DBConn();
        g_Items = load(ac_doc_seq, conn);
        // Only a read happened, so commit serves to close the connection and return it to the
        // pool.
        conn.commit();
    }

    public RecordList getItems() {
        return g_Items;
    }

    private static RecordList load(int ac_doc_seq, DBConn conn) {
        return DBUtil.run("select * from ac_doc_item where ac_doc_seq=? order by ac_doc_item_seq", ac_doc_seq, conn);
    }

    /**
     * Makes the stored lines match items by ac_doc_item_seq: deletes, updates and inserts. No
     * commit; the caller owns conn.
     */
    public static void update(int ac_doc_seq, RecordList items, DBConn conn) {
        // Stored rows are the left side and the given items the right side, compared on
        // ac_doc_item_seq.
        RecordListSet set = new RecordListSet(load(ac_doc_seq, conn), items, new String[]{AC_DOC_ITEM_SEQ});
        RecordList r = set.getLeftOnly();
        for (int i = 0; i < r.size(); i++) {
            // Stored lines whose key is not among items are deleted.
            DBUtil.run("delete from ac_doc_item where ac_doc_item_seq=?", r.getI(AC_DOC_ITEM_SEQ, i), conn);
        }
        r = set.getIntersectOfRight();
        for (int i = 0; i < r.size(); i++) {
            // The getters below take no row index and read the current row, so it must be set
            // first.
            r.setCurrentRow(i);
            // Matched lines take every value from the given item, so fields left empty there
            // overwrite stored values.
            DBUtil.run("update ac_doc_item set ac_seq=?,remark=?,cheque_no=?,debit=?,credit=? where ac_doc_item_seq=?",
                       new Object[]{r.getInteger(AC_SEQ), r.getS(REMARK), r.getS(CHEQUE_NO),
                                    r.getBigDecimal(DEBIT), r.getBigDecimal(CREDIT), r.getInteger(AC_DOC_ITEM_SEQ)}, conn);
        }
        r = set.getRightOnly();
        for (int i = 0; i < r.size(); i++) {
            r.setCurrentRow(i);
            // A new line's own ac_doc_item_seq is not used; each insert draws a fresh value from
            // the sequence.
            DBUtil.run("insert into ac_doc_item(ac_doc_item_seq,ac_doc_seq,ac_seq,remark,cheque_no,debit,credit)values(?,?,?,?,?,?,?)",
                       new Object[]{new Integer(DBUtil.getNextValueFor(AC_DOC_ITEM_SEQ, conn)), new Integer(ac_doc_seq),
                                    r.getInteger(AC_SEQ), r.getS(REMARK), r.getS(CHEQUE_NO),
                                    r.getBigDecimal(DEBIT), r.getBigDecimal(CREDIT)}, conn);
        }
    }

    /**
     * The lines of the given vouchers with their account id and name, in entry order.
     */
    public static RecordList getVoucherItems(ArrayList ac_doc_seqs) {
        // One placeholder per voucher: three seqs give "in (?,?,?)", bound in list order. Lines
        // whose account has no ac_master row are dropped by the join.
        return DBUtil.run("select di.ac_doc_seq,ac.id,ac.name,di.remark,di.cheque_no,di.debit,di.credit"
                          + " from ac_doc_item di,ac_master ac"
                          + " where di.ac_seq=ac.ac_seq and di.ac_doc_seq in (" + String.join(",", Collections.nCopies(ac_doc_seqs.size(), "?")) + ")"
                          + " order by di.ac_doc_item_seq", ac_doc_seqs.toArray());
    }
}
