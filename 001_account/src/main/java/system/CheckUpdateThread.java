package system;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import mainapp.MainFrame;

import util.Tools;
import util.WinUtil;

/**
 * 自動檢查更新: when the autoCheckUpdate setting is on, asks the update site (update_url in the
 * config file) for the newest version, and tells each user once per newer version.
 */
public class CheckUpdateThread extends Thread {
    private MainFrame gFrame;

    public CheckUpdateThread(MainFrame frame) {
        gFrame = frame;
    }

    public void run() {
        if (!Config.getS(Config.autoCheckUpdate).equals(SystemCode.YN__Y)) return;
        String newest = getNewestVersion();
        if (newest == null || !isNewer(newest)) return;
        int user_seq = UserSession.getLoginUserSeq();
        if (newest.equals(new User(user_seq).getKnown_version())) return;
        User.setKnownVersion(newest, user_seq);
        WinUtil.showMessage(gFrame, Lang.set("有新版本 ") + newest + Lang.set(" 可供下載,目前版本: ") + Constants.VERSION);
    }

    /**
     * The first line of the update site's answer, or null when the site cannot be reached.
     */
    public static String getNewestVersion() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.UPDATE_URL).openStream()));
            String version = in.readLine();
            in.close();
            return (version == null) ? null : version.trim();
        } catch (Exception e) {
            Tools.writeError("CheckUpdateThread: " + e.toString());
            return null;
        }
    }

    public static boolean isNewer(String version) {
        return !SystemUpdate.isUpdate(Constants.VERSION, version);
    }
}
