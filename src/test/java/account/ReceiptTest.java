/*
 * Checks receipt search, PDF printing and the offering certificate against two receipts made once
 * for member 951 on the same day: RT0001, confirmed, with items of 100 and 50, and RT0002,
 * waiting, with one item of 70. Each test turns on that split, since only RT0001 is expected to be
 * totalled, printed and counted.
 */
package account;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Timestamp;

import com.lowagie.text.pdf.PdfReader;

import jxl.NumberCell;
import jxl.Sheet;

import org.junit.BeforeClass;
import org.junit.Test;

import database.DBUtil;

import util.RecordList;

public class ReceiptTest {
    static Timestamp day = Timestamp.valueOf("2030-02-03 00:00:00");

    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
        DBUtil.run("insert into member(member_seq,member_id,name_chi,name_eng) values(951,'A951','陳大文','Chan')");
        Receipt.insert("RT0001", day, Receipt.STATUS__CP, "陳大文", "", 951, "", "Y", items(100, 50));
        Receipt.insert("RT0002", day, Receipt.STATUS__WA, "陳大文", "", 951, "", "Y", items(70));
    }

    /**
     * Builds new receipt items, one row per amount, each with seq -1, the offering type, sub type
     * R1 and that amount; items(100, 50) gives two rows that sum to 150.
     */
    static RecordList items(int... amounts) {
        RecordList r = new RecordList(new String[]{"receipt_item_seq", "type", "sub_type", "note", "amount"});
        for (int a : amounts)
            r.addItem(new Object[]{new Integer(-1), Receipt.TYPE__OFFERING, "R1", "經常奉獻", new BigDecimal(a)});
        return r;
    }

    @Test
    public void receiptsAreListedWithTheirTotals() {
        // RT0001 is expected at index 0 with a total of 100 + 50 = 150; the second search filters
        // by status alone, with no name and no dates.
        RecordList r = Receipt.search("陳", day, day, "", false);
        assertEquals(2, r.size());
        assertEquals("RT0001", r.getS("id", 0));
        assertEquals(150, r.getD("total", 0), 0);
        assertEquals("已確定", r.getS("status", 0));
        assertEquals(1, Receipt.search("", null, null, Receipt.STATUS__WA, false).size());
    }

    @Test
    public void onlyConfirmedReceiptsArePrinted() throws Exception {
        ReceiptPrintout.FONT_PATH = "001_account/webtool/font/";
        ReceiptPrintout.IMG_PATH = "001_account/image/";
        // This range runs from RT0001 to RT0002 and so takes in the waiting receipt; its page
        // count matching the single-receipt printout shows that RT0002 adds no pages.
        ReceiptPrintout both = new ReceiptPrintout("RT0001", "RT0002", null, null, true, true);
        both.genFile();
        ReceiptPrintout one = new ReceiptPrintout("RT0001", "RT0001", null, null, true, true);
        one.genFile();
        assertEquals(new PdfReader(one.getOutput_file()).getNumberOfPages(), new PdfReader(both.getOutput_file()).getNumberOfPages());
        // without its logo no PDF is made, and that is reported
        ReceiptPrintout.IMG_PATH = "no-such-folder/";
        // IMG_PATH is static, so it is put back even when the assertion fails; otherwise later
        // printouts in the class would look in the missing folder.
        try {
            assertFalse(new ReceiptPrintout("RT0001", "RT0001", null, null, true, true).genFile());
        } finally {
            ReceiptPrintout.IMG_PATH = "001_account/image/";
        }
    }

    @Test
    public void offeringCertificateSumsTheMembersOfferings() throws Exception {
        long start = System.currentTimeMillis();
        new OfferingPrintout(951, Timestamp.valueOf("2030-02-01 00:00:00"), Timestamp.valueOf("2030-02-28 00:00:00"));
        // Both receipts fall inside the month, but only RT0001 counts, so the total read from
        // column 4 must be 150 and not 220; the scan down column 3 stops only when it reaches the
        // total label.
        Sheet s = AccountingTest.newestXls(start);
        int r = 0;
        while (!s.getCell(3, r).getContents().startsWith("總金額")) r++;
        assertEquals(150, ((NumberCell)s.getCell(4, r)).getValue(), 0);
    }
}
