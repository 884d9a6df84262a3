/*
 * Swing dialog listing venue requests, with filters for date range, venue and status, and buttons
 * that open VenueRequestInfoDialog. The list is filled once by the field initializer calling
 * VenueRequest.search with no filters, then again on each search click. Add, modify and copy each
 * open the info dialog with a key and a flag, and none of them refreshes the list itself.
 */
package venue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import system.User;

import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList2;
import ui.TableLayout;

import util.ArrayUtil;
import util.RecordList;
import util.Tools;

public class VenueRequestListDialog extends DataDialog
{
	private JButton				searchB;
	private JButton				modifyB;
	private JButton				addB;
	private JButton			    copyB;
	private ComboBoxNV			venueNameNV;
	private ComboBoxCN			requestStatusCN;
	private DateTextField		start_dateDT;
	private DateTextField	 	end_dateDT;
	private ScrollList2			listSL;
	/**
	 * Runs before the constructor body, so the table already has rows when setLayout builds it.
	 */
	private RecordList			g_List = VenueRequest.search( -1, "", null, null );

	public VenueRequestListDialog( JFrame frame )
	{
		super( frame, "場地申請列表", false );
		setLayout();
		setEventHandler();
		setVisible( true );
	}

	private void setLayout()
	{
		venueNameNV = new ComboBoxNV( Venue.getVenueNames(), "name", "venue_seq", -1 );
		requestStatusCN = getStatus();
		start_dateDT = new DateTextField();
		end_dateDT = new DateTextField();
		searchB = new JButton( "搜尋" );
		modifyB = new JButton( "修改/檢視" );
		addB = new JButton( "新增" );
		copyB = new JButton( "複製" );

		// Adding and copying need venueRequestModify; opening an existing request needs only
		// venueRequestRead.
		addB.setEnabled( User.hasPrivilege( "venueRequestModify" ) );
		modifyB.setEnabled( User.hasPrivilege( "venueRequestRead" ) );
		copyB.setEnabled( User.hasPrivilege( "venueRequestModify" ) );

		// Widths, headers and keys are parallel arrays of nine entries; the keys match columns
		// selected by VenueRequest.search, and the boolean array holds nine false flags.
		listSL = new ScrollList2( 560, 410, g_List, new int[]{80, 45, 45, 80, 90, 30, 65, 60, 45},
			new String[]{"使用日期", "開始", "結束", "場地", "使用群組", "人數", "用途", "申請人", "現況"}, new String[]{"date", "start_time", "end_time", "venue_name", "member_group_name", "user_num", "purpose", "member_name", "status"}, new boolean[9] );
		// date carries the full start timestamp, while start_time and end_time already hold
		// formatted times from search.
		listSL.setDateTextFieldColumn( "date" );

		TableLayout	layout = new TableLayout( this, 600, 570, 5, 10 );
		layout.addTable( new int[]{80, 250, 130, 0}, new int[]{30, 30, 30} );
		layout.addCell( new JLabel( "使用日期" ), 0, 0, 1, 0 );
		layout.addCell( start_dateDT, 1, 0, 20, 0 );
		layout.addCell( new JLabel( "至" ), 1, 0, 115, 0 );
		layout.addCell( end_dateDT, 1, 0, 140, 0 );
		layout.addCell( searchB, 2, 0, -1, 0, 115, -1 );
		layout.addCell( addB, 3, 0, -1, 0, 115, -1 );
		layout.addCell( new JLabel( "場地" ), 0, 1, 1, 0 );
		layout.addCell( venueNameNV, 1, 1, 20, 0 );
		layout.addCell( modifyB, 3, 1, -1, 0, 115, -1 );
		layout.addCell( new JLabel( "現況" ), 0, 2, 1, 0 );
		layout.addCell( requestStatusCN, 1, 2, 20, 0 );
		layout.addCell( copyB, 3, 2, -1, 0, 115, -1 );
		layout.addYSpace( 15 );
		layout.addTable( new int[]{0}, new int[]{425} );
		layout.addCell( listSL, 0, 0, -1, -1 );
	}

	private ComboBoxCN getStatus()
	{
		// Items follow the order WA, AP, CL, RJ, with labels from STATUS_MAP; the nil item is
		// enabled below.
		String[][] status =
		{
			Tools.getStatusItem( VenueRequest.STATUS_MAP, VenueRequest.STATUS__WA ),
			Tools.getStatusItem( VenueRequest.STATUS_MAP, VenueRequest.STATUS__AP ),
			Tools.getStatusItem( VenueRequest.STATUS_MAP, VenueRequest.STATUS__CL ),
			Tools.getStatusItem( VenueRequest.STATUS_MAP, VenueRequest.STATUS__RJ ),
		};
		ComboBoxCN combo = new ComboBoxCN( ComboBoxCN.buildItemsByArray( status ), "" );
		combo.hasNilItem( true );
		return combo;
	}

	private void setEventHandler()
	{
		searchB.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt ) { onSearch( evt ); }
		}
		);

		modifyB.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt ) { onModify( evt ); }
		}
		);

		addB.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt ) { onAdd( evt ); }
		}
		);

		copyB.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent evt ) { onCopy( evt ); }
		}
		);
	}


	public void onSearch( ActionEvent evt )
	{
		int venue_seq = venueNameNV.getSelectedIntValue();
		// The selections pass straight to search, including the venue combo's -1 default given in
		// setLayout.
		String status = requestStatusCN.getSelectedCode();

		RecordList r = VenueRequest.search( venue_seq, status, start_dateDT.getDate(), end_dateDT.getDate() );
		listSL.refreshTable( r );
	}

	private void onModify( ActionEvent evt )
	{
		int selrow = listSL.getSelectedRow();
		// With no selected row nothing happens; otherwise the key is read from the table data and
		// the info dialog opens with flag true.
		if( selrow != -1 )
		{
			int venue_request_seq = ArrayUtil.getInt( "VENUE_REQUEST_SEQ", selrow, listSL.getTableData() );
			new VenueRequestInfoDialog( this, venue_request_seq, true );
		}
	}

	public void onAdd( ActionEvent evt )
	{
		// Key -1 with flag false opens the info dialog with no existing request.
		new VenueRequestInfoDialog( this, -1, false );
	}

	public void onCopy( ActionEvent evt )
	{
		int selrow = listSL.getSelectedRow();
		if( selrow != -1 )
		{
			// Same as modify except that the flag is false, so the chosen request is handed over
			// with the flag that add uses.
			int venue_request_seq = ArrayUtil.getInt( "VENUE_REQUEST_SEQ", selrow, listSL.getTableData() );
			new VenueRequestInfoDialog( this, venue_request_seq, false );
		}
	}
}
