package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import attendance.ActivityListDialog;

/**
 * Opened from the meeting menu. It searches and edits the activities and their attendance.
 */
class ActivityListAction implements ActionListener {
    MainFrame frame;

    ActivityListAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new ActivityListDialog(frame);
    }
}
