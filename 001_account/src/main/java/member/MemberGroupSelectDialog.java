/*
 * Dual-list dialog for choosing a member's groups: all active groups are split on MEMBER_GROUP_SEQ
 * into a selected and an unselected list, and the >>> and <<< buttons move the highlighted row
 * between them. The constructor must load the active groups and keep the incoming list before
 * building the two lists, since both are derived from those fields. Confirming copies the selected
 * rows into the caller's list and has the parent combo box rebuild its label; cancelling leaves
 * that list untouched.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.RecordList;
import util.RecordListSet;
import util.Validation;

/**
 * 選取會眾群組對話盒
 */
public class MemberGroupSelectDialog extends DataDialog{
	
	private RecordList gResultGroups; /*選取後的結果群組*/
	/**
	 * Working lists shown in the two ScrollLists; only gSelGroups is passed back, in onConfirm.
	 */
	private RecordList gSelGroups;
	private RecordList gNonSelGroups;
	private RecordList gAllActiveGroups;
	private ScrollList selListSL;
	private ScrollList nonSelListSL;
	private JButton addB,delB,confirmB,cancelB;
	private MemberGroupSelectComboBox parentCB;
	
	/**
	 * 會眾修改時或有先前設定所屬群組
	 */
	public MemberGroupSelectDialog(
			DataDialog dialog,
			MemberGroupSelectComboBox parent,
			RecordList groups){
		super(dialog,"選取會眾群組",false);
		// Kept by reference: onConfirm clears and refills this very object, which is the combo
		// box's own list.
		gResultGroups = groups;
		gAllActiveGroups = MemberGroup.getAllActiveGroups();
		gSelGroups = getSelGroups();
		gNonSelGroups = getNonSelGroups();
		parentCB = parent;
		setLayout();
		setEventHandler();
		setVisible(true);
	}

	/**
	 * 畫面配置
	 */
	public void setLayout(){
		addB = new JButton(">>>");
		delB = new JButton("<<<");
		confirmB = new JButton("確定");
		cancelB = new JButton("取消");
		selListSL = new ScrollList(
				165,340,
				gSelGroups,
				new int[]{150},
				new String[]{"已選的群組"},
				new String[]{"name"},
				new boolean[1]);
		nonSelListSL = new ScrollList(
				165,340,
				gNonSelGroups,
				new int[]{150},
				new String[]{"未選的群組"},
				new String[]{"name"},
				new boolean[1]);
		TableLayout t = new TableLayout(this,480, 395,5,10);
		t.addTable(new int[]{200,70,200,0},
				new int[]{90,30,30,150,30,30});
		int row = 0;
		t.addCell(nonSelListSL,0,row,-1,-1);
		t.addCell(selListSL,2,row,-1,-1);
		row++;
		t.addCell(addB,1,row,-1,0,60,-1);
		row++;
		t.addCell(delB,1,row,-1,0,60,-1);
		row++;
		t.addCell(confirmB,1,row,-1,1,60,-1);
		row++;
		t.addCell(cancelB,1,row,-1,1,60,-1);
	}

	/**
	 * 事件登記
	 */
	public void setEventHandler(){
		addB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onAdd(evt);}});
		delB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onDel(evt);}});
		confirmB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onConfirm(evt);}});
		cancelB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onCancel(evt);}});
	}
	
	/**
	 * 會眾加入群組
	 */
	public void onAdd(ActionEvent evt){
		int selrow = nonSelListSL.getSelectedRow();
		if(selrow >= 0){
			// Read the key before removing the row, since the index no longer points at it
			// afterwards.
			int mg_seq = gNonSelGroups.getI(
					MemberGroupMember.MEMBER_GROUP_SEQ,selrow);
			gNonSelGroups.remove(selrow);
			nonSelListSL.refreshTable(gNonSelGroups);
			// Writing at row index size(), the row after the last one, puts the moved group at the
			// end; formatGroups then fills its name from the key.
			gSelGroups.setI(
					MemberGroupMember.MEMBER_GROUP_SEQ,
					mg_seq,
					gSelGroups.size());
			formatGroups(gSelGroups);
			selListSL.refreshTable(gSelGroups);
		}
	}
	
	/**
	 * 會眾脫離群組
	 */
	public void onDel(ActionEvent evt){
		int selrow = selListSL.getSelectedRow();
		if(selrow >= 0){
			int mg_seq = gSelGroups.getI(
					MemberGroupMember.MEMBER_GROUP_SEQ,selrow);
			gSelGroups.remove(selrow);
			selListSL.refreshTable(gSelGroups);
			gNonSelGroups.setI(
					MemberGroupMember.MEMBER_GROUP_SEQ,
					mg_seq,
					gNonSelGroups.size());	
			formatGroups(gNonSelGroups);
			sortGroups(gNonSelGroups);
			nonSelListSL.refreshTable(gNonSelGroups);				
		}
	}

	/**
	 * 確定
	 */
	public void onConfirm(ActionEvent evt){
		Validation validation = new Validation();
		// An empty selection fails validation and returns early, so the dialog stays open and the
		// result list keeps its old rows.
		validation.add(!gSelGroups.isEmpty(),"最少選取一個群組","RT");
		if(!validation.isValid()) return;
		// Clear and refill rather than reassign, because the combo box holds this same RecordList
		// object and would not see a new one.
		gResultGroups.clear();
		for(int i = 0; i < gSelGroups.size(); i++)
			gResultGroups.add(gSelGroups.get(i));
		
		// Refresh only after copying so the combo box label is built from the new groups.
		parentCB.refreshSelection();
		dispose();
	}

	/**
	 * 取消
	 */
	private void onCancel(ActionEvent evt){
		dispose();
	}

	/**
	 * 會眾目前已選取的群組
	 */
	private RecordList getSelGroups(){
		RecordListSet s = new RecordListSet(
				gAllActiveGroups,
				gResultGroups,
				new String[]{MemberGroupMember.MEMBER_GROUP_SEQ});
		RecordList r = s.getIntersectOfLeft();
		formatGroups(r);
		sortGroups(r);		
		return r;
	}
		
	/**
	 * 會眾目前未選取的群組
	 */
	private RecordList getNonSelGroups(){
		RecordListSet s = new RecordListSet(
				gAllActiveGroups,
				gResultGroups,
				new String[]{MemberGroupMember.MEMBER_GROUP_SEQ});
		RecordList r =  s.getLeftOnly();
		formatGroups(r);
		sortGroups(r);
		return r;
	}

	/*依群組中的群組編號在欄位name帶入群組名稱*/
	private void formatGroups(RecordList r){
		// Looks up each row's name from MEMBER_GROUP_SEQ; needed after every move as well as at
		// load, since a moved row is written with only its key.
		for(int i = 0; i < r.size(); i++){
			r.setCurrentRow(i);
			r.setS("name", 
					MemberGroup.getName(
							r.getI(MemberGroupMember.MEMBER_GROUP_SEQ)));					
		}
	}
	
	/*目前不做任何排序*/
	private void sortGroups(RecordList r){
	}
	
}
