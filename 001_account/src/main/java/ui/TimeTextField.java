package ui;

import java.awt.Dimension;
import java.sql.Timestamp;

import javax.swing.JTextField;

import util.TimeUtil;

/**
 * Text field for a time typed as HH:mm.
 */
public class TimeTextField extends JTextField {

    public TimeTextField(Timestamp t) {
        super(TimeUtil.getStringByTime(t));
        setPreferredSize(new Dimension(45, super.getPreferredSize().height));
    }

    /** The time on the given dd/MM/yyyy date, or null when either is blank or invalid. */
    public Timestamp getTime(String dateText) {
        return TimeUtil.getDateByString(dateText, getText());
    }

    public String getInput() {
        return getText();
    }
}
