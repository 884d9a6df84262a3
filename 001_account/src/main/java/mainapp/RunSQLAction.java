package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.RunSQLDialog;

/**
 * Opened from the system menu. It runs SQL statements.
 */
class RunSQLAction implements ActionListener {
    MainFrame frame;

    RunSQLAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new RunSQLDialog(frame);
    }
}
