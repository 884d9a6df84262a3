/*
 * Lists venues found by name in a read-only table. It opens VenueInfoDialog to add a venue, to
 * edit the selected one, or to edit FREE_EQUIPMENT_SEQ. After saving, the info dialog calls
 * onSearch here, so the table reloads with the current name filter.
 */
package venue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ui.DataDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.RecordList;

/**
 * Lists venues by name. It opens VenueInfoDialog to add a venue, to view and edit one, or to edit
 * the shared equipment.
 */
public class VenueListDialog extends DataDialog
{
	private JButton				searchB;
	private JButton				addB;
	private JButton				modifyB;
	private JButton				freeB;
	private JTextField			nameTF;
	private ScrollList2			listSL;
	/**
	 * Field initializers run before the constructor body, so the table is first filled from an
	 * empty-name search.
	 */
	private RecordList			g_List = Venue.search( "" );

	public VenueListDialog( JFrame frame )
	{
		super( frame, "場地列表", false );
		setLayout();
		setEventHandler();
		setVisible( true );
	}

	private void setLayout()
	{
		nameTF = new JTextField();
		searchB = new JButton( "搜尋" );
		addB = new JButton( "新增" );
		modifyB = new JButton( "修改/檢視" );
		freeB = new JButton( "共用設備" );

		// new boolean[3] is all false, so none of the three columns can be edited.
		listSL = new ScrollList2( 560, 410, g_List, new int[]{300, 100, 80},
			new String[]{"場地名稱", "可容納人數", "現況"}, new String[]{"name", "user_capacity", "status"}, new boolean[3] );

		TableLayout	layout = new TableLayout( this, 600, 570, 5, 10 );
		layout.addTable( new int[]{80, 250, 130, 0}, new int[]{30, 30} );
		layout.addCell( new JLabel( "場地名稱" ), 0, 0, 1, 0 );
		layout.addCell( nameTF, 1, 0, 20, 0, 200, -1 );
		layout.addCell( searchB, 2, 0, -1, 0, 115, -1 );
		layout.addCell( addB, 3, 0, -1, 0, 115, -1 );
		layout.addCell( freeB, 2, 1, -1, 0, 115, -1 );
		layout.addCell( modifyB, 3, 1, -1, 0, 115, -1 );
		layout.addYSpace( 15 );
		layout.addTable( new int[]{0}, new int[]{455} );
		layout.addCell( listSL, 0, 0, -1, -1 );
	}

	private void setEventHandler()
	{
		searchB.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent evt ) { onSearch( evt ); }} );
		addB.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent evt ) { onAdd( evt ); }} );
		modifyB.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent evt ) { onModify( evt ); }} );
		freeB.addActionListener( new ActionListener(){ public void actionPerformed( ActionEvent evt ) { onFreeEquipment( evt ); }} );
	}

	public void onSearch( ActionEvent evt )
	{
		// It is public so VenueInfoDialog can call it with a null event; nameTF is read when the
		// call is made.
		listSL.refreshTable( Venue.search( nameTF.getText() ) );
	}

	private void onAdd( ActionEvent evt )
	{
		// -1 is the seq of a venue not yet stored: the dialog loads defaults for it and inserts on
		// save.
		new VenueInfoDialog( this, -1, false );
	}

	private void onModify( ActionEvent evt )
	{
		// Nothing opens when no row is selected. Otherwise that row's venue_seq is read from the
		// table data and opened for editing.
		int selrow = listSL.getSelectedRow();
		if( selrow != -1 )
		{
			new VenueInfoDialog( this, listSL.getTableData().getI( "venue_seq", selrow ), true );
		}
	}

	private void onFreeEquipment( ActionEvent evt )
	{
		new VenueInfoDialog( this, Venue.FREE_EQUIPMENT_SEQ, true );
	}
}
