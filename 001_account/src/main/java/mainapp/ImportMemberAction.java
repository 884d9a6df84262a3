package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import member.MemberImportDialog;

/**
 * Opened from the system menu. It imports members from an Excel file.
 */
class ImportMemberAction implements ActionListener {
    MainFrame frame;

    ImportMemberAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new MemberImportDialog(frame);
    }
}
