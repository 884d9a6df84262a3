/*
 * Holds one activity row in memory and provides static writes and a search over the activity
 * table. The int constructor fills the fields from the row with that seq through load, while the
 * no-argument constructor keeps the defaults for a new activity. insert and update each write the
 * activity row, then its member groups through ActivityMemberGroup.update, all on one DBConn. Each
 * commits once and returns the seq or -1. search joins master_code and venue and replaces status
 * codes with the labels in STATUS_MAP.
 */
package attendance;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;
import java.util.ArrayList;

import system.Constants;
import system.Lang;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class Activity
{
    /**
     * -1 marks an activity with no stored row. resetActivity_seq also sets this value.
     */
    private int       g_Activity_seq       = -1;
    private String    g_Type               = "";
    private String    g_Status             = "";
    private String    g_Name               = "";
    private String    g_Lecturer           = "";
    private Timestamp g_Date               = null;
    private Timestamp g_Start_time         = null;
    private Timestamp g_End_time           = null;
    private Timestamp g_Late_time          = null;
    private Timestamp g_Start_record_time  = null;
    private Timestamp g_End_record_time    = null;
    private int       g_Venue_seq          = -1;
    private String    g_Remark             = "";
    
    public static String STATUS__CP  = "CP";  // Confirmed
    public static String STATUS__CL  = "CL";  // Cancelled
    
    /**
     * Each entry pairs a status code with its display label; search and the dialog's status choice
     * look codes up here through Tools.
     */
    public static Object[] STATUS_MAP = {
        new String[] { STATUS__CP,  Lang.set("已確定") },
        new String[] { STATUS__CL,  Lang.set("已取消") }
    };
    
    
    public Activity()
    {
    }
    
    
    /**
     * Loads the stored row at once; when no row matches, the seq keeps the given value while every
     * other field keeps its default.
     */
    public Activity( int activity_seq )
    {
        g_Activity_seq = activity_seq;
        load();
    }
    
    
    
    public int      getActivity_seq      () { return g_Activity_seq      ; }
    public String   getType              () { return g_Type              ; }
    public String   getStatus            () { return g_Status            ; }
    public String   getName              () { return g_Name              ; }
    public String   getLecturer          () { return g_Lecturer          ; }
    public Timestamp getDate         () { return g_Date              ; }
    public Timestamp getStart_time       () { return g_Start_time        ; }
    public Timestamp getEnd_time         () { return g_End_time          ; }
    public Timestamp getLate_time        () { return g_Late_time         ; }
    public Timestamp getStart_record_time() { return g_Start_record_time ; }
    public Timestamp getEnd_record_time  () { return g_End_record_time   ; }
    public int      getVenue_seq         () { return g_Venue_seq         ; }
    public String   getRemark            () { return g_Remark            ; }
    
    /**
     * These two resets let a loaded activity serve as a template for a new one, as
     * ActivityInfoDialog does when it copies an activity.
     */
    public void resetActivity_seq() { g_Activity_seq = -1; }
    public void resetDate()    { g_Date = null; }
    
    
    private void load()
    {
        // Only the first returned row is read, so activity_seq is expected to identify a single
        // row.
        String sql = "select * from activity where activity_seq=?";
        RecordList r = DBUtil.run( sql, g_Activity_seq );
        if( !r.isEmpty() )
        {
            r.setCurrentRow( 0 );
            g_Type               = r.getS          ( "type"              );
            g_Status             = r.getS          ( "status"            );
            g_Name               = r.getS          ( "name"              );
            g_Lecturer           = r.getS          ( "lecturer"          );
            g_Date               = r.getT          ( "date"              );
            g_Start_time         = r.getT          ( "start_time"        );
            g_End_time           = r.getT          ( "end_time"          );
            g_Late_time          = r.getT          ( "late_time"         );
            g_Start_record_time  = r.getT          ( "start_record_time" );
            g_End_record_time    = r.getT          ( "end_record_time"   );
            g_Venue_seq          = r.getI          ( "venue_seq"         );
            g_Remark             = r.getS          ( "remark"            );
        }
    }
    
    
    
    /**
     * Inserts a new activity and its member groups, returning the new seq on success or -1 when
     * conn reports failure after the commit.
     */
    public static int insert( String type, String status, String name, String lecturer, Timestamp date, Timestamp start_time, Timestamp end_time, Timestamp late_time, Timestamp start_record_time, Timestamp end_record_time, int venue_seq, String remark, RecordList member_groups )
    {
        String sql = "insert into activity("
                   + " activity_seq,type,status,name,lecturer,date,start_time,end_time,late_time,start_record_time,end_record_time,venue_seq,remark"
                   + ")values("
                   + "?,?,?,?,?,?,?,?,?,?,?,?,?"
                   + ")";
        DBConn conn = new DBConn();
        // The seq is taken on the same connection before the insert, so it is known in advance and
        // can key both the activity row and its member group rows.
        int activity_seq = DBUtil.getNextValueFor( "activity_seq", conn );
        // Values must stay in the column order of the insert list above, starting with the fetched
        // seq.
        Object[] pvs =
        {
                             new Integer( activity_seq )
                           , type
                           , status
                           , name
                           , lecturer
                           , date
                           , start_time
                           , end_time
                           , late_time
                           , start_record_time
                           , end_record_time
                           , venue_seq
                           , remark
        };
        DBUtil.run( sql, pvs, conn );
        // Member groups are written on the same connection before the single commit, so one
        // isSuccessful check covers both the activity row and its groups.
        ActivityMemberGroup.update( activity_seq, member_groups, conn );
        conn.commit();
        return conn.isSuccessful() ? activity_seq : -1;
    }
    
    
    
    /**
     * Overwrites every column of the activity with the given values and rewrites its member
     * groups; returns activity_seq on success or -1, the same convention as insert, which onSave
     * in the dialog relies on.
     */
    public static int update( int activity_seq, String type, String status, String name, String lecturer, Timestamp date, Timestamp start_time, Timestamp end_time, Timestamp late_time, Timestamp start_record_time, Timestamp end_record_time, int venue_seq, String remark, RecordList member_groups )
    {
        String sql = "update activity set"
                   + " type=?"
                   + ",status=?"
                   + ",name=?"
                   + ",lecturer=?"
                   + ",date=?"
                   + ",start_time=?"
                   + ",end_time=?"
                   + ",late_time=?"
                   + ",start_record_time=?"
                   + ",end_record_time=?"
                   + ",venue_seq=?"
                   + ",remark=?"
                   + " where activity_seq=?";
        DBConn conn = new DBConn();
        // The seq goes last because it binds the where clause, after the twelve set placeholders.
        Object[] pvs =
        {
                              type
                            , status
                            , name
                            , lecturer
                            , date
                            , start_time
                            , end_time
                            , late_time
                            , start_record_time
                            , end_record_time
                            , venue_seq
                            , remark
                            , new Integer( activity_seq )
        };
        DBUtil.run( sql, pvs, conn );
        ActivityMemberGroup.update( activity_seq, member_groups, conn );
        conn.commit();
        return conn.isSuccessful() ? activity_seq : -1;
    }
    
    
    
    /**
     * Lists activities matching the filters, newest date first and capped by Constants.LIST_LIMIT,
     * with type and venue shown by name rather than by code or seq.
     */
    public static ArrayList search( String name, String type, Timestamp start_date, Timestamp end_date )
    {
        // Conditions and values pair by position: the name is matched case-insensitively with like
        // after Tools.pad, and the end date passes through TimeUtil.adjustDate with 1 before the
        // strict less-than comparison.
        SQLWhereClause clause = new SQLWhereClause( "and", new String[]
        {
                             "lower(ac.name) like lower(?)"
                           , "ac.type = ?"
                           , "ac.date>=?"
                           , "ac.date<?"
        }, new Object[]
        {
                             Tools.pad(name)
                           , type
                           , start_date
                           , TimeUtil.adjustDate( end_date, 1 )
        });
        // Both joins are inner joins, so an activity whose type has no master_code row, or whose
        // venue_seq has no venue row, is left out of the results.
        String sql = "select ac.activity_seq,ac.name,mc.name as type,ac.status,ac.date,ac.start_time,ac.end_time,vn.name as venue from activity as ac,master_code as mc,venue vn where ac.type=mc.code and ac.venue_seq=vn.venue_seq"
                   + clause.getConds()
                   + " order by ac.date desc"
                   + Constants.LIST_LIMIT;
        RecordList r = DBUtil.run( sql, clause.getPrepValues() );
        
        // Status codes are replaced by their labels after the query, so callers get display text,
        // not CP or CL, in the status column.
        r.replaceColValue( "status", STATUS__CP, Tools.getStatusName( STATUS_MAP, STATUS__CP ));
        r.replaceColValue( "status", STATUS__CL, Tools.getStatusName( STATUS_MAP, STATUS__CL ));
        
        return r;
    }
    
    
}
