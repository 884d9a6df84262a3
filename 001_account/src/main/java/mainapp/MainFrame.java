/*
 * Starts the desktop program and builds its main window. main applies the Synthetica look and feel
 * and picks the config file path from the first argument or a default. It then exits if the
 * database cannot be queried, runs SystemUpdate and opens LoginDialog. initMainFrame, which main
 * does not call, creates the frame, shows it and starts the update-check thread. The constructor
 * builds the menu bar from User.hasPrivilege checks made once, so menus don't follow later
 * privilege changes.
 */
package mainapp;

import database.DBUtil;

import de.javasoft.plaf.synthetica.SyntheticaBlackMoonLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Toolkit;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import system.CheckUpdateThread;
import system.Config;
import system.Constants;
import system.Lang;
import system.LoginDialog;
import system.SystemCode;
import system.SystemUpdate;
import system.User;

import util.WinUtil;

public class MainFrame extends JFrame {
    /**
     * Set once in main, before DBUtil is first touched, to config/<first argument> or
     * config/config.txt.
     */
    public static String CONFIG;  // for read multiple of config

    public static void main(String[] args) {

        // synthetica
        try {
            // Applied before any window is made, so every later window, including error dialogs,
            // uses it; any exception in this block is swallowed and the default look stays.
            UIManager.setLookAndFeel(new SyntheticaBlackMoonLookAndFeel());
            SyntheticaLookAndFeel.setFont("DialogInput", 12);
            // License
            final String[] licenseInfo = {
                    "Licensee=Example Licensee",
                    "LicenseRegistrationNumber=<LICENSE_REGISTRATION_NUMBER>",
                    "Product=Synthetica",
                    "LicenseType=Non Commercial",
                    "ExpireDate=--.--.----",
                    "MaxVersion=2.999.999"
            };
            UIManager.put("Synthetica.license.info", licenseInfo);
            UIManager.put("Synthetica.license.key", "<SYNTHETICA_LICENSE_KEY>");
        } catch (Exception ex) {
        }

        // initial configure file
        if (args.length != 0) {
            // The argument names a file under config/ relative to the working directory, e.g.
            // "b.txt" becomes config/b.txt; if that file is missing, its absolute path is shown
            // and the program exits with status 0.
            String config = "config/" + args[0];
            File f = new File(config);
            if (!f.exists()) {
                WinUtil.showMessage(null, "Config 檔案 " + f.getAbsoluteFile() + " 不存在");
                System.exit(0);
            } else {
                CONFIG = config;
            }
        } else {
            CONFIG = "config/config.txt";
        }

        // connect to database
        if (!DBUtil.isDBConnectable()) {
            // The first use of DBUtil runs its static block and builds the pool. A failed probe
            // shows the DB type and path and exits with status 1; otherwise SystemUpdate runs
            // before the login dialog.
            JOptionPane.showMessageDialog(null, "Database connection failure on \"" + Constants.DB_TYPE + "\",\"" + Constants.DB_PATH + "\"", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        // do necessary update
        new SystemUpdate();

        // login window
        new LoginDialog(null);
    }

    /**
     * Shows the frame, starts CheckUpdateThread with the frame as owner, fixes the window to 400
     * by 200 and shows it again. It then asks WinUtil for a waiting dialog and shows a modeless
     * empty dialog owned by the frame, which is disposed at once.
     */
    public static void initMainFrame() {
        MainFrame mainFrame = new MainFrame();
        // Icon path is relative to the working directory.
        mainFrame.setIconImage(Toolkit.getDefaultToolkit().getImage("image/icon.png"));
        mainFrame.setVisible(true);

        // check system update
        CheckUpdateThread checkUpdate = new CheckUpdateThread(mainFrame);
        checkUpdate.start();

        // resize
        WinUtil.setFixedWindow(mainFrame, 400, 200);
        mainFrame.setVisible(true);

        WinUtil.getWaitingDialog(null, "...", 0.0);
        JDialog d = new JDialog(mainFrame);
        d.setVisible(true);
        d.dispose();
    }

    /**
     * Builds only the menu bar, since the content pane gets a null layout and so has no children
     * placed here. Each item's listener receives this frame. An exception while building is
     * printed and swallowed, leaving the menus added up to that point.
     */
    public MainFrame() {
        try {
            // mainMenuBar
            JMenuBar mainMenuBar = new JMenuBar();
            setJMenuBar(mainMenuBar);

            // set title
            setTitle("Acts");

            // create content pane(with absolute layout manager)
            getContentPane().setLayout(null);

            // window listener
            addWindowListener(new WindowCloseListener(this));

            // Its gated items come first, then change password and exit, which every user gets, so
            // this menu is always on the bar.
            JMenu systemMenu = new JMenu(Lang.set(" 系統 "));
            if (User.hasPrivilege("masterCodeRead")) {
                JMenuItem masterCodeListItem = new JMenuItem(Lang.set("自定選項"));
                masterCodeListItem.addActionListener(new MasterCodeListAction(this));
                systemMenu.add(masterCodeListItem);
            }
            if (User.hasPrivilege("userRead")) {
                JMenuItem userListItem = new JMenuItem(Lang.set("使用者"));
                userListItem.addActionListener(new UserListAction(this));
                systemMenu.add(userListItem);
            }
            if (User.hasPrivilege("configRead")) {
                JMenuItem configInfoItem = new JMenuItem(Lang.set("設定"));
                configInfoItem.addActionListener(new ConfigInfoAction(this));
                systemMenu.add(configInfoItem);
            }
            // A submenu holding a single member-import item.
            if (User.hasPrivilege("importData")) {
                JMenu importData = new JMenu(Lang.set("匯入資料"));

                JMenuItem importMemberItem = new JMenuItem(Lang.set("匯入會眾"));
                importMemberItem.addActionListener(new ImportMemberAction(this));
                importData.add(importMemberItem);

                systemMenu.add(importData);
            }
            if (User.hasPrivilege("runSQL")) {
                JMenuItem runSQLItem = new JMenuItem(Lang.set("執行SQL"));
                runSQLItem.addActionListener(new RunSQLAction(this));
                systemMenu.add(runSQLItem);
            }
            JMenuItem passwordInfoItem = new JMenuItem(Lang.set("更改密碼"));
            passwordInfoItem.addActionListener(new PasswordInfoAction(this));
            systemMenu.add(passwordInfoItem);
            JMenuItem closeItem = new JMenuItem(Lang.set("結束"));
            closeItem.addActionListener(new SystemCloseAction(this));
            systemMenu.add(closeItem);
            mainMenuBar.add(systemMenu);

            // Added to the bar only when at least one of its three privileges produced an item;
            // the attendance and accounting menus below follow the same rule.
            JMenu memberMenu = new JMenu(Lang.set(" 會眾 "));
            if (User.hasPrivilege("memberRead")) {
                JMenuItem memberList = new JMenuItem(Lang.set("會眾"));
                memberList.addActionListener(new MemberListAction(this));
                memberMenu.add(memberList);
            }
            if (User.hasPrivilege("memberGroupRead")) {
                JMenuItem memberGroupList = new JMenuItem(Lang.set("會眾群組"));
                memberGroupList.addActionListener(new MemberGroupAction(this));
                memberMenu.add(memberGroupList);
            }
            if (User.hasPrivilege("memberReport")) {
                JMenuItem memberReport = new JMenuItem(Lang.set("會眾資料報表"));
                memberReport.addActionListener(new MemberReportAction(this));
                memberMenu.add(memberReport);
            }
            if (memberMenu.getItemCount() != 0)
                mainMenuBar.add(memberMenu);

            // Venues, venue requests, request report, activities and attendance report each have
            // their own privilege.
            JMenu attendanceMenu = new JMenu(Lang.set(" 聚會 "));
            if (User.hasPrivilege("venueRead")) {
                JMenuItem venueList = new JMenuItem(Lang.set("場地"));
                venueList.addActionListener(new VenueListAction(this));
                attendanceMenu.add(venueList);
            }
            if (User.hasPrivilege("venueRequestRead")) {
                JMenuItem venueRequest = new JMenuItem(Lang.set("場地申請"));
                venueRequest.addActionListener(new VenueRequestAction(this));
                attendanceMenu.add(venueRequest);
            }
            if (User.hasPrivilege("venueRequestReport")) {
                JMenuItem venueRequestReport = new JMenuItem(Lang.set("場地申請報表"));
                venueRequestReport.addActionListener(new VenueRequestReportAction(this));
                attendanceMenu.add(venueRequestReport);
            }
            if (User.hasPrivilege("activityRead")) {
                JMenuItem activityList = new JMenuItem(Lang.set("聚會"));
                activityList.addActionListener(new ActivityListAction(this));
                attendanceMenu.add(activityList);
            }
            if (User.hasPrivilege("attendanceReport")) {
                JMenuItem attendanceReport = new JMenuItem(Lang.set("出席記錄報表"));
                attendanceReport.addActionListener(new AttendanceReportAction(this));
                attendanceMenu.add(attendanceReport);
            }
            if (attendanceMenu.getItemCount() != 0)
                mainMenuBar.add(attendanceMenu);

            JMenu accountMenu = new JMenu(Lang.set(" 會計 "));
            if (User.hasPrivilege("receiptRead")) {
                JMenuItem receiptList = new JMenuItem(Lang.set("收據"));
                receiptList.addActionListener(new ReceiptListAction(this));
                accountMenu.add(receiptList);
            }
            // One privilege gates a submenu with two print items: receipts and offering
            // certificates.
            if (User.hasPrivilege("receiptPrint")) {
                JMenu receiptPrint = new JMenu(Lang.set("列印收據"));
                JMenuItem receiptPrintM = new JMenuItem(Lang.set("列印收據"));
                receiptPrintM.addActionListener(new ReceiptPrintAction(this));
                receiptPrint.add(receiptPrintM);

                JMenuItem offeringPrintM = new JMenuItem(Lang.set("列印奉獻證明書"));
                offeringPrintM.addActionListener(new OfferingPrintAction(this));
                receiptPrint.add(offeringPrintM);

                accountMenu.add(receiptPrint);
            }
            if (User.hasPrivilege("voucherRead")) {
                JMenuItem voucherList = new JMenuItem(Lang.set("傳票"));
                voucherList.addActionListener(new VoucherListAction(this));
                accountMenu.add(voucherList);
            }
            if (User.hasPrivilege("vouTemplateRead")) {
                JMenuItem vouTemplateList = new JMenuItem(Lang.set("傳票範本"));
                vouTemplateList.addActionListener(new VouTemplateListAction(this));
                accountMenu.add(vouTemplateList);
            }
            if (User.hasPrivilege("accountRead")) {
                JMenuItem accountList = new JMenuItem(Lang.set("會計帳戶"));
                accountList.addActionListener(new AccountListAction(this));
                accountMenu.add(accountList);
            }
            // Also gated by voucherRead, so whoever sees vouchers also gets the posting item.
            if (User.hasPrivilege("voucherRead")) {
                JMenuItem accountPeriodList = new JMenuItem(Lang.set("會計過帳"));
                accountPeriodList.addActionListener(new AccountPeriodListAction(this));
                accountMenu.add(accountPeriodList);
            }
            if (User.hasPrivilege("accountActivityReport")) {
                JMenuItem accountActivityReport = new JMenuItem(Lang.set("分類帳列表"));
                accountActivityReport.addActionListener(new AccountActivityReportAction(this));
                accountMenu.add(accountActivityReport);
            }
            if (accountMenu.getItemCount() != 0)
                mainMenuBar.add(accountMenu);

            // Help is always added with About; the check-update item appears only when the
            // autoCheckUpdate setting equals SystemCode.YN__Y when the frame is built.
            JMenu helpMenu = new JMenu(Lang.set(" 說明 "));
            JMenuItem about = new JMenuItem(Lang.set("關於"));
            about.addActionListener(new AboutAction(this));
            helpMenu.add(about);
            if (Config.getS(Config.autoCheckUpdate).equals(SystemCode.YN__Y)) {
                JMenuItem checkVersion = new JMenuItem(Lang.set("檢查更新"));
                checkVersion.addActionListener(new CheckVersionAction(this));
                helpMenu.add(checkVersion);
            }
            mainMenuBar.add(helpMenu);
        } catch (Exception ex) {
            // Printed to standard error; construction still completes and the frame can be shown.
            ex.printStackTrace();
        }
    }
}
