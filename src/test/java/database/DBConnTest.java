/*
 * Tests two things in the database layer: that a failed statement on a shared DBConn rolls back
 * the whole transaction, and that SQLWhereClause drops conditions whose value is empty.
 */
package database;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import system.Config;
import util.RecordList;

public class DBConnTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
    }

    @Test
    public void failedStatementRollsBackTheTransaction() {
        String before = Config.getS(Config.companyName);
        DBConn conn = new DBConn();
        // The update and the failing insert share one connection, so the update must not survive;
        // isRunnable turns false after the failure, and commit then reports no success.
        DBUtil.run("update config set s=? where name=?", new Object[]{"B", Config.companyName}, conn);
        DBUtil.run("insert into no_such_table values(1)", conn);
        assertFalse(conn.isRunnable());
        conn.commit();
        assertFalse(conn.isSuccessful());
        assertEquals(before, Config.getS(Config.companyName));
    }

    @Test
    public void whereClauseDropsEmptyConditions() {
        // Null, empty text and -1 all count as empty here, so only name>=? with the value a is
        // kept.
        SQLWhereClause c = new SQLWhereClause("where",
            new String[]{"s=?", "name=?", "i=?", "name>=?"},
            new Object[]{null, "", new Integer(-1), "a"});
        assertEquals(1, c.getPrepValues().length);
        assertFalse(DBUtil.run("select name from config" + c.getConds() + "order by name", c.getPrepValues()).isEmpty());

        // nothing kept: the where disappears and the text still joins (Member.getMemberCardInfo)
        c = new SQLWhereClause("where", new String[]{"name=?"}, new Object[]{""});
        RecordList r = DBUtil.run("select name from config" + c.getConds() + "order by name", c.getPrepValues());
        assertEquals(DBUtil.run("select count(*) as n from config").getI("n", 0), r.size());
    }
}
