/*
 * Reads and writes single typed settings held as rows of the config table. The name column is the
 * key, and each value sits in one of four typed columns: i, s, d or t. The public static strings
 * are the key names that callers pass in. Each getter runs one select on its own column; when no
 * row matches, it logs an error and returns a fixed fallback. Each setter first calls exist and
 * runs its update only if a row is found, so a setting needs a row before it can be written.
 */
package system;

import database.DBUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;

import util.RecordList;
import util.Tools;

public class Config {
    /**
     * Each key's value equals its field name, so passing Config.uid to getS looks up the row whose
     * name column is uid.
     */
    public static String  uid = "uid";  // customer's id
    
    public static String autoCheckUpdate = "autoCheckUpdate";  // 自動check server, 有沒有新版/更新
    public static String adminPwd = "adminPwd";    // 主應用user登入密碼
    public static String churchName = "churchName";  // 用於標題
    public static String lang = "lang";  // 設定系統出現的文字, 不會影響到user_language
    public static String memberIdFormat = "memberIdFormat";  // 自動編號格式
    public static String memberIdCheckDigit = "memberIdCheckDigit";
    public static String venueStartTime = "venueStartTime";   // 場地可預訂的開始時間 e.g. 08:30
    public static String venueEndTime = "venueEndTime";  // 場地可預訂的結束時間 e.g. 22:00
    public static String venueRequestMaxDate = "venueRequestMaxDate"; // 場地最遲可預訂天數
    public static String venueRequestEmail = "venueRequestEmail";   // 使用者場地申請/更新 會進入此email
    public static String companyName = "companyName";   // 公司名稱, 奉獻收據列印用
    public static String receiptIdFormat = "receiptIdFormat";  // 收據 自動編號格式
    public static String receiptEmail = "receiptEmail";   // user收據查詢結果送出email
    public static String voucherIdFormat = "voucherIdFormat";  // 傳票編號格式
    public static String startAcPeriod = "startAcPeriod";  // 會計首年,第一期
    public static String currencyCode = "currencyCode";
    // 郵件伺服器設定
    public static String enableEmail = "enableEmail";  // 是否啟用email
    public static String emailHost = "emailHost";
    public static String emailPort = "emailPort";   // 郵件通訊埠號
    public static String emailUser = "emailUser";    // 郵件賬號
    public static String emailPwd = "emailPwd";   // 郵件密碼
    public static String adminEmail = "adminEmail";
    public static String dbVersion = "dbVersion";  // 當前資料庫版本
    public static String dbFix = "dbFix";
    public static String dbUpdateDate = "dbUpdateDate";  // 資料庫最新更新的日期
    
    /**
     * Get config data
     * @param name
     * @return
     */
    public static int getI(String name) {
        String sql = "select i from config where name=?";
        RecordList r = DBUtil.run(sql, name);
        if (r.isEmpty()) {
            Tools.writeError("Config: no config name: " + name);
            // A missing row returns Constants.NULLNUM, which is -1, so a stored value of -1 cannot
            // be told apart from an absent setting without calling exist.
            return Constants.NULLNUM;
        }
        // Only the first returned row is read, so if the name appears more than once, the first
        // row the database hands back wins.
        return r.getI("i", 0);
    }
    
    public static String getS(String name) {
        String sql = "select s from config where name=?";
        RecordList r = DBUtil.run(sql, name);
        if (r.isEmpty()) {
            Tools.writeError("Config: no config name: " + name);
            // A missing string setting comes back as an empty string rather than null, so callers
            // can compare the result without a null check.
            return "";
        }
        return r.getS("s", 0);
    }
    
    public static double getD(String name) {
        String sql = "select d from config where name=?";
        RecordList r = DBUtil.run(sql, name);
        if (r.isEmpty()) {
            Tools.writeError("Config: no config name: " + name);
            return Constants.NULLNUM;
        }
        return r.getD("d", 0);
    }
    
    public static Timestamp getT(String name) {
        String sql = "select t from config where name=?";
        RecordList r = DBUtil.run(sql, name);
        if (r.isEmpty()) {
            Tools.writeError("Config: no config name: " + name);
            // Unlike the other getters, this one returns null for a missing row.
            return null;
        }
        return r.getT("t", 0);
    }
    
    /**
     * Set config data
     * @param name
     * @param value
     */
    public static void setI(String name, int value) {
        String sql = "update config set i=? where name=?";
        // When the name has no row, the update is skipped without any log and no row is inserted;
        // the other three setters behave the same way.
        if (exist(name)) {
            DBUtil.run(sql, new Object[]{new Integer(value), name});
        }
    }
    
    public static void setS(String name, String value) {
        String sql = "update config set s=? where name=?";
        if (exist(name)) {
            DBUtil.run(sql, new Object[]{value, name});
        }
    }
    
    public static void setD(String name, double value) {
        String sql = "update config set d=? where name=?";
        if (exist(name)) {
            DBUtil.run(sql, new Object[]{new BigDecimal(value), name});
        }
    }
    
    public static void setT(String name, Timestamp value) {
        String sql = "update config set t=? where name=?";
        if (exist(name)) {
            DBUtil.run(sql, new Object[]{value, name});
        }
    }
    
    /**
     * Check if the config exists
     * @param name
     * @return
     */
    public static boolean exist(String name) {
        String sql = "select * from config where name=?";
        RecordList r = DBUtil.run(sql, name);
        // True when at least one row has the name, whatever its typed columns hold.
        return !r.isEmpty();
    }
}
