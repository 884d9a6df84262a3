/*
 * Builds the Swing pieces of a member-group editor: a tree of all groups, three detail panels
 * (basic settings, members, privileges) and two dialogs for adding a sub-group or members. The
 * inner classes share the outer group sequence, the loaded MemberGroup and the tree. Selecting in
 * the tree decides which group a new sub-group is inserted under. The save buttons of the basic
 * and member panels also notify the tree so it can relabel the selected node. Member and privilege
 * edits stay in in-memory lists until the matching save writes them. renewDetailPanels swaps the
 * detail panels for another group and keeps the same tree.
 */
package member;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import system.Lang;
import system.User;

import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;
import util.ComparableHashMap;
import util.RecordList;
import util.RecordListSet;
import util.TimeUtil;
import util.Validation;
import util.WinUtil;

public class MemberGroupPanels {
	/**
	 * Sequence of the group whose details are shown; inner panels read it when building rows and
	 * when saving, so it must match gGroup.
	 */
	private int gMGSeq;
	private MemberGroupDialog gParentDialog;
	private MGTree gMGTree;
	/**
	 * Read by MGBasicPanel, MGAddMemberDialog and MGPrivilegePanel while they build their fields,
	 * so it must be assigned before those panels are created.
	 */
	private MemberGroup gGroup;
	private MGTreePanel gMGTreePanel;
	private MGBasicPanel gMGBasicPanel;
	private MGMemberPanel gMGMemberPanel;
	private MGPrivilegePanel gMGPrivilegePanel;
	private boolean gShowExpiredGroup;
	private boolean gIsEditing;
	
	public MGTreePanel getMGTreePanel(){ return gMGTreePanel; }
	public MGBasicPanel getMGBasicPanel(){ return gMGBasicPanel; }
	public MGMemberPanel getMGMemberPanel(){ return gMGMemberPanel; }
	public MGPrivilegePanel getMGPrivilegePanel(){ return gMGPrivilegePanel; }
	
	/**
	 * The tree is built before the detail panels because the basic and member panels register
	 * gMGTree as an action listener in their constructors, and gGroup must be loaded before any
	 * panel reads it.
	 */
	public MemberGroupPanels(int mg_seq, MemberGroupDialog parentDialog, boolean showExpiredGroup){
		gMGSeq=mg_seq;
		gParentDialog=parentDialog;
		gGroup = new MemberGroup(mg_seq);
		gMGTreePanel = new MGTreePanel(showExpiredGroup);
		gMGTree = gMGTreePanel.getTree();
		gMGBasicPanel = new MGBasicPanel(mg_seq);
		gMGMemberPanel = new MGMemberPanel(mg_seq);
		gMGPrivilegePanel = new MGPrivilegePanel(mg_seq);
		gShowExpiredGroup=showExpiredGroup;
	}
	
	public MGAddGroupDialog getMGAddGroupDialog(MemberGroupDialog d){ return new MGAddGroupDialog(d); }

	/**
	 * Replaces the group and detail panels but not the tree; gGroup is reassigned first because
	 * the new panels fill their fields from it, and callers must fetch the new panels through the
	 * getters afterwards.
	 */
	public void renewDetailPanels(int mg_seq){
		gMGSeq=mg_seq;
		gGroup = new MemberGroup(mg_seq);
		gMGBasicPanel = new MGBasicPanel(mg_seq);
		gMGMemberPanel = new MGMemberPanel(mg_seq);
		gMGPrivilegePanel = new MGPrivilegePanel(mg_seq);
	}
		
	/**
	 * Loads every group once into gAllGroups and builds the tree from it by recursing on
	 * parent_group_seq, labelling each node with an expired marker, the name and the active member
	 * count.
	 */
	public class MGTreePanel {
		private MGTree gTree;
		private MGNode gRootNode;
		private DefaultTreeModel gTreeModel;
		private RecordList gAllGroups;
		private boolean gShowExpiredGroup; // 是否顯示過期的群組
		
		public MGTree getTree(){ return gTree; }
		
		public MGTreePanel(boolean showExpiredGroup) {
			init(showExpiredGroup);
		}
		
		/**
		 * Rebuilds the whole model, so calling it again discards the previous tree and model; the
		 * root is always shown, even when it is expired.
		 */
		public void init(boolean showExpiredGroup) {
			gShowExpiredGroup=showExpiredGroup;
			gAllGroups=MemberGroup.getAllGroups();
			// The root row is located by its fixed sequence, so the group list must contain
			// ROOT_GROUP_SEQ or the following lookups get a missing index.
			int rootIdx = gAllGroups.indexOf("member_group_seq",new Integer(MemberGroup.ROOT_GROUP_SEQ));
			Timestamp end_date = gAllGroups.getT("end_date", rootIdx);
			int activeMemberNum = MemberGroupMember.getGroupMemberNum(MemberGroup.ROOT_GROUP_SEQ,true);
			// For example, an expired root named Church with 40 active members is labelled
			// "[X]Church(40)".
			gRootNode = new MGNode((isExpired(end_date)?"[X]":"")+gAllGroups.getS("name",rootIdx)+"("+activeMemberNum+")",
					MemberGroup.ROOT_GROUP_SEQ);
			gTreeModel = new DefaultTreeModel(gRootNode);
			gTreeModel.addTreeModelListener(new MGTreeModelListener());
			// Only direct children of the root are picked here; deeper levels are reached by the
			// recursion in addTreeNodes.
			RecordList nextLevelGroups=gAllGroups.getGroupItems(new String[] {"parent_group_seq"}
								,new Integer[] { new Integer(MemberGroup.ROOT_GROUP_SEQ) });
			nextLevelGroups.sort("display_seq");
			addTreeNodes(gRootNode, 1, nextLevelGroups);
			gTree = new MGTree(gTreeModel);
			gTree.setCellRenderer(new MGTreeCellRenderer());
			gTree.setEditable(false);
			gTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
			gTree.setShowsRootHandles(true);
			// Runs after the tree is built because it expands paths on gTree, then selects the
			// root so getCurrentNodeMGSeq has a value from the start.
			expandAllNodes(gRootNode);
			gTree.setSelectionPath(new TreePath(gRootNode));

		}
		/**
		 * Depth-first: each group is inserted, then its own children are looked up in gAllGroups,
		 * sorted by display_seq and added beneath it before moving on to the next sibling.
		 */
		private void addTreeNodes(MGNode parentNode, int parent_group_seq, RecordList groups){
			for(int i=0;i<groups.size();i++){
				int mg_seq=groups.getI("member_group_seq", i);
				Timestamp end_date=groups.getT("end_date", i);
				// Skipping an expired group also skips its whole subtree, since the recursion for
				// its children is never reached.
				if (isExpired(end_date) && !gShowExpiredGroup) continue; // 如果是過期群組,依據設定決定是否加入
				int activeMemberNum = MemberGroupMember.getGroupMemberNum(mg_seq, true);
				MGNode node = new MGNode((isExpired(end_date)?"[X]":"")+groups.getS("name",i)+"("+activeMemberNum+")",
										mg_seq);
				// Appending at the current child count keeps siblings in the display_seq order
				// produced by the sort.
				gTreeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());
				// group讀完後再去找下一層
				RecordList nextLevelGroups=gAllGroups.getGroupItems(new String[] {"parent_group_seq"}
							,new Integer[] { new Integer(mg_seq) });
				nextLevelGroups.sort("display_seq");
				if (!nextLevelGroups.isEmpty()) addTreeNodes(node, mg_seq, nextLevelGroups); // 如非leaf,再接著找下一層
			}
		}
		/**
		 * Expands each non-leaf descendant in turn, recursing so nested groups open too; leaves
		 * need no expansion.
		 */
		private void expandAllNodes(DefaultMutableTreeNode startNode) {
			Enumeration children=startNode.children();
			while(children.hasMoreElements()){
				DefaultMutableTreeNode node=(DefaultMutableTreeNode)children.nextElement();
				if (!node.isLeaf()) {
					TreePath path = new TreePath(node.getPath());
					gTree.expandPath(path);
					expandAllNodes(node);
				}
			}
		}
		/**
		 * A group counts as expired when its end date is earlier than the current date, so an end
		 * date equal to today is still active.
		 */
		public boolean isExpired(Timestamp s){
			return s.before(TimeUtil.getCurrentDate());
		}
	}

	public class MGTree extends JTree implements java.awt.event.ActionListener {
		
		MGTree(DefaultTreeModel model) {
			super(model);
		}
		/**
		 * Returns -1 when nothing is selected; otherwise the selected node's group sequence, which
		 * onAdd uses as the parent of a new group.
		 */
		public int getCurrentNodeMGSeq(){
			if (getSelectionPath()==null) return -1;
			return ((MGNode)getSelectionPath().getLastPathComponent()).getMemberGroupSeq();
		}
		
		/**
		 * Reached through the save buttons of the basic and member panels; only their two action
		 * commands relabel the node, other commands are ignored.
		 */
		public void actionPerformed(ActionEvent event){
			TreePath path = getSelectionPath();
			MGNode selectedNode=(MGNode)path.getLastPathComponent();
			String actionCommand=event.getActionCommand();
			if (actionCommand.equals("MGMemberPanel.save") ||
				actionCommand.equals("MGBasicPanel.save")){
				MemberGroup group=new MemberGroup(selectedNode.getMemberGroupSeq());
				int activeMemberNum=MemberGroupMember.getGroupMemberNum(selectedNode.getMemberGroupSeq(), true);
				// The label is rebuilt from the group as reloaded from storage and a fresh
				// active-member count, so it shows the stored state rather than the text in the
				// panel.
				selectedNode.setUserObject((gMGTreePanel.isExpired(group.getEnd_date())?"[X]":"")+group.getName()+"("+activeMemberNum+")");
				((DefaultTreeModel)gMGTree.getModel()).nodeChanged(selectedNode);
			}
		}
		
		/**
		 * Adds the new node under the current selection, opens that path and then selects the new
		 * node.
		 */
		public void addNewNode(String name,int mg_seq){
			TreePath path = getSelectionPath();
			MGNode node = new MGNode(name,mg_seq);
			MGNode selectedNode=(MGNode)path.getLastPathComponent();
			selectedNode.add(node);
			expandPath(path);
			((DefaultTreeModel)getModel()).nodeStructureChanged(selectedNode);
			setSelectionPath(new TreePath(node.getPath()));
		}
	}
	class MGTreeModelListener implements TreeModelListener {
    	public void treeNodesChanged(TreeModelEvent e) {
        	DefaultMutableTreeNode node;
       	 	node = (DefaultMutableTreeNode)(e.getTreePath().getLastPathComponent());
		}
    	public void treeNodesInserted(TreeModelEvent e) {}
    	public void treeNodesRemoved(TreeModelEvent e) {}
    	public void treeStructureChanged(TreeModelEvent e) {}
	}
	class MGTreeCellRenderer extends DefaultTreeCellRenderer {
		public MGTreeCellRenderer() {}  
		public Component getTreeCellRendererComponent(JTree tree,
			Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
       		super.getTreeCellRendererComponent(tree, value, sel,
            	expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			String name = (String)node.getUserObject();

			setEnabled(true);
			setOpenIcon(null);
			setClosedIcon(null);
			setLeafIcon(null);
			return this;
		}
	}
	
	/**
	 * Tree node holding the group sequence beside the display label; gName keeps the full label as
	 * passed, including any "[X]" prefix and member count.
	 */
	class MGNode extends DefaultMutableTreeNode {
		private int gMemberGroupSeq=-1;
		private String gName="";
		public int getMemberGroupSeq(){ return gMemberGroupSeq; }
		public String getName(){ return gName; }
		MGNode(String name,int memberGroupSeq){
			super(name);
			gMemberGroupSeq=memberGroupSeq;
			gName=name;
		}
	}
	
	/**
	 * Non-modal dialog that is laid out and shown from its constructor, so creating it is enough
	 * to open it.
	 */
	public class MGAddGroupDialog extends DataDialog {
		private MemberGroupDialog parentDialog;
		private JButton addB;
		private JButton cancelB;
		private JTextField nameTF;
		private DateTextField startDateDT;
		private DateTextField endDateDT;
		
		public MGAddGroupDialog(MemberGroupDialog dialog){
			super(dialog, "新增子群組", false);
			parentDialog=dialog;
			setLayout();
			setEventHandler();
			setVisible(true);
		}
		
       	public void setLayout() {
			addB = new JButton("新增");
			cancelB = new JButton("取消");
			nameTF = new JTextField();
			startDateDT = new DateTextField();
			endDateDT = new DateTextField();
			TableLayout t=new TableLayout(this, 320, 170, 10, 10);
			t.addTable(new int[]{65,150,40}, new int[]{30, 30, 30, 30});
			t.addCell(new JLabel("名稱"), 0, 0, 1, 0);
			t.addCell(nameTF, 1, 0, 10, 0, 150, -1);
			t.addCell(new JLabel("生效日期"), 0, 1, 1, 0);
			t.addCell(startDateDT, 1, 1, 10, 0);
			t.addCell(new JLabel("終止日期"), 0, 2, 1, 0);
			t.addCell(endDateDT, 1, 2, 10, 0);
			t.addCell(addB,  1, 3, -1, 0, 80, -1);
			t.addCell(cancelB, 2, 3, 1, 0, 80, -1);
       	}

		public void setEventHandler(){
			addB.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent evt){
					onAdd(evt);
				}
			});
			cancelB.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent evt){
					onCancel(evt);
				}
			});
		}

		/**
		 * Validation requires a name and two valid dates; only after it passes is the group
		 * inserted, the dialog closed, the tree updated and the parent dialog pointed at the new
		 * group.
		 */
		public void onAdd(ActionEvent evt){
			Validation validation=new Validation();
			validation.add(nameTF.getText(), "名稱", "R");
	        validation.add(startDateDT.getInput(), "生效日期", "R,D");
			validation.add(endDateDT.getInput(), "終止日期", "R,D");
			if (!validation.isValid()) return;
			
			DataDialog wait_dialog = WinUtil.getWaitingDialog(this,"資料處理中, 請等候...",0.5);
			// The new group's parent is whatever node is selected in the tree at the moment of the
			// click.
			int newMGSeq = MemberGroup.insert(gMGTree.getCurrentNodeMGSeq(),
										nameTF.getText(),
										startDateDT.getDate(),
										endDateDT.getDate());
			wait_dialog.dispose();
			dispose();
			// A new group has no members yet, so the label ends with "(0)"; the returned sequence
			// ties the node to the stored row.
			gMGTree.addNewNode(nameTF.getText()+"(0)",newMGSeq);
			parentDialog.onSelectTreeNode(newMGSeq);

					
		}
		public void onCancel(ActionEvent evt){
			dispose();
		}

	}	
	public class MGBasicPanel extends TableLayout {
		private String gName=Lang.set("群組設定");
		private JTextField nameTF;
		private DateTextField startDateDT;
		private DateTextField endDateDT;
		private JTextField displaySeqTF;
		private JButton saveB;

		public String getName(){ return gName; }
	
		/**
		 * The fields are filled from the outer gGroup, not from mg_seq, so gGroup must already
		 * hold the same group.
		 */
		public MGBasicPanel(int mg_seq){
			super(510, 460, 5, 10);
			setLayout();
			setEventHandler();
		}
       	public void setLayout() {
       		nameTF = new JTextField(gGroup.getName());
	        startDateDT = new DateTextField(gGroup.getStart_date());
			endDateDT = new DateTextField(gGroup.getEnd_date());
			displaySeqTF = new JTextField(String.valueOf(gGroup.getDisplay_seq()));
			saveB = new JButton("確定");
			// Saving needs the memberGroupModify privilege; without it the fields are still shown
			// but the button is disabled.
			saveB.setEnabled(User.hasPrivilege("memberGroupModify"));

			addTable(new int[] {60,0},new int[] {30, 30, 30, 30});
			addCell(new JLabel("名稱"), 0, 0, 1, 0);
			addCell(nameTF, 1, 0, 10, 0, 160, -1);
			addCell(new JLabel("生效日期"), 0, 1, 1, 0);
			addCell(startDateDT, 1, 1, 10, 0);
			addCell(new JLabel("終止日期"), 0, 2, 1, 0);
			addCell(endDateDT, 1, 2, 10, 0);
			addCell(new JLabel("排列次序"), 0, 3, 1, 0);
			addCell(displaySeqTF, 1, 3, 10, 0, 80, -1);
			addCell(new JLabel("在同級中數值愈小,排列愈高. 需重開會眾會眾群組才可生效"),1,3,95,0);
			addYSpace(310);
			addTable(new int[] {0},new int[] {30});
			addCell(saveB, 0, 0, 1, 0);
       	}

		public void setEventHandler(){
			// The tree listens for this command to refresh the node label for the selected group.
			saveB.setActionCommand("MGBasicPanel.save");
			saveB.addActionListener(gMGTree);
			saveB.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent evt){
					onSave();
				}
			});
		}

		public void onSave(){
			Validation validation=new Validation();
			validation.add(nameTF.getText(), "名稱", "R");
	        validation.add(startDateDT.getInput(), "生效日期", "R,D");
			validation.add(endDateDT.getInput(), "終止日期", "R,D");
			// Display order must be a required integer of zero or more, so the parseInt below only
			// runs on text that passed this check.
			validation.add(displaySeqTF.getText(), "排列次序", "R,I,GEZ"); // greater than or equal to zero
			if (!validation.isValid()) return;
			
			DataDialog wait_dialog = WinUtil.getWaitingDialog(gParentDialog,"資料處理中, 請等候...",0.5);
			// Writes the edited values for the group loaded in gGroup; the tree label is refreshed
			// separately through the tree's own listener.
			MemberGroup.update(	gGroup.getMember_group_seq(),
								nameTF.getText(),
								startDateDT.getDate(),
								endDateDT.getDate(),
								Integer.parseInt(displaySeqTF.getText()));
			wait_dialog.dispose();
		}
	}	

	/**
	 * Edits the group's member list in a table; rows added or changed there are kept in
	 * gMemberGroupMembers until onSave writes the whole list.
	 */
	public class MGMemberPanel extends TableLayout {
		private String gName=Lang.set("所屬會眾");
    	private JButton addMemberB;
		private JButton saveB;
		private JButton searchB;
		private JTextField nameTF;
		private RecordList gMemberGroupMembers;
		private ScrollList gMemberGroupMemberSL;

		public String getName(){ return gName; }
		
		public MGMemberPanel(int mg_seq){
			super(510, 460, 5, 10);
			MemberGroupMember mgm = new MemberGroupMember(mg_seq);
			gMemberGroupMembers = mgm.getItems();
			// The expired flag must exist before the list is built, because the grey row colouring
			// matches on it.
			MemberGroupMember.markExpired(gMemberGroupMembers); // 標示過期項目,以便設定顏色
			setLayout();
			setEventHandler();
		}

       	public void setLayout() {
			addMemberB = new JButton("加入會眾");
			saveB = new JButton("確定");
			searchB = new JButton("搜尋");
			nameTF = new JTextField("");

			addMemberB.setEnabled(User.hasPrivilege("memberGroupModify"));
			saveB.setEnabled(User.hasPrivilege("memberGroupModify"));
			// The root group never accepts members directly, whatever the user's privilege.
			if (gMGSeq==MemberGroup.ROOT_GROUP_SEQ) addMemberB.setEnabled(false); // 最上層會眾群組不允許加入會眾
			// The member name column is read-only; start date, end date and remark can be edited
			// in place.
			gMemberGroupMemberSL = new ScrollList(485, 400,
							gMemberGroupMembers,
							new int[] {100, 80, 80, 210,}, 
							new String[] {"名稱", "生效日期","終止日期", "備註"},
							new String[] {"name_chi", 
										MemberGroupMember.START_DATE,
										MemberGroupMember.END_DATE,
										MemberGroupMember.REMARK},
							new boolean[] {false,true,true,true});
			gMemberGroupMemberSL.setEditing_mode(true);
			gMemberGroupMemberSL.setDateTextFieldColumn(MemberGroupMember.START_DATE);
			gMemberGroupMemberSL.setDateTextFieldColumn(MemberGroupMember.END_DATE);
			// Rows whose expired flag is Y are drawn light grey.
			gMemberGroupMemberSL.setMatchedRowProperties(new String[]{"expired"},new String[]{"Y"},Color.LIGHT_GRAY,true);
									
			addTable(new int[] {0},new int[] {400});
			addCell(gMemberGroupMemberSL, 0, 0, -1, 0);
			
			addTable(new int[] {100,60,100,0},new int[] {30, 30});
			addCell(new JLabel("灰色項目表示已超過終止日期"),0,0,-1,0);
			addCell(addMemberB,  0, 1, -1, 0);
			addCell(searchB,  1, 1, 1, 0);
			addCell(nameTF, 2, 1, -1, 0, 200, -1);
			addCell(saveB,  3, 1, 1, 0);
       	}

		public void setEventHandler(){
			addMemberB.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent evt){
					onAddMember();
				}
			});
			saveB.setActionCommand("MGMemberPanel.save");
			saveB.addActionListener(gMGTree);
			saveB.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent evt){
					onSave();
				}
			});
			searchB.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent evt){
					onSearchMember();
				}
			});
		}

		private void onChangeMemberList(){
			MemberGroupMember.markExpired(gMemberGroupMembers);
			gMemberGroupMemberSL.fireDataChanged();
		}
		
		private void onAddMember(){
			new MGAddMemberDialog(gParentDialog, gMemberGroupMembers);
		}
		
		/**
		 * Searches forward from the row after the selection, so pressing again finds the next
		 * match; for example with row 2 selected the scan starts at row 3, and if nothing matches
		 * the selection stays as it was.
		 */
		private void onSearchMember(){
			int selrow = gMemberGroupMemberSL.getSelectedRow();
			int startrow = (selrow == -1) ? 0: selrow+1;
			int newselrow = -1;
			for (int i=startrow; i< gMemberGroupMembers.size(); i++) {
				String name_chi = gMemberGroupMembers.getS("name_chi", i);
				if (name_chi.indexOf(nameTF.getText()) >=0) {
					newselrow = i;
					break;
				}
			}
			if (newselrow != -1) {
				gMemberGroupMemberSL.setSelectedRow(newselrow, 0); 
			}
		}
		
		/**
		 * Callback from MGAddMemberDialog: each chosen member becomes a row with the shared start
		 * and end dates plus a name_chi field used only for display, then expired flags are
		 * recomputed and the table redrawn.
		 */
		public void onFinishAddMember(RecordList members, Timestamp startDate, Timestamp endDate){
			RecordList r=(RecordList)gMemberGroupMemberSL.getTableData();
			for(int i=0;i<members.size();i++){
				ComparableHashMap h=MemberGroupMember.createMemberHashMap(gMGSeq,members.getInteger("member_seq",i),startDate,endDate);
				h.put("name_chi",members.getS("name_chi", i)); // 增加一個顯示用的欄位
				r.add(h);
			}
			MemberGroupMember.markExpired(r);
			gMemberGroupMemberSL.fireDataChanged();
		}

		/**
		 * Validates every row's dates, then checks that no member has more than one non-expired
		 * row, and only then writes the whole list for gMGSeq.
		 */
		public void onSave(){
			Validation validation = new Validation();
			for(int i=0;i<gMemberGroupMembers.size();i++){
				// Dates are turned back into text so the same date rule used for typed input
				// applies; messages number rows from 1 for the user.
				validation.add(TimeUtil.getStringByDate(gMemberGroupMembers.getT(MemberGroupMember.START_DATE,i)),
							"會眾群組的第"+(i+1)+"項的生效日期", "R,D");
				validation.add(TimeUtil.getStringByDate(gMemberGroupMembers.getT(MemberGroupMember.END_DATE,i)),
							"會眾群組的第"+(i+1)+"項的終止日期", "R,D");
			}
			if (!validation.isValid()) return;
			// Dates may have been edited in the table since the last marking, so the expired flags
			// are recomputed before the duplicate check and before they are stored.
			MemberGroupMember.markExpired(gMemberGroupMembers); // 更新前再次重算過期狀態
			String duplicatedMemberName=getNonExpiredDuplicatedMemberName();
			// An empty name means no duplicate was found, so the condition holds; otherwise the
			// message names the first duplicated member.
			validation.add(duplicatedMemberName.equals(""),
						 duplicatedMemberName+"同時有多過一項生效中", "RT");
			if (!validation.isValid()) return;
			
			DataDialog wait_dialog = WinUtil.getWaitingDialog(gParentDialog,"資料處理中, 請等候...",0.5);
			MemberGroupMember.update(gMGSeq,gMemberGroupMembers);
			wait_dialog.dispose();
		}
		/**
		 * Sorting the non-expired rows by member sequence puts duplicates next to each other. For
		 * example, sequences 5, 3, 5 sort to 3, 5, 5 and the match at positions 1 and 2 returns
		 * that member's name. With zero or one row the loop does not run and "" is returned.
		 */
		private String getNonExpiredDuplicatedMemberName(){
			RecordList nonExpiredMemberIdentities=gMemberGroupMembers.getGroupItems("expired", "N");
			nonExpiredMemberIdentities.sort(MemberGroupMember.MEMBER_SEQ);
			for(int i=0; i<nonExpiredMemberIdentities.size()-1; i++){
				int memberSeq1=nonExpiredMemberIdentities.getI(MemberGroupMember.MEMBER_SEQ,i);
				int memberSeq2=nonExpiredMemberIdentities.getI(MemberGroupMember.MEMBER_SEQ,i+1);
				if (memberSeq1==memberSeq2) return nonExpiredMemberIdentities.getS("name_chi",i);
			}
			return "";
		}
	}

	/**
	 * Lists members who may be added, lets the user tick some and pass them with a date range to
	 * the member panel; nothing is stored here.
	 */
	public class MGAddMemberDialog extends DataDialog {
		private JButton searchB;
		private JButton addMemberB;
		private JTextField member_idTF;
		private JTextField name_chiTF;
		private JTextField name_engTF;
		private DateTextField startDateDT;
		private DateTextField endDateDT;
		private ScrollList gMemberSL;
		private RecordList gMembers;
		private RecordList gAddedMGMembers;

		public MGAddMemberDialog(DataDialog dialog, RecordList addedMGMembers){
			super(dialog, "加入會眾", false);
			gAddedMGMembers=addedMGMembers;
			// Empty filters load every allowed member when the dialog first opens.
			gMembers=getAllowedMembers("","","");
			setLayout();
			setEventHandler();
			setVisible(true);
		}
		
		/**
		 * Allowed members are the non-expired members of the parent groups minus members already
		 * non-expired in this group, matched by member sequence. For example, if the parents hold
		 * 1, 2 and 3 and this group holds 2 active and 3 expired, the result is 1 and 3.
		 */
		private RecordList getAllowedMembers(String name_chi, String name_eng, String member_id){
			// 由所有上層群組已有的會眾
			RecordList membersInParent=MemberGroupMember.getMemberInParentGroup(gMGSeq,name_chi,name_eng,member_id);
			MemberGroupMember.setExpiredCol(membersInParent);
			RecordList nonExpiredMembersInParent=membersInParent.getGroupItems("expired", "N"); // 沒過期的
			RecordList nonExpiredAddedMembers=gAddedMGMembers.getGroupItems("expired", "N"); // 沒過期的
			RecordListSet set = new RecordListSet(nonExpiredMembersInParent,
					nonExpiredAddedMembers, new String[] {MemberGroupMember.MEMBER_SEQ});
			// 篩掉所有已在此群組有的會眾
			return set.getLeftOnly();
		}

       	public void setLayout() {
			member_idTF = new JTextField();
			name_chiTF = new JTextField();
			name_engTF = new JTextField();
			// The date range defaults to the group's own start and end dates.
			startDateDT = new DateTextField(gGroup.getStart_date());
			endDateDT = new DateTextField(gGroup.getEnd_date());

			gMemberSL = new ScrollList(560, 360,
							gMembers,
							new int[] {120, 70, 300, 40}, 
							new String[] {"會眾編號", "姓名(中文)","姓名(英文)","選取"},
							new String[] {"member_id",
										"name_chi",
										"name_eng",
										"selected"},
							new boolean[] {false, false,false,true});
			// The selected column shows Y/N values as a check box, and it is the only editable
			// column.
			gMemberSL.setCheckBoxYNColumn("selected","Y","N");
			searchB = new JButton("搜尋");
			addMemberB = new JButton("加入");

			TableLayout t=new TableLayout(this, 600, 570, 5, 10);
			t.addTable(new int[] {80,375,0}, new int[] {30, 30, 30});
			t.addCell(new JLabel("會眾編號"), 0, 0, 1, 0);
			t.addCell(member_idTF, 1, 0, 20, 0, 200, -1);
			t.addCell(searchB,  2, 0, -1, 0, 115, -1);
			t.addCell(new JLabel("中文姓名"), 0, 1, 1, 0);
			t.addCell(name_chiTF, 1, 1, 20, 0, 200, -1);
			t.addCell(new JLabel("英文姓名"), 0, 2, 1, 0);
			t.addCell(name_engTF, 1, 2, 20, 0, 200, -1);
			t.addYSpace(15);
			t.addTable(new int[] {0}, new int[] {365});
			t.addCell(gMemberSL, 0, 0, -1, -1);
			t.addYSpace(15);
			t.addTable(new int[] {100,100,100,100,170},new int[] {30});
			t.addCell(new JLabel("生效日期"), 0, 0, 1, 0);
			t.addCell(startDateDT, 1, 0, 10, 0);
			t.addCell(new JLabel("終止日期"), 2, 0, 1, 0);
			t.addCell(endDateDT, 3, 0, 10, 0);
			t.addCell(addMemberB, 4, 0, 1, 0);
       	}

		public void setEventHandler(){
			searchB.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent evt){
					onSearch(evt);
				}
			});
			addMemberB.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent evt){
					onAddMember(evt);
				}
			});
			gMemberSL.getTableHeader().addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					onClickListHeader(evt);
				}
			});

		}
		public void onSearch(ActionEvent evt){
			gMembers = getAllowedMembers(name_chiTF.getText(),
											name_engTF.getText(),
											member_idTF.getText());
			gMemberSL.refreshTable(gMembers);
		}
		/**
		 * Requires at least one ticked member and two valid dates before handing the ticked rows
		 * to the member panel and closing.
		 */
		public void onAddMember(ActionEvent evt){
			Validation validation=new Validation();
			boolean isSelected=false;
			for(int i=0; i<gMembers.size(); i++){
				if (gMembers.getS("selected",i).equals("Y")) isSelected=true;
			}
			validation.add(isSelected, "必須最少選擇一個會眾", "RT");
	        validation.add(TimeUtil.getStringByDate(startDateDT.getDate()), "生效日期", "R,D");
			validation.add(TimeUtil.getStringByDate(endDateDT.getDate()), "終止日期", "R,D");
			if (!validation.isValid()) return;
			
			// Goes to the outer gMGMemberPanel, so after renewDetailPanels rows are added to
			// whichever member panel is current.
			gMGMemberPanel.onFinishAddMember(gMembers.getGroupItems("selected","Y"),
											startDateDT.getDate(),
											endDateDT.getDate());
			dispose();
		}
		/**
		 * Clicking the header of the selected column ticks every row in the list; clicks on other
		 * headers do nothing.
		 */
		public void onClickListHeader(MouseEvent evt){
			JTableHeader h = (JTableHeader)evt.getSource();
			JTable t = h.getTable();
			TableColumnModel colModel = t.getColumnModel();
			int vColIndex = colModel.getColumnIndexAtX(evt.getX());
			ScrollList.TableModel m = (ScrollList.TableModel)t.getModel();
			String key=m.getColumnKey(vColIndex);
			if (key.equals("selected")){
				ArrayList v=gMemberSL.getTableData();
				for(int i=0;i<v.size();i++){
					ArrayUtil.setString("selected", "Y", i, v);
				}
				gMemberSL.refreshTable(v);
				return;
			}			
		}
	}
	
/**
 * Edits the group's privileges; rows are marked as system, inherited from the parent or defined
 * here, and only rows this group may change are saved.
 */
public class MGPrivilegePanel extends TableLayout {
	private String gName=Lang.set("群組權限");
	private JButton addB;
    private JButton delB;
	private JButton saveB;
	private RecordList gMemberGroupPrivileges;
	private ScrollList gPrivilegeSL;

	public String getName(){ return gName; }
	
	public MGPrivilegePanel(int mg_seq){
		super(510, 460, 5, 10);
		MemberGroupPrivilege mgp = new MemberGroupPrivilege(mg_seq);
		gMemberGroupPrivileges = mgp.getItems();
		// System privileges are marked before layout because the green colouring matches on the
		// type column.
		MemberGroupPrivilege.markSystemPrivilege(gMemberGroupPrivileges); // 標示系統定義的權限
		setLayout();
		setEventHandler();
	}
	
       	public void setLayout() {
			addB = new JButton("加入權限");
			delB = new JButton("刪除權限");
			saveB = new JButton("確定");

			addB.setEnabled(User.hasPrivilege("memberGroupModify"));
			delB.setEnabled(User.hasPrivilege("memberGroupModify"));
			saveB.setEnabled(User.hasPrivilege("memberGroupModify"));
			gPrivilegeSL = new ScrollList(485, 400,
							gMemberGroupPrivileges,
							new int[] {300, 130, 40}, 
							new String[] {"名稱", "編碼","生效"},
							new String[] {MemberGroupPrivilege.NAME, 
										MemberGroupPrivilege.CODE,
										MemberGroupPrivilege.STATUS},
							new boolean[] {true, true,true});
			gPrivilegeSL.setEditing_mode(true);
			gPrivilegeSL.setCheckBoxYNColumn(MemberGroupPrivilege.STATUS,"A","D"); // 狀態值A/D以核取方塊顯示
			// A group with no parent shows system rows in green; other groups show rows inherited
			// from the parent in light grey.
			if (gGroup.getParent_group_seq()==-1) { // 沒有上層是系統權限
				gPrivilegeSL.setMatchedRowProperties(new String[]{MemberGroupPrivilege.TYPE},
							new String[]{MemberGroupPrivilege.TYPE__SYSTEM},Color.GREEN, true);
			} else { // 由上層繼承而來權限
				gPrivilegeSL.setMatchedRowProperties(new String[]{MemberGroupPrivilege.TYPE},
							new String[]{MemberGroupPrivilege.TYPE__PARENT}, Color.LIGHT_GRAY, false);
			}
									
			addTable(new int[] {0},new int[] {400});
			addCell(gPrivilegeSL, 0, 0, -1, 0);
			
			addTable(new int[] {100, 100, 0},new int[] {30, 30});
			addCell(new JLabel("灰色項目是上層繼承而來的權限. 綠色項目為系統內定的,不可修改其編碼,否則會影響運作"), 0, 0, -1, 0);
			addCell(addB, 0, 1, -1, 0);
			addCell(delB, 1, 1, -1, 0);
			addCell(saveB, 2, 1, 1, 0);
       	}

	public void setEventHandler(){
		addB.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onAddPrivilege();
			}
		});
		delB.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onDelPrivilege();
			}
		});
		saveB.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onSave();
			}
		});
	}
	
	/**
	 * Adds a blank, active, self-defined row; sequence -1 marks it as not yet stored, and the
	 * system marking is recomputed so the new row gets its type colour.
	 */
	private void onAddPrivilege(){
		ComparableHashMap h = new ComparableHashMap();
		h.put(MemberGroupPrivilege.MEMBER_GROUP_PRIVILEGE_SEQ, new Integer(-1));
		h.put(MemberGroupPrivilege.MEMBER_GROUP_SEQ, new Integer(gMGSeq));
		h.put(MemberGroupPrivilege.TYPE, MemberGroupPrivilege.TYPE__DEFINE);
		h.put(MemberGroupPrivilege.NAME,"");
		h.put(MemberGroupPrivilege.CODE,"");
		h.put(MemberGroupPrivilege.STATUS,"A");
		gMemberGroupPrivileges.add(h);
		MemberGroupPrivilege.markSystemPrivilege(gMemberGroupPrivileges); // 重算系統定義的權限
		gPrivilegeSL.fireDataChanged();
	}
	
	/**
	 * Asks for confirmation before removing the selected row from the table data; with no
	 * selection nothing is removed, and the change is stored only when saved.
	 */
	private void onDelPrivilege(){
		if (WinUtil.getConfirm(this,"刪除權限可能影響使用者, 請完全了解刪除後的影響. 是否進行刪除?")
		) {
			int sel_row = gPrivilegeSL.getSelectedRow();
			if (sel_row==-1) return;
			ArrayList v=gPrivilegeSL.getTableData();
			v.remove(sel_row);
			gPrivilegeSL.fireDataChanged();
		}
	}

	/**
	 * A top-level group saves every row; any other group saves only the rows it defines, since
	 * inherited rows are read-only here.
	 */
	public void onSave(){
		RecordList definePrivileges;
		if (gGroup.getParent_group_seq() == -1){ // 沒有上層是最上層
			definePrivileges = gMemberGroupPrivileges; // 不須過濾
		}else{ // 否則由上層繼承而來來的權限只需讀取,不可更新
			definePrivileges = gMemberGroupPrivileges.getGroupItems(MemberGroupPrivilege.TYPE,MemberGroupPrivilege.TYPE__DEFINE);
			// 回傳應為只由此群組定義的權限清單
		}
			
		Validation validation = new Validation();
		for(int i=0; i<definePrivileges.size();i++){
			validation.add(definePrivileges.getS(MemberGroupPrivilege.NAME,i),
							"群組權限的第"+(i+1)+"項的名稱", "R");
			validation.add(definePrivileges.getS(MemberGroupPrivilege.CODE,i),
							"群組權限的第"+(i+1)+"項的編碼", "R");
		}
		// 必須驗證同一群組中的名稱與代碼不重覆
		int j=definePrivileges.getColNonUniqueIndex(new String[]{MemberGroupPrivilege.NAME});
		if (j!=-1) validation.add(j==-1, 
			"群組權限中有相同名稱"+definePrivileges.getS(MemberGroupPrivilege.NAME,j), "RT");
		int k=definePrivileges.getColNonUniqueIndex(new String[]{MemberGroupPrivilege.CODE});
		if (k!=-1) validation.add(k==-1, 
			"群組權限中有相同編碼"+definePrivileges.getS(MemberGroupPrivilege.CODE,k), "RT");

		if (!validation.isValid()) return;
		
		DataDialog wait_dialog = WinUtil.getWaitingDialog(gParentDialog,"資料處理中, 請等候...",0.5);
		MemberGroupPrivilege.update(gMGSeq, gGroup.getParent_group_seq(), definePrivileges);
		wait_dialog.dispose();
	}
}


}
