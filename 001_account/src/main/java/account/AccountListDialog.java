/*
 * Lists accounts in a table filtered by id and name, and opens AccountInfoDialog to add an account
 * or to view and edit the selected one. Add and Modify are enabled by the accountModify and
 * accountRead privileges, and the info dialog calls back into onSearch after saving to reload the
 * table.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.User;

import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;

public class AccountListDialog extends DataDialog{

	//UI objects
	private JButton     searchB,addB,modifyB;
	private JTextField  idTF,nameTF;
	private ScrollList listSL;
	/**
	 * Runs as a field initializer before the constructor builds the table, so the list first shows
	 * a search with both filters empty.
	 */
	private ArrayList g_List=Account.search("","");

	//Constructor
	public AccountListDialog(JFrame frame){
		super(frame,"會計帳戶列表",false);
		setLayout();
		setEventHandler();
		setVisible(true);
	}

	private void setLayout(){
		idTF      = new JTextField();
		nameTF    = new JTextField();
		searchB   = new JButton("搜尋");
		addB      = new JButton("新增");
		modifyB   = new JButton("修改/檢視");

		addB.setEnabled(User.hasPrivilege("accountModify"));
		modifyB.setEnabled(User.hasPrivilege("accountRead"));

		listSL  = new ScrollList(560, 410,
								   g_List,
								   new int[]{80,210,60},
								   new String[]{"帳戶編號","帳戶名稱","帳戶類型"},
								   new String[]{"id","name","type"},
								   new boolean[3]);

		TableLayout t=new TableLayout(this,600,570,5,10);
		t.addTable(new int[]{80,370,0},new int[]{30,30,30});
		t.addCell(new JLabel("帳戶編號")        ,0,0,1,0);
		t.addCell(idTF                         ,1,0,20,0,200,-1);
		t.addCell(searchB                      ,2,0,-1,0,115,-1);

		t.addCell(new JLabel("帳戶名稱")        ,0,1,1,0);
		t.addCell(nameTF                       ,1,1,20,0,200,-1);
		t.addCell(addB                         ,2,1,-1,0,115,-1);

		t.addCell(modifyB                      ,2,2,-1,0,115,-1);

		t.addYSpace(15);
		t.addTable(new int[]{0},new int[]{425});
		t.addCell(listSL                     ,0,0,-1,-1);
	}
	private void setEventHandler(){
		searchB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onSearch(evt);}});
		addB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onAdd(evt);}});
		modifyB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onModify(evt);}});
	}
	//Control methods
	public void onSearch(ActionEvent evt){
		ArrayList v=Account.search(idTF.getText(),nameTF.getText());
		listSL.refreshTable(v);
	}
	public void onAdd(ActionEvent evt){
		// -1 with isUpdate false stands for an account not yet saved.
		new AccountInfoDialog(this,-1,false);
	}
	private void onModify(ActionEvent evt){
		int selrow,ac_seq;

		selrow=listSL.getSelectedRow();
		// Nothing opens when no row is selected; ac_seq is read from the table's current data, so
		// it follows the latest search.
		if(selrow!=-1){
			ac_seq=ArrayUtil.getInt("ac_seq",selrow,listSL.getTableData());
			new AccountInfoDialog(this,ac_seq,true);
		}
	}
}
