/*
 * A dialog for closing, reopening, locking or unlocking the accounting year that covers the months
 * from g_Start_date1 through g_Start_date2. The constructor asks AccountYear whether the range is
 * posted and consistent, and loads the matching year only when both are true. Those flags decide
 * which buttons are enabled. Each action calls one static AccountYear method, closes the dialog
 * and makes the parent list search again.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.TableLayout;

import util.TimeUtil;
import util.Validation;
import util.WinUtil;

public class AccountYearPostingDialog extends DataDialog {
    JTextField nameTF;
    ComboBoxNV plr_acNV;
    JButton lockB,unpostB,postB,cancelB;
    
    /**
     * g_Start_date2 is the start of the last month in the range. The displayed period extends it
     * to that month's end, and its month sequence number is the one that receives the closing
     * adjustments.
     */
    private Timestamp g_Start_date1,g_Start_date2;
    private boolean g_Posted = false;
    private boolean g_Consistence = false;
    private boolean g_Locked = false;
    private AccountYear g_AccountYear;
    
    public AccountYearPostingDialog(DataDialog owner,Timestamp start_date1,Timestamp start_date2) {
        super(owner,"年結過帳",false);
        g_Start_date1 = start_date1;
        g_Start_date2 = start_date2;
        g_Posted = AccountYear.isPosted(g_Start_date1,g_Start_date2);
        g_Consistence = AccountYear.isPostConsistence(g_Start_date1,g_Start_date2);
        
        int ac_year_seq = -1;
        // Loading with -1 when the range is unposted or inconsistent leaves the fields blank,
        // which gives a new year with no name and no retained account chosen.
        if (g_Posted && g_Consistence) ac_year_seq = AccountYear.getMonth_posted_ac_year_seq(g_Start_date1,g_Start_date2);
        g_AccountYear = new AccountYear(ac_year_seq);
        g_Locked = g_AccountYear.getLock().equals("Y") ? true:false;
        
        setEditLayout();
        setEventHandler();
        
        // The dialog is shown only after the layout and the listeners exist, so no button can be
        // pressed before its handler is attached.
        setVisible(true);
    }
    
    void setEditLayout() {
        // Only accounts in the retained profit and loss group are offered, with the year's current
        // retained account preselected.
        plr_acNV = new ComboBoxNV(
            Account.getAccountsOfPLRetainedGroup(),
            "name","ac_seq",
            g_AccountYear.getPlr_ac_seq()
        );
        nameTF = new JTextField(g_AccountYear.getName());
        lockB = new JButton(g_Locked ? "解除鎖定":"鎖定年結");
        unpostB = new JButton("刪除年結");
        postB = new JButton("進行年結");
        cancelB = new JButton("取消");
        
        // Locking needs a single posted year to act on.
        if (!g_Posted || !g_Consistence) lockB.setEnabled(false);
        // A locked year cannot be deleted, and deleting needs a single posted year.
        if (g_Locked || !g_Posted || !g_Consistence) unpostB.setEnabled(false);
        // Posting stays possible for a posted, unlocked year, where it re-runs the closing through
        // update. An inconsistent range blocks every action except cancel.
        if (g_Locked || !g_Consistence) postB.setEnabled(false);
        
        TableLayout layout = new TableLayout(this,370,215,5,10);
        layout.addTable(new int[] {80,0},new int[] {30,30,30,30});
        // The warning text is set only when the range spans several years or the year's months
        // fall partly outside it; otherwise the row stays blank.
        String msg = (!g_Consistence) ? "已存在多個年結或年結月份不齊全，請先更正。":"";
        int row = 0;
        layout.addCell(
            new JLabel("年結時期"),
            0,row,1,0
        );
        layout.addCell(
            new JLabel(TimeUtil.getStringByDate(g_Start_date1)+" 至 "+TimeUtil.getStringByDate(TimeUtil.getMonthEndDay(g_Start_date2))),
            1,row,20,0
        );
        ++row;
        layout.addCell(
            new JLabel(msg),
            1,row,20,0
        );
        ++row;
        layout.addCell(
            new JLabel("會計年度名稱"),
            0,row,1,0
        );
        layout.addCell(
            nameTF,
            1,row,20,0,200,-1
        );
        ++row;
        layout.addCell(
            new JLabel("累積損益帳戶"),
            0,row,1,0
        );
        layout.addCell(
            plr_acNV,
            1,row,20,0,200,-1
        );
        
        layout.addYSpace(15);
        // A second table below the form holds the four buttons in one row.
        layout.addTable(new int[] {90,90,90,80},new int[] {30});
        layout.addCell(
            lockB,
            0,0,-1,0,80,-1
        );
        layout.addCell(
            unpostB,
            1,0,-1,0,80,-1
        );
        layout.addCell(
            postB,
            2,0,-1,0,80,-1
        );
        layout.addCell(
            cancelB,
            3,0,-1,0,80,-1
        );
    }
    
    void setEventHandler() {
        lockB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onLock(evt);
                }
            }
        );
        unpostB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onUnpost(evt);
                }
            }
        );
        postB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onPost(evt);
                }
            }
        );
        cancelB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onCancel(evt);
                }
            }
        );
    }
    
    void onLock(ActionEvent evt) {
        // The lock value is toggled from the state read when the dialog opened: "N" if it was
        // locked, "Y" otherwise.
        AccountYear.lock(g_AccountYear.getAc_year_seq(),(g_Locked) ? "N":"Y");
        dispose();
        ((AccountPostingListDialog) getParent()).onSearch(null);
    }
    
    void onUnpost(ActionEvent evt) {
        // The month sequence of the last month's start tells unpost which month's adjustments to
        // clear.
        AccountYear.unpost(g_AccountYear.getAc_year_seq(),AccountMonth.getAc_month_seq(g_Start_date2));
        dispose();
        ((AccountPostingListDialog) getParent()).onSearch(null);
    }
    
    /**
     * Both the name and a selected retained account are required before anything is written.
     */
    void onPost(ActionEvent evt) {
        Validation validation = new Validation();
        validation.add(nameTF.getText(),"會計年度名稱","R");
        validation.add(plr_acNV.getSelectedIntValue(),"累積損益帳戶","CBNVIR");
        if (!validation.isValid()) {
            return;
        }
        
        // The waiting dialog stays open while the posting runs on this thread and is closed right
        // after it.
        DataDialog wait_dialog = WinUtil.getWaitingDialog(this,"資料處理中, 請等候...",0.5);
        // An existing posted year keeps its sequence number and is re-posted through update;
        // otherwise insert creates a new year.
        if (g_Posted) {
            AccountYear.update(
                g_AccountYear.getAc_year_seq(),
                nameTF.getText(),
                g_Start_date1,
                g_Start_date2,
                AccountMonth.getAc_month_seq(g_Start_date2),
                plr_acNV.getSelectedIntValue()
            );
        } else {
            AccountYear.insert(
                nameTF.getText(),
                g_Start_date1,
                g_Start_date2,
                AccountMonth.getAc_month_seq(g_Start_date2),
                plr_acNV.getSelectedIntValue()
            );
        }
        wait_dialog.dispose();
        dispose();
        ((AccountPostingListDialog) getParent()).onSearch(null);
    }
    
    /**
     * Cancelling closes the dialog without touching the database or refreshing the parent.
     */
    void onCancel(ActionEvent evt) {
        dispose();
    }
}
