/*
 * Drives the system-menu jobs through their static APIs against the shared test database from
 * TestDB.init: master code update, user insert and update with privileges, next-ID generation, ID
 * format checks, and SQL run on one connection. Each test leaves its rows in the database, so the
 * tests add new rows instead of expecting a fixed count.
 */
package system;

import static org.junit.Assert.*;

import database.DBConn;
import database.DBUtil;

import org.junit.BeforeClass;
import org.junit.Test;

import util.ComparableHashMap;
import util.RecordList;
import util.Tools;

/** The jobs of the system menu: master codes, users, settings and SQL. */
public class SystemJobsTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
    }

    @Test
    public void masterCodesAreAddedEditedAndDeactivated() {
        RecordList codes = MasterCode.getAllCodes(MasterGroup.VENUE_REQUEST_PURPOSE);
        int n = codes.size();
        String old = codes.getS("code", 0);
        // The first existing code is renamed and deactivated in the same list that then gets a new
        // row, so one update call saves both the edit and the insert.
        codes.setS("name", "崇拜", 0);
        codes.setS("status", SystemCode.STATUS__D, 0);
        ComparableHashMap h = new ComparableHashMap();
        h.put("code", "PT1");
        h.put("name", "訓練");
        h.put("display_order", "3");
        h.put("status", SystemCode.STATUS__A);
        h.put("default_item", SystemCode.YN__Y);
        h.put("is_new", SystemCode.YN__Y);
        codes.add(h);
        MasterCode.update(MasterGroup.VENUE_REQUEST_PURPOSE, codes);

        // One row was added and the deactivated one is still listed by getAllCodes, so the count
        // is n + 1.
        assertEquals(n + 1, MasterCode.getAllCodes(MasterGroup.VENUE_REQUEST_PURPOSE).size());
        // getName is looked up by code alone, with no group.
        assertEquals("崇拜", MasterCode.getName(old));
        // the deactivated code is no longer offered; codes are unique over all groups
        assertEquals(-1, MasterCode.getCodes(MasterGroup.VENUE_REQUEST_PURPOSE).indexOf("code", old));
        // getCodes lists only active codes, unlike getAllCodes.
        assertNotEquals(-1, MasterCode.getCodes(MasterGroup.VENUE_REQUEST_PURPOSE).indexOf("code", "PT1"));
        assertTrue(MasterCode.exist("PT1"));
        // A lower-case spelling is not found, so the code lookup is case-sensitive.
        assertFalse(MasterCode.exist("pt1"));
    }

    @Test
    public void userPrivilegesAreGivenPerGroupAndReplacedOnUpdate() {
        String[] cols = {UserPrivilege.USER_PRIVILEGE_SEQ, UserPrivilege.USER_SEQ, UserPrivilege.MEMBER_GROUP_SEQ, UserPrivilege.PRIVILEGE};
        RecordList p = new RecordList(cols);
        // New privilege rows carry -1 in both seq columns. Insert returns the new user_seq, and
        // the next line treats -1 as a failed insert.
        p.addItem(new Object[]{new Integer(-1), new Integer(-1), new Integer(1), "memberRead"});
        p.addItem(new Object[]{new Integer(-1), new Integer(-1), new Integer(1), "runSQL"});
        int user_seq = User.insert(9001, SystemCode.STATUS__A, "", p);
        assertNotEquals(-1, user_seq);
        RecordList items = new UserPrivilege(user_seq).getItems();
        assertEquals(2, items.size());
        assertNotEquals(-1, items.indexOf(new String[]{UserPrivilege.MEMBER_GROUP_SEQ, UserPrivilege.PRIVILEGE}, new Object[]{new Integer(1), "runSQL"}));

        RecordList q = new RecordList(cols);
        q.addItem(new Object[]{new Integer(-1), new Integer(user_seq), new Integer(1), "memberRead"});
        // The update list holds only memberRead, so the stored set is replaced and runSQL is
        // dropped.
        User.update(user_seq, 9001, SystemCode.STATUS__A, "", q);
        int login = UserSession.getLoginUserSeq();
        // hasPrivilege checks the user logged in to UserSession, so the login is switched to the
        // new user and switched back in finally.
        UserSession.setLoginUserSeq(user_seq);
        try {
            assertTrue(User.hasPrivilege("memberRead"));
            assertFalse(User.hasPrivilege("runSQL"));
        } finally {
            UserSession.setLoginUserSeq(login);
        }
        assertEquals(1, new UserPrivilege(user_seq).getItems().size());
        // the privilege columns of the user dialog come in display order
        assertEquals("masterCodeRead", UserPrivilegeBase.getAllPrivileges().getS("privilege", 0));
    }

    @Test
    public void memberIdCountsOnFromTheSavedStart() {
        // the settings' member panel sets the sequence; the next member id starts there
        DBUtil.setValueFor("member_id_seq", 50, null);
        // The sequence value 50 fills the four # positions with zero padding, giving M0050. The
        // call then advances the sequence, so the next call gives M0051.
        assertEquals("M0050", Tools.getNextID("M[#4]", "member_id_seq", "member_id"));
        assertEquals("M0051", Tools.getNextID("M[#4]", "member_id_seq", "member_id"));
    }

    @Test
    public void idFormatsCountOnFromTheTableAndAnUnclosedTokenIsRefused() {
        DBUtil.run("create table id_test(id varchar(10))");
        DBUtil.run("insert into id_test values('0041')");
        // The table's highest id is 0041, so the next id is 0042.
        assertEquals("0042", Tools.getNextID("[#4]", "id_test", "id"));
        // An unclosed [# token passes the general format check but fails the member ID check.
        assertTrue(Tools.validateIdFormat("M[#4"));
        assertFalse(Tools.validateMemberIdFormat("M[#4"));
    }

    @Test
    public void sqlStatementsShareOneConnection() {
        DBConn conn = new DBConn(false);
        DBUtil.runSQL("update config set s='SQL' where name='currencyCode'", null, conn, false);
        // The select runs on the same uncommitted connection and already sees the update. Config
        // reads the committed value only after commit.
        RecordList r = DBUtil.runSQL("select s from config where name='currencyCode'", null, conn, false);
        conn.commit();
        assertEquals("SQL", r.getS("s", 0));
        assertEquals("SQL", Config.getS(Config.currencyCode));
    }
}
