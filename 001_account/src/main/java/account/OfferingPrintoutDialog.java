/*
 * A dialog where the user picks an active member and a receipt date range, then exports that
 * member's offering certificate. Both dates are validated before the report is built, and the
 * dialog stays open afterwards so another member or range can be exported.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import member.MemberGroup;
import member.MemberGroupMember;

import ui.AutoComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.Validation;
import util.WinUtil;

/**
 * 列印奉獻證明書GUI.
 * 條件: 會眾, [開始收據日期,結束收據日期] 
 */
@SuppressWarnings("serial")
public class OfferingPrintoutDialog extends DataDialog {	
	
	// Components
	private AutoComboBoxNV memberNV;
	private DateTextField start_dateDTF;
	private DateTextField end_dateDTF;
	private JButton printB;
    private JButton cancelB;
 
	/**
	 * 產生列印奉獻證明書的對話框.
	 * @param frame
	 */
	public OfferingPrintoutDialog(JFrame frame) {
		super(frame, "列印奉獻證明書", false);		
		// Layout first, because the handlers attach to buttons created there.
		setLayout();
		setEventHandler();
        setVisible(true);
	}
	
	public void setLayout() {
		TableLayout t = new TableLayout(this, 500, 150, 5, 10);  //  width, height
		t.addTable(new int[]{80, 0}, new int[]{30, 30});
						
		// Add Controls to a panel with table layout  
		memberNV = new AutoComboBoxNV(MemberGroupMember.getActiveMembersInGroup(MemberGroup.ROOT_GROUP_SEQ, -1), "list_item", "member_seq", -1);		
		start_dateDTF = new DateTextField();
		end_dateDTF = new DateTextField();

		// Add into table layout
		int x=0, y = 0;
		// x and y act as a grid cursor: x resets to column 0 for each row, and y advances after a
		// row's last cell.
		t.addCell(new JLabel("會眾"), x++, y, 1, 0); t.addCell(memberNV, x, y++, 20, 0, 360, -1); x=0;
		t.addCell(new JLabel("收據日期"), x++, y, 1, 0); t.addCell(start_dateDTF, x, y, 20, 0); t.addCell(new JLabel("至"), x, y, 110, 0); t.addCell(end_dateDTF, x, y++, 130, 0); x=0;
		t.addYSpace(10);															
																					
		t.addTable(new int[]{0, 15, 80, 10}, new int[]{30});
		printB = new JButton("匯出");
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
		Validation validation = new Validation();
		// Both dates must pass the "D" check. If either fails, onPrint returns with no report.
		validation.add(start_dateDTF.getText(), "開始收據日期", "D");
		validation.add(end_dateDTF.getText(), "結尾收據日期", "D");
		if(!validation.isValid())
			return;
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
		// Builds and writes the report synchronously while the waiting dialog is shown. Unlike
		// Cancel, this dialog is not disposed.
		new OfferingPrintout(memberNV.getSelectedIntValue(), start_dateDTF.getDate(), end_dateDTF.getDate());
		wait_dialog.dispose();  // 關閉 waiting dialog
    }

    public void onCancel(ActionEvent evt) {		
    	dispose();
	}
    
}
