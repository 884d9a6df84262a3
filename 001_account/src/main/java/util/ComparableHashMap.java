/*
 * A HashMap row that orders itself against another ComparableHashMap using the columns given to
 * setCriteria, for use by Comparable-based sorting. setCriteria must be called before compareTo,
 * because compareTo reads gCriteria's length. Each criterion is a column name, optionally followed
 * by "desc", and keys are looked up exactly as given, without lower-casing.
 */
package util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;

/**
 * ComparableHashMap is an implementation of java.util.HashMap.
 * used to represent database table record; compared cells can be Integer, BigDecimal, String and Timestamp
 **/

public class ComparableHashMap extends HashMap implements Comparable {
    //***************
    // attributes
    //***************
    private String[][] gCriteria = null; // e.g. { {"gl_seq"}, {"vendor_id","desc"} }

    //***************
    // basic operations
    //***************
    public void setCriteria(String[][] criteria) {
        gCriteria = criteria;
    }


    //***************
    // special misc operations
    //***************
    @Override
    public int compareTo(Object obj) {
        ComparableHashMap input = (ComparableHashMap) obj;
        int compare_val = 0;
        Object this_cell = null;
        Object input_cell = null;

        // Criteria are applied in order, and the first non-zero result decides.
        for (int i = 0; i < gCriteria.length; i++) {
            compare_val = 0;
            this_cell = get(gCriteria[i][0]);
            input_cell = input.get(gCriteria[i][0]);

            // A missing cell in this row is logged and returns -1 immediately. Because this check
            // runs before the input row's check, a column missing from both rows also gives -1.
            if (this_cell == null) {
                Tools.writeException("sorting column " + gCriteria[i][0] + " is not found");
                return -1;
            }

            if (input_cell == null) {
                Tools.writeException("sorting column " + gCriteria[i][0] + " is not found");
                return 1;
            }

            // The type of this row's cell picks the comparison, and the input's cell is cast to
            // match. Cells of any other type leave compare_val at 0.
            if (this_cell instanceof Integer) {
                compare_val = (((Integer) this_cell).compareTo((Integer) input_cell));
            } else if (this_cell instanceof BigDecimal) {
                compare_val = (((BigDecimal) this_cell).compareTo((BigDecimal) input_cell));
            } else if (this_cell instanceof String) {
                compare_val = (((String) this_cell).compareTo((String) input_cell));
            } else if (this_cell instanceof Timestamp) {
                compare_val = (((Timestamp) this_cell).compareTo((Timestamp) input_cell));
            }
            // Only the exact lower-case "desc" reverses the order, for example turning 3 into -3.
            if (gCriteria[i].length > 1 && gCriteria[i][1].equals("desc"))
                compare_val = -compare_val;

            if (compare_val != 0)
                return compare_val;
        }

        return 0;
    }

}
