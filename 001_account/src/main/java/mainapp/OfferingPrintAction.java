package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.OfferingPrintoutDialog;

/**
 * Opened from the accounting menu. It writes the offering certificates of a period as an Excel file.
 */
class OfferingPrintAction implements ActionListener {
    MainFrame frame;

    OfferingPrintAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new OfferingPrintoutDialog(frame);
    }
}
