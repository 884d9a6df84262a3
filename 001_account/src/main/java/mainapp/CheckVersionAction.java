package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.CheckUpdateThread;
import system.Constants;
import system.Lang;

import util.WinUtil;

/**
 * Opened from the help menu. It asks the update site for the newest version and always answers.
 */
class CheckVersionAction implements ActionListener {
    MainFrame frame;

    CheckVersionAction(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        String newest = CheckUpdateThread.getNewestVersion();
        if (newest == null)
            WinUtil.showMessage(frame, Lang.set("無法連線到更新網站"));
        else if (CheckUpdateThread.isNewer(newest))
            WinUtil.showMessage(frame, Lang.set("有新版本 ") + newest + Lang.set(" 可供下載,目前版本: ") + Constants.VERSION);
        else
            WinUtil.showMessage(frame, Lang.set("目前版本 ") + Constants.VERSION + Lang.set(" 已是最新版本"));
    }
}
