package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import mainapp.MainFrame;

import ui.DataDialog;
import ui.TableLayout;

import util.Validation;

/**
 * User login dialog widget
 *
 */

public class LoginDialog extends DataDialog {
    private JTextField  login_idTF;
    private JPasswordField  passwordTF;
    private JButton  loginB, cancelB;  // Submit, Cancel button
    
    /**
     * Enclosed within a parent window
     * @param frame
     */
    public LoginDialog(JFrame frame) {
        super(frame, "登入", true);
        setLayout();
        setEventHandler();
        // setShow must come last, because it may log in or show the dialog. Widgets and listeners
        // must exist first.
        setShow();
    }
    
    /**
     * LoginDialog window layout
     */
    public void setLayout() {
        TableLayout t = new TableLayout(this, 250, 180, 20, 20);
        t.addTable(new int[]{60, 0}, new int[]{30, 30});
        // Create widgets
        login_idTF = new JTextField();
        passwordTF  = new JPasswordField();
        // Display table layout
        t.addCell(new JLabel("登入編號"), 0, 0, t.COL_SIZE_FIXED, 0);
        t.addCell(login_idTF, 1, 0, 20, 0, 120, -1);
        t.addCell(new JLabel("密碼"), 0, 1, t.COL_SIZE_FIXED, 0);
        t.addCell(passwordTF, 1, 1, 20, 0, 120, -1);
        t.addYSpace(10);
        t.addTable(new int[]{100, 20, 80}, new int[]{20});
        loginB = new JButton("登入");
        cancelB = new JButton("離開");
        t.addCell(loginB, 0, 0, t.COL_SIZE_FIXED, 10);
        t.addCell(cancelB, 2, 0, t.COL_SIZE_REMAIN, 10);
    }
    
    /**
     * Define event handler
     */
    public void setEventHandler() {
        // Login button clicked
        loginB.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               onLogin(evt);
           } 
        });
        // Cancel button clicked
        cancelB.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               onCancel(evt);
           } 
        });
    }
    
    /**
     * Try to login with user entered login_id and password
     * Create and display MainFrame if login sucessfully
     * @param evt
     */
    public void onLogin(ActionEvent evt) {
        String login_id = login_idTF.getText();
        String password = new String(passwordTF.getPassword());
        // Check other input parameter(s)
        Validation validation = new Validation();
        validation.add(login_id, "登入編號", "R");
        validation.add(password, "密碼", "R");
        // If either field fails validation, the dialog stays open and no login is attempted.
        if (!validation.isValid()) {
            return;
        }
       
        if (User.login(login_id, password)) {
            // Create and display MainFrame
            MainFrame.initMainFrame();
            dispose();
        } else {
            // After a failed login the dialog stays open, so the user can try again.
            JOptionPane.showMessageDialog(null, "登入編號/密碼錯誤，請重新輸入。");
        }
    }
    
    /**
     * Exit application
     * @param evt
     */
    public void onCancel(ActionEvent evt) {
        dispose();
        // Cancel ends the whole application, since no main window exists before login.
        System.exit(0);
    }
    
    /**
     * Dispatch this dialog box to a proper state when application start up
     */
    public void setShow() {
        // Automatic login runs only when login_id is set in the config file. PASSWORD is passed as
        // read and may be null.
        if (Constants.LOGIN_ID != null && !Constants.LOGIN_ID.equals("")) {
            // Predefined value is setting, so try to login with those value
            if (User.login(Constants.LOGIN_ID, Constants.PASSWORD)) {
                // When the predefined login succeeds, the dialog is never made visible.
                MainFrame.initMainFrame();
            } else {
                // Invalid predefined login name/password, so ask for user input
                JOptionPane.showMessageDialog(null, "登入編號/密碼錯誤，請重新輸入。");
                // If the predefined login fails, the dialog falls back to manual entry.
                setVisible(true);
            }
        } else {
            // Login_ID and password is not predefined
            setVisible(true);
        }
    }
}
