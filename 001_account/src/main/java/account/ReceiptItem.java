/*
 * Reads and writes the receipt_item rows of one receipt. An instance loads its receipt's rows on
 * its own connection and exposes them through getItems. The static update reconciles the stored
 * rows with an edited RecordList on a connection the caller supplies, calling delete, then update,
 * then insert.
 */
package account;

import database.DBConn;
import database.DBUtil;

import util.RecordList;
import util.RecordListSet;

public class ReceiptItem
{
  private int g_Receipt_seq = -1;
  private RecordList g_Items = null;
  /**
   * Column names used both in the SQL helpers and in RecordList lookups; RECEIPT_ITEM_SEQ is also
   * the key that matches old rows to edited rows.
   */
  public static String RECEIPT_ITEM_SEQ = "receipt_item_seq";
  public static String RECEIPT_SEQ = "receipt_seq";
  public static String TYPE = "type";
  public static String SUB_TYPE = "sub_type";
  public static String NOTE = "note";
  public static String AMOUNT = "amount";

  public ReceiptItem(int receipt_seq)
  {
    this.g_Receipt_seq = receipt_seq;
    DBConn conn = new DBConn();
    this.g_Items = load(this.g_Receipt_seq, conn);
    conn.commit();
  }

  public RecordList getItems() {
    return this.g_Items;
  }
  
  private static RecordList load(int receipt_seq, DBConn conn){
    String sql = "select * from receipt_item where receipt_seq=?";   
    return DBUtil.run(sql,receipt_seq,conn);
  }
  
  /**
   * Matches stored and edited rows on receipt_item_seq. For example, stored seqs {1,2,3} against
   * edited rows {2,3,unsaved} deletes 1, rewrites 2 and 3, and inserts the unsaved row. Nothing
   * here commits, so the caller's conn decides when the changes take effect.
   */
  public static void update(int receipt_seq, RecordList items, DBConn conn){
    RecordList old_items = load(receipt_seq,conn);
    RecordListSet set = new RecordListSet(old_items,items,new String[]{RECEIPT_ITEM_SEQ});
    RecordList r = set.getLeftOnly();
    for(int i=0;i<r.size();i++){
      int seq = r.getI(RECEIPT_ITEM_SEQ,i);
      delete(seq,conn);
    }
    r = set.getIntersectOfRight();
    for(int i=0;i<r.size();i++){
      update(r,i,conn);
    }
    r = set.getRightOnly();
    for(int i=0;i<r.size();i++){
      insert(r,receipt_seq,i,conn);
    }
  }
  
  /**
   * The row's own receipt_item_seq is ignored: a fresh value comes from DBUtil.getNextValueFor,
   * and receipt_seq comes from the argument, not the row.
   */
  private static void insert(RecordList items,int receipt_seq,int i,DBConn conn){    
    String sql = 
        "insert into receipt_item( receipt_item_seq,receipt_seq,type,sub_type,note,amount)values(?,?,?,?,?,?)";
    items.setCurrentRow(i);
    Object[] pvs = new Object[]{
        DBUtil.getNextValueFor(RECEIPT_ITEM_SEQ,conn),
        new Integer(receipt_seq),
        items.getS(TYPE),
        items.getS(SUB_TYPE),
        items.getS(NOTE),
        items.getBigDecimal(AMOUNT)
    };
    DBUtil.run(sql,pvs,conn);
  }
  
  private static void update(RecordList items,int i,DBConn conn){
    String sql = 
        "update receipt_item set type=?,sub_type=?,note=?,amount=? where receipt_item_seq=?";    
    items.setCurrentRow(i);
    Object[] pvs = new Object[]{        
        items.getS(TYPE),
        items.getS(SUB_TYPE),
        items.getS(NOTE),
        items.getBigDecimal(AMOUNT),
        items.getInteger(RECEIPT_ITEM_SEQ)
    };
    DBUtil.run(sql,pvs,conn);
  }
  
  private static void delete(int seq,DBConn conn){
    String sql = "delete from receipt_item where receipt_item_seq=?";
    DBUtil.run(sql,seq,conn); 
  }

}
