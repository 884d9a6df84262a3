/*
 * Builds a PDF with one page per voucher for the given ac_doc_seq values and then opens it. The
 * constructor loads the vouchers and all of their items up front. genFile walks the vouchers and
 * picks each one's items out of that preloaded list. Each page holds a header, a date and id line,
 * and an item table with totals, blank filler rows and signature lines. Errors while building the
 * document are logged and reported by returning false.
 */
package account;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import system.Config;

import util.Arith;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.WinUtil;

public class VoucherPrintout {
	/**
	 * Points per millimetre (72 pt per inch over 25.4 mm), so the page is 210 by 99 mm, about 595
	 * by 281 pt, with 5 mm margins, about 14 pt.
	 */
	private float g_MM2PT = 2.8346f;
	private float g_Width = 210*g_MM2PT;
	private float g_Height = 99*g_MM2PT;
	private float g_Margin = 5*g_MM2PT;

	private RecordList gVouchers = null;
	private RecordList gVoucherItems = null;
	
	/**
	 * Named from the clock when the object is made, so every genFile call on one instance writes
	 * to this same path.
	 */
	private String gOutputFile = new java.io.File(System.getProperty("java.io.tmpdir"), System.currentTimeMillis() + ".pdf").getPath();

	public VoucherPrintout(ArrayList ac_doc_seqs) {
		gVouchers = Voucher.getVouchers(ac_doc_seqs);
		gVoucherItems = VoucherItem.getVoucherItems(ac_doc_seqs);
	}
	
	public boolean genFile() {
		// With no vouchers, a message is shown and true is returned without creating the file.
		if(gVouchers.isEmpty()) {
			WinUtil.showMessage(null, "此範圍中沒有傳票或當中傳票已取消");
			return true;
		}
		Document document = new Document(new Rectangle(g_Width, g_Height), g_Margin, g_Margin, g_Margin, g_Margin);
		try {
			PdfWriter.getInstance(document, new FileOutputStream(gOutputFile));
			document.open();
			// The same CJK font as the receipt printout. IDENTITY_H with embedding is needed to
			// render the Chinese labels.
			BaseFont bf = BaseFont.createFont(system.Constants.FONT_PATH+(Config.getS(Config.lang).equals(system.SystemCode.LANG__TC) ? "bsmi00lp.ttf" : "gbsn00lp.ttf"), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
			Font F18 = new Font(bf, 18, Font.BOLD);
			Font F9 = new Font(bf, 9);
			Image header_logo = Image.getInstance("image/logo.jpg");
			PdfPCell emptyC = new PdfPCell(new Phrase(" ", F9));
			emptyC.setBorder(Rectangle.NO_BORDER);

			// Each pass builds three tables for voucher i and wraps them in a one-column table,
			// which is added as a single element.
			for (int i = 0; i < gVouchers.size(); i++) {
				
				//傳票header
				PdfPTable header_table = new PdfPTable(new float[] {130, 70});
				// Locked to the page width minus both margins, 200 mm; the 130:70 weights split
				// that into 65% and 35%.
				header_table.setTotalWidth(g_Width-g_Margin*2);
				header_table.setWidthPercentage(100);
				header_table.setLockedWidth(true);
				header_table.getDefaultCell().setPadding(0);
				PdfPCell header_logoC = new PdfPCell(header_logo, true);
				header_logoC.setBorder(Rectangle.NO_BORDER);
				PdfPCell header_voucherC = new PdfPCell(new Phrase("傳票", F18));
				header_voucherC.setHorizontalAlignment(Element.ALIGN_RIGHT);
				header_voucherC.setBorder(Rectangle.NO_BORDER);
				header_table.addCell(header_logoC);
				header_table.addCell(header_voucherC);
				
				//傳票parent
				PdfPTable parent_table = new PdfPTable(new float[] {12, 135, 18, 35});
				parent_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				parent_table.setTotalWidth(g_Width-g_Margin*2);
				parent_table.setWidthPercentage(100);
				parent_table.setLockedWidth(true);
				parent_table.getDefaultCell().setPadding(0);
				PdfPCell dataC = new PdfPCell();
				dataC.setBorder(Rectangle.NO_BORDER);
				// Moves the voucher cursor; the getT, getS and getI calls below read the current
				// row, so this must come before them.
				gVouchers.setCurrentRow(i);
				dataC.setPhrase(new Phrase("日期:", F9));
				parent_table.addCell(dataC);
				dataC.setPhrase(new Phrase(TimeUtil.getStringByDate(gVouchers.getT(Voucher.DATE)), F9));
				parent_table.addCell(dataC);
				dataC.setPhrase(new Phrase("傳票編號:", F9));
				parent_table.addCell(dataC);
				dataC.setPhrase(new Phrase(gVouchers.getS(Voucher.ID), F9));
				parent_table.addCell(dataC);
				
				//傳票明細表
				PdfPTable item_table = new PdfPTable(new float[] {15*g_MM2PT, 35*g_MM2PT, 60*g_MM2PT, 35*g_MM2PT, 20*g_MM2PT, 20*g_MM2PT});
				// The column widths total 185 mm and are scaled to the locked 200 mm width, so
				// they act only as proportions.
				item_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				item_table.setTotalWidth(g_Width-g_Margin*2);
				item_table.setWidthPercentage(100);
				item_table.setLockedWidth(true);
				item_table.getDefaultCell().setPadding(0);
				int ac_doc_seq = gVouchers.getI(Voucher.AC_DOC_SEQ);
				// Takes this voucher's lines from the item list loaded in the constructor, matched
				// on AC_DOC_SEQ.
				RecordList items = gVoucherItems.getGroupItems(Voucher.AC_DOC_SEQ, ac_doc_seq);
				PdfPCell item_headerC = new PdfPCell(new Phrase("帳戶", F9));
				item_headerC.setBorder(Rectangle.TOP + Rectangle.BOTTOM);
				item_table.addCell(item_headerC);
				item_headerC.setPhrase(new Phrase(" ", F9));
				item_table.addCell(item_headerC);
				item_headerC.setPhrase(new Phrase("摘要", F9));
				item_table.addCell(item_headerC);
				item_headerC.setPhrase(new Phrase("支票號碼", F9));
				item_table.addCell(item_headerC);
				// Alignment set on the reused header cell carries over, so both amount headings
				// are right aligned.
				item_headerC.setHorizontalAlignment(Element.ALIGN_RIGHT);
				item_headerC.setPhrase(new Phrase("借方("+Config.getS(Config.currencyCode)+")", F9));
				item_table.addCell(item_headerC);
				item_headerC.setPhrase(new Phrase("貸方("+Config.getS(Config.currencyCode)+")", F9));
				item_table.addCell(item_headerC);
				
				double ttlDebit = 0;
				double ttlCredit = 0;
				for (int j = 0; j < items.size(); j++) {
					items.setCurrentRow(j);
					double debit = items.getD(VoucherItem.DEBIT);
					double credit = items.getD(VoucherItem.CREDIT);
					PdfPCell ac_idC = new PdfPCell(new Phrase(items.getS("id"), F9));
					PdfPCell ac_nameC = new PdfPCell(new Phrase(items.getS("name"), F9));
					PdfPCell remarkC = new PdfPCell(new Phrase(items.getS(VoucherItem.REMARK), F9));
					PdfPCell cheque_noC = new PdfPCell(new Phrase(items.getS(VoucherItem.CHEQUE_NO), F9));
					// A zero amount prints blank, so a line with only a debit shows nothing in the
					// credit column.
					PdfPCell debitC = new PdfPCell(new Phrase(debit == 0 ? "" : Arith.formatAmount(debit), F9));
					PdfPCell creditC = new PdfPCell(new Phrase(credit == 0 ? "" : Arith.formatAmount(credit), F9));
					// Totals build up in the same pass through Arith.add and are printed under the
					// debit and credit columns.
					ttlDebit = Arith.add(ttlDebit, debit);
					ttlCredit = Arith.add(ttlCredit, credit);

					ac_idC.setBorder(Rectangle.NO_BORDER);
					ac_nameC.setBorder(Rectangle.NO_BORDER);
					remarkC.setBorder(Rectangle.NO_BORDER);
					cheque_noC.setBorder(Rectangle.NO_BORDER);
					debitC.setBorder(Rectangle.NO_BORDER);
					debitC.setHorizontalAlignment(Element.ALIGN_RIGHT);
					creditC.setBorder(Rectangle.NO_BORDER);
					creditC.setHorizontalAlignment(Element.ALIGN_RIGHT);
					item_table.addCell(ac_idC);
					item_table.addCell(ac_nameC);
					item_table.addCell(remarkC);
					item_table.addCell(cheque_noC);
					item_table.addCell(debitC);
					item_table.addCell(creditC);
				}
				PdfPCell totalC = new PdfPCell(new Phrase(Arith.formatAmount(ttlDebit), F9));
				totalC.setHorizontalAlignment(Element.ALIGN_RIGHT);
				totalC.setBorder(Rectangle.TOP);
				// Four empty cells push the two totals into the last two of the six columns.
				item_table.addCell(emptyC);
				item_table.addCell(emptyC);
				item_table.addCell(emptyC);
				item_table.addCell(emptyC);
				item_table.addCell(totalC);
				totalC.setPhrase(new Phrase(Arith.formatAmount(ttlCredit), F9));
				item_table.addCell(totalC);
				// Pads the table up to nine item lines: 3 items add 6 blank rows, and with 9 or
				// more items the loop bound is not positive, so none are added.
				for (int j = 0; j < 9-items.size(); j++) {
					item_table.addCell(emptyC);
					item_table.addCell(emptyC);
					item_table.addCell(emptyC);
					item_table.addCell(emptyC);
					item_table.addCell(emptyC);
					item_table.addCell(emptyC);
				}
				PdfPCell signC = new PdfPCell(new Phrase("輸入者簽名", F9));
				signC.setHorizontalAlignment(Element.ALIGN_RIGHT);
				signC.setBorder(Rectangle.TOP);
				// A span of 2, then one empty cell, then a span of 3 fills exactly six columns.
				signC.setColspan(2);
				item_table.addCell(signC);
				item_table.addCell(emptyC);
				signC.setPhrase(new Phrase("批核者簽名及教會蓋印", F9));
				signC.setColspan(3);
				item_table.addCell(signC);
				
				PdfPTable page_table = new PdfPTable(1);
				page_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				page_table.addCell(header_table);
				page_table.addCell(parent_table);
				page_table.addCell(item_table);
				document.add(page_table);
				// Skipping newPage after the last voucher avoids a trailing blank page.
				if(i != gVouchers.size()-1) {
					document.newPage();
				}
			}
		} catch (DocumentException e) {
			// On failure the method logs and returns before close, so no viewer is launched.
			Tools.writeError(e.getMessage());
			return false;
		} catch (IOException e) {
			Tools.writeError(e.getMessage());
			return false;
		}
		document.close();
		try{
			// cmd.exe /c on the quoted path opens the file with the program Windows associates
			// with .pdf; the quotes keep paths with spaces intact.
			Runtime.getRuntime().exec("cmd.exe /c \"" + gOutputFile + "\"");
			// Blocks the calling thread for two seconds after launch; any exception here is only
			// logged, and the method still returns true.
			Thread.sleep(2000);
		}catch(Exception e){
			Tools.writeError(e);
		}
		return true;
	}
}
