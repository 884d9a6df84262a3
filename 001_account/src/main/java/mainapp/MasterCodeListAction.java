package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.MasterCodeListDialog;

/**
 * Opened from the system menu. It lists the master code groups.
 */
class MasterCodeListAction implements ActionListener {
    MainFrame frame;

    MasterCodeListAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new MasterCodeListDialog(frame);
    }
}
