/*
 * Tests the jobs of the member menu against a database that gains two remark codes, MJ1 and MJ2,
 * before any test runs. Members are created through insert(), which stores remark text for both
 * codes. Spreadsheets are written with importFile and read back with jxl, and each report's file
 * is found through newestXls using the time taken just before the report was made. Privileges are
 * checked along a root, child and grandchild chain, and group membership with one current member
 * and one whose membership has ended.
 */
package member;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Timestamp;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

import system.MasterCode;
import system.MasterGroup;
import system.SystemCode;

import util.ComparableHashMap;
import util.RecordList;
import util.TimeUtil;

/** The jobs of the member menu: members, import, groups and the member report. */
public class MemberJobsTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
        // two remark codes: report and import columns 21 and 22
        RecordList codes = new RecordList();
        // The codes get display orders 901 and 902; each is active, not a default item, and
        // flagged as new.
        for (int i = 1; i <= 2; i++) {
            ComparableHashMap h = new ComparableHashMap();
            h.put("code", "MJ" + i);
            h.put("name", "備註" + i);
            h.put("display_order", "" + (900 + i));
            h.put("status", SystemCode.STATUS__A);
            h.put("default_item", SystemCode.YN__N);
            h.put("is_new", SystemCode.YN__Y);
            codes.add(h);
        }
        MasterCode.update(MasterGroup.MEMBER_REMARK, codes);
    }

    private static RecordList remarks(String r1, String r2) {
        RecordList r = new RecordList(new String[]{MemberRemark.CODE, MemberRemark.REMARK});
        r.addItem(new String[]{"MJ1", r1});
        r.addItem(new String[]{"MJ2", r2});
        return r;
    }

    /**
     * Inserts a member with the given id, a name built from that id, the print receipt type, the
     * given end date, and remarks 甲 for MJ1 and 乙 for MJ2; returns the new member seq.
     */
    private static int insert(String id, Timestamp end) {
        return Member.insert(id, "測試" + id, "", "", "M", null, "", "", "", "", "", "", "", "", null, null,
                "", "", "", Member.RECEIPT_TYPE__PRINT, null, end, remarks("甲", "乙"));
    }

    @Test
    public void memberRemarksAreSavedAndReplaced() {
        int seq = insert("MJ-A", null);
        RecordList r = new MemberRemark(seq).getItems();
        assertEquals("甲", r.getS(MemberRemark.REMARK, r.indexOf(MemberRemark.CODE, "MJ1")));

        // The update sets MJ1's remark to empty text, which is expected to be stored as empty
        // rather than keeping 甲, and replaces MJ2's remark with 丙.
        Member.update(seq, "MJ-A", "改名", "", "", "F", null, "", "", "", "", "", "", "", "", null, null,
                "", "", "", Member.RECEIPT_TYPE__EMAIL, remarks("", "丙"));
        Member m = new Member(seq);
        assertEquals("改名", m.getName_chi());
        assertEquals(Member.RECEIPT_TYPE__EMAIL, m.getReceipt_type());
        r = new MemberRemark(seq).getItems();
        assertEquals("", r.getS(MemberRemark.REMARK, r.indexOf(MemberRemark.CODE, "MJ1")));
        assertEquals("丙", r.getS(MemberRemark.REMARK, r.indexOf(MemberRemark.CODE, "MJ2")));
    }

    /** An import file: each row holds pairs of column number and text. */
    private static File importFile(String[][] rows) throws Exception {
        File f = File.createTempFile("import", ".xls");
        WritableWorkbook w = Workbook.createWorkbook(f);
        WritableSheet s = w.createSheet("s", 0);
        // Row i of the array becomes sheet row i, and its entries are read as column and text
        // pairs, so an odd count would read past the end of the row.
        for (int i = 0; i < rows.length; i++)
            for (int j = 0; j < rows[i].length; j += 2)
                s.addCell(new Label(Integer.parseInt(rows[i][j]), i, rows[i][j + 1]));
        w.write();
        w.close();
        return f;
    }

    @Test
    public void importChecksThenInsertsMembersWithRemarks() throws Exception {
        // Row 0 is the header. MJ-I1 has a name in column 1 and an MJ1 remark in column 21; MJ-I2
        // has F in column 4, a day/month/year birth date in column 5 and an MJ2 remark in column
        // 22.
        File f = importFile(new String[][]{{"0", "會眾編號"}, {"0", "MJ-I1", "1", "匯一", "21", "長老"}, {"0", "MJ-I2", "4", "F", "5", "01/02/1990", "22", "小組"}});

        // An empty string means checkImport found no problems.
        assertEquals("", Member.checkImport(f));
        Member.insertImport(f);
        int seq = Member.getMemberSeq("MJ-I1");
        assertNotEquals(-1, seq);
        // MJ-I1 has only an MJ1 remark, which is expected at index 0.
        assertEquals("長老", new MemberRemark(seq).getItems().getS(MemberRemark.REMARK, 0));
        assertEquals("01/02/1990", TimeUtil.getStringByDate(new Member(Member.getMemberSeq("MJ-I2")).getDob()));
        // the same file again: its ids are taken now
        assertTrue(Member.checkImport(f).contains("會眾編號已被使用"));
        // ids are unique whatever their case, within the file too
        assertEquals("第3行: 會眾編號已被使用\n", Member.checkImport(importFile(new String[][]{{"0", "會眾編號", "22", "備註2"}, {"0", "MJ-C1"}, {"0", "mj-c1"}})));
    }

    @Test
    public void importTemplateReadsBackThroughCheckImport() throws Exception {
        long start = System.currentTimeMillis();
        // Built without a group, the report is the import template: a single header row running
        // from column 0 to column 20, which checkImport accepts as it is.
        new MemberReport();
        File xls = testutil.TestDB.newestXls(start);
        jxl.Sheet s = Workbook.getWorkbook(xls).getSheet(0);
        assertEquals(1, s.getRows());
        assertEquals("會眾編號", s.getCell(0, 0).getContents());
        assertEquals("終止日期", s.getCell(20, 0).getContents());
        assertEquals("", Member.checkImport(xls));
    }

    @Test
    public void groupPrivilegesPassDownToSubGroups() {
        Timestamp start = TimeUtil.getDateByString("01/01/2024"), end = TimeUtil.getDateByString("31/12/2099");
        int child = MemberGroup.insert(MemberGroup.ROOT_GROUP_SEQ, "MJ子群組", start, end);
        RecordList own = new MemberGroupPrivilege(child).getItems();
        ComparableHashMap h = new ComparableHashMap();
        h.put(MemberGroupPrivilege.MEMBER_GROUP_PRIVILEGE_SEQ, new Integer(-1));
        h.put(MemberGroupPrivilege.MEMBER_GROUP_SEQ, new Integer(child));
        h.put(MemberGroupPrivilege.TYPE, MemberGroupPrivilege.TYPE__DEFINE);
        h.put(MemberGroupPrivilege.NAME, "子");
        h.put(MemberGroupPrivilege.CODE, "childOnly");
        h.put(MemberGroupPrivilege.STATUS, "A");
        own.add(h);
        // Only the child's DEFINE rows are passed when it is saved, with the root given as its
        // parent.
        MemberGroupPrivilege.update(child, MemberGroup.ROOT_GROUP_SEQ, own.getGroupItems(MemberGroupPrivilege.TYPE, MemberGroupPrivilege.TYPE__DEFINE));
        int grandchild = MemberGroup.insert(child, "MJ孫群組", start, end);

        RecordList root = new MemberGroupPrivilege(MemberGroup.ROOT_GROUP_SEQ).getItems();
        int n = root.size();
        h = new ComparableHashMap();
        h.put(MemberGroupPrivilege.MEMBER_GROUP_PRIVILEGE_SEQ, new Integer(-1));
        h.put(MemberGroupPrivilege.MEMBER_GROUP_SEQ, new Integer(MemberGroup.ROOT_GROUP_SEQ));
        h.put(MemberGroupPrivilege.NAME, "會眾檢視");
        h.put(MemberGroupPrivilege.CODE, "memberRead");
        h.put(MemberGroupPrivilege.STATUS, "A");
        root.add(h);
        // The new root row at index n is added without a type; markSystemPrivilege is expected to
        // mark it SYSTEM before the root is saved with parent -1.
        MemberGroupPrivilege.markSystemPrivilege(root);
        assertEquals(MemberGroupPrivilege.TYPE__SYSTEM, root.getS(MemberGroupPrivilege.TYPE, n));
        MemberGroupPrivilege.update(MemberGroup.ROOT_GROUP_SEQ, -1, root);

        RecordList c = new MemberGroupPrivilege(child).getItems();
        // The child then holds the root's n + 1 rows as PARENT plus its own childOnly row, n + 2
        // in all. The grandchild inherits all n + 2 as PARENT, so the change to the root reaches
        // two levels down.
        assertEquals(n + 2, c.size());
        assertEquals(MemberGroupPrivilege.TYPE__PARENT, c.getS(MemberGroupPrivilege.TYPE, c.indexOf(MemberGroupPrivilege.CODE, "memberRead")));
        assertEquals(MemberGroupPrivilege.TYPE__DEFINE, c.getS(MemberGroupPrivilege.TYPE, c.indexOf(MemberGroupPrivilege.CODE, "childOnly")));
        RecordList g = new MemberGroupPrivilege(grandchild).getItems();
        assertEquals(n + 2, g.getGroupItems(MemberGroupPrivilege.TYPE, MemberGroupPrivilege.TYPE__PARENT).size());
        // a sub-group's rows are never marked as system rows
        MemberGroupPrivilege.markSystemPrivilege(c);
        assertEquals(MemberGroupPrivilege.TYPE__PARENT, c.getS(MemberGroupPrivilege.TYPE, c.indexOf(MemberGroupPrivilege.CODE, "memberRead")));
    }

    @Test
    public void reportListsTheGroupsMembersWithExpiredOnesOnRequest() throws Exception {
        int g = MemberGroup.insert(MemberGroup.ROOT_GROUP_SEQ, "MJ報表群組", TimeUtil.getDateByString("01/01/2024"), TimeUtil.getDateByString("31/12/2099"));
        RecordList r = new RecordList();
        // MJ-R1's membership runs on, while MJ-R2's has already ended, so only the expired flag
        // brings MJ-R2 into the report: 1 member row without the flag and 2 with it.
        r.add(MemberGroupMember.createMemberHashMap(g, insert("MJ-R1", null), TimeUtil.getDateByString("01/01/2024"), TimeUtil.getDateByString("31/12/2099")));
        r.add(MemberGroupMember.createMemberHashMap(g, insert("MJ-R2", null), TimeUtil.getDateByString("01/01/2024"), TimeUtil.getDateByString("31/12/2024")));
        MemberGroupMember.update(g, r);

        assertEquals(1, reportRows(g, false));
        assertEquals(2, reportRows(g, true));
    }

    // member rows of the report: those after the column titles whose first cell is a member id
    private static int reportRows(int g, boolean expired) throws Exception {
        // The time is taken before the report is made, so newestXls receives the moment the report
        // began.
        long start = System.currentTimeMillis();
        new MemberReport(g, expired);
        jxl.Sheet s = Workbook.getWorkbook(testutil.TestDB.newestXls(start)).getSheet(0);
        int n = 0;
        for (int i = 0; i < s.getRows(); i++)
            if (s.getCell(0, i).getContents().startsWith("MJ-R")) n++;
        // Row 3 holds the column titles, and column 21 there carries the MJ1 code's name.
        assertEquals("備註1", s.getCell(21, 3).getContents());
        return n;
    }
}
