/*
 * Runs the venue booking module: each call dispatches on an op string, reads and writes form state
 * held in a MemberSessionBean, and sets g_Redirect_url to the page shown next. A successful login
 * stores the bean in the session and seeds list filters and a blank request through initData and
 * initRequest. The request form keeps its equipment rows as numbered keys r_vnre_seqN, r_vne_seqN
 * and r_vne_qtyN, with r_item_index holding the last used N, or -1 when there are none; the add,
 * delete, clear and load steps all keep that rule. Saving first checks for time overlaps, then
 * inserts or updates the request, emails on insert and resets the form.
 */
package org.beldatec.venue;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.beldatec.common.Config;
import org.beldatec.common.InstantMailer;
import system.Lang;
import system.MasterCode;
import org.beldatec.common.MenuItem;
import util.RecordList;
import util.TimeUtil;
import org.beldatec.controller.ActionBase;
import member.Member;
import member.MemberGroup;
import venue.Venue;
import venue.VenueRequest;
import venue.VenueRequestEquipment;
import org.beldatec.member.MemberSessionBean;

public class VenueModuleAction extends ActionBase {
    /**
     * Each branch changes bean data and picks the next page; an op matching no branch leaves
     * g_Redirect_url as it was and only has the bean take in the request.
     */
    @Override
    public void process(HttpServletRequest request, String op) {
        // Passing true creates a session when none exists, so the attribute lookup below always
        // has a session to read.
        HttpSession session = request.getSession(true);
        MemberSessionBean msbean = (MemberSessionBean) session.getAttribute(MemberSessionBean.BEAN_NAME);
        // A user who has not logged in has no bean yet; this fresh one is put into the session
        // only by the login branch.
        if (msbean == null) msbean = new MemberSessionBean();
        // This must run before the dispatch, because every branch reads submitted values such as
        // login_id or r_venue_seq back through the bean.
        msbean.setData(request); // Initialize MemberSessionBean

        if (op.equals("login")) {
            if (Member.isPasswordValid(msbean.getSData("login_id"), msbean.getSData("password"))) {
                msbean.initLogin();
                msbean.setModule(MenuItem.MODULE__VENUE);
                // initData clears the bean's data, so the login_id and password read just above do
                // not stay in it; it has to follow the password check, which needs them.
                initData(msbean, request);
                // Storing the bean here is what lets later ops find the logged-in member and the
                // form state.
                session.setAttribute(MemberSessionBean.BEAN_NAME, msbean);
                g_Redirect_url = MenuItem.VENUE__REQUEST_LIST.getPage();
            } else {
                // login failed, back to login page
                g_Redirect_url = MenuItem.VENUE__LOGIN.getPage() + "?login_id=" + msbean.getSData("login_id");
            }
        } else if (op.equals("request_list.read")) {
            // Read ops only redirect; the target page renders from the state already in the bean.
            g_Redirect_url = MenuItem.VENUE__REQUEST_LIST.getPage();
        } else if (op.equals("request.init")) {
            // -1 marks a new request, so the form gets default times and no equipment rows.
            initRequest(msbean, -1);
            g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
        } else if (op.equals("request.read")) {
            g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
        } else if (op.equals("request.changeVenue")) {
            // A venue change drops every equipment row and resets r_item_index to -1.
            clearItem(msbean);
            g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
        } else if (op.equals("request.addItem")) {
            // Appends a row after the last one: with r_item_index 1 the new row uses suffix 2 and
            // the index becomes 2. A seq of -1 marks a row not yet stored; the equipment comes
            // from the r_vne_seq selector and the quantity starts at 0.
            int idx = msbean.getIData("r_item_index");
            idx++;
            msbean.setData("r_item_index", Integer.valueOf(idx));
            msbean.setData("r_vnre_seq" + idx, Integer.valueOf(-1));
            msbean.setData("r_vne_seq" + idx, Integer.valueOf(msbean.getIData("r_vne_seq")));
            msbean.setData("r_vne_qty" + idx, Integer.valueOf(0));
            g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
        } else if (op.equals("request.delItem")) {
            int idx = msbean.getIData("r_item_index");
            int del = msbean.getIData("r_item_del");

            // Shifts every row after the deleted one down by one slot: with r_item_index 2 and
            // r_item_index_del 0, row 1 moves to 0 and row 2 to 1. The old last row stays in the
            // bean but lies past the new index, so later loops skip it.
            for (int i=del; i<idx; i++) {
                msbean.setData("r_vnre_seq" + i, msbean.getSData("r_vnre_seq" + (i+1)));
                msbean.setData("r_vne_seq" + i, msbean.getSData("r_vne_seq" + (i+1)));
                msbean.setData("r_vne_qty" + i, msbean.getSData("r_vne_qty" + (i+1)));
            }
            // Dropping the index by one after the shift keeps it pointing at the last row still in
            // use.
            idx--;
            msbean.setData("r_item_index", Integer.valueOf(idx));
            g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
        } else if (op.equals("request.update")) {
            // Check overlap
            RecordList overlaps = VenueRequest.getOverlappedRequests(
                    msbean.getIData("r_venue_request_seq"),
                    msbean.getIData("r_venue_seq"),
                    TimeUtil.getDateByString(msbean.getSData("r_start_date"), msbean.getSData("r_start_hour") + ":" + msbean.getSData("r_start_minute")),
                    TimeUtil.getDateByString(msbean.getSData("r_start_date"), msbean.getSData("r_end_hour") + ":" + msbean.getSData("r_end_minute"))
            );
            // An empty msg means no overlap; the save below is gated on this value.
            String msg = "";
            if (!overlaps.isEmpty()) {
                // The message is a heading followed by one line per conflicting request, giving
                // its purpose, date and start-end time.
                msg = Lang.set("<br/>場地已被下面的申請所使用:<br/>");
                for (int i=0; i<overlaps.size(); i++) {
                    overlaps.setCurrentRow(i);
                    msg += overlaps.getS("purpose") + " " +
                            TimeUtil.getStringByDate(overlaps.getT("start_time")) + " " +
                            TimeUtil.getStringByTime(overlaps.getT("start_time")) + "-" +
                            TimeUtil.getStringByTime(overlaps.getT("end_time")) + "<br/>";
                }
                // The message goes into the bean for the form page, and the else branch empties it
                // so an earlier conflict is not shown again.
                msbean.setData("r_overlap_msg", "<span class=\"LV_invalid\">" + msg + "</span>");
            } else {
                msbean.setData("r_overlap_msg", "");
            }

            // Update only if no overlap
            if (msg.equals("")) {
                // Store Equipments
                RecordList equipments = new RecordList(
                    new String[]{
                            VenueRequestEquipment.VENUE_REQUEST_EQUIPMENT_SEQ,
                            VenueRequestEquipment.VENUE_EQUIPMENT_SEQ,
                            VenueRequestEquipment.QTY
                    }
                );
                // The bound is r_item_index inclusive: an index of 2 gives rows 0 to 2, and -1
                // gives an empty equipment list.
                for (int i=0; i<msbean.getIData("r_item_index")+1; i++) {
                    int vnre_seq = msbean.getIData("r_vnre_seq" + i);
                    int vne_seq = msbean.getIData("r_vne_seq" + i);
                    // The quantity is read as text and parsed; blank or non-numeric text makes
                    // Double.valueOf throw NumberFormatException.
                    BigDecimal qty = BigDecimal.valueOf(Double.valueOf(msbean.getSData("r_vne_qty" + i)));
                    equipments.addItem(new Object[] {vnre_seq, vne_seq, qty});
                }

                // Both times use r_start_date, so a request starts and ends on the same day; these
                // are built the same way as the values given to the overlap check.
                Timestamp startDate = TimeUtil.getDateByString(msbean.getSData("r_start_date"), msbean.getSData("r_start_hour") + ":" + msbean.getSData("r_start_minute"));
                Timestamp endDate = TimeUtil.getDateByString(msbean.getSData("r_start_date"), msbean.getSData("r_end_hour") + ":" + msbean.getSData("r_end_minute"));

                // Update/Insert; only the member's own request is updated
                if (msbean.getSData("r_is_update").equals("true")) {
                    // When the stored request belongs to another member nothing is written, but
                    // control still goes on to the success page and the form reset.
                    if (isOwnRequest(msbean, msbean.getIData("r_venue_request_seq")))
                    VenueRequest.update(
                            msbean.getIData("r_venue_request_seq"),
                            msbean.getIData("r_venue_seq"),
                            VenueRequest.STATUS__WA,
                            msbean.getMember_seq(),
                            TimeUtil.getCurrentTimestamp(),
                            startDate,
                            endDate,
                            msbean.getIData("r_member_group_seq"),
                            msbean.getSData("r_purpose"),
                            msbean.getSData("r_remark"),
                            msbean.getIData("r_user_num"),
                            equipments
                    );
                } else {
                    // An insert or an update both save the request with status STATUS__WA and the
                    // current time as the request time.
                    VenueRequest.insert(
                            msbean.getIData("r_venue_seq"),
                            VenueRequest.STATUS__WA,
                            msbean.getMember_seq(),
                            TimeUtil.getCurrentTimestamp(),
                            startDate,
                            endDate,
                            msbean.getIData("r_member_group_seq"),
                            msbean.getSData("r_purpose"),
                            msbean.getSData("r_remark"),
                            msbean.getIData("r_user_num"),
                            equipments
                    );

                    // Venue Request Email Notification
                    Venue venue = new Venue(msbean.getIData("r_venue_seq"));
                    // The member is loaded only to put the applicant's Chinese name in the email.
                    Member member = new Member(msbean.getMember_seq());

                    // The body gives venue, date and time range, group, head count, purpose name,
                    // request date, applicant and remark; for equipment it says only whether any
                    // rows exist.
                    String emailBody = Lang.set("新增的場地申請:\n") +
                            Lang.set("\n場地: ") + venue.getName() +
                            Lang.set("\n使用日期: ") + TimeUtil.getStringByDate(startDate) + " " + TimeUtil.getStringByTime(startDate) + Lang.set(" 至 ") + TimeUtil.getStringByDate(endDate) + " " + TimeUtil.getStringByTime(endDate) +
                            Lang.set("\n使用群組: ") + MemberGroup.getName(msbean.getIData("r_member_group_seq")) +
                            Lang.set("\n使用人數: ") + msbean.getIData("r_user_num") +
                            Lang.set("\n用途: ") + MasterCode.getName(msbean.getSData("r_purpose")) +
                            Lang.set("\n申請日期: ") + TimeUtil.getStringByDate(TimeUtil.getCurrentDate()) +
                            Lang.set("\n申請人: ") + member.getName_chi() +
                            Lang.set("\n備註: ") + msbean.getSData("r_remark") +
                            Lang.set("\n使用設備: " + (equipments.isEmpty()?"無":"有"));

                    // The mail goes from the configured admin address to the configured venue
                    // request address.
                    InstantMailer mailer = new InstantMailer(
                            Config.getS(Config.adminEmail),
                            Config.getS(Config.venueRequestEmail),
                            Lang.set("申請場地提示訊息"),
                            emailBody,
                            "", ""
                    );
                    // Only new requests send mail; updates do not.
                    mailer.send();
                }
                g_Redirect_url = MenuItem.VENUE__UPDATE_MSG.getPage();
                // The reset comes after the save, so the next form starts blank with r_is_update
                // empty.
                initRequest(msbean, -1);
            } else {
                // overlapped, back to INSERT/UPDATE page
                g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
            }
        } else if (op.equals("request_record.read")) {
            g_Redirect_url = MenuItem.VENUE__REQUEST_RECORD.getPage();
        } else if (op.equals("request_record.readRequest")) {
            // Loads a stored request into the form with r_is_update left empty, so saving it from
            // here takes the insert path.
            initRequest(msbean, msbean.getIData("rr_op_vr_seq"));
            g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
        } else if (op.equals("request_record.updateRequest")) {
            initRequest(msbean, msbean.getIData("rr_op_vr_seq"));
            // This must follow initRequest, which clears r_is_update; the value "true" sends the
            // next save down the update path.
            msbean.setData("r_is_update", "true");
            g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
        } else if (op.equals("request_record.copyRequest")) {
            initRequest(msbean, msbean.getIData("rr_op_vr_seq"));
            // A copy keeps venue, times and details but gets seq -1 and no equipment rows, so
            // saving it inserts a new request.
            msbean.setData("r_venue_request_seq", Integer.valueOf(-1));
            clearItem(msbean);
            g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
        } else if (op.equals("request_record.cancelRequest")) {
            // Only the owner's request is cancelled, yet the seq is reset and the update message
            // page is shown in either case.
            if (isOwnRequest(msbean, msbean.getIData("rr_op_vr_seq")))
                VenueRequest.cancel(msbean.getIData("rr_op_vr_seq"));
            msbean.setData("r_venue_request_seq", Integer.valueOf(-1));
            g_Redirect_url = MenuItem.VENUE__UPDATE_MSG.getPage();
        }
    }

    /**
     * Wipes the bean, then sets default filters: the request list (rl) covers today to 30 days
     * ahead, the record list (rr) covers 180 days back to 180 days ahead, and both show all venues
     * (-1). It ends with a blank request.
     */
    private void initData(MemberSessionBean msbean, HttpServletRequest request) {
        msbean.clearData();
        msbean.setData("rl_venue_seq", Integer.valueOf(-1));
        msbean.setData("rl_start_date", TimeUtil.getStringByDate(TimeUtil.getCurrentDate()));
        msbean.setData("rl_end_date", TimeUtil.getStringByDate(TimeUtil.adjustDate(TimeUtil.getCurrentDate(), 30)));
        msbean.setData("rr_venue_seq", Integer.valueOf(-1));
        msbean.setData("rr_start_date", TimeUtil.getStringByDate(TimeUtil.adjustDate(TimeUtil.getCurrentDate(), -180)));
        msbean.setData("rr_end_date", TimeUtil.getStringByDate(TimeUtil.adjustDate(TimeUtil.getCurrentDate(), 180)));
        initRequest(msbean, -1);
    }

    /**
     * Venue, group, head count, purpose and remark always come from VenueRequest(vr_seq). A stored
     * request also supplies its times and equipment rows, while -1 gets today's date, with start
     * and end both at the configured venue start time and no rows.
     */
    private void initRequest(MemberSessionBean msbean, int vr_seq) {
        VenueRequest vr = new VenueRequest(vr_seq);

        msbean.setData("r_venue_request_seq", Integer.valueOf(vr_seq));
        msbean.setData("r_venue_seq", Integer.valueOf(vr.getVenue_seq()));
        msbean.setData("r_member_group_seq", Integer.valueOf(vr.getMember_group_seq()));
        msbean.setData("r_user_num", Integer.valueOf(vr.getUser_num()));
        msbean.setData("r_purpose", vr.getPurpose());
        msbean.setData("r_remark", vr.getRemark());
        msbean.setData("r_is_update", "");
        msbean.setData("r_overlap_msg", "");
        if (vr_seq != -1) {
            msbean.setData("r_start_date", TimeUtil.getStringByDate(vr.getStart_time()));
            msbean.setData("r_start_hour", Integer.valueOf(TimeUtil.getHour(vr.getStart_time())));
            msbean.setData("r_start_minute", Integer.valueOf(TimeUtil.getMinute(vr.getStart_time())));
            msbean.setData("r_end_hour", Integer.valueOf(TimeUtil.getHour(vr.getEnd_time())));
            msbean.setData("r_end_minute", Integer.valueOf(TimeUtil.getMinute(vr.getEnd_time())));

            VenueRequestEquipment vre = new VenueRequestEquipment(vr_seq);
            // The index is size minus one: three stored rows give 2, and none gives -1, which
            // matches the empty state.
            msbean.setData("r_item_index", Integer.valueOf(vre.getItems().size()-1)); // index is from 0
            RecordList vres = vre.getItems();
            for (int i=0; i<vres.size(); i++) {
                vres.setCurrentRow(i);
                msbean.setData("r_vnre_seq" + i, Integer.valueOf(vres.getI(VenueRequestEquipment.VENUE_REQUEST_EQUIPMENT_SEQ)));
                msbean.setData("r_vne_seq" + i, Integer.valueOf(vres.getI(VenueRequestEquipment.VENUE_EQUIPMENT_SEQ)));
                // Stored quantities are put as Double, while addItem puts Integer 0; the save step
                // reads either one as text.
                msbean.setData("r_vne_qty" + i, Double.valueOf(vres.getD(VenueRequestEquipment.QTY)));
            }
        } else {
            Timestamp venueStartTime = Config.getT(Config.venueStartTime);
            msbean.setData("r_start_date", TimeUtil.getStringByDate(TimeUtil.getCurrentDate()));
            msbean.setData("r_start_hour", Integer.valueOf(TimeUtil.getHour(venueStartTime)));
            msbean.setData("r_start_minute", Integer.valueOf(TimeUtil.getMinute(venueStartTime)));
            msbean.setData("r_end_hour", Integer.valueOf(TimeUtil.getHour(venueStartTime)));
            msbean.setData("r_end_minute", Integer.valueOf(TimeUtil.getMinute(venueStartTime)));

            msbean.setData("r_item_index", Integer.valueOf(-1));
        }
    }

    /**
     * Compares the owner of the stored request with the logged-in member's seq.
     */
    private boolean isOwnRequest(MemberSessionBean msbean, int vr_seq) {
        return new VenueRequest(vr_seq).getMember_seq() == msbean.getMember_seq();
    }

    /**
     * Removes every row from 0 to r_item_index: with index 2, three rows are cleared. It must read
     * the index before resetting it, or the loop would remove nothing.
     */
    private void clearItem(MemberSessionBean msbean) {
        int idx = msbean.getIData("r_item_index");
        // r_item_index is the last used index, so it is included
        for (int i=0; i<=idx; i++) {
            msbean.clearData("r_vnre_seq" + i);
            msbean.clearData("r_vne_seq" + i);
            msbean.clearData("r_vne_qty" + i);
        }
        msbean.setData("r_item_index", Integer.valueOf(-1));
    }

}
