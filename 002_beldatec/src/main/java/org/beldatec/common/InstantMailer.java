/*
 * Sends one mail on its own thread so the caller does not wait. send starts the thread, and run
 * builds a Mailer from the stored fields and calls its send. A Thread starts only once, so each
 * mail needs a new instance.
 */
package org.beldatec.common;

/**
 * InstantMailer, once per instance
 */
public class InstantMailer extends Thread {

  private String gSender;
  private String gReceipient;
  private String gSubject;
  private String gBody;
  private String gAttPath;
  private String gAttName;

  // sender must be a valid email
  public InstantMailer(String sender, String receipients, String subject,
      String body, String attPath, String attName) {
    gSender = sender;
    gReceipient = receipients;
    gSubject = subject;
    gBody = body;
    gAttPath = attPath;
    gAttName = attName;
  }

  @Override
  public void run() {
    Mailer mailer = new Mailer(gSender, gReceipient, gSubject, gBody, gAttPath,
        gAttName);
    mailer.send();
  }

  public void send() {
    this.start();
  }

}
