package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.ReceiptPrintoutDialog;

/**
 * Opened from the accounting menu. It prints the receipts of an id or date range as one PDF.
 */
class ReceiptPrintAction implements ActionListener {
    MainFrame frame;

    ReceiptPrintAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new ReceiptPrintoutDialog(frame);
    }
}
