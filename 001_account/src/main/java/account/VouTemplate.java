/*
 * Reads and writes voucher templates in the vou_template table. A template built from a seq loads
 * its id and status once, and the static methods insert, update, check name uniqueness and list
 * templates without an instance. insert and update write the header row and the items through one
 * DBConn and commit once.
 */
package account;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import system.Constants;
import system.SystemCode;

import util.RecordList;
import util.Tools;

public class VouTemplate
{
  private int g_Vou_template_seq = -1;
  private String g_Id = "";
  private String g_Status = "";

  public static String VOU_TEMPLATE_SEQ = "vou_template_seq";
  public static String ID = "id";
  public static String STATUS = "status";
  
  public VouTemplate()
  {
  }
  
  public VouTemplate(int vou_template_seq)
  {
    g_Vou_template_seq = vou_template_seq;
    load();
  }
  
  public int getVou_template_seq()
  {
    return g_Vou_template_seq;
  }

  public String getId()
  {
    return g_Id;
  }
  
  public String getStatus()
  {
    return g_Status;
  }

  private void load()
  {
    String sql = "select id,status"+
        " from vou_template"+
        " where vou_template_seq=?";
    RecordList r = DBUtil.run(sql, g_Vou_template_seq);
    // When no row matches, id and status keep their empty defaults, so the edit dialog shows blank
    // fields instead of failing.
    if(!r.isEmpty())
    {
      r.setCurrentRow(0);
      g_Id = r.getS(ID);
      g_Status = r.getS(STATUS);
    }    
  }
  
  public static int insert(String id, String status, RecordList items)
  {
    String sql = "insert into vou_template("+
        " vou_template_seq,id,status)"+
        "values(?,?,?)";
    DBConn conn = new DBConn();
    // The seq is drawn on the same connection as the inserts and passed to the item rows; it is
    // returned only when isSuccessful reports true, otherwise -1.
    int vou_template_seq = DBUtil.getNextValueFor("vou_template_seq", conn);
    DBUtil.run(sql, new Object[]{new Integer(vou_template_seq), id, status}, conn);
    VouTemplateItem.update(vou_template_seq, items, conn);
    conn.commit();
    return conn.isSuccessful()?vou_template_seq:-1;
  }
  
  public static int update(int vou_template_seq, String id, String status, RecordList items)
  {
    String sql = "update vou_template"+
        " set id=?,status=?"+
        " where vou_template_seq=?";
    DBConn conn = new DBConn();
    DBUtil.run(sql, new Object[]{id, status, new Integer(vou_template_seq)}, conn);
    VouTemplateItem.update(vou_template_seq, items, conn);
    conn.commit();
    return conn.isSuccessful()?vou_template_seq:-1;
  }
  
  /**
   * Excludes the given seq so a template keeps its own name when saved; a new template passes -1.
   */
  public static boolean existID(String id, int vou_template_seq)
  {
    String sql = "select 'x' as TMP"+
        " from vou_template"+
        " where id=? and vou_template_seq<>?";
    RecordList r = DBUtil.run(sql, new Object[]{id, new Integer(vou_template_seq)});
    return !r.isEmpty();
  }
  
  public static RecordList search(String id, String ac_id)
  {
    SQLWhereClause clause = new SQLWhereClause("and",
        new String[]{"lower(vt.id) like lower(?)", "lower(ac.id) like lower(?)"},
        new Object[]{Tools.pad(id), Tools.pad(ac_id)}
    );
    // The inner joins drop templates with no item rows, and the group by folds one row per item
    // back to one row per template.
    String sql = "select vt.vou_template_seq,vt.id,vt.status"+
       " from vou_template vt,vou_template_item vti,ac_master ac"+
       " where vt.vou_template_seq=vti.vou_template_seq and vti.ac_seq=ac.ac_seq"+
       clause.getConds()+
       " group by vt.vou_template_seq,vt.id,vt.status"+
       " order by vt.id"+
       Constants.LIST_LIMIT;
    RecordList r = DBUtil.run(sql, clause.getPrepValues());
    for(int i = 0; i < r.size(); i++)
    {
      r.setCurrentRow(i);
      // Replaces each status code with what SystemCode.getStatus returns, so the result is for
      // display, not for writing back.
      r.setS(STATUS, SystemCode.getStatus(r.getS(STATUS)));
    } 
    return r;
  }

  public static RecordList getActiveTemplate()
  {
    String sql = "select vou_template_seq,id"+
        " from vou_template"+
        " where status='"+SystemCode.STATUS__A+"'"+
        " order by id";
    return DBUtil.run(sql);
  }
}
