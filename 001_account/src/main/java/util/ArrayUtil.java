/*
 * Static helpers treat an ArrayList of HashMaps as a table of rows, with each row keyed by
 * lower-cased column name. The readers return a default value (null, "" or 0) when the list is
 * null or the index is past the end. The writers fetch the row and put the value under the
 * lower-cased key. Sorting, de-duplication and group matching all rely on compare, which orders
 * two rows column by column. The sort and uniq methods work on an ArrayList clone, so the caller's
 * list keeps its order but shares the same row maps.
 */
package util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

/**<br>
 * Description: ArrayUtil is a class of useful methods to deal with arraylist of hashmaps
 */
public class ArrayUtil {

    //read
    public static Object getObject(String colName, int index, ArrayList list) {
        // A null list or an index at or past the end yields null instead of an exception. A
        // negative index still reaches list.get, which throws.
        if (list == null)
            return null;
        if (index >= list.size())
            return null;
        HashMap row = (HashMap) list.get(index);
        // The key is lower-cased, so "Name" and "name" read the same entry. This only works
        // because every setter in this class also stores lower-cased keys.
        return row.get(colName.toLowerCase());
    }

    public static String getString(String colName, int index, ArrayList list) {
        if (list == null)
            return "";
        if (index >= list.size())
            return "";
        HashMap row = (HashMap) list.get(index);
        // The stored value must be a String or the cast throws. An absent column maps to "" so
        // callers never see null.
        String result = (String) row.get(colName.toLowerCase());
        return (result == null ? "" : result);
    }

    public static int getInt(String colName, int index, ArrayList list) {
        if (list == null)
            return 0;
        if (index >= list.size())
            return 0;
        HashMap row = (HashMap) list.get(index);
        // The cast expects an Integer, which setInt stores. An absent column reads as 0.
        Integer result = (Integer) row.get(colName.toLowerCase());
        return (result == null ? 0 : result.intValue());
    }

    public static double getDouble(String colName, int index, ArrayList list) {
        if (list == null)
            return 0;
        if (index >= list.size())
            return 0;
        HashMap row = (HashMap) list.get(index);
        // Casting to Number accepts any numeric box, so an Integer 5 stored by setInt reads back
        // as 5.0.
        Number result = (Number) row.get(colName.toLowerCase());
        return (result == null ? 0 : result.doubleValue());
    }

    public static Timestamp getTimestamp(String colName, int index, ArrayList list) {
        if (list == null)
            return null;
        if (index >= list.size())
            return null;
        HashMap row = (HashMap) list.get(index);
        return (Timestamp) row.get(colName.toLowerCase());
    }

    /**
     * Returns the first row whose column equals value, or -1. Rows without the column are skipped,
     * and a null value never matches because equals(null) is false.
     */
    public static int indexOf(String colName, Object value, ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            Object obj = getObject(colName, i, list);
            if (obj != null && obj.equals(value))
                return i;
        }
        return -1;
    }

    /**
     * A row matches only when every column equals its value. eq becomes true only on reaching the
     * last column without a break. With colNames {"a","b"}, a row {a=1,b=2} and values {1,2}, j=0
     * matches, then j=1 matches and sets eq. An empty colNames array leaves eq false, so the
     * result is -1.
     */
    public static int indexOf(String[] colNames, Object[] values, ArrayList list) {
        boolean eq = false;
        for (int i = 0; i < list.size(); i++) {
            eq = false;
            for (int j = 0; j < colNames.length; j++) {
                Object obj = getObject(colNames[j], i, list);
                if (!obj.equals(values[j]))
                    break;
                else if (j == colNames.length - 1)
                    eq = true;
            }
            if (eq)
                return i;
        }
        return -1;
    }

    //write
    public static void setObject(String col, Object value, int index, ArrayList list) {
        // Unlike the readers, the setters do no null or range check, so list.get throws for an
        // index outside the list.
        HashMap row = (HashMap) list.get(index);
        row.put(col.toLowerCase(), value);
    }

    public static void setString(String col, String value, int index, ArrayList list) {
        HashMap row = (HashMap) list.get(index);
        row.put(col.toLowerCase(), value);
    }

    public static void setInt(String col, int value, int index, ArrayList list) {
        HashMap row = (HashMap) list.get(index);
        // The value is boxed as Integer so that getInt's cast succeeds. setDouble stores a Double,
        // which getDouble reads through Number.
        row.put(col.toLowerCase(), new Integer(value));
    }

    public static void setDouble(String col, double value, int index, ArrayList list) {
        HashMap row = (HashMap) list.get(index);
        row.put(col.toLowerCase(), new Double(value));
    }

    public static void setTimestamp(String col, Timestamp value, int index, ArrayList list) {
        HashMap row = (HashMap) list.get(index);
        row.put(col.toLowerCase(), value);
    }

    public static void addInt(String col, int value, int index, ArrayList list) {
        // An absent column reads as 0, so the first addInt call simply stores value.
        int current = getInt(col, index, list);
        setInt(col, current + value, index, list);
    }

    public static void addDouble(String col, double value, int index, ArrayList list) {
        double current = getDouble(col, index, list);
        setDouble(col, Arith.add(current, value), index, list);
    }

    //***************
    // Sort Functions
    //***************
    public static int compare(HashMap row1, HashMap row2, String[] cols) {
        // Columns are tried in order until one differs. For cols {"a","b"}, rows {a=1,b="x"} and
        // {a=1,b="y"} tie on a, and b then gives a negative result. The type of row1's cell picks
        // the comparison, and row2's cell is cast to that type. A null or other-typed cell in row1
        // leaves result 0, so that column counts as equal.
        int result = 0;
        Object obj1 = null;
        Object obj2 = null;
        for (int i = 0; result == 0 && i < cols.length; i++) {
            obj1 = row1.get(cols[i].toLowerCase());
            obj2 = row2.get(cols[i].toLowerCase());
            if (obj1 instanceof Integer)
                result = ((Integer) obj1).compareTo((Integer) obj2);
            else if (obj1 instanceof Double)
                result = ((Double) obj1).compareTo((Double) obj2);
            else if (obj1 instanceof String)
                result = ((String) obj1).compareTo((String) obj2);
            else if (obj1 instanceof Timestamp)
                result = ((Timestamp) obj1).compareTo((Timestamp) obj2);
        }
        return result;
    }

    /**
     * Sort arraylist of hashmap ascending by the values of column col
     */
    public static ArrayList sort(ArrayList list, String col) {
        return sort(list, new String[]{col});
    }

    /**
     * Sort arraylist of hashmap ascending by the values of columns cols
     */
    public static ArrayList sort(ArrayList list, String[] cols) {
        // This is an insertion sort on the clone. Each row moves left past rows that compare
        // greater, and stops at the first row that compares less or equal, so equal rows keep
        // their original order. For [3,1,2]: 1 moves to the front, giving [1,3,2]; then 2 stops
        // after 1, giving [1,2,3].
        ArrayList sorted = (ArrayList) list.clone();
        HashMap data = null;
        int i = 0;
        int j = 0;

        for (i = 1; i < sorted.size(); i++) {
            data = (HashMap) sorted.get(i);
            // find the insertion position for data
            for (j = i; j > 0; j--) {
                if (compare((HashMap) sorted.get(j - 1), data, cols) <= 0)
                    break;
            }
            if (j != i) {
                // Removing at i before inserting at j is correct because j is always less than i,
                // so the removal does not shift position j.
                sorted.remove(i);
                sorted.add(j, data);
            }
        }
        return sorted;
    }

    /**
     * Sort arraylist of hashmap descendingly by the values of column col
     */
    public static ArrayList sortDesc(ArrayList list, String col) {
        return sortDesc(list, new String[]{col});
    }

    /**
     * Sort arraylist of hashmap descendingly by the values of columns cols
     */
    public static ArrayList sortDesc(ArrayList list, String[] cols) {
        ArrayList sorted = (ArrayList) list.clone();
        HashMap data = null;
        int i = 0;
        int j = 0;

        for (i = 1; i < sorted.size(); i++) {
            data = (HashMap) sorted.get(i);
            // find the insertion position for data
            for (j = i; j > 0; j--) {
                // Stopping at the first row that is >= data reverses the order while still keeping
                // equal rows in their original sequence.
                if (compare((HashMap) sorted.get(j - 1), data, cols) >= 0)
                    break;
            }
            if (j != i) {
                sorted.remove(i);
                sorted.add(j, data);
            }
        }
        return sorted;
    }

    //***************
    // Other Functions
    //***************

    // assumption: the list is ordered.
    public static ArrayList uniq(ArrayList list, String[] cols) {
        // Only adjacent rows are compared, so the list must already be sorted on the same cols.
        // After a removal i is not advanced, so the row that moves into i is checked against the
        // same predecessor. For example, [a,a,a,b] becomes [a,b].
        ArrayList unique = (ArrayList) list.clone();
        int i = 1;
        while (i < unique.size()) {
            if (compare((HashMap) unique.get(i - 1), (HashMap) unique.get(i), cols) == 0)
                unique.remove(i);
            else
                i++;
        }
        return unique;
    }

    public static double getDoubleSum(ArrayList list, String col) {
        // A null list gives -1, which cannot be told apart from a real sum of -1. An empty list
        // gives 0, and rows lacking the column add 0.
        if (list == null)
            return -1;
        double sum = 0;
        for (int i = 0; i < list.size(); i++)
            sum = Arith.add(sum, getDouble(col, i, list));
        return sum;
    }

    /**
     * get a group of items from the list that match conditions: cols=values
     *
     */
    public static ArrayList getGroupItems(ArrayList list, String col, Object value) {
        return getGroupItems(list, new String[]{col}, new Object[]{value});
    }

    /**
     * get a group of items from the list that match conditions: cols=values
     *
     */
    public static ArrayList getGroupItems(ArrayList list, String[] cols, Object[] values) {
        // The criteria map uses lower-cased keys so that compare can read it like a row. Because
        // criteria is passed as compare's first row, a null or unsupported criteria value compares
        // equal to every row and does not filter. The result holds the same row objects as the
        // input list.
        HashMap criteria = new HashMap();
        ArrayList result = new ArrayList();
        for (int i = 0; i < cols.length; i++)
            criteria.put(cols[i].toLowerCase(), values[i]);

        for (int i = 0; i < list.size(); i++) {
            HashMap row = (HashMap) list.get(i);
            if (compare(criteria, row, cols) == 0)
                result.add(row);
        }

        return result;
    }

    /**
     * get a column values from an array
     */
    public static ArrayList getCol(ArrayList list, String col) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            // Adds one entry per row, using null where the column is absent, so the result has the
            // same size as list.
            result.add(getObject(col, i, list));
        }
        return result;
    }

}
