/*
 * Asks for one active member group and whether the group's expired members are shown, then hands
 * both to MemberReport, whose constructor produces the report. Groups are listed by name, with
 * member_group_seq as the value and nothing selected at first. The dialog stays open after an
 * export, so several reports can be made before it is cancelled.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.TableLayout;

import util.RecordList;
import util.Validation;
import util.WinUtil;

/**
 * Picks the member group and whether its expired members are shown, then writes the member report.
 */
public class MemberReportDialog extends DataDialog
{
	private ComboBoxNV		member_groupNV ;
	private JCheckBox		show_expiredCB ;
	private JButton			exportB, cancelB ;

	public MemberReportDialog(JFrame f)
	{
		super(f, "會眾資料報表", false) ;
		setEditLayout() ;
		setEventHandler() ;
		setVisible(true) ;
	}

	void setEditLayout()
	{
		// Only active groups are offered, each shown by name with its member_group_seq as the
		// value.
		RecordList groups = MemberGroup.getGroupNames(MemberGroup.getAllUPActiveGroups(), "name", "member_group_seq") ;
		// -1 leaves no group selected, so the user must choose one before exporting.
		member_groupNV = new ComboBoxNV(groups, "name", "member_group_seq", -1) ;
		show_expiredCB = new JCheckBox("顯示在群組中失效會眾", false) ;
		exportB = new JButton("匯出") ;
		cancelB = new JButton("取消") ;

		TableLayout t = new TableLayout(this, 330, 165, 5, 10) ;
		t.addTable(new int[]{80, 0}, new int[]{30, 30}) ;
		t.addCell(new JLabel("會眾群組"), 0, 0, 1, 0) ;
		t.addCell(member_groupNV, 1, 0, 20, 0, 200, -1) ;
		t.addCell(show_expiredCB, 1, 1, 20, 0) ;
		t.addYSpace(20) ;
		t.addTable(new int[]{0, 15, 80, 10}, new int[]{30}) ;
		t.addCell(exportB, 0, 0, 1, 0, 80, -1) ;
		t.addCell(cancelB, 2, 0, -1, 0, 80, -1) ;
	}

	void setEventHandler()
	{
		exportB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onExport(evt) ; } }) ;
		cancelB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onCancel(evt) ; } }) ;
	}

	void onExport(ActionEvent evt)
	{
		Validation validation = new Validation() ;
		// With no group chosen this check fails and nothing is exported.
		validation.add(member_groupNV.getSelectedIntValue(), "會眾群組", "CBNVIR") ;
		if(!validation.isValid()) return ;

		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...") ;
		// The report is produced entirely inside this constructor, which is why the waiting dialog
		// is shown around it.
		new MemberReport(member_groupNV.getSelectedIntValue(), show_expiredCB.isSelected()) ;
		wait_dialog.dispose() ;
	}

	void onCancel(ActionEvent evt)
	{
		dispose() ;
	}
}
