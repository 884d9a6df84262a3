/*
 * Dispatches attendance page operations by op, keeping a MemberSessionBean in the session and
 * setting g_Redirect_url to the next page. Login checks the password and the activityModify
 * privilege before storing the bean in the session. The other operations read request values
 * through the bean and call Attendance. An op not listed here leaves g_Redirect_url unchanged.
 */
package org.beldatec.attendance;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.beldatec.common.MenuItem;
import system.User;
import org.beldatec.controller.ActionBase;
import member.Member;
import org.beldatec.member.MemberSessionBean;

/**
 * Implementation of <strong>Action</strong> that validates a user logon. If the logon succeeds, it registers
 * the appropriate MemberSessionBean in <B>session context</B>.
 * Must-have parameters: login_id, password
 *
 * <br>Description: Attendance Logon Action
 */
public class AttendanceModuleAction extends ActionBase {

    @Override
    public void process(HttpServletRequest request, String op) {
        // Extract attributes we will need
        HttpSession session = request.getSession(true);

        //load session bean if not null; otherwise, create the bean
        MemberSessionBean msbean = (MemberSessionBean) session.getAttribute(MemberSessionBean.BEAN_NAME);
        // A newly created bean lasts only for this request unless login succeeds, because only
        // that path stores it in the session.
        if (msbean == null)
            msbean = new MemberSessionBean();

        //populate data
        msbean.setData(request);

        //the actions
        if (op.equals("login")) {
            // A wrong password and a missing privilege both send the user back to the login page
            // with login_id prefilled in the query string.
            if (Member.isPasswordValid(msbean.getSData("login_id"), msbean.getSData("password"))) {
                msbean.initLogin();
                if (User.hasPrivilege(msbean.getMember_seq(), "activityModify")) {
                    msbean.setModule(MenuItem.MODULE__ATTENDANCE);
                    initData(msbean, request);

                    session.setAttribute(MemberSessionBean.BEAN_NAME, msbean);

                    g_Redirect_url = MenuItem.ATTENDANCE__ACTIVITY_SELECT.getPage();
                } else
                    g_Redirect_url = MenuItem.ATTENDANCE__LOGIN.getPage() + "?login_id=" + msbean.getSData("login_id");
            } else
                g_Redirect_url = MenuItem.ATTENDANCE__LOGIN.getPage() + "?login_id=" + msbean.getSData("login_id");
        } else if (op.equals("activity.select")) {
            g_Redirect_url = MenuItem.ATTENDANCE__TAKE.getPage();
        } else if (op.equals("activity_info.read")) {
            g_Redirect_url = MenuItem.ATTENDANCE__ACTIVITY_INFO.getPage();
        } else if (op.equals("take.load")) {
            g_Redirect_url = MenuItem.ATTENDANCE__TAKE.getPage();
        } else if (op.equals("take.insert")) {
            // insert reports every outcome as a message, and only success starts with "OK".
            // substring(2) removes that prefix so that only the member text and the success
            // message are shown.
            String sys_msg = Attendance.insert(msbean.getIData("activity_seq"),
                    msbean.getSData("insert_member_id"),
                    msbean.getSData("sys_time"));

            String insert_status = "false";
            if (sys_msg.startsWith("OK")) {
                insert_status = "true";
                sys_msg = sys_msg.substring(2);
            }
            msbean.setData("insert_status", insert_status);
            msbean.setData("sys_msg", sys_msg);
            g_Redirect_url = MenuItem.ATTENDANCE__TAKE.getPage();
        } else if (op.equals("take.delete")) {
            // The attendance_list value is passed as the member_seq of the record to delete.
            Attendance.delete(msbean.getIData("activity_seq"), msbean.getIData("attendance_list"));
            g_Redirect_url = MenuItem.ATTENDANCE__TAKE.getPage();
        } else if (op.equals("take.addHeadCount")) {
            int hc_mg_seq = msbean.getIData("hc_mg_seq");
            // Each group has its own headcount field. For example, hc_mg_seq 7 reads "headcount7".
            int hc = msbean.getIData("headcount" + hc_mg_seq);
            Attendance.modifyHeadCount(msbean.getIData("activity_seq"), hc_mg_seq, hc);
            g_Redirect_url = MenuItem.ATTENDANCE__TAKE.getPage();
        } else if (op.equals("take.deleteHeadCount")) {
            int hc_mg_seq = msbean.getIData("hc_mg_seq");
            int hc = msbean.getIData("headcount" + hc_mg_seq);
            // Negating the count sends the change through the non-positive SQL branch, which
            // refuses to take the headcount below zero.
            Attendance.modifyHeadCount(msbean.getIData("activity_seq"), hc_mg_seq, -hc);
            g_Redirect_url = MenuItem.ATTENDANCE__TAKE.getPage();
        }

    }

    /**
     * Clearing first stops values from earlier requests from remaining in the bean after login.
     */
    public void initData(MemberSessionBean msbean, HttpServletRequest request) {
        //clears data
        msbean.clearData();

        //populate data
        msbean.setData(request);
    }
}
