package util;

import java.util.ArrayList;

/**
 * Compares two lists of HashMap rows by key columns, given in any case.
 */
public class ArrayListSet {
    private ArrayList gLeft;
    private ArrayList gRight;
    private String[] gKeyCols;

    public ArrayListSet(ArrayList left, ArrayList right, String[] keyCols) {
        gLeft = left;
        gRight = right;
        gKeyCols = keyCols;
    }

    /**
     * Right rows that have a match in left.
     */
    public ArrayList getIntersectOfRight() {
        ArrayList r = new ArrayList();
        for (int i = 0; i < gRight.size(); i++) {
            Object[] values = new Object[gKeyCols.length];
            for (int j = 0; j < gKeyCols.length; j++)
                values[j] = ArrayUtil.getObject(gKeyCols[j], i, gRight);
            if (ArrayUtil.indexOf(gKeyCols, values, gLeft) != -1)
                r.add(gRight.get(i));
        }
        return r;
    }
}
