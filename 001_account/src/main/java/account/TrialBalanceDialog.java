/*
 * Shows the period covered by two account-month sequence numbers along with two display options,
 * and produces the trial balance when the user asks for it. TrialBalance does all of its work in
 * its constructor, so onPrint only builds one between showing and disposing the waiting dialog.
 * After that, onPrint closes this dialog.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import ui.DataDialog;
import ui.TableLayout;

import util.TimeUtil;
import util.WinUtil;

public class TrialBalanceDialog extends DataDialog {
    private javax.swing.JCheckBox show_group_totalCB;
    private javax.swing.JCheckBox show_zero_acCB;
    private javax.swing.JButton printB;
    private javax.swing.JButton cancelB;

    /**
     * Both stay -1 until the constructor stores the caller's values, which happens before
     * setLayout reads them to show the period.
     */
    private int g_Start_acm_seq = -1;
    private int g_End_acm_seq = -1;

    public TrialBalanceDialog(DataDialog frame, int start_acm_seq, int end_acm_seq) {
        super(frame, "試算表", false);
        g_Start_acm_seq = start_acm_seq;
        g_End_acm_seq = end_acm_seq;
        setLayout();
        setEventHandler();
        setVisible(true);
    }
    public void setLayout() {
        AccountMonth start_month = new AccountMonth(g_Start_acm_seq);
        AccountMonth end_month = new AccountMonth(g_End_acm_seq);

        TableLayout layout = new TableLayout(this, 295, 185, 5, 10);
        /** Data input panel **/
        layout.addTable(new int[]{60,0},new int[]{30,30,30});
        layout.addCell(new JLabel("時期"),0,0,1,0);
        layout.addCell(new JLabel(TimeUtil.getStringByDate(start_month.getStart_date())+" 至 "+TimeUtil.getStringByDate(end_month.getEnd_date())),1,0,20,0);

        // Both options start checked, so by default parent rows show their subtotals and accounts
        // with no balance are still listed.
        show_group_totalCB = new JCheckBox("顯示總帳類帳戶結餘", true);
        show_zero_acCB = new JCheckBox("顯示期間沒有項目的帳戶", true);
        layout.addCell(show_group_totalCB,1,1,20,0);
        layout.addCell(show_zero_acCB,1,2,20,0);
        layout.addYSpace(10);

        /** Confirmation buttons table**/
        layout.addTable(new int[]{130,15,0},new int[]{30});
        printB = new JButton("匯出報表");
        cancelB = new JButton("取消");
        layout.addCell(printB,0,0,1,0,80,-1);
        layout.addCell(cancelB,2,0,-1,0,80,-1);
    }
    public void setEventHandler() {
        printB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onPrint(evt); } });
        cancelB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onCancel(evt); } });
    }
    public void onPrint(java.awt.event.ActionEvent evt){
        DataDialog wait_dialog = WinUtil.getWaitingDialog(this,"報表處理中, 請等候...");
        // The object is not kept, since constructing it already generates the spreadsheet.
        new TrialBalance(g_Start_acm_seq, g_End_acm_seq, show_group_totalCB.isSelected(), show_zero_acCB.isSelected());
        wait_dialog.dispose();
        // Unlike cancel, printing first exports and then closes the dialog, so each export needs a
        // new dialog.
        dispose();
    }
    public void onCancel(java.awt.event.ActionEvent evt) { dispose(); }
}
