package ui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ComboBoxModel;

/**
 * ComboBoxNV with type-ahead: typed characters (within a second of each other) select the first
 * entry whose name contains them.
 */
public class AutoComboBoxNV extends ComboBoxNV {

    public AutoComboBoxNV(ArrayList items, String nameCol, String valueCol, int selValue) {
        super(items, nameCol, valueCol, selValue);
        setKeySelectionManager(new KeySelectionManager() {
            private String typed = "";
            private long last;

            public int selectionForKey(char c, ComboBoxModel m) {
                long now = System.currentTimeMillis();
                typed = (now - last < 1000 ? typed : "") + Character.toLowerCase(c);
                last = now;
                for (int i = 0; i < m.getSize(); i++)
                    if (m.getElementAt(i).toString().toLowerCase().indexOf(typed) >= 0) return i;
                return -1;
            }
        });
    }

    /** The rows in the order of the entries: an empty row (value -1, name "") first. */
    public ArrayList getItems() {
        HashMap nil = new HashMap();
        nil.put(gValueCol, new Integer(-1));
        nil.put(gNameCol, "");
        ArrayList list = new ArrayList();
        list.add(nil);
        list.addAll(gRows);
        return list;
    }

    /** Selects by index (0 = the empty entry) and notifies the action listeners. */
    public void setSelected(int index) {
        setSelectedIndex(index);
    }
}
