package system;

import database.DBConn;
import database.DBUtil;

import util.RecordList;

/**
 * The privileges of one user, each for one member group (table user_privilege).
 */
public class UserPrivilege {
    /*table 欄位名字*/
    public static String USER_PRIVILEGE_SEQ = "user_privilege_seq";
    public static String USER_SEQ = "user_seq";
    public static String MEMBER_GROUP_SEQ = "member_group_seq";
    public static String PRIVILEGE = "privilege";

    private RecordList g_Items;

    public UserPrivilege(int user_seq) {
        final String sql = "select * from user_privilege where user_seq=?";
        g_Items = DBUtil.run(sql, user_seq);
    }

    public RecordList getItems() {
        return g_Items;
    }

    /**
     * Replaces all privileges of the user by the given rows on the caller's connection. The
     * user_seq of the rows is not read, since a new user has none yet.
     */
    public static void update(int user_seq, RecordList privileges, DBConn conn) {
        DBUtil.run("delete from user_privilege where user_seq=?", user_seq, conn);
        final String sql = "insert into user_privilege(user_privilege_seq,user_seq,member_group_seq,privilege) values(?,?,?,?)";
        for (int i = 0; i < privileges.size(); i++) {
            privileges.setCurrentRow(i);
            DBUtil.run(sql, new Object[]{
                new Integer(DBUtil.getNextValueFor(USER_PRIVILEGE_SEQ, conn)),
                new Integer(user_seq),
                privileges.getInteger(MEMBER_GROUP_SEQ),
                privileges.getS(PRIVILEGE)}, conn);
        }
    }
}
