/*
 * Holds one row of the member table and offers static operations on that table. Building a Member
 * with a sequence number loads its row through DBUtil. insert and update each open their own
 * DBConn, write the row, set the password hash and the remarks on that same connection, then
 * commit once; insert also adds the new member to the root group. checkImport reads the first
 * sheet of an Excel workbook and returns warning text, and insertImport reads the same column
 * layout and calls insert for each data row without repeating any of those checks.
 */
package member;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import printout.xls.ExcelUtil;

import system.Constants;
import system.Lang;
import system.SystemCode;
import system.UserSession;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class Member {

	/**
	 * Stays -1 for a Member made with the no-argument constructor; the other constructors set it
	 * before load runs.
	 */
	private int g_Member_seq = -1;  // DB field
	private String g_Member_id = "";  // DB field
	private String g_Name_chi = "";  // DB field
	private String g_Name_eng = "";  // DB field
	private String g_Hkid = "";  // DB field
	private String g_Gender = "";  // DB field
	/**
	 * The Timestamp fields stay null when unset or when no row is found; the String fields stay
	 * empty.
	 */
	private Timestamp g_Dob = null;  // DB field
	private String g_Address = "";  // DB field
	private String g_Tel1 = "";  // DB field
	private String g_Tel2 = "";  // DB field
	private String g_Email = "";  // DB field
	private String g_Career = "";  // DB field
	private String g_Education = "";  // DB field
	private String g_Hobby = "";  // DB field
	private String g_Marital_status = "";  // DB field
	private Timestamp g_Baptist_date = null;  // DB field
	private Timestamp g_Church_join_date = null;  // DB field
	private String g_Login_id = "";  // DB field
	private String g_Password = "";  // DB field
	private String g_Receipt_type = "";  // DB field
	
	/**
	 * Codes stored in the receipt_type column. checkImport accepts only these two
	 * (case-sensitive), and insertImport uses PRINT when the cell is empty.
	 */
	public static String RECEIPT_TYPE__PRINT = "P";
	public static String RECEIPT_TYPE__EMAIL = "E";
	
	/**
	 * Pairs each receipt code with its display label from Lang.set, in the order PRINT, EMAIL.
	 */
	public static Object[] RECEIPT_TYPE_MAP = { 
		new String[] { RECEIPT_TYPE__PRINT, Lang.set("列印本") }, 
		new String[] { RECEIPT_TYPE__EMAIL, Lang.set("電郵") },
	};

	public Member() { 
	}

	/**
	 * Loads with a null DBConn, leaving the choice of connection to DBUtil.run.
	 */
	public Member(int p_member_seq) { 
		this( p_member_seq, null );
	}

	/**
	 * Passing the caller's connection lets the lookup see rows that the caller has written but not
	 * yet committed.
	 */
	public Member(int p_member_seq,DBConn p_conn) { 
		g_Member_seq = p_member_seq;
		load(p_conn);
	}
	
	public int getMember_seq() { return g_Member_seq; }
	public String getMember_id() { return g_Member_id; }
	public String getName_chi() { return g_Name_chi; }
	public String getName_eng() { return g_Name_eng; }
	public String getHkid() { return g_Hkid; }
	public String getGender() { return g_Gender; }
	public Timestamp getDob() { return g_Dob; }
	public String getAddress() { return g_Address; }
	public String getTel1() { return g_Tel1; }
	public String getTel2() { return g_Tel2; }
	public String getEmail() { return g_Email; }
	public String getCareer() { return g_Career; }
	public String getEducation() { return g_Education; }
	public String getHobby() { return g_Hobby; }
	public String getMarital_status() { return g_Marital_status; }
	public Timestamp getBaptist_date() { return g_Baptist_date; }
	public Timestamp getChurch_join_date() { return g_Church_join_date; }
	public String getLogin_id() { return g_Login_id; }
	public String getPassword() { return g_Password; }
	public String getReceipt_type() { return g_Receipt_type; }

	/**
	 * If no row matches g_Member_seq, every field keeps its default, so a missing member looks
	 * like an empty one carrying the requested sequence. The password field holds the stored MD5
	 * hash written by updatePassword, not the plain text.
	 */
	private void load(DBConn p_conn) { 
		String sql = 
			"select * from member" +
			" where member_seq=?"
		;
		
		RecordList r = DBUtil.run(sql, g_Member_seq, p_conn);
		if (!r.isEmpty()) {
			// Moves to the first row so the getS and getT calls below read that row.
			r.setCurrentRow(0);
			g_Member_id = r.getS("member_id");
			g_Name_chi = r.getS("name_chi");
			g_Name_eng = r.getS("name_eng");
			g_Hkid = r.getS("hkid");
			g_Gender = r.getS("gender");
			g_Dob = r.getT("dob");
			g_Address = r.getS("address");
			g_Tel1 = r.getS("tel1");
			g_Tel2 = r.getS("tel2");
			g_Email = r.getS("email");
			g_Career = r.getS("career");
			g_Education = r.getS("education");
			g_Hobby = r.getS("hobby");
			g_Marital_status = r.getS("marital_status");
			g_Baptist_date = r.getT("baptist_date");
			g_Church_join_date = r.getT("church_join_date");
			g_Login_id = r.getS("login_id");
			g_Password = r.getS("password");
			g_Receipt_type = r.getS("receipt_type");
		}
	}

	/**
	 * Returns the new member_seq when the connection reports success after commit, otherwise -1.
	 * The password is not in the insert statement; updatePassword sets it afterwards and skips it
	 * when it is empty. new_photo_path must not be null, and an empty string means no photo.
	 */
	public static int insert(String member_id,
			String name_chi,
			String name_eng,
			String hkid,
			String gender,
			Timestamp dob,
			String address,
			String tel1,
			String tel2,
			String email,
			String career,
			String education,
			String hobby,
			String marital_status,
			Timestamp baptist_date,
			Timestamp church_join_date,
			String new_photo_path,
			String login_id,
			String password,
			String receipt_type,
			Timestamp start_date,
			Timestamp end_date,
			RecordList remarks) {

		// The 19 columns and 19 placeholders must stay in the same order as the value array passed
		// to DBUtil.run below.
		String sql = 
			"insert into member(" +
			" member_seq,member_id,name_chi,name_eng,hkid,gender,dob,address,tel1,tel2,email,career,education,hobby,marital_status,baptist_date,church_join_date,login_id,receipt_type"+
			")values("+
			"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"+
			")";

		DBConn conn = new DBConn();
		
		int member_seq = -1;

		// The sequence is taken before anything is written so that the photo file name and the row
		// share the same number.
		member_seq = DBUtil.getNextValueFor("member_seq", conn);
		
		// Copy the photo
		if (!new_photo_path.equals("")) {
			// For example, sequence 42 gives MEMBER_PHOTO_PATH + "42" + MEMBER_PHOTO_EXTENSION.
			String photo_location = Constants.MEMBER_PHOTO_PATH+member_seq+Constants.MEMBER_PHOTO_EXTENSION;
			Tools.copyFile(new_photo_path, photo_location);
		}
		
		DBUtil.run(sql,
				new Object[] {
				new Integer(member_seq),
				member_id,
				name_chi,
				name_eng,
				hkid,
				gender,
				dob,
				address,
				tel1,
				tel2,
				email,
				career,
				education,
				hobby,
				marital_status,
				baptist_date,
				church_join_date,
				login_id,
				receipt_type
				}, conn );
		
		// Runs after the insert so that the row it updates already exists on this connection.
		updatePassword(member_seq, password, conn);
		
		MemberRemark.update(member_seq, remarks, conn);
		
		// Add member to the root group by start_date and end_date.
		if (start_date == null) { start_date = TimeUtil.getCurrentDate(); }
		// With no end date given, the membership takes the root group's own end date; the start
		// date defaults to the current date on the line above.
		if (end_date == null) { 
			MemberGroup mg = new MemberGroup(MemberGroup.ROOT_GROUP_SEQ, conn); 
			end_date = mg.getEnd_date(); 
		}
		// A one-record list is built because MemberGroupMember.insert takes a RecordList and an
		// index, here 0.
		RecordList r = new RecordList();
		r.add( MemberGroupMember.createMemberHashMap(MemberGroup.ROOT_GROUP_SEQ, member_seq, start_date, end_date) );
		MemberGroupMember.insert(r, 0, conn);
		
		// One commit covers the row, the password, the remarks and the group membership.
		conn.commit();
		return (conn.isSuccessful() ? member_seq : -1);
	}

	/**
	 * Works like insert but keeps the existing sequence and does not touch group membership. An
	 * empty password leaves the stored hash as it is, and the same photo rule applies as in
	 * insert.
	 */
	public static int update(int member_seq,
			String member_id,
			String name_chi,
			String name_eng,
			String hkid,
			String gender,
			Timestamp dob,
			String address,
			String tel1,
			String tel2,
			String email,
			String career,
			String education,
			String hobby,
			String marital_status,
			Timestamp baptist_date,
			Timestamp church_join_date,
			String new_photo_path,
			String login_id,
			String password,
			String receipt_type,
			RecordList remarks
			) {

		String sql = 
			"update member set " +
				"member_id=?," +
				"name_chi=?," +
				"name_eng=?," +
				"hkid=?," +
				"gender=?," +
				"dob=?," +
				"address=?," +
				"tel1=?," +
				"tel2=?," +
				"email=?," +
				"career=?," +
				"education=?," +
				"hobby=?," +
				"marital_status=?," +
				"baptist_date=?," +
				"church_join_date=?," +
				"login_id=?," +
				"receipt_type=?"+
				" where member_seq=?"
		;
		
		DBConn conn = new DBConn();
		
		// Copy the photo
		if (!new_photo_path.equals("")) {
			String photo_location = Constants.MEMBER_PHOTO_PATH+member_seq+Constants.MEMBER_PHOTO_EXTENSION;
			Tools.copyFile(new_photo_path, photo_location);
		}

		// member_seq comes last because it fills the placeholder in the where clause.
		DBUtil.run(sql, new Object[] {
				member_id,
				name_chi,
				name_eng,
				hkid,
				gender,
				dob,
				address,
				tel1,
				tel2,
				email,
				career,
				education,
				hobby,
				marital_status,
				baptist_date,
				church_join_date,
				login_id,
				receipt_type,
				new Integer(member_seq)
				}, conn );

		updatePassword(member_seq, password, conn);
		
		MemberRemark.update(member_seq, remarks, conn);
		
		conn.commit();
		return (conn.isSuccessful() ? member_seq : -1);
	}

	/**
	 * An empty password means no change. Otherwise only the Tools.md5 hash is stored, and
	 * isPasswordValid checks against the same hash.
	 */
	public static void updatePassword(int p_member_seq, String p_password, DBConn p_conn) {
		if (p_password.equals("")) { return; }
		String sql = "update member set PASSWORD=? where MEMBER_SEQ=?";
		DBUtil.run(sql, new Object[] { Tools.md5(p_password), new Integer(p_member_seq) }, p_conn);
	}

	/**
	 * The mgm join and user_privilege_vw limit results to members who belong to a group where the
	 * logged-in user has memberRead. mgm2 joins the same member a second time so that
	 * member_group_seq can filter on a different group. distinct removes the duplicates that come
	 * from multiple group memberships, and 'N' adds a constant selected column.
	 */
	public static ArrayList search(String member_id,
                                   String name_chi,
								   String name_eng,
								   int member_group_seq) {
		
		SQLWhereClause clause = new SQLWhereClause("and",
			new String[] {
				"lower(mb.member_id) like lower(?)",
				"lower(mb.name_chi) like lower(?)",
				"lower(mb.name_eng) like lower(?)",
				"mgm2.member_group_seq=?" },
			new Object[] {
				Tools.pad(member_id),
				Tools.pad(name_chi),
				Tools.pad(name_eng),
				Integer.valueOf(member_group_seq) });

		String sql = 
			"select distinct mb.member_seq,mb.member_id,mb.name_chi,mb.name_eng,'N' as selected" +
			" from member mb,member_group_member mgm,member_group_member mgm2,user_privilege_vw upv" +
			" where mgm.member_group_seq=upv.member_group_seq" +
			" and mgm.member_seq=mb.member_seq" +
			" and upv.privilege='memberRead'" +
			" and upv.user_seq="+UserSession.getLoginUserSeq()+
			" and mgm.member_seq=mgm2.member_seq" +
			clause.getConds() +
			" order by mb.member_id"
		;
		
		return DBUtil.run(sql, clause.getPrepValues());
	}
	
	/**
	 * The third condition binds 1 when member_seqs has entries and -1 when it is empty. With 1
	 * bound, 1=? holds and the IN list decides the match. An empty sorting string leaves the
	 * result unordered.
	 */
	public static RecordList getMemberCardInfo(String start_member_id, String end_member_id, ArrayList member_seqs, String sorting) {
		SQLWhereClause clause = new SQLWhereClause("where", new String[] {
				"member_id>=?",
				"member_id<=?",
				"1=? and member_seq in"+DBUtil.getSQLInValues(member_seqs)
				}, new Object[] {
				start_member_id,
				end_member_id,
				member_seqs.isEmpty() ? new Integer(-1) : new Integer(1)
				});
		
		String sql = 
			"select member_seq,member_id,name_chi,name_eng from member" +
			clause.getConds() +
			(sorting.equals("") ? "" : "order by "+sorting)
		;
		return DBUtil.run(sql, clause.getPrepValues());
	}

	/**
	 * The match ignores case. Returns -1 when there is no match and the first row's sequence
	 * otherwise.
	 */
	public static int getMemberSeq(String member_id) {		
		String sql = "select member_seq from member where lower(member_id)=lower(?)";
		RecordList r = DBUtil.run(sql, member_id);
		return (r.isEmpty() ? -1 : r.getI("member_seq", 0));
	}

	// the web tool's login: member id or login name, and the MD5 password
	public static boolean isPasswordValid(String login_id, String password) {
		// The same value is bound twice so the login matches either the member id or the login id,
		// ignoring case. Only the first returned row's hash is compared, and an empty result gives
		// false.
		String sql = "select password from member where lower(member_id)=lower(?) or lower(login_id)=lower(?)";
		RecordList r = DBUtil.run(sql, new Object[] { login_id, login_id });
		return (!r.isEmpty() && r.getS("password", 0).equals(Tools.md5(password)));
	}
		
	/**
	 * Excludes the given member so that editing a member does not clash with its own ids. Both
	 * columns come back lowercased.
	 */
	public static RecordList getAllMemberIdLoginIds(int p_member_seq) {
		String sql = 
			"select lower(member_id) as member_id,lower(login_id) as login_id from member where member_seq<>?"
			;
		return DBUtil.run(sql,p_member_seq);
	}

	/**
	 * p_newId must already be lowercase, because the list is lowercased and every check here is
	 * exact. For example, checkImport turns "Admin" into "admin", which is then rejected.
	 */
	public static boolean isIdAllowed(RecordList p_mids, String p_newId) {
		if (p_newId.equals("admin")) { return false; }
		if (p_mids.indexOf("member_id", p_newId) != -1) { return false; }
		if (p_mids.indexOf("login_id", p_newId) != -1) { return false; }
		return true;
	}

	/**
	 * Returns the empty string when every row passes. Each warning starts with the spreadsheet row
	 * number. If the workbook cannot be parsed or read, all warnings gathered so far are replaced
	 * by a single message.
	 */
	public static String checkImport(File source_file) {
		final String WARN__FILE_READ_ERROR = "檔案讀取失敗\n";
		final String WARN__NOT_XLS_FILE = "檔案不是正確的excel檔案\n";
		final String WARN__MEMBER_ID_MISSED = "沒有會眾編號\n";
		final String WARN__MEMBER_ID_NOT_ALLOW = "會眾編號已被使用\n";
		final String WARN__LOGIN_ID_NOT_ALLOW = "自定登入編號已被使用\n";
		final String WARN__RECEIPT_TYPE = "收據形式沒有輸入或格式錯誤\n";
		final String WARN__DOB_DATE_FORMAT = "出生日期格式錯誤\n";
		final String WARN__BAPTIST_DATE_FORMAT = "受洗日期格式錯誤\n";
		final String WARN__CHURCH_JOIN_DATE_FORMAT = "加入教會日期格式錯誤\n";
		final String WARN__START_DATE_FORMAT = "生效日期格式錯誤\n";
		final String WARN__END_DATE_FORMAT = "終止日期格式錯誤\n";
		final String WARN__GENDER_CODE = "性別沒有輸入或代碼錯誤\n";
		final String WARN__MARITAL_CODE = "婚姻狀況的代碼錯誤\n";
		final String WARN__RECEIPT_TYPE_CODE = "收據形式的代碼錯誤\n";
	
		String warningMsg = "";
		// Loads the existing ids from the database; rows from the sheet are added to this list as
		// they are checked.
		RecordList mids = getAllMemberIdLoginIds(-1);
		int midsSize = mids.size();
		
		String content = "";
		try {
			Workbook workbook = Workbook.getWorkbook(source_file);
			Sheet sheet = workbook.getSheet(0);

			// Row 0 is the header. colDesc uses i+1, so sheet index 1 is reported as row 2,
			// matching Excel's numbering.
			for (int i = 1; i < sheet.getRows(); i++) {
				String colDesc = "第"+(i+1)+"行: ";

				String member_id = sheet.getCell(0,i).getContents();
				// A missing member id is reported on its own; uniqueness is only checked when an
				// id is present.
				if (member_id.isEmpty()) {
					warningMsg += colDesc + WARN__MEMBER_ID_MISSED;
				} else if (!isIdAllowed(mids, member_id.toLowerCase())) {
					warningMsg += colDesc + WARN__MEMBER_ID_NOT_ALLOW;
				}
				
				content = sheet.getCell(4,i).getContents();
				// An empty gender passes. A non-empty gender is flagged when SystemCode.getGender
				// finds no entry for it.
				if (!content.isEmpty() && SystemCode.getGender(content).isEmpty()) { warningMsg += colDesc + WARN__GENDER_CODE; }
				
				// A date cell is flagged only when it has content that ExcelUtil.getCellDate
				// cannot turn into a date; empty cells pass.
				if (!sheet.getCell(5,i).getContents().isEmpty() &&
						(ExcelUtil.getCellDate(sheet.getCell(5,i)) == null)) {
					warningMsg += colDesc + WARN__DOB_DATE_FORMAT;
				}

				content = sheet.getCell(13,i).getContents();
				if (!content.isEmpty() && SystemCode.getMarital_status(content).isEmpty()) { warningMsg += colDesc + WARN__MARITAL_CODE; }
				
				if (!sheet.getCell(14,i).getContents().isEmpty() &&
						(ExcelUtil.getCellDate(sheet.getCell(14,i)) == null)) {
					warningMsg += colDesc + WARN__BAPTIST_DATE_FORMAT;
				}

				if (!sheet.getCell(15,i).getContents().isEmpty() &&
						(ExcelUtil.getCellDate(sheet.getCell(15,i)) == null)) {
					warningMsg += colDesc + WARN__CHURCH_JOIN_DATE_FORMAT;
				}

				String login_id = sheet.getCell(16,i).getContents();
				if (!login_id.isEmpty() && !isIdAllowed(mids, login_id.toLowerCase())) { warningMsg += colDesc + WARN__LOGIN_ID_NOT_ALLOW; }

				// Remember this row's ids so later rows are checked against them
				mids.setS("member_id", member_id.toLowerCase(), midsSize+i-1);
				mids.setS("login_id", login_id.toLowerCase(), midsSize+i-1);

				content = sheet.getCell(18,i).getContents();
				// An empty cell passes because insertImport falls back to PRINT.
				if (!content.isEmpty() && !content.equals(RECEIPT_TYPE__PRINT) && !content.equals(RECEIPT_TYPE__EMAIL)) {
					warningMsg += colDesc + WARN__RECEIPT_TYPE_CODE;
				}
				
				if (!sheet.getCell(19,i).getContents().isEmpty() &&
						(ExcelUtil.getCellDate(sheet.getCell(19,i)) == null)) {
					warningMsg += colDesc + WARN__START_DATE_FORMAT;
				}
				if (!sheet.getCell(20,i).getContents().isEmpty() &&
						(ExcelUtil.getCellDate(sheet.getCell(20,i)) == null)) {
					warningMsg += colDesc + WARN__END_DATE_FORMAT;
				}
				
			}
			// Only reached when the loop finishes; the catch branches skip it.
			workbook.close();
		} catch (BiffException ex) {
			warningMsg = WARN__NOT_XLS_FILE;
		} catch (IOException ex) {
			warningMsg = WARN__FILE_READ_ERROR;
		}

		return warningMsg;
	}

	/**
	 * Column layout: 0 member id, 1 and 2 the names, 3 hkid, 4 gender, 5 dob, 6 address, 7 and 8
	 * the phones, 9 email, 10 career, 11 education, 12 hobby, 13 marital status, 14 baptism date,
	 * 15 church join date, 16 login id, 17 password, 18 receipt type, 19 and 20 group start and
	 * end, and 21 onward the remarks. Each row commits separately through insert, and insert's
	 * result is ignored. Read errors go to Tools.writeError and are not returned.
	 */
	public static void insertImport(File source_file) {
		
		try {
			Workbook workbook = Workbook.getWorkbook(source_file);
			Sheet sheet = workbook.getSheet(0);
	
			RecordList remarkCols = MemberRemark.getRemarkCols();
			
			for (int i = 1; i < sheet.getRows(); i++) {

				RecordList remarks = new RecordList( new String[] { MemberRemark.CODE, MemberRemark.REMARK} );
				// Remark column j sits at sheet column 21+j and takes its code from row j of
				// getRemarkCols; empty cells are skipped.
				for (int j=0; j < remarkCols.size(); j++) {
					String remark = sheet.getCell(21+j, i).getContents();
					if (!remark.equals("")) {
						remarks.addItem( new String[] { remarkCols.getS(MemberRemark.CODE, j), remark } );
					}
				}
				
				String receipt_type = sheet.getCell(18,i).getContents();
				
				// The photo path is passed as "", so no photo is copied. Empty start and end cells
				// give null, which insert replaces with today and the root group's end date.
				Member.insert(
						sheet.getCell(0,i).getContents(),
						sheet.getCell(1,i).getContents(),
						sheet.getCell(2,i).getContents(),
						sheet.getCell(3,i).getContents(),
						sheet.getCell(4,i).getContents(),
						ExcelUtil.getCellDate(sheet.getCell(5,i)),
						sheet.getCell(6,i).getContents(),
						sheet.getCell(7,i).getContents(),
						sheet.getCell(8,i).getContents(),
						sheet.getCell(9,i).getContents(),
						sheet.getCell(10,i).getContents(),
						sheet.getCell(11,i).getContents(),
						sheet.getCell(12,i).getContents(),
						sheet.getCell(13,i).getContents(),
						ExcelUtil.getCellDate(sheet.getCell(14,i)),
						ExcelUtil.getCellDate(sheet.getCell(15,i)),
						"",
						sheet.getCell(16,i).getContents(),
						sheet.getCell(17,i).getContents(),
						(receipt_type.equals("") ? Member.RECEIPT_TYPE__PRINT : receipt_type),
						ExcelUtil.getCellDate(sheet.getCell(19,i)),
						ExcelUtil.getCellDate(sheet.getCell(20,i)),
						remarks);
			}
			workbook.close();
		} catch (BiffException e) { Tools.writeError(e.toString()); 
		} catch (IOException e) { Tools.writeError(e.toString()); }
	}
}
