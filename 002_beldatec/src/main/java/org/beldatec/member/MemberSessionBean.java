/*
 * Holds per-session member state: a map of page data filled from request parameters or set by key,
 * the member seq found at login, and the current module. Reads never return null: a missing key
 * gives an empty string, or Constants.NULLNUM for numbers.
 */
package org.beldatec.member;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.beldatec.common.Constants;

import database.DBUtil;
import util.RecordList;

/**
 * 會員 session 資料: the logged-in member, the module and the pages' data
 */
public class MemberSessionBean implements Serializable {

  public static final String BEAN_NAME = "MemberSessionBean";

  private HashMap g_Data = new HashMap();
  private int g_Member_seq = Constants.NULLNUM;
  private String g_Module = "";

  /** copies every request parameter into the data */
  public void setData(HttpServletRequest request) {
    for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      // getParameter gives the first value of a repeated parameter. Keys already in the map are
      // overwritten and all other keys are kept.
      g_Data.put(key, request.getParameter(key));
    }
  }

  public void setData(String key, Object value) {
    g_Data.put(key, value);
  }

  public String getSData(String key) {
    Object value = g_Data.get(key);
    return value == null ? "" : String.valueOf(value);
  }

  public int getIData(String key) {
    try {
      // " 12 " trims to 12, while an empty or non-numeric value gives NULLNUM.
      return Integer.parseInt(getSData(key).trim());
    } catch (NumberFormatException e) {
      return Constants.NULLNUM;
    }
  }

  public void clearData() {
    g_Data.clear();
  }

  public void clearData(String key) {
    g_Data.remove(key);
  }

  /** the member of login_id (member id or login name), as Member.isPasswordValid matches it */
  public void initLogin() {
    RecordList r = DBUtil.run(
        "select member_seq from member where lower(member_id)=lower(?) or lower(login_id)=lower(?)",
        new Object[] { getSData("login_id"), getSData("login_id") });
    // With no match the seq becomes NULLNUM. When member_id and login_id match different rows, the
    // first row returned is used.
    g_Member_seq = r.isEmpty() ? Constants.NULLNUM : r.getI("member_seq", 0);
  }

  public int getMember_seq() {
    return g_Member_seq;
  }

  public void setModule(String module) {
    g_Module = module;
  }

  public String getModule() {
    return g_Module;
  }
}
