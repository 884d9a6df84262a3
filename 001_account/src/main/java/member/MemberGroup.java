/*
 * Reads and writes rows of the member_group table, which form a tree through parent_group_seq. An
 * instance loads one row by seq into its fields when built. Static methods either insert or update
 * a row on their own connection and commit, or run read queries that return RecordLists. A group
 * counts as active when today falls between its start_date and end_date. Trees are walked two
 * ways: getChildGroupLoop queries children level by level, while getGroupPath loads the whole
 * table once and follows parent links in memory.
 */
package member;

import database.DBConn;
import database.DBUtil;

import java.sql.Timestamp;

import system.UserSession;

import util.RecordList;

public class MemberGroup {
    /**
     * These defaults (-1, empty name, null dates) stay in place when load finds no row for the
     * seq.
     */
    private int g_Member_group_seq = -1;
    private int g_Parent_group_seq = -1;
    private String g_Name = "";
    private Timestamp g_Start_date = null;
    private Timestamp g_End_date = null;
    private int g_Display_seq = -1;

    /**
     * Seq of the top group; getRootGroup reads it, and the group dialog builds its tree from it.
     */
    public static int ROOT_GROUP_SEQ = 1;

    public MemberGroup() { }

    public MemberGroup(int member_group_seq) {
        g_Member_group_seq = member_group_seq;
        // Passes null in place of a connection; the two-argument form reads on the caller's
        // connection instead.
        load(null);
    }

    public MemberGroup(int member_group_seq, DBConn conn) {
        g_Member_group_seq = member_group_seq;
        load(conn);
    }

    public int getMember_group_seq() {
        return g_Member_group_seq ;
    }

    public int getParent_group_seq() {
        return g_Parent_group_seq ;
    }

    public String getName() {
        return g_Name ;
    }

    public Timestamp getStart_date() {
        return g_Start_date ;
    }

    public Timestamp getEnd_date() {
        return g_End_date ;
    }

    public int getDisplay_seq() {
        return g_Display_seq ;
    }

    private void load(DBConn conn) {
        String sql = "select * from member_group " +
                "where member_group_seq=?";
        RecordList r = DBUtil.run(sql, g_Member_group_seq, conn);
        if (!r.isEmpty()) {
            // Only row 0 is read into the fields.
            r.setCurrentRow(0);
            g_Parent_group_seq = r.getI("parent_group_seq");
            g_Name = r.getS("name");
            g_Start_date = r.getT("start_date");
            g_End_date = r.getT("end_date");
            g_Display_seq = r.getI("display_seq");
        }
    }

    public static int insert (int parent_group_seq, String name, Timestamp start_date, Timestamp end_date) {
        String sql = "insert into member_group(" +
                " member_group_seq,parent_group_seq,name,start_date,end_date,display_seq)" +
                "values(?,?,?,?,?,?)";
        // One connection carries the seq allocation, the max query, the insert and the privilege
        // call, so all of them commit together below.
        DBConn conn = new DBConn();
        int member_group_seq = DBUtil.getNextValueFor("member_group_seq", conn);
        String sql2 = "select max(display_seq) as display_seq from member_group " +
                "where parent_group_seq=" + parent_group_seq;
        RecordList r = DBUtil.run(sql2, new Object[0], conn);
        // A new group is placed 10 after the largest display_seq among its siblings, so a max of
        // 30 gives 40. A -1 result is treated as 0, so the first child gets 10.
        int maxDisplaySeq = r.getI("display_seq", 0);
        if (maxDisplaySeq == -1)
            maxDisplaySeq = 0;

        Object pvs[] = new Object[]{new Integer(member_group_seq),new Integer(parent_group_seq),
                name,start_date,end_date,new Integer(maxDisplaySeq + 10)};
        DBUtil.run(sql, pvs, conn);

        // Both the new seq and the parent seq go to the privilege update, on the same connection
        // and before the commit.
        MemberGroupPrivilege.updateGroupPrivilege(member_group_seq, parent_group_seq, conn);

        conn.commit();
        // Returns the new seq, or -1 when the connection reports failure, so callers must check
        // for -1.
        return conn.isSuccessful()?member_group_seq:-1;
    }

    /**
     * The parent cannot be changed here; only the name, the dates and display_seq are rewritten.
     * Returns the seq, or -1 on failure.
     */
    public static int update(int member_group_seq, String name, Timestamp start_date,
                Timestamp end_date, int display_seq){
        String sql = "update member_group set " +
                "name=?,start_date=?,end_date=?,display_seq=? " +
                "where member_group_seq=?";

        Object pvs[] = new Object[]{name,start_date,end_date,new Integer(display_seq),
                new Integer(member_group_seq)};
        DBConn conn = new DBConn();
        DBUtil.run(sql , pvs, conn);
        conn.commit();
        return conn.isSuccessful()?member_group_seq:-1;
    }

    public static RecordList getRootGroup() {
        String sql = "select * from member_group where member_group_seq=?";
        return DBUtil.run(sql, ROOT_GROUP_SEQ);
    }

    public static RecordList getAllGroups() {
        String sql = "select * from member_group";
        return DBUtil.run(sql);
    }

    public static RecordList getAllActiveGroups() {
        return getAllActiveGroups(-1);
    }

    /**
     * Returns date-active groups plus the given seq even if it has expired, so a group already in
     * use still shows. Passing -1 adds no extra row unless a row has that seq.
     */
    public static RecordList getAllActiveGroups(int member_group_seq) {
        String sql = "select * from member_group " +
                "where (start_date<=curdate() and end_date>=curdate()) or member_group_seq=? " +
                "order by display_seq,name";
        return DBUtil.run(sql, member_group_seq);
    }

    public static RecordList getAllUPActiveGroups() {
        String sql = "select mg.* from member_group mg,user_privilege_vw upv " +
                "where mg.member_group_seq=upv.member_group_seq and upv.privilege='memberRead' and upv.user_seq=" +
                UserSession.getLoginUserSeq() + " and (mg.start_date<=curdate() and mg.end_date>=curdate())";
        // Starts from the active groups on which the login user holds memberRead and then appends
        // all of their active descendants.
        RecordList mgs = DBUtil.run(sql);
        getChildGroupLoop(mgs);
        mgs.sort("display_seq,name");
        // Sorting runs first so the order follows display_seq and then name, and uniq drops a
        // group that was reached both directly and through an ancestor.
        return mgs.uniq(new String[]{"member_group_seq"});
    }

    // Appends all active descendant groups to the given list
    private static RecordList getChildGroupLoop(RecordList member_groups) {
        // Iterates over a copy because member_groups grows inside the loop; without the copy, the
        // loop would also walk rows it has just appended.
        RecordList mgs = member_groups.copy();
        for (int i = 0; i < mgs.size(); i ++) {
            // Each child list is expanded recursively before it is appended, so the result holds
            // the whole active subtree.
            RecordList child_mgs = getActiveChildGroups(mgs.getI("member_group_seq", i));
            member_groups.appendRecordList(getChildGroupLoop(child_mgs));
        }
        return member_groups;
    }

    public static RecordList getActiveChildGroups(int member_group_seq) {
        String sql = "select * from member_group " +
                "where parent_group_seq=? " +
                "and (start_date<=curdate() and end_date>=curdate())"
        ;
        return DBUtil.run(sql, member_group_seq);
    }

    public static RecordList getChildGroups(int member_group_seq, DBConn conn) {
        String sql = "select * from member_group " +
                "where parent_group_seq=?";
        return DBUtil.run(sql, member_group_seq, conn);
    }

    public static String getName(int member_group_seq) {
        String sql = "select name from member_group where member_group_seq=?";
        RecordList r = DBUtil.run(sql, member_group_seq);
        return !r.isEmpty()?r.getS("name", 0):"";
    }

    public static String getGroupPath(int member_group_seq) {
        String sql = "select * from member_group order by start_date";
        RecordList r = DBUtil.run(sql);
        // The target is found by seq in the full list; an unknown seq returns an empty string.
        int k = r.indexOf("member_group_seq", Integer.valueOf(member_group_seq));
        if (k == -1) return "";
        int pg_seq = r.getI("parent_group_seq", k);
        StringBuffer name = new StringBuffer(r.getS("name", k));
        // Walks up the parent links and prepends "name>" at each step until a parent seq of -1;
        // for example, Youth under Root gives "Root>Youth".
        while (pg_seq != -1) {
            for (int i = 0; i < r.size(); i ++) {
                int mg_seq = r.getI("member_group_seq", i);
                if (mg_seq == pg_seq) {
                    name = name.insert(0, ">");
                    name = name.insert(0, r.getS("name", i));
                    pg_seq = r.getI("parent_group_seq", i);
                    break;
                }
            }
        }
        return name.toString();
    }

    /**
     * Fills name_col in place on every row with one name query per row, then returns the same
     * list.
     */
    public static RecordList getGroupNames(RecordList r, String name_col, String seq_col) {
        for (int i = 0; i < r.size(); i ++) {
            r.setCurrentRow(i);
            r.setS(name_col, MemberGroup.getName(r.getI(seq_col)));
        }
        return r;
    }

    public static String getOneNameStringOfGroups(RecordList member_groups) {
        String name = "";
        for (int i = 0; i < member_groups.size(); i ++) {
            // Each row builds a MemberGroup, which costs one query, and an unknown seq adds an
            // empty name. The names are joined with commas and no trailing one, so rows A and B
            // give "A,B".
            MemberGroup mg = new MemberGroup(member_groups.getI("member_group_seq", i));
            name += mg.getName();
            if (i != member_groups.size() - 1)
                name += ",";
        }
        return name;
    }
}
