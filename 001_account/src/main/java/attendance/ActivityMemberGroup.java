/*
 * Holds the member-group rows linked to one activity, loaded with each group's name through a join
 * at construction. Headcounts can be zeroed in memory, and update writes a list back by deleting
 * every row of the activity and inserting the list afresh. update runs on the caller's connection
 * and does not commit, so the caller decides when the replacement takes effect.
 */
package attendance;

import database.DBConn;
import database.DBUtil;

import util.RecordList;

public class ActivityMemberGroup{
	private int g_Activity_seq=-1;
	private RecordList g_Items=null;
	public static String ACTIVITY_MEMBER_GROUP_SEQ="activity_member_group_seq";
	public static String ACTIVITY_SEQ="activity_seq";
	public static String MEMBER_GROUP_SEQ="member_group_seq";
	public static String HEADCOUNT="headcount";
	
	public ActivityMemberGroup(int activity_seq){
		g_Activity_seq=activity_seq;
		DBConn conn=new DBConn();
		g_Items=load(g_Activity_seq,conn);
		// Ends the work on the connection this constructor opened for the load.
		conn.commit();
	}
	public RecordList getItems(){
		return g_Items;
	}
	public void resetHeadcount(){
		// Changes only the loaded rows; nothing is stored until they are passed to update.
		for (int i=0;i<g_Items.size();i++){
			g_Items.setI(HEADCOUNT,0,i);
		}
	}
	private static RecordList load(int activity_seq,DBConn conn){
		String sql="select  mg.name,amg.* "
			+" from activity_member_group amg,member_group mg"
			+" where amg.member_group_seq=mg.member_group_seq"
			+" and amg.activity_seq=?";
		return DBUtil.run(sql,activity_seq);
	}
	public static void update(int activity_seq,RecordList items,DBConn conn){
		// Replaces rather than merges: an empty list leaves the activity with no groups, and every
		// reinserted row gets a new sequence value, so earlier sequence values are not kept.
		delete(activity_seq,conn);
		for (int i=0;i<items.size();i++){
			insert(items,i,activity_seq,conn);
		}
	}
	private static void insert(RecordList items,int i,int activity_seq,DBConn conn){
		String sql="insert into activity_member_group("
		+" activity_member_group_seq"
		+",activity_seq"
		+",member_group_seq"
		+",headcount)"
		+"values(?,?,?,?)";
		// getInteger reads from the current row, so the row must be selected before the parameters
		// are built.
		items.setCurrentRow(i);
		Object params[]={
			DBUtil.getNextValueFor(ACTIVITY_MEMBER_GROUP_SEQ,conn)
			,new Integer(activity_seq)
			,items.getInteger(MEMBER_GROUP_SEQ)
			,items.getInteger(HEADCOUNT)
			
		};
		DBUtil.run(sql,params,conn);
	}
	private static void delete(int activity_seq,DBConn conn){
		String sql="delete from activity_member_group where activity_seq=?";
		DBUtil.run(sql,activity_seq,conn);
	}
}
