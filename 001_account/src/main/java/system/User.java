/*
 * Loads, creates, updates, lists and authenticates system users stored in the user table, where
 * each user is linked to a member row. Instance use is read-only: the int constructor loads one
 * row into the private fields. The other methods are static and run SQL through DBUtil. insert and
 * update do their user row, privileges and optional password on one DBConn and commit them
 * together. login chooses between the administrator, an administrator acting as a member (an id
 * ending in "*"), and a normal member password, and records the result in UserSession.
 */
package system;

import database.DBConn;
import database.DBUtil;

import java.sql.Timestamp;

import member.Member;

import util.RecordList;
import util.Tools;

public class User{
    /*系統user id pk*/
    private int g_User_seq = -1;

    /*對應會員的member_seq*/
    private int g_Member_seq = -1;

    /*status code*/
    private String g_Status = "";

    /*上一次登入時間*/
    private Timestamp g_Last_login_time = null;

    /*看過使用資料的版本*/
    private String g_Known_version = "";

    /*table 欄位名字*/
    public static String USER_SEQ="user_seq";
    public static String MEMBER_SEQ="member_seq";
    public static String STATUS="status";
    public static String LAST_LOGIN_TIME="last_login_time";
    public static String KNOWN_VERSION="known_version";

    /*系統管理員代號*/
    public static int ADMIN_USER_SEQ=1;

    //getter methods
    public int getUser_seq(){return g_User_seq;}
    public int getMember_seq(){return g_Member_seq;}
    public java.lang.String getStatus(){return g_Status;}
    public Timestamp getLast_login_time(){return g_Last_login_time;}
    public java.lang.String getKnown_version(){return g_Known_version;}

    //無參數建構方法
    public User(){};

    //有參數建構方法,透過user_seq
    public User(int user_seq){
        // The object is filled from the database at once. If no row has this seq, the other fields
        // keep their defaults of -1, empty and null.
        g_User_seq=user_seq;
        load();
    }

    //透過g_User_seq,取得資料
    private void load(){
        final String sql = "select * from user where user_seq=?";
        RecordList r = DBUtil.run(sql,new Integer(g_User_seq));
        // Only the first row is read; user_seq is the key, so at most one row is expected.
        if (!r.isEmpty()){
            r.setCurrentRow(0);
            g_Member_seq =r.getI(MEMBER_SEQ);
            g_Status =r.getS(STATUS);
            g_Last_login_time =r.getT(LAST_LOGIN_TIME);
            g_Known_version =r.getS(KNOWN_VERSION);
        }
    }

    /**
     * 新增user
     * @param member_seq
     * @param status
     * @param password
     * @param privilegeList
     * @return
     */
    public static int insert(int member_seq,String status,String password,RecordList privilegeList){
        final String sql="insert into user( "
            + "user_seq"
            + ",member_seq"
            + ",status"
            + ",known_version"
            + ")values(?,?,?,?)";
        DBConn conn = new DBConn();
        // The new key comes from the user_seq sequence on the same connection, before the insert
        // that uses it.
        int user_seq = DBUtil.getNextValueFor("user_seq",conn);
        // known_version starts at the running program version.
        final Object[] pvs = new Object[]{
            new Integer(user_seq)
                ,new Integer(member_seq)
                ,status
                ,Constants.VERSION
        };
        DBUtil.run(sql,pvs,conn);

        //更新user_privilege
        UserPrivilege.update(user_seq,privilegeList,conn);

        //更新密碼
        if (!password.equals("")) Member.updatePassword(member_seq,password,conn);

        conn.commit();
        // Returns the new user_seq when the connection reports success after commit, otherwise -1.
        return (conn.isSuccessful() ?  user_seq: -1);
    }

    /**
     * 更新user
     * @param user_seq
     * @param member_seq
     * @param status
     * @param password
     * @param privilegeList
     * @return
     */
    public static int update(int user_seq,int member_seq,String status,String password,RecordList privilegeList){
        // Only status is written to the user row; member_seq is used only to find the member whose
        // password changes, and an empty password leaves it unchanged.
        final String sql = "update user set "
            + "status=? where user_seq=?";
        final Object[] pvs=new Object[]{
            status
                ,new Integer(user_seq)
        };
        DBConn conn = new DBConn();
        DBUtil.run(sql,pvs,conn);

        //更新user_privilege
        UserPrivilege.update(user_seq,privilegeList,conn);

        //更新密碼
        if (!password.equals("")) Member.updatePassword(member_seq,password,conn);

        conn.commit();
        return (conn.isSuccessful() ?  user_seq: -1);
    }

    /**
     * 查詢所有User資料.
     * @return
     */
    public static RecordList search(){
        // The second query adds a fixed row for user 1, named admin and 系統管理員, taking only its
        // status and login time from the user table. The union is sorted by status code and then
        // Chinese name.
        final String sql = "select us.user_seq,mb.name_eng,mb.name_chi,us.status,us.last_login_time from user us,member mb where us.member_seq=mb.member_seq "
            +"union all "
            +"select 1,'admin','系統管理員',status,last_login_time from user where user_seq=1 "
            +"order by status,name_chi";
        RecordList r = DBUtil.run(sql);
        // Status codes A and D are replaced by their display text after sorting, so the order
        // still follows the codes.
        r.replaceColValue("status",SystemCode.STATUS__A,SystemCode.getStatus(SystemCode.STATUS__A));
        r.replaceColValue("status",SystemCode.STATUS__D,SystemCode.getStatus(SystemCode.STATUS__D));
        return r;
    }

    /**
     * 此method檢查member_seq的會員是否有user
     * @param member_seq
     * @return
     */
    public static boolean exist(int member_seq){
        final String sql = "select 'x' from user where member_seq=?";
        RecordList r = DBUtil.run(sql,member_seq);
        return (!r.isEmpty());
    }

    /**
     * 此method檢查本user是否有privilege
     * @param privilege
     * @return
     */
    public static boolean hasPrivilege(String privilege){
        // Checks the user currently logged in, as held by UserSession, not a user passed in.
        final String sql = "select 'x' from user_privilege_vw where user_seq=? and privilege=?";
        RecordList r = DBUtil.run(sql,new Object[]{new Integer(UserSession.getLoginUserSeq()),privilege});
        return (!r.isEmpty());
    }

    /**
     * 會眾(經其有效的使用者)是否有此權限 (the web tool's check)
     */
    public static boolean hasPrivilege(int member_seq, String privilege){
        // Only users with status A count, so a disabled user's privileges are ignored here.
        final String sql = "select 'x' from user_privilege_vw upv,user us where upv.user_seq=us.user_seq and us.member_seq=? and us.status=? and upv.privilege=?";
        RecordList r = DBUtil.run(sql,new Object[]{new Integer(member_seq),SystemCode.STATUS__A,privilege});
        return (!r.isEmpty());
    }

    /**
     * 設定最後登入時間
     * @param user_seq
     */
    public static void setLastLoginTime(int user_seq){
        final String sql = "update user set last_login_time=now() where user_seq=?";
        DBUtil.run(sql,user_seq);
    }

    /**
     * 設定目前看過使用資料的版本
     * @param user_seq
     */
    public static void setKnownVersion(String version,int user_seq){
        final String sql = "update user set known_version=? where user_seq=?";
        DBUtil.run(sql,new Object[]{version,new Integer(user_seq)});
    }

    /**
     * 以user_id及password登入,設定UserSession 及最後登入時間
     * @param login_id
     * @param password
     * @return
     */
    public static boolean login(String login_id,String password){

        boolean loginAdmin = false;             //login_id="admin"(不分大小寫) =>true
        boolean loginUsingAdminPwd = false;	//login_id like "xxxx*" =>true

        // The admin check uses the id before any "*" is removed. So "ADMIN" logs in as
        // administrator, while "admin*" is stripped to "admin" and looked up as a member id.
        if (login_id.toLowerCase().equals("admin")) loginAdmin=true;
        if (login_id.endsWith("*")){
            login_id=login_id.substring(0,login_id.length()-1);
            loginUsingAdminPwd=true; //使用系統管理者密碼登入
        }

        int user_seq;

        //admin登入
        if (loginAdmin){
            // Administrator login checks only the stored adminPwd hash and sets both session seqs
            // to 1.
            if (Tools.md5(password).equals(Config.getS(Config.adminPwd))){
                UserSession.setLoginUserSeq(ADMIN_USER_SEQ);
                UserSession.setRealUserSeq(ADMIN_USER_SEQ);
                User.setLastLoginTime(ADMIN_USER_SEQ);
                return true;
            }
            return false;
        }

        // The id may match either member_id or login_id, ignoring case, and only users with status
        // A are found.
        final String sql = "select us.user_seq,mb.password from member mb,user us where mb.member_seq=us.member_seq and us.status=? and "
            +"( "
            +" lower(mb.member_id)=lower(?) "				//using 會員號碼登入
            +" or lower(mb.login_id)=lower(?) "	//or 登入名稱登入
            +")";

        RecordList r = DBUtil.run(sql,new String[]{SystemCode.STATUS__A,login_id,login_id});
        if (r.isEmpty()) return false;

        // If several users match, the first row is used.
        user_seq = r.getI(USER_SEQ,0);

        // With a trailing "*", the password is checked against the administrator password. The
        // session then acts as the found user, while the real user and the last-login time are
        // recorded for user 1.
        if (loginUsingAdminPwd){
            if (Tools.md5(password).equals(Config.getS(Config.adminPwd))){
                UserSession.setLoginUserSeq(user_seq);
                UserSession.setRealUserSeq(ADMIN_USER_SEQ);
                User.setLastLoginTime(ADMIN_USER_SEQ);
                return true;
            }
            return false;
        }

        String pwd = r.getS("password",0);
        // A member with an empty stored password can never log in through this path.
        if (!pwd.equals("")){
            if (Tools.md5(password).equals(pwd)){
                UserSession.setLoginUserSeq(user_seq);
                UserSession.setRealUserSeq(user_seq);
                User.setLastLoginTime(user_seq);
                return true;
            }
            return false;
        }
        return false;
    }

}
