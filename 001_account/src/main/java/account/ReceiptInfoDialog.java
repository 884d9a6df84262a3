/*
 * Shows a form for entering, editing or approving one receipt and its item lines, then writes the
 * result through Receipt.insert or Receipt.update. The constructor loads the receipt and its items
 * by sequence number. setEditLayout builds the controls from them, and setEventHandler then wires
 * the buttons and the item table to the on* handlers, so layout must run before wiring. The
 * statuses offered and whether saving is enabled both come from a matrix indexed by the user's
 * approve privilege and the receipt's current status. After a save or skip the dialog disposes
 * itself and calls back into its parent, which must be a ReceiptListDialog, to refresh the list or
 * move to the next receipt awaiting approval.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import member.MemberGroup;
import member.MemberGroupMember;

import system.Config;
import system.MasterCode;
import system.SystemCode;
import system.User;

import ui.AutoComboBoxNV;
import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList2;
import ui.TableLayout;

import util.ArrayListCreator;
import util.ArrayUtil;
import util.ComparableHashMap;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.Validation;
import util.WinUtil;

/**
 * Runs in one of three modes fixed at construction: approve when isApprove is true, edit when only
 * isUpdate is true, and new entry otherwise. The mode picks the bottom button row and whether
 * saving inserts or updates.
 */
public class ReceiptInfoDialog extends ui.DataDialog {

	private JTextField idTF;
    private JTextField offer_fromTF;
    private JTextField cheque_noTF;
    private JTextField remarkTF;
    private JTextField totalTF;
    private ComboBoxCN statusCN;
	private AutoComboBoxNV memberNV;
    private DateTextField dateDT;
    private JButton add_itemB;
    private JButton del_itemB;	
    private JButton saveB;
    private JButton nextB;
    private JButton cancelB;
    private JButton approveB;
    private JButton skipB;
    private JButton skipAllB;
    private JCheckBox auto_printCB;
    private JCheckBox require_receiptCB;
    private ScrollList2 itemSL;
    
    /**
     * Record loaded in init whose sequence, status, email status and field values seed the form
     * and drive the status and save rules. It is not reloaded after a save, so when onNext reopens
     * the form those rules still use the first loaded status.
     */
    private Receipt g_Receipt = null;
    /**
     * Item rows loaded for the receipt and handed to itemSL. The initial total is summed from this
     * list, while saving reads rows back through itemSL.getTableData().
     */
    private RecordList g_Items = null;
    /**
     * True when editing an existing receipt. Together with g_isApprove it selects update over
     * insert in onSave and the edit button row in setEditLayout.
     */
    private boolean g_isUpdate = false;
    /**
     * True in approval mode, and also set by the approve button just before onSave. onSave then
     * forces STATUS__CP and hands control to the parent's approval sequence instead of refreshing
     * its search.
     */
    private boolean g_isApprove = false;
    /**
     * RECEIPT_SUB_TYPE master codes, read by CODE and NAME keys, which onTableChanged uses to fill
     * an item's note from its chosen sub type.
     */
    private ArrayList g_Sub_types = null;    
    
    /**
     * Creates a new instance of ReceiptInfoDialog
     */    
    public ReceiptInfoDialog(ui.DataDialog f, int receipt_seq, boolean isUpdate, boolean isApprove) {
        // Starts with the add title, and the edit title replaces it only when isUpdate is set;
        // approve mode does not change the title.
        super(f, "新增收據", false);
        if (isUpdate)
            this.setTitle("修改收據");
        g_isUpdate = isUpdate;
        g_isApprove = isApprove;
        // init builds and shows the dialog, so both mode flags must be stored before this call
        // because the layout and the handlers read them.
        init(receipt_seq);
    }
 
    private void init(int receipt_seq) {
        // A receipt_seq of -1 is treated as a receipt not yet stored, so setEditLayout generates a
        // fresh id instead of reading one.
        g_Receipt = new Receipt(receipt_seq);
        g_Items = new ReceiptItem(receipt_seq).getItems();
        g_Sub_types = MasterCode.getCodes("RECEIPT_SUB_TYPE");
        // Handlers are attached to the components created in setEditLayout, so wiring must follow
        // layout. Showing comes last so the form is complete when it appears.
        setEditLayout();
        setEventHandler();
        setVisible(true);
    }

    private void setEditLayout() {
        // For an unsaved receipt the id comes from Tools.getNextID, using the configured receipt
        // id format against the id column of the receipt table; otherwise the stored id is shown.
        // onNext repeats the same call for each following receipt.
        idTF = new JTextField((g_Receipt.getReceipt_seq() == -1) ? Tools.getNextID(Config.getS(Config.receiptIdFormat), "receipt", "id") : g_Receipt.getId());
        offer_fromTF = new JTextField(g_Receipt.getOffer_from());
        cheque_noTF = new JTextField(g_Receipt.getCheque_no());
        remarkTF = new JTextField(g_Receipt.getRemark());
        statusCN = getStatusSel();
        // Offers active members of the root group. The receipt's own member_seq is passed both to
        // the member query and as the preselected value.
        memberNV = new AutoComboBoxNV(MemberGroupMember.getActiveMembersInGroup(MemberGroup.ROOT_GROUP_SEQ, g_Receipt.getMember_seq()), "list_item", "member_seq", g_Receipt.getMember_seq());
        Timestamp date = g_Receipt.getDate();
        // A new receipt has no date, so it defaults to the current date.
        date = (date == null) ? TimeUtil.getCurrentDate() : date;
        dateDT = new DateTextField(date);        
        add_itemB = new JButton("加入項目");
        del_itemB = new JButton("刪除項目");
        saveB = new JButton("確定");
        nextB = new JButton("下一張");
        cancelB = new JButton("取消");
        approveB = new JButton("批核");
        skipB = new JButton("略過");
        skipAllB = new JButton("全部略過");        
        auto_printCB = new JCheckBox("確定後顯示收據列印畫面");
        // The box is ticked unless the stored flag is exactly SystemCode.YN__N, so an empty flag
        // shows as ticked. onSave writes the box back as the literal Y or N.
        require_receiptCB = new JCheckBox("", !g_Receipt.getRequire_receipt().equals(SystemCode.YN__N));
        // Only saveB is governed by this rule; nextB and approveB are not disabled by it.
        saveB.setEnabled(isSaveEnabled());
        
        // Top grid with four columns (label, wide field, label, rest of width) and six rows of 30.
        // Row 0 holds id and status, row 1 date and the receipt flag, and rows 2 to 5 member,
        // payer, cheque number and remark, sized 360 wide.
        TableLayout layout = new TableLayout(this, 500, 550, 5, 10);
        layout.addTable(new int[] { 80, 230, 50, layout.PARENT_WIDTH },
                        new int[] { 30, 30, 30, 30, 30, 30 });
        {
            int row = 0;
            layout.addCell(new JLabel("收據編號"), 0, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN);
            layout.addCell(idTF,  1, row, layout.MID_ALIGN, layout.CENTER_ALIGN, 100, layout.USE_PREFERRED_SIZE);
            layout.addCell(new JLabel("現況"), 2, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN);
            layout.addCell(statusCN, 3, row, layout.MID_ALIGN, layout.CENTER_ALIGN);
            row++;
            layout.addCell(new JLabel("日期"), 0, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN);
            layout.addCell(dateDT, 1, row, layout.MID_ALIGN, layout.CENTER_ALIGN);
            layout.addCell(new JLabel("需要收據"), 2, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN);
            layout.addCell(require_receiptCB, 3, row, layout.MID_ALIGN, layout.CENTER_ALIGN);
            row++;
            layout.addCell(new JLabel("會眾"), 0, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN);        
            layout.addCell(memberNV, 1, row, layout.MID_ALIGN, layout.CENTER_ALIGN, 360, layout.USE_PREFERRED_SIZE);
            row++;
            layout.addCell(new JLabel("茲收到"), 0, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN);
            layout.addCell(offer_fromTF, 1, row, layout.MID_ALIGN, layout.CENTER_ALIGN, 360, layout.USE_PREFERRED_SIZE);
            row++;
            layout.addCell(new JLabel("支票號碼"), 0, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN);
            layout.addCell(cheque_noTF, 1, row, layout.MID_ALIGN, layout.CENTER_ALIGN, 360, layout.USE_PREFERRED_SIZE);
            row++;            
            layout.addCell(new JLabel("備註"), 0, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN);
            layout.addCell(remarkTF, 1, row, layout.MID_ALIGN, layout.CENTER_ALIGN, 360, layout.USE_PREFERRED_SIZE);
        }
        layout.addYSpace(15);
        // Item button strip with add at the left edge and delete in the 80-wide third column.
        layout.addTable(new int[] { layout.PARENT_WIDTH, 15, 80, 10 },
                        new int[] { 30 });
        {
            int row = 0;
            layout.addCell(add_itemB, 0, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN);
            layout.addCell(del_itemB, 2, row, layout.EXT_ALIGN, layout.CENTER_ALIGN);
        }
        // The four arrays line up by position: column width, header, record key and a per-column
        // flag, so any new column needs an entry in each.
        itemSL = new ScrollList2(460, 200, g_Items,
                                 new int[] { 50,        80,            270,      55 },
                                 new String[] { "類別",  "項目",         "摘要",   "金額" },
                                 new String[] { ReceiptItem.TYPE,      ReceiptItem.SUB_TYPE,         ReceiptItem.NOTE, ReceiptItem.AMOUNT },
                                 new boolean[] { true,  true,           true,      true });
        // Amounts are edited as BigDecimal text, matching the BigDecimal zero that addNewItem puts
        // in new rows.
        itemSL.setBigDecimalTextFieldColumn(ReceiptItem.AMOUNT);
        itemSL.setEditing_mode(true);
        {
            ArrayListCreator typeList = new ArrayListCreator(new String[] {"name", "type"});
            // Offers only the offering and charge types, showing their names from TYPE_MAP and
            // storing the type code. Offering is the default and there is no blank entry, so a row
            // always has a type.
            typeList.add(new String[] { Tools.getStatusName(Receipt.TYPE_MAP, Receipt.TYPE__OFFERING), Receipt.TYPE__OFFERING });
            typeList.add(new String[] { Tools.getStatusName(Receipt.TYPE_MAP, Receipt.TYPE__CHARGE), Receipt.TYPE__CHARGE });
            ComboBoxNV typeNV = new ComboBoxNV(typeList.getArrayList(), "name", "type", Receipt.TYPE__OFFERING);
            typeNV.hasNilItem(false);
            itemSL.setComboxNVColumn("type", typeNV);
        }
        {
            // Sub types come from the same RECEIPT_SUB_TYPE master codes as g_Sub_types, loaded
            // again here. onTableChanged handles a change in this column by filling the row's
            // note.
            ComboBoxNV sub_typeENV = new ComboBoxCN(MasterCode.getCodes("RECEIPT_SUB_TYPE"), "");
            itemSL.setComboxNVColumn("sub_type", sub_typeENV);        	
        }        
        
        // The starting total is the double sum of the loaded amounts, so items of 100 and 50.5
        // show 150.5. It is display only and is refreshed by onTableChanged when an amount cell
        // changes.
        totalTF = new JTextField(String.valueOf(ArrayUtil.getDoubleSum(g_Items, ReceiptItem.AMOUNT)));
        totalTF.setEditable(false);
        
        // One full-width column with a 210-high row for the item list and a 30-high row shared by
        // the print option and the total field, which sit at opposite alignments in the same cell.
        layout.addTable(new int[] { layout.PARENT_WIDTH },
                new int[] { 210, 30 });
		{
		    int row = 0;
		    layout.addCell(itemSL, 0, row, layout.CENTER_ALIGN, layout.CENTER_ALIGN);
		}
		{
		    int row = 1;
		    layout.addCell(auto_printCB, 0, row, layout.EXT_ALIGN,  layout.CENTER_ALIGN);
		    layout.addCell(totalTF, 0, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN, 75, layout.USE_PREFERRED_SIZE);
		}		
        layout.addTable(new int[] { layout.PARENT_WIDTH, 15, 60, 15, 60, 10 },
                new int[] { 30 });
        {
            int row = 0;
            // The bottom row depends on mode. Approve mode shows approve, skip and skip-all; edit
            // mode shows save and cancel after an optional email note; new entry shows save, next
            // and cancel.
            if(g_isApprove) {
                layout.addCell(approveB, 0, row, layout.EXT_ALIGN, layout.CENTER_ALIGN, 80, layout.USE_PREFERRED_SIZE);
                layout.addCell(skipB, 2, row, layout.EXT_ALIGN, layout.CENTER_ALIGN);
                layout.addCell(skipAllB, 4, row, layout.CENTER_ALIGN, layout.CENTER_ALIGN, 80, layout.USE_PREFERRED_SIZE);                
            }
            else if(g_isUpdate){
                // Only the waiting-to-send and sent email states add a label, and any other state
                // leaves the left cell empty. The sent label appends the email time formatted by
                // TimeUtil.
                String emailStatus = g_Receipt.getEmail_status();
                if(emailStatus.equals(Receipt.EMAIL_STATUS__TBS)){
                    JLabel label = new JLabel("電郵正等待發出");
                    layout.addCell(label, 0, row, layout.EXT_ALIGN, layout.CENTER_ALIGN);                    
                }else if(emailStatus.equals(Receipt.EMAIL_STATUS__SENT)){
                    JLabel label = new JLabel("電郵已發出於" + TimeUtil.getStringByDateTime(g_Receipt.getEmail_time()));
                    layout.addCell(label, 0, row, layout.EXT_ALIGN, layout.CENTER_ALIGN);                    
                }
                layout.addCell(saveB, 2, row, layout.EXT_ALIGN, layout.CENTER_ALIGN, 60, layout.USE_PREFERRED_SIZE);
                layout.addCell(cancelB, 4, row, layout.EXT_ALIGN, layout.CENTER_ALIGN, 60, layout.USE_PREFERRED_SIZE);
            }else{
                layout.addCell(saveB, 0, row, layout.LEFT_ALIGN, layout.CENTER_ALIGN, 60, layout.USE_PREFERRED_SIZE);
                layout.addCell(nextB, 2, row, layout.EXT_ALIGN, layout.CENTER_ALIGN);
                layout.addCell(cancelB, 4, row, layout.EXT_ALIGN, layout.CENTER_ALIGN, 60, layout.USE_PREFERRED_SIZE);
            }
        }
    }
    
    private ComboBoxCN getStatusSel() {
        // Each call returns one selectable item, a display name and a code, for a status taken
        // from STATUS_MAP.
        String[] wa = Tools.getStatusItem(Receipt.STATUS_MAP, Receipt.STATUS__WA);
        String[] cp = Tools.getStatusItem(Receipt.STATUS_MAP, Receipt.STATUS__CP);
        String[] cl = Tools.getStatusItem(Receipt.STATUS_MAP, Receipt.STATUS__CL);        
        
        // Privilege index 1 means the user holds receiptApprove. The status index is 0 for empty,
        // 1 for WA, 2 for CP and 3 for CL, and any other value falls back to 0, like a new
        // receipt.
        int cur_privilege = User.hasPrivilege("receiptApprove") ? 1 : 0;
        int cur_status = 0;
        if (g_Receipt.getStatus().isEmpty())
            cur_status = 0;
        if (g_Receipt.getStatus().equals(Receipt.STATUS__WA))
            cur_status = 1;
        if (g_Receipt.getStatus().equals(Receipt.STATUS__CP))
            cur_status = 2;
        if (g_Receipt.getStatus().equals(Receipt.STATUS__CL))
            cur_status = 3;
        
        // selectable statuses, indexed by [approve privilege][current status]
        Object[][] smatrix = new Object[2][4];
        // A user without approve rights editing a WA receipt gets [0][1], so WA or CL; the same
        // user on a CP receipt gets only CP. An approver on a new receipt gets [1][0], so WA or
        // CP. Without approve rights no receipt can be moved to CP, and a CL receipt can never
        // leave CL.
        smatrix[0][0] = new String[][] { wa };
        smatrix[0][1] = new String[][] { wa, cl };
        smatrix[0][2] = new String[][] { cp };
        smatrix[0][3] = new String[][] { cl };
        smatrix[1][0] = new String[][] { wa, cp };
        smatrix[1][1] = new String[][] { wa, cp, cl };
        smatrix[1][2] = new String[][] { cp, cl };
        smatrix[1][3] = new String[][] { cl };
        String[][] result_status = (String[][]) smatrix[cur_privilege][cur_status];
        
        String preSelected = g_Receipt.getStatus();
        // For a new receipt the preselection follows privilege: approvers start at CP and others
        // at WA, and each appears in its matching matrix row.
        if (preSelected.equals("")) // new data only
            preSelected = (User.hasPrivilege("receiptApprove")) ? Receipt.STATUS__CP : Receipt.STATUS__WA;
        
        ComboBoxCN c = new ComboBoxCN(ComboBoxCN.buildItemsByArray(result_status), preSelected);
        // With no blank item, the combo always yields one of the allowed codes for onSave.
        c.hasNilItem(false);

        return c;
    }
    
    private boolean isSaveEnabled() {
        // Without receiptModify, saving is off whatever the status.
        if (!User.hasPrivilege("receiptModify"))
            return false;
        
        int cur_privilege = User.hasPrivilege("receiptApprove") ? 1 : 0;
        // Same status index as getStatusSel: empty 0, WA 1, CP 2, CL 3, anything else 0.
        int cur_status = 0;
        if (g_Receipt.getStatus().equals(""))
            cur_status = 0;
        if (g_Receipt.getStatus().equals(Receipt.STATUS__WA))
            cur_status = 1;
        if (g_Receipt.getStatus().equals(Receipt.STATUS__CP))
            cur_status = 2;
        if (g_Receipt.getStatus().equals(Receipt.STATUS__CL))
            cur_status = 3;
        
        // save allowed, indexed by [approve privilege][current status]
        boolean[][] smatrix = new boolean[2][4];
        // Without approve rights only new and WA receipts can be saved, so a CP receipt opens with
        // save disabled. Approvers may also save CP receipts, and a CL receipt can never be saved
        // through saveB.
        smatrix[0][0] = true;
        smatrix[0][1] = true;
        smatrix[0][2] = false;
        smatrix[0][3] = false;
        smatrix[1][0] = true;
        smatrix[1][1] = true;
        smatrix[1][2] = true;
        smatrix[1][3] = false;
        
        return (smatrix[cur_privilege][cur_status]);
    }

    
    private void setEventHandler() {
        // Picking a member copies that member's name into the payer field.
        memberNV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChangeMember(evt);
            }
        });
        add_itemB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddItem(evt);
            }
        });
        del_itemB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDelItem(evt);
            }
        });
        saveB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        nextB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNext(evt);
            }
        });
        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        // approveB is laid out only in approve mode, where the flag is already true. Setting it
        // here keeps onSave on the update path with the status forced to CP.
        approveB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                g_isApprove = true;
                onSave(evt);
            }
        });
        skipB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSkipApprove(evt);
            }
        });
        skipAllB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSkipAllApprove(evt);
            }
        });        
        // Item edits reach onTableChanged, which fills notes from sub types and keeps the total in
        // step with the amount column.
        itemSL.addActionListener(new javax.swing.event.TableModelListener() {
            public void tableChanged(javax.swing.event.TableModelEvent e) {
                onTableChanged(e);
            }
        });
    }
    
    private void onChangeMember(ActionEvent evt) {
        // Reads the NAME key of the selected row from the combo's own item list and overwrites any
        // payer name typed earlier.
        ArrayList members = memberNV.getItems();
        String name = ArrayUtil.getString("NAME", 
                                          memberNV.getSelectedIndex(),
                                          members);
        offer_fromTF.setText(name);
    }
    
    private void onAddItem(ActionEvent evt) {
        addNewItem();
    }
    
    private void addNewItem() {
        RecordList r = itemSL.getTableData();
        ComparableHashMap h = new ComparableHashMap();
        // A new row gets sequence -1, a blank sub type and note, and a zero amount. Save
        // validation rejects it until a sub type, a note and an amount above zero are entered.
        h.put(ReceiptItem.RECEIPT_ITEM_SEQ, new Integer(-1));
        h.put(ReceiptItem.TYPE, Receipt.TYPE__OFFERING);
        h.put(ReceiptItem.SUB_TYPE, "");
        h.put(ReceiptItem.NOTE, "");
        h.put(ReceiptItem.AMOUNT, new BigDecimal(0));
        r.add(h);
        // The row was appended straight to the backing list, so the table must be told to redraw.
        itemSL.fireDataChanged();
    }
    
    private void onDelItem(ActionEvent evt) {
        int sel_row = itemSL.getSelectedRow();
        // With no row selected the index is -1 and nothing is removed.
        if(sel_row == -1)
            return;
        ArrayList v = itemSL.getTableData();
        v.remove(sel_row);
        itemSL.fireDataChanged();        
    }
    
    private void onTableChanged(javax.swing.event.TableModelEvent e) {
        // Only sub-type and amount edits are acted on; changes in other columns are ignored.
        if (itemSL.getChangedColName(e).equals(ReceiptItem.SUB_TYPE)) {
            ArrayList v = itemSL.getTableData();
            String sub_type = ArrayUtil.getString(ReceiptItem.SUB_TYPE, e.getFirstRow(), v);
            // If the chosen code is found, the row's note is replaced by that code's NAME,
            // overwriting any note the user typed. An unknown code leaves the note unchanged.
            int k = ArrayUtil.indexOf("CODE", sub_type, g_Sub_types);
            if (k != -1) {
                String note = ArrayUtil.getString("NAME", k, g_Sub_types);
                ArrayUtil.setString(ReceiptItem.NOTE, note, e.getFirstRow(), v);
            }
        }else if (itemSL.getChangedColName(e).equals(ReceiptItem.AMOUNT)) {
            ArrayList v = itemSL.getTableData();
            // Recomputes the sum over every row instead of adjusting by the changed cell, so rows
            // of 20 and 30 give 50.0 after either cell changes.
            double total = ArrayUtil.getDoubleSum(v, ReceiptItem.AMOUNT);
            totalTF.setText(String.valueOf(total));
        }
    }
    
    private boolean onSave(ActionEvent evt) {
        Validation validation = new Validation();
        // Id and date are required, and the date must also parse as a date. The id must not belong
        // to another receipt (existID gets this receipt's sequence), there must be at least one
        // item, and each item needs a sub type, a note and an amount above zero.
        validation.add(idTF.getText(), "收據編號", "R");
        validation.add(dateDT.getInput(), "日期", "R,D");
        validation.add(!Receipt.existID(idTF.getText(), g_Receipt.getReceipt_seq()), "此收據編號已經存在,請使用另一編號", "RT");
        RecordList items = itemSL.getTableData();
        validation.add(items.size(),  "收據項目", "GTZ");
        for (int i = 0; i < items.size(); i++){
        	String sub_type = ArrayUtil.getString(ReceiptItem.SUB_TYPE, i, items);
        	String note = ArrayUtil.getString(ReceiptItem.NOTE, i, items);
        	double amount = ArrayUtil.getDouble(ReceiptItem.AMOUNT, i, items);
            // Messages number items from 1, so the table row at index 0 is reported as item 1.
            validation.add(sub_type, "第" + (i + 1) + "項的項目", "R");
            validation.add(note, "第" + (i + 1) + "項的摘要", "R");
            validation.add(amount, "第" + (i + 1) + "項的金額", "F,GTZ");
        }
        // When any rule fails nothing is written and false is returned, which also stops onNext
        // from resetting the form.
        if (!validation.isValid())
            return false;

        // A waiting dialog covers the database write and the printout, and it is disposed only
        // after the parent has been called back.
        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
        int seq = -1;
        // Inserts only for a brand-new receipt outside approve mode. Edit and approve both update
        // the loaded sequence, and approve forces STATUS__CP whatever the status combo shows.
        if(!g_isUpdate && !g_isApprove)
           seq = Receipt.insert(idTF.getText(), dateDT.getDate(), statusCN.getSelectedCode(), offer_fromTF.getText(), 
                                  cheque_noTF.getText(), memberNV.getSelectedIntValue(), 
                                  remarkTF.getText(),require_receiptCB.isSelected() ? "Y" : "N", items);
        else
           seq = Receipt.update(g_Receipt.getReceipt_seq(), idTF.getText(), dateDT.getDate(), 
                                  g_isApprove ? Receipt.STATUS__CP : statusCN.getSelectedCode(), offer_fromTF.getText(), 
                                  cheque_noTF.getText(), memberNV.getSelectedIntValue(), 
                                  remarkTF.getText(),require_receiptCB.isSelected() ? "Y" : "N", items);            
        // After a normal save the parent re-runs its search, and when auto print is ticked a
        // printout is generated for the sequence returned by insert or update. In approve mode the
        // parent is asked for the next receipt to approve instead.
        if(!g_isApprove){
            ((ReceiptListDialog)this.getParent()).onSearch(null);
            if (auto_printCB.isSelected()){
            	ReceiptPrintout p=new ReceiptPrintout(seq, 1);
            	p.genFile();
            }            	
        }else{
            ((ReceiptListDialog)this.getParent()).onNextApprove(false);        
    	}
        // Both dialogs are disposed only after a successful write and callback; the true result
        // lets onNext reopen the form.
        wait_dialog.dispose();
        
        dispose();
        return true;
    }

    private void onSkipApprove(ActionEvent evt) {
        // Skipping writes nothing. The parent advances with false here, while onSkipAllApprove
        // passes true.
        dispose();
        ((ReceiptListDialog)this.getParent()).onNextApprove(false);
        
    }
    
    private void onSkipAllApprove(ActionEvent evt) {
        dispose();
        ((ReceiptListDialog)this.getParent()).onNextApprove(true);
        
    }
    
    
    private void onNext(ActionEvent evt) {
        // onSave disposes the dialog on success, so setVisible below reopens this same instance
        // for the next receipt.
        boolean successful = onSave(evt);
        if (successful) {
            // Only the member, payer and id are reset; date, status, cheque number, remark,
            // receipt flag and item rows carry over. The payer is cleared after the member reset
            // so that no name copied by onChangeMember remains.
            memberNV.setSelected(0);
            offer_fromTF.setText("");            
            // The fresh id is generated the same way as for a new receipt in setEditLayout.
            idTF.setText(Tools.getNextID(Config.getS(Config.receiptIdFormat), "receipt", "id"));
            setVisible(true);
        }
    }

    private void onCancel(ActionEvent evt) {
        // Closes without saving, so the form's edits are discarded and the parent is not
        // refreshed.
        dispose();
    }
    
    
}
