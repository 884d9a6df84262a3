package ui;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Base class of the program's dialogs. The owner becomes the window parent, so getParent()
 * returns the dialog that opened it. The size comes from the dialog's TableLayout.
 */
public class DataDialog extends JDialog {

    {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public DataDialog() {
        super();
    }

    public DataDialog(JFrame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public DataDialog(DataDialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }
}
