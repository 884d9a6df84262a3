package ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box over a list of HashMap rows: each item shows row.get(nameCol) and carries the value
 * row.get(valueCol). By default an empty entry comes first, with value -1 (or "" for a String
 * value).
 */
public class ComboBoxNV extends JComboBox {
    /** One entry; it shows its name. */
    static class Item {
        String name;
        Object value;

        Item(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String toString() {
            return name;
        }
    }

    ArrayList gRows;
    String gNameCol, gValueCol;
    private Item gNil;
    private Vector gItems = new Vector();
    private boolean gHasNil = true;

    public ComboBoxNV(ArrayList items, String nameCol, String valueCol, int selValue) {
        this(items, nameCol, valueCol, new Integer(selValue), new Integer(-1));
    }

    public ComboBoxNV(ArrayList items, String nameCol, String valueCol, String selValue) {
        this(items, nameCol, valueCol, selValue, "");
    }

    private ComboBoxNV(ArrayList items, String nameCol, String valueCol, Object selValue, Object nilValue) {
        gNameCol = nameCol;
        gValueCol = valueCol;
        gNil = new Item("", nilValue);
        refreshItems(items);
        select(selValue);
    }

    public void refreshItems(ArrayList items) {
        gRows = items;
        gItems = new Vector();
        for (int i = 0; i < items.size(); i++) {
            HashMap row = (HashMap) items.get(i);
            Object name = row.get(gNameCol);
            gItems.add(new Item(name == null ? "" : name.toString(), row.get(gValueCol)));
        }
        fill();
    }

    /** Turns the empty entry on or off, keeping the current selection. */
    public void hasNilItem(boolean b) {
        Object sel = getSelectedItem();
        gHasNil = b;
        fill();
        if (sel != null && ((DefaultComboBoxModel) getModel()).getIndexOf(sel) >= 0) setSelectedItem(sel);
    }

    private void fill() {
        Vector v = new Vector(gItems);
        if (gHasNil) v.add(0, gNil);
        setModel(new DefaultComboBoxModel(v));
    }

    /** The entry whose value equals v (compared as text), or null. */
    Item itemOf(Object v) {
        for (int i = 0; i < getItemCount(); i++) {
            Item it = (Item) getItemAt(i);
            if (String.valueOf(it.value).equals(String.valueOf(v))) return it;
        }
        return null;
    }

    /** Selects the entry with the value, else the first entry (the empty one by default). */
    void select(Object v) {
        Item it = itemOf(v);
        if (it != null) setSelectedItem(it);
        else if (getItemCount() > 0) setSelectedIndex(0);
    }

    public void setItemSelected(int value) {
        select(new Integer(value));
    }

    public void setItemSelected(String value) {
        select(value);
    }

    Object getSelectedValue() {
        Item it = (Item) getSelectedItem();
        return it == null ? gNil.value : it.value;
    }

    /** -1 for the empty entry. */
    public int getSelectedIntValue() {
        Object v = getSelectedValue();
        return v instanceof Number ? ((Number) v).intValue() : -1;
    }

    public String getSelectedStringValue() {
        return String.valueOf(getSelectedValue());
    }

    /** True when an entry other than the empty one is selected. */
    public boolean isSelected() {
        return getSelectedItem() != null && getSelectedItem() != gNil;
    }
}
