/*
 * A dialog that takes the chosen start and end accounting months, shows the period and two check
 * boxes, and builds the income statement when Print is pressed. The check-box states pass straight
 * into IncomeStatement as its group-total and zero-account flags.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import ui.DataDialog;
import ui.TableLayout;

import util.TimeUtil;
import util.WinUtil;

@SuppressWarnings("serial")
public class IncomeStatementDialog extends DataDialog {	
	
	// Components
	private JCheckBox show_group_totalCB;
	private JCheckBox show_zero_acCB;
	private JButton printB;
    private JButton cancelB;
 
	// Variables in class
	private int g_Start_acm_seq = -1;  // 開始會計月
	private int g_End_acm_seq = -1;    // 結束會計月
	
	/**
	 * 產生損益表.
	 * @param frame
	 * @param start_acm_seq
	 * @param end_acm_seq
	 */
	public IncomeStatementDialog(DataDialog frame, int start_acm_seq, int end_acm_seq) {
		super(frame, "損益表", false);		
		g_Start_acm_seq = start_acm_seq;
		g_End_acm_seq = end_acm_seq;		
		// Layout must run first, because setEventHandler attaches listeners to buttons that are
		// created here.
		setLayout();
		setEventHandler();
        setVisible(true);
	}
	
	public void setLayout() {
		AccountMonth start_month = new AccountMonth(g_Start_acm_seq);
		AccountMonth end_month = new AccountMonth(g_End_acm_seq);
		TableLayout t = new TableLayout(this, 295, 185, 5, 10);  //  width, height
		t.addTable(new int[]{60, 0}, new int[]{30, 30, 30});
						
		// Add into table layout
		t.addCell(new JLabel("時期"), 0, 0, 1, 0);
		// The label spans from the start month's first day to the end month's last day, the same
		// range the report header prints.
		t.addCell(new JLabel(TimeUtil.getStringByDate(start_month.getStart_date()) + " 至 " + TimeUtil.getStringByDate(end_month.getEnd_date())), 1, 0, 20, 0);
		// Both options start checked, so by default group totals and zero-balance accounts are
		// printed.
		show_group_totalCB = new JCheckBox("顯示總帳類帳戶結餘", true);
		show_zero_acCB = new JCheckBox("顯示期間沒有項目的帳戶", true);
		t.addCell(show_group_totalCB, 1, 1, 20, 0);  
		t.addCell(show_zero_acCB, 1, 2, 20, 0);  
		t.addYSpace(10);															

		t.addTable(new int[]{130, 15, 0}, new int[]{30});
		printB = new JButton("匯出報表");
    	cancelB = new JButton("取消");
		t.addCell(printB, 0, 0, 1, 0, 80, -1);
    	t.addCell(cancelB, 2, 0, -1, 0, 80, -1);		
	}
	
	public void setEventHandler() {
		// print button
		printB.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent evt) {onPrint(evt);}
		});
		// cancel button
    	cancelB.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent evt) {onCancel(evt);}
		});
    }

	public void onPrint(ActionEvent evt) {
		// The waiting dialog stays up while the report is built on this same thread. It is closed
		// once the constructor returns, and then this dialog closes.
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
		new IncomeStatement(g_Start_acm_seq, g_End_acm_seq, show_group_totalCB.isSelected(), show_zero_acCB.isSelected());
		wait_dialog.dispose();  // 關閉 waiting dialog
		dispose();
    }

    public void onCancel(ActionEvent evt) {		
    	dispose();
	}
    
}
