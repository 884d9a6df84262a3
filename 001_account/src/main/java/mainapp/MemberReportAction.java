package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import member.MemberReportDialog;

/**
 * Opened from the member menu. It exports the member report of a group.
 */
class MemberReportAction implements ActionListener {
    MainFrame frame;

    MemberReportAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new MemberReportDialog(frame);
    }
}
