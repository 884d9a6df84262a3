package ui;

import javax.swing.DefaultCellEditor;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import util.RecordList;

/**
 * ScrollList over a RecordList, with combo-box and integer columns and a listener for cell edits.
 */
public class ScrollList2 extends ScrollList {

    public ScrollList2(int w, int h, RecordList data, int[] colWidths, String[] headers, String[] colKeys, boolean[] editable) {
        super(w, h, data, colWidths, headers, colKeys, editable);
    }

    public RecordList getTableData() {
        return (RecordList) gData;
    }

    /** The cell stores the combo's value and shows its name. */
    public void setComboxNVColumn(String col, ComboBoxNV editor) {
        gTypes.put(col.toLowerCase(), editor);
        for (int i = 0; i < gKeys.length; i++)
            if (gKeys[i].equalsIgnoreCase(col)) gTable.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(editor));
    }

    /** Numbers; an edited value is stored as an Integer. */
    public void setIntegerTextFieldColumn(String col) {
        gTypes.put(col.toLowerCase(), "I");
    }

    /** Told after each cell edit and each fireDataChanged. */
    public void addActionListener(TableModelListener l) {
        gModel.addTableModelListener(l);
    }

    /** Key of the edited column, "" when the event covers all columns. */
    public String getChangedColName(TableModelEvent e) {
        return e.getColumn() == TableModelEvent.ALL_COLUMNS ? "" : gKeys[e.getColumn()];
    }
}
