/*
 * Attendance logic runs parameterised SQL through DBUtil for activities, attendance rows and group
 * headcounts. insert is the main path. It resolves the member id, rejects duplicates, entries
 * after the recording end and members outside the activity's groups, then writes a row with a
 * sequence number and commits. The other read methods return RecordList results.
 * getAttendanceCount adds group headcounts to the individual attendance count.
 */
package org.beldatec.attendance;

import java.sql.Timestamp;

import system.Lang;
import util.RecordList;
import database.DBConn;
import database.DBUtil;
import member.Member;

/**
 * <br>Description: Business Logic Layer for Attendance Module
 **/
public class Attendance {

    //***************
// attributes
//***************
    public static String ACTIVITY_STATUS__CP = "CP";

    //***************
// business logic
//***************
    /**
     * get activities that are currently open for attendance recording
     */
    public static RecordList getActivities() {
        // Lists only activities with status CP whose recording window, from start_record_time to
        // end_record_time, contains the database's current time. The label joins the date parts,
        // the master_code type name and the activity name.
        String sql = "select atv.activity_seq,year(atv.date)||'-'||month(atv.date)||'-'||day(atv.date)||' '||mc.name||'-'||atv.name as name " +
                "from activity atv,master_code mc " +
                "where atv.type=mc.code and atv.status=? and " +
                "atv.start_record_time<=now() and atv.end_record_time>=now()";
        return DBUtil.run(sql, ACTIVITY_STATUS__CP);
    }

    /**
     * get activity record list
     *
     */
    public static RecordList getActivity(int activity_seq) {
        return getActivity(activity_seq, null);
    }

    /**
     * get activity record list
     *
     */
    public static RecordList getActivity(int activity_seq, DBConn conn) {
        // These are inner joins, so an activity without a matching master_code type or venue
        // returns no rows.
        String sql = "select atv.*,mc.name as type_name,vn.name as venue " +
                "from activity atv,master_code mc,venue vn " +
                "where atv.type=mc.code and atv.venue_seq=vn.venue_seq and atv.activity_seq=?";
        return DBUtil.run(sql, activity_seq, conn);
    }

    /**
     * get attendance count (total including group headcounts, and late count)
     */
    public static RecordList getAttendanceCount(int activity_seq) {
        // A CASE with no ELSE yields null for on-time rows, and count skips nulls, so "late"
        // counts only rows with in_time after late_time.
        String sql = "select count(*) as total,count(case when atd.in_time>act.late_time then 1 end) as late " +
                "from activity act,attendance atd " +
                "where atd.activity_seq=act.activity_seq and act.activity_seq=?";
        RecordList counts = DBUtil.run(sql, activity_seq);

        sql = "select sum(headcount) as headcount from activity_member_group where activity_seq=?";
        RecordList headcounts = DBUtil.run(sql, activity_seq);

        // total becomes the individual count plus the summed group headcounts. For example, 40
        // attendance rows and group headcounts of 5 and 7 give 52.
        counts.setI("total", counts.getI("total", 0) + headcounts.getI("headcount", 0), 0);
        return counts;
    }

    /**
     * get attendance record list
     */
    public static RecordList getAttendanceList(int activity_seq) {
        // coalesce keeps a null name from making the whole concatenated string null. Rows are
        // ordered by arrival time.
        String sql = "select mb.member_seq," +
                "to_char(atd.in_time,'HH24:MI')||' - ' || mb.member_id||' - '|| coalesce(mb.name_chi,'') as data " +
                "from member mb,attendance atd " +
                "where atd.member_seq=mb.member_seq and atd.activity_seq=? " +
                "order by atd.in_time";
        return DBUtil.run(sql, activity_seq);
    }

    /**
     * insert a new attendance record
     */
    public static String insert(int activity_seq, String member_id, String sys_time) {
        // An unknown id returns -1, so the method returns before a Member object is built.
        String WARN__WRONG_MEMBER_ID = member_id + " " + Lang.set("此編號不存在");
        int member_seq = Member.getMemberSeq(member_id);
        if (member_seq == -1)
            return WARN__WRONG_MEMBER_ID;

        Member m = new Member(member_seq);
        String id = m.getName_chi() + " " + member_id + " ";
        String WARN__AFTER_END_RECORD_TIME = id + Lang.set("遲於結束點到時間");
        String WARN__REPEAT_IN_DB = id + Lang.set("記錄已存在");
        String WARN__NOT_IN_ALLOWED_GROUP = id + Lang.set("會眾不屬於可聚會的群組內");
        // The "OK" prefix marks success. AttendanceModuleAction tests for it and then strips it
        // before display.
        String OK = "OK" + id + Lang.set("記錄成功");

        if (exist(activity_seq, member_seq))
            return WARN__REPEAT_IN_DB;

        // sys_time is parsed as epoch milliseconds, and a non-numeric value throws
        // NumberFormatException. Only the end of the recording window is checked here.
        Timestamp in_time = new Timestamp(Long.parseLong(sys_time)); //in_time ~ sys_time
        RecordList atv = getActivity(activity_seq);
        // getT is called without a row index, so the cursor is first set to the first activity
        // row.
        atv.setCurrentRow(0);
        if (in_time.after(atv.getT("end_record_time")))
            return WARN__AFTER_END_RECORD_TIME;

        if (!isMemberAllowed(activity_seq, member_seq))
            return WARN__NOT_IN_ALLOWED_GROUP;

        // The sequence value and the insert share this connection, and the commit is made on it.
        // The earlier checks run without it.
        DBConn conn = new DBConn();
        String sql = "insert into attendance(" +
                " attendance_seq," +
                "activity_seq," +
                "member_seq," +
                "in_time," +
                "exempt" +
                ")values(?,?,?,?,?)";
        int attendance_seq = DBUtil.getNextValueFor("attendance_seq", conn);
        Object[] pvs = {new Integer(attendance_seq), new Integer(activity_seq),
                new Integer(member_seq), in_time, "N"};
        DBUtil.run(sql, pvs, conn);
        conn.commit();
        return OK;
    }

    /**
     * delete attendance
     */
    public static void delete(int activity_seq, int member_seq) {
        String sql = "delete from attendance " +
                "where activity_seq=? and member_seq=?";
        DBUtil.run(sql, new Integer[]{new Integer(activity_seq), new Integer(member_seq)});
    }

    /**
     * modify headcount
     */
    public static void modifyHeadCount(int activity_seq, int member_group_seq, int headcount) {
        // With a positive change the "?>0" guard is always true. Otherwise, including a change of
        // 0, the update applies only if the headcount stays at zero or above. For example, a
        // stored 3 with a change of -5 gives -2, so no row is updated.
        String sql = "";
        if (headcount > 0)
            sql = "update activity_member_group " +
                    "set headcount=headcount+? " +
                    "where activity_seq=? and member_group_seq=? and ?>0";
        else
            sql = "update activity_member_group " +
                    "set headcount=headcount+? " +
                    "where activity_seq=? and member_group_seq=? and headcount+?>=0  ";
        // headcount is bound twice because both statements have a fourth placeholder for the
        // guard.
        DBUtil.run(sql, new Integer[]{new Integer(headcount), new Integer(activity_seq), new Integer(member_group_seq), new Integer(headcount)});
    }

    /**
     * check whether record exist in db
     */
    public static boolean exist(int activity_seq, int member_seq) {
        String sql = "select 'x' as TMP " +
                "from attendance where activity_seq=? and member_seq=?";
        Object[] pvs = {new Integer(activity_seq), new Integer(member_seq)};
        RecordList records = DBUtil.run(sql, pvs);

        // true if any attendance row exists for the pair.
        return !records.isEmpty();
    }

    private static boolean isMemberAllowed(int activity_seq, int member_seq) {
        // A member is allowed if they belong to some group linked to the activity and that
        // membership's start_date and end_date both include the activity date.
        String sql = "select distinct mgm.member_seq " +
                "from activity atv,activity_member_group amg,member_group_member mgm " +
                "where atv.activity_seq=amg.activity_seq and " +
                "amg.member_group_seq=mgm.member_group_seq and " +
                "atv.activity_seq=? and " +
                "mgm.member_seq=? and " +
                "atv.date>=mgm.start_date and atv.date<=mgm.end_date";
        RecordList records = DBUtil.run(sql, new Integer[]{new Integer(activity_seq), new Integer(member_seq)});

        return !records.isEmpty();

    }

    public static RecordList getMemberGroups(int activity_seq) {
        String sql = "select mg.member_group_seq,mg.name,amg.headcount " +
                "from activity_member_group amg,member_group mg " +
                "where amg.member_group_seq=mg.member_group_seq and activity_seq=?";
        return DBUtil.run(sql, activity_seq);
    }

}
