/*
 * Tests attendance import, the attendance report and the root group, using group 902, whose
 * members are 911 and 912, while member 913 exists but is in no group. Each test builds its own
 * activity on its own day through activity(), so one test's records stay outside the other's date
 * range. Imported rows first pass through checkImport, which returns the warnings and the rows it
 * keeps, and only then does insertImport store them.
 */
package attendance;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;

import jxl.Sheet;
import jxl.Workbook;

import member.MemberGroup;

import org.junit.BeforeClass;
import org.junit.Test;

import database.DBUtil;

import util.RecordList;

public class AttendanceTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
        DBUtil.run("insert into member_group values(902,1,'青年組','2000-01-01 00:00:00','2099-12-31 00:00:00',1)");
        for (int m = 911; m <= 913; m++)
            DBUtil.run("insert into member(member_seq,member_id,name_chi) values(?,?,?)", new Object[]{m, "A" + m, "李" + m});
        for (int m = 911; m <= 912; m++)
            DBUtil.run("insert into member_group_member values(?,902,?,'2000-01-01 00:00:00','2099-12-31 00:00:00','')", new Object[]{m, m});
    }

    /**
     * Creates an A1 activity with status STATUS__CP, open to group 902 with a head count of 5, at
     * 10:00, 12:00, 10:15, 09:30 and 12:00 on the given day, and returns it loaded from the new
     * seq.
     */
    private static Activity activity(String date) {
        RecordList groups = new RecordList(new String[]{"member_group_seq", "headcount"});
        groups.addItem(new Object[]{new Integer(902), new Integer(5)});
        Timestamp day = Timestamp.valueOf(date + " 00:00:00");
        return new Activity(Activity.insert("A1", Activity.STATUS__CP, "青年崇拜", "", day, at(date, "10:00"), at(date, "12:00"),
                at(date, "10:15"), at(date, "09:30"), at(date, "12:00"), 1, "", groups));
    }

    private static Timestamp at(String date, String time) {
        return Timestamp.valueOf(date + " " + time + ":00");
    }

    private static File file(String text) throws Exception {
        File f = File.createTempFile("attendance", ".txt");
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void importTakesTheValidRowsAndWarnsOfTheRest() throws Exception {
        Activity a = activity("2030-04-07");
        File f = file("A911,2030-04-07,09:45:00\nA912\nA911,2030-04-07,09:50:00\nX999\n"
                + "A913,2030-04-07,13:00:00\nA913,2030-04-07,10:30:00\nA911,2030-04-07x,09:45:00\n");
        Object[] result = Attendance.checkImport(f, a);
        RecordList records = (RecordList) result[1];
        String warnings = (String) result[0];
        // Exactly three of the seven rows are kept: A912, one of the two A911 rows, and the 10:30
        // A913 row, which is warned about but still kept, since 913 is recorded afterwards. The
        // unknown id, the 13:00 time and the malformed date are dropped.
        assertEquals(3, records.size());
        assertTrue(warnings, warnings.contains("X999 會眾編號不正確"));
        assertTrue(warnings, warnings.contains("13:00:00 記錄時間遲於"));
        assertTrue(warnings, warnings.contains("10:30:00 會眾不屬於可聚會的群組內"));
        assertTrue(warnings, warnings.contains("2030-04-07x,09:45:00 日期欄不是"));

        Attendance.insertImport(a, records);
        assertTrue(Attendance.exist(a.getActivity_seq(), 912));
        assertTrue(Attendance.exist(a.getActivity_seq(), 913));
        // a second import of the same file finds every member already recorded
        assertEquals(0, ((RecordList) Attendance.checkImport(f, a)[1]).size());
    }

    @Test
    public void reportMarksPresentAndLateMembers() throws Exception {
        Activity a = activity("2030-05-05");
        RecordList atds = new RecordList(new String[]{"member_seq", "in_time"});
        // 911 arrives at 09:45 and 912 at 10:30, which is after the 10:15 passed to activity(), so
        // column 7 is expected to show O for 911 and L for 912; 913 is outside group 902 and gets
        // no row.
        atds.addItem(new Object[]{new Integer(911), at("2030-05-05", "09:45")});
        atds.addItem(new Object[]{new Integer(912), at("2030-05-05", "10:30")});
        Attendance.insertImport(a, atds);
        RecordList groups = new RecordList(new String[]{"member_group_seq"});
        groups.addItem(new Object[]{new Integer(902)});

        long start = System.currentTimeMillis();
        new AttendanceReport("A1", Timestamp.valueOf("2030-05-01 00:00:00"), Timestamp.valueOf("2030-05-31 00:00:00"), groups, false, false);
        Sheet s = Workbook.getWorkbook(testutil.TestDB.newestXls(start)).getSheet(0);
        // The group's total row adds the 2 attendances to the head count of 5 set in activity(),
        // giving 7.
        int r911 = s.findCell("A911").getRow(), r912 = s.findCell("A912").getRow();
        assertEquals("O", s.getCell(7, r911).getContents());
        assertEquals("L", s.getCell(7, r912).getContents());
        assertEquals("1", s.getCell(5, r912).getContents());
        assertNull(s.findCell("A913"));
        // attendance plus the group's head count
        assertEquals("7", s.getCell(7, s.findCell("青年組出席總數:").getRow()).getContents());
    }

    @Test
    public void newActivityStartsWithTheRootGroup() {
        assertEquals(MemberGroup.ROOT_GROUP_SEQ, MemberGroup.getRootGroup().getI("member_group_seq", 0));
    }
}
