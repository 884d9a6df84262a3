package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opened from the system menu. It ends the whole program.
 */
class SystemCloseAction implements ActionListener {
    MainFrame frame;

    SystemCloseAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        frame.dispose();
        System.exit(0);
    }
}
