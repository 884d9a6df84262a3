package ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import util.TimeUtil;

/**
 * A table in a scroll pane showing an ArrayList of HashMap rows, one column per key. Keys are
 * looked up as given, else lower-cased. Cells are edited in place in the list.
 */
public class ScrollList extends JScrollPane {
    ArrayList gData;
    String[] gKeys;
    private String[] gHeaders;
    private boolean[] gEditable;
    /** column key (lower-case) -> "D", "T", "DT", "BD", "I", String[]{yes,no} or a ComboBoxNV */
    HashMap gTypes = new HashMap();
    private HashMap gBaseDates = new HashMap();
    private String[] gMatchCols, gMatchVals;
    private Color gMatchColor;
    private boolean gMatchEditable;
    TableModel gModel = new TableModel();
    JTable gTable;

    /** Maps the rows to the table; getColumnKey gives the key of a column. */
    public class TableModel extends AbstractTableModel {
        public int getRowCount() {
            return gData.size();
        }

        public int getColumnCount() {
            return gKeys.length;
        }

        public String getColumnName(int col) {
            return gHeaders[col];
        }

        public String getColumnKey(int col) {
            return gKeys[col];
        }

        public Class getColumnClass(int col) {
            Object t = type(col);
            return t instanceof String[] ? Boolean.class : "BD".equals(t) ? BigDecimal.class
                    : "I".equals(t) ? Integer.class : Object.class;
        }

        public boolean isCellEditable(int row, int col) {
            return gEditable[col] && (gMatchEditable || !isMatched(row));
        }

        public Object getValueAt(int row, int col) {
            Object v = get(row, gKeys[col]);
            Object t = type(col);
            if (t instanceof String[]) return Boolean.valueOf(((String[]) t)[0].equals(v));
            if (t instanceof ComboBoxNV) return ((ComboBoxNV) t).itemOf(v);
            if (v instanceof Timestamp) {
                Timestamp ts = (Timestamp) v;
                return "T".equals(t) ? TimeUtil.getStringByTime(ts)
                        : "DT".equals(t) ? TimeUtil.getStringByDateTime(ts) : TimeUtil.getStringByDate(ts);
            }
            return v;
        }

        public void setValueAt(Object value, int row, int col) {
            Object t = type(col);
            if (t instanceof String[]) value = ((String[]) t)[((Boolean) value).booleanValue() ? 0 : 1];
            else if (t instanceof ComboBoxNV) value = ((ComboBoxNV.Item) value).value;
            else if ("D".equals(t)) value = TimeUtil.getDateByString((String) value);
            else if ("T".equals(t))
                value = TimeUtil.getDateByString(TimeUtil.getStringByDate((Timestamp) gBaseDates.get(gKeys[col].toLowerCase())), (String) value);
            else if (value == null) return; // a blank number: the cell keeps its value
            HashMap r = (HashMap) gData.get(row);
            r.put(r.containsKey(gKeys[col]) ? gKeys[col] : gKeys[col].toLowerCase(), value);
            fireTableCellUpdated(row, col);
            gTable.repaint(); // listeners may have changed other cells
        }
    }

    public ScrollList(int w, int h, ArrayList data, int[] colWidths, String[] headers, String[] colKeys, boolean[] editable) {
        gData = data;
        gHeaders = headers;
        gKeys = colKeys;
        gEditable = editable;
        gTable = new JTable(gModel) {
            public Component prepareRenderer(TableCellRenderer r, int row, int col) {
                Component c = super.prepareRenderer(r, row, col);
                if (!isRowSelected(row)) c.setBackground(isMatched(row) ? gMatchColor : getBackground());
                return c;
            }
        };
        gTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        gTable.getTableHeader().setReorderingAllowed(false);
        for (int i = 0; i < colWidths.length; i++)
            gTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
        setViewportView(gTable);
        setSize(w, h);
        setPreferredSize(new Dimension(w, h));
    }

    private Object get(int row, String key) {
        HashMap r = (HashMap) gData.get(row);
        return r.containsKey(key) ? r.get(key) : r.get(key.toLowerCase());
    }

    private Object type(int col) {
        return gTypes.get(gKeys[col].toLowerCase());
    }

    private boolean isMatched(int row) {
        if (gMatchCols == null) return false;
        for (int i = 0; i < gMatchCols.length; i++)
            if (!String.valueOf(get(row, gMatchCols[i])).equals(gMatchVals[i])) return false;
        return true;
    }

    public ArrayList getTableData() {
        return gData;
    }

    /** -1 when no row is selected. */
    public int getSelectedRow() {
        return gTable.getSelectedRow();
    }

    public void setSelectedRow(int row, int col) {
        gTable.changeSelection(row, col, false, false);
    }

    public void refreshTable(ArrayList data) {
        gData = data;
        fireDataChanged();
    }

    public void fireDataChanged() {
        if (gTable.isEditing()) gTable.getCellEditor().cancelCellEditing();
        gModel.fireTableDataChanged();
    }

    /** With editing mode on, a cell being edited is committed when the table loses the focus. */
    public void setEditing_mode(boolean b) {
        gTable.putClientProperty("terminateEditOnFocusLost", Boolean.valueOf(b));
    }

    /** Timestamps shown and edited as dd/MM/yyyy. */
    public void setDateTextFieldColumn(String col) {
        gTypes.put(col.toLowerCase(), "D");
    }

    /** Timestamps shown and edited as HH:mm; an edited time is put on baseDate's day. */
    public void setTimeTextFieldColumn(String col, Timestamp baseDate) {
        gTypes.put(col.toLowerCase(), "T");
        gBaseDates.put(col.toLowerCase(), baseDate);
    }

    public void setDateTimeTextFieldColumn(String col) {
        gTypes.put(col.toLowerCase(), "DT");
    }

    /** Numbers; an edited value is stored as a BigDecimal. */
    public void setBigDecimalTextFieldColumn(String col) {
        gTypes.put(col.toLowerCase(), "BD");
    }

    /** A check box that stores yes or no; any other value shows unchecked. */
    public void setCheckBoxYNColumn(String col, String yes, String no) {
        gTypes.put(col.toLowerCase(), new String[]{yes, no});
    }

    /** Rows whose cols hold vals get the background colour; editable tells if they may be edited. */
    public void setMatchedRowProperties(String[] cols, String[] vals, Color bg, boolean editable) {
        gMatchCols = cols;
        gMatchVals = vals;
        gMatchColor = bg;
        gMatchEditable = editable;
    }

    public JTableHeader getTableHeader() {
        return gTable.getTableHeader();
    }

    /** Columns keep their widths and a horizontal scroll bar appears when they do not fit. */
    public void setHorizontalScroll() {
        gTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }
}
