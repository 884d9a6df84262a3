package org.beldatec;

import org.beldatec.common.Config;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/** For the mailers' tests: a GreenMail SMTP server on a free port, with e-mail on and pointed at it. */
public abstract class MailServer {
    protected static GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    @BeforeClass
    public static void startSmtp() throws Exception {
        testutil.TestDB.init();
        smtp.start();
        Config.setS(Config.enableEmail, "Y");
        Config.setS(Config.emailHost, "localhost");
        Config.setI(Config.emailPort, smtp.getSmtp().getPort());
    }

    @AfterClass
    public static void stopSmtp() {
        smtp.stop();
    }
}
