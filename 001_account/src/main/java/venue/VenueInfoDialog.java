/*
 * Shows a form built from one Venue and its VenueEquipment rows, where equipment is added and
 * edited in an editable table. On save it checks every field and every table row, then passes the
 * rows that itemSL.getTableData() returns at that moment to Venue.update or Venue.insert, as
 * isUpdate chooses. After writing it asks the parent list to search again and then closes.
 */
package venue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.SystemCode;

import ui.CheckBoxYN;
import ui.ComboBoxCN;
import ui.DataDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.ComparableHashMap;
import util.RecordList;
import util.Validation;
import util.WinUtil;

/**
 * Adds or edits one venue with its equipment rows. Opened for FREE_EQUIPMENT_SEQ it edits only the
 * shared equipment. Saving casts the parent to VenueListDialog to refresh its list.
 */
public class VenueInfoDialog extends DataDialog
{
	private JTextField			nameTF;
	private ComboBoxCN			statusCN;
	private JTextField			user_capacityTF;
	private JTextField			request_beforeTF;
	private CheckBoxYN			has_floor_planCB;
	private ScrollList2			itemSL;
	private JButton				add_itemB;
	private JButton				saveB;
	private JButton				cancelB;

	private Venue				g_Venue = null;
	private RecordList			g_Items;
	private boolean				g_isUpdate = false;

	public VenueInfoDialog( DataDialog parent, int venue_seq, boolean isUpdate )
	{
		super( parent, "新增場地", false );
		if( isUpdate )
			setTitle( "修改場地" );
		g_isUpdate = isUpdate;
		// Both loads run before setEditLayout, which reads g_Venue and g_Items. For a new venue,
		// seq -1 gives an empty name and status and zero numbers.
		g_Venue = new Venue( venue_seq );
		g_Items = new VenueEquipment( venue_seq ).getItems();
		setEditLayout();
		setEventHandler();
		setVisible( true );
	}

	private void setEditLayout()
	{
		boolean is_free = g_Venue.getVenue_seq() == Venue.FREE_EQUIPMENT_SEQ;
		nameTF = new JTextField( is_free ? "共用設備" : g_Venue.getName() );
		// An empty status means no venue row was loaded, so a new venue starts as
		// SystemCode.STATUS__A.
		statusCN = new ComboBoxCN( SystemCode.getStatus(), g_Venue.getStatus().equals( "" ) ? SystemCode.STATUS__A : g_Venue.getStatus() );
		user_capacityTF = new JTextField( String.valueOf( g_Venue.getUser_capacity() ) );
		request_beforeTF = new JTextField( String.valueOf( g_Venue.getRequest_before() ) );
		has_floor_planCB = new CheckBoxYN( "有平面圖", g_Venue.getHas_floor_plan() );
		add_itemB = new JButton( "加入設備" );
		saveB = new JButton( "確定" );
		cancelB = new JButton( "取消" );
		// The shared equipment belongs to no venue row, so only its equipment can be edited.
		nameTF.setEnabled( !is_free );
		statusCN.setEnabled( !is_free );
		user_capacityTF.setEnabled( !is_free );
		request_beforeTF.setEnabled( !is_free );
		has_floor_planCB.setEnabled( !is_free );

		// The five columns are bound by key to the equipment row maps. qty is edited as a
		// BigDecimal, and status as a check box between STATUS__A and STATUS__D.
		itemSL = new ScrollList2( 560, 250, g_Items, new int[]{150, 200, 70, 70, 50},
			new String[]{"設備名稱", "說明", "數量", "單位", "使用中"},
			new String[]{VenueEquipment.NAME, VenueEquipment.DESC, VenueEquipment.QTY, VenueEquipment.UNIT, VenueEquipment.STATUS},
			new boolean[]{true, true, true, true, true} );
		itemSL.setEditing_mode( true );
		itemSL.setBigDecimalTextFieldColumn( VenueEquipment.QTY );
		itemSL.setCheckBoxYNColumn( VenueEquipment.STATUS, SystemCode.STATUS__A, SystemCode.STATUS__D );

		TableLayout layout = new TableLayout( this, 600, 480, 5, 10 );
		layout.addTable( new int[]{80, 250, 100, 0}, new int[]{30, 30, 30, 30} );
		layout.addCell( new JLabel( "場地名稱" ), 0, 0, 1, 0 );
		layout.addCell( nameTF, 1, 0, 20, 0, 200, -1 );
		layout.addCell( new JLabel( "現況" ), 2, 0, 1, 0 );
		layout.addCell( statusCN, 3, 0, 20, 0 );
		layout.addCell( new JLabel( "可容納人數" ), 0, 1, 1, 0 );
		layout.addCell( user_capacityTF, 1, 1, 20, 0, 80, -1 );
		layout.addCell( new JLabel( "提前申請日數" ), 2, 1, 1, 0 );
		layout.addCell( request_beforeTF, 3, 1, 20, 0, 80, -1 );
		layout.addCell( has_floor_planCB, 1, 2, 20, 0 );
		layout.addCell( new JLabel( "使用設備" ), 0, 3, 1, 0 );
		layout.addCell( add_itemB, 3, 3, 20, 0 );
		layout.addTable( new int[]{0}, new int[]{250} );
		layout.addCell( itemSL, 0, 0, 0, 0 );
		layout.addYSpace( 15 );
		layout.addTable( new int[]{435, 70, 80}, new int[]{30} );
		layout.addCell( saveB, 1, 0, -1, 0 );
		layout.addCell( cancelB, 2, 0, -1, 0 );
	}

	private void setEventHandler()
	{
		add_itemB.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent evt ) { onAddItem( evt ); }} );
		saveB.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent evt ) { onSave( evt ); }} );
		cancelB.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent evt ) { onCancel( evt ); }} );
	}

	private void onAddItem( ActionEvent evt )
	{
		// VenueEquipment.update inserts, with a fresh seq, every table row whose seq matches no
		// stored row, and -1 never matches.
		ComparableHashMap item = new ComparableHashMap();
		// A seq of -1 marks a row that has not yet been stored.
		item.put( VenueEquipment.VENUE_EQUIPMENT_SEQ, new Integer( -1 ) );
		item.put( VenueEquipment.NAME, "" );
		item.put( VenueEquipment.DESC, "" );
		item.put( VenueEquipment.QTY, new BigDecimal( 0 ) );
		item.put( VenueEquipment.UNIT, "" );
		item.put( VenueEquipment.STATUS, SystemCode.STATUS__A );
		// The row is added to the table's own data, and fireDataChanged makes the table show it.
		itemSL.getTableData().add( item );
		itemSL.fireDataChanged();
	}

	private boolean onSave( ActionEvent evt )
	{
		Validation v = new Validation();
		v.add( nameTF.getText(), "場地名稱", "R" );
		v.add( statusCN.getSelectedCode(), "現況", "R" );
		v.add( user_capacityTF.getText(), "可容納人數", "R,I,GEZ" );
		v.add( request_beforeTF.getText(), "提前申請日數", "R,I,GEZ" );
		RecordList items = itemSL.getTableData();
		for( int i = 0; i < items.size(); i++ )
		{
			items.setCurrentRow( i );
			// Each row's label carries its 1-based position, so a message can point to the row;
			// the first row is 第1項.
			v.add( items.getS( VenueEquipment.NAME ), "第" + ( i + 1 ) + "項的設備名稱", "R" );
			v.add( items.getD( VenueEquipment.QTY ), "第" + ( i + 1 ) + "項的設備數量", "R,F,GEZ" );
		}
		// Nothing is written while any check fails, and the dialog stays open with the user's
		// input.
		if( !v.isValid() ) return false;

		// The waiting window is shown at half opacity before the write and is disposed only after
		// the parent list is refreshed.
		DataDialog wait_dialog = WinUtil.getWaitingDialog( this, "資料處理中, 請等候...", 0.5 );
		// g_isUpdate is true both for an existing venue and for the shared equipment. For the
		// shared equipment no venue row matches, so only its equipment is written.
		if( g_isUpdate )
			Venue.update( g_Venue.getVenue_seq(), nameTF.getText(), statusCN.getSelectedCode(), Integer.parseInt( user_capacityTF.getText() ),
				Integer.parseInt( request_beforeTF.getText() ), has_floor_planCB.getValue(), items );
		else
			Venue.insert( nameTF.getText(), statusCN.getSelectedCode(), Integer.parseInt( user_capacityTF.getText() ),
				Integer.parseInt( request_beforeTF.getText() ), has_floor_planCB.getValue(), items );
		( (VenueListDialog) getParent() ).onSearch( null );
		wait_dialog.dispose();
		dispose();
		return true;
	}

	private void onCancel( ActionEvent evt )
	{
		// Table edits are dropped with the dialog, and nothing is written.
		dispose();
	}
}
