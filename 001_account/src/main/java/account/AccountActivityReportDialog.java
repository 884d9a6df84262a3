/*
 * This is a modeless dialog. The constructor builds the controls, wires the two buttons, and shows
 * the dialog. Printing checks both dates and shows a waiting dialog. It then builds the whole
 * AccountActivityReport synchronously in that class's constructor, and disposes of both dialogs
 * afterwards.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.Validation;
import util.WinUtil;

/**
 * Picks a period and an account (empty = all) for the ledger report.
 */
public class AccountActivityReportDialog extends DataDialog {
    private DateTextField start_dateDT, end_dateDT;
    private ComboBoxNV accountNV;
    private JButton printB, cancelB;

    public AccountActivityReportDialog(JFrame frame) {
        super(frame, "分類帳列表", false);
        setLayout();
        setEventHandler();
        setVisible(true);
    }

    public void setLayout() {
        start_dateDT = new DateTextField();
        end_dateDT = new DateTextField();
        // The list offers only child accounts. Its -1 value is passed straight to the report,
        // which reads -1 as every account.
        accountNV = new ComboBoxNV(Account.getAllChildAccounts(), "name", "ac_seq", -1);
        printB = new JButton("匯出報表");
        cancelB = new JButton("取消");

        TableLayout layout = new TableLayout(this, 360, 150, 5, 10);
        layout.addTable(new int[]{60, 0}, new int[]{30, 30});
        layout.addCell(new JLabel("時期"), 0, 0, 1, 0);
        layout.addCell(start_dateDT, 1, 0, 20, 0);
        layout.addCell(new JLabel("至"), 1, 0, 115, 0);
        layout.addCell(end_dateDT, 1, 0, 140, 0);
        layout.addCell(new JLabel("帳戶"), 0, 1, 1, 0);
        layout.addCell(accountNV, 1, 1, 20, 0, 220, -1);
        layout.addYSpace(10);
        layout.addTable(new int[]{130, 15, 0}, new int[]{30});
        layout.addCell(printB, 0, 0, 1, 0, 100, -1);
        layout.addCell(cancelB, 2, 0, -1, 0, 80, -1);
    }

    public void setEventHandler() {
        printB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onPrint(evt); } });
        cancelB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onCancel(evt); } });
    }

    public void onPrint(ActionEvent evt) {
        Validation validation = new Validation();
        validation.add(start_dateDT.getInput(), "開始日期", "R,D");
        validation.add(end_dateDT.getInput(), "結束日期", "R,D");
        // Nothing is built when either date fails validation, and the dialog stays open for
        // correction.
        if (!validation.isValid()) return;
        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
        // The report runs on the calling thread. The waiting dialog and this dialog are closed
        // only after it returns.
        new AccountActivityReport(start_dateDT.getDate(), end_dateDT.getDate(), accountNV.getSelectedIntValue());
        wait_dialog.dispose();
        dispose();
    }

    public void onCancel(ActionEvent evt) { dispose(); }
}
