package member;

import database.DBConn;
import database.DBUtil;

import system.UserPrivilegeBase;

import util.RecordList;

/**
 * The privileges of one member group (table member_group_privilege): the rows it defines itself
 * and, stored as copies, the rows of its parent group.
 */
public class MemberGroupPrivilege {
    public static String MEMBER_GROUP_PRIVILEGE_SEQ = "member_group_privilege_seq";
    public static String MEMBER_GROUP_SEQ = "member_group_seq";
    public static String TYPE = "type";
    public static String NAME = "name";
    public static String CODE = "code";
    public static String STATUS = "status";

    public static String TYPE__SYSTEM = "S";  // root group row whose code the program uses
    public static String TYPE__PARENT = "P";  // copy of a parent group's row
    public static String TYPE__DEFINE = "D";  // row defined by the group itself

    private RecordList g_Items;

    public MemberGroupPrivilege(int member_group_seq) {
        String sql = "select * from member_group_privilege where member_group_seq=? order by member_group_privilege_seq";
        g_Items = DBUtil.run(sql, member_group_seq);
    }

    public RecordList getItems() {
        return g_Items;
    }

    /**
     * Marks the root group's rows whose code is a privilege of the program as TYPE__SYSTEM, and
     * its other rows as TYPE__DEFINE.
     */
    public static void markSystemPrivilege(RecordList privileges) {
        RecordList bases = UserPrivilegeBase.getAllPrivileges();
        for (int i = 0; i < privileges.size(); i++) {
            privileges.setCurrentRow(i);
            if (privileges.getI(MEMBER_GROUP_SEQ) == MemberGroup.ROOT_GROUP_SEQ)
                privileges.setS(TYPE, bases.indexOf("privilege", privileges.getS(CODE)) != -1 ? TYPE__SYSTEM : TYPE__DEFINE);
        }
    }

    /**
     * Replaces the group's own rows by the given ones (a child group's inherited rows stay), then
     * passes the privileges down to the child groups.
     */
    public static void update(int member_group_seq, int parent_group_seq, RecordList privileges) {
        DBConn conn = new DBConn();
        DBUtil.run("delete from member_group_privilege where member_group_seq=? and type<>?",
                new Object[]{new Integer(member_group_seq), TYPE__PARENT}, conn);
        insert(member_group_seq, privileges, null, conn);
        RecordList children = MemberGroup.getChildGroups(member_group_seq, conn);
        for (int i = 0; i < children.size(); i++)
            updateGroupPrivilege(children.getI("member_group_seq", i), member_group_seq, conn);
        conn.commit();
    }

    /**
     * Gives the group a copy of every row of its parent group as TYPE__PARENT, in place of the
     * copies it had, and does the same for its child groups.
     */
    public static void updateGroupPrivilege(int member_group_seq, int parent_group_seq, DBConn conn) {
        DBUtil.run("delete from member_group_privilege where member_group_seq=? and type=?",
                new Object[]{new Integer(member_group_seq), TYPE__PARENT}, conn);
        RecordList r = DBUtil.run("select * from member_group_privilege where member_group_seq=? order by member_group_privilege_seq",
                parent_group_seq, conn);
        insert(member_group_seq, r, TYPE__PARENT, conn);
        RecordList children = MemberGroup.getChildGroups(member_group_seq, conn);
        for (int i = 0; i < children.size(); i++)
            updateGroupPrivilege(children.getI("member_group_seq", i), member_group_seq, conn);
    }

    // Inserts the rows for the group, with the given type or, when null, each row's own type
    private static void insert(int member_group_seq, RecordList privileges, String type, DBConn conn) {
        String sql = "insert into member_group_privilege(member_group_privilege_seq,member_group_seq,type,name,code,status) values(?,?,?,?,?,?)";
        for (int i = 0; i < privileges.size(); i++) {
            privileges.setCurrentRow(i);
            DBUtil.run(sql, new Object[]{
                new Integer(DBUtil.getNextValueFor(MEMBER_GROUP_PRIVILEGE_SEQ, conn)),
                new Integer(member_group_seq),
                type == null ? privileges.getS(TYPE) : type,
                privileges.getS(NAME),
                privileges.getS(CODE),
                privileges.getS(STATUS)}, conn);
        }
    }
}
