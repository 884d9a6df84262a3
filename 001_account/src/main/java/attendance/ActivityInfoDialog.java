/*
 * Swing dialog that creates a new activity, copies an existing one, or edits one, and saves it
 * through Activity.insert or Activity.update. Each constructor first sets g_Activity and
 * g_Member_groups. Then setEditLayout builds the fields from them, setEventHandler wires the
 * buttons that setEditLayout created, and setVisible shows the dialog, so this order must be kept.
 * onSave validates the input and writes the activity together with its member groups. It then
 * refreshes the parent ActivityListDialog and can open a venue request for the same venue and
 * record window.
 */
package attendance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import member.MemberGroup;
import member.MemberGroupSelectComboBox;

import system.MasterCode;
import system.User;
import system.UserSession;

import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;
import ui.TimeTextField;

import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.Validation;
import util.WinUtil;

import venue.Venue;
import venue.VenueRequestInfoDialog;

public class ActivityInfoDialog extends DataDialog
{
    /**
     * The input widgets are created in setEditLayout and read in onSave; they stay null until
     * setEditLayout has run.
     */
    JTextField                   nameTF                ;
    JTextField                   lecturerTF            ;
    JTextField                   remarkTF              ;
    ComboBoxCN                   typeCN                ;
    ComboBoxCN                   statusCN              ;
    ComboBoxNV                   venueNV               ;
    MemberGroupSelectComboBox    mgCB                  ;
    DateTextField                dateDT                ;
    TimeTextField                start_timeTT          ;
    TimeTextField                end_timeTT            ;
    TimeTextField                late_timeTT           ;
    TimeTextField                start_record_timeTT   ;
    TimeTextField                end_record_timeTT     ;
    JCheckBox                    requestVenueCB        ;
    /**
     * Groups shown in mgCB: the root group for a blank activity, or the loaded activity's groups
     * for an edit or copy.
     */
    private RecordList g_Member_groups               = null;
    JButton                      saveB                 ;
    JButton                      cancelB               ;
    
    /**
     * Source of every widget's initial value; for an update it also supplies the seq passed to
     * Activity.update.
     */
    private Activity g_Activity     = null;
    /**
     * Makes onSave choose update over insert; it is false for both blank and copied activities.
     */
    private boolean                    g_isUpdate       = false;
    
    
    /**
     * Opens a blank dialog for a new activity; the empty Activity has status "", so getStatusSel
     * offers only the confirmed status.
     */
    public ActivityInfoDialog( DataDialog f )
    {
        super( f, "新增聚會", false );
        g_Activity = new Activity();
        g_Member_groups   = MemberGroup.getRootGroup();
        g_isUpdate        = false;
        setEditLayout();
        setEventHandler();
        setVisible( true );
    }
    
    
    /**
     * Loads activity_seq; with isUpdate false, the loaded activity becomes a template for a new
     * one instead of being edited, and the title is changed only for an update.
     */
    public ActivityInfoDialog( DataDialog f, int activity_seq, boolean isUpdate )
    {
        super( f, "新增聚會", false );
        g_isUpdate        = isUpdate;
        if( isUpdate )
            setTitle( "修改聚會" );
        g_Activity        = new Activity( activity_seq );
        ActivityMemberGroup amg     = new ActivityMemberGroup( activity_seq );
        g_Member_groups   = amg.getItems();
        // For a copy, the seq is reset to -1 so onSave inserts a new row, and the date is cleared
        // so it must be entered again. The headcounts held by amg are also reset.
        if( !g_isUpdate )
        {
            g_Activity.resetActivity_seq();
            g_Activity.resetDate();
            amg.resetHeadcount();
        }
        setEditLayout();
        setEventHandler();
        setVisible( true );
    }
    
    
    private void init( int activity_seq )
    {
    }
    
    
    
    
    /**
     * Builds every widget from g_Activity and lays them out in four stacked tables: basic details,
     * times, groups with remark, and the buttons.
     */
    void setEditLayout()
    {
        nameTF              = new JTextField      ( g_Activity.getName()         );
        lecturerTF          = new JTextField      ( g_Activity.getLecturer()     );
        remarkTF            = new JTextField      ( g_Activity.getRemark()       );
        typeCN              = new ComboBoxCN      ( MasterCode.getCodes( "ACTIVITY" ), g_Activity.getType() );
        statusCN            = getStatusSel();
        venueNV             = new ComboBoxNV      ( Venue.getVenueNames(), "name", "venue_seq", g_Activity.getVenue_seq() );
        mgCB                = new MemberGroupSelectComboBox ( g_Member_groups );
        
        dateDT              = new DateTextField   ( g_Activity.getDate()               );
        start_timeTT        = new TimeTextField   ( g_Activity.getStart_time()         );
        end_timeTT          = new TimeTextField   ( g_Activity.getEnd_time()           );
        late_timeTT         = new TimeTextField   ( g_Activity.getLate_time()          );
        start_record_timeTT = new TimeTextField   ( g_Activity.getStart_record_time()  );
        end_record_timeTT   = new TimeTextField   ( g_Activity.getEnd_record_time()    );
        requestVenueCB      = new JCheckBox       ( "確定後申請場地", false );
        // The venue request option can be ticked only by users with the venueRequestModify
        // privilege, and save is enabled only with activityModify.
        requestVenueCB.setEnabled( User.hasPrivilege( "venueRequestModify" ));
        
        // Once attendance has been recorded, the schedule and groups can no longer change
        if( Attendance.existActivityAttendance( g_Activity.getActivity_seq() ))
        {
            // Name, status, venue, lecturer and remark stay editable even after attendance exists.
            typeCN                .setEnabled( false );
            mgCB                  .setEnabled( false );
            dateDT                .setEnabled( false );
            start_timeTT          .setEnabled( false );
            end_timeTT            .setEnabled( false );
            late_timeTT           .setEnabled( false );
            start_record_timeTT   .setEnabled( false );
            end_record_timeTT     .setEnabled( false );
        }
        saveB               = new JButton         ( "確定" );
        cancelB             = new JButton         ( "取消" );
        
        saveB.setEnabled( User.hasPrivilege( "activityModify" ));
        
        TableLayout t = new TableLayout( this, 500, 315, 12, 5 );
        // Each addTable starts a new table from column widths and row heights; in addCell, the
        // first two numbers are the column and row within the current table.
        t.addTable( new int[] { 80, 120, 100, 0 }, new int[] { 30, 30, 30 } );
        t.addCell( new JLabel( "聚會類別" ), 0, 0, 1, 0 );
        t.addCell( typeCN                  , 1, 0, 20, 0 );
        t.addCell( new JLabel( "現況"     ), 2, 0, 1, 0 );
        t.addCell( statusCN                 , 3, 0, 20, 0 );
        t.addCell( new JLabel( "聚會名稱" ), 0, 1, 1, 0 );
        t.addCell( nameTF                   , 1, 1, 20, 0, 140, -1 );
        t.addCell( new JLabel( "地點"     ), 2, 1, 1, 0 );
        t.addCell( venueNV                  , 3, 1, 20, 0 );
        t.addCell( new JLabel( "日期"     ), 0, 2, 1, 0 );
        t.addCell( dateDT                   , 1, 2, 20, 0 );
        t.addCell( new JLabel( "講員"     ), 2, 2, 1, 0 );
        t.addCell( lecturerTF               , 3, 2, 20, 0, 140, -1 );

        t.addTable( new int[] { 80, 50, 100, 50, 100, 0 }, new int[] { 30, 30 } );
        t.addCell( new JLabel( "聚會開始時間" ), 0, 0, 1, 0 );
        t.addCell( start_timeTT                , 1, 0, 20, 0 );
        t.addCell( new JLabel( "聚會結束時間"       ), 2, 0, 1, 0 );
        t.addCell( end_timeTT                   , 3, 0, 20, 0 );
        t.addCell( new JLabel( "遲到時間"           ), 4, 0, 1, 0 );
        t.addCell( late_timeTT                  , 5, 0, 20, 0 );
        t.addCell( new JLabel( "開始點到時間" ), 0, 1, 1, 0 );
        t.addCell( start_record_timeTT         , 1, 1, 20, 0 );
        t.addCell( new JLabel( "結束點到時間"       ), 2, 1, 1, 0 );
        t.addCell( end_record_timeTT      , 3, 1, 20, 0 );

        t.addTable( new int[] { 80, 0 }, new int[] { 30, 30, 30 } );
        t.addCell( new JLabel( "參加者群組" ), 0, 0, 1, 0 );
        t.addCell( mgCB                       , 1, 0, 20, 0, 360, -1 );
        t.addCell( new JLabel( "備註") , 0, 1, 1, 0 );
        t.addCell( remarkTF            , 1, 1, 20, 0, 360, -1 );
        t.addCell( requestVenueCB       , 1, 2, 20, 0 );
        
        t.addTable( new int[] { 400, 10, 80 }, new int[] { 30 } );
        t.addCell( saveB   , 0, 0, 1, 0 );
        t.addCell( cancelB , 2, 0, -1, 0 );
    }
    
    
    /**
     * Builds the status choice: an activity with no status gets only confirmed, which is
     * preselected, while one with a status offers confirmed and cancelled with its current value
     * selected.
     */
    public ComboBoxCN getStatusSel()
    {
        String cur_status = g_Activity.getStatus();
        String[][] status;
        // A new activity can only start as confirmed
        if( g_Activity.getStatus().equals( "" ))
        {
            status = new String[][] { Tools.getStatusItem( Activity.STATUS_MAP, Activity.STATUS__CP ) };
            cur_status = Activity.STATUS__CP;
        } else {
            status = new String[][]
                 {
                      Tools.getStatusItem( Activity.STATUS_MAP, Activity.STATUS__CP )
                    , Tools.getStatusItem( Activity.STATUS_MAP, Activity.STATUS__CL )
                 };
        }
        ComboBoxCN c = new ComboBoxCN( ComboBoxCN.buildItemsByArray( status ), cur_status );
        c.hasNilItem( false );
        return c;
    }
    
    
    public void setEventHandler()
    {
        saveB.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent evt ) { onSave( evt ); } });
        cancelB.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent evt ) { onCancel( evt ); } });
    }
    
    
    
    /**
     * Saves the form; nothing is written unless every validation check passes.
     */
    public void onSave( ActionEvent evt )
    {
        // All checks are collected first and isValid decides once. The last check requires at
        // least one selected member group, which the venue request below relies on when it reads
        // group index 0.
        Validation validation = new Validation();
        validation.add( typeCN.getSelectedCode(), "聚會類別", "R" );
        validation.add( venueNV.getSelectedIndex(), "地點", "CBNVIR" );
        validation.add( dateDT.getInput(), "聚會日期", "R,D" );
        validation.add( start_timeTT.getInput(), "聚會開始時間", "R,T" );
        validation.add( end_timeTT.getInput(), "聚會結束時間", "R,T" );
        validation.add( late_timeTT.getInput(), "遲到時間", "R,T" );
        validation.add( start_record_timeTT.getInput(), "開始點到時間", "R,T" );
        validation.add( end_record_timeTT.getInput(), "結束點到時間", "R,T" );
        validation.add( ! mgCB.getSelGroups().isEmpty(), "必須選擇參加者群組", "RT" );
        if( ! validation.isValid()) return;
        
        DataDialog wait_dialog = WinUtil.getWaitingDialog( this, "資料處理中, 請等候...", 0.5 );
        // The date text is passed to each time field's getTime, so every stored time is built with
        // the activity date.
        String activity_date = dateDT.getInput();
        RecordList mgs = mgCB.getSelGroups();
        // Groups without a headcount default to zero
        for( int i=0;i < mgs.size();i++ )
        {
            // For example, a selected group with no headcount value is saved with 0, while a group
            // that already holds a value keeps it.
            if( ! mgs.hasObj( ActivityMemberGroup.HEADCOUNT, i ))
                mgs.setI( ActivityMemberGroup.HEADCOUNT, 0, i );
        }
        int activity_seq;
        // g_isUpdate selects update with the loaded seq; otherwise insert allocates a new seq.
        // Both return -1 on failure.
        if( g_isUpdate )
        {
            activity_seq = Activity.update( g_Activity.getActivity_seq()
                   , typeCN.getSelectedCode() 
                   , statusCN.getSelectedCode()
                   , nameTF.getText()
                   , lecturerTF.getText()
                   , dateDT.getDate()
                   , start_timeTT.getTime( activity_date )
                   , end_timeTT.getTime( activity_date )
                   , late_timeTT.getTime( activity_date )
                   , start_record_timeTT.getTime( activity_date )
                   , end_record_timeTT.getTime( activity_date )
                   , venueNV.getSelectedIntValue()
                   , remarkTF.getText()
                   , mgs );
        } else {
            activity_seq = Activity.insert( typeCN.getSelectedCode() 
                   , statusCN.getSelectedCode()
                   , nameTF.getText()
                   , lecturerTF.getText()
                   , dateDT.getDate()
                   , start_timeTT.getTime( activity_date )
                   , end_timeTT.getTime( activity_date )
                   , late_timeTT.getTime( activity_date )
                   , start_record_timeTT.getTime( activity_date )
                   , end_record_timeTT.getTime( activity_date )
                   , venueNV.getSelectedIntValue()
                   , remarkTF.getText()
                   , mgs );
        }
        // A failed save keeps the dialog open with its data.
        if( activity_seq == -1 )
        {
            // The waiting dialog is disposed on both the failure path and the success path.
            wait_dialog.dispose();
            WinUtil.showMessage( this, "資料儲存失敗" );
            return;
        }
        ((ActivityListDialog) getParent()).onSearch( null );
        wait_dialog.dispose();
        this.dispose();
        // The venue request opens after this dialog is disposed and is owned by this dialog's
        // owner. It reuses the chosen venue, the real session user's member, and the start and end
        // record times combined with the date text. It also takes the first selected group.
        if( requestVenueCB.isSelected() )
            new VenueRequestInfoDialog( (DataDialog) this.getOwner()
                                      , venueNV.getSelectedIntValue() 
                                      , new User( UserSession.getRealUserSeq() ).getMember_seq()
                                      , TimeUtil.getDateByString( dateDT.getText(), start_record_timeTT.getText() )
                                      , TimeUtil.getDateByString( dateDT.getText(), end_record_timeTT.getText() )
                                      , mgs.getI( "member_group_seq", 0 ) );
    }
    
    
    
    /**
     * Closes without saving; the database is written only in onSave.
     */
    public void onCancel( ActionEvent evt )
    {
        this.dispose();
    }
    
}
