/*
 * Menu listener that builds and shows one message box on each click, holding the program version,
 * the formatted database update date from Config, and the operating system and Java runtime
 * properties.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.Config;
import system.Constants;

import util.TimeUtil;
import util.WinUtil;

class AboutAction implements ActionListener {
    MainFrame frame;

    AboutAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        // Built again on each click, so the date shows the current Config value.
        String message = "官方網頁　　　: http://homepage.example\n" +
                         "本系統是免費使用,採用GNU通用公共許可證(簡稱GPL)授權\n" +
                         "系統版本　　　: " + Constants.VERSION + "\n" +
                         "資料庫更新日期: " + TimeUtil.getStringByDateTime(Config.getT(Config.dbUpdateDate)) + "\n" +
                         "Windows版本　: " + System.getProperty("os.name") + "\n" +
                         "Java版本　　　: " + System.getProperty("java.version") + " " + System.getProperty("java.vendor") + "\n" +
                         "JavaVM版本　　: " + System.getProperty("java.vm.name");
        WinUtil.showMessage(frame, message);
    }
}
