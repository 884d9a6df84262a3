/*
 * Lets the user pick which receipts to export, either by a receipt-number range or by a date
 * range, plus two inclusion flags, and passes those choices to ReceiptPrintout, whose genFile
 * writes the output. The constructor runs setLayout before setEventHandler because the listeners
 * refer to the widgets that setLayout creates. The two radio buttons switch which pair of inputs
 * is enabled, and onPrint reads that enabled state to decide which criteria to send. The dialog
 * stays open after an export, so several exports can be made in a row.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.TimeUtil;
import util.Validation;
import util.WinUtil;

public class ReceiptPrintoutDialog extends DataDialog {
    private JTextField start_idTF;
    private JTextField end_idTF;
    private DateTextField start_dateDTF;
    private DateTextField end_dateDTF;
    private javax.swing.JRadioButton id_rangeRB;
    private javax.swing.JRadioButton date_rangeRB;
    private javax.swing.JCheckBox incl_not_requireCB;
    private javax.swing.JCheckBox incl_email_receiptCB;
    private javax.swing.JButton printB;
    private javax.swing.JButton cancelB;

    public ReceiptPrintoutDialog(JFrame frame){
        super(frame, "列印收據", false);
        setLayout();
        setEventHandler();
        setVisible(true);
    }
    public void setLayout(){
        TableLayout layout = new TableLayout(this,250,330,5,10);
        /** Data input panel **/
        layout.addTable(new int[]{80,0},new int[]{30,30,30,30,30,30,30,30});
        id_rangeRB = new javax.swing.JRadioButton("編號範圍");
        date_rangeRB = new javax.swing.JRadioButton("日期範圍");
        // Date range is the default, so the number fields are disabled below to match it; the
        // enabled state has to stay in step with the selected radio button because onPrint relies
        // on it.
        date_rangeRB.setSelected(true);
        ButtonGroup report_rangeBG = new ButtonGroup();
        report_rangeBG.add(id_rangeRB);
        report_rangeBG.add(date_rangeRB);
        start_idTF = new JTextField();
        end_idTF = new JTextField();
        start_idTF.setEnabled(false);
        end_idTF.setEnabled(false);
        start_dateDTF = new DateTextField(TimeUtil.getCurrentDate());
        end_dateDTF = new DateTextField(TimeUtil.getCurrentDate());
        incl_not_requireCB = new javax.swing.JCheckBox("包含不需收據的收據", false);
        incl_email_receiptCB = new javax.swing.JCheckBox("包含以電郵寄出的收據", false);
        // i is the row index in the first table and runs from 0 to 7, one index for each of the
        // eight 30-high rows declared above, so adding a row here means adding a height there too.
        int i=0;
        layout.addCell(id_rangeRB,1,i,20,0);
        i++;
        layout.addCell(new JLabel("開始收據編號"),0,i,1,0);
        layout.addCell(start_idTF,1,i,20,0,100,-1);
        i++;
        layout.addCell(new JLabel("結尾收據編號"),0,i,1,0);
        layout.addCell(end_idTF,1,i,20,0,100,-1);
        i++;
        layout.addCell(date_rangeRB,1,i,20,0);
        i++;
        layout.addCell(new JLabel("開始收據日期"),0,i,1,0);
        layout.addCell(start_dateDTF,1,i,20,0);
        i++;
        layout.addCell(new JLabel("結尾收據日期"),0,i,1,0);
        layout.addCell(end_dateDTF,1,i,20,0);
        i++;
        layout.addCell(incl_not_requireCB,0,i,20,0);
        i++;
        layout.addCell(incl_email_receiptCB,0,i,20,0);
        layout.addYSpace(10);

        /** Confirmation buttons table**/
        layout.addTable(new int[]{110,15,90},new int[]{30});
        printB = new JButton("匯出收據");
        cancelB = new JButton("取消");
        layout.addCell(printB,0,0,1,0);
        layout.addCell(cancelB,2,0,-1,0,80,-1);
    }
    public void setEventHandler() {
        id_rangeRB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onSelectIDRange(evt); } });
        date_rangeRB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onSelectDateRange(evt); } });
        printB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onPrint(evt); } });
        cancelB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onCancel(evt); } });
    }
    /**
     * Enables the number fields and disables the date fields; onPrint checks whether the number
     * fields are enabled to decide between their typed text and an empty string.
     */
    public void onSelectIDRange(java.awt.event.ActionEvent evt){
        start_idTF.setEnabled(true);
        end_idTF.setEnabled(true);
        start_dateDTF.setEnabled(false);
        end_dateDTF.setEnabled(false);
    }
    public void onSelectDateRange(java.awt.event.ActionEvent evt){
        start_idTF.setEnabled(false);
        end_idTF.setEnabled(false);
        start_dateDTF.setEnabled(true);
        end_dateDTF.setEnabled(true);
    }
    /**
     * Both date fields are checked even when the number range is chosen; they start filled with
     * the current date, but an edited date that fails the check stops any export.
     */
    public void onPrint(java.awt.event.ActionEvent evt){
        Validation validation = new Validation();
        validation.add(start_dateDTF.getText(),"開始收據日期","D");
        validation.add(end_dateDTF.getText(),"結尾收據日期","D");
        if (!validation.isValid()) { return; }

        // The waiting dialog stays up while genFile runs on this same thread, and it is disposed
        // right after genFile returns.
        DataDialog wait_dialog = WinUtil.getWaitingDialog(this,"報表處理中, 請等候...");

        // Inputs of the range not in use are sent as an empty string for the numbers or null for
        // the dates, rather than as their shown text.
        ReceiptPrintout p = new ReceiptPrintout(start_idTF.isEnabled() ? start_idTF.getText():"",
                                                end_idTF.isEnabled() ? end_idTF.getText():"",
                                                start_dateDTF.isEditable() ? start_dateDTF.getDate():null,
                                                end_dateDTF.isEditable() ? end_dateDTF.getDate():null,
                                                incl_not_requireCB.isSelected(),
                                                incl_email_receiptCB.isSelected());
        p.genFile();

        wait_dialog.dispose();
    }
    /**
     * Closes the dialog without exporting anything.
     */
    public void onCancel(java.awt.event.ActionEvent evt) { dispose(); }
}
