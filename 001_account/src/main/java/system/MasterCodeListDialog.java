/*
 * Lists the fixed master code groups from MasterGroup and lets a user with the masterCodeRead
 * privilege open one group for detail. The constructor builds the row list before calling
 * setLayout, because setLayout hands that list to the ScrollList. The modify button then reads the
 * selected row's group code and opens MasterCodeInfoDialog for it.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;

import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayListCreator;
import util.ArrayUtil;

/**
 * Maintain other option list (e.g. church remarks, ...) used for subprogram
 *
 */

public class MasterCodeListDialog extends DataDialog {
    private JButton  modifyB;    // Go to detail
    private ScrollList  listSL;
    /**
     * Holds one map per group, with keys code_group and group_name, built once in the constructor.
     */
    private ArrayList  g_List;
    
    /**
     * Enclosed within a parent window
     * @param frame
     */
    public MasterCodeListDialog(JFrame frame) {
        super(frame, "自定選項列表", false);
        // Init custom table data
        ArrayListCreator creator = new ArrayListCreator(
                new String[]{"code_group", "group_name"});
        // Walks the two parallel MasterGroup arrays by index, so each name must sit at the same
        // position as its code; both arrays hold five entries.
        for (int i = 0; i < MasterGroup.ALL_GROUPS.length; i++) {
            creator.add(new String[]{MasterGroup.ALL_GROUPS[i], MasterGroup.ALL_GROUP_NAMES[i]});
        }
        g_List = creator.getArrayList();
        // UI
        setLayout();
        setEventHandler();
        setVisible(true);
    }
    
    /**
     * Window layout
     */
    private void setLayout() {
        // Create widget
        modifyB = new JButton("修改/檢視");
        // Without the privilege the button stays disabled, so onModify cannot fire.
        modifyB.setEnabled(User.hasPrivilege("masterCodeRead"));
        
        listSL = new ScrollList(560, 470, g_List, new int[]{450},
                new String[]{"選項類別"}, new String[]{"GROUP_NAME"},
                new boolean[1]);
        // Display table layout
        TableLayout t = new TableLayout(this, 600, 570, 5, 10);
        t.addTable(new int[]{450, t.COL_SIZE_AUTO}, new int[]{30});
        t.addCell(modifyB, 1, 0, t.COL_SIZE_REMAIN,0, 115, -1);
        t.addYSpace(15);
        t.addTable(new int[]{t.COL_SIZE_AUTO}, new int[]{425});
        t.addCell(listSL, 0, 0, t.COL_SIZE_REMAIN, t.COL_SIZE_REMAIN);
    }
    
    /**
     * Define actions
     */
    private void setEventHandler() {
        // Go to detail page
        modifyB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onModify(evt);
            }
        });
    }
    
    /**
     * Go to detail page
     * @param evt
     */
    private void onModify(ActionEvent evt) {
        int selrow = listSL.getSelectedRow();
        // NULLNUM (-1) means no row is selected, and then nothing opens.
        if (selrow != Constants.NULLNUM) {
            String code_group = ArrayUtil.getString("CODE_GROUP", selrow, listSL.getTableData());
            new MasterCodeInfoDialog(this, code_group);
        }
    }
}
