package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import system.Config;
import system.Constants;
import system.User;

/** The database a new installation ships with (a copy of 001_account/db/acts.script). */
public class ShippedDBTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
    }

    @Test
    public void opensAtCurrentVersionAndAdminLogsIn() {
        assertTrue(DBUtil.isDBConnectable());
        assertEquals(Constants.VERSION, Config.getS(Config.dbVersion)); // SystemUpdate has nothing to do
        assertFalse(User.login("admin", "wrong"));
        assertTrue(User.login("ADMIN", "admin"));
        assertTrue(User.hasPrivilege("runSQL"));
    }
}
