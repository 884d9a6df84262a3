/*
 * Reads and writes receipt records together with their line items, and decides when a confirmed
 * receipt is queued for email delivery. A receipt object is filled from one database row when
 * built with a sequence number. The static insert and update methods write the receipt row and its
 * items on one connection and commit them together. The search methods return record lists whose
 * status, email-status and item-type codes are replaced by the display labels held in the map
 * arrays.
 */
package account;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;

import member.Member;

import system.Config;
import system.Constants;
import system.Lang;
import system.SystemCode;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class Receipt {
    
    /**
     * Stays -1 when the object is built with no sequence; the string fields stay empty and the
     * timestamps null unless load finds a row.
     */
    private int       g_Receipt_seq   = -1;
    private String    g_Id            = "";
    private Timestamp g_Date          = null;
    private String    g_Status        = "";
    private String    g_Offer_from    = "";
    private String    g_Cheque_no     = "";
    private int       g_Member_seq    = -1;
    private String    g_Remark        = "";
    private String    g_Require_receipt = "";
    private String    g_Email_status  = "";
    private Timestamp g_Email_time    = null;
    
    public  static  String    TYPE__OFFERING  = "OF";     
    public  static  String    TYPE__CHARGE    = "CH";    
    /**
     * Each entry pairs a stored code with its label; search and getMemberReceipts pass these
     * arrays to Tools.getStatusName to swap codes for labels.
     */
    public  static  Object[]  TYPE_MAP        = { 
                                                    new String[]{TYPE__OFFERING, Lang.set("奉獻")},
                                                    new String[]{TYPE__CHARGE,   Lang.set("收費")} 
                                                }; 
                            
    public  static  String    STATUS__WA      = "WA";     
    public  static  String    STATUS__CP      = "CP";    
    public  static  String    STATUS__CL      = "CL";    
    public  static  Object[]  STATUS_MAP      = { 
                                                    new String[]{STATUS__WA, Lang.set("待批核")},
                                                    new String[]{STATUS__CP, Lang.set("已確定")},
                                                    new String[]{STATUS__CL, Lang.set("已取消")}
                                                }; 
                            
    public  static  String    EMAIL_STATUS__NA       = "NA";     
    public  static  String    EMAIL_STATUS__TBS    = "TBS";     
    public  static  String    EMAIL_STATUS__SENT      = "SENT";    
    public  static  Object[]  EMAIL_STATUS_MAP      = { 
                                                    new String[]{EMAIL_STATUS__NA,      Lang.set("無")},
                                                    new String[]{EMAIL_STATUS__TBS,     Lang.set("待發送")},
                                                    new String[]{EMAIL_STATUS__SENT,    Lang.set("已發送")}
                                                } ; 
                                                  
    
    public Receipt(){
    }
    
    public Receipt(int receipt_seq){
        this(receipt_seq, null);
    }
       
    /**
     * The given connection is handed to the load query, so a caller inside a transaction reads
     * through its own connection.
     */
    public Receipt(int receipt_seq, DBConn conn){
        g_Receipt_seq = receipt_seq;
        load(conn);
    }     
       
    public int getReceipt_seq()         {return g_Receipt_seq;}
    public String getId()               {return g_Id;}
    public Timestamp getDate()          {return g_Date;}
    public String getStatus()           {return g_Status;}
    public String getOffer_from()       {return g_Offer_from;}
    public String getCheque_no()        {return g_Cheque_no;}
    public int getMember_seq()          {return g_Member_seq;}
    public String getRemark()           {return g_Remark;}
    public String getRequire_receipt()  {return g_Require_receipt;}
    public String getEmail_status()     {return g_Email_status;}
    public Timestamp getEmail_time()    {return g_Email_time;}
  
    /**
     * If no row matches the sequence, every field keeps its default, so a missing receipt gives
     * empty strings, null dates and a member sequence of -1 rather than an error.
     */
    private void load(DBConn conn){
        String sql = "select * from receipt where receipt_seq=?";
        RecordList r = DBUtil.run(sql, g_Receipt_seq, conn);
        if (!r.isEmpty()){
            r.setCurrentRow(0);
            g_Id               = r.getS("id");
            g_Date             = r.getT("date");
            g_Status           = r.getS("status");
            g_Offer_from       = r.getS("offer_from");
            g_Cheque_no        = r.getS("cheque_no");
            g_Member_seq       = r.getI("member_seq");
            g_Remark           = r.getS("remark");
            g_Require_receipt  = r.getS("require_receipt");
            g_Email_status     = r.getS("email_status");
            g_Email_time       = r.getT("email_time");
        }       
    }

    /**
     * Returns the new receipt_seq, or -1 when the connection reports failure after commit.
     */
    public static int insert(String id, Timestamp date, String status, String offer_from, String cheque_no, int member_seq, String remark, String require_receipt, RecordList items){
        String sql = "insert into receipt("+
                 " receipt_seq,id,date,status,offer_from,cheque_no,member_seq,remark,require_receipt,email_status)values"+
                 "(?,?,?,?,?,?,?,?,?,?)"; 
        DBConn conn = new DBConn();
        // The sequence is fetched first because it is both the new row's key and the key that
        // ReceiptItem.update writes the items under.
        int receipt_seq = DBUtil.getNextValueFor("receipt_seq", conn);
        Member m = new Member(member_seq, conn);
        String email_status = EMAIL_STATUS__NA;
        // The email is queued only when all four hold: status confirmed, receipt required, the
        // member takes receipts by email, and email is enabled in Config; any other mix stores NA.
        if (status.equals(STATUS__CP) && require_receipt.equals(SystemCode.YN__Y) && 
           (m.getReceipt_type().equals(Member.RECEIPT_TYPE__EMAIL)) &&
            Config.getS(Config.enableEmail).equals(SystemCode.YN__Y)){            
            email_status = EMAIL_STATUS__TBS;
        }
        
        DBUtil.run(sql, new Object[]{new Integer(receipt_seq), id, date, status, offer_from, cheque_no, new Integer(member_seq), remark, require_receipt, email_status }, conn);
        // Items are written on the same connection before the single commit, so the receipt row
        // and its items are committed together.
        ReceiptItem.update(receipt_seq, items, conn); 
        conn.commit();
        return (conn.isSuccessful() ? receipt_seq : -1);     
    }
    
    /**
     * The email status and time are worked out from the values already stored, so an edit can
     * keep, queue or clear delivery.
     */
    public static int update(int receipt_seq, String id, Timestamp date, String status, String offer_from, String cheque_no, int member_seq, String remark, String require_receipt, RecordList items){
        String sql = "update receipt set id=?,date=?,status=?,offer_from=?,cheque_no=?,member_seq=?,remark=?,require_receipt=?,"+
                     "email_status=?,email_time=? where receipt_seq=?"; 
        DBConn conn = new DBConn();
        Member m = new Member(member_seq, conn);
        Receipt rc = new Receipt(receipt_seq,conn);
        String email_status = rc.getEmail_status();
        Timestamp email_time = rc.getEmail_time();
        // Branch order matters: this first test wins, so with email disabled the status is NA
        // whatever the receipt status is.
        if ((status.equals(STATUS__CP) && require_receipt.equals(SystemCode.YN__N)) ||
          Config.getS(Config.enableEmail).equals(SystemCode.YN__N)){
            email_status = EMAIL_STATUS__NA;
            email_time = null;
        }else if (status.equals(STATUS__CP) && require_receipt.equals(SystemCode.YN__Y) && 
           (m.getReceipt_type().equals(Member.RECEIPT_TYPE__EMAIL)) &&
            (!rc.getEmail_status().equals(EMAIL_STATUS__SENT))){            
            email_status = EMAIL_STATUS__TBS;
            email_time = null;
        }else if (status.equals(STATUS__CL)){
            email_status = EMAIL_STATUS__NA;
            email_time = null;
        }   
               
        // Values follow the placeholder order, with receipt_seq last for the where clause.
        DBUtil.run(sql, new Object[]{id, date, status, offer_from, cheque_no, new Integer(member_seq), remark, require_receipt, email_status, email_time, new Integer(receipt_seq)}, conn);
        ReceiptItem.update(receipt_seq, items, conn); 
        conn.commit();
        return (conn.isSuccessful() ? receipt_seq : -1);     
    }   
    
    /**
     * The receipt's own sequence is excluded, so an edited receipt can keep its id; a sequence
     * that no row has checks the id against every receipt.
     */
    public static boolean existID(String id, int receipt_seq){
        String sql = "select 1 from receipt where id=? and receipt_seq<>?";
        RecordList r = DBUtil.run(sql, new Object[]{id, new Integer(receipt_seq)}); 
        return !r.isEmpty();
    }       
    
    //*** search ***//
    public static RecordList search(String offer_from, Timestamp start_date, Timestamp end_date, String status, boolean orderDesc){

        // Each condition is paired by position with the value in the second array.
        SQLWhereClause clause = new SQLWhereClause("and",
            //conditions
            new String[] {"lower(rc.offer_from) like lower(?)",
                          "rc.date>=?",
                          "rc.date<?",
                          "status=?"},
           //values
           new Object[] { Tools.pad(offer_from),
                          start_date,
                          TimeUtil.adjustDate(end_date, 1),
                          status} );


        String sql = "select rc.receipt_seq,"+
                     "rc.id,"+
                     "rc.date,"+
                     "rc.status,"+
                     "rc.offer_from,"+
                     "sum(ri.amount) as total,"+
                     "rc.email_status,"+
                     "'N' as selected"+
                     " from receipt rc,receipt_item ri"+
                     " where rc.receipt_seq=ri.receipt_seq"+
                     clause.getConds()+
                     " group by rc.receipt_seq,rc.id,rc.date,rc.status,rc.offer_from,"+
                     "rc.email_status,rc.email_time"+
                     " order by rc.id "+(orderDesc ? "desc" : "")+Constants.LIST_LIMIT;
        
        RecordList r = DBUtil.run(sql, clause.getPrepValues());
        // Codes are replaced row by row after the query, so the returned status and email_status
        // hold labels, not the stored codes.
        for (int i=0;i<r.size();i++){
            r.setCurrentRow(i);
            r.setS("status", Tools.getStatusName(STATUS_MAP, r.getS("status")));
            r.setS("email_status", Tools.getStatusName(EMAIL_STATUS_MAP, r.getS("email_status")));
        }
        return r;
    }
    
    public static RecordList getMemberReceipts(int member_seq, String sub_type, Timestamp start_date, Timestamp end_date){
        // Filters on the item's sub_type code, while the select returns the master_code name for
        // that code.
        SQLWhereClause clause = new SQLWhereClause("and",
          //conditions
          new String[] {"rci.sub_type=?",
                        "rc.date>=?",
                        "rc.date<?"},
          //values
          new Object[] { sub_type,
                        start_date,
                        TimeUtil.adjustDate(end_date, 1)} );

        String sql = "select rc.id,"+
                     "rc.date,"+
                     "mc.name as sub_type,"+
                     "rci.type,"+
                     "rci.note,"+
                     "rci.amount"+
                     " from receipt rc,receipt_item rci,master_code mc"+
                     " where rc.receipt_seq=rci.receipt_seq"+
                     " and rci.sub_type=mc.code"+
                     " and rc.member_seq="+member_seq+
                     " and rc.status='"+STATUS__CP+"'"+
                     clause.getConds()+
                     " order by rc.id desc";

        RecordList r = DBUtil.run(sql, clause.getPrepValues());
        // Each of the two item types is replaced in turn, so a type code outside TYPE_MAP is left
        // as stored.
        r.replaceColValue("type",TYPE__OFFERING , Tools.getStatusName(TYPE_MAP, TYPE__OFFERING)); 
        r.replaceColValue("type",TYPE__CHARGE , Tools.getStatusName(TYPE_MAP, TYPE__CHARGE)); 
        return r;
    }     
    
}
