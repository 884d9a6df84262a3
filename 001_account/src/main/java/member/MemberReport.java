/*
 * Builds an Excel sheet of member details with one extra column for each defined remark type, and
 * produces the file as soon as an object is constructed. The no-argument constructor makes an
 * empty template with only the column-title row; the other fills rows from the members of one
 * group. genReport sizes the columns, writes the titles, then writes one row per member and fills
 * the remark cells by matching that member's remarks to remark codes.
 */
package member;

import database.DBUtil;

import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Lang;
import system.SystemCode;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class MemberReport
{
	/**
	 * Both fields below are set only by the two-argument constructor and read only in non-template
	 * mode.
	 */
	private int gMemberGroupSeq ;
	private boolean gShowExpiredMember ;
	private boolean gIsTemplate ;

	public MemberReport()
	{
		gIsTemplate = true ;
		genReport() ;
	}

	public MemberReport(int member_group_seq, boolean show_expired_member)
	{
		gMemberGroupSeq = member_group_seq ;
		gShowExpiredMember = show_expired_member ;
		genReport() ;
	}

	private void genReport()
	{
		RecordList remark_cols = MemberRemark.getRemarkCols() ;
		RecordList members = new RecordList() ;
		RecordList remarks = new RecordList() ;

		// In template mode members and remarks stay empty, so no data rows are written and the
		// sheet holds only the title row.
		if(!gIsTemplate)
		{
			members = getMembers() ;
			remarks = getRemarks() ;
		}

		// Twenty-one fixed member columns come first; remark columns start at index 21, so with
		// three remark types cw has 24 entries and cw[21] to cw[23] are all 30.
		int prefix_col = 21 ;
		int[] cw = new int[prefix_col+remark_cols.size()] ;
		cw[0] = 32 ;  //會眾編號
		cw[1] = 22 ;
		cw[2] = 45 ;
		cw[3] = 30 ;
		cw[4] = 12 ;
		cw[5] = 25 ;
		cw[6] = 70 ;
		cw[7] = 30 ;
		cw[8] = 30 ;
		cw[9] = 60 ;
		cw[10] = 25 ;
		cw[11] = 30 ;
		cw[12] = 30 ;
		cw[13] = 20 ;
		cw[14] = 25 ;
		cw[15] = 25 ;
		cw[16] = 35 ;
		cw[17] = 35 ;
		cw[18] = 20 ;
		cw[19] = 25 ;
		cw[20] = 25 ;
		for(int i=0 ; i<remark_cols.size() ; i++)
			cw[prefix_col+i] = 30 ;

		ExcelPrintout p = new ExcelPrintout(ExcelFormat.PA4R, cw) ;

		// The template gets no title block and setReportEnd(false); a filled report gets a title
		// naming the group and whether expired members are shown.
		if(gIsTemplate)
			p.setReportEnd(false) ;
		else
		{
			p.addHeader(Lang.set("會眾資料報表"), new String[]{
					Lang.set("會眾群組: ")+MemberGroup.getName(gMemberGroupSeq),
					Lang.set("顯示在群組中失效會眾: "+(gShowExpiredMember? "是":"否"))
			}) ;
		}

		// Column titles go on the first row after the header, and each member's data row goes one
		// row below the previous one.
		int y = p.getRowNumAfterHeader() ;
		p.addCell(0, y, Lang.set("會眾編號"), p.TL) ;
		p.addCell(1, y, Lang.set("中文姓名"), p.TL) ;
		p.addCell(2, y, Lang.set("英文姓名"), p.TL) ;
		p.addCell(3, y, Lang.set("身份證號碼"), p.TL) ;
		p.addCell(4, y, Lang.set("性別"), p.TL) ;
		p.addCell(5, y, Lang.set("出生日期"), p.TL) ;
		p.addCell(6, y, Lang.set("住址"), p.TL) ;
		p.addCell(7, y, Lang.set("電話(1)"), p.TL) ;
		p.addCell(8, y, Lang.set("電話(2)"), p.TL) ;
		p.addCell(9, y, Lang.set("電郵"), p.TL) ;
		p.addCell(10, y, Lang.set("職業"), p.TL) ;
		p.addCell(11, y, Lang.set("學歷"), p.TL) ;
		p.addCell(12, y, Lang.set("興趣"), p.TL) ;
		p.addCell(13, y, Lang.set("婚姻狀況"), p.TL) ;
		p.addCell(14, y, Lang.set("受洗日期"), p.TL) ;
		p.addCell(15, y, Lang.set("加入教會日期"), p.TL) ;
		p.addCell(16, y, Lang.set("自定登入編號"), p.TL) ;
		p.addCell(17, y, Lang.set("密碼"), p.TL) ;
		p.addCell(18, y, Lang.set("收據形式"), p.TL) ;
		p.addCell(19, y, Lang.set("生效日期"), p.TL) ;
		p.addCell(20, y, Lang.set("終止日期"), p.TL) ;
		for(int i=0 ; i<remark_cols.size() ; i++)
			p.addCell(prefix_col+i, y, remark_cols.getS("name", i), p.TL) ;

		for(int i=0 ; i<members.size() ; i++)
		{
			members.setCurrentRow(i) ;
			y++ ;
			p.addCell(0, y, members.getS("member_id")) ;
			p.addCell(1, y, members.getS("name_chi")) ;
			p.addCell(2, y, members.getS("name_eng")) ;
			p.addCell(3, y, members.getS("hkid")) ;
			p.addCell(4, y, SystemCode.getGender(members.getS("gender"))) ;
			p.addCell(5, y, TimeUtil.getStringByDate(members.getT("dob"))) ;
			p.addCell(6, y, members.getS("address")) ;
			p.addCell(7, y, members.getS("tel1")) ;
			p.addCell(8, y, members.getS("tel2")) ;
			p.addCell(9, y, members.getS("email")) ;
			p.addCell(10, y, members.getS("career")) ;
			p.addCell(11, y, members.getS("education")) ;
			p.addCell(12, y, members.getS("hobby")) ;
			p.addCell(13, y, SystemCode.getMarital_status(members.getS("marital_status"))) ;
			p.addCell(14, y, TimeUtil.getStringByDate(members.getT("baptist_date"))) ;
			p.addCell(15, y, TimeUtil.getStringByDate(members.getT("church_join_date"))) ;
			p.addCell(16, y, members.getS("login_id")) ;
			// The password itself is never written; the cell only says whether it is empty.
			p.addCell(17, y, Lang.set(members.getS("password").equals("")? "未設定":"已設定")) ;
			p.addCell(18, y, Lang.set(Tools.getStatusName(Member.RECEIPT_TYPE_MAP, members.getS("receipt_type")))) ;
			p.addCell(19, y, TimeUtil.getStringByDate(members.getT("start_date"))) ;
			p.addCell(20, y, TimeUtil.getStringByDate(members.getT("end_date"))) ;

			// Picks this member's remarks out of the group-wide list, then for each remark type
			// finds the row with the matching code, leaving the cell blank when the member has
			// none for that type.
			RecordList member_remarks = remarks.getGroupItems("member_seq", members.getI("member_seq")) ;
			for(int j=0 ; j<remark_cols.size() ; j++)
			{
				int k = member_remarks.indexOf("code", remark_cols.getS("code", j)) ;
				String remark = (k != -1 ? member_remarks.getS("remark", k) : "") ;
				p.addCell(prefix_col+j, y, remark) ;
			}
		}

		p.genPrintout() ;
	}

	private RecordList getMembers()
	{
		// Without expired members, only memberships whose end_date is today or later are kept;
		// rows come sorted by member_id and carry the membership start and end dates.
		String sql = "select mb.*,mgm.start_date,mgm.end_date from member mb,member_group_member mgm where mgm.member_group_seq=?"
					+ (gShowExpiredMember ? "":" and mgm.end_date>=curdate()")
					+ " and mgm.member_seq=mb.member_seq"
					+ " order by mb.member_id" ;

		return DBUtil.run(sql, gMemberGroupSeq) ;
	}

	private RecordList getRemarks()
	{
		// Fetches remarks for every member of the group, expired or not; unmatched members simply
		// get no entries from getGroupItems in genReport.
		String sql = "select mbr.* from member_remark mbr,member_group_member mgm where mgm.member_group_seq=? and mgm.member_seq=mbr.member_seq" ;
		return DBUtil.run(sql, gMemberGroupSeq) ;
	}
}
