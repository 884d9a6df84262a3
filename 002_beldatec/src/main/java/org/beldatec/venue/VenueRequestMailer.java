/*
 * Runs only when enableEmail is Y. Each TBS request is joined to its venue, member, member group
 * and purpose code. A plain-text mail without attachment is sent from the venue-request address,
 * and the request is marked SENT only when send reports success.
 */
package org.beldatec.venue;

import org.beldatec.common.Config;
import org.beldatec.common.CronJob;
import org.beldatec.common.Mailer;

import database.DBUtil;
import system.Lang;
import system.SystemCode;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import venue.VenueRequest;

/**
 * 場地申請通知: tells the requester of each request waiting to be sent (TBS) its new status
 * (approved, rejected, cancelled), then marks it SENT; a failed send stays TBS.
 */
public class VenueRequestMailer extends CronJob {

  public VenueRequestMailer(int i) {
    super(i);
  }

  public void run() {
    if (!Config.getS(Config.enableEmail).equals(SystemCode.YN__Y))
      return;
    // These are inner joins, so a request lacking its venue, member, group or master_code row for
    // its purpose is not read and not mailed.
    RecordList r = DBUtil.run("select vr.venue_request_seq,vr.status,vr.start_time,vr.end_time,vr.user_num,vr.remark,"
        + "vn.name as venue_name,mm.email,mg.name as member_group_name,mc.name as purpose "
        + "from venue_request vr,venue vn,member mm,member_group mg,master_code mc "
        + "where vr.venue_seq=vn.venue_seq and vr.member_seq=mm.member_seq and vr.member_group_seq=mg.member_group_seq "
        + "and vr.purpose=mc.code and vr.email_status=?", VenueRequest.EMAIL_STATUS__TBS);
    for (int i = 0; i < r.size(); i++) {
      r.setCurrentRow(i);
      // The status code is turned into its name through VenueRequest.STATUS_MAP and used in both
      // the subject and the body.
      String status = Tools.getStatusName(VenueRequest.STATUS_MAP, r.getS("status"));
      // The date is taken from start_time only and is followed by the start and end times.
      String body = Lang.set("場地申請: ") + status
          + Lang.set("\n場地: ") + r.getS("venue_name")
          + Lang.set("\n使用日期: ") + TimeUtil.getStringByDate(r.getT("start_time")) + " "
          + TimeUtil.getStringByTime(r.getT("start_time")) + "-" + TimeUtil.getStringByTime(r.getT("end_time"))
          + Lang.set("\n使用群組: ") + r.getS("member_group_name")
          + Lang.set("\n使用人數: ") + r.getI("user_num")
          + Lang.set("\n用途: ") + r.getS("purpose")
          + Lang.set("\n備註: ") + r.getS("remark");
      if (new Mailer(Config.getS(Config.venueRequestEmail), r.getS("email"),
          Lang.set("場地申請") + " " + status, body, "", "").send())
        DBUtil.run("update venue_request set email_status=? where venue_request_seq=?",
            new Object[] { VenueRequest.EMAIL_STATUS__SENT, Integer.valueOf(r.getI("venue_request_seq")) });
    }
  }
}
