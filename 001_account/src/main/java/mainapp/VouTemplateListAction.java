package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.VouTemplateListDialog;

/**
 * Opened from the accounting menu. It lists, adds and edits voucher templates.
 */
class VouTemplateListAction implements ActionListener {
    MainFrame frame;

    VouTemplateListAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new VouTemplateListDialog(frame);
    }
}
