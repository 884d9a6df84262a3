package mainapp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the main window ends the program, as the exit menu item does.
 */
class WindowCloseListener extends WindowAdapter {
    MainFrame frame;

    WindowCloseListener(MainFrame frame) {
        this.frame = frame;
    }

    public void windowClosing(WindowEvent e) {
        new SystemCloseAction(frame).actionPerformed(null);
    }
}
