package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.UserListDialog;

/**
 * Opened from the system menu. It lists the users.
 */
class UserListAction implements ActionListener {
    MainFrame frame;

    UserListAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new UserListDialog(frame);
    }
}
