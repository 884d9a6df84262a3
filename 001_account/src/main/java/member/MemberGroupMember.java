/*
 * Keeps the member_group_member rows that tie members to groups, each with a start date, end date
 * and remark. An instance loads one group's rows, joined with member names, when built. The static
 * update syncs a submitted list with the stored one on a single connection, deleting, updating and
 * inserting by row key, and then commits once. Other static methods answer queries for pickers and
 * lists and derive an "expired" column from end_date.
 */
package member;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;

import util.ComparableHashMap;
import util.RecordList;
import util.RecordListSet;
import util.TimeUtil;
import util.Tools;

public class MemberGroupMember {
    private int g_Member_group_seq = -1;

    /**
     * Holds this group's rows, each joined with the member's name_chi; it is filled once in the
     * constructor.
     */
    private RecordList g_Items = null;

    public static String MEMBER_GROUP_MEMBER_SEQ = "member_group_member_seq";
    public static String MEMBER_GROUP_SEQ = "member_group_seq";
    public static String MEMBER_SEQ = "member_seq";
    public static String START_DATE = "start_date";
    public static String END_DATE = "end_date";
    public static String REMARK = "remark";


    public MemberGroupMember(int member_group_seq) {
        g_Member_group_seq = member_group_seq;
        DBConn conn = new DBConn();

        g_Items = load(g_Member_group_seq, conn);

        conn.commit();
    }

    public RecordList getItems() {
        return g_Items;
    }

    private static RecordList load(int member_group_seq, DBConn conn){
        String sql = "select mb.name_chi,mgm.* from member_group_member mgm,member mb " +
                "where mgm.member_seq=mb.member_seq and mgm.member_group_seq=?";
        return DBUtil.run(sql, new Integer(member_group_seq));
    }

    // Deletes removed items, updates kept ones and inserts new ones
    public static void update(int member_group_seq, RecordList items) {
        DBConn conn = new DBConn();

        RecordList oldItems = load(member_group_seq, conn);
        // Old and submitted rows are matched on member_group_member_seq. Rows found only in the
        // database are deleted, matched rows are rewritten from the submitted values, and
        // unmatched submitted rows are inserted. A row made by createMemberHashMap carries seq -1,
        // so it lands among the new rows.
        RecordListSet set = new RecordListSet(oldItems, items, new String[]{MEMBER_GROUP_MEMBER_SEQ});

        RecordList r = set.getLeftOnly();
        for (int i = 0; i < r.size(); i ++)
            delete(r, i, conn);

        r = set.getIntersectOfRight();
        for (int i = 0; i < r.size(); i ++)
            update(r, i, conn);

        r = set.getRightOnly();
        for (int i = 0; i < r.size(); i ++)
            insert(r, i, conn);
        // One commit covers all three passes; deletes and updates run before inserts.
        conn.commit();
    }

    public static void insert(RecordList items, int i, DBConn conn) {
        String sql = "insert into member_group_member(" +
                " member_group_member_seq,member_group_seq,member_seq,start_date,end_date,remark" +
                ")values(?,?,?,?,?,?)";
        items.setCurrentRow(i);
        // A fresh seq is drawn here, so the row's own member_group_member_seq (such as -1) is not
        // used and not written back.
        Object pvs[] = new Object[]{
                DBUtil.getNextValueFor(MEMBER_GROUP_MEMBER_SEQ, conn),
                items.getInteger(MEMBER_GROUP_SEQ),
                items.getInteger(MEMBER_SEQ),
                items.getT(START_DATE),
                items.getT(END_DATE),
                items.getS(REMARK)
        };
        DBUtil.run(sql, pvs, conn);
    }

    private static void update(RecordList items, int i, DBConn conn) {
        String sql = "update member_group_member set " +
                "member_group_seq=?,member_seq=?,start_date=?,end_date=?,remark=? " +
                "where member_group_member_seq=?";

        items.setCurrentRow(i);
        Object pvs[] = new Object[]{
            items.getInteger(MEMBER_GROUP_SEQ),
            items.getInteger(MEMBER_SEQ),
            items.getT(START_DATE),
            items.getT(END_DATE),
            items.getS(REMARK),
            items.getInteger(MEMBER_GROUP_MEMBER_SEQ)
        };
        DBUtil.run(sql, pvs, conn);
    }

    private static void delete(RecordList items, int i, DBConn conn) {
        String sql = "delete from member_group_member " +
                "where member_group_member_seq=?";
        // Reads the key by row index instead of setting the current row.
        Object pvs[] = new Object[]{
                items.getInteger(MEMBER_GROUP_MEMBER_SEQ, i)
        };
        DBUtil.run(sql, pvs, conn);
    }

    public static RecordList getMemberInParentGroup(int member_group_seq,
                    String name_chi, String name_eng, String member_id) {
        // Only the parent seq is used: the candidates are members of the given group's parent
        // group.
        MemberGroup mg = new MemberGroup(member_group_seq);
        // Each filter matches case-insensitively through lower() on both sides.
        SQLWhereClause clause = new SQLWhereClause("and",
                new String[]{
                    "lower(member_id) like lower(?)",
                    "lower(name_chi) like lower(?)",
                    "lower(name_eng) like lower(?)"
                },
                new String[]{
                    Tools.pad(member_id),
                    Tools.pad(name_chi),
                    Tools.pad(name_eng)
                }
        );
        // The selected column starts as "N" on every row, which gives callers a column to toggle.
        String sql = "select mgm.member_seq,mb.member_seq,mb.name_chi,mb.name_eng,mb.member_id,'N' as selected,mgm.end_date " +
                "from member_group mg,member_group_member mgm,member mb " +
                "where mg.member_group_seq=mgm.member_group_seq " +
                "and mg.member_group_seq=" + mg.getParent_group_seq() + " and mgm.member_seq=mb.member_seq" +
                clause.getConds() +
                " order by mb.name_chi";

        return DBUtil.run(sql, clause.getPrepValues());
    }

    public static int getGroupMemberNum(int member_group_seq, boolean isActive){
        // With isActive set, only rows whose end_date is today or later are counted; start_date is
        // not checked.
        String sql = "select count(*) as total from member_group_member where member_group_seq=?" + (isActive?" and end_date>=curdate()":"");
        RecordList r = DBUtil.run(sql, new Integer(member_group_seq));
        return r.getI("total", 0);
    }

    public static ComparableHashMap createMemberHashMap(int member_group_seq, int member_seq,
                    Timestamp start_date, Timestamp end_date) {
        ComparableHashMap h = new ComparableHashMap();
        // Seq -1 marks the row as new, so update inserts it.
        h.put(MEMBER_GROUP_MEMBER_SEQ, new Integer(-1));
        h.put(MEMBER_GROUP_SEQ, new Integer(member_group_seq));
        h.put(MEMBER_SEQ, new Integer(member_seq));
        h.put(START_DATE, start_date);
        h.put(END_DATE    , end_date);
        h.put(REMARK      , "");
        return h;
    }

    public static void markExpired(RecordList items) {
        setExpiredCol(items);
        // Sorting on expired first puts the current "N" rows before the "Y" rows.
        items.sort("expired,name_chi");
    }

    public static void setExpiredCol(RecordList items) {
        Timestamp curdate = TimeUtil.getCurrentDate();
        for (int i = 0; i < items.size(); i ++) {
            items.setCurrentRow(i);
            Timestamp end_date = items.getT("end_date");
            // The flag is "N" while today is before end_date adjusted by 1, so a row ending today
            // is still current and turns "Y" the next day.
            if (curdate.before(TimeUtil.adjustDate(end_date, 1))) {
                items.setS("expired", "N");
            } else {
                items.setS("expired", "Y");
            }
        }
    }

    /**
     * 會員在過期的群組也要拿到
     * @param member_seq
     * @return
     */
    public static RecordList getMemberAllGroup(int member_seq) {
        String sql = "select  mgm.*,mg.display_seq from member_group_member mgm,member_group mg " +
                "where mgm.member_group_seq=mg.member_group_seq and mgm.member_seq=?";

        RecordList r = DBUtil.run(sql, member_seq);
        // The expired flag and the group name are added per row, with one name query each; the
        // sort then lists current groups first in display order.
        setExpiredCol(r);
        for (int i = 0; i < r.size(); i ++) {
            r.setCurrentRow(i);
            r.setS("name", MemberGroup.getName(r.getI(MEMBER_GROUP_SEQ)));
        }
        r.sort("expired,display_seq");
        return r;
    }

    public static RecordList getActiveMembersInGroup(int member_group_seq, int member_seq) {
        // coalesce turns a missing name into empty text, so a null name_chi with name_eng Tom and
        // id A1 gives "Tom  (A1)".
        String sql =
                "select  member_seq " +
                ",coalesce(name_eng,'')||' '||coalesce(name_chi,'')||' ('||member_id||')' as list_item " +
                ",name_eng||' '||name_chi as name " +
                ",name_eng " +
                ",name_chi " +
                "from member_group_member mgm,member mb " +
                "where mgm.member_seq=mb.member_seq and mgm.member_group_seq=? and " +
                " (  (start_date<=curdate() and end_date>=curdate())  or  member_seq=? )  " +
                "order by list_item";

        return DBUtil.run(sql, new Integer[]{new Integer(member_group_seq), new Integer(member_seq)});
    }
}
