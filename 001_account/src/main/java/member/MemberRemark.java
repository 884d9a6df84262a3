package member;

import database.DBConn;
import database.DBUtil;

import system.MasterCode;
import system.MasterGroup;
import system.SystemCode;

import util.RecordList;

/**
 * The remarks of one member, one per remark code (master codes of group MEMBER_REMARK).
 */
public class MemberRemark {
    public static String CODE = "code";
    public static String REMARK = "remark";

    private RecordList g_Items;

    /**
     * One row per active remark code (code, name) with the member's remark, "" when none.
     */
    public MemberRemark(int member_seq) {
        String sql = "select mc.code,mc.name,mr.remark from master_code mc" +
                " left join member_remark mr on mr.code=mc.code and mr.member_seq=?" +
                " where mc.code_group=? and mc.status=?" +
                " order by mc.display_order,mc.name";
        g_Items = DBUtil.run(sql, new Object[]{new Integer(member_seq), MasterGroup.MEMBER_REMARK, SystemCode.STATUS__A});
    }

    public RecordList getItems() {
        return g_Items;
    }

    /**
     * The remark columns (code, name), in the order of the report and the import file.
     */
    public static RecordList getRemarkCols() {
        return MasterCode.getCodes(MasterGroup.MEMBER_REMARK);
    }

    /**
     * Replaces the member's remark of each given code on the caller's connection; an empty
     * remark is not stored.
     */
    public static void update(int member_seq, RecordList remarks, DBConn conn) {
        for (int i = 0; i < remarks.size(); i++) {
            remarks.setCurrentRow(i);
            DBUtil.run("delete from member_remark where member_seq=? and code=?",
                    new Object[]{new Integer(member_seq), remarks.getS(CODE)}, conn);
            if (!remarks.getS(REMARK).equals(""))
                DBUtil.run("insert into member_remark(member_seq,code,remark) values(?,?,?)",
                        new Object[]{new Integer(member_seq), remarks.getS(CODE), remarks.getS(REMARK)}, conn);
        }
    }
}
