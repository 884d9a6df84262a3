package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.ReceiptListDialog;

/**
 * Opened from the accounting menu. It lists, adds, edits and approves receipts.
 */
class ReceiptListAction implements ActionListener {
    MainFrame frame;

    ReceiptListAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new ReceiptListDialog(frame);
    }
}
