/*
 * Swing dialog that collects label layout options and hands them to MemberLabelPrintout. The
 * constructor builds the controls, fills the grid, copy and border fields from the label config
 * file, and only then wires the buttons. getConfigValue therefore depends on setLayout having
 * created the components. Print checks the three numeric fields and their 1 to 100 range. It then
 * generates the PDF for the member sequences given at construction while a waiting dialog is
 * shown.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import system.Constants;

import ui.ComboBoxCN;
import ui.DataDialog;
import ui.TableLayout;

import util.Tools;
import util.Validation;
import util.WinUtil;

public class MemberLabelPrintoutDialog extends DataDialog {

	private JButton printB;

	private JButton cancelB;

	private JRadioButton showHorizontalRB;

	private JRadioButton verticalRB;

	/**
	 * Read only by getConfigValue to seed the form; the printout loads the same file again itself.
	 */
	private Properties g_Config = null;

	private int g_Cellx = 0;

	private int g_Celly = 0;

	private int copy_Cell = 0;

	private JTextField rowTF;

	private JTextField columnTF;

	private JTextField copyTF;

	private JCheckBox showBorderCB;

	private JCheckBox showNameEngCB;

	private JCheckBox showBarcodeCB;

	/**
	 * Initial state of the border box; replaced by the config value before the dialog is shown.
	 */
	private boolean g_Border = false;
	
	private ComboBoxCN sortingCN;

	private ArrayList sortingAL;

	private String[] cbcnCode;

	private String[] cbcnName;

	private ArrayList gMember_seqs;

	public MemberLabelPrintoutDialog(DataDialog parent, ArrayList member_seqs) {
		super(parent, "列印會眾標籤", false);

		this.gMember_seqs = member_seqs;

		setLayout();

		getConfigValue();

		setEventHandler();

		setVisible(true);
	}

	public void setLayout() {
		TableLayout t = new TableLayout(this, 250, 295, 5, 10);

		t.addTable(new int[] { 40, 55, 45, 40, 20 }, new int[] { 30, 30, 30, 30, 30, 30, 30 });

		columnTF = new JTextField("");
		rowTF = new JTextField("");

		t.addCell(new JLabel("排列"), 0, 0, 1, 0);
		t.addCell(columnTF, 1, 0, 20, 0, 30, -1);
		
		t.addCell(new JLabel("直行 x"), 2, 0, -1, 0);
		t.addCell(rowTF, 3, 0, -1, 0, 30, -1);
		t.addCell(new JLabel("橫行"), 4, 0, -1, 0);
		
		

		sortingAL = new ArrayList();

		// Codes parallel cbcnName by index; the selected code goes to the printout as the sorting
		// key, defaulting to member_id.
		cbcnCode = new String[] { "member_id", "name_chi", "name_eng" };

		cbcnName = new String[] { "會眾編號", "中文姓名", "英文姓名" };

		for (int i = 0; i < cbcnName.length; i++) {
			HashMap h = new HashMap();

			h.put("code", cbcnCode[i]);
			h.put("name", cbcnName[i]);
			h.put("default_item", "N");

			sortingAL.add(h);
		}

		sortingCN = new ComboBoxCN(sortingAL);
		// With no empty entry, some sort code is always selected.
		sortingCN.hasNilItem(false);
		sortingCN.setItemSelected("member_id");

		t.addCell(new JLabel("排序"), 0, 1, 1, 0);
		t.addCell(sortingCN, 1, 1, 20, 0);
		
		copyTF = new JTextField("");
		showBorderCB = new JCheckBox("含邊框", g_Border);
		showNameEngCB = new JCheckBox("含英文姓名", true);
		showBarcodeCB = new JCheckBox("含會眾編號條碼", true);

		// radio button for horizontal and vertical
		showHorizontalRB = new JRadioButton("橫向列印");
		verticalRB = new JRadioButton("直向列印");

		// The group makes the two orientations exclusive; horizontal is the default, and only its
		// state is read when printing.
		showHorizontalRB.setSelected(true);

		ButtonGroup group = new ButtonGroup();

		group.add(showHorizontalRB);
		group.add(verticalRB);

		t.addCell(new JLabel("份數"), 0, 2, 1, 0);

		t.addCell(copyTF, 1, 2, 20, 0, 30, -1);
		t.addCell(showBorderCB, 1, 3, 20, 0);
		t.addCell(showNameEngCB, 1, 4, 20, 0);
		t.addCell(showBarcodeCB, 1, 5, 20, 0);
		t.addCell(showHorizontalRB, 1, 6, 20, 0);
		t.addCell(verticalRB, 3, 6, 10, 0);

		t.addYSpace(10);

		t.addTable(new int[] { 110, 20, 80 }, new int[] { 20 });

		printB = new JButton("匯出標籤");

		cancelB = new JButton("取消");

		t.addCell(printB, 0, 0, 1, 0, 80, -1);
		t.addCell(cancelB, 2, 0, -1, 0, 80, -1);

	}

	public void setEventHandler() {
		printB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onPrint(evt);
			}
		});

		cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onCancel(evt);
			}
		});
	}

	public void onPrint(ActionEvent evt) {
		Validation validation = new Validation();

		// If any field fails these Validation rules, the print stops and no PDF is generated.
		validation.add(this.rowTF.getText(), "橫行", "R,I");
		validation.add(this.columnTF.getText(), "直行", "R,I");
		validation.add(this.copyTF.getText(), "份數", "R,I");

		if (!validation.isValid()) {
			return;
		}

		// Because && stops at the first false, only the first out-of-range field shows its
		// message.
		if (checkInputRange(this.rowTF.getText(), "橫行")
				&& checkInputRange(this.columnTF.getText(), "直行")
				&& checkInputRange(this.copyTF.getText(), "份數")) {

			DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5D);

			// The column field becomes cellx and the row field celly; the start and end IDs are
			// empty and the sequence list from construction is passed. genFile's result is
			// ignored, and the dialog stays open afterwards.
			MemberLabelPrintout p = new MemberLabelPrintout("", "",
					this.gMember_seqs, this.columnTF.getText(), this.rowTF.getText(),
					copyTF.getText(), sortingCN.getSelectedCode(), this.showHorizontalRB.isSelected(),
					this.showBorderCB.isSelected(), this.showNameEngCB.isSelected(),
					this.showBarcodeCB.isSelected());

			p.genFile();

			wait_dialog.dispose();
		}
	}

	public void onCancel(ActionEvent evt) {
		dispose();
	}

	public boolean checkInputRange(String input, String name) {
		// Accepts 1 through 100 inclusive; it is called only after validation has passed.
		if ((Integer.parseInt(input) < 1) || (Integer.parseInt(input) > 100)) {
			JOptionPane.showMessageDialog(null, name + " 的數值應在 1-100 之內",
					"資料輸入錯誤", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		return true;
	}

	public void getConfigValue() {
		g_Config = new Properties();

		try {
			FileInputStream in = new FileInputStream(Constants.MEMBER_LABEL_CONFIG);
			g_Config.load(in);
			in.close();
		} catch (IOException e) {
			Tools.writeError(e.getMessage());
		}

		g_Cellx = getIntFromConfig("h_cell_num");
		g_Celly = getIntFromConfig("v_cell_num");
		copy_Cell = getIntFromConfig("copy");

		// Any value other than exactly N, including a missing key, turns the border on.
		if (getStringFromConfig("use_border").equals("N")) {
			g_Border = false;
		} else {
			g_Border = true;
		}

		showBorderCB.setSelected(g_Border);

		// Missing config keys show 0 here, which the range check later rejects.
		columnTF.setText(Integer.toString(g_Cellx));
		rowTF.setText(Integer.toString(g_Celly));
		copyTF.setText(Integer.toString(copy_Cell));
	}

	/**
	 * A missing key gives 0; a non-numeric config value throws NumberFormatException out of the
	 * constructor.
	 */
	private int getIntFromConfig(String param) {
		String value = g_Config.getProperty(param);

		if (value != null) {
			return Integer.valueOf(value).intValue();
		}

		return 0;
	}

	private String getStringFromConfig(String param) {
		String value = g_Config.getProperty(param);

		if (value != null) {
			return value;
		}

		return "";
	}
}
