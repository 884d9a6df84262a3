/*
 * Runs only when enableEmail is Y. It reads every TBS receipt joined to its member's email and
 * generates each receipt's PDF. Then it mails the PDF under the receipt id, deletes the file, and
 * records SENT with the current time, but only after the send reports success.
 */
package org.beldatec.account;

import java.io.File;

import org.beldatec.common.Config;
import org.beldatec.common.Constants;
import org.beldatec.common.CronJob;
import org.beldatec.common.Mailer;

import account.Receipt;
import account.ReceiptPrintout;
import database.DBUtil;
import system.Lang;
import system.SystemCode;
import util.RecordList;
import util.TimeUtil;

/**
 * 電郵收據: sends each receipt waiting to be sent (TBS) to its member with the receipt as PDF,
 * then marks it SENT; a failed send stays TBS for the next run.
 */
public class ReceiptMailer extends CronJob {

  public ReceiptMailer(int i) {
    super(i);
  }

  public void run() {
    if (!Config.getS(Config.enableEmail).equals(SystemCode.YN__Y))
      return;
    // The paths are set on the ReceiptPrintout class before any printout in the loop is made.
    ReceiptPrintout.FONT_PATH = Constants.FONT_PATH;
    ReceiptPrintout.IMG_PATH = Constants.IMG_PATH;
    RecordList r = DBUtil.run("select rc.receipt_seq,rc.id,rc.date,mb.email from receipt rc,member mb "
        + "where rc.member_seq=mb.member_seq and rc.email_status=?", Receipt.EMAIL_STATUS__TBS);
    for (int i = 0; i < r.size(); i++) {
      r.setCurrentRow(i);
      ReceiptPrintout printout = new ReceiptPrintout(r.getI("receipt_seq"), 1);
      // A receipt whose file could not be made is skipped and stays TBS.
      if (!printout.genFile())
        continue;
      boolean sent = new Mailer(Config.getS(Config.receiptEmail), r.getS("email"),
          Config.getS(Config.companyName) + " " + Lang.set("收據") + " " + r.getS("id"),
          Lang.set("收據編號: ") + r.getS("id") + Lang.set("\n日期: ") + TimeUtil.getStringByDate(r.getT("date")),
          printout.getOutput_file(), r.getS("id") + ".pdf").send();
      // The temporary PDF is deleted whether or not the send worked.
      new File(printout.getOutput_file()).delete();
      if (sent)
        DBUtil.run("update receipt set email_status=?,email_time=now() where receipt_seq=?",
            new Object[] { Receipt.EMAIL_STATUS__SENT, Integer.valueOf(r.getI("receipt_seq")) });
    }
  }
}
