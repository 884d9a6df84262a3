/*
 * Renders receipts with status Receipt.STATUS__CP, plus their items, into a PDF with one 210×99 mm
 * page per receipt, then hands the file to cmd.exe to open. Either constructor runs two queries up
 * front, one for receipt rows in an id/date range and one for the matching item rows. The
 * single-receipt constructor narrows the range to that receipt's id. genFile loops over the
 * receipt rows, picks each receipt's items by receipt_seq and sums their amounts. It then stacks
 * three tables (logo header, detail block, item grid) inside a one-column page table.
 */
package account;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import database.DBUtil;
import database.SQLWhereClause;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;

import system.Config;
import system.Constants;
import system.Lang;
import system.SystemCode;

import util.Arith;
import util.ArrayUtil;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.WinUtil;

public class ReceiptPrintout {
  /**
   * Millimetre-to-point factor, 72 pt / 25.4 mm ≈ 2.8346. The page is then about 595.3 × 280.6 pt,
   * with a 5 mm ≈ 14.2 pt margin on every side.
   */
  private float g_MM2PT = (float)2.8346;
  private float g_Width = 210*g_MM2PT; //pt
  private float g_Height = 99*g_MM2PT; //pt
  private float g_Margin = 5*g_MM2PT; //pt
  private ArrayList g_Receipts = null;
  private ArrayList g_Receipt_items = null;
  //if file exists, it will be overwritten.
  private String g_Output_file = new java.io.File(System.getProperty("java.io.tmpdir"),String.valueOf(System.currentTimeMillis())+".pdf").getPath();
  // font and logo folders; the web tool's ReceiptMailer sets its own
  public static String FONT_PATH = Constants.FONT_PATH, IMG_PATH = Constants.IMG_PATH;
  private boolean g_Auto_print = false;
  private int g_Auto_print_copy = 1;
  
  public ReceiptPrintout(String start_id,String end_id,Timestamp start_date,Timestamp end_date,boolean incl_not_require,boolean incl_email_receipt){
    g_Receipts = getReceipts(start_id,end_id,start_date,end_date,incl_not_require,incl_email_receipt);
    g_Receipt_items = getReceiptItems(start_id,end_id,start_date,end_date);
  }
  
  /**
   * Prints one receipt: its id is both ends of the id range, both dates are null, and both
   * inclusion flags are true.
   */
  public ReceiptPrintout(int receipt_seq,int copy){
    Receipt c = new Receipt(receipt_seq);
    g_Receipts = getReceipts(c.getId(),c.getId(),null,null,true,true);
    g_Receipt_items = getReceiptItems(c.getId(),c.getId(),null,null);
    g_Auto_print = true;
    g_Auto_print_copy = copy;
  }
  
  public String getOutput_file(){
    return g_Output_file;
  }

  /**
   * Returns false only when iText throws DocumentException or IOException while building. An empty
   * receipt list shows a message and returns true without writing, and a failure to open the
   * finished file is only logged.
   */
  public boolean genFile(){
    if(g_Receipts.isEmpty()){
      WinUtil.showMessage(null,"此範圍中沒有收據或當中收據已取消");
      return true;
    }
    
    Document document = new Document(new Rectangle(g_Width,g_Height),g_Margin,g_Margin,g_Margin,g_Margin);
    
    try {
      PdfWriter.getInstance(document, new FileOutputStream(g_Output_file));
      document.open();
      // The font file depends on whether the configured language equals SystemCode.LANG__TC.
      // IDENTITY_H with EMBEDDED puts the glyphs into the PDF, so the Chinese labels render
      // without that font on the viewing machine.
      String fontFile = Config.getS(Config.lang).equals(SystemCode.LANG__TC) ? "bsmi00lp.ttf" : "gbsn00lp.ttf";
      BaseFont bf = BaseFont.createFont(FONT_PATH+fontFile, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
      Font F18 = new Font(bf, 18 , Font.BOLD);
      Font F9 = new Font(bf, 9);
      Image header_logo = Image.getInstance(IMG_PATH+"logo.jpg");
      PdfPCell emptyC = new PdfPCell(new Phrase(" ",F9));
      emptyC.setBorder(Rectangle.NO_BORDER);
            
      for(int i=0;i<g_Receipts.size();i++){
        //HEADER
        PdfPTable header_table = new PdfPTable(new float[]{130,70});
        // Locked width = 595.27 − 2 × 14.17 ≈ 566.9 pt, the printable width. The 130:70 relative
        // widths give the logo 65% of it and the title 35%.
        header_table.setTotalWidth(this.g_Width-this.g_Margin*2f);
        header_table.setWidthPercentage(100);
        header_table.setLockedWidth(true);
        header_table.getDefaultCell().setPadding(0);    
        //===              
        PdfPCell header_logoC = new PdfPCell(header_logo,true);
        header_logoC.setBorder(Rectangle.NO_BORDER);        
        
        PdfPCell header_receiptC = new PdfPCell(new Phrase(Lang.set("收據"),F18));
        header_receiptC.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        header_receiptC.setBorder(Rectangle.NO_BORDER);
        //===
        header_table.addCell(header_logoC);
        header_table.addCell(header_receiptC);
        
        //SUB-HEADER
        PdfPTable parent_table = new PdfPTable(new float[]{12f,135f,18f,35f});
        parent_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        parent_table.setTotalWidth(this.g_Width-this.g_Margin*2f);
        parent_table.setWidthPercentage(100);
        parent_table.setLockedWidth(true);
        parent_table.getDefaultCell().setPadding(0);
        
        //copy from receipt row
        int receipt_seq = ArrayUtil.getInt("RECEIPT_SEQ",i,g_Receipts);
        String id = ArrayUtil.getString("ID",i,g_Receipts);
        Timestamp date = ArrayUtil.getTimestamp("DATE",i,g_Receipts);
        String offer_from = ArrayUtil.getString("OFFER_FROM",i,g_Receipts);
        String cheque_no = ArrayUtil.getString("CHEQUE_NO",i,g_Receipts);
        //get item rows and sum amount
        ArrayList items = ArrayUtil.getGroupItems(g_Receipt_items,"RECEIPT_SEQ",new Integer(receipt_seq));
        double total = ArrayUtil.getDoubleSum(items,"AMOUNT");
        
        //===
        PdfPCell dataC = new PdfPCell();
        dataC.setBorder(Rectangle.NO_BORDER);
        dataC.setPhrase(new Phrase(Lang.set("日期:"),F9));
        parent_table.addCell(dataC);
        dataC.setPhrase(new Phrase(TimeUtil.getStringByDate(date),F9));
        parent_table.addCell(dataC);
        dataC.setPhrase(new Phrase(Lang.set("收據編號:"),F9));
        parent_table.addCell(dataC);
        dataC.setPhrase(new Phrase(id,F9));
        parent_table.addCell(dataC);
        dataC.setPhrase(new Phrase(Lang.set("姓名:"),F9));
        parent_table.addCell(dataC);
        dataC.setPhrase(new Phrase(offer_from,F9));
        parent_table.addCell(dataC);
        dataC.setPhrase(new Phrase(Lang.set("總金額　:"),F9));
        parent_table.addCell(dataC);
        dataC.setPhrase(new Phrase(Config.getS(Config.currencyCode)+Arith.formatAmount(total),F9));
        parent_table.addCell(dataC);
        //empty label and value cells
        dataC.setPhrase(new Phrase("",F9)); 
        parent_table.addCell(dataC);
        dataC.setPhrase(new Phrase("",F9));
        parent_table.addCell(dataC);
        // With an empty cheque_no, both the label and the value cell are blank, so the third row
        // shows nothing.
        dataC.setPhrase(new Phrase(!cheque_no.equals("") ? Lang.set("支票號碼:") : " ",F9));
        parent_table.addCell(dataC);
        dataC.setPhrase(new Phrase(cheque_no,F9));
        parent_table.addCell(dataC);
        
        //DATA ROW
        PdfPTable item_table = new PdfPTable(new float[]{15*g_MM2PT,115*g_MM2PT,35*g_MM2PT,20*g_MM2PT});
        item_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        item_table.setTotalWidth(this.g_Width-this.g_Margin*2f);
        item_table.setWidthPercentage(100);
        item_table.setLockedWidth(true);
        item_table.getDefaultCell().setPadding(0);
        //===
        PdfPCell item_header_typeC = new PdfPCell(new Phrase(Lang.set("類別"),F9));
        PdfPCell item_header_noteC = new PdfPCell(new Phrase(Lang.set("摘要"),F9));
        PdfPCell item_header_amountC = new PdfPCell(new Phrase(Lang.set("金額")+"("+Config.getS(Config.currencyCode)+")",F9));
        //style for header row
        item_header_typeC.setBorder(Rectangle.TOP+Rectangle.BOTTOM);
        item_header_noteC.setBorder(Rectangle.TOP+Rectangle.BOTTOM); 
        item_header_noteC.setColspan(2);
        item_header_amountC.setBorder(Rectangle.TOP+Rectangle.BOTTOM); 
        item_header_amountC.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        //===
        item_table.addCell(item_header_typeC);
        item_table.addCell(item_header_noteC);
        item_table.addCell(item_header_amountC);        
        //===    
        for(int j=0;j<items.size();j++){
          String type = ArrayUtil.getString("TYPE",j,items);
          String note = ArrayUtil.getString("NOTE",j,items);
          double amount = ArrayUtil.getDouble("AMOUNT",j,items);
          
          // Any type other than TYPE__OFFERING is labelled with the TYPE__CHARGE name, so only
          // those two names can appear.
          String type_desc = type.equals(Receipt.TYPE__OFFERING) ? 
              Tools.getStatusName(Receipt.TYPE_MAP,Receipt.TYPE__OFFERING) : 
              Tools.getStatusName(Receipt.TYPE_MAP,Receipt.TYPE__CHARGE);
              
          PdfPCell typeC = new PdfPCell(new Phrase(type_desc,F9));
          PdfPCell noteC = new PdfPCell(new Phrase(note,F9));
          PdfPCell amountC = new PdfPCell(new Phrase(Arith.formatAmount(amount),F9));
          //style for body records
          typeC.setBorder(Rectangle.NO_BORDER);
          noteC.setBorder(Rectangle.NO_BORDER); 
          noteC.setColspan(2);
          amountC.setBorder(Rectangle.NO_BORDER); 
          amountC.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);        
          //===
          item_table.addCell(typeC);
          item_table.addCell(noteC);
          item_table.addCell(amountC);
        }
        PdfPCell totalC = new PdfPCell(new Phrase(Arith.formatAmount(total),F9));
        totalC.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        totalC.setBorder(Rectangle.TOP);
        //===
        item_table.addCell(emptyC);
        item_table.addCell(emptyC);
        item_table.addCell(emptyC);
        item_table.addCell(totalC);
        
        //Fill with empty rows if items.size() is less than 8
        for(int j=0;j<(8-items.size());j++){
          item_table.addCell(emptyC);
          item_table.addCell(emptyC);
          item_table.addCell(emptyC);
          item_table.addCell(emptyC);          
        }
        //LAST ROW
        PdfPCell noticeC = new PdfPCell(new Phrase(Lang.set("以上所繳的款項，凡屬奉獻類別，方可作為減免稅項憑證"),F9));
        PdfPCell signC = new PdfPCell(new Phrase(Lang.set("署名及教會蓋印"),F9));
        //===
        noticeC.setBorder(Rectangle.NO_BORDER);     
        noticeC.setColspan(2);
        signC.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        signC.setBorder(Rectangle.TOP);                
        signC.setColspan(2);
        //===
        item_table.addCell(noticeC);
        item_table.addCell(signC);   
        
        
        PdfPTable page_table = new PdfPTable(1);
        page_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        page_table.addCell(header_table);
        page_table.addCell(parent_table);
        page_table.addCell(item_table);
        document.add(page_table);
        // newPage is skipped after the last receipt, so the file does not end with a blank page.
        if(i!=(g_Receipts.size()-1))
          document.newPage();
      }
    } catch (DocumentException e1) {
      // An error is logged and reported as false; the partial file is not opened.
      Tools.writeError(e1.getMessage());
      return false;
    }
    catch (IOException e2) {
      Tools.writeError(e2.getMessage());
      return false;
    }
    
    document.close();
    
    try{
      //open the generated file
      // The path is quoted so spaces in the temp directory survive cmd.exe. This runs only on
      // Windows.
      Runtime.getRuntime().exec("cmd.exe /c \""+g_Output_file+"\"");
      Thread.sleep(2000);
    }
    catch(Exception e){
      Tools.writeError(e);
    }
    
    return true;
  }
  
  /**
   * The start bound uses >=, while the end bound is TimeUtil.adjustDate(end_date,1) compared with
   * <. The two flags replace the require_receipt value SystemCode.YN__Y and the email_status value
   * Receipt.EMAIL_STATUS__NA with empty strings.
   */
  private static RecordList getReceipts(String start_id,String end_id,Timestamp start_date,Timestamp end_date,boolean incl_not_require,boolean incl_email_receipt){
    SQLWhereClause clause = new SQLWhereClause("where",
      new String[]{"id>=?","id<=?","date>=?","date<?","status=?","require_receipt=?","email_status=?"},
      new Object[]{start_id,end_id,start_date,TimeUtil.adjustDate(end_date,1),Receipt.STATUS__CP,incl_not_require ? "" : SystemCode.YN__Y,incl_email_receipt ? "" : Receipt.EMAIL_STATUS__NA }
    );
    return DBUtil.run(
      "select receipt_seq,id,date,offer_from,cheque_no,member_seq,require_receipt,email_status from receipt"+clause.getConds(),
        clause.getPrepValues()
    );
  }
  
  /**
   * The clause starts with "and" because the query already has a where clause joining receipt and
   * receipt_item. It repeats the id, date and status filters so the items line up with the
   * receipts, but not the require_receipt or email_status filters. Items of receipts excluded by
   * those filters are fetched but never grouped under a printed receipt.
   */
  private static RecordList getReceiptItems(String start_id,String end_id,Timestamp start_date,Timestamp end_date){
    SQLWhereClause clause = new SQLWhereClause("and",
      new String[]{"id>=?","id<=?","date>=?","date<?","status=?"},
      new Object[]{start_id,end_id,start_date,TimeUtil.adjustDate(end_date,1),Receipt.STATUS__CP}
    );
    return DBUtil.run(
      "select ri.receipt_seq as receipt_seq,ri.type as type,ri.note as note,ri.amount as amount"+
        " from receipt as rc,receipt_item as ri where rc.receipt_seq=ri.receipt_seq"+clause.getConds(),
        clause.getPrepValues()
    );    
  }
}
