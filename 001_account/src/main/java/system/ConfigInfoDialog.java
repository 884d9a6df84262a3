/*
 * Lets the user edit application settings in a non-modal dialog with five tabs: system, member,
 * venue, account and email. Each tab is an inner TableLayout panel that reads current values from
 * Config, or from a database sequence, in its own setLayout when it is built. Each panel offers
 * toValidate and save, and the dialog calls them in that order. Save first asks every panel to
 * validate, and writes only when all of them pass. The dialog then calls each panel's save and
 * closes; Cancel closes without writing anything.
 */
package system;

import account.AccountMonth;

import database.DBUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import ui.CheckBoxYN;
import ui.ComboBoxCN;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;
import ui.TimeTextField;

import util.TimeUtil;
import util.Tools;
import util.Validation;
import util.WinUtil;

/**
 * The dialog owns the five panels and the two buttons; the panels read gWidth and gHeight from
 * this outer instance when they are sized.
 */
public class ConfigInfoDialog extends DataDialog {
	private JTabbedPane gTP;
	private JButton saveB, cancelB;
	
	/**
	 * gWidth and gHeight must stay declared above the panel fields, because field initializers run
	 * in textual order; a panel created before them would call super with 0 for both sizes.
	 */
	private int gWidth = 580;
	private int gHeight = 250;
	
	private SystemPanel gSystemPanel = new SystemPanel();
	private MemberPanel gMemberPanel = new MemberPanel();
	private VenuePanel gVenuePanel = new VenuePanel();
	private AccountPanel gAccountPanel = new AccountPanel();
	private EmailPanel gEmailPanel = new EmailPanel();

	/**
	 * Layout and handlers must exist before setVisible, since the dialog is shown at the end of
	 * construction.
	 */
	public ConfigInfoDialog(JFrame frame) {
		super(frame, "設定", false);
		setLayout();
		setEventHandler();
		setVisible(true);
	}

		// setLayout -------------------------------------
		public void setLayout() {

			// Each tab title comes from the panel's getName, which returns its fixed gName, passed
			// through Lang.set.
			gTP = new JTabbedPane();
			gTP.setSize(new Dimension(gWidth, gHeight));
			gTP.addTab(Lang.set(gSystemPanel.getName()), gSystemPanel);
			gTP.addTab(Lang.set(gMemberPanel.getName()), gMemberPanel);
			gTP.addTab(Lang.set(gVenuePanel.getName()), gVenuePanel);
			gTP.addTab(Lang.set(gAccountPanel.getName()), gAccountPanel);
			gTP.addTab(Lang.set(gEmailPanel.getName()), gEmailPanel);
			
			saveB = new JButton("確定");
			cancelB = new JButton("取消");
			// The save button is usable only with the configModify privilege; without it the
			// dialog can still show values but never write them.
			saveB.setEnabled(User.hasPrivilege("configModify"));
			
			// The outer table is 20 wider and 90 taller than the tabs, 600 by 340 with the
			// defaults, leaving a 30-high row for the buttons under the 260-high tab row.
			TableLayout layout = new TableLayout(this, gWidth + 20, gHeight + 90, 5, 10);
			layout.addTable(new int[] {0, 15, 60, 10}, new int[] {gHeight + 10, 30});
			
			layout.addCell(gTP, 0, 0, -1, -1);
			
			layout.addCell(saveB, 0, 1, 1, 0);
			layout.addCell(cancelB, 2, 1, -1, 0);
		}

		// setEventHandler -------------------------------------
		public void setEventHandler() {
			// The listener ignores onSave's boolean result; a failed validation simply leaves the
			// dialog open.
			saveB.addActionListener(new ActionListener() {					public void actionPerformed(ActionEvent evt) { onSave(evt); } });
			cancelB.addActionListener(new ActionListener() {				public void actionPerformed(ActionEvent evt) { onCancel(evt); } });
		}
		
			// onSave -------------------------------------
			private boolean onSave(ActionEvent evt) {
				// Failures are counted instead of returning at the first one, so toValidate runs
				// on every panel even after an earlier one fails.
				int notValid = 0;
				if(!gSystemPanel.toValidate()) notValid++;
				if(!gMemberPanel.toValidate()) notValid++;
				if(!gVenuePanel.toValidate()) notValid++;
				if(!gAccountPanel.toValidate()) notValid++;
				if(!gEmailPanel.toValidate()) notValid++;
				if(notValid > 0) return false;
				// Writes start only after all five panels passed validation, so an invalid tab
				// never leaves the other tabs half saved.
				WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
				// The panels save in tab order, and the dialog is disposed only after the last one
				// returns.
				gSystemPanel.save();
				gMemberPanel.save();
				gVenuePanel.save();
				gAccountPanel.save();
				gEmailPanel.save();
				dispose();
				return true;
			}
			
			// onCancel -------------------------------------
			private void onCancel(ActionEvent evt) {
				dispose();
			}

	/**
	 * Holds the church name, language and update-check settings and three images; each image has a
	 * fixed target path and a temp path that stays empty until the user picks a file.
	 */
	private class SystemPanel extends TableLayout {
		private String gName = "系統";
		private JTextField gChurchNameTF;
		private ComboBoxCN gLangCN;
		private CheckBoxYN gAutoCheckUpdateCB;
		private JLabel gChurchP;
		private JButton gChurchPSelB;
		/**
		 * An empty temp path means no new image was chosen, and save skips the copy.
		 */
		private String gChurchPTmpPath = "";
		private String gChurchPPath = "image/logo.jpg";
		private JLabel gMemberCardFrontP;
		private JButton gMemberCardFrontPSelB;
		private String gMemberCardFrontPTmpPath = "";
		private String gMemberCardFrontPPath = "image/card_front_bg.jpg";
		private JLabel gMemberCardBackP;
		private JButton gMemberCardBackPSelB;
		private String gMemberCardBackPTmpPath = "";
		private String gMemberCardBackPPath = "image/card_back_bg.jpg";

		public SystemPanel() {
			super(gWidth, gHeight, 5, 10);
			setLayout();
			setEventHandler();
		}
			
			public String getName() {
				return gName;
			}
			
			// setLayout -------------------------------------
			public void setLayout() {
				gChurchNameTF = new JTextField(Config.getS(Config.churchName));
				gLangCN = new ComboBoxCN(SystemCode.getLang(), Config.getS(Config.lang));
				gAutoCheckUpdateCB = new CheckBoxYN("自動檢查更新", Config.getS(Config.autoCheckUpdate));
				// The preview loads whatever file is currently at the fixed path, scaled to 240 by
				// 30; the member card previews use 90 by 60.
				gChurchP = new JLabel(Tools.getScaledImage(gChurchPPath, 240, 30));
				gChurchPSelB = new JButton("瀏覽...");
				gMemberCardFrontP = new JLabel(Tools.getScaledImage(gMemberCardFrontPPath, 90, 60));
				gMemberCardFrontPSelB = new JButton("正面...");
				gMemberCardBackP = new JLabel(Tools.getScaledImage(gMemberCardBackPPath, 90, 60));
				gMemberCardBackPSelB = new JButton("背面...");
				
				gLangCN.hasNilItem(false);
				
				addTable(new int[] {80, 245, 80, 0}, new int[] {30, 30, 40, 30, 60});
				addCell(new JLabel("教會名稱"), 0, 0, 1, 0);		addCell(gChurchNameTF, 1, 0, 10, 0, 200, -1);
				addCell(new JLabel("語言"), 2, 0, 1, 0);			addCell(gLangCN, 3, 0, 10, 0);
				
				addCell(new JLabel("教會圖像"), 0, 1, 1, 0);			addCell(gChurchPSelB, 1, 1, 10, 0);
				addCell(new JLabel("建議:闊1200px高150px"), 1, 1, 90, 0);			addCell(gAutoCheckUpdateCB, 3, 1, 10, 0);
				addCell(gChurchP, 1, 2, 10, 0);
				
				addCell(new JLabel("會眾證圖像"), 0, 3, 1, 0);			addCell(gMemberCardFrontPSelB, 1, 3, 10, 0);
				addCell(new JLabel("建議:闊900px高600px"), 1, 3, 90, 0);			addCell(gMemberCardBackPSelB, 1, 3, 250, 0);
				addCell(new JLabel("建議:闊900px高600px"), 1, 3, 340, 0);
				addCell(gMemberCardFrontP, 1, 4, 10, 0);		addCell(gMemberCardBackP, 1, 4, 250, 0);
			}

			// setEventHandler -------------------------------------
			public void setEventHandler() {
				// The notice appears only when the box becomes ticked; unticking it shows nothing.
				gAutoCheckUpdateCB.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						if(gAutoCheckUpdateCB.isSelected()) {
							WinUtil.showMessage(null, "啟用此功能會連接上Acts官方網站檢查更新. 在信仰敏感的地區, 不建議啟用此功能, 以免被追蹤源頭.");
						}
					}
				});
				// Each button writes its result back into its own temp-path field, so the three
				// images are tracked independently.
				gChurchPSelB.addActionListener(new ActionListener() {				public void actionPerformed(ActionEvent evt) { gChurchPTmpPath = onChurchPhotoChoose(evt, gChurchPTmpPath, gChurchP, 240, 30); } });
				gMemberCardFrontPSelB.addActionListener(new ActionListener() {				public void actionPerformed(ActionEvent evt) { gMemberCardFrontPTmpPath = onChurchPhotoChoose(evt, gMemberCardFrontPTmpPath, gMemberCardFrontP, 90, 60); } });
				gMemberCardBackPSelB.addActionListener(new ActionListener() {				public void actionPerformed(ActionEvent evt) { gMemberCardBackPTmpPath = onChurchPhotoChoose(evt, gMemberCardBackPTmpPath, gMemberCardBackP, 90, 60); } });
			}
			
				/**
				 * Returns the path of the chosen file and refreshes the preview label at the given
				 * size; if the chooser is cancelled, the previous tmpPath is returned unchanged,
				 * so an earlier pick survives.
				 */
				private String onChurchPhotoChoose(ActionEvent evt, String tmpPath, JLabel photo, int width, int height) {
					JFileChooser chooser = new JFileChooser();
					chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					int option = chooser.showOpenDialog(this);
					if(option == JFileChooser.APPROVE_OPTION) {
						tmpPath = chooser.getSelectedFile().getPath();
						photo.setIcon(Tools.getScaledImage(tmpPath, width, height));
					}
					return tmpPath;
				}
				
			// toValidate -------------------------------------
			public boolean toValidate() {
				Validation validation = new Validation();
				// Only the church name is checked on this tab; the language, update flag and
				// images are not validated.
				validation.add(gChurchNameTF.getText(), "[一般]頁:教會名稱", "R");
				return validation.isValid();
			}
				
			// save -------------------------------------
			public void save() {
				Config.setS(Config.churchName, gChurchNameTF.getText());
				Config.setS(Config.lang, gLangCN.getSelectedCode());
				Config.setS(Config.autoCheckUpdate, gAutoCheckUpdateCB.getValue());
				// Picked images are copied over the fixed paths only now, on save, so choosing a
				// file and then cancelling the dialog leaves the stored images untouched.
				if(!gChurchPTmpPath.equals("")) {
					Tools.copyFile(gChurchPTmpPath, gChurchPPath);
				}
				if(!gMemberCardFrontPTmpPath.equals("")) {
					Tools.copyFile(gMemberCardFrontPTmpPath, gMemberCardFrontPPath);
				}
				if(!gMemberCardBackPTmpPath.equals("")) {
					Tools.copyFile(gMemberCardBackPTmpPath, gMemberCardBackPPath);
				}
			}
	}

	/**
	 * Edits the member id format, the check-digit option, and the next value of the member_id_seq
	 * database sequence.
	 */
	private class MemberPanel extends TableLayout {
		private String gName = "會眾";
		private JTextField gMemberIdFormatTF;
		private CheckBoxYN gMemberIdCheckDigitCB;
		private JTextField gMemberIdSeqTF;

		public MemberPanel() {
			super(gWidth, gHeight, 5, 10);
			setLayout();
			setEventHandler();
		}
			
			public String getName() {
				return gName;
			}
			
			// setLayout -------------------------------------
			public void setLayout() {
				gMemberIdFormatTF = new JTextField(Config.getS(Config.memberIdFormat));
				gMemberIdCheckDigitCB = new CheckBoxYN("新增會眾編號時自動在最後加上一個 Mod 11 核對位元", Config.getS(Config.memberIdCheckDigit));
				// Concatenating with an empty string turns the sequence's current value into the
				// field's text.
				gMemberIdSeqTF = new JTextField(DBUtil.getCurValueFor("member_id_seq", null) + "");
				
				addTable(new int[] {100, 0}, new int[] {30, 30, 20, 30, 20, 20});
				addCell(new JLabel("會眾編號格式*"), 0, 0, 1, 0);		addCell(gMemberIdFormatTF, 1, 0, 10, 0, 200, -1);
				addCell(gMemberIdCheckDigitCB, 1, 1, 10, 0);
				addCell(new JLabel("(若使用核對位元,會眾編號必須是英文字或數字並在10個字元或以內)"), 1, 2, 20, 0);
				addCell(new JLabel("會眾編號上跳始於"), 0, 3, 1, 0);			addCell(gMemberIdSeqTF, 1, 3, 10, 0, 50, -1);
				addCell(new JLabel("*編號格式由固定字和變數組成. 變數包括[yyyy](4位年份),[yy](2位年份),[MM](月份)"), 0, 4, -1, 0);
				addCell(new JLabel("[#x](自動上跳數字,x代表位數). 例: R[yy][#3] R為固定字,跟上2位年份及3位數自動上跳"), 0, 5, -1, 0);
			}

			// setEventHandler -------------------------------------
			public void setEventHandler() {
			}
				
			// toValidate -------------------------------------
			public boolean toValidate() {
				Validation validation = new Validation();
				validation.add(gMemberIdFormatTF.getText(), "[一般]頁:會眾編號格式", "R");
				validation.add(Tools.validateIdFormat(gMemberIdFormatTF.getText()), "[會眾]頁:會眾編號格式不正確", "RT");
				// The check-digit format rule is added only while the box is ticked, so a format
				// that breaks that rule is accepted when check digits are off.
				if(gMemberIdCheckDigitCB.isSelected())
					validation.add(Tools.validateMemberIdFormat(gMemberIdFormatTF.getText()), "[會眾]頁:會眾編號格式不符合使用核對位元的要求", "RT");
				// The sequence text must pass this rule string before save runs Integer.parseInt
				// on it.
				validation.add(gMemberIdSeqTF.getText(), "[一般]頁:會眾編號上跳於", "R,I,GTZ");
				return validation.isValid();
			}
				
			// save -------------------------------------
			public void save() {
				Config.setS(Config.memberIdFormat, gMemberIdFormatTF.getText());
				Config.setS(Config.memberIdCheckDigit, gMemberIdCheckDigitCB.getValue());
				// Writes the typed number straight into the database sequence, not into Config, so
				// it takes effect apart from the other member settings.
				DBUtil.setValueFor("member_id_seq", Integer.parseInt(gMemberIdSeqTF.getText()), null);
			}
	}

	/**
	 * Edits the venue opening hours, the furthest date a request may be made for, and the venue
	 * manager's email.
	 */
	private class VenuePanel extends TableLayout {
		private String gName = "場地";
		private TimeTextField gVenueStartTimeTT;
		private TimeTextField gVenueEndTimeTT;
		private DateTextField gVenueRequestMaxDateDT;
		private JTextField gVenueRequestEmailTF;

		public VenuePanel() {
			super(gWidth, gHeight, 5, 10);
			setLayout();
			setEventHandler();
		}
			
			public String getName() {
				return gName;
			}
			
			// setLayout -------------------------------------
			public void setLayout() {
				gVenueStartTimeTT = new TimeTextField(Config.getT(Config.venueStartTime));
				gVenueEndTimeTT = new TimeTextField(Config.getT(Config.venueEndTime));
				gVenueRequestMaxDateDT = new DateTextField(Config.getT(Config.venueRequestMaxDate));
				gVenueRequestEmailTF = new JTextField(Config.getS(Config.venueRequestEmail));
				
				addTable(new int[] {80, 0}, new int[] {30, 30, 30});
				addCell(new JLabel("場地開放時間"), 0, 0, 1, 0);			addCell(gVenueStartTimeTT, 1, 0, 10, 0);
				addCell(new JLabel("至"), 1, 0, 60, 0);			addCell(gVenueEndTimeTT, 1, 0, 75, 0);
				addCell(new JLabel("(只有Webtool受此限制)"), 1, 0, 125, 0);
				
				addCell(new JLabel("可申請最遠日期"), 0, 1, 1, 0);			addCell(gVenueRequestMaxDateDT, 1, 1, 10, 0);
				addCell(new JLabel("(只有Webtool受此限制)"), 1, 1, 100, 0);
				
				addCell(new JLabel("場地管理員電郵"), 0, 2, 1, 0);			addCell(gVenueRequestEmailTF, 1, 2, 10, 0, 200, -1);
				addCell(new JLabel("(必須安裝Webtool並啟動電郵功能)"), 1, 2, 220, 0);
			}

			// setEventHandler -------------------------------------
			public void setEventHandler() {}
				
			// toValidate -------------------------------------
			public boolean toValidate() {
				Validation validation = new Validation();
				validation.add(gVenueStartTimeTT.getInput(), "[場地]: 場地開放時間(開始)", "R,T");
				validation.add(gVenueEndTimeTT.getInput(), "[場地]: 場地開放時間(結束)", "R,T");
				validation.add(gVenueRequestMaxDateDT.getInput(), "[場地]: 可申請最遠日期", "R,D");
				// This address has only the EMAIL rule, with no R as the admin address in the
				// email tab has.
				validation.add(gVenueRequestEmailTF.getText(), "[場地]: 場地管理者電郵", "EMAIL");
				return validation.isValid();
			}
				
			// save -------------------------------------
			public void save() {
				// Start and end times are each built with the same fixed date argument, so the two
				// stored values share one date.
				Config.setT(Config.venueStartTime, gVenueStartTimeTT.getTime("01/01/2000"));
				Config.setT(Config.venueEndTime, gVenueEndTimeTT.getTime("01/01/2000"));
				Config.setT(Config.venueRequestMaxDate, gVenueRequestMaxDateDT.getDate());
				Config.setS(Config.venueRequestEmail, gVenueRequestEmailTF.getText());
			}
	}

	/**
	 * Edits the company name, receipt and voucher id formats, the receipt email, the start of the
	 * accounting period, and the currency code.
	 */
	private class AccountPanel extends TableLayout {
		private String gName = "會計";
		private JTextField gCompanyNameTF;
		private JTextField gReceiptIdFormatTF;
		private JTextField gReceiptEmailTF;
		private JTextField gVoucherIdFormatTF;
		private DateTextField gStartAcPeriodDT;
		private JTextField gCurrencyCodeTF;

		public AccountPanel() {
			super(gWidth, gHeight, 5, 10);
			setLayout();
			setEventHandler();
		}
			
			public String getName() {
				return gName;
			}
			
			// setLayout -------------------------------------
			public void setLayout() {
				gCompanyNameTF = new JTextField(Config.getS(Config.companyName));
				gReceiptIdFormatTF = new JTextField(Config.getS(Config.receiptIdFormat));
				gReceiptEmailTF = new JTextField(Config.getS(Config.receiptEmail));
				gVoucherIdFormatTF = new JTextField(Config.getS(Config.voucherIdFormat));
				gStartAcPeriodDT = new DateTextField(Config.getT(Config.startAcPeriod));
				gCurrencyCodeTF = new JTextField(Config.getS(Config.currencyCode));
				
				// Once AccountMonth holds any data, the start date can no longer be edited; the
				// field is still validated and saved with its loaded value.
				if(!AccountMonth.isEmpty()) gStartAcPeriodDT.setEnabled(false);
				
				addTable(new int[] {80, 0}, new int[] {30, 30, 30, 30, 30, 20, 20});
				addCell(new JLabel("教會公司名稱"), 0, 0, 1, 0);
				addCell(gCompanyNameTF, 1, 0, 10, 0, 200, -1);
				
				addCell(new JLabel("收據編號格式*"), 0, 1, 1, 0);
				addCell(gReceiptIdFormatTF, 1, 1, 10, 0, 200, -1);
				
				addCell(new JLabel("收據管理員電郵"), 0, 2, 1, 0);
				addCell(gReceiptEmailTF, 1, 2, 10, 0, 200, -1);
				addCell(new JLabel("(必須安裝Webtool並啟動電郵功能)"), 1, 2, 220, 0);
				
				addCell(new JLabel("傳票尾碼格式*"), 0, 3, 1, 0);
				addCell(gVoucherIdFormatTF, 1, 3, 10, 0, 200, -1);
				
				addCell(new JLabel("開始年度日期"), 0, 4, 1, 0);
				addCell(gStartAcPeriodDT, 1, 4, 10, 0);
				addCell(new JLabel("貨幣"), 1, 4, 100, 0);			addCell(gCurrencyCodeTF, 1, 4, 140, 0, 50, -1);
				
				addCell(new JLabel("*編號格式由固定字和變數組成. 變數包括[yyyy](4位年份),[yy](2位年份),[MM](月份)"), 0, 5, -1, 0);
				addCell(new JLabel("[#x](自動上跳數字,x代表位數). 例: R[yy][#3] R為固定字,跟上2位年份及3位數自動上跳"), 0, 6, -1, 0);
			}

			// setEventHandler -------------------------------------
			public void setEventHandler() {}
				
			// toValidate -------------------------------------
			public boolean toValidate() {
				Validation validation = new Validation();
				validation.add(gCompanyNameTF.getText(), "[會計]頁:教會公司名稱", "R");
				validation.add(gReceiptIdFormatTF.getText(), "[會計]頁:收據編號格式", "R");
				validation.add(gReceiptEmailTF.getText(), "[會計]: 收據管理者電郵", "EMAIL");
				validation.add(gVoucherIdFormatTF.getText(), "[會計]頁:傳票尾碼格式", "R");
				// The format checks run even when the field is blank, so a blank format gets both
				// its required message and its format message.
				validation.add(Tools.validateIdFormat(gReceiptIdFormatTF.getText()), "[會計]頁:收據編號格式不正確", "RT");
				validation.add(Tools.validateIdFormat(gVoucherIdFormatTF.getText()), "[會計]頁:傳票尾碼格式不正確", "RT");
				validation.add(gStartAcPeriodDT.getInput(), "[會計]頁:開始年度日期", "D");
				// The first-of-month comparison runs only on input that TimeUtil accepts as a
				// date, so getDate is never compared for unparseable text; a date on the 1st
				// equals its month start and passes, while the 15th of the same month does not.
				if(TimeUtil.isValidDateString(gStartAcPeriodDT.getInput()))
					validation.add(gStartAcPeriodDT.getDate().equals(TimeUtil.getMonthStartDay(gStartAcPeriodDT.getDate())), "[會計]頁:開始年度日期必須是月份首日", "RT");
				validation.add(gCurrencyCodeTF.getText(), "[會計]頁:貨幣", "R");
				return validation.isValid();
			}
				
			// save -------------------------------------
			public void save() {
				Config.setS(Config.companyName, gCompanyNameTF.getText());
				Config.setS(Config.receiptIdFormat, gReceiptIdFormatTF.getText());
				Config.setS(Config.receiptEmail, gReceiptEmailTF.getText());
				Config.setS(Config.voucherIdFormat, gVoucherIdFormatTF.getText());
				// The date is saved through setT like the other date and time settings, not as
				// text.
				Config.setT(Config.startAcPeriod, gStartAcPeriodDT.getDate());
				Config.setS(Config.currencyCode, gCurrencyCodeTF.getText());
			}
	}

	/**
	 * Edits the email switch, SMTP host, port, user, password and admin address, and disables the
	 * server fields while email is off.
	 */
	private class EmailPanel extends TableLayout {
		private String gName = "電郵";
		private CheckBoxYN gEnableEmailCB;
		private JTextField gEmailHostTF;
		private JTextField gEmailPortTF;
		private JTextField gEmailUserTF;
		private JPasswordField gEmailPwdTF;
		private JTextField gAdminEmailTF;

		public EmailPanel() {
			super(gWidth, gHeight, 5, 10);
			setLayout();
			setEventHandler();
			// Called once after the fields exist, so their enabled state matches the loaded
			// checkbox value when the dialog opens; evt is never read, so null is fine.
			onEnableEmail(null);
		}
			
			public String getName() {
				return gName;
			}
			
			// setLayout -------------------------------------
			public void setLayout() {
				gEnableEmailCB = new CheckBoxYN("", Config.getS(Config.enableEmail));
				gEmailHostTF = new JTextField(Config.getS(Config.emailHost));
				// The port is stored as an integer and shown as its text.
				gEmailPortTF = new JTextField(String.valueOf(Config.getI(Config.emailPort)));
				gEmailUserTF = new JTextField(Config.getS(Config.emailUser));
				gEmailPwdTF = new JPasswordField(Config.getS(Config.emailPwd));
				gAdminEmailTF = new JTextField(Config.getS(Config.adminEmail));
				
				addTable(new int[] {80, 200, 80, 0}, new int[] {30, 30, 30, 30});
				addCell(new JLabel("啟用電郵功能"), 0, 0, 1, 0);			addCell(gEnableEmailCB, 1, 0, 10, 0);
				addCell(new JLabel("(必須安裝Webtool才能發揮功能)"), 1, 0, 40, 0);
				
				addCell(new JLabel("SMTP伺服器"), 0, 1, 1, 0);			addCell(gEmailHostTF, 1, 1, 10, 0, 200, -1);
				addCell(new JLabel("連接埠"), 2, 1, 1, 0);			addCell(gEmailPortTF, 3, 1, 10, 0, 50, -1);
				
				addCell(new JLabel("伺服器使用者"), 0, 2, 1, 0);			addCell(gEmailUserTF, 1, 2, 10, 0, 200, -1);
				addCell(new JLabel("使用者密碼"), 2, 2, 1, 0);			addCell(gEmailPwdTF, 3, 2, 10, 0, 130, -1);
				
				addCell(new JLabel("系統管理員電郵"), 0, 3, 1, 0);			addCell(gAdminEmailTF, 1, 3, 10, 0, 200, -1);
			}

			// setEventHandler -------------------------------------
			public void setEventHandler() {
				gEnableEmailCB.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						onEnableEmail(evt);
					}
				});
			}
		
			/**
			 * Toggles all five server fields together; the checkbox itself stays enabled.
			 */
			public void onEnableEmail(ActionEvent evt) {
				boolean enabled = gEnableEmailCB.isSelected();
				gEmailHostTF.setEnabled(enabled);
				gEmailPortTF.setEnabled(enabled);
				gEmailUserTF.setEnabled(enabled);
				gEmailPwdTF.setEnabled(enabled);
				gAdminEmailTF.setEnabled(enabled);
			}
				
			// toValidate -------------------------------------
			public boolean toValidate() {
				Validation validation = new Validation();
				// Host and admin address are checked only when email is enabled, so those fields may
				// hold anything while it is off. The port is always stored as a number, so it is
				// always checked.
				validation.add(gEmailPortTF.getText(), "[電郵]頁:連接埠", "R,I,GTZ");
				if(gEnableEmailCB.isSelected()) {
					validation.add(gEmailHostTF.getText(), "[電郵]頁:SMTP伺服器", "R");
					validation.add(gAdminEmailTF.getText(), "[電郵]頁:系統管理員電郵", "R,EMAIL");
				}
				return validation.isValid();
			}
				
			// save -------------------------------------
			public void save() {
				// Every field is written even while email is disabled, so values typed into the
				// greyed fields keep their last loaded content.
				Config.setS(Config.enableEmail, gEnableEmailCB.getValue());
				Config.setS(Config.emailHost, gEmailHostTF.getText());
				// parseInt relies on the port having passed its rule in toValidate, which onSave
				// guarantees before any save runs.
				Config.setI(Config.emailPort, Integer.parseInt(gEmailPortTF.getText()));
				Config.setS(Config.emailUser, gEmailUserTF.getText());
				// getPassword returns a char array, which is turned into a String so it can be
				// stored through Config.setS like the other text settings.
				Config.setS(Config.emailPwd, String.valueOf(gEmailPwdTF.getPassword()));
				Config.setS(Config.adminEmail, gAdminEmailTF.getText());
			}
	}
}
