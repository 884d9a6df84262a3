/*
 * Holds rows as maps in one list, with a cursor row. The one-argument getters and setters act on
 * the cursor row. A setter aimed one past the end adds a LinkedHashMap row, and addItem uses this
 * to append rows in the order of the column names given to the constructor. Getters turn absent
 * cells into default values. The search methods compare cells with Objects.equals, while sorting
 * and de-duplication are handed to ArrayUtil.
 */
package util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * An ArrayList of HashMap rows (lower-case column keys) with a current row. The one-column getters
 * and setters act on the current row; a setter on row size() appends a new row.
 */
public class RecordList extends ArrayList {
    /**
     * Cursor for the one-argument getters and setters; it is never checked against size(), so
     * reads beyond the rows give the default values.
     */
    private int gCurrentRow = 0;
    /**
     * Used only by addItem, so addItem needs a list built with column names.
     */
    private String[] gCols;

    public RecordList() {
    }

    public RecordList(String[] cols) {
        gCols = cols;
    }

    public void setCurrentRow(int row) {
        gCurrentRow = row;
    }

    public int getCurrentRow() {
        return gCurrentRow;
    }

    private Object getObj(String col, int row) {
        // A row outside 0..size()-1 reads as null instead of throwing, so getS on row -1 gives "".
        return (row >= 0 && row < size()) ? ((HashMap) get(row)).get(col) : null;
    }

    private HashMap row(int row) {
        // Only row == size() grows the list, and then by exactly one row; a larger index still
        // throws from get.
        if (row == size())
            add(new LinkedHashMap());
        return (HashMap) get(row);
    }

    // getters: a missing value gives "", -1 (int), 0 (double) or null
    public String getS(String col) {
        return getS(col, gCurrentRow);
    }

    public String getS(String col, int row) {
        Object o = getObj(col, row);
        return o == null ? "" : o.toString();
    }

    public int getI(String col) {
        return getI(col, gCurrentRow);
    }

    public int getI(String col, int row) {
        Object o = getObj(col, row);
        // A non-null cell must be a Number such as an Integer or a BigDecimal; a String cell
        // throws ClassCastException.
        return o == null ? -1 : ((Number) o).intValue();
    }

    public Integer getInteger(String col) {
        return getInteger(col, gCurrentRow);
    }

    public Integer getInteger(String col, int row) {
        // A missing cell gives Integer -1, never null.
        return new Integer(getI(col, row));
    }

    public double getD(String col) {
        return getD(col, gCurrentRow);
    }

    public double getD(String col, int row) {
        Object o = getObj(col, row);
        return o == null ? 0 : ((Number) o).doubleValue();
    }

    public BigDecimal getBigDecimal(String col) {
        Object o = getObj(col, gCurrentRow);
        // Goes through toString, so a Double 0.1 becomes BigDecimal 0.1 exactly; unlike getD, a
        // missing cell gives null.
        return o == null ? null : new BigDecimal(o.toString());
    }

    public Timestamp getT(String col) {
        return getT(col, gCurrentRow);
    }

    public Timestamp getT(String col, int row) {
        return (Timestamp) getObj(col, row);
    }

    public boolean hasObj(String col, int row) {
        return getObj(col, row) != null;
    }

    // setters
    public void setS(String col, String value) {
        setS(col, value, gCurrentRow);
    }

    public void setS(String col, String value, int row) {
        row(row).put(col, value);
    }

    public void setI(String col, int value) {
        setI(col, value, gCurrentRow);
    }

    public void setI(String col, int value, int row) {
        row(row).put(col, new Integer(value));
    }

    public void setD(String col, double value) {
        setD(col, value, gCurrentRow);
    }

    public void setD(String col, double value, int row) {
        row(row).put(col, new Double(value));
    }

    public void setT(String col, Timestamp value) {
        row(gCurrentRow).put(col, value);
    }

    public void addItem(Object[] values) {
        // Values are matched to the column names by position, so values needs at least as many
        // entries as there are names.
        HashMap r = row(size());
        for (int i = 0; i < gCols.length; i++)
            r.put(gCols[i], values[i]);
    }

    public void appendRecordList(RecordList r) {
        // The row maps are shared by both lists, so editing a cell through either list shows in
        // both.
        addAll(r);
    }

    // search and grouping
    private boolean matches(int row, String[] cols, Object[] values) {
        for (int j = 0; j < cols.length; j++) {
            // Because of Objects.equals, a null value matches a missing cell, and Integer 1
            // matches neither Long 1 nor "1".
            if (!Objects.equals(values[j], getObj(cols[j], row)))
                return false;
        }
        return true;
    }

    public int indexOf(String col, Object value) {
        return indexOf(new String[]{col}, new Object[]{value});
    }

    public int indexOf(String[] cols, Object[] values) {
        for (int i = 0; i < size(); i++) {
            if (matches(i, cols, values))
                return i;
        }
        return -1;
    }

    public RecordList getGroupItems(String col, Object value) {
        return getGroupItems(new String[]{col}, new Object[]{value});
    }

    public RecordList getGroupItems(String[] cols, Object[] values) {
        RecordList r = new RecordList();
        for (int i = 0; i < size(); i++) {
            if (matches(i, cols, values))
                r.add(get(i));
        }
        return r;
    }

    /**
     * Index of a row whose cols repeat those of an earlier row, else -1.
     */
    public int getColNonUniqueIndex(String[] cols) {
        for (int i = 0; i < size(); i++) {
            Object[] values = new Object[cols.length];
            for (int j = 0; j < cols.length; j++)
                values[j] = getObj(cols[j], i);
            // indexOf returns the first match, so any result other than i means row i repeats an
            // earlier row; for keys A, B, A the result is 2.
            if (indexOf(cols, values) != i)
                return i;
        }
        return -1;
    }

    public ArrayList getCol(String col) {
        return ArrayUtil.getCol(this, col);
    }

    public double getColumnSum(String col) {
        double sum = 0;
        // getD counts missing cells as 0, and Arith keeps sums decimal, so 0.1 plus 0.2 totals
        // 0.3.
        for (int i = 0; i < size(); i++)
            sum = Arith.add(sum, getD(col, i));
        return sum;
    }

    public void replaceColValue(String col, String old_value, String new_value) {
        for (int i = 0; i < size(); i++) {
            // The raw cell is compared with String.equals, so only String cells match; an Integer
            // 5 is not replaced when old_value is "5".
            if (old_value.equals(getObj(col, i)))
                setS(col, new_value, i);
        }
    }

    public RecordList copy() {
        // ArrayList.clone is shallow: the copy shares the row maps, so a changed cell shows in
        // both lists, but adding or removing rows affects only one.
        return (RecordList) clone();
    }

    /**
     * Sorts in place, ascending, by comma separated columns, e.g. "display_seq,name".
     */
    public void sort(String cols) {
        // The names are split on commas without trimming, so "a, b" looks up " b". The rows are
        // then put back with clear and addAll, so this same object ends up sorted.
        ArrayList sorted = ArrayUtil.sort(this, cols.split(","));
        clear();
        addAll(sorted);
    }

    /**
     * A new list without the rows equal to the previous row on cols.
     */
    public RecordList uniq(String[] cols) {
        return (RecordList) ArrayUtil.uniq(this, cols);
    }

    public void showOutput(String title) {
        // The headers come only from the first row's keys, so keys found only in later rows are
        // not shown, and an empty list gives a table with no columns.
        Vector cols = new Vector(isEmpty() ? new ArrayList() : ((HashMap) get(0)).keySet());
        Vector rows = new Vector();
        for (int i = 0; i < size(); i++) {
            Vector row = new Vector();
            for (int j = 0; j < cols.size(); j++)
                row.add(getObj((String) cols.get(j), i));
            rows.add(row);
        }
        JFrame f = new JFrame(title);
        f.getContentPane().add(new JScrollPane(new JTable(rows, cols)));
        // Closing this window disposes of it without ending the program.
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.setSize(600, 400);
        f.setVisible(true);
    }
}
