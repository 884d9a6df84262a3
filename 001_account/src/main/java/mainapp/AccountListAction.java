package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.AccountListDialog;

/**
 * Opened from the accounting menu. It lists, adds and edits accounts.
 */
class AccountListAction implements ActionListener {
    MainFrame frame;

    AccountListAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new AccountListDialog(frame);
    }
}
