/*
 * Reads and writes rows of the master_code table, looked up either by code group or by a single
 * code, through DBUtil.run with bound parameters. The read methods each run one query. update
 * writes every row of a RecordList over one shared DBConn and commits that connection once, after
 * the loop.
 */
package system;

import database.DBConn;
import database.DBUtil;

import util.RecordList;

/**
 * 基本資料小類別
 */
public class MasterCode {

  /**
   * Only rows whose status equals SystemCode.STATUS__A are returned, ordered by display_order and
   * then by name when two rows share an order.
   */
  public static RecordList getCodes(String group) {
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
    // No match gives an empty string. If the same code exists in several groups, the name of the
    // first returned row is used.
    return !r.isEmpty() ? r.getS("name", 0) : "";    
  }

  /**
   * Every code of the group, inactive ones too.
   */
  public static RecordList getAllCodes(String group) {
    String sql = "select * from master_code where code_group=? order by display_order,name";
    return DBUtil.run(sql, group);
  }

  public static boolean exist(String code) {
    return !DBUtil.run("select code from master_code where code=?", code).isEmpty();
  }

  /**
   * Saves the group's rows: those marked is_new are inserted, the others updated by code.
   */
  public static void update(String group, RecordList codes) {
    // One connection carries all the inserts and updates, so the single commit below covers the
    // whole group.
    DBConn conn = new DBConn();
    for (int i = 0; i < codes.size(); i++) {
      codes.setCurrentRow(i);
      // The parameter order fits both statements: the last two values fill the code and code_group
      // columns on insert and the where clause on update. display_order is parsed with
      // Integer.valueOf, so a non-numeric value throws before that row is written.
      Object[] pvs = new Object[] {codes.getS("name"), codes.getS("default_item"), codes.getS("status"),
          Integer.valueOf(codes.getS("display_order")), codes.getS("code"), group};
      if (codes.getS("is_new").equals(SystemCode.YN__Y))
        DBUtil.run("insert into master_code(name,default_item,status,display_order,code,code_group) values(?,?,?,?,?,?)", pvs, conn);
      else
        DBUtil.run("update master_code set name=?,default_item=?,status=?,display_order=? where code=? and code_group=?", pvs, conn);
    }
    conn.commit();
  }
}
