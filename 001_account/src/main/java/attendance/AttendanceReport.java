/*
 * Builds an Excel attendance report entirely inside its constructor. Four static queries load the
 * members of the chosen groups, the activities of one type with status Activity.STATUS__CP in the
 * date range, their attendance records and their per-group headcounts; the constructor then writes
 * them cell by cell. Columns 0 to 6 hold member id, name and per-member totals, and each later
 * column is one activity in date order. Each member group gets its own block of member rows
 * followed by three footer rows of per-activity counts, and genPrintout produces the sheet at the
 * end.
 */
package attendance;

import database.DBUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

import member.MemberGroup;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Lang;
import system.MasterCode;

import util.RecordList;
import util.TimeUtil;

/*
 * Attendance report of the selected member groups over the activities in a date range.
 * show_time: show the in time of each attendance instead of its status
 * show_remark: show the remark of an attendance in its cell when the remark is not empty
 */
public class AttendanceReport
{
	/**
	 * Cell formats used by the group footer rows, plus the format that marks a late in time when
	 * times are shown.
	 */
	public ExcelCellFormat FORMAT_TOTAL      =new ExcelCellFormat(ExcelCellFormat.INT,ExcelFormat.BT+ExcelFormat.BD);
	public ExcelCellFormat FORMAT_LATE_TIME =new ExcelCellFormat(ExcelCellFormat.STRING,ExcelFormat.FCR);
	public ExcelCellFormat FORMAT_WFAR       =new ExcelCellFormat(ExcelCellFormat.STRING,ExcelFormat.WF+ExcelFormat.AR);
	public ExcelCellFormat FORMAT_BT         =new ExcelCellFormat(ExcelCellFormat.STRING,ExcelFormat.BT);
	public ExcelCellFormat FORMAT_BD         =new ExcelCellFormat(ExcelCellFormat.STRING,ExcelFormat.BD);
	/**
	 * Status codes written into activity cells; they match the legend in the header, and the
	 * absent code is never written, so absence shows as a blank cell.
	 */
	private String ATD__PRESENT              ="O";
	private String ATD__LATE                 ="L";
	private String ATD__EXEMPT_PRESENT       ="E";
	private String ATD__EXEMPT_LATE          ="LE";
	private String ATD__ABSENT               ="A";

/**
 * The member_groups list must carry a member_group_seq column, which is used both for the members
 * query and for the per-group loop.
 */
public AttendanceReport(String activity_type,Timestamp start_date,Timestamp end_date,RecordList member_groups,boolean show_time,boolean show_remark)
{
	/*
	 * report data
	 */
	RecordList members=getMembers(member_groups,start_date,end_date);
	// Activities come back ordered by date, and index q into this list is the column offset and
	// the index into both per-group counter arrays.
	RecordList activities=getActivities(activity_type,start_date,end_date);
	// Attendance rows for all members are fetched at once and split per member further down.
	RecordList attendances=getAttendances(activity_type,start_date,end_date);
	RecordList headcounts=getHeadcounts(activity_type,start_date,end_date);

	/*
	 * column widths
	 */
	int prefix_col=7;
	// Seven fixed columns plus one per activity: with 4 activities the array holds 11 widths.
	int[] widths=new int[prefix_col+activities.size()];
	widths[0]=28; // column 0 width: 28
	widths[1]=22; // column 1 width: 22
	widths[2]=12; // column 2 width: 12
	widths[3]=12; // column 3 width: 12
	widths[4]=12; // column 4 width: 12
	widths[5]=12; // column 5 width: 12
	widths[6]=14; // column 6 width: 14
	for (int i=0;i<activities.size();i++) widths[prefix_col+i]=16; // column 7..length width: 16
	ExcelPrintout p=new ExcelPrintout(ExcelFormat.PA4R,widths);

	/*
	 * header
	 */
	p.addHeader(Lang.set("出席記錄報表"),
	            new String[]{
	              Lang.set("聚會類別: ")+MasterCode.getName(activity_type),
	              Lang.set("聚會日期: ")+TimeUtil.getStringByDate(start_date)+Lang.set(" 至 ")+TimeUtil.getStringByDate(end_date),
	              Lang.set("聚會總數: ")+activities.size(),
	              Lang.set("會眾群組: ")+MemberGroup.getOneNameStringOfGroups(member_groups),
	              show_time?"":Lang.set("註解: O:出席,L:遲到,E:豁免出席,LE:豁免遲到,空格:缺席")
                } );

	/*
	 * activity date header
	 */
	int row=p.getRowNumAfterHeader();
	p.addCell(0,row,Lang.set("會眾編號"),p.TL);
	p.addCell(1,row,Lang.set("姓名"),p.TL);
	p.addCell(2,row,Lang.set("出席"),p.TL);
	p.addCell(3,row,Lang.set("出(豁)"),p.TL);
	p.addCell(4,row,Lang.set("缺席"),p.TL);
	p.addCell(5,row,Lang.set("遲到"),p.TL);
	p.addCell(6,row,Lang.set("出席率"),p.TL);
	for (int i=0;i<activities.size();i++) {
		Timestamp date=activities.getT("date",i);
		SimpleDateFormat df=new SimpleDateFormat("d MMM",Locale.ENGLISH);
		// The FieldPosition argument is only needed by this format overload; the whole formatted
		// date is used.
		String d=df.format(date,new StringBuffer(),new FieldPosition(DateFormat.MONTH_FIELD)).toString(); // format: 15 Aug
		p.addCell(prefix_col+i,row,d,p.TL);
	}

	/*
	 * members
	 */
	for (int i=0;i<member_groups.size();i++)
	{
		int mg_seq=member_groups.getI("member_group_seq",i);
		MemberGroup mg=new MemberGroup(mg_seq);
		String mg_name=mg.getName();
		// Membership is per group, so a member who belongs to two selected groups is listed in
		// both blocks.
		RecordList mg_members=members.getGroupItems("member_group_seq",mg_seq);
		// get headcounts of all the group's activities
		RecordList hcs=headcounts.getGroupItems("member_group_seq",mg_seq);
		// initialize group's activity present and late counters
		int[] mg_activity_present=new int[activities.size()];
		int[] mg_activity_late=new int[activities.size()];
		for (int q=0;q<activities.size();q++) {
			mg_activity_present[q]=0;
			mg_activity_late[q]=0;
		}
		// For later groups this leaves a blank row after the previous group's late-count row.
		row+=2; // there is an empty row after the actitivity date header
		p.addCell(0,row,mg_name);
		for (int j=0;j<mg_members.size();j++)
		{
			mg_members.setCurrentRow(j);
			int member_seq=mg_members.getI("member_seq");
			String member_id=mg_members.getS("member_id");
			String name_chi=mg_members.getS("name_chi");
			// This member's attendance rows across all activities in the range.
			RecordList mg_member_atds=attendances.getGroupItems("member_seq",member_seq);
			row++;
			p.addCell(0,row,member_id);
			p.addCell(1,row,name_chi);
			// determine the member's attendance value on each activity
			int present=0;
			int exempt_present=0;
			int late=0;
			String atd_type="";
			for (int q=0;q<activities.size();q++)
			{
				int activity_seq=activities.getI("activity_seq",q);
				// -1 when the member has no record for the activity; no cell is written then, and
				// the activity still counts as absent in column 4.
				int k=mg_member_atds.indexOf(new String[]{"activity_seq","member_seq"},new Integer[]{new Integer(activity_seq),new Integer(member_seq)});
				if (k!=-1) // attendance 
				{
					Timestamp in_time=mg_member_atds.getT("in_time",k);
					String exempt=mg_member_atds.getS("exempt",k);
					String remark=mg_member_atds.getS("remark",k);

					// Exempt with no in time counts only toward exempt_present, not toward present
					// or the group counters.
					if (exempt.equals("Y") && in_time==null) { // attendance record exists, exempt -> present exempt
						exempt_present++;
						atd_type=this.ATD__EXEMPT_PRESENT;
					} else if (in_time!=null) // attendance record exists, in_time NOT null -> present late exempt
					{
						// Any recorded in time counts as present, late or not, so the rate and the
						// group present row include late arrivals.
						present++;
						mg_activity_present[q]++;

						// get late time of activity
						Timestamp late_time=activities.getT("late_time",q);
						// Late only when strictly after late_time; an in time equal to late_time
						// is on time.
						if (in_time.after(late_time))
						{
							// A late but exempt arrival shows LE and is kept out of the late
							// counts.
							if (exempt.equals("Y"))
								atd_type=this.ATD__EXEMPT_LATE; // late exempt
							else
							{
								late++;
								mg_activity_late[q]++;
								atd_type=this.ATD__LATE; // late
							}
						} else
							atd_type=this.ATD__PRESENT; // present
					} else
						atd_type=this.ATD__ABSENT; // absent

					// activity cell
					String cell="";
					ExcelCellFormat cf=p.FORMAT_STRING;
					if (show_time) { // show in time
						if (atd_type.equals(this.ATD__LATE)) cf=this.FORMAT_LATE_TIME; // format red cell late time
						cell=TimeUtil.getStringByTime(in_time);
					} else {
						// show attendance status
						if (!atd_type.equals(this.ATD__ABSENT)) cell=atd_type;
					}
					// A non-empty remark replaces the status or time text, while the cell keeps
					// the format chosen above.
					if (show_remark) { if (!remark.equals("")) cell=remark; } // show remark by remark not empty

					p.addCell(prefix_col+q,row,cell,cf); // activity col 0..
				}
			}
			// calculate total attendance
			p.addCell(2,row,String.valueOf(present));
			p.addCell(3,row,String.valueOf(exempt_present));
			// Absent is every activity not counted as present or exempt-present: 5 activities, 3
			// present, 1 exempt gives 1.
			p.addCell(4,row,String.valueOf(activities.size()-present-exempt_present));
			p.addCell(5,row,String.valueOf(late));
			// Truncated integer percentage of present over all activities, so 2 of 3 gives 66%;
			// exempt-present is not counted, and zero activities gives 0% without dividing.
			p.addCell(6,row,String.valueOf(activities.size()==0?0:present*100/activities.size())+"%");
		}
		row++;
		// Group footer: member count, then per-activity present, total and late rows.
		p.addCell(0,row,Lang.set("總人數:"),this.FORMAT_WFAR);
		p.addCell(1,row,String.valueOf(mg_members.size()));
		p.addCell(6,row,mg_name+Lang.set("點到會眾:"),this.FORMAT_WFAR);
		for (int q=0;q<activities.size();q++) {
			p.addCell(prefix_col+q,row,mg_activity_present[q],this.FORMAT_BT); // total activity present
		}
		row++;
		p.addCell(6,row,mg_name+Lang.set("出席總數:"),this.FORMAT_WFAR);
		for (int q=0;q<activities.size();q++) {
			// Headcount stored for this group and activity, taken as 0 when no such row exists.
			int s=hcs.indexOf("activity_seq",activities.getI("activity_seq",q));
			int hc=s==-1?0:hcs.getI("headcount",s);
			// total activity participant headcount
			p.addCell(prefix_col+q,row,mg_activity_present[q]+hc,this.FORMAT_BD);
		}
		row++;
		p.addCell(6,row,Lang.set("遲到會眾:"),this.FORMAT_WFAR);
		for (int q=0;q<activities.size();q++) {
			p.addCell(prefix_col+q,row,mg_activity_late[q]); // total activity late
		}
	}
	// Produces the sheet only after every group block has been written.
	p.genPrintout();
}

private static RecordList getMembers(RecordList member_groups,Timestamp start_date,Timestamp end_date)
{
	String sql="select distinct mgm.member_group_seq,mb.member_seq,mb.member_id,mb.name_chi"
		+" from  member mb,member_group_member mgm"
		+" where mb.member_seq=mgm.member_seq"
		+" and mgm.member_group_seq in"+DBUtil.getSQLInValues(member_groups.getCol("member_group_seq")) // "in (1,2)"
		+" and mgm.start_date<=?"
		+" and mgm.end_date>=?"
		+" order by mb.name_chi";
	// Parameter order matches the overlap test: membership must start by the range end and end no
	// earlier than the range start.
	Object[] pvs={end_date,start_date};
	return DBUtil.run(sql,pvs);
}
private static RecordList getActivities(String activity_type,Timestamp start_date,Timestamp end_date)
{
	// Inclusive date range; the ordering fixes the left-to-right order of the activity columns.
	String sql="select activity_seq,date,late_time from activity where type=? and status=? and date>=? and date<=? order by date";
	Object[] pvs={activity_type,Activity.STATUS__CP,start_date,end_date};
	return DBUtil.run(sql,pvs);
}
private static RecordList getAttendances(String activity_type,Timestamp start_date,Timestamp end_date)
{
	// No member filter here; the same type, status and date conditions as the activity query keep
	// these rows aligned with the activity columns.
	String sql="select atv.activity_seq,atd.member_seq,atd.in_time,atd.exempt,atd.remark"
		+" from activity atv,attendance atd"
		+" where atv.activity_seq=atd.activity_seq"
		+" and atv.type=? and atv.status=? and atv.date>=? and atv.date<=?";
	Object[] pvs={activity_type,Activity.STATUS__CP,start_date,end_date};
	return DBUtil.run(sql,pvs);
}
private static RecordList getHeadcounts(String activity_type,Timestamp start_date,Timestamp end_date)
{
	// One headcount per activity and member group, added to the present count in each group's
	// total row.
	String sql="select atv.activity_seq,amg.member_group_seq,amg.headcount"
		+" from activity atv,activity_member_group amg"
		+" where atv.activity_seq=amg.activity_seq"
		+" and atv.type=? and atv.status=? and atv.date>=? and atv.date<=?";
	Object[] pvs={activity_type,Activity.STATUS__CP,start_date,end_date};
	return DBUtil.run(sql,pvs);
}
}
