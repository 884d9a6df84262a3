/*
 * Produces offering certificates as a spreadsheet for one member over a date range, with all work
 * done in the constructor. It queries completed offering receipt items, groups them by member, and
 * gives each member one page. Each page holds a title, a table of dated receipt lines, their
 * total, a certifying sentence and the company name, followed by a page break.
 */
package account;

import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Config;
import system.Lang;

import util.Arith;
import util.RecordList;
import util.TimeUtil;

/**
 * 輸出某些奉獻某種類型的收據上的金額證明.
 */
public class OfferingPrintout {

	/**
	 * Receipt lines from getReceipts, ordered by member English name and then by date.
	 */
	private RecordList gReceipts;
	/**
	 * One row per distinct member_seq in gReceipts, used to drive one page per member.
	 */
	private RecordList gMembers;
	private Timestamp gStartDate;
	private Timestamp gEndDate;

	private ExcelPrintout gPrintout;
	/**
	 * Starts at -1 so the first increment puts the first title on row 0.
	 */
	private int gRow = -1;
	private final static String INDENT = "  ";

	
	public OfferingPrintout(int member_seq, Timestamp start_date, Timestamp end_date) {
		gStartDate = start_date;
		gEndDate = end_date;
		gReceipts = getReceipts(member_seq, gStartDate, gEndDate);
		// The query restricts rows to the given member, so this holds at most one row. No matching
		// receipts means no pages, but the file is still generated.
		gMembers = gReceipts.uniq(new String[]{"member_seq"});
		ExcelCellFormat TITLE = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.FS15 + ExcelFormat.AC);
		ExcelCellFormat BTAR = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.BT + ExcelFormat.AR);
		gPrintout = new ExcelPrintout(ExcelFormat.PA4, new int[]{25, 30, 40, 60, 25});
		gPrintout.setReportEnd(false);
		for(int i=0; i<gMembers.size(); i++) {
			gMembers.setCurrentRow(i);
			gRow++;
			// The title cell spans all five columns and one row.
			gPrintout.addCell(0, gRow, 5, 1, Lang.set("奉獻證明書"), TITLE);
			
	        gRow+=2;
	        gPrintout.addCell(0, gRow,  Lang.set("奉獻者: ") + gMembers.getS("name_eng") + " " + gMembers.getS("name_chi"));
	        gPrintout.addCell(4, gRow, Lang.set("奉獻時期: ") + TimeUtil.getStringByDate(gStartDate) + " - "  + TimeUtil.getStringByDate(gEndDate), gPrintout.AR);
	        gRow++;
	        gPrintout.addCell(0, gRow, Lang.set("日期"), gPrintout.TL);
	        gPrintout.addCell(1, gRow, Lang.set("收據編號"), gPrintout.TL);
	        gPrintout.addCell(2, gRow, Lang.set("項目"), gPrintout.TL);
	        gPrintout.addCell(3, gRow, Lang.set("摘要"), gPrintout.TL);
	        gPrintout.addCell(4, gRow, Lang.set("金額(") + Config.getS(Config.currencyCode) + ")",  gPrintout.TR);
 	        // Only this member's receipt lines, still in date order from the query.
 	        RecordList receipts = gReceipts.getGroupItems("member_seq", gMembers.getI("member_seq", i));
	        double ttl_amount = 0;
	        for(int j=0; j<receipts.size(); j++) {
	        	receipts.setCurrentRow(j);
	        	gRow++;
	        	gPrintout.addCell(0, gRow, TimeUtil.getStringByDate(receipts.getT("date")));
	        	gPrintout.addCell(1, gRow, receipts.getS("id"));
	        	gPrintout.addCell(2, gRow, receipts.getS("sub_type"));
	        	gPrintout.addCell(3, gRow, receipts.getS("note"));
	        	gPrintout.addCell(4, gRow, Arith.formatAmount(receipts.getD("amount")), gPrintout.AR);
		        // The running total uses the same raw amount shown in the line, so the total row
		        // matches the sum of the printed lines.
		        ttl_amount = Arith.add(ttl_amount, receipts.getD("amount"));
	        }
	        gRow++;
	        gPrintout.addCell(3, gRow, Lang.set("總金額:"), gPrintout.AR);
	        gPrintout.addCell(4, gRow, ttl_amount, gPrintout.BTBD);
	        gRow++;
	        gRow++;
	        gPrintout.addCell(0, gRow, Lang.set("茲證明  ") + gMembers.getS("name_eng") + " " + gMembers.getS("name_chi"));
		    gRow++;
	        gPrintout.addCell(0, gRow, Lang.set("由") + TimeUtil.getStringByDate(gStartDate) + Lang.set(" 至 ") + TimeUtil.getStringByDate(gEndDate) + Lang.set(" 奉獻合計") + Config.getS(Config.currencyCode) + Arith.formatAmount(ttl_amount) + Lang.set("，特此證明。"));
	        // Six rows of space above the company name, whose cell spans two columns with a top
	        // border.
	        gRow+=6;
	        gPrintout.addCell(3, gRow, 2, 1, Config.getS(Config.companyName), BTAR);
	        // The break after the company name keeps the next member's certificate on a new page.
	        gPrintout.addPageBreak(gRow+1);
		}
		gPrintout.genPrintout();
	}

	/**
	 * 取得時期內已完成的奉獻收據項目.
	 * @param member_seq
	 * @param start_date
	 * @param end_date
	 */
	private RecordList getReceipts(int member_seq, Timestamp start_date, Timestamp end_date) {
		// The end bound is one day after end_date and the comparison is strict, so receipts on any
		// time of the end date are included.
		SQLWhereClause clause = new SQLWhereClause("and", new String[]{"mb.member_seq=?", "rc.date>=?", "rc.date<?"}, new Object[]{new Integer(member_seq), start_date, TimeUtil.adjustDate(end_date, 1)});                                              
		// Joins each receipt to its items, to the code table for the item name and to the member;
		// only completed receipts with offering items and a positive member number qualify.
		String sql =  "select rc.member_seq,mb.name_eng,mb.name_chi,rc.date,rc.id,mc.name as sub_type,rci.note,rci.amount" +
		" from receipt rc,receipt_item rci,master_code mc,member mb where rc.receipt_seq=rci.receipt_seq and rc.status='" +
		Receipt.STATUS__CP + "'" + " and rci.type='" + Receipt.TYPE__OFFERING + "'" +
		" and rci.sub_type=mc.code" + " and rc.member_seq=mb.member_seq" + " and rc.member_seq>0" + clause.getConds() +
		" order by mb.name_eng,rc.date";
		// The clause's placeholders are bound in order: member, start date, day after end date.
		return DBUtil.run(sql, clause.getPrepValues());
	}
 
}
