package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.AccountActivityReportDialog;

/**
 * Opened from the accounting menu. It writes the ledger of a period as an Excel file.
 */
class AccountActivityReportAction implements ActionListener {
    MainFrame frame;

    AccountActivityReportAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new AccountActivityReportDialog(frame);
    }
}
