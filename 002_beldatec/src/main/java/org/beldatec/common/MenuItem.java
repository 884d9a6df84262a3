/*
 * Defines the menu nodes of the member, attendance and venue modules and groups them into one
 * array per module, which getMenuByModule selects by module key. Each node takes a label, a page
 * path relative to the module folder and a string shaped module.Action.page.operation. Login,
 * message and reset pages get an empty label and an empty action string, and they are left out of
 * the module arrays.
 */
package org.beldatec.common;

import org.beldatec.common.html.MainMenu;

import system.Lang;

/**
 * <p>選單類別</p>
 */
public class MenuItem {

  /** 會員模組 **/
  public static MainMenu.MenuNode MEMBER__LOGIN = new MainMenu.MenuNode("",
      "../member/login.jsp", "");

  /**
   * Labelled nodes pass their Chinese text through Lang.set. The unlabelled page nodes use a plain
   * empty string.
   */
  public static MainMenu.MenuNode MEMBER__INFO = new MainMenu.MenuNode(Lang
      .set("個人資料"), "../member/member_info.jsp",
      "member.MemberModuleAction.info.read");

  public static MainMenu.MenuNode MEMBER__ATTENDANCE = new MainMenu.MenuNode(
      Lang.set("出席記錄"), "../member/member_attendance.jsp",
      "member.MemberModuleAction.attendance.read");
  
  public static MainMenu.MenuNode MEMBER__RECEIPT = new MainMenu.MenuNode(
      Lang.set("收據記錄"), "../member/member_receipt.jsp",
      "member.MemberModuleAction.receipt.read");

  public static MainMenu.MenuNode MEMBER__PASSWORD =
      new MainMenu.MenuNode(Lang.set("更改密碼"),
          "../member/member_password.jsp",
      "member.MemberModuleAction.password.read");

  public static MainMenu.MenuNode MEMBER__UPDATE_MSG =
      new MainMenu.MenuNode("", "../member/update_msg.jsp", "");

  public static MainMenu.MenuNode MEMBER__RESET_PASSWORD =
      new MainMenu.MenuNode("", "../member/reset_password.jsp", "");
  
  public static MainMenu.MenuNode MEMBER__RESET_OK =
      new MainMenu.MenuNode("", "../member/reset_ok.jsp", "");
  
  /**
   * Holds only the labelled member nodes, in the order in which callers receive them.
   */
  public static MainMenu.MenuNode[] MENU__MEMBER = { MEMBER__INFO, 
      MEMBER__ATTENDANCE, MEMBER__RECEIPT, MEMBER__PASSWORD };

  /** 出席紀錄模組 **/
  public static MainMenu.MenuNode ATTENDANCE__LOGIN = new MainMenu.MenuNode("",
      "../attendance/login.jsp", "");

  public static MainMenu.MenuNode ATTENDANCE__ACTIVITY_SELECT =
      new MainMenu.MenuNode("",
      "../attendance/activity_select.jsp", "");

  public static MainMenu.MenuNode ATTENDANCE__ACTIVITY_INFO =
      new MainMenu.MenuNode(Lang.set("聚會資料"),
          "../attendance/activity_info.jsp",
      "attendance.AttendanceModuleAction.activity_info.read");

  /**
   * The operation part of the action string differs between nodes: this one ends in load, the
   * venue request in init and most others in read.
   */
  public static MainMenu.MenuNode ATTENDANCE__TAKE =
      new MainMenu.MenuNode(Lang.set("出席點到"), "../attendance/take.jsp",
          "attendance.AttendanceModuleAction.take.load");

  public static MainMenu.MenuNode[] MENU__ATTENDANCE = { ATTENDANCE__ACTIVITY_INFO,
      ATTENDANCE__TAKE };

  /** 場地模組 **/
  public static MainMenu.MenuNode VENUE__LOGIN = new MainMenu.MenuNode("",
      "../venue/login.jsp", "");

  public static MainMenu.MenuNode VENUE__REQUEST_LIST =
      new MainMenu.MenuNode(Lang.set("場地現況"),
          "../venue/request_list.jsp",
          "venue.VenueModuleAction.request_list.read");

  public static MainMenu.MenuNode VENUE__REQUEST =
      new MainMenu.MenuNode(Lang.set("提出申請"), "../venue/request.jsp",
          "venue.VenueModuleAction.request.init");

  public static MainMenu.MenuNode VENUE__REQUEST_RECORD =
      new MainMenu.MenuNode(Lang.set("申請記錄"), "../venue/request_record.jsp",
          "venue.VenueModuleAction.request_record.read");

  public static MainMenu.MenuNode VENUE__UPDATE_MSG =
      new MainMenu.MenuNode("", "../venue/update_msg.jsp", "");

  public static MainMenu.MenuNode[] MENU__VENUE = { VENUE__REQUEST_LIST,
      VENUE__REQUEST, VENUE__REQUEST_RECORD };

  /**
   * Keys compared by getMenuByModule with case-sensitive equals, so "member" matches no module.
   */
  public static String MODULE__MEMBER = "MEMBER";
  public static String MODULE__ATTENDANCE = "ATTENDANCE";
  public static String MODULE__VENUE = "VENUE";

  /**
   * The module must be non-null, since equals is called on it. For example, "VENUE" returns the
   * three venue nodes, and an unknown key returns null.
   */
  public static MainMenu.MenuNode[] getMenuByModule(String module) {
    if (module.equals(MODULE__MEMBER))
      return MENU__MEMBER;
    if (module.equals(MODULE__ATTENDANCE))
      return MENU__ATTENDANCE;
    if (module.equals(MODULE__VENUE))
      return MENU__VENUE;
    return null;
  }

}
