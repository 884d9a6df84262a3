package org.beldatec.common;

import org.beldatec.common.database.DBUtil;

/**
 * 基本資料小類別
 */
public class MasterCode {

  public static RecordList getCodes(String group) {
    // The active-status constant is inlined, leaving group as the only bound parameter.
    String sql =
        "select code,name,sub_code,default_item from master_code " +
        "where code_group=? and status='" + SystemCode.STATUS__A + "'" +
        " order by display_order,name";
    return DBUtil.run(sql, group);
  }

  public static String getName(String code) {
    String sql =
        "select name from master_code where code=?";    
    RecordList r = DBUtil.run(sql, code);
    // Returns "" for an unknown code. The query has no group filter, so only the first row is used
    // when a code exists in several groups.
    return !r.isEmpty() ? r.getS("name", 0) : "";    
  }
  
}
