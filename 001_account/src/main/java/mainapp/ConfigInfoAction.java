package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.ConfigInfoDialog;

/**
 * Opened from the system menu. It shows the settings.
 */
class ConfigInfoAction implements ActionListener {
    MainFrame frame;

    ConfigInfoAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        new ConfigInfoDialog(frame);
    }
}
