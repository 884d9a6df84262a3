/*
 * Dialog that collects a start and end member id and generates member cards through
 * MemberCardPrintout. When it is given a non-empty list of member sequence numbers, the id fields
 * become read-only and that list drives the printout. Otherwise both ids are required. Print shows
 * a waiting dialog, builds and runs the printout inside the button handler, then disposes the
 * waiting dialog; Cancel disposes this dialog.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ui.DataDialog;
import ui.TableLayout;

import util.Validation;
import util.WinUtil;

@SuppressWarnings("serial")
public class MemberCardPrintoutDialog extends DataDialog {

    private JTextField start_memberTF;
    private JTextField end_memberTF;
    private JButton printB, cancelB;
    private ArrayList gMember_seqs;

    /**
     * An empty list means printing by id range.
     */
    public MemberCardPrintoutDialog(JFrame frame) {
        this(frame, new ArrayList());
    }

    public MemberCardPrintoutDialog(JFrame frame, ArrayList member_seqs) {
        // setVisible is called last, so the fields and listeners exist before the dialog appears.
        super(frame, "列印會眾證", false);
        gMember_seqs = member_seqs;

        setLayout();
        setEventHandler();

        setVisible(true);
    }

    public void setLayout() {
        TableLayout t = new TableLayout(this, 250, 180, 20, 20);
        t.addTable(new int[]{60,0}, new int[]{40,20});

        start_memberTF = new JTextField();
        end_memberTF = new JTextField();

        // With sequences supplied, the range fields are shown but cannot be edited.
        if (!gMember_seqs.isEmpty()) {
            start_memberTF.setEditable(false);
            end_memberTF.setEditable(false);
        }

        t.addCell(new JLabel("開始會眾編號:"), 0, 0, 0, 0);
        t.addCell(start_memberTF, 1, 0, 20, 0, 70, -1);

        t.addCell(new JLabel("結尾會眾編號:"), 0, 1, 0, 0);
        t.addCell(end_memberTF, 1, 1, 20, 0, 70, -1);

        t.addYSpace(10);

        t.addTable(new int[]{100,20,80}, new int[]{20});
        printB = new JButton("匯出證件");
        cancelB = new JButton("取消");
        t.addCell(printB, 0, 0, 1, 0);
        t.addCell(cancelB, 2, 0, -1, 0);
    }

    public void setEventHandler() {
        printB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onPrint(evt);
                }
            });
        cancelB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onCancel(evt);
                }
            });
    }

    /**
     * Validation runs only in range mode. With sequences given, the field texts, possibly empty,
     * are still passed on, and the genFile result is not checked.
     */
    public void onPrint(ActionEvent evt) {
        if (gMember_seqs.isEmpty()) {
            Validation validation = new Validation();

            validation.add(start_memberTF.getText(), "開始會眾編號", "R");
            validation.add(end_memberTF.getText(), "結尾會眾編號", "R");

            if (! validation.isValid())
                return;
        }

        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
        MemberCardPrintout p = new MemberCardPrintout(start_memberTF.getText(),
                                                     end_memberTF.getText(),
                                                     gMember_seqs);
        p.genFile();

        wait_dialog.dispose();
    }

    public void onCancel(ActionEvent evt) {
        dispose();
    }
}
