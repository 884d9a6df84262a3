/*
 * Tests that the receipt mailer sends a pending receipt as a PDF attachment and marks it sent,
 * using the SMTP server and e-mail settings that MailServer prepares. JUnit runs the superclass's
 * class setup first, so the database already exists when receipt 831, with status TBS and one item
 * of 500, is inserted here for member 831, whose receipt type is E.
 */
package org.beldatec.account;

import static org.junit.Assert.*;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.beldatec.MailServer;
import org.beldatec.common.Config;
import org.beldatec.common.Constants;
import org.junit.BeforeClass;
import org.junit.Test;

import database.DBUtil;
import util.RecordList;

public class ReceiptMailerTest extends MailServer {
    @BeforeClass
    public static void setUp() {
        Config.setS(Config.receiptEmail, "receipt@church.test");
        Constants.FONT_PATH = "001_account/webtool/font/";
        Constants.IMG_PATH = "001_account/image/";
        DBUtil.run("insert into member(member_seq,member_id,name_chi,email,receipt_type) values(831,'T831','己','t831@church.test','E')");
        DBUtil.run("insert into receipt values(831,'R831',curdate(),'CP','己','',831,'','Y','TBS',null)");
        DBUtil.run("insert into receipt_item values(831,831,'OF','R1','經常奉獻',500)");
    }

    @Test
    public void receiptIsMailedAsPdfAndMarkedSent() throws Exception {
        // no PDF without the logo: nothing is sent and the receipt waits for the next run
        Constants.IMG_PATH = "no-such-folder/";
        new ReceiptMailer(3600).run();
        assertEquals(0, smtp.getReceivedMessages().length);
        assertEquals("TBS", DBUtil.run("select email_status from receipt where receipt_seq=831").getS("email_status", 0));
        Constants.IMG_PATH = "001_account/image/";
        new ReceiptMailer(3600).run();
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("t831@church.test", mails[0].getAllRecipients()[0].toString());
        Multipart parts = (Multipart) mails[0].getContent();
        // The PDF is the second body part, named after the receipt id, and its first four bytes
        // must be the PDF signature.
        assertEquals("R831.pdf", parts.getBodyPart(1).getFileName());
        byte[] head = new byte[4];
        parts.getBodyPart(1).getInputStream().read(head);
        assertEquals("%PDF", new String(head));
        // After sending, the status is expected to become SENT and a send time to be stored.
        RecordList r = DBUtil.run("select email_status,email_time from receipt where receipt_seq=831");
        assertEquals("SENT", r.getS("email_status", 0));
        assertNotNull(r.getT("email_time", 0));
    }
}
