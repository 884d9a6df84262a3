/*
 * Shows the group tree in a tab on the left and three detail tabs (basic, members, privileges) on
 * the right, all taken from one MemberGroupPanels rooted at MemberGroup.ROOT_GROUP_SEQ. Clicking a
 * tree row rebuilds the detail tabs for that group and keeps the current tab. Toggling the expired
 * checkbox replaces the whole dialog with a new one built with the new flag. The add button hands
 * off to the panels object.
 */
package member;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import system.Lang;
import system.User;

import ui.DataDialog;
import ui.TableLayout;

public class MemberGroupDialog extends DataDialog{
    private boolean gShowExpiredGroup; //是否顯示已終止的群組

    private MemberGroupPanels  gMGGroupPanels;

    private JTabbedPane gTreeTP;
    private JTabbedPane gDetailTP;
    private JButton addNewGroupB;
    private JCheckBox showExpiredGroupCB;

    /**
     * Constructor for class <code>MemberGroupDialog</code>.
     * @param frame a <code>JFrame</code> value
     */
    public MemberGroupDialog(JFrame frame, boolean showExpiredGroup) {
        super(frame, "會眾群組", false);
        gShowExpiredGroup = showExpiredGroup;
        // The panels must exist before setLayout, which pulls the tree and detail panels from
        // them. setEventHandler must run after setLayout because it attaches listeners to the
        // button and checkbox created there.
        gMGGroupPanels = new MemberGroupPanels(MemberGroup.ROOT_GROUP_SEQ, this, gShowExpiredGroup);

        setLayout();
        setEventHandler();

        setVisible(true);
    }

    public void setLayout() {
        //MemberGroup panels
        MemberGroupPanels.MGTreePanel mgTreePanel = gMGGroupPanels.getMGTreePanel();
        JScrollPane treeSP = new JScrollPane(mgTreePanel.getTree());
        treeSP.setSize(new Dimension(220, 475));
        gTreeTP = new JTabbedPane();
        gTreeTP.setSize(new Dimension(220, 475));
        gTreeTP.addTab(Lang.set("所有群組"), treeSP);

        MemberGroupPanels.MGBasicPanel mgBasicPanel = gMGGroupPanels.getMGBasicPanel();
        MemberGroupPanels.MGMemberPanel mgMemberPanel = gMGGroupPanels.getMGMemberPanel();
        MemberGroupPanels.MGPrivilegePanel mgPrivilegePanel = gMGGroupPanels.getMGPrivilegePanel();

        gDetailTP = new JTabbedPane();
        gDetailTP.setSize(new Dimension(525, 510));
        gDetailTP.addTab(mgBasicPanel.getName(), mgBasicPanel);
        gDetailTP.addTab(mgMemberPanel.getName(), mgMemberPanel);
        gDetailTP.addTab(mgPrivilegePanel.getName(), mgPrivilegePanel);
        // Opens on the member tab (index 1) instead of the basic tab.
        gDetailTP.setSelectedIndex(1);

        addNewGroupB = new JButton("新增子群組");
        showExpiredGroupCB = new JCheckBox("顯示已終止的群組", gShowExpiredGroup);
        // Only users holding memberGroupModify can add a child group.
        addNewGroupB.setEnabled(User.hasPrivilege("memberGroupModify"));

        TableLayout t = new TableLayout(this, 800, 570, 20, 20);
        t.addTable(new int[]{240,0}, new int[]{480,30});

        t.addCell(gTreeTP, 0, 0, -1, -1);
        t.addCell(gDetailTP, 1, 0, -1, -1);
        t.addCell(addNewGroupB, 0, 1, -1, 0);
        t.addCell(showExpiredGroupCB, 0, 1, 100, 0);
    }

    public void setEventHandler() {
        final MemberGroupPanels.MGTree mgTree = gMGGroupPanels.getMGTreePanel().getTree();
        final MemberGroupDialog d = this;
        mgTree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int row = mgTree.getRowForLocation(e.getX(), e.getY());
                // A click outside any row clears the selection and leaves the detail tabs as they
                // were.
                if (row == -1) {
                    mgTree.clearSelection();
                    return;
                }
                onSelectTreeNode(mgTree.getCurrentNodeMGSeq());
            }
        });
        showExpiredGroupCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The dialog is rebuilt because the panels take the expired flag only at
                // construction; the old dialog is disposed after the new one is shown.
                MemberGroupDialog f = new MemberGroupDialog((JFrame)d.getOwner(), showExpiredGroupCB.isSelected());
                f.setVisible(true);
                d.dispose();
            }
        });
        addNewGroupB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddNewGroup();
            }
        });
    }

    public void onSelectTreeNode(int mg_seq) {
        // The tab index is read before removeAll so the user stays on the same tab once the panels
        // are replaced.
        int tabIndex = gDetailTP.getSelectedIndex();
        gDetailTP.removeAll();
        // The detail panels are regenerated for mg_seq, then fetched again, because the earlier
        // references point to the old panels.
        gMGGroupPanels.renewDetailPanels(mg_seq);
        MemberGroupPanels.MGBasicPanel mgBasicPanel = gMGGroupPanels.getMGBasicPanel();
        MemberGroupPanels.MGMemberPanel mgMemberPanel = gMGGroupPanels.getMGMemberPanel();
        MemberGroupPanels.MGPrivilegePanel mgPrivilegePanel = gMGGroupPanels.getMGPrivilegePanel();

        gDetailTP.addTab(mgBasicPanel.getName(), mgBasicPanel);
        gDetailTP.addTab(mgMemberPanel.getName(), mgMemberPanel);
        gDetailTP.addTab(mgPrivilegePanel.getName(), mgPrivilegePanel);
        gDetailTP.setSelectedIndex(tabIndex);
    }

    public void onAddNewGroup() {
        gMGGroupPanels.getMGAddGroupDialog(this);
    }
}
