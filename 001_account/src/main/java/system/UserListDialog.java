/*
 * Lists every user and opens UserInfoDialog to add, modify or view, or copy one. After a save,
 * UserInfoDialog calls onSearch to reload the list. Copy passes an existing user_seq with isModify
 * false, so the new user starts from that user's data.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;
import util.RecordList;

public class UserListDialog extends DataDialog
{
private JButton addB;
private JButton modifyB;
private JButton copyB;

private ScrollList listSL;

private RecordList g_List;

public UserListDialog(JFrame frame)
	{
	super(frame,"使用者列表",false);
	g_List = User.search();
	setLayout();
	setEventHandler();
	setVisible(true);
	}

public void setLayout()
	{
	addB = new JButton("新增");
	modifyB = new JButton("修改/檢視");
	copyB = new JButton("複製");
	// Add and copy need userModify. Modify stays enabled because it also serves as view; saving is
	// blocked inside the dialog.
	addB.setEnabled(User.hasPrivilege("userModify"));
	copyB.setEnabled(User.hasPrivilege("userModify"));
	listSL = new ScrollList(560,410,g_List,
		new int[] {115,240,80,150},
		new String[] {"姓名(中)","姓名(英)","現況","最後登入時間",},
		new String[] {"name_chi","name_eng","status","last_login_time"}, 
		new boolean[4] );
	listSL.setDateTimeTextFieldColumn("last_login_time");
	
	TableLayout t = new TableLayout(this,600,570,5,10);
	t.addTable(new int[] {565},new int[] {30,30,30});
		t.addCell(addB,0,0,1,0,115,-1);
		t.addCell(modifyB,0,1,1,0,115,-1);
		t.addCell(copyB,0,2,1,0,115,-1);
	t.addYSpace(15);
	t.addTable(new int[] {0},new int[] {410});
		t.addCell(listSL,0,0,-1,-1);
	}

public void setEventHandler()
	{
	addB.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent evt){ onAdd(evt); } });
	modifyB.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent evt){ onModify(evt); } });
	copyB.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent evt){ onCopy(evt); } });
	}

public void onSearch(ActionEvent evt)
	{
	// Re-queries all users and replaces the table data, so later lookups by row use the fresh
	// list.
	g_List = User.search();
	listSL.refreshTable(g_List);
	}
	
public void onAdd(ActionEvent evt)
	{
	new UserInfoDialog(this,-1,false);
	}

public void onModify(ActionEvent evt)
	{
	int selrow = listSL.getSelectedRow();
	// With no row selected, the button does nothing.
	if (selrow != -1)
		{
		// user_seq is read from the row data even though it is not a displayed column.
		int user_seq = ArrayUtil.getInt("user_seq",selrow,listSL.getTableData());
		new UserInfoDialog(this,user_seq,true);
		}
	}

public void onCopy(ActionEvent evt)
	{
	int selrow = listSL.getSelectedRow();
	if (selrow != -1)
		{
		int user_seq = ArrayUtil.getInt("user_seq",selrow,listSL.getTableData());
		new UserInfoDialog(this,user_seq,false);
		}
	}

}
