package venue;

import database.DBConn;
import database.DBUtil;

import util.RecordList;
import util.RecordListSet;

/**
 * The equipment rows of one venue (or of FREE_EQUIPMENT_SEQ for shared equipment), keyed by
 * venue_equipment_seq. A row is taken out of use by its status, not deleted.
 */
public class VenueEquipment
{
	private RecordList	g_Items = null;
	public static String VENUE_EQUIPMENT_SEQ = "venue_equipment_seq";
	public static String VENUE_SEQ = "venue_seq";
	public static String NAME = "name";
	public static String DESC = "desc";
	public static String QTY = "qty";
	public static String UNIT = "unit";
	public static String STATUS = "status";

	public VenueEquipment( int venue_seq )
	{
		String sql = "select * from venue_equipment where venue_seq=? order by venue_equipment_seq";
		g_Items = DBUtil.run( sql, venue_seq );
	}

	public RecordList getItems()
	{
		return g_Items;
	}

	/**
	 * Overwrites the stored rows found in items and inserts the new ones, on the caller's
	 * connection.
	 */
	public static void update( int venue_seq, RecordList items, DBConn conn )
	{
		RecordList old_items = DBUtil.run( "select * from venue_equipment where venue_seq=?", venue_seq, conn );
		RecordListSet set = new RecordListSet( old_items, items, new String[]{VENUE_EQUIPMENT_SEQ} );

		RecordList rows = set.getIntersectOfRight();
		for( int i = 0; i < rows.size(); i++ )
		{
			rows.setCurrentRow( i );
			String sql = "update venue_equipment set name=?,desc=?,qty=?,unit=?,status=? where venue_equipment_seq=?";
			DBUtil.run( sql, new Object[]{rows.getS( NAME ), rows.getS( DESC ), rows.getBigDecimal( QTY ), rows.getS( UNIT ), rows.getS( STATUS ), rows.getInteger( VENUE_EQUIPMENT_SEQ )}, conn );
		}
		rows = set.getRightOnly();
		for( int i = 0; i < rows.size(); i++ )
		{
			rows.setCurrentRow( i );
			String sql = "insert into venue_equipment(venue_equipment_seq,venue_seq,name,desc,qty,unit,status)values(?,?,?,?,?,?,?)";
			DBUtil.run( sql, new Object[]{new Integer( DBUtil.getNextValueFor( VENUE_EQUIPMENT_SEQ, conn ) ), new Integer( venue_seq ),
				rows.getS( NAME ), rows.getS( DESC ), rows.getBigDecimal( QTY ), rows.getS( UNIT ), rows.getS( STATUS )}, conn );
		}
	}
}
