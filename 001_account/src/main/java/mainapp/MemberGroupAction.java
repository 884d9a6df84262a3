package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import member.MemberGroupDialog;

/**
 * Opened from the member menu. It shows the member groups, without the expired ones.
 */
class MemberGroupAction implements ActionListener {
    MainFrame frame;

    MemberGroupAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new MemberGroupDialog(frame, false);
    }
}
