/*
 * Imports attendance records for one activity from a text file in two steps. Choosing a file runs
 * Attendance.checkImport, shows its messages with the count of importable rows, and keeps those
 * rows in gRecords. The import button is enabled only while gRecords holds at least one row.
 * Saving passes the activity and gRecords to Attendance.insertImport, then closes the dialog.
 */
package attendance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ui.DataDialog;
import ui.TableLayout;

import util.RecordList;
import util.TimeUtil;
import util.WinUtil;

/**
 * 匯入出席記錄: checks a text file with Attendance.checkImport and imports its valid rows.
 */
public class AttendanceImportDialog extends DataDialog{
	private JButton fileB,saveB,cancelB;
	private JTextArea messageTA;
	/**
	 * Loaded in the constructor and read by the layout labels and by both checkImport and
	 * insertImport.
	 */
	private Activity gActivity;
	/**
	 * Set by each accepted file choice and read by onSave.
	 */
	private RecordList gRecords;

	public AttendanceImportDialog(DataDialog parent,int activity_seq){
		super(parent,"匯入出席記錄",false);
		// Must be loaded before setLayout, whose labels read its name, date and recording times.
		gActivity=new Activity(activity_seq);
		setLayout();
		setEventHandler();
		// Shown last, after the buttons have their listeners; the false passed to super makes the
		// dialog non-modal.
		setVisible(true);
	}

	public void setLayout(){
		TableLayout t = new TableLayout(this,500,500,10,10);
		fileB = new JButton("選擇檔案");
		saveB = new JButton("匯入資料");
		// Import stays disabled until a chosen file gives valid records.
		saveB.setEnabled(false);
		cancelB = new JButton("取消");
		messageTA = new JTextArea("");
		messageTA.setEditable(false);
		JScrollPane messageSP = new JScrollPane(messageTA);
		t.addTable(new int[]{80,270,0},new int[]{30,30,30});
		t.addCell(new JLabel("聚會"),0,0,1,0);
		t.addCell(new JLabel(gActivity.getName()+" "+TimeUtil.getStringByDate(gActivity.getDate())),1,0,1,0);
		t.addCell(new JLabel("點到時間"),0,1,1,0);
		t.addCell(new JLabel(TimeUtil.getStringByTime(gActivity.getStart_record_time())+" - "+TimeUtil.getStringByTime(gActivity.getEnd_record_time())),1,1,1,0);
		t.addCell(fileB,2,0,-1,0,115,-1);
		t.addCell(saveB,2,1,-1,0,115,-1);
		t.addCell(cancelB,2,2,-1,0,115,-1);

		// The usage notes stay until a file is checked, which replaces them with the check result.
		String message=
		"匯入方法　選擇文字檔案來匯入, 每行一位會眾:\n"+
		"　　　　　會眾編號,年-月-日,時:分:秒 (例如 00001,2025-01-05,09:45:00)\n"+
		"　　　　　或只有會眾編號 (以聚會日期及開始時間為出席時間)\n"+
		"注意事項　1. 出席時間須在開始點到時間及結束點到時間之內\n"+
		"　　　　　2. 檔案內重複的會眾只匯入一次, 已有出席記錄的會眾不會匯入\n"+
		"　　　　　3. 不屬於聚會群組的會眾會提示, 但仍會匯入\n";
		messageTA.setText(message);

		t.addTable(new int[]{0},new int[]{20,20});
		t.addCell(new JLabel("提示訊息:"),0,0,-1,0);
		t.addCell(messageSP,0,1,-1,-1,475,285);
	}

	public void setEventHandler(){
		fileB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onFileChoose(evt);}});
		saveB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onSave(evt);}});
		cancelB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onCancel(evt);}});
	}

	public void onFileChoose(ActionEvent evt){
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// A cancelled chooser changes nothing: the earlier records, message and button state stay.
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
			// result[0] is text put in front of the count; result[1] is the list of importable
			// records.
			Object[] result = Attendance.checkImport(chooser.getSelectedFile(),gActivity);
			gRecords = (RecordList)result[1];
			// Warnings do not block: checkImport has already left the faulty rows out.
			messageTA.setText(result[0]+"可匯入的出席記錄: "+gRecords.size()+"\n");
			// Reset on every choice, so a file with no valid rows disables import again.
			saveB.setEnabled(gRecords.size()>0);
		}
	}

	public void onSave(ActionEvent evt){
		// The waiting dialog stays up while insertImport runs in this handler and is closed once
		// it returns.
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this,"資料處理中, 請等候...", 0.5);
		Attendance.insertImport(gActivity,gRecords);
		wait_dialog.dispose();
		dispose();
	}

	public void onCancel(ActionEvent evt){
		dispose();
	}
}
