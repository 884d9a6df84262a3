/*
 * Shows a read-only list of every group a member has belonged to, expired ones included. The
 * columns are start date, end date and remark, and the member's Chinese and English names appear
 * at the top. Rows come from MemberGroupMember.getMemberAllGroup, which sorts current memberships
 * first.
 */
package member;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

import ui.ComboBoxCN;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList;
import ui.TableLayout;

public class MemberGroupListDialog extends DataDialog {
    private JButton searchB;
    private ArrayList g_List;

    private ScrollList listSL;
    private ComboBoxCN typeCN;
    private DateTextField start_dateDT;
    private DateTextField end_dateDT;
    private int g_Member_seq = -1;

    public MemberGroupListDialog(DataDialog dialog, int member_seq) {
        super(dialog, "會眾群組記錄", false);
        g_Member_seq = member_seq;
        // Loaded before setLayout, which builds the scroll list from it.
        g_List = MemberGroupMember.getMemberAllGroup(g_Member_seq);
        setLayout();
        setEventHandler();
        setVisible(true);
    }

    public void setLayout() {
        listSL = new ScrollList(560, 470, g_List,
                new int[]{150, 80, 80, 210},
                new String[]{"會眾群組", "開始日期", "終止日期", "備註"},
                new String[]{"name",MemberGroupMember.START_DATE,MemberGroupMember.END_DATE,MemberGroupMember.REMARK},
                new boolean[]{false,false,false,false}
        );
        listSL.setDateTextFieldColumn(MemberGroupMember.START_DATE);
        listSL.setDateTextFieldColumn(MemberGroupMember.END_DATE);
        // Rows that setExpiredCol flagged with expired "Y" are drawn in light gray.
        listSL.setMatchedRowProperties(new String[]{"expired"}, new String[]{"Y"}, Color.lightGray, false);

        TableLayout t = new TableLayout(this, 600, 570, 5, 10);
        t.addTable(new int[]{80, 370, 0}, new int[]{30});

        int row = 0;
        // One extra query for the member's names, shown in the header row.
        Member m = new Member(g_Member_seq);
        t.addCell(new JLabel("會眾"), 0, row, 1, 0);
        t.addCell(new JLabel(m.getName_chi() + " " + m.getName_eng()), 1, row, 20, 0);
        t.addYSpace(15);

        t.addTable(new int[]{0}, new int[]{400});
        t.addCell(listSL, 0, 0, -1, -1);
    }

    /**
     * There are no handlers; the dialog only displays.
     */
    public void setEventHandler() {
    }

}
