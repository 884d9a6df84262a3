package ui;

import java.awt.Dimension;
import java.sql.Timestamp;

import javax.swing.JTextField;

import util.TimeUtil;

/**
 * Text field for a date typed as dd/MM/yyyy.
 */
public class DateTextField extends JTextField {

    public DateTextField() {
        this(null);
    }

    public DateTextField(Timestamp t) {
        super(TimeUtil.getStringByDate(t));
        setPreferredSize(new Dimension(85, super.getPreferredSize().height));
    }

    /** The date at 00:00, or null when the text is blank or not a valid date. */
    public Timestamp getDate() {
        return TimeUtil.getDateByString(getText());
    }

    public String getInput() {
        return getText();
    }

    /** A disabled field is also not editable, so callers may test isEditable(). */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        setEditable(b);
    }
}
