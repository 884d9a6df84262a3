/*
 * Shows a searchable list of vouchers and starts the add, edit and print actions from it. The list
 * is first filled by a search that runs while the field is initialised. The search button replaces
 * the rows with a search built from the two text fields and the date range. Single rows open in
 * VoucherInfoDialog. Printing gathers every row whose selected column holds "Y" and hands their
 * ac_doc_seq values to VoucherPrintout, and the select-all box rewrites that column on every row.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.SystemCode;
import system.User;

import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList2;
import ui.TableLayout;

import util.RecordList;
import util.WinUtil;

@SuppressWarnings("serial")
public class VoucherListDialog extends DataDialog {
	private JButton searchB, addB, modifyB, printB;
	private JTextField idTF, ac_idTF;
	private DateTextField start_dateDT, end_dateDT;

	JCheckBox selectAllCB;
	
	private ScrollList2 listSL;
	
	/**
	 * Runs while the object is constructed, before setLayout builds the list component from it,
	 * with empty id fields and null dates.
	 */
	private RecordList gList = Voucher.search("", "", null, null);
		
	public VoucherListDialog(JFrame parent) {
		super(parent, "傳票列表", false);
		
		setLayout();
		setEventHandler();
		
		this.setVisible(true);
	}
	
	private void setLayout() {
		idTF = new JTextField();
		ac_idTF = new JTextField();
		start_dateDT = new DateTextField();
		end_dateDT = new DateTextField();
		searchB = new JButton("搜尋");
		addB = new JButton("新增");
		modifyB = new JButton("修改/檢視");
		printB = new JButton("列印傳票");
		selectAllCB = new JCheckBox("列表全選", false);
		
		// Adding and printing are gated by privileges; the modify/view button is left enabled here
		// for every user.
		addB.setEnabled(User.hasPrivilege("voucherModify"));
		printB.setEnabled(User.hasPrivilege("voucherPrint"));
		
		// Only the last column is editable; widths, titles and field names match by position, so
		// changing a column means changing all four arrays together.
		listSL = new ScrollList2(560, 410, gList, new int[] {170, 90, 170, 70, 55}, new String[] {"傳票編號", "日期", "金額", "現況", "選取"}, 
				new String[] {"id", "date", "amount", "status", "selected"}, new boolean[] {false, false, false, false, true});
		listSL.setDateTextFieldColumn("date");
		listSL.setBigDecimalTextFieldColumn("amount");
		// Stores the checkbox state as Y or N in the selected field, which onPrint later compares
		// with "Y".
		listSL.setCheckBoxYNColumn("selected", "Y", "N");
		
		TableLayout t = new TableLayout(this, 600, 570, 5, 10);
		t.addTable(new int[] {80, 240, 130, 0}, new int[] {30, 30, 30});
		int row = 0;
		t.addCell(new JLabel("傳票編號"), 0, row, 1, 0);
		t.addCell(idTF, 1, row, 20, 0, 200, -1);
		t.addCell(searchB, 2, row, -1, 0, 115, -1);
		t.addCell(addB, 3, row, -1, 0, 115, -1);
		
		row++;
		t.addCell(new JLabel("帳戶編號"), 0, row, 1, 0);
		t.addCell(ac_idTF, 1, row, 20, 0, 200, -1);
		t.addCell(modifyB, 3, row, -1, 0, 115, -1);
		
		row++;
		t.addCell(new JLabel("日期"), 0, row, 1, 0);
		t.addCell(start_dateDT, 1, row, 20, 0);
		t.addCell(new JLabel("至"), 1, row, 115, 0);
		t.addCell(end_dateDT, 1, row, 140, 0);
		t.addCell(selectAllCB, 2, row, -1, 0);
		t.addCell(printB, 3, row, -1, 0, 115, -1);
		
		t.addYSpace(15);
		t.addTable(new int[] {0}, new int[] {425});
		t.addCell(listSL, 0, 0, -1, -1);
	}

	private void setEventHandler(){
		searchB.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent evt){
				onSearch(evt);
			}});
		addB.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent evt){
				onAdd(evt);
			}});
		modifyB.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent evt){
				onModify(evt);
			}});
		printB.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent evt){
				onPrint(evt);
			}});
		selectAllCB.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent evt){
				onSelectAll(evt);
			}});
		
	}
	
	/**
	 * Replaces the rows with a fresh search and clears the select-all box, so it does not show as
	 * checked over rows nobody has selected.
	 */
	public void onSearch(ActionEvent evt) {
		RecordList r = Voucher.search(idTF.getText(), ac_idTF.getText(), start_dateDT.getDate(), end_dateDT.getDate());
		listSL.refreshTable(r);
		selectAllCB.setSelected(false);
	}
	
	/**
	 * Passes -1 and false, where onModify passes the row's real ac_doc_seq and true.
	 */
	public void onAdd(ActionEvent evt) {
		new VoucherInfoDialog(this, -1, false);
	}

	private void onModify(ActionEvent evt){
		int selrow = listSL.getSelectedRow();
		// Does nothing when getSelectedRow returns -1.
		if(selrow != -1){
			final int ac_doc_seq = listSL.getTableData().getI("ac_doc_seq", selrow);
			new VoucherInfoDialog(this, ac_doc_seq, true);
		}
	}
	
	/**
	 * Collects ac_doc_seq from each row checked in the selected column, in table order; for
	 * example, checked rows 0 and 2 give a list of two values. With none checked, a message is
	 * shown and nothing is printed; the waiting dialog is disposed only after genFile returns.
	 */
	public void onPrint(ActionEvent evt) {
		ArrayList ac_doc_seqs = new ArrayList();
		for (int i = 0; i < listSL.getTableData().size(); i++) {
			if(listSL.getTableData().getS("selected", i).equals("Y")) {
				int ac_doc_seq = listSL.getTableData().getI("ac_doc_seq", i);
				ac_doc_seqs.add(new Integer(ac_doc_seq));
			}
		}
		if(! ac_doc_seqs.isEmpty()) {
			DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
			VoucherPrintout p = new VoucherPrintout(ac_doc_seqs);
			p.genFile();
			wait_dialog.dispose();
		}else{
			WinUtil.showMessage(this, "請在選取格內選取傳票");
		}
	}

	/**
	 * Sets selected on every row to match the box, then refreshes the table so the checkboxes show
	 * the change.
	 */
	public void onSelectAll(ActionEvent evt) {
		RecordList r = listSL.getTableData();
		for (int i = 0; i < r.size(); i++) {
			r.setS("selected", selectAllCB.isSelected()? SystemCode.YN__Y: SystemCode.YN__N , i);
		}
		listSL.refreshTable(r);	
	}
}
