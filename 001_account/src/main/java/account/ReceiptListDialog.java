/*
 * Swing dialog that lists receipts, filters them by payer text, date range and status, and opens
 * ReceiptInfoDialog to add, view or approve one. The table is replaced through refreshTable on
 * each search. Approval walks a separately loaded list of waiting receipts one row at a time:
 * onApprove loads it, and each onNextApprove call advances one row and opens a dialog. Once the
 * list is used up, or skipAll is set, onNextApprove re-runs the search instead.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.User;

import ui.ComboBoxCN;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList2;
import ui.TableLayout;

import util.RecordList;
import util.WinUtil;

public class ReceiptListDialog extends DataDialog{
  private JButton searchB;
  private JButton addB;
  private JButton modifyB;
  private JButton approveB;
  
  private JTextField offer_fromTF;
  private DateTextField start_dateDT;
  private DateTextField end_dateDT;
  private ComboBoxCN statusCN;
  private ScrollList2 listSL;

  /**
   * As a field initializer this runs after the DataDialog constructor but before setLayout, so the
   * table has rows when ScrollList2 is built. It sends empty text, null dates and an empty status,
   * the same values onSearch sends when no filter is filled in.
   */
  private RecordList g_List = Receipt.search("",null, null, "",true);
  
  /**
   * Cursor for the approval walk: its current row is the receipt whose dialog was last opened. It
   * is null until onApprove runs.
   */
  private RecordList g_ApproveList;
  
  public ReceiptListDialog(JFrame frame){
    super(frame, "收據列表", false);
    setLayout();
    setEventHandler();
    this.setVisible(true);
  }
    
  public void setLayout(){
    offer_fromTF = new JTextField();
    start_dateDT = new DateTextField();
    end_dateDT = new DateTextField();
    statusCN = new ComboBoxCN(ComboBoxCN.buildItemsByMap(Receipt.STATUS_MAP),"");
    searchB = new JButton("搜尋");
    addB = new JButton("新增");
    modifyB = new JButton("修改/檢視");
    approveB = new JButton("批核");
    
    // Only add and approve depend on privileges; search and modify/view are always enabled.
    addB.setEnabled(User.hasPrivilege("receiptModify"));
    approveB.setEnabled(User.hasPrivilege("receiptApprove"));
    
    // The six column widths add up to 85+80+230+75+45+45 = 560, the same as the list width.
    listSL = new ScrollList2(
      560,410,g_List,
      new int[]{85,        80,    230,      75,  45,45        },
      new String[]{    "收據編號","日期","茲收到","金額","現況","電郵"},
      new String[]{         "id","date","offer_from","total","status","email_status"},
      new boolean[]{    false,false,false,false,false,false}
    );
    listSL.setDateTextFieldColumn("date");
    listSL.setBigDecimalTextFieldColumn("total");
    
      
    //=========control panel============
    TableLayout t = new TableLayout(this,600,570,5,10);
    t.addTable(new int[]{80,250,130,0},  new int []{30,30,30});
    t.addCell(new JLabel("茲收到"),0,0,1,0);
    t.addCell(offer_fromTF,         1,0,20,0,200,-1);
    t.addCell(searchB,              2,0,-1,0,115,-1);
    t.addCell(addB,                 3,0,-1,0,115,-1);
    t.addCell(new JLabel("收據日期"),0,1,1,0);
    t.addCell(start_dateDT,        1,1,20,0);
    t.addCell(new JLabel("至"),     1,1,115,0);
    t.addCell(end_dateDT,          1,1,140,0);
    t.addCell(modifyB,              3,1,-1,0,115,-1);
    t.addCell(new JLabel("現況"),   0,2,1,0);
    t.addCell(statusCN,            1,2,20,0);
    t.addCell(approveB,             3,2,-1,0,115,-1);
    //=========main panel===============
    t.addYSpace(15);
    t.addTable(new int[]{0},          new int[]{400});
    t.addCell(listSL,  0,0,-1,-1);
  }
  
  private void setEventHandler(){
    searchB.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent evt){
          onSearch(evt);
        }           
      }
    );
    addB.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent evt){
          onAdd(evt);
        }           
      }
    );
    modifyB.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent evt){
          onModify(evt);
        }           
      }
    );
    approveB.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent evt){
          onApprove(evt);
        }           
      }
    );    
  }

  /**
   * evt is not read, so onNextApprove can pass null to reload the list with whatever filters are
   * currently entered.
   */
  public void onSearch(ActionEvent evt){
    RecordList r = Receipt.search(offer_fromTF.getText(), start_dateDT.getDate(), end_dateDT.getDate(), statusCN.getSelectedCode(),true);
    listSL.refreshTable(r);
  }
  
  public void onAdd(ActionEvent evt){
    // A receipt_seq of -1 is passed for a new receipt. Modify passes the selected seq with flags
    // true,false, and approval passes false,true.
    new ReceiptInfoDialog(this, -1, false, false);
  }
  
  private void onModify(ActionEvent evt){
    // With no row selected, getSelectedRow gives -1 and nothing opens.
    int selrow = listSL.getSelectedRow();    
    if(selrow != -1){
      int receipt_seq = listSL.getTableData().getI("receipt_seq",selrow);
      new ReceiptInfoDialog(this,receipt_seq,true,false);
    }
  }
  
  /**
   * Opens the next receipt waiting for approval, or refreshes the list when there is none left
   * @param skipAll If true, stop approving and refresh the list
   */
  public void onNextApprove(boolean skipAll){
    // With three waiting receipts, the row goes -1→0, 0→1, 1→2, each step opening a dialog. The
    // next call finds row 2 >= size-1 = 2 and refreshes the list instead.
    if(skipAll || g_ApproveList.getCurrentRow() >= (g_ApproveList.size()-1)){      
      onSearch(null);      
    }
    else if(g_ApproveList.getCurrentRow() < (g_ApproveList.size()-1)){
      g_ApproveList.setCurrentRow(g_ApproveList.getCurrentRow()+1);
      new ReceiptInfoDialog(this,g_ApproveList.getI("receipt_seq"),false,true);
    }
  }
  
  private void onApprove(ActionEvent evt){
    //find receipts waiting for approval
    g_ApproveList = Receipt.search("",null, null, Receipt.STATUS__WA,false);
    if(g_ApproveList.isEmpty()){
      WinUtil.showMessage(this,"沒有待批核的收據");
      return;
    }
    
    // Starting at -1 lets the advance step in onNextApprove open row 0 first.
    g_ApproveList.setCurrentRow(-1);
    onNextApprove(false);
  }
}
