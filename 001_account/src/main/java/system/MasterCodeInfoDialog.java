/*
 * Edits the codes of one master code group in a table loaded with MasterCode.getAllCodes. Codes
 * added with onAdd exist only in the in-memory list until onSave validates every row and passes
 * the whole list to MasterCode.update; cancelling discards all changes. Status and default are
 * shown as checkboxes mapped to A/D and Y/N, and the code column is read-only.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.ComparableHashMap;
import util.RecordList;
import util.Validation;
import util.WinUtil;

/**
 * Lists, adds and edits the codes of one master code group. A code is typed once when it is added
 * and can't be changed after; codes are deactivated, not deleted.
 */
public class MasterCodeInfoDialog extends DataDialog {
    private JTextField  codeTF;
    private JButton  addB, saveB, cancelB;
    private ScrollList  listSL;
    private String  gCodeGroup;
    private RecordList  gCodes;

    public MasterCodeInfoDialog(DataDialog parent, String code_group) {
        super(parent, "修改自定選項", false);
        gCodeGroup = code_group;
        gCodes = MasterCode.getAllCodes(code_group);
        setLayout();
        setEventHandler();
        setVisible(true);
    }

    /**
     * Window layout
     */
    private void setLayout() {
        codeTF = new JTextField();
        addB = new JButton("新增");
        saveB = new JButton("確定");
        cancelB = new JButton("取消");
        // Every column except the code is editable, so a code is fixed once its row exists.
        listSL = new ScrollList(560, 380, gCodes, new int[]{120, 260, 80, 40, 40},
                new String[]{"編碼", "名稱", "排列次序", "生效", "預設"},
                new String[]{"code", "name", "display_order", "status", "default_item"},
                new boolean[]{false, true, true, true, true});
        listSL.setEditing_mode(true);
        // A checked box stores STATUS__A and an unchecked one STATUS__D; the default column below
        // maps to Y and N the same way.
        listSL.setCheckBoxYNColumn("status", SystemCode.STATUS__A, SystemCode.STATUS__D);
        listSL.setCheckBoxYNColumn("default_item", SystemCode.YN__Y, SystemCode.YN__N);

        TableLayout t = new TableLayout(this, 600, 570, 5, 10);
        t.addTable(new int[]{80, 250, 0}, new int[]{30, 30});
        t.addCell(new JLabel("選項類別"), 0, 0, 1, 0);
        // ALL_GROUPS and ALL_GROUP_NAMES are parallel arrays, so the group's position in one gives
        // its name in the other.
        t.addCell(new JLabel(MasterGroup.ALL_GROUP_NAMES[Arrays.asList(MasterGroup.ALL_GROUPS).indexOf(gCodeGroup)]), 1, 0, 20, 0);
        t.addCell(new JLabel("編碼"), 0, 1, 1, 0);
        t.addCell(codeTF, 1, 1, 20, 0, 200, -1);
        t.addCell(addB, 2, 1, 1, 0, 115, -1);
        t.addYSpace(15);
        t.addTable(new int[]{0}, new int[]{380});
        t.addCell(listSL, 0, 0, -1, -1);
        t.addYSpace(15);
        t.addTable(new int[]{0, 15, 80, 10}, new int[]{30});
        t.addCell(saveB, 0, 0, 1, 0, 80, -1);
        t.addCell(cancelB, 2, 0, -1, 0, 80, -1);
    }

    /**
     * Define actions
     */
    private void setEventHandler() {
        addB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onAdd(evt); } });
        saveB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onSave(evt); } });
        cancelB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onCancel(evt); } });
    }

    /**
     * Adds a row for the typed code, which must be unused in every group, since codes are looked
     * up without their group.
     */
    private void onAdd(ActionEvent evt) {
        String code = codeTF.getText();
        Validation validation = new Validation();
        validation.add(code, "編碼", "R");
        // The code is checked both in the database and in this list, so a code added but not yet
        // saved can't be added twice; an empty code skips this test and gets only the required
        // message.
        validation.add(code.equals("") || (!MasterCode.exist(code) && gCodes.indexOf("code", code) == -1),
                "編碼 " + code + " 已被使用", "RT");
        if (!validation.isValid()) return;

        ComparableHashMap h = new ComparableHashMap();
        h.put("code", code);
        h.put("name", "");
        // A new row goes to the end: with 4 codes listed it gets display order 5.
        h.put("display_order", new Integer(gCodes.size() + 1));
        h.put("status", SystemCode.STATUS__A);
        h.put("default_item", SystemCode.YN__N);
        // Flags the row as one added in this dialog, unlike the rows loaded from the database.
        h.put("is_new", SystemCode.YN__Y);
        gCodes.add(h);
        listSL.fireDataChanged();
        codeTF.setText("");
    }

    private void onSave(ActionEvent evt) {
        Validation validation = new Validation();
        for (int i = 0; i < gCodes.size(); i++) {
            // Rows are numbered from 1 in the messages, so the first row is reported as item 1.
            validation.add(gCodes.getS("name", i), "第" + (i + 1) + "項的名稱", "R");
            validation.add(gCodes.getS("display_order", i), "第" + (i + 1) + "項的排列次序", "R,I");
        }
        if (!validation.isValid()) return;

        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
        // The whole list goes to MasterCode.update in one call, new and changed rows alike.
        MasterCode.update(gCodeGroup, gCodes);
        wait_dialog.dispose();
        dispose();
    }

    private void onCancel(ActionEvent evt) {
        // Added and edited rows exist only in gCodes, so closing here leaves the database
        // unchanged.
        dispose();
    }
}
