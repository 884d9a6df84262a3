package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import member.MemberListDialog;

/**
 * Opened from the member menu. It searches members.
 */
class MemberListAction implements ActionListener {
    MainFrame frame;

    MemberListAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new MemberListDialog(frame);
    }
}
