/*
 * Builds a spreadsheet report of venue requests whose usage days fall inside a date range, for one
 * venue or all. The constructor does all the work: it stores the filters, runs one query for the
 * requests and one for their equipment, and writes a header. Each request then gets three rows:
 * its main row, a row listing its equipment and a row for its remark. The spreadsheet is generated
 * only after every cell is added.
 */
package venue;

import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Lang;

import util.RecordList;
import util.TimeUtil;

public class VenueRequestReport
{
  /**
   * Format flags are combined by adding them, so each of these formats joins two styles, such as
   * wrap and right alignment.
   */
  public ExcelCellFormat FORMAT_WFAR = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.WF + ExcelFormat.AR);
  public ExcelCellFormat FORMAT_BT = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.BT);
  public ExcelCellFormat FORMAT_BD = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.BD);
  public ExcelCellFormat FORMAT_AR = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.AR);
  public ExcelCellFormat FORMAT_ARBB = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.AR + ExcelFormat.BB);
  public ExcelCellFormat FORMAT_WFBB = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.WF + ExcelFormat.BB);
  /**
   * The constructor sets these filter fields before either query runs, because both query methods
   * read them.
   */
  private Timestamp gStartDate;
  private Timestamp gEndDate;
  private int gVenueSeq;
  
  public VenueRequestReport(Timestamp start_date, Timestamp end_date, int venue_seq)
  {
	gStartDate = start_date;
	gEndDate = end_date;
	gVenueSeq = venue_seq;
	// Both lists are loaded once, before any rows are written. Equipment for every matching
	// request comes back in a single result and is split per request inside the loop.
	RecordList vnrs = getVenueRequests();
    RecordList vnres = getVenueRequestEquipments();
	// Eight widths, one for each of the eight columns that the title row and the data rows fill.
	ExcelPrintout p = new ExcelPrintout(ExcelFormat.PA4, new int[]{25, 22, 22, 26, 28, 12, 22, 22});
	// A venue value of -1 is shown as the word for all venues; any other value loads that venue
	// only to print its name.
	p.addHeader(Lang.set("場地申請報表"), new String[]{Lang.set("使用日期: ") + TimeUtil.getStringByDate(start_date) + Lang.set(" 至 ") + TimeUtil.getStringByDate(end_date), 
			Lang.set("場地: ") + (gVenueSeq == -1 ? Lang.set("全部") : new Venue(gVenueSeq).getName())});
	
    // The row counter moves forward three times for each request, so two requests fill the three
    // rows after the title row and then three more.
    int row = p.getRowNumAfterHeader();
    p.addCell(0, row, Lang.set("使用日期"), p.TL);
    p.addCell(1, row, Lang.set("開始"), p.TL);
    p.addCell(2, row, Lang.set("結束"), p.TL);
    p.addCell(3, row, Lang.set("場地"), p.TL);
    p.addCell(4, row, Lang.set("使用群組"), p.TL);
    p.addCell(5, row, Lang.set("人數"), p.TL);
    p.addCell(6, row, Lang.set("用途"), p.TL);
    p.addCell(7, row, Lang.set("申請人"), p.TL);
    for(int i = 0; i < vnrs.size(); i++) {
    	vnrs.setCurrentRow(i);
    	row++;
    	p.addCell(0, row, TimeUtil.getStringByDate(vnrs.getT("start_time")));
    	p.addCell(1, row, TimeUtil.getStringByTime12(vnrs.getT("start_time")));
    	p.addCell(2, row, TimeUtil.getStringByTime12(vnrs.getT("end_time")));
    	p.addCell(3, row, vnrs.getS("venue"));
    	p.addCell(4, row, vnrs.getS("mg_name"));
    	p.addCell(5, row, vnrs.getI("user_num"));
    	p.addCell(6, row, vnrs.getS("purpose"));
    	p.addCell(7, row, vnrs.getS("name_chi"));
    	// Picks out only the equipment rows whose request sequence matches the current request, so
    	// the equipment list needs no query per request.
    	RecordList eqs = vnres.getGroupItems(VenueRequestEquipment.VENUE_REQUEST_SEQ, vnrs.getI(VenueRequestEquipment.VENUE_REQUEST_SEQ));
    	String eq = "";
    	for(int j = 0; j<eqs.size(); j++) {
    		eqs.setCurrentRow(j);
    		// Each item is its name, quantity and unit joined with no spaces and followed by a
    		// comma.
    		eq += eqs.getS("name") + eqs.getD("qty") + eqs.getS("unit") + ",";
    	}
    	// Drops the trailing comma, so "A1x,B2y," becomes "A1x,B2y". A request with no equipment
    	// keeps an empty string, which avoids calling substring with -1.
    	eq = eq.equals("") ? "" : eq.substring(0, eq.length()-1);
    	row++;
    	p.addCell(0, row, Lang.set("使用設備:"), FORMAT_WFAR);
    	p.addCell(1, row, 7, 1, eq, p.FORMAT_STRING);
    	row++;
    	p.addCell(0, row, Lang.set("備註:"), FORMAT_ARBB);
    	p.addCell(1, row, 7, 1, vnrs.getS("remark"), FORMAT_WFBB);
    }
	
	// Called once, after the loop, when every cell is in place.
	p.genPrintout();
  }
  
  private RecordList getVenueRequests() {
	  // Start and end times are cut down to whole days before they are compared, so a request on a
	  // boundary day is kept whatever its time of day. A request that runs past the end date is
	  // left out.
	  SQLWhereClause clause = new SQLWhereClause("and", 
		        new String[] { "trunc(vnr.start_time,'DD')>=?", "trunc(vnr.end_time,'DD')<=?", "vnr.venue_seq=?" }, 
		        new Object[]{gStartDate, gEndDate, gVenueSeq });
	// Sorting by start time and then by venue name sets the order of the report rows, since the
	// loop writes them as they come.
	String sql = "select vnr.venue_request_seq,vnr.start_time,vnr.end_time,vnr.user_num,vnr.remark,vn.name as venue,mg.name as mg_name,mc.name as purpose,mb.name_chi from venue_request vnr,venue vn,member_group mg,master_code mc,member mb where vnr.venue_seq=vn.venue_seq and vnr.member_group_seq=mg.member_group_seq and vnr.purpose=mc.code and vnr.member_seq=mb.member_seq and vnr.status='" + VenueRequest.STATUS__AP + "'" + clause.getConds() + " order by vnr.start_time,vn.name";
	return DBUtil.run(sql, clause.getPrepValues());
  }
  
  private RecordList getVenueRequestEquipments() {
	  SQLWhereClause clause = new SQLWhereClause("and", 
		        new String[] { "trunc(vnr.start_time,'DD')>=?", "trunc(vnr.end_time,'DD')<=?", "vnr.venue_seq=?" }, 
		        new Object[]{gStartDate, gEndDate, gVenueSeq });
	// Uses the same status and clause conditions as the request query, so the equipment matches
	// the same set of requests. No sort is needed, because rows are grouped by request sequence.
	String sql = "select vnre.venue_request_seq,vnre.qty,vne.name,vne.unit from venue_request vnr,venue_request_equipment vnre,venue_equipment vne where vnr.venue_request_seq=vnre.venue_request_seq and vnre.venue_equipment_seq=vne.venue_equipment_seq and vnr.status='" + VenueRequest.STATUS__AP + "'" + clause.getConds();
	return DBUtil.run(sql, clause.getPrepValues());
  }
}
