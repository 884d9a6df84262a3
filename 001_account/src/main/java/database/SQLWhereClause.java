package database;

import java.util.ArrayList;

/**
 * Keeps the conditions whose value is given; a value null, "" or Integer -1 drops its condition.
 * getConds() is " prefix c1 and c2 " (or " " when none is kept).
 */
public class SQLWhereClause {
    private String gConds = " ";
    private ArrayList gValues = new ArrayList();

    public SQLWhereClause(String prefix, String[] conds, Object[] values) {
        for (int i = 0; i < conds.length; i++) {
            if (values[i] == null || values[i].equals("") || values[i].equals(new Integer(-1)))
                continue;
            gConds += (gValues.isEmpty() ? prefix : "and") + " " + conds[i] + " ";
            gValues.add(values[i]);
        }
    }

    public String getConds() {
        return gConds;
    }

    public Object[] getPrepValues() {
        return gValues.toArray();
    }
}
