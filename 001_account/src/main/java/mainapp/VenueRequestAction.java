package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import venue.VenueRequestListDialog;

/**
 * Opened from the meeting menu. It searches and edits the venue requests.
 */
class VenueRequestAction implements ActionListener {
    MainFrame frame;

    VenueRequestAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new VenueRequestListDialog(frame);
    }
}
