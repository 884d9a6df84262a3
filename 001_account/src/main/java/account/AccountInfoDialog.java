/*
 * Shows an edit form for one account, used to add a new account or modify an existing one
 * according to isUpdate. init loads the Account, builds the layout and listeners, syncs the type
 * combo with the chosen parent, then locks fields of accounts that already have children before
 * showing the dialog. onSave validates the inputs, writes through Account.insert or
 * Account.update, and refreshes the AccountListDialog that opened it.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.SystemCode;
import system.User;

import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.TableLayout;

import util.Validation;
import util.WinUtil;

public class AccountInfoDialog extends DataDialog{

	ComboBoxNV 				 parent_acNV;
	ComboBoxCN               typeCN;
	JTextField               idTF,nameTF;
	JCheckBox				 is_parentCB;
	JButton                  saveB,cancelB;

	//Parameters
	private Account g_Account=null;
	private boolean                 g_isUpdate=false;

	//Constructor
	public AccountInfoDialog(DataDialog f,int ac_seq,boolean isUpdate){
		super(f,"新增會計帳戶",false);
		if(isUpdate) setTitle("修改會計帳戶");
		g_isUpdate=isUpdate;
		init(ac_seq);
	}

	//初始化
	private void init(int ac_seq){

		//讀取資料
		g_Account=new Account(ac_seq);

		//設定畫面layout
		setEditLayout();

		//註冊event handler物件
		setEventHandler();

		// Order matters: onSelectParentAccount may re-enable the type combo, so the child-account
		// lock runs after it to keep those fields disabled.
		onSelectParentAccount(null);
		lockForExistChildAccount();

		this.setVisible(true);
	}

	void setEditLayout(){

		parent_acNV  = new ComboBoxNV(Account.getAllParentAccounts(),"name","ac_seq",g_Account.getParent_ac_seq());
		typeCN       = new ComboBoxCN(SystemCode.getAccount(),g_Account.getType());
		idTF         = new JTextField(g_Account.getId());
		nameTF       = new JTextField(g_Account.getName());
		is_parentCB  = new JCheckBox("總帳類",g_Account.getIs_parent().equals("Y"));
		saveB        = new JButton("確定");
		cancelB      = new JButton("取消");

		// Without the accountModify privilege the form still opens and shows the data but cannot
		// be saved.
		saveB.setEnabled(User.hasPrivilege("accountModify"));

		TableLayout t=new TableLayout(this,380,220,5,10);
		t.addTable(new int[]{80,180,0},new int[]{30,30,30,30});
		t.addCell(new JLabel("上層帳戶")       ,0,0,1,0);
		t.addCell(parent_acNV                  ,1,0,20,0,170,-1);

		t.addCell(new JLabel("帳戶類型")       ,0,1,1,0);
		t.addCell(typeCN                       ,1,1,20,0,170,-1);

		t.addCell(new JLabel("帳戶編號")       ,0,2,1,0);
		t.addCell(idTF                         ,1,2,20,0,170,-1);
		t.addCell(is_parentCB                  ,2,2,20,0);

		t.addCell(new JLabel("帳戶名稱")       ,0,3,1,0);
		t.addCell(nameTF                       ,1,3,20,0,170,-1);

		t.addYSpace(15);
		t.addTable(new int[]{280,15,80},new int[]{30});
		t.addCell(saveB                        ,0,0,1,0);
		t.addCell(cancelB                      ,2,0,-1,0);
	}

	void setEventHandler(){

		parent_acNV.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onSelectParentAccount(evt); }});
		saveB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onSave(evt);   }});
		cancelB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onCancel(evt);  }});

	}

	void onSelectParentAccount(ActionEvent evt){//當選擇父層帳戶時, 帳戶類型值與父層帳戶一致(未選擇時允許使用者自訂)
		// With a parent selected, the parent Account is loaded and its type is forced onto this
		// account, with the combo disabled.
		if(parent_acNV.isSelected()){
			int ac_seq;
			Account c;

			ac_seq =parent_acNV.getSelectedIntValue();
			c      =new Account(ac_seq);
			typeCN.setSelectedCode(c.getType());
			typeCN.setEnabled(false);
		}
		else{
			typeCN.setEnabled(true);
		}
	}
	void lockForExistChildAccount(){
		if(Account.existChild(g_Account.getAc_seq())){//若已有子帳戶, 則不容許再修改上層帳戶/帳戶類型/是否為總帳類
			parent_acNV.setEnabled(false);
			typeCN.setEnabled(false);
			is_parentCB.setEnabled(false);
		}
	}

	//確定資料存檔
	void onSave(ActionEvent evt){
		int seq;
		Validation validation=new Validation();

		validation.add(typeCN.getSelectedCode(),"帳戶類型","R");
		validation.add(idTF.getText(),"帳戶編號","R");
		validation.add(nameTF.getText(),"帳戶名稱","R");
		if(!is_parentCB.isSelected()) validation.add(parent_acNV.isSelected(),"若不是總帳類請上層帳戶","RT");

		//id(ac_seq)是否重複
		seq=Account.getAc_seq(idTF.getText());
		// seq is -1 when no account has this id. For a new account any match is a duplicate; an
		// edited account is flagged only when the id belongs to another account, e.g. editing
		// ac_seq 7 and keeping its own id returns 7 and passes.
		if(seq!=-1&&(!g_isUpdate||seq!=g_Account.getAc_seq())){
			validation.add(false,"帳戶編號 "+idTF.getText()+"已存在","RT");
		}

		if(!validation.isValid()) return;

		//開始處理前, 顯示等待視窗
		DataDialog wait_dialog=WinUtil.getWaitingDialog(this,"資料處理中, 請等候...",0.5);

		if(g_isUpdate){
			Account.update(g_Account.getAc_seq()     //ac_seq
						,idTF.getText()           //id
						,is_parentCB.isSelected()?"Y":"N"     //is_parent
						,nameTF.getText()         //name
						,parent_acNV.getSelectedIntValue()
						,typeCN.getSelectedCode()
						);
		}
		else{
			Account.insert(idTF.getText()              //id
						 ,is_parentCB.isSelected()?"Y":"N"        //is_parent
						 ,nameTF.getText()            //name
						 ,parent_acNV.getSelectedIntValue()
						 ,typeCN.getSelectedCode()
						 );
		}

		//於主視窗refresh帳戶列表
		((AccountListDialog)getParent()).onSearch(null);
		// The refresh just before casts the owner to AccountListDialog, so this form must be
		// opened from that list; only after it returns are the waiting dialog and this form
		// closed.
		wait_dialog.dispose();
		dispose();
	}

	void onCancel(ActionEvent evt){
		dispose();
	}
}
