/*
 * Runs SQL typed into a text area, treating each semicolon-separated piece as one statement, all
 * on one shared connection. Statements that do not begin with select are refused unless the
 * allow-update box is ticked. Select results are shown in an output window, and the connection is
 * committed once at the end.
 */
package system;

import database.DBConn;
import database.DBUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ui.DataDialog;
import ui.TableLayout;

import util.RecordList;
import util.WinUtil;

/**
 * Run custom SQL statement
 *
 */

public class RunSQLDialog extends DataDialog {
    private JButton  runB, exitB;
    private JCheckBox  allow_updateCB;    // If select, allow update database
    private JTextArea  sqlTA;
    
    public RunSQLDialog(JFrame f) {
        super(f, "執行SQL", false);
        setLayout();
        setEventHandler();
        setVisible(true);
    }
    
    /**
     * Define layout
     */
    public void setLayout() {
        TableLayout t = new TableLayout(this, 500, 500, 10, 10);
        // Create widgets
        runB = new JButton("執行");
        exitB = new JButton("離開");
        allow_updateCB = new JCheckBox("允許執行SQL改動資料庫");
        sqlTA = new JTextArea("");
        JScrollPane sqlSP = new JScrollPane(sqlTA);
        // Display table layout
        t.addTable(new int[]{80, 270, t.COL_SIZE_AUTO},
                new int[]{30, 30});
        t.addCell(new JLabel("注意:"), 0, 0, t.COL_SIZE_FIXED, 0);
        t.addCell(new JLabel("此功能為開發人員除錯而設,沒有指引下切勿使用"), 1, 0, t.COL_SIZE_REMAIN, 0);
        t.addCell(allow_updateCB, 1, 1, t.COL_SIZE_REMAIN, 0);
        t.addCell(runB, 2, 0, t.COL_SIZE_REMAIN,0, 115, -1);
        t.addCell(exitB, 2, 1, t.COL_SIZE_REMAIN, 0, 115, -1);
        t.addTable(new int[]{t.COL_SIZE_AUTO}, new int[]{20, 20});
        t.addCell(new JLabel("SQL語句:"), 0, 0, t.COL_SIZE_REMAIN, 0);
        t.addCell(sqlSP, 0, 1, t.COL_SIZE_REMAIN, t.COL_SIZE_REMAIN, 475, 365);
    }
    
    /**
     * Define action
     */
    public void setEventHandler() {
        // Run button clicked
        runB.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               onRun(evt);
           } 
        });
        // Exit button clicked
        exitB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExit(evt);
            }
        });
    }
    
    /**
     * Try to run SQL statement(s)
     * @param evt
     */
    public void onRun(ActionEvent evt) {
        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
        String sqlstr = sqlTA.getText();
        // Splitting is purely textual: any semicolon ends a statement, so "select 1; select 2;"
        // yields two statements plus a trailing empty piece.
        String[] sqls = sqlstr.split(";");    // use semicolon to separate each SQL statement
        DBConn conn = new DBConn(false);
        for (int i = 0; i < sqls.length; i++) {
            String sql = sqls[i].trim();
            RecordList r = null;
            // Skips empty or all-blank pieces, such as the one after a final semicolon.
            if (sql.length() >= 1) {
                // The prefix test is case-sensitive, so a statement written as SELECT counts as a
                // change and is refused while the box is unticked.
                if (!allow_updateCB.isSelected() && !sql.startsWith("select")) {
                    WinUtil.showMessage(null,  "未允許執行SQL改動資料庫");
                } else {
                    // Reached for every select and, when the box is ticked, for any other
                    // statement; every run uses the same conn.
                    r = DBUtil.runSQL(sql, null, conn, true);
                }
                // show result of select statements only
                if (sql.startsWith("select")) {
                    r.showOutput(Lang.set("SQL 結果"));
                }
            }
        }
        // One commit after the loop covers every change made in this run, so the statements are
        // committed together rather than one by one.
        conn.commit();   // insert/update/delete statements
        wait_dialog.dispose();
    }
    
    /**
     * Exit
     * @param evt
     */
    public void onExit(ActionEvent evt) {
        dispose();
    }
}
