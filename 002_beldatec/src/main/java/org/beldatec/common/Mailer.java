/*
 * Builds and sends one SMTP message with JavaMail, using settings read from Config at send time:
 * the enable flag, host, port and an optional user and password. The message is multipart: a UTF-8
 * text part from the body, plus a file attachment when a path is given. SMTPAuthenticator returns
 * credentials only when a user name is configured, which is the same condition under which send
 * sets mail.smtp.auth. send returns false only after a MessagingException, which it logs.
 */
package org.beldatec.common;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import system.SystemCode;
import util.Tools;

/**
 * Mailer class
 */
public class Mailer {

  private String gSender;
  private String gReceipient;
  private String gSubject;
  private String gBody;
  private String gAttPath;
  private String gAttName;

  // sender must be a valid email
  public Mailer(String sender, String receipients, String subject, String body,
      String attPath, String attName) {
    gSender = sender;
    gReceipient = receipients;
    gSubject = subject;
    gBody = body;
    gAttPath = attPath;
    gAttName = attName;
  }

  public boolean send() {
    
    // email is disabled
    if (Config.getS(Config.enableEmail).equals(SystemCode.YN__N))
      return true;
    
    Properties props = new Properties();

    props.put("mail.smtp.localhost", "localhost");
    props.put("mail.smtp.host", Config.getS(Config.emailHost));
    props.put("mail.smtp.port", String.valueOf(Config.getI(Config.emailPort)));
    // Authentication is requested only when a user name is configured. Otherwise the session
    // connects without logging in.
    if (!Config.getS(Config.emailUser).isEmpty()) {
      props.put("mail.smtp.auth", "true");
    }


    Authenticator auth = new SMTPAuthenticator();

    Session session = Session.getInstance(props, auth);

    try {
      MimeMessage msg = new MimeMessage(session);
      msg.setFrom(new InternetAddress(gSender));
      // The whole recipient string becomes the single To address.
      InternetAddress[] address = { new InternetAddress(gReceipient) };
      msg.setRecipients(Message.RecipientType.TO, address);
      msg.setHeader("Content-Type", "text/plain; charset=UTF-8");
      msg
          .setHeader(
              "User-Agent",
              "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-TW; rv:1.9.2.13) Gecko/20101207 Thunderbird/3.1.7MIME-Version: 1.0");
      msg.setSubject(gSubject, "UTF-8");
      msg.setSentDate(new Date());
      MimeBodyPart mbp1 = new MimeBodyPart();
      mbp1.setText(gBody, "UTF-8");
      Multipart mp = new MimeMultipart();
      mp.addBodyPart(mbp1);
      // gAttPath must not be null, because isEmpty is called on it. An empty path means no
      // attachment part is added.
      if (!gAttPath.isEmpty()) {
        MimeBodyPart mbp2 = new MimeBodyPart();
        DataSource source = new FileDataSource(gAttPath);
        mbp2.setDataHandler(new DataHandler(source));
        // The receiver sees gAttName as the file name, whatever the name of the file on disk.
        mbp2.setFileName(gAttName);
        mp.addBodyPart(mbp2);
      }
      msg.setContent(mp);
      Transport.send(msg);
    } catch (MessagingException mex) {
      // An authentication failure gets an extra, clearer log line before the full exception is
      // logged.
      if (mex instanceof AuthenticationFailedException) {
        Tools.writeError("failed SMTP username or password");
      }
      Tools.writeError(mex);
      return false;
    }

    return true;
  }

  private class SMTPAuthenticator extends Authenticator {
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
      // Returning null when no user is set matches the case where mail.smtp.auth was left unset.
      return Config.getS(Config.emailUser).isEmpty() ? null :
        new PasswordAuthentication(Config.getS(Config.emailUser),
          Config.getS(Config.emailPwd));
    }
  }

}
