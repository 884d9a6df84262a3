/*
 * A servlet whose init derives the web application's file paths from the servlet context's real
 * root and fills the public static settings that other classes read. CONFIG must be assigned
 * before load runs, because load and loadInt reopen that file on every call to read one property.
 * init also hands the same config path to mainapp.MainFrame.CONFIG.
 */
package org.beldatec.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import util.Tools;

/**
 * <p>
 * 常數類別
 * </p>
 * 
 */
public class Constants extends HttpServlet {

  public static String VERSION = "1.1.0";  
  public static String CONFIG = "";
  public static String ERRORLOG = "";
  public static String DB_PATH = "";
  public static String DB_TYPE = "";
  public static String IMG_PATH = "";
  public static String FONT_PATH = "";

  /**
   * An SQL clause carrying the same row count as LIST_LIMIT_SIZE, so the two values must change
   * together.
   */
  public static final String LIST_LIMIT = " limit 1000";
  public static final int LIST_LIMIT_SIZE = 1000;

  // 最小會員登入帳號長度
  public static final int MIN_MEMBER_LOGIN_ID_LENGTH = 3;
  // 最大會員登入帳號長度
  public static final int MAX_MEMBER_LOGIN_ID_LENGTH = 20;

  /**
   * The sentinel that loadInt returns when a value cannot be read or parsed.
   */
  public static final int NULLNUM = -1;

  public void init(ServletConfig config) throws ServletException {
    // the web root with its separator (some containers give it without)
    String root = new java.io.File(config.getServletContext().getRealPath("/")).getPath() + java.io.File.separator;
    // For example, a root of /srv/app/ gives /srv/app/acts.conf.
    CONFIG = root + "acts.conf";
    // the shared classes read their settings (system.Constants) from the desktop's config file
    mainapp.MainFrame.CONFIG = CONFIG;
    ERRORLOG = root + "error.log";
    // This depends on CONFIG having been set above. A missing key yields null, and an unreadable
    // file yields an empty string.
    DB_PATH = load("db_path");
    DB_TYPE = load("db_type");
    IMG_PATH = root + "image/";
    FONT_PATH = root + "font/";
  }

  /**
   * Reads the whole file again on each call. An IOException is logged and turned into an empty
   * string, while a key that is absent comes back as null from Properties.getProperty.
   */
  private static String load(String name) {
    Properties config = new Properties();
    try {
      FileInputStream in = new FileInputStream(CONFIG);
      config.load(in);
      in.close();
      return config.getProperty(name);
    } catch (IOException e) {
      Tools.writeError("Constants.load(): " + e.getMessage());
      return "";
    }
  }

  /**
   * loads the int config (< 0 if an exception occurs)
   */
  private static int loadInt(String name) {
    Properties config = new Properties();
    try {
      FileInputStream in = new FileInputStream(CONFIG);
      config.load(in);
      in.close();
      String value = config.getProperty(name);
      // parseInt throws on a null or non-numeric value. The catch takes any Exception, so such a
      // value returns NULLNUM, which is -1.
      return Integer.parseInt(value);
    } catch (Exception e) {
      Tools.writeError("Constants.loadInt(): " + e.getMessage());
      return Constants.NULLNUM;
    }
  }
}
