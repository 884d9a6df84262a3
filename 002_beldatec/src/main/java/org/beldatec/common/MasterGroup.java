/*
 * Lists the master-code group keys and, at the same index in ALL_GROUP_NAMES, their display names.
 * Both arrays must keep the same length and order, or a key gets the wrong label.
 */
package org.beldatec.common;

/**
 * 基本資料類別群組類別
 */
public class MasterGroup {

  public static final String MEMBER_REMARK            = "MEMBER_REMARK";
  public static final String VENUE_REQUEST_PURPOSE    = "VENUE_REQUEST_PURPOSE";
  public static final String ACTIVITY                 = "ACTIVITY";
  public static final String RECEIPT_SUB_TYPE         = "RECEIPT_SUB_TYPE";
  public static final String VOUCHER_ID_PREFIX        = "VOUCHER_ID_PREFIX";

  public static final String[] ALL_GROUPS = { MEMBER_REMARK,
      VENUE_REQUEST_PURPOSE, ACTIVITY, RECEIPT_SUB_TYPE, VOUCHER_ID_PREFIX };
  public static final String[] ALL_GROUP_NAMES = { "會眾備註項目",
      "場地申請用途", "聚會類別", "收據項目", "傳票編號開首" };

}
