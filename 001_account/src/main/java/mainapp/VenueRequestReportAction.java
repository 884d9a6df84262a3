package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import venue.VenueRequestReportDialog;

/**
 * Opened from the meeting menu. It exports the venue requests of a period to Excel.
 */
class VenueRequestReportAction implements ActionListener {
    MainFrame frame;

    VenueRequestReportAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new VenueRequestReportDialog(frame);
    }
}
