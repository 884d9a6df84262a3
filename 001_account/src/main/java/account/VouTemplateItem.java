/*
 * The constructor loads a template's lines in seq order on its own connection. update makes the
 * stored lines match an edited list by diffing on vou_template_item_seq within the caller's
 * connection. The column-name constants double as the record keys, which VoucherInfoDialog uses
 * when copying template lines into a voucher.
 */
package account;

import database.DBConn;
import database.DBUtil;

import util.RecordList;
import util.RecordListSet;

/**
 * The lines of a voucher template (vou_template_item), the same columns as a voucher's lines.
 */
public class VouTemplateItem {
    private RecordList g_Items = null;

    public static String VOU_TEMPLATE_ITEM_SEQ = "vou_template_item_seq";
    public static String AC_SEQ = "ac_seq";
    public static String REMARK = "remark";
    public static String CHEQUE_NO = "cheque_no";
    public static String DEBIT = "debit";
    public static String CREDIT = "credit";

    public VouTemplateItem(int vou_template_seq) {
        DBConn conn = new DBConn();
        g_Items = load(vou_template_seq, conn);
        conn.commit();
    }

    public RecordList getItems() {
        return g_Items;
    }

    private static RecordList load(int vou_template_seq, DBConn conn) {
        return DBUtil.run("select * from vou_template_item where vou_template_seq=? order by vou_template_item_seq", vou_template_seq, conn);
    }

    /**
     * Makes the stored lines match items by vou_template_item_seq: deletes, updates and inserts.
     * No commit; the caller owns conn.
     */
    public static void update(int vou_template_seq, RecordList items, DBConn conn) {
        // Stored lines are on the left and the edited list on the right, matched by seq. Left-only
        // lines are deleted, lines on both sides are updated from the right, and right-only lines
        // are inserted.
        RecordListSet set = new RecordListSet(load(vou_template_seq, conn), items, new String[]{VOU_TEMPLATE_ITEM_SEQ});
        RecordList r = set.getLeftOnly();
        for (int i = 0; i < r.size(); i++) {
            DBUtil.run("delete from vou_template_item where vou_template_item_seq=?", r.getI(VOU_TEMPLATE_ITEM_SEQ, i), conn);
        }
        r = set.getIntersectOfRight();
        for (int i = 0; i < r.size(); i++) {
            r.setCurrentRow(i);
            DBUtil.run("update vou_template_item set ac_seq=?,remark=?,cheque_no=?,debit=?,credit=? where vou_template_item_seq=?",
                       new Object[]{r.getInteger(AC_SEQ), r.getS(REMARK), r.getS(CHEQUE_NO),
                                    r.getBigDecimal(DEBIT), r.getBigDecimal(CREDIT), r.getInteger(VOU_TEMPLATE_ITEM_SEQ)}, conn);
        }
        r = set.getRightOnly();
        for (int i = 0; i < r.size(); i++) {
            r.setCurrentRow(i);
            // Each insert draws a fresh seq on conn. Whatever seq the row carried, such as -1, is
            // not written.
            DBUtil.run("insert into vou_template_item(vou_template_item_seq,vou_template_seq,ac_seq,remark,cheque_no,debit,credit)values(?,?,?,?,?,?,?)",
                       new Object[]{new Integer(DBUtil.getNextValueFor(VOU_TEMPLATE_ITEM_SEQ, conn)), new Integer(vou_template_seq),
                                    r.getInteger(AC_SEQ), r.getS(REMARK), r.getS(CHEQUE_NO),
                                    r.getBigDecimal(DEBIT), r.getBigDecimal(CREDIT)}, conn);
        }
    }
}
