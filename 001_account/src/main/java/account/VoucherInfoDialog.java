/*
 * Opened from a VoucherListDialog, this dialog loads the voucher header and its lines by
 * ac_doc_seq. Those lines become the editable table data of itemSL. Adding, deleting and template
 * choices change that table data in place and recompute the totals. Amount edits arrive through
 * onTableChanged. onSave validates the id, date, lines and balance, passes the table data to
 * Voucher.insert or Voucher.update, refreshes the parent list, and closes the dialog.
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

import system.Config;
import system.MasterCode;
import system.MasterGroup;
import system.User;

import ui.AutoComboBoxNV;
import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList2;
import ui.TableLayout;

import util.Arith;
import util.ArrayUtil;
import util.ComparableHashMap;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.Validation;
import util.WinUtil;

/**
 * Adds or edits a voucher and its debit/credit lines. Saving needs equal debit and credit totals
 * and refreshes the parent VoucherListDialog.
 */
public class VoucherInfoDialog extends DataDialog {
    private JTextField idTF, ttl_debitTF, ttl_creditTF;
    private DateTextField dateDT;
    private ComboBoxCN prefixCN, statusCN;
    private ComboBoxNV templateNV;
    private AutoComboBoxNV add_ac_idNV;
    private JButton add_itemB, del_itemB, saveB, cancelB;
    private ScrollList2 itemSL;
    /**
     * g_Voucher supplies the stored id, date and status on edit. Its seq is excluded from the
     * duplicate-id check.
     */
    private Voucher g_Voucher = null;
    private RecordList g_Items = null;
    private boolean g_isUpdate = false;

    public VoucherInfoDialog(DataDialog f, int ac_doc_seq, boolean isUpdate) {
        super(f, "新增傳票", false);
        if (isUpdate) setTitle("修改傳票");
        g_isUpdate = isUpdate;
        g_Voucher = new Voucher(ac_doc_seq);
        g_Items = new VoucherItem(ac_doc_seq).getItems();
        setEditLayout();
        setEventHandler();
        setVisible(true);
    }

    private void setEditLayout() {
        // A new voucher starts with the default prefix, or the first one when none is marked.
        RecordList prefixes = MasterCode.getCodes(MasterGroup.VOUCHER_ID_PREFIX);
        // For example, with codes A and B where B is marked default, B is chosen. With nothing
        // marked, A is chosen, and with no codes at all the selection is "".
        int k = prefixes.indexOf("default_item", "Y");
        prefixCN = new ComboBoxCN(prefixes, prefixes.isEmpty() ? "" : prefixes.getS("code", k == -1 ? 0 : k));
        // On edit, the prefix is locked so the stored id is kept.
        prefixCN.setEnabled(!g_isUpdate);
        idTF = new JTextField(g_isUpdate ? g_Voucher.getId() : getNextID());
        // A voucher with no stored date starts at the current date.
        dateDT = new DateTextField(g_Voucher.getDate() == null ? TimeUtil.getCurrentDate() : g_Voucher.getDate());
        statusCN = new ComboBoxCN(ComboBoxCN.buildItemsByMap(Voucher.STATUS_MAP),
                                  g_isUpdate ? g_Voucher.getStatus() : Voucher.STATUS__CP);
        // hasNilItem(false) keeps a blank entry out of the status choices.
        statusCN.hasNilItem(false);
        templateNV = new ComboBoxNV(VouTemplate.getActiveTemplate(), "id", "vou_template_seq", -1);
        add_ac_idNV = new AutoComboBoxNV(Account.getAllChildAccounts(), "name", "ac_seq", -1);
        add_itemB = new JButton("加入項目");
        del_itemB = new JButton("刪除項目");
        saveB = new JButton("確定");
        cancelB = new JButton("取消");
        // Without the voucherModify privilege, every field stays editable but nothing can be
        // saved.
        saveB.setEnabled(User.hasPrivilege("voucherModify"));

        TableLayout t = new TableLayout(this, 700, 560, 5, 10);
        t.addTable(new int[]{80, 180, 80, 160, 80, 0}, new int[]{30, 30, 15, 30});
        t.addCell(new JLabel("傳票編號開首"), 0, 0, 1, 0);
        t.addCell(prefixCN, 1, 0, 20, 0, 150, -1);
        t.addCell(new JLabel("傳票編號"), 2, 0, 1, 0);
        t.addCell(idTF, 3, 0, 1, 0, 150, -1);
        t.addCell(new JLabel("現況"), 4, 0, 1, 0);
        t.addCell(statusCN, 5, 0, 20, 0);
        t.addCell(new JLabel("日期"), 0, 1, 1, 0);
        t.addCell(dateDT, 1, 1, 20, 0);
        t.addCell(new JLabel("傳票範本"), 2, 1, 1, 0);
        t.addCell(templateNV, 3, 1, 1, 0, 150, -1);
        t.addCell(new JLabel("加入帳戶"), 0, 3, 1, 0);
        t.addCell(add_ac_idNV, 1, 3, 20, 0);
        t.addCell(add_itemB, 4, 3, 1, 0);
        t.addCell(del_itemB, 5, 3, 10, 0);

        // All five columns can be edited. The account column is edited through a combo of child
        // accounts, and the two amount columns use BigDecimal text fields.
        itemSL = new ScrollList2(660, 285, g_Items, new int[]{185, 200, 80, 55, 55},
                                 new String[]{"帳戶", "摘要", "支票號碼", "借方", "貸方"},
                                 new String[]{VoucherItem.AC_SEQ, VoucherItem.REMARK, VoucherItem.CHEQUE_NO, VoucherItem.DEBIT, VoucherItem.CREDIT},
                                 new boolean[]{true, true, true, true, true});
        itemSL.setBigDecimalTextFieldColumn(VoucherItem.DEBIT);
        itemSL.setBigDecimalTextFieldColumn(VoucherItem.CREDIT);
        itemSL.setEditing_mode(true);
        itemSL.setComboxNVColumn(VoucherItem.AC_SEQ, new ComboBoxNV(Account.getAllChildAccounts(), "name", "ac_seq", -1));
        ttl_debitTF = new JTextField();
        ttl_debitTF.setEditable(false);
        ttl_creditTF = new JTextField();
        ttl_creditTF.setEditable(false);
        // calTotal reads itemSL and writes both total fields, so it must come after all three are
        // created.
        calTotal();

        t.addTable(new int[]{0}, new int[]{290});
        t.addCell(itemSL, 0, 0, -1, -1);
        t.addTable(new int[]{485, 100, 80}, new int[]{30});
        t.addCell(ttl_debitTF, 1, 0, 1, 0, 75, -1);
        t.addCell(ttl_creditTF, 2, 0, 1, 0, 75, -1);
        t.addYSpace(10);
        t.addTable(new int[]{525, 80, 80}, new int[]{30});
        t.addCell(saveB, 1, 0, 15, 0);
        t.addCell(cancelB, 2, 0, 10, 0);
    }

    private void setEventHandler() {
        prefixCN.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onSelectPrefix(evt); }});
        templateNV.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onSelectTemplate(evt); }});
        add_itemB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onAddItem(evt); }});
        del_itemB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onDelItem(evt); }});
        saveB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onSave(evt); }});
        cancelB.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent evt){ onCancel(evt); }});
        itemSL.addActionListener(new TableModelListener(){ public void tableChanged(TableModelEvent e){ onTableChanged(e); }});
    }

    /**
     * The chosen prefix's name followed by the voucherIdFormat setting, numbered per prefix.
     */
    private String getNextID() {
        // The prefix code is turned into its name through MasterCode before the voucherIdFormat
        // setting is appended.
        return Tools.getNextID(MasterCode.getName(prefixCN.getSelectedCode()) + Config.getS(Config.voucherIdFormat), "ac_doc", "id");
    }

    private void onSelectPrefix(ActionEvent evt) {
        // Choosing a prefix replaces any id typed so far. The prefix is disabled on edit, so this
        // only happens for new vouchers.
        idTF.setText(getNextID());
    }

    /**
     * Replaces the lines with those of the chosen template, as new lines.
     */
    private void onSelectTemplate(ActionEvent evt) {
        // With no template chosen, the current lines are left as they are.
        if (!templateNV.isSelected()) return;
        RecordList tmpl = new VouTemplateItem(templateNV.getSelectedIntValue()).getItems();
        RecordList r = itemSL.getTableData();
        // Existing lines are discarded from the table data itself, so the table has to be told to
        // redraw. The totals are then recomputed from the template's amounts.
        r.clear();
        for (int i = 0; i < tmpl.size(); i++) {
            tmpl.setCurrentRow(i);
            // newItem gives each copied line a seq of -1. This means the lines are saved as new
            // voucher lines rather than matched by template seqs.
            r.add(newItem(tmpl.getI(VouTemplateItem.AC_SEQ), tmpl.getS(VouTemplateItem.REMARK), tmpl.getS(VouTemplateItem.CHEQUE_NO),
                          tmpl.getBigDecimal(VouTemplateItem.DEBIT), tmpl.getBigDecimal(VouTemplateItem.CREDIT)));
        }
        itemSL.fireDataChanged();
        calTotal();
    }

    private ComparableHashMap newItem(int ac_seq, String remark, String cheque_no, BigDecimal debit, BigDecimal credit) {
        ComparableHashMap h = new ComparableHashMap();
        // -1 marks a line that is not stored yet.
        h.put(VoucherItem.AC_DOC_ITEM_SEQ, new Integer(-1));
        h.put(VoucherItem.AC_SEQ, new Integer(ac_seq));
        h.put(VoucherItem.REMARK, remark);
        h.put(VoucherItem.CHEQUE_NO, cheque_no);
        h.put(VoucherItem.DEBIT, debit);
        h.put(VoucherItem.CREDIT, credit);
        return h;
    }

    private void onAddItem(ActionEvent evt) {
        ArrayList acs = add_ac_idNV.getItems();
        // The seq is read from the combo's own item list at the selected index.
        int ac_seq = ArrayUtil.getInt("AC_SEQ", add_ac_idNV.getSelectedIndex(), acs);
        RecordList r = itemSL.getTableData();
        // The new line copies the remark of the last line.
        String last_remark = r.isEmpty() ? "" : r.getS(VoucherItem.REMARK, r.size() - 1);
        // The new line starts with both amounts at zero, so the totals do not change and calTotal
        // is not needed.
        r.add(newItem(ac_seq, last_remark, "", new BigDecimal(0), new BigDecimal(0)));
        itemSL.fireDataChanged();
    }

    private void onDelItem(ActionEvent evt) {
        int sel_row = itemSL.getSelectedRow();
        if (sel_row == -1) return;
        // The row is removed from the table data, and fireDataChanged then redraws the table.
        itemSL.getTableData().remove(sel_row);
        itemSL.fireDataChanged();
        calTotal();
    }

    // an amount entered on one side clears the other side of the same line
    private void onTableChanged(TableModelEvent e) {
        // For example, a row with credit 80 becomes debit 80 and credit 0 once 80 is typed as its
        // debit. Edits to any other column leave the totals alone.
        if (itemSL.getChangedColName(e).equals(VoucherItem.DEBIT)) {
            itemSL.getTableData().setD(VoucherItem.CREDIT, 0.0, e.getFirstRow());
            calTotal();
        } else if (itemSL.getChangedColName(e).equals(VoucherItem.CREDIT)) {
            itemSL.getTableData().setD(VoucherItem.DEBIT, 0.0, e.getFirstRow());
            calTotal();
        }
    }

    private void calTotal() {
        ttl_debitTF.setText(String.valueOf(itemSL.getTableData().getColumnSum(VoucherItem.DEBIT)));
        ttl_creditTF.setText(String.valueOf(itemSL.getTableData().getColumnSum(VoucherItem.CREDIT)));
    }

    private void onSave(ActionEvent evt) {
        Validation validation = new Validation();
        validation.add(idTF.getText(), "傳票編號", "R");
        // The voucher's own seq is passed in, so keeping its current id on edit does not count as
        // a clash.
        validation.add(!Voucher.existID(idTF.getText(), g_Voucher.getAc_doc_seq()), "此傳票編號已經存在,請使用另一編號", "RT");
        validation.add(dateDT.getInput(), "日期", "R,D");
        RecordList items = itemSL.getTableData();
        validation.add(items.size(), "傳票項目", "GTZ");
        for (int i = 0; i < items.size(); i++) {
            items.setCurrentRow(i);
            double debit = items.getD(VoucherItem.DEBIT);
            double credit = items.getD(VoucherItem.CREDIT);
            validation.add(items.getI(VoucherItem.AC_SEQ), "第" + (i + 1) + "項的所屬帳目", "CBNVIR");
            // Each line's debit and credit are checked together as one amount. Because
            // onTableChanged clears the other side, this is normally the single amount the line
            // holds.
            validation.add(debit + credit, "第" + (i + 1) + "項的借方/貸方金額", "F,GTZ");
        }
        // The difference of the two totals is what gets checked. For example, 150 debit against
        // 150 credit gives 0.
        validation.add(Arith.sub(items.getColumnSum(VoucherItem.DEBIT), items.getColumnSum(VoucherItem.CREDIT)), "借方總額及貸方總額", "EQ");
        if (!validation.isValid()) return;

        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
        // The whole table data goes to the save call. VoucherItem.update then diffs it against the
        // stored lines.
        if (g_isUpdate)
            Voucher.update(g_Voucher.getAc_doc_seq(), idTF.getText(), dateDT.getDate(), statusCN.getSelectedCode(), items);
        else
            Voucher.insert(idTF.getText(), dateDT.getDate(), statusCN.getSelectedCode(), items);
        ((VoucherListDialog)getParent()).onSearch(null);
        wait_dialog.dispose();
        // The dialog closes only after a save is attempted. A failed validation returns earlier
        // and leaves it open.
        dispose();
    }

    private void onCancel(ActionEvent evt) {
        dispose();
    }
}
