package system;

import database.DBUtil;

import util.RecordList;

/**
 * The privileges a user can be given (table user_privilege_base).
 */
public class UserPrivilegeBase {

    /**
     * Rows privilege, name, has_member_group, in display order.
     */
    public static RecordList getAllPrivileges() {
        final String sql = "select privilege,name,has_member_group from user_privilege_base order by display_seq";
        return DBUtil.run(sql);
    }
}
