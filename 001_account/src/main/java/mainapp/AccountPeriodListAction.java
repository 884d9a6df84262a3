package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.AccountPostingListDialog;

/**
 * Opened from the accounting menu. It posts accounting months and opens the financial reports and the year-end posting.
 */
class AccountPeriodListAction implements ActionListener {
    MainFrame frame;

    AccountPeriodListAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new AccountPostingListDialog(frame);
    }
}
