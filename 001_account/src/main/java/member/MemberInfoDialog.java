/*
 * Edits one member in a Swing dialog: the constructor loads the Member and its remark rows, builds
 * the form from them and only then shows it. A member_seq of -1 means a new member, which gets a
 * newly drawn id and the start and end date fields of the root group membership; any other seq
 * edits the stored values. The remark table edits in place the same RecordList that onSave later
 * passes to Member.update or Member.insert. A photo chosen with the photo button only reaches the
 * save call through gPhotoPath. After saving, the parent list is searched again before the dialog
 * closes.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import system.Config;
import system.Constants;
import system.SystemCode;
import system.User;

import ui.ComboBoxCN;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList;
import ui.TableLayout;

import util.RecordList;
import util.Tools;
import util.Validation;
import util.WinUtil;

/**
 * Add/edit dialog for one member, with the photo and one remark per remark code. A new member
 * gets the next member id and joins the root group from the start to the end date given.
 * Saving casts the parent to MemberListDialog to refresh its list.
 */
public class MemberInfoDialog extends DataDialog
{
	private JTextField		member_idTF, name_chiTF, name_engTF, hkidTF, addressTF, tel1TF, tel2TF ;
	private JTextField		emailTF, careerTF, educationTF, hobbyTF, login_idTF ;
	private JPasswordField	passwordPF ;
	private ComboBoxCN		genderCN, marital_statusCN, receipt_typeCN ;
	private DateTextField	dobDT, baptist_dateDT, church_join_dateDT, start_dateDT, end_dateDT ;
	private JLabel			photoL ;
	private JButton			photoB, saveB, cancelB ;
	private ScrollList		remarkSL ;

	private Member			gMember ;
	/**
	 * True when a member_seq other than -1 was given; it picks the title, the source of the id,
	 * the receipt type default, whether the date rows are laid out and whether onSave updates or
	 * inserts.
	 */
	private boolean			gIsModify ;
	/**
	 * Rows of code, name and remark from MemberRemark; the ScrollList writes edited remarks into
	 * these rows, so onSave saves them without copying them back.
	 */
	private RecordList		gRemarks ;
	private String			gPhotoPath = "" ;	// photo chosen to replace the stored one

	public MemberInfoDialog(DataDialog parent)
	{
		// -1 opens the dialog for a new member.
		this(parent, -1) ;
	}

	public MemberInfoDialog(DataDialog parent, int member_seq)
	{
		super(parent, "新增會眾", false) ;
		gIsModify = (member_seq != -1) ;
		if(gIsModify)
			setTitle("修改會眾") ;
		gMember = new Member(member_seq) ;
		// With -1 no stored remark matches the join, so each active remark code still gets a row,
		// with an empty remark.
		gRemarks = new MemberRemark(member_seq).getItems() ;
		// The layout must come first because setEventHandler attaches listeners to buttons created
		// there; setVisible is last so the dialog appears fully filled.
		setEditLayout() ;
		setEventHandler() ;
		setVisible(true) ;
	}

	void setEditLayout()
	{
		// Only a new member draws an id; an edited member keeps the stored one, which the user may
		// still change.
		member_idTF = new JTextField(gIsModify ? gMember.getMember_id() : getNextMemberId()) ;
		name_chiTF = new JTextField(gMember.getName_chi()) ;
		name_engTF = new JTextField(gMember.getName_eng()) ;
		hkidTF = new JTextField(gMember.getHkid()) ;
		genderCN = new ComboBoxCN(SystemCode.getGender(), gMember.getGender()) ;
		dobDT = new DateTextField(gMember.getDob()) ;
		addressTF = new JTextField(gMember.getAddress()) ;
		tel1TF = new JTextField(gMember.getTel1()) ;
		tel2TF = new JTextField(gMember.getTel2()) ;
		emailTF = new JTextField(gMember.getEmail()) ;
		careerTF = new JTextField(gMember.getCareer()) ;
		educationTF = new JTextField(gMember.getEducation()) ;
		hobbyTF = new JTextField(gMember.getHobby()) ;
		marital_statusCN = new ComboBoxCN(SystemCode.getMarital_status(), gMember.getMarital_status()) ;
		baptist_dateDT = new DateTextField(gMember.getBaptist_date()) ;
		church_join_dateDT = new DateTextField(gMember.getChurch_join_date()) ;
		login_idTF = new JTextField(gMember.getLogin_id()) ;
		// Left blank, the stored password is kept.
		passwordPF = new JPasswordField("") ;
		// An edited member keeps its receipt type; a new one starts at printed.
		receipt_typeCN = new ComboBoxCN(ComboBoxCN.buildItemsByMap(Member.RECEIPT_TYPE_MAP),
				gIsModify ? gMember.getReceipt_type() : Member.RECEIPT_TYPE__PRINT) ;
		receipt_typeCN.hasNilItem(false) ;
		// Both date fields are created even when editing, because onSave validates them either
		// way; they are just not laid out then.
		start_dateDT = new DateTextField() ;
		end_dateDT = new DateTextField() ;
		// The stored photo is found by member_seq, so for a new member the path is built with -1.
		photoL = new JLabel(Tools.getScaledImage(getPhotoPath(), 90, 120)) ;
		photoL.setBorder(BorderFactory.createEtchedBorder()) ;
		photoB = new JButton("相片...") ;
		saveB = new JButton("確定") ;
		cancelB = new JButton("取消") ;
		// Without the memberModify privilege the dialog can be viewed but not saved.
		saveB.setEnabled(User.hasPrivilege("memberModify")) ;

		// Only the remark column is editable; the remark item names come from the master codes.
		remarkSL = new ScrollList(600, 130, gRemarks, new int[]{150, 420},
				new String[]{"備註項目", "備註"}, new String[]{"name", "remark"},
				new boolean[]{false, true}) ;
		remarkSL.setEditing_mode(true) ;

		TableLayout t = new TableLayout(this, 640, 600, 5, 10) ;
		t.addTable(new int[]{90, 190, 90, 170, 0}, new int[]{30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30}) ;
		t.addCell(new JLabel("會眾編號"), 0, 0, 1, 0) ;		t.addCell(member_idTF, 1, 0, 10, 0, 170, -1) ;
		t.addCell(new JLabel("自定登入編號"), 2, 0, 1, 0) ;	t.addCell(login_idTF, 3, 0, 10, 0, 150, -1) ;
		t.addCell(new JLabel("中文姓名"), 0, 1, 1, 0) ;		t.addCell(name_chiTF, 1, 1, 10, 0, 170, -1) ;
		t.addCell(new JLabel("密碼"), 2, 1, 1, 0) ;			t.addCell(passwordPF, 3, 1, 10, 0, 150, -1) ;
		t.addCell(new JLabel("英文姓名"), 0, 2, 1, 0) ;		t.addCell(name_engTF, 1, 2, 10, 0, 170, -1) ;
		t.addCell(new JLabel("收據形式"), 2, 2, 1, 0) ;		t.addCell(receipt_typeCN, 3, 2, 10, 0, 100, -1) ;
		t.addCell(new JLabel("身份證號碼"), 0, 3, 1, 0) ;	t.addCell(hkidTF, 1, 3, 10, 0, 170, -1) ;
		t.addCell(new JLabel("性別"), 2, 3, 1, 0) ;			t.addCell(genderCN, 3, 3, 10, 0, 100, -1) ;
		t.addCell(new JLabel("出生日期"), 0, 4, 1, 0) ;		t.addCell(dobDT, 1, 4, 10, 0) ;
		t.addCell(new JLabel("婚姻狀況"), 2, 4, 1, 0) ;		t.addCell(marital_statusCN, 3, 4, 10, 0, 100, -1) ;
		t.addCell(new JLabel("電話(1)"), 0, 5, 1, 0) ;		t.addCell(tel1TF, 1, 5, 10, 0, 170, -1) ;
		t.addCell(new JLabel("電話(2)"), 2, 5, 1, 0) ;		t.addCell(tel2TF, 3, 5, 10, 0, 150, -1) ;
		t.addCell(new JLabel("電郵"), 0, 6, 1, 0) ;			t.addCell(emailTF, 1, 6, 10, 0, 170, -1) ;
		t.addCell(new JLabel("職業"), 2, 6, 1, 0) ;			t.addCell(careerTF, 3, 6, 10, 0, 150, -1) ;
		t.addCell(new JLabel("學歷"), 0, 7, 1, 0) ;			t.addCell(educationTF, 1, 7, 10, 0, 170, -1) ;
		t.addCell(new JLabel("興趣"), 2, 7, 1, 0) ;			t.addCell(hobbyTF, 3, 7, 10, 0, 150, -1) ;
		t.addCell(new JLabel("受洗日期"), 0, 8, 1, 0) ;		t.addCell(baptist_dateDT, 1, 8, 10, 0) ;
		t.addCell(new JLabel("加入教會日期"), 2, 8, 1, 0) ;	t.addCell(church_join_dateDT, 3, 8, 10, 0) ;
		t.addCell(new JLabel("住址"), 0, 9, 1, 0) ;			t.addCell(addressTF, 1, 9, 10, 0, 430, -1) ;
		// The dates of the membership of the root group are asked only for a new member.
		if(!gIsModify)
		{
			t.addCell(new JLabel("生效日期"), 0, 10, 1, 0) ;	t.addCell(start_dateDT, 1, 10, 10, 0) ;
			t.addCell(new JLabel("終止日期"), 2, 10, 1, 0) ;	t.addCell(end_dateDT, 3, 10, 10, 0) ;
		}
		// The photo sits in the fifth column beside the first rows, with its button in row 4 below
		// it.
		t.addCell(photoL, 4, 0, 1, 0, 90, 120) ;
		t.addCell(photoB, 4, 4, 1, 0, 90, -1) ;
		t.addYSpace(10) ;
		t.addTable(new int[]{0}, new int[]{130}) ;
		t.addCell(remarkSL, 0, 0, -1, -1) ;
		t.addYSpace(15) ;
		t.addTable(new int[]{0, 15, 80, 10}, new int[]{30}) ;
		t.addCell(saveB, 0, 0, 1, 0, 80, -1) ;
		t.addCell(cancelB, 2, 0, -1, 0, 80, -1) ;
	}

	void setEventHandler()
	{
		photoB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onPhotoChoose(evt) ; } }) ;
		saveB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onSave(evt) ; } }) ;
		cancelB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onCancel(evt) ; } }) ;
	}

	/**
	 * Takes the next value of member_id_seq, so an id shown and not saved is skipped.
	 */
	private String getNextMemberId()
	{
		// Each call consumes a value of the sequence, so it runs once per opened new-member
		// dialog.
		String id = Tools.getNextID(Config.getS(Config.memberIdFormat), "member_id_seq", "member_id") ;
		// A check digit is added only when the setting is Y and the raw id passes
		// validateMemberIdForCheckDigit; otherwise the id is returned as drawn.
		if(Config.getS(Config.memberIdCheckDigit).equals(SystemCode.YN__Y) && Tools.validateMemberIdForCheckDigit(id))
			id += Tools.genCheckDigit(id) ;
		return id ;
	}

	private String getPhotoPath()
	{
		// For member_seq 12 this is MEMBER_PHOTO_PATH, then "12", then MEMBER_PHOTO_EXTENSION.
		return Constants.MEMBER_PHOTO_PATH + gMember.getMember_seq() + Constants.MEMBER_PHOTO_EXTENSION ;
	}

	void onPhotoChoose(ActionEvent evt)
	{
		JFileChooser chooser = new JFileChooser() ;
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY) ;
		// Cancelling the chooser leaves gPhotoPath and the shown photo unchanged.
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			// The file is only remembered here; it is handed to Member.insert or Member.update
			// when saving.
			gPhotoPath = chooser.getSelectedFile().getPath() ;
			photoL.setIcon(Tools.getScaledImage(gPhotoPath, 90, 120)) ;
		}
	}

	void onSave(ActionEvent evt)
	{
		String member_id = member_idTF.getText() ;
		String login_id = login_idTF.getText() ;
		// The ids and login ids to check against are fetched with this member's seq; both typed
		// ids are compared in lower case.
		RecordList mids = Member.getAllMemberIdLoginIds(gMember.getMember_seq()) ;

		Validation validation = new Validation() ;
		validation.add(member_id, "會眾編號", "R") ;
		// An empty member id skips the uniqueness test so that only the required-field message is
		// shown; an empty login id is allowed and is not checked at all.
		validation.add(member_id.equals("") || Member.isIdAllowed(mids, member_id.toLowerCase()), "會眾編號已被使用", "RT") ;
		validation.add(login_id.equals("") || Member.isIdAllowed(mids, login_id.toLowerCase()), "自定登入編號已被使用", "RT") ;
		validation.add(dobDT.getInput(), "出生日期", "D") ;
		validation.add(baptist_dateDT.getInput(), "受洗日期", "D") ;
		validation.add(church_join_dateDT.getInput(), "加入教會日期", "D") ;
		validation.add(start_dateDT.getInput(), "生效日期", "D") ;
		validation.add(end_dateDT.getInput(), "終止日期", "D") ;
		// Nothing is written unless every check passes, and the dialog stays open for corrections.
		if(!validation.isValid()) return ;

		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5) ;
		if(gIsModify)
			Member.update(gMember.getMember_seq(), member_id, name_chiTF.getText(), name_engTF.getText(), hkidTF.getText(),
					genderCN.getSelectedCode(), dobDT.getDate(), addressTF.getText(), tel1TF.getText(), tel2TF.getText(),
					emailTF.getText(), careerTF.getText(), educationTF.getText(), hobbyTF.getText(),
					marital_statusCN.getSelectedCode(), baptist_dateDT.getDate(), church_join_dateDT.getDate(),
					gPhotoPath, login_id, new String(passwordPF.getPassword()), receipt_typeCN.getSelectedCode(), gRemarks) ;
		else
			Member.insert(member_id, name_chiTF.getText(), name_engTF.getText(), hkidTF.getText(),
					genderCN.getSelectedCode(), dobDT.getDate(), addressTF.getText(), tel1TF.getText(), tel2TF.getText(),
					emailTF.getText(), careerTF.getText(), educationTF.getText(), hobbyTF.getText(),
					marital_statusCN.getSelectedCode(), baptist_dateDT.getDate(), church_join_dateDT.getDate(),
					gPhotoPath, login_id, new String(passwordPF.getPassword()), receipt_typeCN.getSelectedCode(),
					start_dateDT.getDate(), end_dateDT.getDate(), gRemarks) ;
		((MemberListDialog)getParent()).onSearch(null) ;
		// The waiting dialog is closed only after the parent list has been refreshed.
		wait_dialog.dispose() ;
		dispose() ;
	}

	void onCancel(ActionEvent evt)
	{
		dispose() ;
	}
}
