package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import attendance.AttendanceReportDialog;

/**
 * Opened from the meeting menu. It exports the attendance of a period to Excel.
 */
class AttendanceReportAction implements ActionListener {
    MainFrame frame;

    AttendanceReportAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new AttendanceReportDialog(frame);
    }
}
