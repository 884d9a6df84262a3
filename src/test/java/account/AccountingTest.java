/*
 * Integration tests of the accounting code against a test database. One chart of accounts is made
 * once. Each test writes vouchers with its own id prefix and dates, so its searches and periods do
 * not pick up other tests' vouchers. Reports are read back with jxl from the newest .xls written
 * since a time taken just before the report was built.
 */
package account;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

import database.DBUtil;

import util.ArrayUtil;
import util.RecordList;

public class AccountingTest {
    /**
     * Seqs of the accounts made once in setUp and used by every test.
     */
    static int assets, cash, bank, retained, offering, utility;

    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
        assets = Account.insert("1", "Y", "資產", -1, "A");
        cash = Account.insert("101", "N", "現金", assets, "A");
        bank = Account.insert("102", "N", "銀行", assets, "A");
        retained = Account.insert("301", "N", "累積損益", -1, "C");
        offering = Account.insert("401", "N", "奉獻", -1, "R");
        utility = Account.insert("501", "N", "水電", -1, "E");
    }

    static Timestamp day(String d) {
        return Timestamp.valueOf(d + " 00:00:00");
    }

    static RecordList lines(Object[][] rows) {
        // Each line gets seq -1 and an empty cheque_no. Amounts pass through toString, so Integer
        // and decimal inputs both become BigDecimal.
        RecordList r = new RecordList(new String[]{"ac_doc_item_seq", "ac_seq", "remark", "cheque_no", "debit", "credit"});
        for (Object[] row : rows)
            r.addItem(new Object[]{new Integer(-1), new Integer((Integer)row[0]), row[1], "",
                                   new BigDecimal(row[2].toString()), new BigDecimal(row[3].toString())});
        return r;
    }

    /** A balanced voucher moving amount from the credit account to the debit account. */
    static int voucher(String id, String date, String status, int dr, int cr, int amount) {
        // For example, voucher("J0001", "2030-01-05", CP, cash, offering, 1000) writes debit 1000
        // on cash and credit 1000 on offering, both remarked J0001.
        return Voucher.insert(id, day(date), status, lines(new Object[][]{{dr, id, amount, 0}, {cr, id, 0, amount}}));
    }

    /** The newest .xls written to the temp folder since start, as sheet 0. */
    static Sheet newestXls(long start) throws Exception {
        return Workbook.getWorkbook(testutil.TestDB.newestXls(start)).getSheet(0);
    }

    /** The number in column col of the first row whose column 0 starts with label. */
    static double amount(Sheet s, String label, int col) {
        // A non-number cell in the found row counts as 0; a missing label fails the test.
        for (int r = 0; r < s.getRows(); r++)
            if (s.getCell(0, r).getContents().trim().startsWith(label))
                return s.getCell(col, r) instanceof NumberCell ? ((NumberCell)s.getCell(col, r)).getValue() : 0;
        throw new AssertionError("no row " + label);
    }

    @Test
    public void accountsAreSavedAsATree() {
        Account.update(cash, "101", "N", "零用現金", assets, "A");
        assertEquals("零用現金", new Account(cash).getName());
        assertEquals(assets, new Account(cash).getParent_ac_seq());
        assertEquals(cash, Account.getAc_seq("101"));
        assertEquals(-1, Account.getAc_seq("999"));
        assertTrue(Account.existChild(assets));
        assertFalse(Account.existChild(cash));
        RecordList found = Account.search("10", "");
        assertEquals(2, found.size());
        assertEquals("資產", found.getS("type", 0));
        assertEquals(-1, ArrayUtil.indexOf("AC_SEQ", new Integer(assets), Account.getAllChildAccounts()));
    }

    @Test
    public void templateLinesAreAddedChangedAndRemoved() {
        int seq = VouTemplate.insert("月費", "A", lines(new Object[][]{{utility, "電費", 100, 0}, {bank, "電費", 0, 100}}));
        RecordList items = new VouTemplateItem(seq).getItems();
        assertEquals(2, items.size());
        // Removing one line and changing the other before update exercises both the delete and the
        // overwrite paths.
        items.remove(1);
        items.setD(VouTemplateItem.DEBIT, 120, 0);
        VouTemplate.update(seq, "月費", "A", items);
        items = new VouTemplateItem(seq).getItems();
        assertEquals(1, items.size());
        assertEquals(120, items.getD(VouTemplateItem.DEBIT, 0), 0);
        assertTrue(VouTemplate.getActiveTemplate().indexOf("vou_template_seq", new Integer(seq)) != -1);
    }

    @Test
    public void vouchersAreSearchedByAccountAndCancelledOnesAreNotPrinted() {
        int v1 = voucher("T0001", "2029-06-01", Voucher.STATUS__CP, cash, offering, 250);
        int v2 = voucher("T0002", "2029-06-02", Voucher.STATUS__CL, utility, cash, 80);
        // Only T0001 touches account 401. The date-range search below covers both vouchers, the
        // cancelled one included.
        RecordList r = Voucher.search("T000", "401", null, null);
        assertEquals(1, r.size());
        assertEquals(250, r.getD("amount", 0), 0);
        assertEquals("已確定", r.getS("status", 0));
        assertEquals(2, Voucher.search("T000", "", day("2029-06-01"), day("2029-06-02")).size());
        assertTrue(Voucher.existID("T0001", -1));
        assertFalse(Voucher.existID("T0001", v1));

        ArrayList seqs = new ArrayList();
        seqs.add(new Integer(v1));
        seqs.add(new Integer(v2));
        // v2 is cancelled (CL), so only v1 comes back.
        assertEquals(1, Voucher.getVouchers(seqs).size());
        RecordList items = VoucherItem.getVoucherItems(seqs).getGroupItems(Voucher.AC_DOC_SEQ, new Integer(v1));
        assertEquals("101", items.getS("id", 0));
        // The lines come back in the order voucher() wrote them: the debit on cash, then the 250
        // credit on offering.
        assertEquals(250, items.getD(VoucherItem.CREDIT, 1), 0);
    }

    @Test
    public void postedMonthReportsAgreeWithAHandSum() throws Exception {
        voucher("J0001", "2030-01-05", Voucher.STATUS__CP, cash, offering, 1000);
        voucher("J0002", "2030-01-10", Voucher.STATUS__CP, utility, bank, 300);
        voucher("J0003", "2030-01-31", Voucher.STATUS__CP, bank, cash, 500);
        // J0004 is cancelled, and its 999 must enter no sum below.
        voucher("J0004", "2030-01-20", Voucher.STATUS__CL, utility, cash, 999);
        int dec = AccountMonth.post(day("2029-12-01"));
        int jan = AccountMonth.post(day("2030-01-01"));
        assertEquals(day("2029-12-31"), new AccountMonth(dec).getEnd_date());
        assertEquals(jan, AccountMonth.getAc_month_seq(day("2030-01-01")));
        RecordList bal = DBUtil.run("select ac_seq,debit,credit from ac_balance where ac_month_seq=?", jan);
        int k = bal.indexOf("ac_seq", new Integer(cash));
        assertEquals(1000, bal.getD("debit", k), 0);
        // Cash has a debit of 1000 from J0001 and a credit of 500 from J0003.
        assertEquals(500, bal.getD("credit", k), 0);

        long start = System.currentTimeMillis();
        new TrialBalance(jan, jan, true, false);
        Sheet s = newestXls(start);
        // The net balances are cash 1000-500 = 500 debit, bank 500-300 = 200 debit, utility 300
        // debit and offering 1000 credit, so both totals are 1000.
        assertEquals(500, amount(s, "101", 3), 0);
        assertEquals(1000, amount(s, "401", 4), 0);
        assertEquals(1000, amount(s, "總額", 3), 0);
        assertEquals(1000, amount(s, "總額", 4), 0);

        start = System.currentTimeMillis();
        new IncomeStatement(jan, jan, true, false);
        s = newestXls(start);
        // Offering's 1000 less utility's 300 gives 700.
        assertEquals(1000, amount(s, "總收入", 2), 0);
        assertEquals(300, amount(s, "總支出", 2), 0);
        assertEquals(700, amount(s, "總損益", 2), 0);

        start = System.currentTimeMillis();
        new BalanceSheet(jan, jan, true, false);
        s = newestXls(start);
        // Assets are cash 500 plus bank 200, making 700, which the 700 result balances.
        assertEquals(700, amount(s, "總資產", 2), 0);
        assertEquals(700, amount(s, "總資本及負債", 2), 0);

        // the year-end posting ties the months to the year and releases them when unposted
        int year = AccountYear.insert("2030", day("2029-12-01"), day("2030-01-01"), jan, retained);
        assertEquals(year, DBUtil.run("select ac_year_seq from ac_month where ac_month_seq=?", jan).getI("ac_year_seq", 0));
        // the next month's ledger opens with the year's result moved to the retained account
        start = System.currentTimeMillis();
        new AccountActivityReport(day("2030-02-01"), day("2030-02-28"), -1);
        s = newestXls(start);
        // The row after account 301's heading holds its opening balance, which is January's 700
        // result with its sign reversed.
        int r = 0;
        while (!s.getCell(0, r).getContents().startsWith("301")) r++;
        assertEquals(-700, ((NumberCell)s.getCell(5, r + 1)).getValue(), 0);
        for (int i = 0; i < s.getRows(); i++)
            assertFalse(s.getCell(0, i).getContents().startsWith("501"));
        AccountYear.unpost(year, jan);
        assertEquals(-1, DBUtil.run("select ac_year_seq from ac_month where ac_month_seq=?", dec).getI("ac_year_seq", 0));
    }

    @Test
    public void ledgerRunsTheBalanceOfEachAccount() throws Exception {
        voucher("L0001", "2031-03-01", Voucher.STATUS__CP, bank, offering, 400);
        voucher("L0002", "2031-04-02", Voucher.STATUS__CP, bank, offering, 100);
        voucher("L0003", "2031-04-03", Voucher.STATUS__CP, utility, bank, 30);
        long start = System.currentTimeMillis();
        new AccountActivityReport(day("2031-04-01"), day("2031-04-30"), bank);
        Sheet s = newestXls(start);
        int r = 0;
        while (!s.getCell(0, r).getContents().startsWith("102")) r++;
        assertEquals("承上結餘", s.getCell(2, r + 1).getContents());
        // bf is read from the report rather than computed, because vouchers on bank dated before
        // April from other tests can enter it besides L0001.
        double bf = ((NumberCell)s.getCell(5, r + 1)).getValue();
        assertEquals("L0002", s.getCell(1, r + 2).getContents());
        assertEquals(bf + 100, ((NumberCell)s.getCell(5, r + 2)).getValue(), 0.001);
        // L0003 credits bank 30, so 100 - 30 leaves bf + 70.
        assertEquals(bf + 70, ((NumberCell)s.getCell(5, r + 3)).getValue(), 0.001);
        assertEquals(30, ((NumberCell)s.getCell(4, r + 4)).getValue(), 0);
        // Only bank was requested, so no offering row may appear, even though offering is the
        // other side of L0002.
        for (int i = 0; i < s.getRows(); i++)
            assertFalse(s.getCell(0, i).getContents().startsWith("401"));
    }
}
