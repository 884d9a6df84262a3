/*
 * A non-modal-looking Swing dialog that lists one member's attendance. The constructor loads the
 * member's records with no type and no dates, builds the layout and shows itself. The search
 * button re-queries Attendance with the chosen activity type and date range and refreshes the same
 * table.
 */
package member;

import attendance.Attendance;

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

public class MemberAttendanceListDialog extends DataDialog {
  //Components
  private JButton searchB;
  //Data
  private ArrayList g_List;

  //Swing components
  private ScrollList listSL;
  private ComboBoxCN typeCN;
  private DateTextField start_dateDT;
  private DateTextField end_dateDT;
  //Attributes
  private int g_Member_seq = -1;
  
  public MemberAttendanceListDialog(DataDialog parent, int member_seq) { 
	  super(parent, "會眾出席記錄", false);
	  
	  g_Member_seq = member_seq;
	  // Passes an empty type and null dates, the same call onSearch makes when nothing is chosen.
	  g_List = Attendance.getMemberAttendance(g_Member_seq, "", null, null);
	  
	  setLayout();
	  setEventHandler();
	  setVisible(true);
  }
  
  public void setLayout() {
	  
	  typeCN = new ComboBoxCN( MasterCode.getCodes("ACTIVITY") );
	  start_dateDT = new DateTextField();
	  end_dateDT = new DateTextField();
	  searchB = new JButton("搜尋");
	  
	  // Widths, headers and record keys match by position, so all five arrays must stay the same
	  // length and order. The DATE column is shown with a date field.
	  listSL = new ScrollList(560,410,g_List,new int[]{90,225,90,55,55},new String[]{"類別", "名稱", "日期","開始時間", "出席時間"},new String[]{"TYPE","NAME","DATE","START_TIME","IN_TIME"},new boolean[]{false,false,false,false,false});
	  listSL.setDateTextFieldColumn("DATE");

	  TableLayout t = new TableLayout(this,600,570,5,10);
	  t.addTable(new int[]{80,375,0},new int[]{30,30,30});
	  
	  int row = 0;
	  // Loads the member only to show both names in the header label.
	  Member m = new Member(g_Member_seq);
	  
	  t.addCell(new JLabel("會眾"),0,row,1,0);
	  t.addCell(new JLabel(m.getName_chi()+" "+m.getName_eng()),1,row,20,0);
	  t.addCell(searchB,2,row,-1,0,115,-1);
	  
	  row++;
	  t.addCell(new JLabel("聚會類別"),0,row,1,0);
	  t.addCell(typeCN,1,row,20,0);
	  
	  row++;
	  t.addCell(new JLabel("聚會日期"),0,row,1,0);
	  t.addCell(start_dateDT,1,row,20,0);
	  t.addCell(new JLabel("至"),1,row,120,0);
	  t.addCell(end_dateDT,1,row,150,0);
	  
	  t.addYSpace(15);
	  t.addTable(new int[]{0},new int[]{400});
	  t.addCell(listSL,0,0,-1,-1);
	  
  }
 
  public void setEventHandler() {
	  searchB.addActionListener(new ActionListener() {
	  		public void actionPerformed(ActionEvent evt) { onSearch(evt); }
	  });
  }
  
  public void onSearch(ActionEvent evt) {
	  // getDate values that are null or unset are passed straight through, leaving Attendance to
	  // decide whether the date range applies.
	  ArrayList v = Attendance.getMemberAttendance(g_Member_seq, typeCN.getSelectedCode(), start_dateDT.getDate(), end_dateDT.getDate());
	  listSL.refreshTable(v);
  }
  
}
