/*
 * Holds fixed code tables as pairs of parallel arrays: a short code and a display name passed
 * through Lang.set. Each table is exposed through two overloads that delegate to the two private
 * getCodes helpers. The no-argument form builds a list of maps for the whole table. The
 * one-argument form looks up the display name for a single code.
 */
package system;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  Store all System-Based master code (e.g. status_code)
 *  Male/Female, status, ..,
 *  
 */

public class SystemCode {
    /*
     * GENDER
     */
    final static String[] GENDER_CODE = {"M", "F"};
    /**
     * Each Lang.set call runs once, when the class is initialized, so the names keep that result
     * for the life of the class.
     */
    final static String[] GENDER_NAME = {Lang.set("男"), Lang.set("女")};
    public static ArrayList getGender() {
        return getCodes(GENDER_CODE, GENDER_NAME);
    }
    public static String getGender(String code_value) {
        return getCodes(GENDER_CODE, GENDER_NAME, code_value);
    }
    
    /*
     * Marital status
     */
    final static String[] MARITAL_STATUS_CODE = {"SI", "MA", "DI", "WI"};
    /**
     * Marital codes map by index: getMarital_status("DI") matches index 2 and returns the third
     * name.
     */
    final static String[] MARITAL_STATUS_NAME = {Lang.set("未婚"), Lang.set("已婚"), Lang.set("離婚"), Lang.set("喪偶")};
    public static ArrayList getMarital_status() {
        return getCodes(MARITAL_STATUS_CODE, MARITAL_STATUS_NAME);
    }
    public static String getMarital_status(String code_value) {
        return getCodes(MARITAL_STATUS_CODE, MARITAL_STATUS_NAME, code_value);
    }
    
    /*
     * Active/Deactive status
     */
    public static String STATUS__A = "A";  // define also a set of constant
    public static String STATUS__D = "D";
    /**
     * STATUS_CODE reuses the public constants, so a code compared against STATUS__A matches the
     * first entry.
     */
    final static String[] STATUS_CODE = {STATUS__A, STATUS__D};
    final static String[] STATUS_NAME = {Lang.set("使用中"), Lang.set("已停用")};
    public static ArrayList getStatus() {
        return getCodes(STATUS_CODE, STATUS_NAME);
    }
    public static String getStatus(String code_value) {
        return getCodes(STATUS_CODE, STATUS_NAME, code_value);
    }
    
    /*
     * Yes / No
     */
    public static String YN__Y = "Y";  // define also a set of constant
    public static String YN__N = "N";
    final static String[] YN_CODE = {YN__Y, YN__N};
    final static String[] YN_NAME = {Lang.set("是"), Lang.set("否")};
    public static ArrayList getYN() {
        return getCodes(YN_CODE, YN_NAME);
    }
    public static String getYN(String code_value) {
        return getCodes(YN_CODE, YN_NAME, code_value);
    }
    
    // lang code
    public static String LANG__TC = "TC"; // TC - Traditional Chinese
    public static String LANG__SC = "SC"; // SC = Simple Chinese
    final static String[] LANG_CODE = {LANG__TC, LANG__SC};
    final static String[] LANG_NAME = {Lang.set("中文繁體"), Lang.set("中文簡體")};
    public static ArrayList getLang() {
        return getCodes(LANG_CODE, LANG_NAME);
    }
    public static String getLang(String code_value) {
        return getCodes(LANG_CODE, LANG_NAME, code_value);
    }
    
    // account type code
    public static final String ACCOUNT_TYPE__CAPITAL = "C";
    public static final String ACCOUNT_TYPE__LIABILITY = "L";
    public static final String ACCOUNT_TYPE__ASSET = "A";
    public static final String ACCOUNT_TYPE__REVENUE = "R";
    public static final String ACCOUNT_TYPE__EXPENSE = "E";
    /**
     * Unlike the other code arrays, the account code array is public; its five entries line up by
     * index with ACCOUNT_TYPE_NAME.
     */
    public static final String[] ACCOUNT_TYPE_CODE = {ACCOUNT_TYPE__CAPITAL, ACCOUNT_TYPE__LIABILITY
        , ACCOUNT_TYPE__ASSET, ACCOUNT_TYPE__REVENUE, ACCOUNT_TYPE__EXPENSE};
    final static String[] ACCOUNT_TYPE_NAME = {Lang.set("股本"), Lang.set("負債"), Lang.set("資產"), Lang.set("收入"), Lang.set("支出")};
    public static ArrayList getAccount() {
        return getCodes(ACCOUNT_TYPE_CODE, ACCOUNT_TYPE_NAME);
    }
    public static String getAccount(String code_value) {
        return getCodes(ACCOUNT_TYPE_CODE, ACCOUNT_TYPE_NAME, code_value);
    }
    
    /**
     * Get and return data list from system_code_name arrays
     * In format, [ {code: ABC, name:ABC text, default_item:N}, ...]
     * @param code
     * @param name
     * @return
     */
    private static ArrayList getCodes(String[] code, String[] name) {
        // Builds a new list on every call, with one map per code in array order; for example,
        // getYN gives two maps, Y first and then N.
        ArrayList list = new ArrayList();
        for (int i = 0; i < code.length; i++) {
            HashMap item = new HashMap();
            item.put("code", code[i]);
            item.put("name", name[i]);
            // Every entry is marked N, so no item in these lists is a default.
            item.put("default_item", "N");
            list.add(item);
        }
        return list;
    }
    
    /**
     * Give a code, search code_name array and return the sibling string
     * @param code
     * @param name
     * @param code_value
     * @return
     */
    private static String getCodes(String[] code, String[] name, String code_value) {
        // Scans linearly in array order and returns the name at the first matching index.
        for (int i = 0; i < code.length; i++) {
            if (code[i].equals(code_value)) {
                return name[i];
            }
        }
        // An unknown code gives an empty string, and so does a null code, because equals never
        // matches null.
        return "";
    }
    
}
