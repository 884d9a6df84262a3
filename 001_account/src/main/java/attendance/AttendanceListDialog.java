/*
 * Shows one activity's details in a dialog, with its attendance rows and per-group extra
 * headcounts in two editable tables, and writes both back or wipes them. The constructor loads the
 * activity, the attendance list and the group list, then builds the layout and wires the buttons.
 * The same g_Items and g_Amgs objects handed to the tables are later read by onSave and passed to
 * Attendance.update. Reordering rows, saving and deleting each start from one button.
 */
package attendance;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import system.MasterCode;

import ui.AutoComboBoxNV;
import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.RecordList;
import util.WinUtil;

import venue.Venue;

public class AttendanceListDialog extends DataDialog
{
	/**
	 * Stays -1 until the constructor stores the activity key, which every load, save and delete
	 * call uses.
	 */
	private int g_Activity_seq = -1;
	private Activity g_Activity;
	
	private ScrollList itemSL;
	private RecordList g_Items;
	private ui.ScrollList2 groupSL;
	private RecordList g_Amgs;
	private AutoComboBoxNV memberNV;
	
	private javax.swing.JButton exitB, saveB, deleteB, rearrangeB;
	
	public AttendanceListDialog(DataDialog parent, int activity_seq)
	{
		super(parent, "出席記錄列表", false);
		
		// The fields must be filled before setLayout, which reads g_Activity and g_Items to build
		// labels and tables. setEventHandler must come after setLayout, because the buttons it
		// wires are created there.
		g_Activity_seq = activity_seq;
		g_Activity = new Activity(activity_seq);
		g_Items = Attendance.getAttendanceList(g_Activity_seq);
		g_Amgs = (new ActivityMemberGroup(g_Activity_seq)).getItems();
		
		setLayout();
		setEventHandler();
		setVisible(true);
	}
	
	public void setLayout()
	{
		exitB = new javax.swing.JButton("離開");
		saveB = new javax.swing.JButton("儲存修改");
		deleteB = new javax.swing.JButton("清除所有記錄");
		rearrangeB = new javax.swing.JButton("置放最前");
		
		// Only the result of copy() is sorted for the member picker, so the row order the table
		// shows from g_Items is not changed by this sort.
		RecordList list_item = g_Items.copy();
		list_item.sort("list_item");
		
		// The picker shows the list_item text and carries member_seq as its value. onChangeMember
		// reads the selection back by index.
		memberNV = new AutoComboBoxNV(list_item, "list_item", "member_seq", -1);
		
    	TableLayout t = new TableLayout(this, 600, 570, 5, 10);
    	
    		t.addTable(new int[]{80, 120, 100, 100, 0}, new int[]{15, 15, 15, 15});
    		
    			t.addCell(new javax.swing.JLabel(""), 0, 0, 1, 0);
    			t.addCell(new javax.swing.JLabel(""), 1, 0, 20, 0, 100, -1);
    			t.addCell(deleteB, 4, 0, 1, 15, 100, -1);
    			
    			t.addCell(new javax.swing.JLabel("聚會類別:"), 0, 1, 1, 0);
    			t.addCell(new javax.swing.JLabel(MasterCode.getName(g_Activity.getType())), 1, 1, 20, 0);
    			
    			t.addCell(new javax.swing.JLabel("聚會名稱:"), 0, 2, 1, 0);
    			t.addCell(new javax.swing.JLabel(g_Activity.getName()), 1, 2, 20, 0, 140, -1);
    			t.addCell(new javax.swing.JLabel("地點:"), 2, 2, 1, 0);
    			t.addCell(new javax.swing.JLabel(new Venue(g_Activity.getVenue_seq()).getName()), 3, 2, 20, 0, 140, -1);
    			
    			t.addCell(new javax.swing.JLabel("日期:"), 0, 3, 1, 0);
    			t.addCell(new javax.swing.JLabel(util.TimeUtil.getStringByDate(g_Activity.getDate())), 1, 3, 20, 0);
    			t.addCell(new javax.swing.JLabel("講員:"), 2, 3, 1, 0);
    			t.addCell(new javax.swing.JLabel(g_Activity.getLecturer()), 3, 3, 20, 0, 140, -1);
    			t.addCell(saveB, 4, 3, 1, 20, 80, -1);
    			
    		t.addTable(new int[]{80, 50, 100, 50, 100, 0}, new int[]{15, 15});
    		
    			t.addCell(new javax.swing.JLabel("聚會開始時間:"), 0, 0, 1, 0);
    			t.addCell(new javax.swing.JLabel(util.TimeUtil.getStringByTime(g_Activity.getStart_time())), 1, 0, 20, 0);
    			
    			t.addCell(new javax.swing.JLabel("聚會結束時間:"), 2, 0, 1, 0);
    			t.addCell(new javax.swing.JLabel(util.TimeUtil.getStringByTime(g_Activity.getEnd_time())), 3, 0, 20, 0);
    			
    			t.addCell(new javax.swing.JLabel("遲到時間:"), 4, 0, 1, 0);
    			t.addCell(new javax.swing.JLabel(util.TimeUtil.getStringByTime(g_Activity.getLate_time())), 5, 0, 20, 0);
    			
    			t.addCell(new javax.swing.JLabel("開始點到時間:"), 0, 1, 1, 0);
    			t.addCell(new javax.swing.JLabel(util.TimeUtil.getStringByTime(g_Activity.getStart_record_time())), 1, 1, 20, 0);
    			
    			t.addCell(new javax.swing.JLabel("結束點到時間:"), 2, 1, 1, 0);
    			t.addCell(new javax.swing.JLabel(util.TimeUtil.getStringByTime(g_Activity.getEnd_record_time())), 3, 1, 20, 0);
    			
    		t.addTable(new int[]{80, 0}, new int[]{15});
    		
    			t.addCell(new javax.swing.JLabel("備註:"), 0, 0, 1, 0);
    			t.addCell(new javax.swing.JLabel(g_Activity.getRemark()), 1, 0, 20, 0, 360, -1);
    			
    		// The totals are counted once, while the dialog is built. Edits made in the table
    		// later do not change these labels. Example: with a late time of 19:30, a row at 19:45
    		// marked N adds one to each total, but marked Y it adds only to attendance.
    		int total_attendance=0, total_late=0;
    		
    		for (int i = 0; i < g_Items.size(); i ++)
    		{
    			java.sql.Timestamp in_time = g_Items.getT(Attendance.IN_TIME, i);
    			
    			if (in_time != null)
    			{
    				total_attendance += 1;
    				
    				// As in the attendance report, only arrival after the late time counts as late,
    				// and an exempt member is not late. Rows with no in_time are skipped, so they
    				// count neither as attended nor as late.
    				if (in_time.after(g_Activity.getLate_time()) && !g_Items.getS(Attendance.EXEMPT, i).equals("Y"))
    				{
    					total_late += 1;
    				}
    			}
    		}
    		
    		t.addTable(new int[]{80, 100, 80, 100, 0}, new int[]{25, 25});
    		
    			t.addCell(new javax.swing.JLabel("出席人數:"), 0, 0, 1, 0);
    			t.addCell(new javax.swing.JLabel((new Integer(total_attendance).toString())), 1, 0, 20, 0, 360, -1);
    			
    			t.addCell(new javax.swing.JLabel("遲到人數:"), 2, 0, 1, 0);
    			t.addCell(new javax.swing.JLabel((new Integer(total_late).toString())), 3, 0, 20, 0, 360, -1);
    			
    			t.addCell(exitB, 4, 0, 1, 0, 80, -1);
    			
    			t.addCell(new javax.swing.JLabel("會眾:"), 0, 1, 1, 0);
    			t.addCell(memberNV, 1, 1, 20, 0, 275, -1);
    			
    			t.addCell(rearrangeB, 3, 1, 130, 0);
    			
    		// These arrays run in parallel, five entries each, so a column added to one must be
    		// added to all. Member id and name stay read-only.
    		int[] itemColWidths = new int[]{125, 80, 70, 45, 235};
    		String[] itemTitles = new String[]{"會眾編號", "姓名(中文)", "出席時間", "豁免", "備註"};
    		String[] itemFields = new String[]{"member_id", "name_chi", "in_time", "exempt", "remark"};
    		boolean itemEditable[] = new boolean[]{false, false, true, true, true};
    		
    		itemSL = new ScrollList(560, 230, g_Items, itemColWidths, itemTitles, itemFields, itemEditable);
    		itemSL.setEditing_mode(true);
    		// In-time cells are edited as times on the activity's date.
    		itemSL.setTimeTextFieldColumn(Attendance.IN_TIME, g_Activity.getDate());
    		// The exempt column is stored as "Y" or "N" behind a checkbox.
    		itemSL.setCheckBoxYNColumn(Attendance.EXEMPT, "Y", "N");
    		
    		t.addYSpace(10);
    		
    		t.addTable(new int[]{0}, new int[]{230});
    		
    			t.addCell(itemSL, 0, 0, -1, -1);
    			
    		int[] groupColWidths = new int[]{275, 80};
    		String[] groupTitles = new String[]{"會眾群組", "額外出席人次"};
    		String[] groupFields = new String[]{"name", ActivityMemberGroup.HEADCOUNT};
    		boolean[] groupEditable = new boolean[]{false, true}; 
    		
    		groupSL = new ui.ScrollList2(560, 100, g_Amgs, groupColWidths, groupTitles, groupFields, groupEditable);
    		groupSL.setEditing_mode(true);
    		// Headcount cells take integers only. onSave still checks each value before anything
    		// is written.
    		groupSL.setIntegerTextFieldColumn(ActivityMemberGroup.HEADCOUNT);
    		
    		t.addYSpace(10);
    		
    		t.addTable(new int[]{0}, new int[]{100});
    		
    			t.addCell(groupSL, 0, 0, -1, -1);
	}
	
	public void setEventHandler()
	{
		rearrangeB.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onChangeMember(evt);
			}
		});
		
		saveB.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onSave(evt);
			}
		});
		
		deleteB.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onDelete(evt);
			}
		});
		
		exitB.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onExit(evt);
			}
		});
	}
	
	/**
	 * Moves every row whose MEMBER_SEQ equals the picked member to the top of the table. Removing
	 * row i and inserting it at 0 shifts the rows before it down by one, so the next index still
	 * points at the next unchecked row. Example: [A, B, C] with C picked becomes [C, A, B].
	 */
	private void onChangeMember(java.awt.event.ActionEvent evt)
	{
		ArrayList members = memberNV.getItems();
		
		// The picked member's key is read by the picker's selected index from the picker's own
		// item list, not from g_Items.
		int member_seq = util.ArrayUtil.getInt("MEMBER_SEQ", memberNV.getSelectedIndex(), members);
		
		for (int i = 0; i < g_Items.size(); i ++)
		{
			int seq = util.ArrayUtil.getInt("MEMBER_SEQ", i, g_Items);
			
			if (seq == member_seq)
			{
				HashMap h = (HashMap)g_Items.get(i);
				
				g_Items.remove(i);
				
				g_Items.add(0, h);
				
				itemSL.fireDataChanged();
			}
		}
	}
	
	public void onExit(java.awt.event.ActionEvent evt)
	{
		dispose();
	}
	
	/**
	 * Checks every row and group first and collects all failures in one Validation. Only when all
	 * pass are both lists written. Otherwise the method returns and the dialog stays open with the
	 * edits kept.
	 */
	public void onSave(java.awt.event.ActionEvent evt)
	{
		util.Validation validation = new util.Validation();
		
		// 驗證資料項目
		
		for (int i = 0; i < g_Items.size(); i ++)
		{
			g_Items.setCurrentRow(i);
			
			String member_id = g_Items.getS("member_id");
			Timestamp in_time = g_Items.getT("in_time");
			String exempt = g_Items.getS("exempt");
			String remark = g_Items.getS("remark");
			
			// 驗證一
			
			if (exempt.equals("Y"))
			{
				if (remark.equals(""))
				{
					validation.add(false, "豁免"+member_id+"必須填寫備註", "RT");
				}
			}
			
			// 驗證二
			
			if (in_time == null)
			{
				continue;
			}
			
			// 驗證三
			
			if (exempt.equals("Y"))
			{
				// An exempt arrival must be strictly after the late time. An arrival exactly at
				// the late time is rejected.
				if (!in_time.after(g_Activity.getLate_time()))
				{
					validation.add(false, "豁免"+member_id+"的時間必須後於遲到時間", "RT");
				}
			}
			
			// 驗證四
			
			if (in_time.after(g_Activity.getEnd_record_time()))
			{
				validation.add(false, member_id+"的出席時間不可後於結束點到時間", "RT");
			}
		}
		
		// 驗證群組項目
		
		for (int i = 0; i < g_Amgs.size(); i ++)
		{
			// Each group's headcount is checked against the flag string given here. The group name
			// is put into the message.
			validation.add(g_Amgs.getI(ActivityMemberGroup.HEADCOUNT, i), g_Amgs.getS("name", i)+"的額外出席人次必須是正整數", "R,I,GEZ");
		}
		
		if (!validation.isValid())
		{
			return;
		}
		
		// The waiting dialog stays up while Attendance.update runs and is closed afterwards. Then
		// this dialog closes too.
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
		
		Attendance.update(g_Activity_seq, g_Items, g_Amgs);
		
		wait_dialog.dispose();
		
		dispose();
	}
	
	public void onDelete(java.awt.event.ActionEvent evt)
	{
		// Nothing is removed unless the user confirms.
		if (!WinUtil.getConfirm(this, "警告: 清除了的記錄將無法復原, 是否確定執行?"))
		{
			return;
		}
		
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
		
		// Both attendance rows and group headcounts for this activity are cleared, with null
		// passed as the second argument to each call. The dialog then closes without reloading.
		Attendance.delete(g_Activity_seq, null);
		
		Attendance.deleteHeadCount(g_Activity_seq, null);
		
		wait_dialog.dispose();
		
		dispose();
	}
}
