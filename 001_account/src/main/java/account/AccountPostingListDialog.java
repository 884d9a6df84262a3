/*
 * getList builds the table from AccountMonth.getMonths and stores the plain month rows in
 * g_Months. Those rows feed the two range combos, so only stored months can be picked for reports.
 * onSearch reloads the table and both combos after a posting. All four report buttons share
 * onReport, which chooses the dialog to open by the event source.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import system.Config;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.RecordList;
import util.TimeUtil;
import util.Validation;
import util.WinUtil;

/**
 * Lists the posted accounting months and the next month to post, posts a month, and opens the
 * reports and the year-end posting for a chosen range of posted months.
 */
public class AccountPostingListDialog extends DataDialog {
    private JButton postB, trialB, incomeB, balanceB, yearB;
    private ComboBoxNV startNV, endNV;
    private ScrollList listSL;
    /**
     * getList sets this field, so setLayout must call getList before building startNV and endNV.
     */
    private RecordList g_Months = null;

    public AccountPostingListDialog(JFrame frame) {
        super(frame, "會計過帳", false);
        setLayout();
        setEventHandler();
        setVisible(true);
    }

    /**
     * The stored months plus the month after the last one (from startAcPeriod when none is
     * stored), which is not posted yet.
     */
    private RecordList getList() {
        g_Months = AccountMonth.getMonths();
        // The state column and the extra row go onto the copy, while the combos are built from
        // g_Months.
        RecordList r = g_Months.copy();
        for (int i = 0; i < r.size(); i++) r.setS("state", "已過帳", i);
        // For example, if the last stored month starts on 1 Mar, the next row starts on 1 Apr and
        // runs to the end of April. When no month is stored and startAcPeriod is null, no unposted
        // row is added.
        Timestamp next = r.isEmpty() ? Config.getT(Config.startAcPeriod)
                                              : TimeUtil.adjustMonth(r.getT("start_date", r.size() - 1), 1);
        if (next != null) {
            HashMap h = new HashMap();
            // -1 marks this row as not yet stored. Its ac_year_seq of -1 lets onPost accept it.
            h.put("ac_month_seq", new Integer(-1));
            h.put("ac_year_seq", new Integer(-1));
            h.put("start_date", next);
            h.put("period", TimeUtil.getStringByDate(next) + " - " + TimeUtil.getStringByDate(TimeUtil.getMonthEndDay(next)));
            h.put("state", "未過帳");
            h.put("year_name", "");
            r.add(h);
        }
        return r;
    }

    private void setLayout() {
        postB = new JButton("過帳");
        trialB = new JButton("試算表");
        incomeB = new JButton("損益表");
        balanceB = new JButton("資產負債表");
        yearB = new JButton("年結過帳");
        listSL = new ScrollList(560, 340, getList(), new int[]{250, 100, 150},
                                new String[]{"時期", "過帳", "會計年度"},
                                new String[]{"period", "state", "year_name"}, new boolean[3]);
        // Both combos list the same months. Their value is ac_month_seq, with -1 used when nothing
        // is chosen.
        startNV = new ComboBoxNV(g_Months, "period", "ac_month_seq", -1);
        endNV = new ComboBoxNV(g_Months, "period", "ac_month_seq", -1);

        TableLayout t = new TableLayout(this, 600, 570, 5, 10);
        t.addTable(new int[]{0}, new int[]{355});
        t.addCell(listSL, 0, 0, -1, -1);
        t.addTable(new int[]{80, 250, 0}, new int[]{30});
        t.addCell(postB, 2, 0, -1, 0, 115, -1);
        t.addYSpace(15);
        t.addTable(new int[]{80, 250, 0}, new int[]{30, 30, 30, 30});
        t.addCell(new JLabel("開始月份"), 0, 0, 1, 0);
        t.addCell(startNV, 1, 0, 20, 0, 220, -1);
        t.addCell(trialB, 2, 0, -1, 0, 115, -1);
        t.addCell(new JLabel("結束月份"), 0, 1, 1, 0);
        t.addCell(endNV, 1, 1, 20, 0, 220, -1);
        t.addCell(incomeB, 2, 1, -1, 0, 115, -1);
        t.addCell(balanceB, 2, 2, -1, 0, 115, -1);
        t.addCell(yearB, 2, 3, -1, 0, 115, -1);
    }

    private void setEventHandler() {
        postB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onPost(evt); }});
        trialB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onReport(evt); }});
        incomeB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onReport(evt); }});
        balanceB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onReport(evt); }});
        yearB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onReport(evt); }});
    }

    public void onSearch(ActionEvent evt) {
        listSL.refreshTable(getList());
        startNV.refreshItems(g_Months);
        endNV.refreshItems(g_Months);
    }

    /**
     * Posts the selected month again or for the first time. A month inside a year-end posting is
     * refused, since posting wipes the year-end adjustments.
     */
    private void onPost(ActionEvent evt) {
        int selrow = listSL.getSelectedRow();
        if (selrow == -1) return;
        RecordList r = (RecordList)listSL.getTableData();
        // The check reads the table row, so the unposted row always passes it.
        if (r.getI("ac_year_seq", selrow) != -1) {
            WinUtil.showMessage(this, "此月份已年結, 請先刪除年結");
            return;
        }
        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
        // AccountMonth.post creates the month when it is missing, so posting the unposted row
        // stores it. The refresh then shows a new next month.
        AccountMonth.post(r.getT("start_date", selrow));
        onSearch(null);
        wait_dialog.dispose();
    }

    /**
     * Both combos need a selection. The months are ordered by start date, and since after() is
     * strict, the same month may be both start and end.
     */
    private void onReport(ActionEvent evt) {
        Validation validation = new Validation();
        validation.add(startNV.getSelectedIntValue(), "開始月份", "CBNVIR");
        validation.add(endNV.getSelectedIntValue(), "結束月份", "CBNVIR");
        if (!validation.isValid()) return;
        AccountMonth start = new AccountMonth(startNV.getSelectedIntValue());
        AccountMonth end = new AccountMonth(endNV.getSelectedIntValue());
        if (start.getStart_date().after(end.getStart_date())) {
            WinUtil.showMessage(this, "開始月份不可遲於結束月份");
            return;
        }
        // Any other source falls through to the year-end dialog, which is reached only from yearB.
        // The year-end dialog takes start dates, while the other three take month seqs.
        if (evt.getSource() == trialB)
            new TrialBalanceDialog(this, start.getAc_month_seq(), end.getAc_month_seq());
        else if (evt.getSource() == incomeB)
            new IncomeStatementDialog(this, start.getAc_month_seq(), end.getAc_month_seq());
        else if (evt.getSource() == balanceB)
            new BalanceSheetDialog(this, start.getAc_month_seq(), end.getAc_month_seq());
        else
            new AccountYearPostingDialog(this, start.getStart_date(), end.getStart_date());
    }
}
