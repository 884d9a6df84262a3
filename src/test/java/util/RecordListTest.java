/*
 * Checks that ArrayUtil reaches RecordList columns by upper-case names even though the database
 * returns lower-case ones, both for reading and for writing a new column. It also checks that
 * number cells of different Java types (a database decimal, an int and a BigDecimal) add up
 * correctly in both sum methods.
 */
package util;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

import database.DBUtil;

public class RecordListTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
    }

    @Test
    public void upperCaseNamesReadDbRows() {
        RecordList r = DBUtil.run("select name, i from config order by name");
        int k = ArrayUtil.indexOf("NAME", "lang", r);
        assertEquals("lang", ArrayUtil.getString("NAME", k, r));
        assertEquals(1, ArrayUtil.getGroupItems(r, "NAME", "lang").size());
        ArrayUtil.setString("SELECTED", "Y", k, r);
        assertEquals("Y", r.getS("selected", k));
    }

    @Test
    public void sumsMixedNumberCells() {
        RecordList r = DBUtil.run("select cast(1.25 as decimal(10,2)) as amount from dual");
        // This writes int 2 at row 1, one past the single row. The expected 3.35 = 1.25 + 2 + 0.1
        // shows that the list then holds three rows.
        r.setI("amount", 2, 1);
        ComparableHashMap h = new ComparableHashMap();
        h.put("amount", new BigDecimal("0.1"));
        r.add(h);
        // With a delta of 0, the sum must come out as exactly the double 3.35.
        assertEquals(3.35, ArrayUtil.getDoubleSum(r, "AMOUNT"), 0);
        assertEquals(3.35, r.getColumnSum("amount"), 0);
    }
}
