/*
 * Shows a searchable member list in a non-modal dialog and acts on the rows the user picks. The
 * list starts with every match of an unfiltered search and is reloaded by the search button from
 * the name, member-number and group fields. Buttons that act on one member read the highlighted
 * row's MEMBER_SEQ and open a child dialog with this dialog as parent. The two print actions
 * instead gather every row whose SELECTED value is "Y", which the user sets with the check-box
 * column or the select-all box.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.User;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;
import util.RecordList;
import util.WinUtil;

public class MemberListDialog extends DataDialog
{
	//Components
	private JButton			searchB ;
	private JButton			addB ;
	private JButton			modifyB ;
	private JButton			attendanceB ;
	private JButton			receiptB ;
	private JButton			groupB ;
	private JButton			print_cardB ;
	private JButton			print_labelB ;
	private JTextField		member_idTF ;
	private JTextField		name_chiTF ;
	private JTextField		name_engTF ;
	private ComboBoxNV		member_groupNV ;
	/**
	 * Left package-visible, unlike the other components, and read by onSelectAll to decide whether
	 * rows are set to "Y" or "N".
	 */
	JCheckBox				selectAllCB ;
	
	private ScrollList listSL ;
	/**
	 * Loaded by a field initializer, so it is filled before the constructor body calls setLayout,
	 * which hands it to the list; empty strings and -1 make the first load an unfiltered search.
	 */
	private ArrayList g_List = Member.search("", "", "", -1) ;
	
	//Constructor
	public MemberListDialog(JFrame frame)
	{
		super(frame, "會眾列表", false) ;
		
		setLayout() ;
		setEventHandler() ;
		setVisible(true) ;
	}
	
	//Layout
	public void setLayout()
	{
		//Init component
		member_idTF = new JTextField() ;
		name_chiTF = new JTextField() ;
		name_engTF = new JTextField() ;
		
		searchB = new JButton("搜尋") ;
		addB = new JButton("新增") ;
		modifyB = new JButton("修改/檢視") ;
		attendanceB = new JButton("出席記錄") ;
		receiptB = new JButton("收據記錄") ;
		groupB = new JButton("群組記錄") ;
		print_cardB = new JButton("列印會眾證") ;
		print_labelB = new JButton("列印會眾標籤") ;

		selectAllCB = new JCheckBox("列表全選", false) ;

		// The group combo box lists only the groups returned by getAllUPActiveGroups, shown by
		// "name" and valued by "member_group_seq", with -1 as the initial value.
		RecordList groups = MemberGroup.getGroupNames(MemberGroup.getAllUPActiveGroups(), "name", "member_group_seq") ;
		member_groupNV = new ComboBoxNV(groups, "name", "member_group_seq", -1) ;
		
		// Add and receipts depend on the user's privileges; modify, attendance, group and print
		// stay enabled, so those handlers do no privilege check of their own.
		addB.setEnabled(User.hasPrivilege("memberModify")) ;
		receiptB.setEnabled(User.hasPrivilege("receiptRead")) ;
		
		//Layout
		TableLayout tbl = new TableLayout(this, 600, 570, 5, 10) ;
		tbl.addTable(new int[]{80, 250, 130, 0}, new int[]{30, 30, 30, 30}) ;
		tbl.addCell(new JLabel("中文姓名"), 0, 0, 1, 0) ;
		tbl.addCell(name_chiTF, 1, 0, 20, 0, 100, -1) ;
		tbl.addCell(selectAllCB, 1, 0, 130, 0) ;
		tbl.addCell(searchB, 2, 0, -1, 0, 115, -1) ;
		tbl.addCell(addB, 3, 0, -1, 0, 115, -1) ;
		tbl.addCell(new JLabel("英文姓名"), 0, 1, 1, 0) ;
		tbl.addCell(name_engTF, 1, 1, 20, 0, 200, -1) ;
		tbl.addCell(groupB, 2, 1, -1, 0, 115, -1) ;
		tbl.addCell(modifyB, 3, 1, -1, 0, 115, -1) ;
		tbl.addCell(new JLabel("會眾編號"), 0, 2, 1, 0) ;
		tbl.addCell(member_idTF, 1, 2, 20, 0, 200, -1) ;
		tbl.addCell(attendanceB, 2, 2, -1, 0, 115, -1) ;
		tbl.addCell(print_cardB, 3, 2, -1, 0, 115, -1) ;
		tbl.addCell(new JLabel("會眾群組"), 0, 3, 1, 0) ;
		tbl.addCell(member_groupNV, 1, 3, 20, 0, 200, -1) ;
		tbl.addCell(receiptB, 2, 3, -1, 0, 115, -1) ;
		tbl.addCell(print_labelB, 3, 3, -1, 0, 115, -1) ;
		
		// Only the last column, "selected", is editable; the other three are display-only.
		listSL = new ScrollList(560, 380, 
								g_List, 
								new int[]{160, 85, 265, 40}, 
								new String[]{"會眾編號", "姓名(中文)", "姓名(英文)", "選取"},
								new String[]{"member_id", "name_chi", "name_eng", "selected"},
								new boolean[]{false, false, false, true}) ;
		// Ties the check-box column to the strings "Y" and "N", which are what the print handlers
		// and onSelectAll read and write under SELECTED.
		listSL.setCheckBoxYNColumn("selected", "Y", "N") ;
		tbl.addYSpace(15) ;
		tbl.addTable(new int[]{0}, new int[]{380}) ;
		tbl.addCell(listSL, 0, 0, -1, -1) ;
	}
	
	//Event handler
	public void setEventHandler()
	{
		searchB.addActionListener(new 
			ActionListener()       
			{ public void actionPerformed(ActionEvent e)
			{ onSearch(e) ; } }) ;
		addB.addActionListener(new 
			ActionListener()       
			{ public void actionPerformed(ActionEvent e)
			{ onAdd(e) ; } }) ;
		modifyB.addActionListener(new 
			ActionListener()       
			{ public void actionPerformed(ActionEvent e)
			{ onModify(e) ; } }) ;
		attendanceB.addActionListener(new 
			ActionListener()       
			{ public void actionPerformed(ActionEvent e)
			{ onViewAttendance(e) ; } }) ;
		receiptB.addActionListener(new 
			ActionListener()       
			{ public void actionPerformed(ActionEvent e)
			{ onViewReceipt(e) ; } }) ;
		groupB.addActionListener(new 
			ActionListener()       
			{ public void actionPerformed(ActionEvent e)
			{ onViewGroup(e) ; } }) ;
		print_cardB.addActionListener(new 
			ActionListener()       
			{ public void actionPerformed(ActionEvent e)
			{ onPrintCard(e) ; } }) ;
		print_labelB.addActionListener(new 
			ActionListener()       
			{ public void actionPerformed(ActionEvent e)
			{ onPrintLabel(e) ; } }) ;
		selectAllCB.addActionListener(new 
			ActionListener()       
			{ public void actionPerformed(ActionEvent e)
			{ onSelectAll(e) ; } }) ;
	}
	
	//Event handling
	public void onSearch(ActionEvent e)
	{
		// The group value comes from the combo box, so leaving it at -1 matches the unfiltered
		// first load.
		ArrayList members = Member.search(member_idTF.getText(), name_chiTF.getText(), name_engTF.getText(), member_groupNV.getSelectedIntValue()) ;
		listSL.refreshTable(members) ;
		// The new rows arrive unticked, so the select-all box is cleared to match them.
		selectAllCB.setSelected(false) ;
	}
	public void onAdd(ActionEvent e)
	{
		new MemberInfoDialog(this) ;
	}
	public void onModify(ActionEvent e)
	{
		int selrow = listSL.getSelectedRow() ;
		// -1 means no highlighted row, in which case the button does nothing and shows no message;
		// the next three handlers follow the same rule.
		if(selrow != -1)
		{
			// MEMBER_SEQ is not one of the shown columns but is read from the row's underlying
			// data.
			int member_seq= ArrayUtil.getInt("MEMBER_SEQ", selrow, listSL.getTableData()) ;
			new MemberInfoDialog(this, member_seq) ;
		}
	}

	public void onViewAttendance(ActionEvent e)
	{
		int selrow = listSL.getSelectedRow() ;
		if(selrow != -1)
		{
			int member_seq= ArrayUtil.getInt("MEMBER_SEQ", selrow, listSL.getTableData()) ;
			new MemberAttendanceListDialog(this, member_seq) ;
		}
	}

	public void onViewReceipt(ActionEvent e)
	{
		int selrow = listSL.getSelectedRow() ;
		if(selrow != -1)
		{
			int member_seq= ArrayUtil.getInt("MEMBER_SEQ", selrow, listSL.getTableData()) ;
			new MemberReceiptListDialog(this, member_seq) ;
		}
	}

	public void onViewGroup(ActionEvent e)
	{
		int selrow = listSL.getSelectedRow() ;
		if(selrow != -1)
		{
			int member_seq= ArrayUtil.getInt("MEMBER_SEQ", selrow, listSL.getTableData()) ;
			new MemberGroupListDialog(this, member_seq) ;
		}
	}
	
	public void onPrintCard(ActionEvent e)
	{
		
		ArrayList member_seqs = new ArrayList() ;
		// Collects sequence numbers in table order: with rows 0 and 2 ticked out of three,
		// member_seqs becomes [seq of row 0, seq of row 2].
		for(int i=0 ; i<listSL.getTableData().size() ; i++)
		{
			if(ArrayUtil.getString("SELECTED", i, listSL.getTableData()).equals("Y"))
			{
				int member_seq = ArrayUtil.getInt("MEMBER_SEQ", i, listSL.getTableData()) ;
				member_seqs.add(new Integer(member_seq)) ;
			}
		}
		
		if(!member_seqs.isEmpty())
		{
			// The waiting dialog stays up only while the card file is generated and is disposed
			// right after genFile returns.
			DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5) ;
			MemberCardPrintout p = new MemberCardPrintout("", "", member_seqs) ;
			p.genFile() ;
			wait_dialog.dispose() ;
		}
		else
			WinUtil.showMessage(this, "請在選取格內選取會眾") ;
	}

	public void onPrintLabel(ActionEvent e)
	{
		
		ArrayList member_seqs = new ArrayList() ;
		for(int i=0 ; i<listSL.getTableData().size() ; i++)
		{
			if(ArrayUtil.getString("SELECTED", i, listSL.getTableData()).equals("Y"))
			{
				int member_seq = ArrayUtil.getInt("MEMBER_SEQ", i, listSL.getTableData()) ;
				member_seqs.add(new Integer(member_seq)) ;
			}
		}
		
		// Unlike card printing, labels go to a further dialog that gets the selected sequence
		// numbers and shows no waiting dialog here.
		if(!member_seqs.isEmpty())
			new MemberLabelPrintoutDialog(this, member_seqs) ;
		else
			WinUtil.showMessage(this, "請在選取格內選取會眾") ;
		
	}
	
	public void onSelectAll(ActionEvent e)
	{
		// Rewrites SELECTED on every row currently listed, not only the visible ones, then
		// refreshes the table so the check boxes show the new values.
		ArrayList members = listSL.getTableData() ;
		for(int i=0 ; i<members.size() ; i++)
			ArrayUtil.setString("SELECTED", (this.selectAllCB.isSelected()? "Y":"N"), i, members) ;
		listSL.refreshTable(members) ;
	}
}
