/*
 * Shows a form for creating, copying or editing a venue request and saves it through
 * VenueRequest.insert or VenueRequest.update. There are three ways in: an edit opens an existing
 * request, a copy opens one with its equipment dropped, and an activity-based open fills in a new
 * request. All three set g_VenueRequest and g_Items, then call initLayout, which builds the
 * components, wires the listeners and shows the dialog. The status options and whether Save is
 * enabled both come from small matrices indexed by the user's approve privilege and the record's
 * current status. The equipment table is built over g_Items; while it has rows, the date and time
 * fields stay locked so the equipment chosen for that time window stays valid.
 */
package venue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import member.MemberGroup;
import member.MemberGroupMember;

import system.Config;
import system.MasterCode;
import system.User;

import ui.AutoComboBoxNV;
import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList2;
import ui.TableLayout;
import ui.TimeTextField;

import util.ArrayUtil;
import util.ComparableHashMap;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.Validation;
import util.WinUtil;

                ////////////////////////////////////////////////////
                //   元件宣告
                ////////////////////////////////////////////////////
public class VenueRequestInfoDialog  extends DataDialog {
        // Variable declaration
        private ComboBoxNV venueNV;
        private ComboBoxCN statusCN;
        private DateTextField dateDT;
        private TimeTextField start_timeTT;
        private TimeTextField end_timeTT;
        private ComboBoxNV  member_groupNV;
        private ComboBoxCN  purposeCN;
        private JTextField  remarkTF;
        private JTextField  user_numTF;
        private JTextField  max_userTF;
        /**
         * Applicant picker, filled from the active members of the root group.
         */
        private AutoComboBoxNV  memberNV;
        private DateTextField entry_dateDT;
        /**
         * Equipment that can still be added for the current venue and time window; index 0 acts as
         * the "nothing chosen" entry, as onAddItem shows.
         */
        private ComboBoxNV add_equipment_idNV;
        /**
         * Equipment table; only the quantity column can be edited, and its rows are read back in
         * onSave and passed to insert or update.
         */
        private ScrollList2 itemSL;
        private JButton add_itemB;
        private JButton del_itemB;
        private JButton saveB;
        private JButton cancelB;

        private VenueRequest   g_VenueRequest = null;        // 對應之 VenueRequest
        private RecordList g_Items; // cache 所有 item
        /**
         * Decides in onSave whether to call update or insert; the copy and activity paths leave it
         * false, so they always insert.
         */
        private boolean    g_isUpdate = false;                   // 是否為 update mode ?

    /**
     * Opens an existing request; with isUpdate false and a real seq, init turns it into a copy.
     */
    public VenueRequestInfoDialog(DataDialog parent,int venue_request_seq,boolean isUpdate) {
        super(parent,"新增場地申請",false);
        if (isUpdate)
             setTitle("修改場地申請");
        g_isUpdate = isUpdate;
        init(venue_request_seq);
    }

    /**
     * Starts a new request from an activity's venue, member, time window and group, seeding its
     * user count from the venue's capacity; g_isUpdate stays false, so saving inserts.
     */
    public VenueRequestInfoDialog(DataDialog parent,int venue_seq,
                                   int member_seq,Timestamp start_time,Timestamp end_time,
                                   int member_group_seq) {
        super(parent,"新增場地申請",false);
        g_VenueRequest = new VenueRequest(-1);
        // Equipment rows are loaded for seq -1, the same seq as the new VenueRequest above.
        g_Items = new VenueRequestEquipment(-1).getItems();
        //   cache 原有與該 venue_request 有關的 venue_request_item

        g_VenueRequest.newFromActivity(venue_seq,member_seq,start_time,end_time,member_group_seq,
                                       new Venue(venue_seq).getUser_capacity());

        initLayout();
    }

    /**
     * Loads the request and its equipment rows before building the layout, because setEditLayout
     * reads both.
     */
    private void init(int venue_request_seq) {
        g_VenueRequest = new VenueRequest(venue_request_seq);
        g_Items = new VenueRequestEquipment(venue_request_seq).getItems();
        //   cache 原有與該 venue_request 有關的 venue_request_item
        if (!g_isUpdate && venue_request_seq != -1 ) {
                // Copy mode: the request is reset and its equipment list replaced with an empty
                // one, so the copy starts with no equipment and the date/time fields stay
                // editable.
                g_VenueRequest.resetForCopy();
                g_Items = new RecordList();
        }
        initLayout();
    }


    /**
     * setEditLayout must run first because setEventHandler attaches listeners to the components it
     * creates; the dialog is made visible only after both.
     */
    private void initLayout() {
        setEditLayout();    // 設定編輯畫面
        setEventHandler();  // 設定事件
        setVisible(true);   // 顯示在螢幕上
    }

    private void setEditLayout() {

        ////////////////////////////////////////////////////
        //   設定各 UI component
        ////////////////////////////////////////////////////

        venueNV = new ComboBoxNV(Venue.getVenueNames(),"name","venue_seq",g_VenueRequest.getVenue_seq());
        // The options depend on the record's status and the user's privilege; see getStatusSel.
        statusCN = getStatusSel();
        dateDT = new DateTextField(g_VenueRequest.getStart_time());
        start_timeTT = new TimeTextField(g_VenueRequest.getStart_time());
        end_timeTT = new TimeTextField(g_VenueRequest.getEnd_time());
        RecordList allgroups = MemberGroup.getAllActiveGroups(g_VenueRequest.getMember_group_seq());
        RecordList groups = MemberGroup.getGroupNames(allgroups,"name","member_group_seq");
        member_groupNV = new ComboBoxNV(groups,"name","member_group_seq",g_VenueRequest.getMember_group_seq());
        purposeCN = new ComboBoxCN(MasterCode.getCodes("VENUE_REQUEST_PURPOSE"),g_VenueRequest.getPurpose());
        remarkTF = new JTextField(g_VenueRequest.getRemark());
        user_numTF = new JTextField(String.valueOf(g_VenueRequest.getUser_num()));
        // Shows the capacity of the request's venue; it is read-only and is the upper bound for
        // the user count checked in onSave.
        max_userTF = new JTextField(String.valueOf(new Venue(g_VenueRequest.getVenue_seq()).getUser_capacity()));
        RecordList allmembers = MemberGroupMember.getActiveMembersInGroup(MemberGroup.ROOT_GROUP_SEQ,g_VenueRequest.getMember_seq());
        memberNV = new AutoComboBoxNV(allmembers,"list_item","member_seq",g_VenueRequest.getMember_seq());
        // A request with no entry date defaults to today.
        entry_dateDT = new DateTextField(g_VenueRequest.getEntry_date() == null ? TimeUtil.getCurrentDate() : g_VenueRequest.getEntry_date());
        // The initial equipment choices use the request's own venue, seq and time window, and
        // nothing is selected at first (-1).
        add_equipment_idNV = new ComboBoxNV(
                VenueRequest.getAvailableEquipments(g_VenueRequest.getVenue_seq(),g_VenueRequest.getVenue_request_seq(),
                                              start_timeTT.getTime(dateDT.getInput()),
                                              end_timeTT.getTime(dateDT.getInput())
                                            ),"name","venue_equipment_seq",-1);
        max_userTF.setEnabled(false);
        // A loaded request that already has equipment locks date and time, as onAddItem does after
        // adding a row.
        if ( g_Items.size() > 0 ) {
            dateDT.setEnabled(false);
            start_timeTT.setEnabled(false);
            end_timeTT.setEnabled(false);
        }
        add_itemB = new JButton("加入設備");
        del_itemB = new JButton("刪除設備");
        saveB     = new JButton("確定");
        cancelB   = new JButton("取消");

         // Evaluated once, when the dialog is built; a status change made in the dialog does not
         // re-evaluate it.
         saveB.setEnabled(isSaveEnabled());

        ////////////////////////////////////////////////////
        //   以 TableLayout 方式放置各 UI component (using Table Layout)
        ////////////////////////////////////////////////////

        TableLayout layout = new TableLayout(this, 600,600, 5, 10);
        // Four columns of widths 80, 250, 130 and 0 over eight 30-pixel rows, one for each form
        // row below.
        layout.addTable(new int[]{80, 250, 130,0}, new int[]{30, 30, 30, 30, 30, 30, 30, 30});

        int row=0;
        layout.addCell(new JLabel("場地"),0,row ,layout.NOAPPEND,layout.NONE);
        layout.addCell(venueNV,1,row ,20,layout.NONE);
        layout.addCell(new JLabel("現況"),2,row,layout.NOAPPEND,layout.NONE);
        layout.addCell(statusCN,3,row,20,layout.NONE,75,layout.NOTSET);
        row++;

        layout.addCell(new JLabel("使用日期"),0,row ,layout.NOAPPEND,layout.NONE);
        layout.addCell(dateDT,1,row ,20,layout.NONE);
        layout.addCell(start_timeTT, 1,row ,105,layout.NONE);
        layout.addCell(new JLabel("至"), 1,row ,155,layout.NONE);
        layout.addCell(end_timeTT, 1,row ,170,layout.NONE);
        row++;

        layout.addCell(new JLabel("使用群組"),0,row ,layout.NOAPPEND,layout.NONE);
        layout.addCell(member_groupNV,1,row ,20,layout.NONE,200,layout.NOTSET);
        row++;

        layout.addCell(new JLabel("使用人數"),0,row ,layout.NOAPPEND,layout.NONE);
        layout.addCell(user_numTF,1,row ,20,layout.NONE,50,layout.NOTSET);
        layout.addCell(new JLabel("人"),1,row ,70,layout.NONE);
        layout.addCell(new JLabel("(可容納"),1,row ,100,layout.NONE);
        layout.addCell(max_userTF,1,row ,170,layout.NONE,50,layout.NOTSET);
        layout.addCell(new JLabel("人)"),1,row ,220,layout.NONE);
        row++;

        layout.addCell(new JLabel("用途"),0,row ,layout.NOAPPEND,layout.NONE);
        layout.addCell(purposeCN,1,row ,20,layout.NONE);
        layout.addCell(new JLabel("申請日期"),2,row ,layout.NOAPPEND,layout.NONE);
        layout.addCell(entry_dateDT,3,row ,20,layout.NONE);
        row++;

        layout.addCell(new JLabel("申請人"),0,row ,layout.NOAPPEND,layout.NONE);
        layout.addCell(memberNV,1,row ,20,layout.NONE,460,layout.NOTSET);
        row++;

        layout.addCell(new JLabel("備註"),0,row ,layout.NOAPPEND,layout.NONE);
        layout.addCell(remarkTF,1,row ,20,layout.NONE,460,layout.NOTSET);
        row++;

        layout.addCell(new JLabel("使用設備"),0,row ,layout.NOAPPEND,layout.NONE);
        layout.addCell(add_equipment_idNV,1,row ,20,0);
        layout.addCell(add_itemB,2,row ,layout.NOAPPEND,layout.NONE);
        layout.addCell(del_itemB,3,row ,20,0);

        // "max_qty" is not a stored column; onAddItem fills it with the available total so onSave
        // can check each quantity against it.
        String []    colNames = new String[]{VenueEquipment.NAME,"max_qty",VenueRequestEquipment.QTY,VenueEquipment.UNIT};
        String []    captions = new String []{"設備名稱","總可用量","數量","單位"};
        boolean [] editable = new boolean []{false,false,true ,false };
        int []       colWidths = new int []{300,80,80,80};
        itemSL = new ScrollList2(560,250,g_Items,colWidths,captions,colNames,editable);
        itemSL.setEditing_mode(true);
        // Both numeric columns use BigDecimal editors to match the BigDecimal values onAddItem
        // puts into new rows.
        itemSL.setBigDecimalTextFieldColumn("max_qty");
        itemSL.setBigDecimalTextFieldColumn(VenueRequestEquipment.QTY);

        layout.addYSpace(15);
        layout.addTable(new int[]{0}, new int[]{250});
        layout.addCell(itemSL,0,0,0,0);

        layout.addYSpace(15);
        layout.addTable(new int[]{435, 70,80}, new int[]{30});

        layout.addCell(saveB,1,0,-1,layout.NONE);
        layout.addCell(cancelB,2,0,-1,layout.NONE);

    } // end of setEditLayout()


    /**
     * Maps the current status to an index (0 for empty, 1 to 4 for WA, AP, CL, RJ) and picks
     * smatrix[privilege][status]. For example, an approver opening a waiting request gets waiting,
     * approved, closed and rejected. A non-approver on a new record gets only waiting, which is
     * also preselected. getStatus() must not be null, since isEmpty() is called on it, and a
     * status outside the four codes stays at index 0.
     */
    private ComboBoxCN getStatusSel() {

        ////////////////////////////////////////////////////
        //   根據權限/status 陣列定義各種狀況下的可用選項
        ////////////////////////////////////////////////////
        // <Status> - 所有狀況的選項 (source list)
        String[] sel_waiting =  Tools.getStatusItem(VenueRequest.STATUS_MAP,VenueRequest.STATUS__WA);
        String[] sel_approved = Tools.getStatusItem(VenueRequest.STATUS_MAP,VenueRequest.STATUS__AP);
        String[] sel_closed =   Tools.getStatusItem(VenueRequest.STATUS_MAP,VenueRequest.STATUS__CL);
        String[] sel_rejected = Tools.getStatusItem(VenueRequest.STATUS_MAP,VenueRequest.STATUS__RJ);


        ////////////////////////////////////////////////////
        //   以 matrix 方式取得可用選項
        ////////////////////////////////////////////////////
        //   STEP I 設定原有的資料為何
        /* cur_status = - 0 : 新 record (無 status)
                       - 1  STATUS__WA
                       - 2  STATUS__AP
                       - 3  STATUS__CL
                       - 4  STATUS__RJ */

        int cur_status = 0;

        // 沒 status 的新 record
        if (g_VenueRequest.getStatus().isEmpty())
            cur_status = 0 ;

        // These checks are independent ifs and not else-ifs; at most one can match, because the
        // status equals only one code.
        if (g_VenueRequest.getStatus().equals(VenueRequest.STATUS__WA))
            cur_status = 1 ;

        if (g_VenueRequest.getStatus().equals(VenueRequest.STATUS__AP))
            cur_status = 2 ;

        if (g_VenueRequest.getStatus().equals(VenueRequest.STATUS__CL))
            cur_status = 3 ;

        if (g_VenueRequest.getStatus().equals(VenueRequest.STATUS__RJ))
            cur_status = 4 ;


         // Row 0 is for users without the approve privilege and row 1 for approvers; each cell
         // holds the status items offered for that current status. A non-approver can close a
         // waiting request but cannot move an approved one.
         Object [][] smatrix ={
                                { new String [][]{sel_waiting},
                                  new String [][]{sel_waiting,sel_closed},
                                  new String [][]{sel_approved},
                                  new String [][]{sel_closed},
                                  new String [][]{sel_rejected}
                                },
                                { new String [][]{sel_waiting,sel_approved},
                                  new String [][]{sel_waiting,sel_approved,sel_closed,sel_rejected},
                                  new String [][]{sel_approved,sel_closed,sel_rejected},
                                  new String [][]{sel_closed},
                                  new String [][]{sel_rejected}
                                }
                              };

         boolean approveable = User.hasPrivilege("venueRequestApprove");

         int cur_privilege = approveable ? 1 : 0;

         // The cast is needed because smatrix is typed Object[][] to hold String[][] cells.
         String [][]     result_status = (String [][])smatrix[cur_privilege][cur_status];
         String pre_selected=g_VenueRequest.getStatus();
         if (pre_selected.equals(""))
             pre_selected = approveable ? VenueRequest.STATUS__AP :VenueRequest.STATUS__WA;
         ComboBoxCN c   = new ComboBoxCN(ComboBoxCN.buildItemsByArray(result_status),
                               pre_selected);
         // No blank entry is offered, so a status is always selected when saving.
         c.hasNilItem(false);
         return c;

    }

    /**
     * Without the modify privilege, Save is always disabled. Otherwise the same status index as
     * getStatusSel chooses from the matrix: anyone may save a new or waiting request, only
     * approvers may save an approved one, and closed or rejected requests cannot be saved. For
     * example, a non-approver on an approved request gets smatrix[0][2], which is false.
     */
    private boolean isSaveEnabled() {

        if ( !User.hasPrivilege("venueRequestModify") ) return false;


        ////////////////////////////////////////////////////
        //   以 boolean matrix 方式取得可否儲存
        ////////////////////////////////////////////////////
        //   STEP I 設定原有的資料為何
        int cur_status = 0;

        // 沒 status 的新 record

        if (g_VenueRequest.getStatus().isEmpty())
            cur_status = 0 ;

        if (g_VenueRequest.getStatus().equals(VenueRequest.STATUS__WA))
            cur_status = 1 ;

        if (g_VenueRequest.getStatus().equals(VenueRequest.STATUS__AP))
            cur_status = 2 ;

        if (g_VenueRequest.getStatus().equals(VenueRequest.STATUS__CL))
            cur_status = 3 ;

        if (g_VenueRequest.getStatus().equals(VenueRequest.STATUS__RJ))
            cur_status = 4 ;

         boolean [][] smatrix ={
                                { true,
                                  true,
                                  false,
                                  false,
                                  false
                                },
                                { true,
                                  true,
                                  true,
                                  false,
                                  false
                                }
                              };
        boolean approveable = User.hasPrivilege("venueRequestApprove");
        int cur_privilege = approveable ? 1 : 0;

        return smatrix[cur_privilege][cur_status];

    }

    /**
     * Each listener only forwards to an on... method below; onSave's boolean result is ignored
     * here.
     */
    private void setEventHandler() {

        ////////////////////////////////////////////////////
        //   設定 event listener
        ////////////////////////////////////////////////////
        venueNV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChangeVenueCN(evt);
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

        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
    }

                ////////////////////////////////////////////////////
                //   實作所有的 event handler 函式內容
                ////////////////////////////////////////////////////

    private void onChangeVenueCN(ActionEvent evt) {

        itemSL.getTableData().clear();
        itemSL.fireDataChanged();
        // The equipment list, capacity and user count all follow the newly selected venue.
        int venue_seq = venueNV.getSelectedIntValue();
        ArrayList equipments = VenueRequest.getAvailableEquipments(venue_seq,g_VenueRequest.getVenue_request_seq(),
                                                                      start_timeTT.getTime(dateDT.getInput()),
                                                                      end_timeTT.getTime(dateDT.getInput())
                                             );

        add_equipment_idNV.refreshItems(equipments);
        add_equipment_idNV.setItemSelected(-1);
        String capacity = String.valueOf(new Venue(venue_seq).getUser_capacity());
        max_userTF.setText(capacity);
        // The user count is reset to the full capacity, replacing whatever was typed, so the
        // capacity check in onSave passes right after a venue change.
        user_numTF.setText(capacity);
        dateDT.setEnabled(true);
        start_timeTT.setEnabled(true);
        end_timeTT.setEnabled(true);
    }

    /**
     * Adds the chosen equipment as a new table row after checking that something is selected, that
     * it is not already in the table, and that the date and times are valid.
     */
    private void onAddItem(ActionEvent evt) {

        // 先做好 validation
        int index = add_equipment_idNV.getSelectedIndex();
        int sel_vne_seq = add_equipment_idNV.getSelectedIntValue();
        RecordList items=itemSL.getTableData();

        Validation v=new Validation();
        v.add(index != 0 ,"請選擇設備","RT");
        // Duplicates are detected by venue_equipment_seq, not by name.
        v.add(items.indexOf(VenueEquipment.VENUE_EQUIPMENT_SEQ,new Integer(sel_vne_seq)) == -1,
              "所選的設備已經加入","RT");
        v.add(dateDT.getInput(),"使用日期","R,D");
        v.add(start_timeTT.getInput(),"使用時間(開始)","R,T");
        v.add(end_timeTT.getInput(),"使用時間(結束)","R,T");

        if (!v.isValid())
             return;

        // The list is fetched again, not read from the combo box, and index - 1 indexes into it.
        // So it must list equipment in the same order as the combo box's items, where index 0 is
        // the empty entry. For example, combo index 3 reads list entry 2.
        ArrayList equipments = VenueRequest.getAvailableEquipments(venueNV.getSelectedIntValue(),g_VenueRequest.getVenue_request_seq(),
                                                                      start_timeTT.getTime(dateDT.getInput()),
                                                                      end_timeTT.getTime(dateDT.getInput())
                                             );

        int venue_equipment_seq = ArrayUtil.getInt(VenueEquipment.VENUE_EQUIPMENT_SEQ,index - 1,equipments);
        String equipment_name = ArrayUtil.getString(VenueEquipment.NAME,index - 1,equipments);
        double max_qty = ArrayUtil.getDouble(VenueEquipment.QTY,index - 1,equipments);
        String unit =  ArrayUtil.getString(VenueEquipment.UNIT,index - 1,equipments);
        ComparableHashMap item = new ComparableHashMap();
        // The new row gets seq -1 for its own request-equipment seq.
        item.put(VenueRequestEquipment.VENUE_REQUEST_EQUIPMENT_SEQ,new Integer(-1));
        item.put(VenueEquipment.NAME,equipment_name);
        item.put(VenueEquipment.VENUE_EQUIPMENT_SEQ,new Integer(venue_equipment_seq));
        // The equipment's available QTY becomes this row's max_qty, and the requested quantity
        // starts at 0; onSave rejects 0 through its GTZ rule, so the user must enter a quantity.
        item.put("max_qty",new BigDecimal(max_qty));
        item.put(VenueEquipment.QTY,new BigDecimal(0));
        item.put(VenueEquipment.UNIT,unit);
        items.add(item);
        itemSL.fireDataChanged();
        // The row was chosen for this date and time window, so these fields are locked until the
        // table is empty again.
        dateDT.setEnabled(false);
        start_timeTT.setEnabled(false);
        end_timeTT.setEnabled(false);
    } // end of onAddItem


  /**
   * Removes the selected row and returns if none is selected; when the last row goes, the date and
   * time fields unlock.
   */
  private void onDelItem(ActionEvent evt){

        int sel_row = itemSL.getSelectedRow();
        if (sel_row == -1 )
           return;
        ArrayList rows = itemSL.getTableData();
        rows.remove(sel_row);
        itemSL.fireDataChanged();
        if ( rows.size() == 0 ) {
            dateDT.setEnabled(true);
            start_timeTT.setEnabled(true);
            end_timeTT.setEnabled(true);
        }
    }


    // 將所有的 UI 元件的資料放回 table object 中
    private boolean onSave(ActionEvent evt) {

        Validation v=new Validation();
        v.add(venueNV.getSelectedIndex(),"場地","CBNVIR");
        v.add(dateDT.getInput(),"使用日期","R,D");
        v.add(start_timeTT.getInput(),"使用時間(開始)","R,T");
        v.add(end_timeTT.getInput(),"使用時間(結束)","R,T");
        v.add(member_groupNV.getSelectedIntValue(),"使用群組","CBNVIR");
        v.add(purposeCN.getSelectedCode(),"用途","R");
        v.add(user_numTF.getText(),"使用人數","R,I,GTZ");
        v.add(memberNV.getSelectedIntValue(),"申請人","CBNVIR");
        v.add(entry_dateDT.getInput(),"申請日期","R,D");
        // 非數字的人數已由上面的 validation 報錯
        int over_user = 0;
        try {
            // Subtracting capacity from the user count gives the overflow. For example, 30 users
            // in a venue for 25 gives 5, which fails the check below.
            over_user = Integer.parseInt(user_numTF.getText()) - Integer.parseInt(max_userTF.getText());
        } catch (NumberFormatException e) {
            // A non-numeric value is already reported by the "R,I,GTZ" rule above, so it is given
            // 0 here to avoid a second error.
            over_user = 0;
        }
        v.add(over_user <= 0,"使用人數不可大過可容納人數","RT");
        RecordList items = itemSL.getTableData();
        for (int i = 0; i < items.size(); i++) {
            // The RecordList is read through a current-row cursor, so each row is selected before
            // getD is called.
            items.setCurrentRow(i);
            double qty = items.getD(VenueRequestEquipment.QTY);
            v.add(qty,"第"+(i+1)+"項的設備數量","R,F,GTZ");
            double max_qty = items.getD("max_qty");
            // For example, max_qty 10 with qty 12 gives -2, and that row is reported as exceeding
            // the available total.
            v.add(max_qty - qty >= 0,"第"+(i+1)+"項的設備數量大過總可用量","RT");
        }

        if ( !v.isValid() ) return false;

        String str_start_time = TimeUtil.getStringByTime(Config.getT(Config.venueStartTime));
        String str_end_time   = TimeUtil.getStringByTime(Config.getT(Config.venueEndTime));

        // The request's own seq is passed along with the venue and time window. Any result blocks
        // saving, and each conflicting request is listed with its purpose, date and time range.
        RecordList overlaps = VenueRequest.getOverlappedRequests(g_VenueRequest.getVenue_request_seq(),venueNV.getSelectedIntValue(),
                              start_timeTT.getTime(dateDT.getInput()),end_timeTT.getTime(dateDT.getInput()));
        if (!overlaps.isEmpty()) {
            String msg = "場地已被下面的申請所使用:"+"\n";
            for (int i = 0;i<overlaps.size();i++) {
                overlaps.setCurrentRow(i);
                msg +=overlaps.getS("purpose")+" "+TimeUtil.getStringByDate(overlaps.getT("start_time"))+" "+
                                    TimeUtil.getStringByTime(overlaps.getT("start_time"))+"-"+
                                    TimeUtil.getStringByTime(overlaps.getT("end_time"))+"\n";
            }
            WinUtil.showMessage(this,msg);
            return false;
        }


        // The wait dialog stays up during the insert or update and is disposed only after the
        // parent list is refreshed.
        DataDialog wait_dialog  = WinUtil.getWaitingDialog(this,"資料處理中, 請等候...",0.5);
        // Both branches send the same field values and the current table rows; update also sends
        // the existing seq.
        if (g_isUpdate)  {

            VenueRequest.update(g_VenueRequest.getVenue_request_seq(),venueNV.getSelectedIntValue(),
                                statusCN.getSelectedCode(),memberNV.getSelectedIntValue(),
                                entry_dateDT.getDate(),start_timeTT.getTime(dateDT.getInput()),
                                end_timeTT.getTime(dateDT.getInput()),member_groupNV.getSelectedIntValue(),
                                purposeCN.getSelectedCode(),remarkTF.getText(),
                                Integer.parseInt(user_numTF.getText()),items);


        } else {

            VenueRequest.insert(venueNV.getSelectedIntValue(),
                    statusCN.getSelectedCode(),memberNV.getSelectedIntValue(),
                    entry_dateDT.getDate(),start_timeTT.getTime(dateDT.getInput()),
                    end_timeTT.getTime(dateDT.getInput()),member_groupNV.getSelectedIntValue(),
                    purposeCN.getSelectedCode(),remarkTF.getText(),
                    Integer.parseInt(user_numTF.getText()),items);


        }
        // Only a VenueRequestListDialog parent is refreshed, by rerunning its search.
        if (getParent() instanceof VenueRequestListDialog) ((VenueRequestListDialog)getParent()).onSearch(null);
        wait_dialog.dispose();
        dispose();

        return true;
    }

    /**
     * Closes without saving; rows added to or removed from the table are not written anywhere.
     */
    private void onCancel(ActionEvent evt) {

        dispose();
    }
}
