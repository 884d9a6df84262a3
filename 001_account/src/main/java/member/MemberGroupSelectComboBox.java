/*
 * Combo box standing for a member's chosen groups, with two fixed entries: code "0" shows the
 * groups' combined name and code "1" opens MemberGroupSelectDialog. The dialog rewrites the
 * RecordList held here in place and then calls refreshSelection, so getSelGroups returns the
 * edited contents.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ui.ComboBoxNV;
import ui.DataDialog;

import util.RecordList;

/**
 * 選取會眾所屬群組類別
 */
public class MemberGroupSelectComboBox extends ComboBoxNV{
	private RecordList gGroups;
	
	/**
	 * 會眾追加時起始所選群組
	 */
	public MemberGroupSelectComboBox(){
		super(new RecordList(),"name","code","");
		RecordList r = new RecordList(
				new String[]{"member_group_seq"});
		// With no list given, the selection starts as the single root group.
		r.addItem(new Integer[]{new Integer(MemberGroup.ROOT_GROUP_SEQ)});
		init(r);
	}
	
	/**
	 * 會眾修改 及其他狀況
	 */
	public MemberGroupSelectComboBox(RecordList groups){
		super(new RecordList(),"name","code","");
		init(groups);		
	}
	
	private void init(RecordList groups){		
		hasNilItem(false);
		gGroups = groups;
		refreshSelection();		
		this.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSelect(evt);
			}
		});
	}
	
	public void refreshSelection(){
		RecordList r = new RecordList(new String[]{"name","code"});
		r.addItem(new String[]{MemberGroup.getOneNameStringOfGroups(gGroups),"0"});
		r.addItem(new String[]{"選取群組...","1"});	
		refreshItems(r);
		// Reselecting "0" after each rebuild leaves the group names on show rather than the prompt
		// entry.
		setItemSelected("0");		
	}
	
	public RecordList getSelGroups(){
		return gGroups;
	}
	
	private void onSelect(ActionEvent evt){
			
			//選取群組
		if(getSelectedStringValue().equals("1")){
			MemberGroupSelectDialog d= new MemberGroupSelectDialog(new DataDialog(),this,gGroups);
			d.setVisible(true);
		}
	}
}
