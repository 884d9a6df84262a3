package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.VoucherListDialog;

/**
 * Opened from the accounting menu. It lists, adds, edits and prints vouchers.
 */
class VoucherListAction implements ActionListener {
    MainFrame frame;

    VoucherListAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new VoucherListDialog(frame);
    }
}
