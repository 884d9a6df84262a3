package system;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import mainapp.MainFrame;

import util.Tools;

/**
 * Store all constants
 */

public class Constants {
    // 應用程式參數
    public static String VERSION = "1.1.0";
    /**
     * These fields are read from MainFrame.CONFIG once, when the class first loads. Changes to the
     * file take effect only after a restart.
     */
    public final static String DB_TYPE = load("db_type");  // 資料庫類型
    public final static String DB_PATH = load("db_path");  // 指定資料庫目錄
    public final static String ERR_MSG_OUT = load("err_msg_out");  // 輸出error message到command prompt
    // 其他參數
    public final static String IMG_PATH = "image/";  // 載入圖片路徑
    public final static String MEMBER_PHOTO_PATH = IMG_PATH + "member_photo/";  // 會友相片儲存路徑
    public final static String FONT_PATH = "webtool/font/";
    public final static String MEMBER_CARD_CONFIG = "config/member_card_config.txt";
    public final static String MEMBER_LABEL_CONFIG = "config/member_label_config.txt";
    public final static String PASSWORD_FILE = "config/password.txt";
    /**
     * This is appended directly to SQL text, so it needs the leading space. Keep it equal to
     * LIST_LIMIT_SIZE.
     */
    public final static String LIST_LIMIT = " limit 1000";  // 列表中的篩選資料最多筆數
    public final static int LIST_LIMIT_SIZE = 1000;
    /**
     * Config getters return this when no row matches, and list dialogs compare the selected row
     * against it.
     */
    public final static int NULLNUM = -1;
    // memberId  長度
    public final static int MEMBER_ID_LENGTH = 5;
    // file extension names of member photo name
    public final static String MEMBER_PHOTO_EXTENSION = ".jpg";
    // Load from configuration file
    public final static String LOGIN_ID = Constants.load("login_id");
    /**
     * If LOGIN_ID is null or empty, LoginDialog skips automatic login and shows the dialog.
     */
    public final static String PASSWORD = Constants.load("password");
    // 更新網站: a text file holding the newest version number
    public final static String UPDATE_URL = Constants.load("update_url");
    
    /**
     * Load string value from configuration file
     * Return empty string if the file cannot be read
     * @param name
     * @return
     */
    private static String load(String name) {
        Properties config = new Properties();
        try {
            FileInputStream in = new FileInputStream(MainFrame.CONFIG);
            config.load(in);
            in.close();
            // A key absent from the file gives null, while an unreadable file gives "". Callers
            // must handle both.
            return config.getProperty(name);
        } catch (IOException e) {
            Tools.writeError("Constants.load(): " + e.getMessage());
            return "";
        }
    }
    
    /**
     * Load integer value from configuration file.
     * Return -1 if any exception occurs
     * @param name
     * @return
     */
    private static int loadInt(String name) {
        Properties config = new Properties();
        try {
            FileInputStream in = new FileInputStream(MainFrame.CONFIG);
            config.load(in);
            in.close();
            String value = config.getProperty(name);
            return Integer.parseInt(value);
        } catch (Exception e) {
            Tools.writeError("Constants.loadInt(): " + e.getMessage());
            return -1;
        }
    }
}
