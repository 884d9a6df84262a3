/*
 * Splits two record lists into left-only, right-only and matched rows by the values of the key
 * columns. Each getter is one pass of pick over one list against the other, so an intersect result
 * holds the rows of the list it is taken from.
 */
package util;

import java.util.HashMap;

/**
 * Compares two RecordLists by the values (equals) of key columns.
 */
public class RecordListSet {
    private RecordList gLeft;
    private RecordList gRight;
    private String[] gKeyCols;

    public RecordListSet(RecordList left, RecordList right, String[] keyCols) {
        gLeft = left;
        gRight = right;
        gKeyCols = keyCols;
    }

    public RecordList getLeftOnly() {
        return pick(gLeft, gRight, false);
    }

    public RecordList getIntersectOfLeft() {
        return pick(gLeft, gRight, true);
    }

    public RecordList getRightOnly() {
        return pick(gRight, gLeft, false);
    }

    public RecordList getIntersectOfRight() {
        return pick(gRight, gLeft, true);
    }

    // rows of from that have (or have not) a match in other
    private RecordList pick(RecordList from, RecordList other, boolean matched) {
        RecordList r = new RecordList();
        for (int i = 0; i < from.size(); i++) {
            // Key values are gathered in gKeyCols order, the same order indexOf is given the
            // column names in.
            Object[] values = new Object[gKeyCols.length];
            for (int j = 0; j < gKeyCols.length; j++)
                values[j] = ((HashMap) from.get(i)).get(gKeyCols[j]);
            if ((other.indexOf(gKeyCols, values) != -1) == matched)
                r.add(from.get(i));
        }
        return r;
    }
}
