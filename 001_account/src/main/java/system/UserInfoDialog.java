/*
 * Dialog for adding, copying or editing a user: it picks a member, a status, a password and a grid
 * of privileges per member group. The constructor loads the user, that user's privilege items and
 * every privilege base before building the layout, because the grid's size and initial marks come
 * from them. Grid rows come from TableObj, which holds one RowObj per active member group, and the
 * order of gUPBases fixes the column order everywhere. onSave validates the marked cells, sends
 * them to User.update or User.insert, then reloads the parent UserListDialog.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import member.Member;
import member.MemberGroup;
import member.MemberGroupMember;

import ui.AutoComboBoxNV;
import ui.ComboBoxCN;
import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.RecordList;
import util.Validation;
import util.WinUtil;

public class UserInfoDialog extends DataDialog
{
private AutoComboBoxNV memberNV;
private ComboBoxCN statusCN;
private JTextField passwordTF;
private ScrollList itemSL;

private RecordList gItems;
JButton saveB, cancelB;
private boolean gIsModify;
private User gUser;
private TableObj gTableObj;
private RecordList gUPBases;
public UserInfoDialog(DataDialog f, int user_seq, boolean isModify)
	{
	super(f,"修改使用者",false);
	if (!isModify)
		setTitle("新增使用者");
	gUser = new User(user_seq);
	// gItems must be set before setEditLayout, because each RowObj reads it. When copying, it
	// holds the source user's privileges, so the grid starts pre-marked.
	gItems = new UserPrivilege(user_seq).getItems();
	// Every array and column count below is sized from this list, so it must be loaded first.
	gUPBases = UserPrivilegeBase.getAllPrivileges();
	gIsModify = isModify;
	setEditLayout();
	setEventHandler();
	setVisible(true);
	}

void setEditLayout()
	{
	passwordTF = new JTextField("");
	statusCN = new ComboBoxCN(SystemCode.getStatus(),gUser.getStatus());
	statusCN.hasNilItem(false);
	// The combo starts on gUser's member. In add mode that is whatever the constructor's user_seq
	// loaded; in copy mode it is the copied user's member.
	memberNV = new AutoComboBoxNV(MemberGroupMember.getActiveMembersInGroup(MemberGroup.ROOT_GROUP_SEQ,-1), "list_item", "member_seq", gUser.getMember_seq());
	// In modify mode the member is locked, and onSave updates with gUser.getMember_seq() rather
	// than the combo value.
	if (gIsModify)
		memberNV.setEnabled(false);
	else
		statusCN.setSelectedCode(SystemCode.STATUS__A);
	saveB = new JButton("確定");
	cancelB = new JButton("取消");
	// Saving needs the userModify privilege, and it is always blocked for the admin user, even for
	// holders of that privilege.
	saveB.setEnabled(User.hasPrivilege("userModify"));
	if (gUser.getUser_seq() == User.ADMIN_USER_SEQ)
		saveB.setEnabled(false);
	TableLayout t = new TableLayout(this,700,590,5,10);
	t.addTable(new int[] {80,350,100,0},new int[] {30,30});
		t.addCell(new JLabel("姓名(中)"),0,0,1,0);
		t.addCell(memberNV,1,0,20,0);
		t.addCell(new JLabel("現況"),2,0,1,0);
		t.addCell(statusCN,3,0,20,0);
		t.addCell(new JLabel("密碼"),0,1,1,0);
		t.addCell(passwordTF,1,1,20,0,250,-1);

	// Slot 0 is the read-only group-name column and slots 1 to n are privileges. For example, 3
	// privilege bases give 4 columns.
	String[] field_names = new String[gUPBases.size()+1];
	String[] field_keys = new String[gUPBases.size()+1];
	int[] field_sizes = new int[gUPBases.size()+1];
	boolean[] field_edits = new boolean[gUPBases.size()+1];
	field_names[0] = "會眾群組";
	field_keys[0] = "member_group_name";
	field_sizes[0] = 150;
	field_edits[0] = false;
	for (int i=0; i<gUPBases.size(); i++)
		{
		gUPBases.setCurrentRow(i);
		String hasMG = gUPBases.getS("has_member_group");
		// A trailing "#" flags privileges that allow per-group choice, which matches the legend
		// added below. The name is verticalized so it fits the 20-pixel column.
		field_names[i+1] = verticalize(gUPBases.getS("name")+(hasMG.equals("Y") ? "#" : ""));
		field_keys[i+1] = gUPBases.getS("privilege");
		field_sizes[i+1] = 20;
		field_edits[i+1] = true;
		}

	gTableObj = new TableObj(gItems);
	itemSL = new ScrollList(660,395,gTableObj.getTableList(),field_sizes,field_names,field_keys,field_edits);
	itemSL.setHorizontalScroll();
	// Each privilege column is shown as a checkbox. getSelectedData treats only "Y" as granted.
	for (int i=0; i<gUPBases.size(); i++)
		itemSL.setCheckBoxYNColumn(field_keys[i+1],"Y","N");
	t.addYSpace(15);
	t.addTable(new int[] {570},new int[] {415});
		t.addCell(itemSL,0,0,-1,-1);
	t.addYSpace(15);
	t.addTable(new int[] {550,65,0},new int[] {30});
		t.addCell(new JLabel("# 這些權限可以選擇個別的會眾群組"),0,0,10,0);
		t.addCell(saveB,1,0,-1,0);
		t.addCell(cancelB,2,0,-1,0);
	}

/**
 * Puts each character on its own line, e.g. "ab" becomes "a\nb\n". An empty string gives "".
 */
private String verticalize(String s)
	{
	StringBuffer sb = new StringBuffer();
	for (int i=0; i<s.length(); i++)
		{
		sb.append(s.charAt(i));
		sb.append("\n");
		}
	return sb.toString();
	}

public void setEventHandler()
	{
	memberNV.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) { onChangeMember(evt); } });
	saveB.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) { onSave(evt); } });
	cancelB.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) { onCancel(evt); } });
	}

/**
 * If the chosen member already has a personal password, the field is disabled with a notice.
 * onSave then sends "" because it only reads enabled fields.
 */
private void onChangeMember(ActionEvent evt)
	{
	int member_seq = memberNV.getSelectedIntValue();
	Member m = new Member(member_seq);
	if (m.getPassword().equals(""))
		{
		passwordTF.setText("");
		passwordTF.setEnabled(true);
		}
	else
		{
		passwordTF.setText("此會眾已在會眾資料內設定個人密碼");
		passwordTF.setEnabled(false);
		}
	}
/**
 * Validation: a new user's member must not already be a user. For each privilege without
 * member-group support, any marks must be exactly one row, the root group. For example, marking it
 * on root and one child gives size 2 and fails.
 */
public void onSave(ActionEvent evt)
	{
	int member_seq = memberNV.getSelectedIntValue();
	RecordList privileges = gTableObj.getSelectedData();

	Validation validation = new Validation();
	if (!gIsModify)
		validation.add(!User.exist(member_seq), "此會眾已是使用者,請選另一位會眾", "RT");
	for (int i=0; i<gUPBases.size(); i++)
		{
		gUPBases.setCurrentRow(i);
		if (gUPBases.getS("has_member_group").equals("N"))	//privilege without member_group_seq
			{
			RecordList items = 	privileges.getGroupItems(UserPrivilege.PRIVILEGE, gUPBases.getS("privilege"));
			if (items.size() != 0)
				{
				validation.add(items.size() == 1 && items.getI(UserPrivilege.MEMBER_GROUP_SEQ, 0) == MemberGroup.ROOT_GROUP_SEQ,
						"["+gUPBases.getS("name")+"] 只可選擇最頂層的會眾群組","RT");
				}
			}
		}
	
	// Nothing is saved or closed when any check fails.
	if (!validation.isValid())
		return;
	
	// The waiting dialog is disposed on both the failure and the success path.
	DataDialog wait_dialog = WinUtil.getWaitingDialog(this,"資料處理中, 請等候...",0.5);
	int user_seq;
	if (gIsModify)
		user_seq = User.update(
			gUser.getUser_seq(),
			gUser.getMember_seq(),
			statusCN.getSelectedCode(),
			passwordTF.isEnabled() ? passwordTF.getText() : "",
			gTableObj.getSelectedData());
	else
		user_seq = User.insert(
			memberNV.getSelectedIntValue(),
			statusCN.getSelectedCode(),
			passwordTF.isEnabled() ? passwordTF.getText() : "",
			gTableObj.getSelectedData());
	// A result of -1 means the store failed; the dialog stays open for another try.
	if (user_seq == -1) {
		wait_dialog.dispose();
		WinUtil.showMessage(this, "資料儲存失敗");
		return;
	}
	((UserListDialog)getParent()).onSearch(null);
	wait_dialog.dispose();
	dispose();
	}

public void onCancel(ActionEvent evt)
	{
	dispose();
	}

/**
 * One grid row per member group. gData holds a flag for each privilege in gUPBases order, then
 * mg_seq, then the group name, which matches TableObj's colKeys.
 */
private class RowObj
	{
	private int gMgSeq;
	private Object[] gData;	//store data for each row
	
	RowObj(int mg_seq)	//initialize gData
		{
		gData = new Object[gUPBases.size()+2];	//hidden column for mg_seq, for easier traversing
		gMgSeq = mg_seq;
		for (int i=0; i<gUPBases.size(); i++)
			{
			// A cell is "Y" when gItems has a record with this group and privilege, and "R"
			// otherwise.
			if (gItems.indexOf(new String[] {
								UserPrivilege.MEMBER_GROUP_SEQ,UserPrivilege.PRIVILEGE
								},new Object[] { 
								new Integer(mg_seq),gUPBases.getS("privilege",i)}
								) != -1)
				gData[i] = "Y";	//already has privilege
			else
				gData[i] = "R";

			}
		gData[gUPBases.size()] = new Integer(mg_seq);
		gData[gUPBases.size()+1] = MemberGroup.getName(mg_seq);
		}
	
	public int getMgSeq() { return gMgSeq; }
	public Object[] getArray() { return gData; }
	
	} //RowObj

/** TableObj maintain TableModel, passed into ScrollList to save data
 * gRows: MemberGroups; 
 * each RowObj: one MemberGroup row, columns as privileges
 * [isOn(Y/R) for each privilege][mg_seq][member_group_name]
 */
private class TableObj
	{
	private RowObj[] gRows;
	private RecordList gTableList;	//data of all RowObj
	
	/**
	 * Builds one RowObj per active group and a RecordList whose keys line up index for index with
	 * each row's array.
	 */
	TableObj(RecordList privileges)
		{
		RecordList allMemberGroups = MemberGroup.getAllActiveGroups();
		gRows = new RowObj[allMemberGroups.size()];
		
		for (int i=0; i<allMemberGroups.size(); i++)	//set RowObj for each row
			{
			int mg_seq = allMemberGroups.getI(UserPrivilege.MEMBER_GROUP_SEQ,i);
			gRows[i] = new RowObj(mg_seq);
			}
		String[] colKeys = new String[gUPBases.size()+2];
		for (int i=0; i<gUPBases.size(); i++)	//each privilege
			colKeys[i] = gUPBases.getS("privilege",i);
		colKeys[gUPBases.size()] = UserPrivilege.MEMBER_GROUP_SEQ;
		colKeys[gUPBases.size()+1] = "member_group_name";
		gTableList = new RecordList(colKeys);
		
		for (int i=0; i< gRows.length; i++)	//save all RowObj to gTableList
			gTableList.addItem(gRows[i].getArray());
		}
		
	public RecordList getTableList() { return gTableList; }
	/**
	 * Each record gets user_privilege_seq -1 and gUser's seq. For example, 2 groups with 2 "Y"
	 * cells in total give 2 records.
	 */
	public RecordList getSelectedData()
		{//collect every cell marked "Y" as a privilege record
		RecordList r = new RecordList(new String[] {
				UserPrivilege.USER_PRIVILEGE_SEQ,UserPrivilege.USER_SEQ,
				UserPrivilege.MEMBER_GROUP_SEQ,UserPrivilege.PRIVILEGE
				});
		for (int i=0; i<gTableList.size(); i++)
			{
			gTableList.setCurrentRow(i);
			for (int j=0; j<gUPBases.size(); j++)
				if (gTableList.getS(gUPBases.getS("privilege",j)).equals("Y"))
					r.addItem( new Object[] {
						new Integer(-1),
						new Integer(gUser.getUser_seq()),
						gTableList.getInteger(UserPrivilege.MEMBER_GROUP_SEQ),
						gUPBases.getS("privilege",j) });
			}
		return r;
		}
		
	} //TableObj
}
