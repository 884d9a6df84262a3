package org.beldatec.common;

import java.math.BigDecimal;
import java.sql.Timestamp;

import database.DBUtil;
import util.RecordList;
import util.Tools;

/**<br>
 * Description: Configuration Object
 */
public class Config {
    public static String adminPwd = "adminPwd";

    public static String churchName = "churchName";
    public static String lang = "lang";
    public static String memberIdFormat = "memberIdFormat";
    public static String memberIdCheckDigit = "memberIdCheckDigit";

    public static String venueStartTime = "venueStartTime";
    public static String venueEndTime = "venueEndTime";
    public static String venueRequestMaxDate = "venueRequestMaxDate";
    public static String venueRequestEmail = "venueRequestEmail";

    public static String companyName = "companyName";
    public static String receiptIdFormat = "receiptIdFormat";
    public static String receiptEmail = "receiptEmail";
    public static String voucherIdFormat = "voucherIdFormat";

    public static String startAcPeriod = "startAcPeriod";

    public static String currencyCode = "currencyCode";

    public static String enableEmail = "enableEmail";
    public static String emailHost = "emailHost";
    public static String emailPort = "emailPort";
    public static String emailUser = "emailUser";
    public static String emailPwd = "emailPwd";

    public static String adminEmail = "adminEmail";

    public static String dbVersion = "dbVersion";

    public static String dbFix = "dbFix";

    public static String dbUpdateDate = "dbUpdateDate";

    /**
     * Get the value of "i" from "config" table where name is 'name'.
     *
     * @param name which must exist as a "name" in table "config"
     */
    public static int getI(String name) {
        String sql = "select i from config where name=?";
        RecordList records = DBUtil.run(sql, name);
        if (records.isEmpty()) {
            Tools.writeError("Config: no config name: " + name);
            return -1;
        }
        return records.getI("i", 0);
    }

    /**
     * Get the value of "s" from "config" table where name is 'name'.
     *
     * @param name which must exist as a "name" in table "config"
     */
    public static String getS(String name) {
        String sql = "select s from config where name=?";
        RecordList records = DBUtil.run(sql, name);
        if (records.isEmpty()) {
            Tools.writeError("Config: no config name: " + name);
            return "";
        }
        return records.getS("s", 0);
    }

    /**
     * Get the value of "d" from "config" table where name is 'name'.
     *
     * @param name which must exist as a "name" in table "config"
     */
    public static double getD(String name) {
        String sql = "select d from config where name=?";
        RecordList records = DBUtil.run(sql, name);
        if (records.isEmpty()) {
            Tools.writeError("Config: no config name: " + name);
            return -1;
        }
        return records.getD("d", 0);
    }

    /**
     * Get the value of "t" from "config" table where name is 'name'.
     *
     * @param name which must exist as a "name" in table "config"
     */
    public static Timestamp getT(String name) {
        String sql = "select t from config where name=?";
        RecordList records = DBUtil.run(sql, name);
        if (records.isEmpty()) {
            Tools.writeError("Config: no config name: " + name);
            return null;
        }
        return records.getT("t", 0);
    }

    /**
     * Set "i" in "config" table where name='name'
     * if 'name' doesn't exist, such action will be not performed
     *
     * @param name which must exist as a "name" in table "config"
     */
    public static void setI(String name, int value) {
        String sql = "update config set i=? where name=?";
        if (exist(name))
            DBUtil.run(sql, new Object[]{new Integer(value), name});
    }

    /**
     * Set "s" in "config" table where name='name'
     * if 'name' doesn't exist, such action will be not performed
     *
     * @param name which must exist as a "name" in table "config"
     */
    public static void setS(String name, String value) {
        String sql = "update config set s=? where name=?";
        if (exist(name))
            DBUtil.run(sql, new Object[]{value, name});
    }

    /**
     * Set "d" in "config" table where name='name'
     * if 'name' doesn't exist, such action will be not performed
     *
     * @param name which must exist as a "name" in table "config"
     */
    public static void setD(String name, double value) {
        String sql = "update config set d=? where name=?";
        if (exist(name))
            DBUtil.run(sql, new Object[]{new BigDecimal(value), name});
    }

    /**
     * Set "t" in "config" table where name='name'
     * if 'name' doesn't exist, such action will be not performed
     *
     * @param name which must exist as a "name" in table "config"
     */
    public static void setT(String name, Timestamp value) {
        String sql = "update config set t=? where name=?";
        if (exist(name))
            DBUtil.run(sql, new Object[]{value, name});
    }

    /**
     * check whether a name exist in db
     */
    public static boolean exist(String name) {
        String sql = "select * from config where name=?";
        RecordList records = DBUtil.run(sql, name);
        return !records.isEmpty();
    }
}
