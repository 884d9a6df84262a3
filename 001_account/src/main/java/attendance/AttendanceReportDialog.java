/*
 * Swing dialog that collects an activity type, a date range, member groups and two display
 * options, then builds an AttendanceReport when Export is pressed. The constructor builds and lays
 * out the components, attaches the button listeners, and only then makes itself visible, so every
 * field exists before a listener can use it.
 */
package attendance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import member.MemberGroupSelectComboBox;

import system.MasterCode;

import ui.ComboBoxCN;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.Validation;
import util.WinUtil;

public class AttendanceReportDialog extends DataDialog
{
	ComboBoxCN typeCN;
	MemberGroupSelectComboBox member_groupCB;
	DateTextField start_dateDT;
	DateTextField end_dateDT;
	JButton exportB;
	JButton cancelB;
	JCheckBox show_timeCB;
	JCheckBox show_remarkCB;

public AttendanceReportDialog(JFrame f)
{
	// The title matches the report heading; the boolean argument is passed straight to DataDialog.
	super(f,"出席記錄報表",false);

	setEditLayout();
	setEventHandler();

	setVisible(true);
}
void setEditLayout()
{
	// Activity types are the ACTIVITY master codes, the same codes the report queries filter on.
	typeCN=new ComboBoxCN(MasterCode.getCodes("ACTIVITY"));
	member_groupCB=new MemberGroupSelectComboBox();
	start_dateDT=new DateTextField();
	end_dateDT=new DateTextField();
	exportB=new JButton("匯出");
	cancelB=new JButton("取消");
	show_timeCB=new JCheckBox("顯示出席時間",false);
	show_remarkCB=new JCheckBox("顯示備註",false);

	TableLayout t=new TableLayout(this,425,235,5,10);
	// Form grid: an 80-pixel label column beside a column taking the remaining width, with five
	// 30-pixel rows.
	t.addTable(new int[]{80,t.COL_REMAIN},new int[]{30,30,30,30,30});
	t.addCell(new JLabel("聚會類別"),              0,0,1,t.MID);
	t.addCell(typeCN,                      1,0,20,0);
	t.addCell(new JLabel("聚會日期"),              0,1,1,t.MID);
	t.addCell(start_dateDT,                1,1,20,0);
	t.addCell(new JLabel("至"),                  1,1,110,0); // 110,0 to the left of table(1,1)
	t.addCell(end_dateDT,                  1,1,130,0); // 130,0 to the left of table(1,1)
	t.addCell(new JLabel("會眾群組"),              0,2,1,t.MID);
	t.addCell(member_groupCB,              1,2,20,0,300,-1);
	t.addCell(show_timeCB,                 1,3,20,0);
	t.addCell(show_remarkCB,               1,4,20,0);

	// A second table holds the button row beneath the form.
	t.addTable(new int[]{t.COL_SPACER,15,80,10},new int[]{30});
	t.addCell(exportB,          0,0,1,t.MID,80,-1);
	t.addCell(cancelB,          2,0,-1,t.MID,80,-1);
}

public void setEventHandler()
{
	exportB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt){ onExport(evt); }});
	cancelB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt){ onCancel(evt); }});
}

/**
 * This method exports the attendance report as an Excel printout
 *
 * @param evt - ActionEvent
 */
public void onExport(ActionEvent evt)
{
	Validation validation=new Validation();
	// Only the type and the two dates are checked; the member group selection is passed on as is.
	validation.add(typeCN.getSelectedCode(),"聚會類別","R");
	validation.add(start_dateDT.getInput(),"聚會日期(開始)","R,D");
	validation.add(end_dateDT.getInput(),"聚會日期(結束)","R,D");
	// Invalid input stops here, so no report is built.
	if (!validation.isValid()) return;

	//export data 
	DataDialog wait_dialog=WinUtil.getWaitingDialog(this,"報表處理中, 請等候...");
	// The report is built synchronously inside this handler, and the waiting dialog is disposed
	// only after the constructor returns.
	new AttendanceReport(typeCN.getSelectedCode(),start_dateDT.getDate(),end_dateDT.getDate(),member_groupCB.getSelGroups(),show_timeCB.isSelected(),show_remarkCB.isSelected());
	wait_dialog.dispose();
}

public void onCancel(ActionEvent evt)
{
	// Cancel just closes the dialog without building a report.
	dispose();
}
}
