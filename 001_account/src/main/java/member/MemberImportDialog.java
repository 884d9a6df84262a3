/*
 * Imports member records from a file built on a template. Button states fix the flow: Choose File
 * runs Member.checkImport, and only a check with no warnings disables Choose File and enables
 * Import, so the file onSave passes to Member.insertImport is the one that passed the check.
 * Warnings are shown in the read-only message area so the user can correct the file and choose it
 * again.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ui.DataDialog;
import ui.TableLayout;

import util.WinUtil;

/**
 * 匯入會眾
 */
public class MemberImportDialog extends DataDialog{
	private JButton templateB,fileB,saveB,cancelB;	
	private JTextArea messageTA;
	private File gFile;
	
	/**
	 * 構建新增
	 */
	public MemberImportDialog(JFrame f){
		super(f,"匯入會眾",false);
		setLayout();
		setEventHandler();
		setVisible(true);
	}
	
	/**
	 * 畫面配置
	 */
	public void setLayout(){
		TableLayout t = new TableLayout(this,500, 500,10,10);
		templateB = new JButton("取得範本");
		fileB = new JButton("選擇檔案");
		saveB = new JButton("匯入資料");
		// Import stays off until a file passes the check in onFileChoose.
		saveB.setEnabled(false);
		cancelB = new JButton("取消");
		messageTA = new JTextArea("");
		messageTA.setEditable(false);
		JScrollPane messageSP = new JScrollPane(messageTA);
		// Four rows of 30: the buttons go in the third column, with blank labels in the first.
		t.addTable(new int[]{80,270,0},new int[]{30,30,30,30});
		t.addCell(new JLabel(""),0,0,1,0);
		t.addCell(new JLabel(""),0,1,1,0);		
		t.addCell(templateB,2,0,-1,0,115,-1);
		t.addCell(fileB,2,1,-1,0,115,-1);
		t.addCell(saveB,2,2,-1,0,115,-1);
		t.addCell(cancelB,2,3,-1,0,115,-1);
		
		String message=
		"匯入方法　先取得範本,另存檔案,然後加入會眾資料並儲存檔案.\n"+
		"　　　　　最後選擇這做好的檔案來匯入.\n"+
		"注意事項　1. 不可改動直行的次序,否則錯誤地匯入資料\n"+
		"　　　　　2. 每行最少輸入會眾編號才算為一條合格的資料\n"+
		"　　　　　3. 部份欄位要以代碼來輸入[性別: M=男, F=女]\n"+
		"　　　　　　[婚姻狀況: SI=未婚, MA=已婚 ,DI=離婚 ,WI=喪偶]\n"+
		"　　　　　　[收據形式: P=列印本, E=電郵]\n";
		messageTA.setText(message);
		
		t.addTable(new int[]{0},new int[]{20,20});
		t.addCell(new JLabel("提示訊息:"),0,0,-1,0);
		t.addCell(messageSP,0,1,-1,-1,475,285);
	}
	
	/**
	 * 事件登記
	 */
	public void setEventHandler(){
		templateB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onGetTemplate(evt);}});
		fileB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onFileChoose(evt);}});
		saveB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onSave(evt);}});
		cancelB.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){onCancel(evt);}});		
	}

	/**
	 * 取得範本
	 */
	public void onGetTemplate(ActionEvent evt){
		// Getting the template is left to MemberReport's constructor; nothing here waits for it or
		// uses the object.
		new MemberReport();
	}
	
	/**
	 * 選擇檔案
	 */
	public void onFileChoose(ActionEvent evt){
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		int option = chooser.showOpenDialog(this);
		if(option == JFileChooser.APPROVE_OPTION){
			// Stored even when the check fails, but Import then stays disabled, so onSave only
			// ever sees a file that passed.
			gFile = chooser.getSelectedFile();
			String warning_msg = Member.checkImport(chooser.getSelectedFile());
			// An empty warning text means every row passed; the success message then takes its
			// place in the text area.
			if(warning_msg.equals("")){
				warning_msg="資料全部正常,請按\"匯入資料\"\n";
				fileB.setEnabled(false);
				saveB.setEnabled(true);					
			} else 
				WinUtil.showMessage(this,"資料出現異常!\n請根據提示訊息內的資料修改資料");
			messageTA.setText(warning_msg);				
		}
	}
	
	/**
	 * 匯入會眾
	 */
	public void onSave(ActionEvent evt){
		DataDialog wait_dialog = 
			WinUtil.getWaitingDialog(this,"資料處理中, 請等候...", 0.5);		
		// Runs while the waiting dialog is shown; that dialog is closed only after insertImport
		// returns, and then this dialog closes too.
		Member.insertImport(gFile);
		wait_dialog.dispose();
		dispose();
	}
	
	/**
	 * 取消
	 */
	public void onCancel(ActionEvent evt){
		dispose();
	}
}
