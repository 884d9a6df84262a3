package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.PasswordInfoDialog;

/**
 * Opened from the system menu. The logged-in user changes the login password.
 */
class PasswordInfoAction implements ActionListener {
    MainFrame frame;

    PasswordInfoAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new PasswordInfoDialog(frame);
    }
}
