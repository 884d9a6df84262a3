/*
 * Checks two jobs of the venue code. The first is that one run of the request mailer sends a
 * decision mail to each pending requester who has an email address and marks that request SENT,
 * while a request whose member has an empty address stays TBS. The second is that the threads the
 * cron job manager starts all end after destroy. setUp seeds the mail config, two members and one
 * request for each member before any test runs.
 */
package org.beldatec.venue;

import static org.junit.Assert.*;

import javax.mail.internet.MimeMessage;

import org.beldatec.MailServer;
import org.beldatec.common.Config;
import org.junit.BeforeClass;
import org.junit.Test;

import database.DBUtil;

/**
 * The smtp field read by the tests is inherited from MailServer, which receives the mails the
 * mailer sends.
 */
public class VenueRequestMailerTest extends MailServer {
    @BeforeClass
    public static void setUp() {
        Config.setS(Config.venueRequestEmail, "venue@church.test");
        DBUtil.run("insert into member(member_seq,member_id,name_chi,email) values(821,'T821','丁','t821@church.test')");
        DBUtil.run("insert into member(member_seq,member_id,name_chi,email) values(822,'T822','戊','')");
        // The same i fills both placeholders, so request 821 goes with member 821, who has an
        // address, and request 822 goes with member 822, whose email is empty.
        for (int i = 821; i <= 822; i++)
            DBUtil.run("insert into venue_request values(?,1,'AP',?,now(),'2031-05-01 10:00:00','2031-05-01 12:00:00',1,'P1','',30,'TBS')", new Object[]{i, i});
    }

    @Test
    public void requesterIsToldTheDecision() throws Exception {
        // Calling run() directly does the work on the test thread, so every mail has been handed
        // over before the next line reads them.
        new VenueRequestMailer(3600).run();
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("t821@church.test", mails[0].getAllRecipients()[0].toString());
        assertTrue(mails[0].getSubject().contains("已批核"));
        assertEquals("SENT", DBUtil.run("select email_status from venue_request where venue_request_seq=821").getS("email_status", 0));
        // no address: the send fails and the request waits for the next run
        assertEquals("TBS", DBUtil.run("select email_status from venue_request where venue_request_seq=822").getS("email_status", 0));
    }

    @Test
    public void mailersStopWhenTheWebToolIsUndeployed() throws Exception {
        // Threads alive before and after the constructor are compared. The difference is the set
        // of threads the manager started.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        org.beldatec.common.CronJobManager manager = new org.beldatec.common.CronJobManager();
        java.util.Set<Thread> started = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        assertFalse(started.isEmpty());
        manager.destroy();
        for (Thread t : started) {
            // Each started thread gets up to 5 seconds after destroy to end before the test fails.
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }
}
