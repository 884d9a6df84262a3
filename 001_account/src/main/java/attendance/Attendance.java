/*
 * Keeps the attendance rows of one activity: it loads them, replaces them all from an edited list,
 * and imports check-ins from a comma-separated file. Importing happens in two steps. checkImport
 * reads and validates every line and returns warnings plus accepted rows, and insertImport then
 * writes those rows on one connection with a single commit. update deletes the activity's rows,
 * reinserts the non-blank ones and passes the group list to ActivityMemberGroup.update, all on one
 * connection before one commit. Other queries list an activity's roster or one member's attendance
 * across activities.
 */
package attendance;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import member.Member;

import util.ArrayUtil;
import util.RecordList;
import util.TimeUtil;

public class Attendance {
	/**
	 * Column names that serve as keys into RecordList rows in update, checkImport and
	 * insertImport.
	 */
	public static String MEMBER_SEQ = "member_seq";
	public static String IN_TIME    = "in_time";
	public static String EXEMPT     = "exempt";
	public static String REMARK     = "remark";
	
	/**
	 * Stays -1, and g_Items stays null, when the no-argument constructor is used.
	 */
	private int g_Activity_seq = -1;
	private ArrayList g_Items = null;
	
	public Attendance(){}

	public Attendance(int activity_seq){
		g_Activity_seq = activity_seq;
		DBConn conn = new DBConn();
		g_Items    = Attendance.load(g_Activity_seq,conn);
		conn.commit();
	}
	
	public ArrayList getItems(){ return g_Items; }
	/*********** static method *************/
	private static ArrayList load(int activity_seq,DBConn conn){
		String sql="select * from attendance where activity_seq=?";
		return DBUtil.run(sql,activity_seq);	
	}
	private static void insert(
		int activity_seq,
		int member_seq,
		Timestamp in_time,
		String exempt,
		String remark,
		DBConn conn
	){
		String sql = "insert into attendance("
		+" attendance_seq," 
		+"activity_seq," 
		+"member_seq," 
		+"in_time,"  
		+"exempt,"
		+"remark)"
		+"values(?,?,?,?,?,?)"
		;
		// The new key comes from the attendance_seq sequence on the same connection as the insert.
		int attendance_seq = DBUtil.getNextValueFor("attendance_seq",conn);
		Object[] pvs = {
			new Integer(attendance_seq)
			,new Integer(activity_seq)
			,new Integer(member_seq)
			,in_time
			,exempt
			,remark
		};
		DBUtil.run(sql,pvs,conn);	
	}
	/**
	 * Parameters take exempt before in_time, unlike insert; the pvs array reorders them to match
	 * the SQL column order.
	 */
	private static void update(
	int attendance_seq,
	int activity_seq,
	int member_seq,
	String exempt,
	Timestamp in_time,
	String remark,
	DBConn conn
	){
		String sql = "update attendance set"
		+" activity_seq=?," 
		+"member_seq=?," 
		+"in_time=?,"  
		+"exempt=?,"
		+"remark=? "
		+"where attendance_seq=?"
		;
		Object[] pvs={ 
			new Integer(activity_seq)
			,new Integer(member_seq)
			,in_time
			,exempt
			,remark
			,new Integer(attendance_seq) 
		};
		DBUtil.run(sql,pvs,conn);	
	}	
	/**
	 * Replaces every row of the activity, so all members to keep must be in attendances; rows
	 * missing from it are lost by the delete below.
	 */
	public static void update(int activity_seq,RecordList attendances,RecordList amgs){
		DBConn conn = new DBConn();
		
		delete(activity_seq,conn);
		for(int i=0;i<attendances.size();++i){
			attendances.setCurrentRow(i);

			Timestamp in_time = attendances.getT(Attendance.IN_TIME);
			String exempt     = attendances.getS(Attendance.EXEMPT);
			String remark     = attendances.getS(Attendance.REMARK);
			
			// A row is kept if it has a time, an exemption or a remark. For example, null time,
			// exempt "N" and remark "" is skipped, while null time with exempt "Y" is inserted;
			// exempt and remark must be non-null here.
			if(in_time==null && !(exempt.equals("Y")) && remark.equals("")) continue;
			insert(activity_seq,attendances.getI(Attendance.MEMBER_SEQ),in_time,exempt,remark,conn);
		}
		// Shares conn with the delete and inserts, so the commit below covers all three steps
		// together.
		ActivityMemberGroup.update(activity_seq,amgs,conn);
		conn.commit();
	}
	
	public static void delete(int activity_seq,DBConn conn){
		String sql = "delete from attendance where activity_seq=?";
		DBUtil.run(sql,new Object[]{new Integer(activity_seq)},conn);
	}
	/**
	 * Zeroes headcount on every group row of the activity rather than deleting those rows.
	 */
	public static void deleteHeadCount(int activity_seq,DBConn conn){
		String sql = "update activity_member_group set headcount=0 where activity_seq=?";
		DBUtil.run(sql,activity_seq,conn);
	}
	
	
	public static boolean exist(int activity_seq,int member_seq){
		String sql = "select 'x' as TMP from attendance where activity_seq=? and member_seq=?";
		Object[] pvs = { new Integer(activity_seq),new Integer(member_seq) };
		RecordList r = DBUtil.run(sql,pvs);
		return (r.isEmpty() ? false:true );
	}
	
	
	/**
	 * Lists members of groups linked to the activity whose membership start_date..end_date covers
	 * the activity date, with distinct removing members in several groups. The left join keeps
	 * absent members, giving null in_time and exempt 'N'.
	 */
	public static RecordList getAttendanceList(int activity_seq){
		String sql=
		"select mb.member_seq,mb.member_id,mb.name_chi,coalesce(mb.name_eng,'')||' '||coalesce(mb.name_chi,'')||' ('||mb.member_id||')' as list_item,atd.in_time,coalesce(atd.exempt,'N') as exempt,atd.remark "
		+"from "
		+"(select distinct mgm.member_seq "
		+"  from "
		+"   activity atv"
		+"  ,activity_member_group amg"
		+"  ,member_group_member mgm "
		+"  where "
		+"   atv.activity_seq=" + activity_seq	
		+"   and atv.activity_seq=amg.activity_seq"
		+"   and amg.member_group_seq=mgm.member_group_seq"
		+"   and atv.date>=mgm.start_date"
		+"   and atv.date<=mgm.end_date"
		+" ) m "
		+"  left join attendance atd on atd.member_seq=m.member_seq and atd.activity_seq=" + activity_seq 	
		+" ,member mb "
		+" where"
		+" m.member_seq=mb.member_seq"
		+" order by mb.name_chi"
		;
		return DBUtil.run(sql);
	}
	/**
	 * Returns a two-element array: [0] is the warning text, each bad line followed by its reason,
	 * and [1] is a RecordList of member_seq and in_time for accepted lines. A line with only an id
	 * uses the activity's date and start time.
	 */
	public static Object[] checkImport(File file,Activity activity){
		final String WARN__FILE_READ_ERROR="檔案讀取失敗\n";
		final String WARN__FIELD_NUM_MISMATCH=" 此行資料欄數不正確[編號,日期,時間]\n";
		final String WARN__WRONG_DATE_FORMAT=" 日期欄不是\"年-月-日\"格式\n";
		final String WARN__WRONG_TIME_FORMAT=" 時間欄不是\"時:分:秒\"格式\n";
		final String WARN__BEFORE_START_RECORD_TIME=" 記錄時間早於聚會的開結點到時間\n";
		final String WARN__AFTER_END_RECORD_TIME=" 記錄時間遲於聚會的結束點到時間\n";
		final String WARN__REPEAT_IN_DB=" 此會眾的出席記錄已在資料庫中存在\n";
		final String WARN__WRONG_MEMBER_ID=" 會眾編號不正確\n";
		final String WARN__NOT_IN_ALLOWED_GROUP=" 會眾不屬於可聚會的群組內\n";
		String warning_msg = "";
		RecordList records = new RecordList(new String[]{MEMBER_SEQ,IN_TIME});
		try{						
			ArrayList lines = new ArrayList();
			BufferedReader reader = new BufferedReader(new FileReader(file));
			// The whole file is read before any checks, so a read failure leaves records empty.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lines.add(line);
			}
			reader.close();
			
			RecordList groupMembers = Attendance.getAllowedGroupMembers(activity.getActivity_seq());
			
			for(int i=0;i<lines.size();++i){
				String line = (String)lines.get(i);

				StringTokenizer token = new StringTokenizer(line,",");
				int count = token.countTokens();
				// StringTokenizer skips empty fields, so "A,,B" counts as 2 and is rejected; only
				// 3 fields (id,date,time) or 1 (id) are accepted.
				if( count!=3 && count!=1) warning_msg+=line+WARN__FIELD_NUM_MISMATCH;
				else{
					String member_id = token.nextToken();
					
					String date="";
					String time="";
					if(count==3){
						date = token.nextToken();
						time = token.nextToken();
					}
					
					//check date
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					if(count==1) date = df.format(activity.getDate(),new StringBuffer(),new FieldPosition(0)).toString();
					df.setLenient(false);
					// This parse form returns null on failure instead of throwing. Non-lenient
					// mode rejects out-of-range values such as month 13. Text after the date is
					// rejected too, since the combined parse below would fail on it.
					ParsePosition date_pos = new ParsePosition(0);
					if(df.parse(date,date_pos)==null || date_pos.getIndex()<date.length()){
						warning_msg+=line+WARN__WRONG_DATE_FORMAT;					
					}else{
						//check time
						df = new SimpleDateFormat("HH:mm:ss");
						if(count==1) time = df.format(activity.getStart_time(),new StringBuffer(),new FieldPosition(0)).toString();				
						df.setLenient(false);
						if(df.parse(time,new ParsePosition(0))==null){
							warning_msg+=line+WARN__WRONG_TIME_FORMAT;					
						}else{
							//check time before start record time or ater the end record time
							df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							df.setLenient(false);
							Timestamp in_time = new Timestamp(df.parse(date+" "+time,new ParsePosition(0)).getTime());	
							// before and after are strict, so a time equal to either record-time
							// bound is accepted.
							if(in_time.before(activity.getStart_record_time())){
								warning_msg+=line+WARN__BEFORE_START_RECORD_TIME;
							}else if(in_time.after(activity.getEnd_record_time())){
								warning_msg+=line+WARN__AFTER_END_RECORD_TIME;								
							}else{
								//check member id
								int member_seq = Member.getMemberSeq(member_id);
								if(member_seq==-1){
									warning_msg+=line+WARN__WRONG_MEMBER_ID;									
								}else if(records.indexOf(Attendance.MEMBER_SEQ,new Integer(member_seq))!=-1){
									//不判斷重複記錄
								}else if(Attendance.exist(activity.getActivity_seq(),member_seq)){
									warning_msg+=line+WARN__REPEAT_IN_DB;										
								}else{
									//check member in allowed group
									int ii = groupMembers.indexOf(Attendance.MEMBER_SEQ,new Integer(member_seq));
									// Not being in an allowed group only adds a warning; the row
									// is still accepted below.
									if(ii==-1){
										warning_msg+=line+WARN__NOT_IN_ALLOWED_GROUP;	
									}
									records.addItem(new Object[]{new Integer(member_seq),in_time});
								}
							}
						}
					}
				}
			}//end for
		}
		catch (FileNotFoundException e) {
			// A read failure replaces any text gathered so far with the single read-error message.
			warning_msg = WARN__FILE_READ_ERROR;
		}
		catch (IOException e) {
			warning_msg = WARN__FILE_READ_ERROR;
		}
		return new Object[]{warning_msg,records};
	}//end checkImport
	/**
	 * Expects the records list from checkImport; each row is inserted with exempt "N" and an empty
	 * remark, and one commit follows the loop.
	 */
	public static void insertImport(Activity activity,RecordList valid_records){
		int activity_seq = activity.getActivity_seq();		
		DBConn conn = new DBConn();
		for(int i=0;i<valid_records.size();++i){
			valid_records.setCurrentRow(i);
			Attendance.insert(activity_seq,valid_records.getI(MEMBER_SEQ),valid_records.getT(IN_TIME),"N","",conn);
		}

		conn.commit();
	}

	/**
	 * True if the activity has any attendance row or any group row with headcount above zero, so
	 * head-count-only activities also count.
	 */
	public static boolean existActivityAttendance(int activity_seq){
		String sql = "select 'x' as TMP from attendance where activity_seq=?";
		RecordList r = DBUtil.run(sql,activity_seq);

		String sql2 = "select 'x' as TMP from activity_member_group where activity_seq=? and headcount>0";
		RecordList r2 = DBUtil.run(sql2,activity_seq);
		if(r.isEmpty() && r2.isEmpty()) return false;
		else return true;
	}
	
	
	
	
	/**
	 * end_date is inclusive: adding one day and using a strict < keeps activities on the end date
	 * itself. The left join keeps activities the member missed, with null in_time.
	 */
	public static ArrayList getMemberAttendance(int member_seq,String type,Timestamp start_date,Timestamp end_date){
		SQLWhereClause clause = new SQLWhereClause("and",
			new String[]{"atv.TYPE=?","atv.DATE>=?","atv.DATE<?"},
			new Object[]{type,start_date,TimeUtil.adjustDate(end_date,1)}
		);
		
		String sql = "select mc.name as type,atv.name,atv.date,atv.start_time,coalesce(atd.in_time,null) as in_time"
		+" from activity atv"
		+" left join (select activity_seq,in_time from attendance where member_seq=" + member_seq + " ) atd on atv.activity_seq=atd.activity_seq"
		+",master_code mc"
		+" where"
		+" atv.type=mc.code"
		+clause.getConds()	
		+" order by atv.date desc,atv.start_time";
		
		RecordList r = DBUtil.run(sql,clause.getPrepValues());
		for(int i=0;i<r.size();++i){
			r.setCurrentRow(i);
			// Replaces the start and in times in each row with strings from
			// TimeUtil.getStringByTime, so callers receive text, not Timestamps.
			ArrayUtil.setString("START_TIME",TimeUtil.getStringByTime(r.getT("start_time")),i,r);
			ArrayUtil.setString("IN_TIME",TimeUtil.getStringByTime(r.getT("in_time")),i,r);
		}
		return r;
	}
	
	/**
	 * Uses the same membership-window filter as the subquery in getAttendanceList; checkImport
	 * uses it to flag members outside the activity's groups.
	 */
	private static RecordList getAllowedGroupMembers(int activity_seq){
		final String sql = 
		"select distinct mgm.member_seq"
				+" from activity atv,activity_member_group amg,member_group_member mgm where"
				+" atv.activity_seq=amg.activity_seq"
				+" and amg.member_group_seq=mgm.member_group_seq"
				+" and atv.activity_seq=?"
				+" and atv.date>=mgm.start_date"
				+" and atv.date<=mgm.end_date";
		
		return DBUtil.run(sql,activity_seq);
	}
}
