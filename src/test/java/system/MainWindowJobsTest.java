/*
 * Checks two jobs. PasswordInfoDialog.updatePassword must let both the built-in admin and a user
 * linked to a member log in with the new password only. CheckUpdateThread must read the newest
 * version from the update URL that TestDB writes into the config, and isNewer must compare it with
 * Constants.VERSION. A local HttpServer on TestDB.UPDATE_PORT answers that URL.
 */
package system;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import database.DBUtil;

import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;

import util.Tools;

/** The main window's own jobs: password change and the update check. */
public class MainWindowJobsTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
    }

    @Test
    public void changedPasswordLogsInForAdminAndMemberUsers() {
        PasswordInfoDialog.updatePassword(User.ADMIN_USER_SEQ, "neu");
        assertTrue(User.login("admin", "neu"));

        DBUtil.run("insert into member(member_seq,member_id,name_chi,login_id,password) values(601,'M0601','林','lin',?)", Tools.md5("old"));
        DBUtil.run("insert into user values(601,601,'A',null,'1.1.0')");
        PasswordInfoDialog.updatePassword(601, "pw2");
        assertTrue(User.login("lin", "pw2"));
        assertFalse(User.login("lin", "old"));
    }

    @Test
    public void updateSiteAnswerIsComparedWithTheVersion() throws Exception {
        // Nothing listens on the update port yet, so the failed fetch gives null.
        assertNull(CheckUpdateThread.getNewestVersion());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", testutil.TestDB.UPDATE_PORT), 0);
        // The body ends with a newline. The exact "1.2.0" expected below shows that
        // getNewestVersion trims it.
        server.createContext("/version.txt", x -> {
            byte[] b = "1.2.0\n".getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        try {
            assertEquals("1.2.0", CheckUpdateThread.getNewestVersion());
            assertTrue(CheckUpdateThread.isNewer("1.2.0"));
            assertFalse(CheckUpdateThread.isNewer(Constants.VERSION));
            assertFalse(CheckUpdateThread.isNewer("1.0.9")); // the first part that differs decides
        } finally {
            // stop(0) closes the port at once, so a rerun can bind it again.
            server.stop(0);
        }
    }
}
