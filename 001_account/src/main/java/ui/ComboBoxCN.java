package ui;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Combo box over code/name rows (keys "code" and "name"). When no code is given, the row marked
 * default_item "Y" is selected, else the empty entry.
 */
public class ComboBoxCN extends ComboBoxNV {

    public ComboBoxCN(ArrayList items) {
        this(items, "");
    }

    public ComboBoxCN(ArrayList items, String selCode) {
        super(items, "name", "code", "".equals(selCode) ? defaultCode(items) : selCode);
    }

    private static String defaultCode(ArrayList items) {
        for (int i = 0; i < items.size(); i++) {
            HashMap row = (HashMap) items.get(i);
            if ("Y".equals(row.get("default_item"))) return (String) row.get("code");
        }
        return "";
    }

    /** Rows from {code,name} pairs. */
    public static ArrayList buildItemsByArray(String[][] codeName) {
        return buildItemsByMap(codeName);
    }

    /** Rows from a map whose elements are String[]{code,name}. */
    public static ArrayList buildItemsByMap(Object[] map) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < map.length; i++) {
            HashMap row = new HashMap();
            row.put("code", ((String[]) map[i])[0]);
            row.put("name", ((String[]) map[i])[1]);
            list.add(row);
        }
        return list;
    }

    /** "" for the empty entry. */
    public String getSelectedCode() {
        return getSelectedStringValue();
    }

    public void setSelectedCode(String code) {
        setItemSelected(code);
    }
}
