/*
 * Drives AttendanceModuleAction through login, choosing an activity and taking attendance, all
 * with one WebRequest, so the session built at login carries through every step. Member 801 has a
 * user row and the activityModify privilege; member 802 has the same password but no user row.
 * Activity 801's recording window runs from an hour before setup to an hour after, so attendance
 * taken at the current time falls inside it.
 */
package org.beldatec.attendance;

import static org.junit.Assert.*;

import org.beldatec.WebRequest;
import org.junit.BeforeClass;
import org.junit.Test;

import database.DBUtil;
import util.Tools;

public class AttendanceModuleActionTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
        DBUtil.run("insert into member(member_seq,member_id,name_chi,password) values(801,'T801','甲',?)", Tools.md5("pw"));
        DBUtil.run("insert into member(member_seq,member_id,name_chi,password) values(802,'T802','乙',?)", Tools.md5("pw"));
        String[] sqls = {
            "insert into user values(801,801,'A',null,'1.1.0')",
            "insert into user_privilege values(801,801,1,'activityModify')",
            "insert into member_group_member values(801,1,801,'2000-01-01 00:00:00','2099-12-31 00:00:00',null)",
            "insert into member_group_member values(802,1,802,'2000-01-01 00:00:00','2099-12-31 00:00:00',null)",
            "insert into activity(activity_seq,type,status,name,date,start_time,end_time,late_time,start_record_time,end_record_time,venue_seq)"
                + " values(801,'A1','CP','早堂',curdate(),now(),now(),now(),now()-interval '1' hour,now()+interval '1' hour,1)",
            "insert into activity_member_group values(801,801,1,0)"};
        for (String sql : sqls)
            DBUtil.run(sql);
    }

    /**
     * A new action is made for each call, so only the browser's session carries state between
     * calls; the action's redirect URL is returned.
     */
    private static String run(WebRequest browser, String op, String... params) {
        AttendanceModuleAction action = new AttendanceModuleAction();
        action.process(browser.request(params), op);
        return action.getRedirect_url();
    }

    @Test
    public void memberWithActivityModifyTakesAttendance() {
        WebRequest browser = new WebRequest();
        assertEquals("../attendance/login.jsp?login_id=T801", run(browser, "login", "login_id", "T801", "password", "bad"));
        // a right password without the privilege is refused too
        assertEquals("../attendance/login.jsp?login_id=T802", run(browser, "login", "login_id", "T802", "password", "pw"));
        // The id is accepted in lower case.
        assertEquals("../attendance/activity_select.jsp", run(browser, "login", "login_id", "t801", "password", "pw"));
        assertEquals("../attendance/take.jsp", run(browser, "activity.select", "activity_seq", "801"));

        // sys_time is the current time in milliseconds, which falls inside the activity's
        // recording window.
        String now = String.valueOf(System.currentTimeMillis());
        run(browser, "take.insert", "insert_member_id", "T801", "sys_time", now);
        assertEquals("true", browser.bean().getSData("insert_status"));
        run(browser, "take.insert", "insert_member_id", "T802", "sys_time", now);
        run(browser, "take.insert", "insert_member_id", "X999", "sys_time", now);
        assertEquals("false", browser.bean().getSData("insert_status"));
        assertTrue(browser.bean().getSData("sys_msg").contains("此編號不存在"));

        // Deleting 802 leaves 801 as the only attendance row, which the final queries check.
        run(browser, "take.delete", "attendance_list", "802");
        assertEquals("../attendance/take.jsp", run(browser, "take.addHeadCount", "hc_mg_seq", "1", "headcount1", "3"));
        run(browser, "take.deleteHeadCount", "hc_mg_seq", "1", "headcount1", "1");

        assertEquals(801, DBUtil.run("select member_seq from attendance where activity_seq=801").getI("member_seq", 0));
        assertEquals(1, DBUtil.run("select member_seq from attendance where activity_seq=801").size());
        assertEquals(3, Attendance.getAttendanceCount(801).getI("total", 0));
    }
}
