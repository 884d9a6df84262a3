/*
 * Shows activities in a table, lets the user filter them by name, type code and date range, and
 * opens other dialogs for the selected row. The table is first filled by an unfiltered search run
 * as a field initializer. Building the components in setLayout must come before setEventHandler,
 * which attaches listeners to those buttons. Each row action reads the ACTIVITY_SEQ key of the
 * selected table row and does nothing when no row is selected. Buttons that change data need the
 * activityModify privilege, and the viewing buttons need activityRead.
 */
package attendance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.MasterCode;
import system.User;

import ui.ComboBoxCN;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;

public class ActivityListDialog extends DataDialog{
	private JButton searchB;
	private JButton addB;
	private JButton modifyB;
	private JButton importB;
	private JButton sumB;
	private JButton copyB;
	private JTextField activity_idTF;
	private JTextField nameTF;
	private ComboBoxCN typeCN;
	private DateTextField start_dateDT;
	private DateTextField end_dateDT;
	private ScrollList listSL;
	/**
	 * Empty name and type with null dates gives the search's unfiltered result. Field initializers
	 * run after the superclass constructor but before setLayout, so the list already exists when
	 * the table is built.
	 */
	private ArrayList g_List=Activity.search("","",null,null);
	
	public ActivityListDialog(JFrame frame){
		super(frame,"聚會列表",false);
		setLayout();
		setEventHandler();
		setVisible(true);
	}
	public void setLayout(){
		nameTF=new JTextField();
		typeCN=new ComboBoxCN(MasterCode.getCodes("ACTIVITY"));
		start_dateDT=new DateTextField();
		end_dateDT=new DateTextField();
		searchB=new JButton("搜尋");
		addB=new JButton("新增");
		modifyB=new JButton("修改/檢視");
		importB=new JButton("匯入出席記錄");
		sumB=new JButton("出席記錄列表");
		copyB=new JButton("複製");
		// The search button is never disabled, so any user can filter the table; only the other
		// five buttons depend on these two privileges.
		boolean canModify=User.hasPrivilege("activityModify");
		boolean canRead=User.hasPrivilege("activityRead");
		addB.setEnabled(canModify);
		modifyB.setEnabled(canRead);
		importB.setEnabled(canModify);
		sumB.setEnabled(canRead);
		copyB.setEnabled(canModify);
		// The widths, headers and keys arrays line up by index, six entries each; new boolean[6]
		// supplies six false flags, one per column.
		listSL=new ScrollList(
				560,
				410,
				g_List,
				new int[]{110,170,85,60,75,60},
				new String[]{"類別","名稱","日期","開始時間","地點","現況"},
				new String[]{"type","name","date","start_time","venue","status"},
				new boolean[6]
				);
		// The date column gets date rendering and start_time gets time rendering, with no extra
		// argument for the time column.
		listSL.setDateTextFieldColumn("date");
		listSL.setTimeTextFieldColumn("start_time", null);
		TableLayout t=new TableLayout(this,600,570,5,10);
		t.addTable(new int[]{80,250,130,0},new int[]{30,30,30});
		t.addCell(new JLabel("聚會類別"),0,0,1,0);
		t.addCell(typeCN,1,0,20,0);
		t.addCell(searchB,2,0,-1,0,115,-1);
		t.addCell(addB,3,0,-1,0,115,-1);
		t.addCell(new JLabel("聚會名稱"),0,1,1,0);
		t.addCell(nameTF,1,1,20,0,150,-1);
		t.addCell(importB,2,1,-1,0,115,-1);
		t.addCell(modifyB,3,1,-1,0,115,-1);
		t.addCell(new JLabel("聚會日期"),0,2,1,0);
		t.addCell(start_dateDT,1,2,20,0);
		t.addCell(new JLabel("至"),1,2,115,0);
		t.addCell(end_dateDT,1,2,140,0);
		t.addCell(sumB,2,2,-1,0,115,-1);
		t.addCell(copyB,3,2,-1,0,115,-1);
		t.addYSpace(15);
		t.addTable(new int[]{0},new int[]{400});
		t.addCell(listSL,0,0,-1,-1);
	}
	public void setEventHandler(){
		searchB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onSearch(evt);
			}
		});
		addB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onAdd(evt);
			}
		});
		modifyB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onModify(evt);
			}
		});
		copyB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onCopy(evt);
			}
		});
		importB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onImport(evt);
			}
		});
		sumB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onShowAttendanceList(evt);
			}
		});
	}
	/**
	 * The results replace what the table shows, but g_List still holds the initial unfiltered
	 * list.
	 */
	public void onSearch(ActionEvent evt){
		ArrayList results=Activity.search(nameTF.getText(),
				typeCN.getSelectedCode(),
				start_dateDT.getDate(),
				end_dateDT.getDate()
		);
		listSL.refreshTable(results);
	}
	public void onAdd(ActionEvent evt){
		ActivityInfoDialog d=new ActivityInfoDialog(this);
	}
	public void onModify(ActionEvent evt){
		// -1 means no row is selected, so the button silently does nothing.
		int selrow=listSL.getSelectedRow();
		if (selrow!=-1){
			// ACTIVITY_SEQ is read from the row data even though it is not one of the six
			// displayed columns.
			int activity_seq=ArrayUtil.getInt("ACTIVITY_SEQ",selrow,listSL.getTableData());
			// Modify and copy differ only in this flag: true here, false in onCopy, with the same
			// sequence value.
			ActivityInfoDialog d=new ActivityInfoDialog(this,activity_seq,true);
		}
	}
	public void onCopy(ActionEvent evt){
		int selrow=listSL.getSelectedRow();
		if (selrow!=-1){
			int activity_seq=ArrayUtil.getInt("ACTIVITY_SEQ",selrow,listSL.getTableData());
			ActivityInfoDialog d=new ActivityInfoDialog(this,activity_seq,false);
		}
	}
	public void onImport(ActionEvent evt){
		int selrow=listSL.getSelectedRow();
		if (selrow!=-1){
			int activity_seq=ArrayUtil.getInt("ACTIVITY_SEQ",selrow,listSL.getTableData());
			AttendanceImportDialog d=new AttendanceImportDialog(this,activity_seq);
		}
	}
	public void onShowAttendanceList(ActionEvent evt){
		int selrow=listSL.getSelectedRow();
		if (selrow!=-1){
			int activity_seq=ArrayUtil.getInt("ACTIVITY_SEQ",selrow,listSL.getTableData());
			AttendanceListDialog d=new AttendanceListDialog(this,activity_seq);
		}
	}
}
