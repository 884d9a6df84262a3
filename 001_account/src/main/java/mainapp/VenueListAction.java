package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import venue.VenueListDialog;

/**
 * Opened from the meeting menu. It lists the venues and their equipment.
 */
class VenueListAction implements ActionListener {
    MainFrame frame;

    VenueListAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new VenueListDialog(frame);
    }
}
