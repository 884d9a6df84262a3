/*
 * Checks on start-up whether the stored database version matches the program version, and upgrades
 * the database from 1.0.0 to 1.1.0 when the program is newer. The constructor compares the
 * versions and stops the program if the database is newer or unreadable. If the program is newer,
 * it asks the user twice to confirm and then asks for the administrator password. Only after that
 * does it call processUpdate, which runs the migration statements on one shared connection and
 * commits them. Every refusal, cancel or failure ends with System.exit(0), so the program never
 * continues on an un-upgraded database.
 */
package system;

import database.DBConn;
import database.DBUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import ui.DataDialog;
import ui.TableLayout;

import util.Tools;
import util.WinUtil;

/**
 * 進行系統升級
 *
 */
public class SystemUpdate {

	/**
	 * Read once, when the object is created, from the stored dbVersion setting. processUpdate uses
	 * it to choose which migration to run.
	 */
	private String gDbVersion =Config.getS(Config.dbVersion);


	public SystemUpdate(){
		// An empty stored version is treated as 1.0.0, so a database with no version setting gets
		// the 1.0.0 to 1.1.0 migration.
		if (gDbVersion.equals("")) gDbVersion="1.0.0";
		// When the two versions are equal, nothing else in the constructor runs and start-up
		// continues normally.
		if (Constants.VERSION.equals(gDbVersion)) return; // 如同版本就離開

		// Equal versions were handled above, so true here means the database version is higher.
		// For example, database 1.1.0 against program 1.0.9 gives true and the program exits.
		// Database 1.0.0 against program 1.1.0 compares minor 0 with 1 and gives false, so the
		// upgrade path continues. A version string that cannot be parsed also gives true and
		// exits.
		if (isUpdate(gDbVersion,Constants.VERSION)){
			//user是不同版本的,程式必須結束
			JOptionPane.showMessageDialog(null,"系統所需用資料庫版本:"+Constants.VERSION+" 與現存資料庫版本:"+gDbVersion+" 不符合,程式終止.");
			System.exit(0);
		}
		//系統的版本比現存資料庫版本為新,需要更新資料庫
		if (!WinUtil.getConfirm(null,"系統的版本:"+Constants.VERSION+" 比現存資料庫版本:"+gDbVersion+" 為新,是否現在進行資料庫更新?"))
		{
			//user選否
			JOptionPane.showMessageDialog(null,"資料庫必須更新才能使用系統,程式終止.");
			System.exit(0);
		}
		//再次確認
		String message =
			"請先確定以下手動步驟已經完成:"
			+"\n(若配合使用Webtool,請先停止資料庫,完成這畫面的步驟後在新系統下啟動資料庫)"
			+"\n1.備份整個系統(複製整個acts資料夾即可)"
			+"\n2.將原來acts\\config , acts\\db及acts\\image資料夾取代到新的acts的相同路徑下";
		// A second confirmation that lists manual backup and folder-copy steps. Declining exits
		// without touching the database.
		if (!WinUtil.getConfirm(null,message)){
			JOptionPane.showMessageDialog(null,"請稍後再進行更新,程式終止.");
			System.exit(0);
		}

		// The dialog has no reference kept; it is used only for its blocking effect. It ends with
		// setVisible(true), so processUpdate runs only after that call returns. That happens once
		// a correct password has closed the dialog, while cancel exits the program.
		new AdminPasswordDialog(null);
		processUpdate();
	}

	/**
	 * Only version 1.0.0 has a migration. Any other older version leaves success false, shows the
	 * failure message and exits.
	 */
	public void processUpdate(){
		boolean success=false;
		// One connection is passed to every statement, so all migration steps go through the same
		// connection and are committed together below.
		DBConn conn = new DBConn(false);

		if (gDbVersion.equals("1.0.0")){
			success = update100to110(conn);
		}

		// Commit is called whether or not the migration reported success, and before the result is
		// checked.
		conn.commit();

		if (success){
			JOptionPane.showMessageDialog(null,"更新系統完成");
		}
		else{
			JOptionPane.showMessageDialog(null,"更新系統失敗,詳情請看error.txt");
			System.exit(0);
		}
	}

	/**
	 * Runs the migration statements one after another on conn, without checking each result. The
	 * returned flag is whatever conn.isRunnable() reports once all statements have been issued.
	 * The last two statements set dbVersion to 1.1.0 and stamp dbUpdateDate, so the next start
	 * compares against 1.1.0.
	 */
	private boolean update100to110(DBConn conn){
		String sql="";

		sql="alter table member add column receipt_type varchar(6);";
		DBUtil.run(sql,conn);

		sql="update member set receipt_type='P';";
		DBUtil.run(sql,conn);

		sql="alter table receipt add column require_receipt varchar(1);";
		DBUtil.run(sql,conn);

		sql="alter table receipt add column email_status varchar(6);";
		DBUtil.run(sql,conn);

		sql="alter table receipt add column email_time timestamp(6);";
		DBUtil.run(sql,conn);

		sql="update receipt set require_receipt='Y',email_status='NA';";
		DBUtil.run(sql,conn);

		sql="insert into user_privilege_base(privilege,name,has_member_group,display_seq) values ('receiptApprove','收據批核','N',1850);";
		DBUtil.run(sql,conn);

		// Every user who holds receiptModify gets a new receiptApprove row with member group 1,
		// each numbered from the user_privilege_seq sequence.
		sql="insert into user_privilege(user_privilege_seq,user_seq,member_group_seq,privilege) select next value for user_privilege_seq,user_seq,1,'receiptApprove' from user_privilege where privilege='receiptModify';";
		DBUtil.run(sql,conn);

		sql="insert into config(name,s) values ('lang','TC');";
		DBUtil.run(sql,conn);

		sql="insert into config(name,s) values ('emailHost','');";
		DBUtil.run(sql,conn);

		sql="insert into config(name,i) values ('emailPort',25);";
		DBUtil.run(sql,conn);

		sql="insert into config(name,s) values ('emailUser','');";
		DBUtil.run(sql,conn);

		sql="insert into config(name,s) values ('emailPwd','');";
		DBUtil.run(sql,conn);

		sql="insert into config(name,s) values ('adminEmail','');";
		DBUtil.run(sql,conn);

		sql="alter table venue_request drop column approve_user_seq;";
		DBUtil.run(sql,conn);

		sql="alter table venue_request drop column approve_date;";
		DBUtil.run(sql,conn);

		sql="alter table venue_request add column member_group_seq int;";
		DBUtil.run(sql,conn);

		sql="update venue_request set member_group_seq=1;";
		DBUtil.run(sql,conn);

		sql="alter table venue_request add column email_status varchar(6);";
		DBUtil.run(sql,conn);

		sql="update venue_request set email_status='NA';";
		DBUtil.run(sql,conn);

		sql="insert into user_privilege_base(privilege,name,has_member_group,display_seq) values ('venueRequestApprove','場地申請批核','N',1350);";
		DBUtil.run(sql,conn);

		// Same copy as for receipts: holders of venueRequestModify get venueRequestApprove.
		sql="insert into user_privilege(user_privilege_seq,user_seq,member_group_seq,privilege) select next value for user_privilege_seq,user_seq,1,'venueRequestApprove' from user_privilege where privilege='venueRequestModify';";
		DBUtil.run(sql,conn);

		sql="update user_privilege_base set name='會眾群組檢視' where privilege='memberGroupRead';";
		DBUtil.run(sql,conn);

		sql="update user_privilege_base set name='會眾群組修改' where privilege='memberGroupModify';";
		DBUtil.run(sql,conn);

		sql="delete from config where name='venueRequestApproval';";
		DBUtil.run(sql,conn);

		sql="insert into config(name,t) values ('venueRequestMaxDate','2099-01-01 21:00:00');";
		DBUtil.run(sql,conn);

		sql="insert into config(name,s) values ('venueRequestEmail','');";
		DBUtil.run(sql,conn);

		sql="insert into config(name,s) values ('receiptEmail','');";
		DBUtil.run(sql,conn);

		sql="insert into config(name,s) values ('enableEmail','N');";
		DBUtil.run(sql,conn);

		// The old venue text is appended to remark before the venue column is dropped below; after
		// the drop that text would be lost. A null remark becomes an empty string and a null venue
		// becomes N/A.
		sql="update activity set remark=coalesce(remark,'')||'(場地: '||coalesce(venue,'N/A')||')';";
		DBUtil.run(sql,conn);

		sql="alter table activity drop column venue;";
		DBUtil.run(sql,conn);

		sql="alter table activity add column venue_seq int;";
		DBUtil.run(sql,conn);

		sql="insert into venue(venue_seq,name,status,user_capacity,request_before,has_floor_plan) values (next value for venue_seq,'其他','A','10000','0','N');";
		DBUtil.run(sql,conn);

		// Points every activity at the venue inserted just above. This relies on that new row
		// having the highest venue_seq.
		sql="update activity set venue_seq=(select max(venue_seq) from venue);";
		DBUtil.run(sql,conn);

		sql="insert into config(name,s) values ('uid','');";
		DBUtil.run(sql,conn);

		sql="insert into config(name,s) values ('autoCheckUpdate','N');";
		DBUtil.run(sql,conn);

		sql="alter table user add column known_version varchar(32);";
		DBUtil.run(sql,conn);

		sql="update user set known_version='1.1.0';";
		DBUtil.run(sql,conn);

		sql="insert into user_privilege_base(privilege,name,has_member_group,display_seq) values ('memberReport','會眾資料報表','N',950);";
		DBUtil.run(sql,conn);

		sql="insert into user_privilege_base(privilege,name,has_member_group,display_seq) values ('venueRequestReport','場地申請報表','N',1375);";
		DBUtil.run(sql,conn);

		sql="insert into user_privilege_base(privilege,name,has_member_group,display_seq) values ('importData','匯入資料','N',575);";
		DBUtil.run(sql,conn);

		sql="insert into user_privilege_base(privilege,name,has_member_group,display_seq) values ('runSQL','執行SQL','N',585);";
		DBUtil.run(sql,conn);

		sql="alter table master_code alter column name varchar(128);";
		DBUtil.run(sql,conn);

		sql="alter table master_code alter column code_group varchar(50);";
		DBUtil.run(sql,conn);

		sql="alter table master_code alter column sub_code varchar(50);";
		DBUtil.run(sql,conn);

		// i is cleared along with writing the new version into s.
		sql="update config set s='1.1.0',i=null where name='dbVersion';";
		DBUtil.run(sql,conn);

		sql="update config set t=now() where name='dbUpdateDate';";
		DBUtil.run(sql,conn);

		return conn.isRunnable();
	}



	/**
	 * 此方法檢查ver1與ver2版本是否符合
	 * ver1=1.1.0,ver2=1.1.0 => true
	 * ver1=1.1.0,ver2=1.1.1 => false
	 * ver1=1.1.0,ver2=1.0.9 => true
	 * @param ver1
	 * @param ver2
	 * @return
	 */
	public static boolean isUpdate(String ver1,String ver2){
		// Each version must have at least three dot-separated integer parts; any further parts are
		// ignored. A missing part or a non-number throws, and that is handled by the catch below.
		try{
			StringTokenizer v1 = new StringTokenizer(ver1,".");
			StringTokenizer v2 = new StringTokenizer(ver2,".");
			int maj1 = Integer.parseInt(v1.nextToken());
			int min1 = Integer.parseInt(v1.nextToken());
			int fix1 = Integer.parseInt(v1.nextToken());
			int maj2 = Integer.parseInt(v2.nextToken());
			int min2 = Integer.parseInt(v2.nextToken());
			int fix2 = Integer.parseInt(v2.nextToken());
			// Major parts are compared first, then minor, then fix. The result is true when ver1
			// is equal to or higher than ver2; for example 1.2.0 against 1.10.0 gives false
			// because 2 < 10.
			if (maj1!=maj2) return maj1>maj2;
			if (min1!=min2) return min1>min2;
			return fix1>=fix2;
		}
		catch(Exception e){
			Tools.writeError(e.toString());
			// On a parse error the exception text is written out and true is returned. The
			// constructor treats that result as a version mismatch and exits.
			return true;
		}
	}



	/**
	 * 要求輸入密碼的dialog
	 *
	 */
	private class AdminPasswordDialog extends DataDialog{

		private JPasswordField passwordTF;
		private JButton saveB;
		private JButton cancelB;

	    /**
	     * Closing the window does nothing. The only ways out are a correct password on 確定, or 取消,
	     * which exits the program.
	     */
	    public AdminPasswordDialog(JFrame frame) {
	        super(frame,"密碼", true);
	        this.setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
	        setLayout();
	        setEventHandler();
	        setVisible(true);
	        setModal(true);
	    }

	    public void setLayout(){
			// The layout uses two tables. The first holds the prompt row and a label plus password
			// field row. The second holds the button row, where column 1 is left empty as a gap
			// between the two buttons.
			TableLayout t = new TableLayout(this,250,170,20,20);

			t.addTable(new int[]{60,0},new int[]{30,30});
			passwordTF = new JPasswordField();
			t.addCell(new JLabel("請輸入系統管理員密碼來啟動更新程序"),0,0,-1,0);
			t.addCell(new JLabel("密碼"),0,1,1,0);
			t.addCell(passwordTF,1,1,20,0,120,-1);

			t.addYSpace(10);
			t.addTable(new int[]{100,20,80},new int[]{20});
			saveB = new JButton("確定");
			cancelB = new JButton("取消");
			t.addCell(saveB,0,0,1,10);
			t.addCell(cancelB,2,0,-1,10);
	    }

	    public  void setEventHandler(){
	    	saveB.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					onSave(evt);
				}
			});
	    	cancelB.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					onCancel(evt);
				}
			});
	    }

		/**
		 * The typed password is hashed with Tools.md5 and compared with the stored adminPwd value.
		 * A mismatch shows a message and keeps the dialog open for another try.
		 */
		public void onSave(ActionEvent evt) {
			//檢查密碼
			String password=(new String(passwordTF.getPassword()));
			if (!Tools.md5(password).equals(Config.getS(Config.adminPwd))){
				JOptionPane.showMessageDialog(null,"密碼不正確.");
				return;
			}
			// Closing the dialog lets the blocked constructor go on to processUpdate.
			dispose();
		}

		public void onCancel(ActionEvent evt) {
			JOptionPane.showMessageDialog(null,"資料庫必須更新才能使用系統,程式終止.");
			System.exit(0);
		}

	}


}
