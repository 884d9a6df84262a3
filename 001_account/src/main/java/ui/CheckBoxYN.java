package ui;

import javax.swing.JCheckBox;

/**
 * Check box for a Y/N value.
 */
public class CheckBoxYN extends JCheckBox {

    public CheckBoxYN(String label, String yn) {
        super(label, "Y".equals(yn));
    }

    public String getValue() {
        return isSelected() ? "Y" : "N";
    }
}
