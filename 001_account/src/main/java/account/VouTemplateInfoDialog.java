/*
 * Edits one voucher template, or creates one when given a negative seq: the header fields and an
 * editable grid of item rows are filled from VouTemplate and VouTemplateItem, then saved in one
 * call. Adding, deleting or editing amounts keeps the two read-only totals in step with the grid.
 * Saving validates every row first, then calls insert or update and asks the owning list dialog to
 * search again. The grid's RecordList is the one handed to the save call, so edits in the grid are
 * what gets stored.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import system.SystemCode;
import system.User;

import ui.AutoComboBoxNV;
import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.ArrayUtil;
import util.ComparableHashMap;
import util.RecordList;
import util.Validation;
import util.WinUtil;

public class VouTemplateInfoDialog extends DataDialog
{
  private JTextField idTF;
  private JTextField ttl_debitTF, ttl_creditTF;
  private ComboBoxCN statusCN;
  private AutoComboBoxNV add_ac_idNV;
  private JButton add_itemB, del_itemB;
  private JButton saveB, cancelB;
  private ScrollList2 itemSL;
  private VouTemplate g_VouTemplate = null;
  /**
   * Loaded before the layout because the grid and both totals are built from it.
   */
  private RecordList g_Items;
  /**
   * Chooses update over insert in onSave and the title; set from whether the seq is non-negative.
   */
  private boolean g_isUpdate = false;
  
  public VouTemplateInfoDialog(DataDialog f, int vou_template_seq)
  {
    super(f, "新增傳票範本", false);
    if(vou_template_seq >= 0)
    {
      setTitle("修改傳票範本");
      g_isUpdate = true;
    }
    else
      g_isUpdate = false;
    init(vou_template_seq);
  }

  private void init(int vou_template_seq)
  {
    // With -1 the template loads nothing, so its seq stays -1 and existID then checks the name
    // against all templates.
    g_VouTemplate = new VouTemplate(vou_template_seq);
    g_Items = new VouTemplateItem(vou_template_seq).getItems();
    // Layout must run first because setEventHandler attaches listeners to the components it
    // creates.
    setEditLayout();
    setEventHandler();    
    setVisible(true);
  }

  private void setEditLayout()
  {
    this.idTF = new JTextField(g_VouTemplate.getId());
    this.statusCN = new ComboBoxCN(SystemCode.getStatus(), g_VouTemplate.getStatus());
    // New templates start with status SystemCode.STATUS__A; existing ones keep their loaded
    // status.
    if(!g_isUpdate)
      this.statusCN.setSelectedCode(SystemCode.STATUS__A);
    
    this.add_ac_idNV = new AutoComboBoxNV(Account.getAllChildAccounts(), "name", "ac_seq", -1);
    
    this.add_itemB = new JButton("加入項目");
    this.del_itemB = new JButton("刪除項目");
    this.saveB = new JButton("確定");
    this.cancelB = new JButton("取消");
    // Users without vouTemplateModify can open the dialog but not save.
    saveB.setEnabled(User.hasPrivilege("vouTemplateModify"));

    TableLayout t = new TableLayout(this, 700, 490, 5, 10);
    t.addTable(
        new int[]{80, 180, 80, 160, 80, 0},
        new int[]{30, 15, 30}
    );
    t.addCell(new JLabel("範本名稱"), 0, 0, 1, 0);
    t.addCell(idTF, 1, 0, 20, 0, 150, -1);
    t.addCell(new JLabel("現況"), 4, 0, 1, 0);
    t.addCell(statusCN, 5, 0, 20, 0);
    
    t.addCell(new JLabel("加入帳戶"), 0, 2, 1, 0);
    t.addCell(add_ac_idNV, 1, 2, 20, 0);
    t.addCell(add_itemB, 4, 2, 1, 0);
    t.addCell(del_itemB, 5, 2, 10, 0);
    
    String[] header = new String[]{"帳戶", "摘要", "支票號碼", "借方", "貸方"};
    String[] fld_names = new String[]{VouTemplateItem.AC_SEQ, 
        VouTemplateItem.REMARK, VouTemplateItem.CHEQUE_NO,  VouTemplateItem.DEBIT, VouTemplateItem.CREDIT};
    int[] col_w = new int[]{185, 200, 80, 55, 55};
    itemSL = new ScrollList2(660, 285, g_Items, col_w, header, fld_names, new boolean[]{true, true, true, true, true});
    itemSL.setBigDecimalTextFieldColumn(VouTemplateItem.DEBIT);
    itemSL.setBigDecimalTextFieldColumn(VouTemplateItem.CREDIT);
    itemSL.setEditing_mode(true);
    ComboBoxNV item_acENV = new ComboBoxNV(Account.getAllChildAccounts(), "name", "ac_seq", -1); 
    itemSL.setComboxNVColumn("ac_seq", item_acENV);
    
    ttl_debitTF = new JTextField(String.valueOf(g_Items.getColumnSum(VouTemplateItem.DEBIT)));
    ttl_debitTF.setEditable(false);
    ttl_creditTF = new JTextField(String.valueOf(g_Items.getColumnSum(VouTemplateItem.CREDIT)));
    ttl_creditTF.setEditable(false);
    
    t.addTable(
        new int[]{0},
        new int[]{290}
    );
    t.addCell(itemSL, 0, 0, -1, -1);
 
    t.addTable(
        new int[]{485, 100, 80},
        new int[]{30}
    );
    t.addCell(ttl_debitTF, 1, 0, 1, 0, 75, -1);
    t.addCell(ttl_creditTF, 2, 0, 1, 0, 75, -1);
    t.addYSpace(10);
   
    t.addTable(
        new int[]{525, 80, 80},
        new int[]{30}
    );
    t.addCell(saveB, 1, 0, 15, 0);
    t.addCell(cancelB, 2, 0, 10, 0);
  }
  
  private void setEventHandler()
  {
    add_itemB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt)
      {
        onAddItem(evt);
      }
    });
    del_itemB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt)
      {
        onDelItem(evt);
      }
    });
    saveB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt)
      {
        onSave(evt);
      }
    });
    cancelB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt)
      {
        onCancel(evt);
      }
    });
    itemSL.addActionListener(new TableModelListener(){
      public void tableChanged(TableModelEvent e)
      {
        onTableChanged(e);
      }
    });
  }
  
  private void onAddItem(ActionEvent evt)
  {
    ArrayList acs = add_ac_idNV.getItems();
    // Looks up the account seq of the chosen combo entry by its selected index.
    int ac_seq = ArrayUtil.getInt("AC_SEQ", add_ac_idNV.getSelectedIndex(), acs);
    RecordList r = itemSL.getTableData();
    // The new row copies the last row's remark, so a run of items can share one summary without
    // retyping.
    String last_remark = "";
    if(!r.isEmpty())
      last_remark = r.getS(VouTemplateItem.REMARK, r.size() - 1);
    
    ComparableHashMap h = new ComparableHashMap();
    h.put(VouTemplateItem.VOU_TEMPLATE_ITEM_SEQ, new Integer(-1));
    h.put(VouTemplateItem.AC_SEQ, new Integer(ac_seq));
    // Both amounts start at zero, so the totals need no update when a row is added.
    h.put(VouTemplateItem.DEBIT, new BigDecimal(0));
    h.put(VouTemplateItem.CREDIT, new BigDecimal(0));
    h.put(VouTemplateItem.CHEQUE_NO, "");
    h.put(VouTemplateItem.REMARK, last_remark);
    r.add(h);
    itemSL.fireDataChanged();
  } 
  
  private void onDelItem(ActionEvent evt)
  {
    int sel_row = itemSL.getSelectedRow();
    // Nothing happens when no row is selected.
    if(sel_row == -1)
      return;
    itemSL.getTableData().remove(sel_row);
    itemSL.fireDataChanged();
    
    ttl_debitTF.setText(String.valueOf(itemSL.getTableData().getColumnSum(VouTemplateItem.DEBIT)));
    ttl_creditTF.setText(String.valueOf(itemSL.getTableData().getColumnSum(VouTemplateItem.CREDIT)));
  }
  
  // an amount entered on one side clears the other side of the same row
  private void onTableChanged(TableModelEvent e)
  {
    // The changed row is taken from e.getFirstRow(); edits to account, remark or cheque number
    // leave the totals alone. For example, entering debit 100 on a row holding credit 50 sets its
    // credit to 0 and the totals shift by +100 debit and -50 credit.
    if(itemSL.getChangedColName(e).equals(VouTemplateItem.DEBIT))
    {
      itemSL.getTableData().setD(VouTemplateItem.CREDIT, 0.0, e.getFirstRow());
      calTotal();
    }
    else if(itemSL.getChangedColName(e).equals(VouTemplateItem.CREDIT))
    {
      itemSL.getTableData().setD(VouTemplateItem.DEBIT, 0.0, e.getFirstRow());
      calTotal();
    }
  }
  
  private void calTotal()
  {
    ttl_debitTF.setText(String.valueOf(itemSL.getTableData().getColumnSum(VouTemplateItem.DEBIT)));
    ttl_creditTF.setText(String.valueOf(itemSL.getTableData().getColumnSum(VouTemplateItem.CREDIT)));    
  }
  
  private boolean onSave(ActionEvent evt)
  {
    Validation validation = new Validation();
    validation.add(idTF.getText(), "範本名稱", "R");
    validation.add(statusCN.getSelectedIndex(), "現況", "CBNVIR");
    // Passes the current seq so the name may stay unchanged on update.
    validation.add(!VouTemplate.existID(idTF.getText(), g_VouTemplate.getVou_template_seq()), 
        "此範本名稱已經存在,請使用另一名稱", "RT");
    
    RecordList items = itemSL.getTableData();
    validation.add(items.size(), "範本項目", "GTZ");
    for(int i = 0; i < items.size(); i++)
    {
      items.setCurrentRow(i);
      int ac_seq = items.getI(VouTemplateItem.AC_SEQ);
      double debit = items.getD(VouTemplateItem.DEBIT);
      double credit = items.getD(VouTemplateItem.CREDIT);
      
      // Each message carries the one-based row number, so the first row is reported as item 1.
      validation.add(ac_seq, "第"+(i+1)+"項的所屬帳目", "CBNVIR");
      validation.add(debit, "第"+(i+1)+"項的借方金額", "F");
      validation.add(credit, "第"+(i+1)+"項的貸方金額", "F");
      // Because onTableChanged zeroes the other side, this sum is normally the row's single
      // amount.
      validation.add(debit+credit, "第"+(i+1)+"項的借方/貸方金額", "F,GTZ");
    }    
    
    // On failure the dialog stays open and nothing is written.
    if(!validation.isValid())
      return false;

    DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
    
    if(g_isUpdate)
      VouTemplate.update(g_VouTemplate.getVou_template_seq(), idTF.getText(), statusCN.getSelectedCode(), items);
    else
      VouTemplate.insert(idTF.getText(), statusCN.getSelectedCode(), items);
    ((VouTemplateListDialog)getParent()).onSearch(null);
    wait_dialog.dispose();
    dispose();
    return true;
  }
  
  private void onCancel(ActionEvent evt)
  {
    dispose();
  }
}
