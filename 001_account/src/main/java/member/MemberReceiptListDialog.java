/*
 * Lists one member's receipts in a non-modal child dialog and lets the user narrow them by receipt
 * sub-type and a date range. The constructor stores the member sequence first, because both the
 * first unfiltered load and the member-name label built in setLayout depend on it. Each search
 * asks Receipt for that member's receipts again with the current filters and replaces the table
 * rows.
 */
package member;

import account.Receipt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

import system.MasterCode;

import ui.ComboBoxCN;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList;
import ui.TableLayout;

public class MemberReceiptListDialog extends DataDialog
{
	//Components
	private JButton			searchB ;
	private ArrayList g_List ;
	private ScrollList listSL ;
	private ComboBoxCN sub_typeCN ;
	private DateTextField start_dateDT ;
	private DateTextField end_dateDT ;
	
	/**
	 * -1 only until the constructor stores the caller's member_seq; every query and the name label
	 * use this value.
	 */
	private int g_Member_seq = -1 ;
	
	//Constructor
	public MemberReceiptListDialog(DataDialog dialog, int member_seq)
	{
		super(dialog, "會眾奉獻記錄", false) ;
		
		g_Member_seq = member_seq ;
		// An empty sub-type and null dates make the first load show the member's receipts
		// unfiltered.
		g_List = Receipt.getMemberReceipts(g_Member_seq, "", null, null) ;
		
		setLayout() ;
		setEventHandler() ;
		
		setVisible(true) ;
	}
	
	//Layout
	public void setLayout()
	{
		//Init component
		sub_typeCN = new ComboBoxCN(MasterCode.getCodes("RECEIPT_SUB_TYPE")) ;
		start_dateDT = new DateTextField() ;
		end_dateDT = new DateTextField() ;
		
		searchB = new JButton("搜尋") ;
		listSL = new ScrollList(560, 410,
								g_List, 
								new int[]{75, 80, 35, 105, 160, 65}, 
								new String[]{"收據編號", "日期", "類別", "項目", "摘要", "金額"},
								new String[]{"id", "date", "type", "sub_type", "note", "amount"},
								new boolean[]{false, false, false, false, false, false}) ;
		// Marks "date" and "amount" as date and BigDecimal columns so they are shown with those
		// formats.
		listSL.setDateTextFieldColumn("date") ;
		listSL.setBigDecimalTextFieldColumn("amount") ;
		
		//Layout		
		TableLayout tbl = new TableLayout(this, 600, 570, 5, 10) ;
		int y = 0 ;
		tbl.addTable(new int[]{80, 375, 0}, new int[]{30, 30, 30}) ;
		// Loads the member once to show the Chinese and English names joined by a space on the
		// first row.
		Member m = new Member(g_Member_seq) ;
		tbl.addCell(new JLabel("會眾"), 0, y, 1, 0) ;
		tbl.addCell(new JLabel(m.getName_chi()+" "+m.getName_eng()), 1, y, 20, 0) ;
		tbl.addCell(searchB, 2, y, -1, 0, 115, -1) ;
		
		y++ ;
		tbl.addCell(new JLabel("項目"), 0, y, 1, 0) ;
		tbl.addCell(sub_typeCN, 1, y, 20, 0) ;
		
		y++ ;
		tbl.addCell(new JLabel("收據日期"), 0, y, 1, 0) ;
		tbl.addCell(start_dateDT, 1, y, 20, 0) ;
		tbl.addCell(new JLabel("至"), 1, y, 120, 0) ;
		tbl.addCell(end_dateDT, 1, y, 150, 0) ;
		
		tbl.addYSpace(15) ;
		tbl.addTable(new int[]{0}, new int[]{400}) ;
		tbl.addCell(listSL, 0, 0, -1, -1) ;
	}
	
	//Event handler
	public void setEventHandler()
	{
		searchB.addActionListener(new
			ActionListener()
			{ public void actionPerformed(ActionEvent e)
			{ onSearch(e) ; } }) ;
	}
	
	//Event handling
	public void onSearch(ActionEvent e)
	{
		// Reads the chosen sub-type code and both dates at the moment of the click; the member
		// stays fixed for the dialog's lifetime.
		ArrayList receipts = Receipt.getMemberReceipts(g_Member_seq, sub_typeCN.getSelectedCode(), start_dateDT.getDate(), end_dateDT.getDate()) ;
		listSL.refreshTable(receipts) ;
	}
}
