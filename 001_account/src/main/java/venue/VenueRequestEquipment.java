/*
 * Keeps a request's equipment lines in venue_request_equipment in step with a list from the
 * caller. update reads the stored rows, compares them with the given list by
 * venue_request_equipment_seq, then deletes, rewrites and inserts on the caller's DBConn without
 * committing. The constructor instead reads the lines on its own connection.
 */
package venue;

import database.DBConn;
import database.DBUtil;

import util.RecordList;
import util.RecordListSet;

public class VenueRequestEquipment
{
	private int			g_Venue_request_seq = -1;
	private RecordList	g_Items = null;
	public static String VENUE_REQUEST_EQUIPMENT_SEQ = "venue_request_equipment_seq";
	public static String VENUE_REQUEST_SEQ = "venue_request_seq";
	public static String VENUE_EQUIPMENT_SEQ = "venue_equipment_seq";
	public static String QTY = "qty";

	public VenueRequestEquipment( int venue_request_seq )
	{
		g_Venue_request_seq = venue_request_seq;
		DBConn	conn = new DBConn();
		g_Items = load( g_Venue_request_seq, conn );
		conn.commit();
	}

	public RecordList getItems()
	{
		return g_Items;
	}

	private static RecordList load( int venue_request_seq, DBConn conn )
	{
		String sql = "select vnre.*,vne.qty as max_qty,vne.name,vne.unit from venue_request_equipment vnre,venue_equipment vne where " +
			"vne.venue_equipment_seq=vnre.venue_equipment_seq and vnre.venue_request_seq=? order by venue_request_equipment_seq";
		return DBUtil.run( sql, venue_request_seq, conn );
	}

	public static void update( int venue_request_seq, RecordList items, DBConn conn )
	{
		RecordList old_items = load( venue_request_seq, conn );
		// Stored rows are the left side and the given items the right: left-only rows are deleted,
		// rows in both are rewritten from the given values, and right-only rows are inserted.
		RecordListSet set = new RecordListSet( old_items, items, new String[]{VENUE_REQUEST_EQUIPMENT_SEQ} );

		RecordList rows = set.getLeftOnly();
		for( int i = 0; i < rows.size(); i++ )
		{
			int seq = rows.getI( VENUE_REQUEST_EQUIPMENT_SEQ, i );
			delete( seq, conn );
		}
		rows = set.getIntersectOfRight();
		for( int i = 0; i < rows.size(); i++ )
		{
			update( rows, i, conn );
		}
		rows = set.getRightOnly();
		for( int i = 0; i < rows.size(); i++ )
		{
			insert( rows, venue_request_seq, i, conn );
		}
	}

	private static void insert( RecordList items, int venue_request_seq, int i, DBConn conn )
	{
		String sql = "insert into venue_request_equipment(" +
		" venue_request_equipment_seq,venue_request_seq,venue_equipment_seq,qty)values(?,?,?,?)";

		items.setCurrentRow( i );
		Object[] pvs =
		{
			DBUtil.getNextValueFor( VENUE_REQUEST_EQUIPMENT_SEQ, conn ), new Integer( venue_request_seq )
			, items.getI( VENUE_EQUIPMENT_SEQ ), items.getBigDecimal( QTY )
		};
		DBUtil.run( sql, pvs, conn );
	}

	private static void update( RecordList items, int i, DBConn conn )
	{
		// Both the equipment and the quantity may change; the line key picks the row.
		String sql = "update venue_request_equipment set venue_equipment_seq=?,qty=? " +
			"where venue_request_equipment_seq=?";

		items.setCurrentRow( i );
		Object[] pvs =
		{
			items.getInteger( VENUE_EQUIPMENT_SEQ ), items.getBigDecimal( QTY ), items.getInteger( VENUE_REQUEST_EQUIPMENT_SEQ )
		};
		DBUtil.run( sql, pvs, conn );
	}

	private static void delete( int seq, DBConn conn )
	{
		String sql = "delete from venue_request_equipment where venue_request_equipment_seq=?";
		DBUtil.run( sql, seq, conn );
	}
}
