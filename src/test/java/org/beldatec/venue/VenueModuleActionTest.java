/*
 * Drives VenueModuleAction as a member making venue requests. The first test requests a venue, is
 * refused an overlapping request, then copies, edits and cancels its own request; the second
 * checks that another member's request is left alone. State passes between steps only through the
 * WebRequest session, and the results are checked by reading the database directly.
 */
package org.beldatec.venue;

import static org.junit.Assert.*;

import org.beldatec.WebRequest;
import org.junit.BeforeClass;
import org.junit.Test;

import database.DBUtil;
import util.RecordList;
import util.Tools;

public class VenueModuleActionTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
        DBUtil.run("insert into member(member_seq,member_id,name_chi,password) values(811,'T811','丙',?)", Tools.md5("pw"));
        // Venue 1 gets equipment 811 with a quantity of 2, which the request below books.
        DBUtil.run("insert into venue_equipment values(811,1,'投影機','',2,'部','A')");
    }

    private static String run(WebRequest browser, String op, String... params) {
        VenueModuleAction action = new VenueModuleAction();
        action.process(browser.request(params), op);
        return action.getRedirect_url();
    }

    /**
     * A request for venue 1 on one day from 10:00 to 11:30, for group 1 and 20 people.
     */
    private static final String[] REQUEST = {"r_venue_seq", "1", "r_start_date", "01/03/2031", "r_start_hour", "10",
        "r_start_minute", "0", "r_end_hour", "11", "r_end_minute", "30", "r_member_group_seq", "1", "r_user_num", "20",
        "r_purpose", "P1", "r_remark", "練詩"};

    private static RecordList requests() {
        return DBUtil.run("select venue_request_seq,status,remark,start_time from venue_request where member_seq=811 order by venue_request_seq");
    }

    @Test
    public void memberRequestsCopiesUpdatesAndCancelsAVenue() {
        WebRequest browser = new WebRequest();
        assertEquals("../venue/login.jsp?login_id=T811", run(browser, "login", "login_id", "T811", "password", "x"));
        assertEquals("../venue/request_list.jsp", run(browser, "login", "login_id", "T811", "password", "pw"));

        run(browser, "request.init");
        run(browser, "request.addItem", REQUEST);
        assertEquals("../venue/request.jsp", run(browser, "request.addItem", "r_vne_seq", "811"));
        run(browser, "request.delItem", "r_item_del", "0");
        // Saving stores the remaining equipment line with the quantity of 1 sent as r_vne_qty0.
        assertEquals("../venue/update_msg.jsp", run(browser, "request.update", "r_vne_qty0", "1"));
        int seq = requests().getI("venue_request_seq", 0);
        assertEquals(1.0, DBUtil.run("select qty from venue_request_equipment where venue_request_seq=?", seq).getD("qty", 0), 0);

        // the same time again is refused
        run(browser, "request.init");
        // copyOf pads the array with two nulls, which are then filled. Because WebRequest keeps a
        // repeated name's first position but its last value, r_remark is sent as 其他 at the same
        // time as before, which overlaps the saved request.
        String[] other = java.util.Arrays.copyOf(REQUEST, REQUEST.length + 2);
        other[REQUEST.length] = "r_remark";
        other[REQUEST.length + 1] = "其他";
        assertEquals("../venue/request.jsp", run(browser, "request.update", other));
        assertTrue(browser.bean().getSData("r_overlap_msg").contains("場地已被下面的申請所使用"));

        // updateRequest loads the saved request into the form, so the next update edits that
        // request in place.
        run(browser, "request_record.updateRequest", "rr_op_vr_seq", String.valueOf(seq));
        assertEquals("練詩", browser.bean().getSData("r_remark"));
        run(browser, "request.update", "r_remark", "祈禱會", "r_vne_qty0", "2");
        // a copy on another day after an edit is a new request
        run(browser, "request_record.copyRequest", "rr_op_vr_seq", String.valueOf(seq));
        run(browser, "request.update", "r_start_date", "02/03/2031");
        assertEquals("../venue/update_msg.jsp", run(browser, "request_record.cancelRequest", "rr_op_vr_seq", String.valueOf(seq)));

        RecordList r = requests();
        assertEquals(2, r.size());
        assertEquals("CL", r.getS("status", 0));
        assertEquals("祈禱會", r.getS("remark", 0));
        assertEquals("WA", r.getS("status", 1));
        assertEquals("祈禱會", r.getS("remark", 1));
    }

    @Test
    public void anotherMembersRequestIsNeitherCancelledNorChanged() {
        DBUtil.run("insert into member(member_seq,member_id,name_chi) values(812,'T812','丁')");
        DBUtil.run("insert into member(member_seq,member_id,name_chi,password) values(813,'T813','戊',?)", Tools.md5("pw"));
        // Request 812 belongs to member 812, who has no password; member 813 logs in and tries to
        // cancel it and then to edit it.
        DBUtil.run("insert into venue_request values(812,1,'WA',812,now(),'2031-04-01 10:00:00','2031-04-01 12:00:00',1,'P1','原本',30,'NA')");
        WebRequest browser = new WebRequest();
        run(browser, "login", "login_id", "T813", "password", "pw");
        run(browser, "request_record.cancelRequest", "rr_op_vr_seq", "812");
        run(browser, "request_record.updateRequest", "rr_op_vr_seq", "812");
        run(browser, "request.update", "r_remark", "改了");
        RecordList r = DBUtil.run("select status,remark,member_seq from venue_request where venue_request_seq=812");
        assertEquals("WA", r.getS("status", 0));
        assertEquals("原本", r.getS("remark", 0));
        assertEquals(812, r.getI("member_seq", 0));
    }
}
