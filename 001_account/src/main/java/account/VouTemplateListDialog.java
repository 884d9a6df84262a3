/*
 * Lists voucher templates and opens the edit dialog for a chosen or new one. The list is filled by
 * VouTemplate.search when the dialog is built and again on every search. onSearch is public so a
 * closing edit dialog can refresh this list after a save.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.User;

import ui.DataDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.RecordList;

public class VouTemplateListDialog extends DataDialog
{
  private JButton searchB, modifyB, addB;
  private JTextField idTF, ac_idTF;
  private ScrollList2 listSL;
  
  /**
   * Field initializers run before the constructor body, so the list has data before setLayout
   * builds the grid from it.
   */
  private RecordList g_List = VouTemplate.search("", "");
  
  public VouTemplateListDialog(JFrame frame)
  {
    super(frame, "傳票範本列表", false);
    setLayout();
    setEventHandler();    
    setVisible(true);
  }
  
  private void setLayout()
  {
    this.idTF = new JTextField();
    this.ac_idTF = new JTextField();
    this.searchB = new JButton("搜尋");
    this.modifyB = new JButton("修改/檢視");
    this.addB = new JButton("新增");
    // Adding needs vouTemplateModify while viewing needs only vouTemplateRead; the edit dialog
    // itself disables saving without vouTemplateModify.
    addB.setEnabled(User.hasPrivilege("vouTemplateModify"));
    modifyB.setEnabled(User.hasPrivilege("vouTemplateRead"));
    
    listSL = new ScrollList2(560, 410, g_List, new int[]{370, 50}, 
        new String[] {"範本名稱", "現況"}, new String[]{"id", "status"}, new boolean[2]);
    TableLayout t = new TableLayout(this, 600, 570, 5, 10);
    t.addTable(
        new int[]{80, 370, 0},
        new int[]{30, 30, 30}
    );
    int row = 0;
    t.addCell(new JLabel("範本名稱"), 0, row, 1, 0);
    t.addCell(idTF, 1, row, 20, 0, 200, -1);
    t.addCell(searchB, 2, row, -1, 0, 115, -1);
    
    row++;
    t.addCell(new JLabel("帳戶編號"), 0, row, 1, 0);
    t.addCell(ac_idTF, 1, row, 20, 0, 200, -1);
    t.addCell(addB, 2, row, -1, 0, 115, -1);
    
    row++;
    t.addCell(modifyB, 2, row, -1, 0, 115, -1);
    
    t.addYSpace(15);

    t.addTable(
        new int[]{0},
        new int[]{425}
    );
    t.addCell(listSL, 0, 0, -1, -1);
  }
  
  private void setEventHandler()
  {
    searchB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt)
      {
        onSearch(evt);
      }
    });
    modifyB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt)
      {
        onModify(evt);
      }
    });
    addB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt)
      {
        onAdd(evt);
      }
    });
  }
  
  public void onSearch(ActionEvent evt)
  {
    // Both filters are read fresh on each call; the edit dialog calls this with a null event.
    listSL.refreshTable(VouTemplate.search(idTF.getText(), ac_idTF.getText()));
  }
  
  private void onModify(ActionEvent evt)
  {
    int selrow = listSL.getSelectedRow();
    if(selrow != -1)
    {
      // The seq comes from the selected row, so a search that changes the list also changes which
      // template a given row opens.
      int vou_template_seq = listSL.getTableData().getI(VouTemplate.VOU_TEMPLATE_SEQ, selrow);
      new VouTemplateInfoDialog(this, vou_template_seq);
    }
  }
  
  private void onAdd(ActionEvent evt)
  {
    // Passing -1 makes the edit dialog create a new template instead of loading one.
    new VouTemplateInfoDialog(this, -1);
  }
}
