package util;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ui.DataDialog;
import ui.TableLayout;

/**
 * Message, confirmation and waiting windows.
 */
public class WinUtil {

    public static void showMessage(Component parent, String msg) {
        JOptionPane.showOptionDialog(parent, msg, "訊息", JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE, null, new Object[]{"確定"}, "確定");
    }

    /** True when the user answers 是. */
    public static boolean getConfirm(Component parent, String msg) {
        return JOptionPane.showOptionDialog(parent, msg, "確認", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, new Object[]{"是", "否"}, "否") == 0;
    }

    public static DataDialog getWaitingDialog(Component owner, String msg) {
        return getWaitingDialog(owner, msg, 1.0);
    }

    /**
     * Shows a non-modal window with the message at once and returns it; the caller disposes it
     * when its work is done. The window belongs to owner's window, so it closes with it.
     * opacity is the window's opacity where the system supports translucent windows; at 0 the
     * window is not shown.
     */
    public static DataDialog getWaitingDialog(Component owner, String msg, double opacity) {
        Window w = owner == null || owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
        DataDialog d = w instanceof DataDialog ? new DataDialog((DataDialog) w, "", false)
                : new DataDialog(w instanceof JFrame ? (JFrame) w : null, "", false);
        d.setUndecorated(true);
        TableLayout t = new TableLayout(d, 260, 60, 20, 15);
        t.addTable(new int[]{0}, new int[]{30});
        t.addCell(new JLabel(msg), 0, 0, 1, 0);
        t.setBorder(BorderFactory.createEtchedBorder());
        if (opacity < 1 && d.getGraphicsConfiguration().getDevice()
                .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT))
            d.setOpacity((float) opacity);
        if (opacity > 0) {
            d.setVisible(true);
            t.paintImmediately(0, 0, t.getWidth(), t.getHeight());
        }
        return d;
    }

    /** The frame gets the size w x h and cannot be resized. */
    public static void setFixedWindow(JFrame frame, int w, int h) {
        frame.setSize(w, h);
        frame.setResizable(false);
    }
}
