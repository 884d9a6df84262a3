/*
 * Dialog that shows the chosen accounting-month range and two report options, then produces the
 * balance sheet. The constructor builds the layout before attaching handlers, because the handlers
 * need the buttons created there, and shows the dialog last. Export builds the report
 * synchronously behind a waiting dialog and then closes; cancel just closes.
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

public class BalanceSheetDialog extends DataDialog {
    private JCheckBox show_group_totalCB;
    private JCheckBox show_zero_acCB;
    private JButton printB;
    private JButton cancelB;
    
    /**
     * Accounting-month sequences passed straight through to BalanceSheet.
     */
    private int g_Start_acm_seq = -1;
    
    private int g_End_acm_seq = -1;
    public BalanceSheetDialog(DataDialog frame, int start_acm_seq, int end_acm_seq) {
        super(frame, "資產負債表", false);
 
        g_Start_acm_seq = start_acm_seq;
        g_End_acm_seq = end_acm_seq;
        
        setLayout();
        setEventHandler();

        setVisible(true);
    }
    
    public void setLayout() {
        AccountMonth start_month = new AccountMonth(g_Start_acm_seq);
        AccountMonth end_month = new AccountMonth(g_End_acm_seq);
        
        TableLayout t = new TableLayout(this, 295, 185, 5, 10);
        
        // Two columns (label, value) and three rows: period, then one row for each checkbox.
        t.addTable(new int[]{60, 0}, new int[] {30, 30, 30});

        t.addCell(new JLabel("時期"), 0, 0, 1, 0);
        t.addCell(new JLabel(TimeUtil.getStringByDate(start_month.getStart_date()) + " 至 " + 
                  TimeUtil.getStringByDate(end_month.getEnd_date())),
                        1, 0, 20, 0);
        
        // Both options start checked, so parent totals and zero-balance accounts are shown unless
        // the user clears them.
        show_group_totalCB = new JCheckBox("顯示總帳類帳戶結餘", true);
        show_zero_acCB = new JCheckBox("顯示期間沒有項目的帳戶", true);
        
        t.addCell(show_group_totalCB, 1, 1, 20, 0);
        t.addCell(show_zero_acCB, 1, 2, 20, 0);
        
        t.addYSpace(10);
        
        t.addTable(new int[]{130, 15, 0}, new int[] {30});

        printB = new JButton("匯出報表");
        cancelB = new JButton("取消");
        t.addCell(printB, 0, 0, 1, 0, 80, -1);
        t.addCell(cancelB, 2, 0, -1, 0, 80, -1);
        
    }
    
    public void setEventHandler() {
        printB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onPrint(evt);
                }
        });
        
        cancelB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onCancel(evt);
                }
        });
    }

    public void onPrint(ActionEvent evt) {
        // The waiting dialog is shown only for the length of the report build and is closed right
        // after it.
        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
        
        // The BalanceSheet constructor does all the work, including generating the file, so the
        // instance is not kept.
        new BalanceSheet(g_Start_acm_seq, g_End_acm_seq, 
                         show_group_totalCB.isSelected(), show_zero_acCB.isSelected());
        
        wait_dialog.dispose();
        dispose();
    }
    
    public void onCancel(ActionEvent evt) {
        dispose();
    }
    
}
