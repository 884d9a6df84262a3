/*
 * Loads one venue row into fields, and writes venues together with their equipment. insert and
 * update each open their own DBConn, write the venue row, hand the same connection to
 * VenueEquipment.update, then commit. They return the seq, or -1 when the connection reports
 * failure. search lists venues by name with status codes replaced by display text, and
 * getVenueNames lists only STATUS__A venues.
 */
package venue;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import system.Constants;
import system.SystemCode;

import util.RecordList;
import util.Tools;

/**
 * One venue row in venue. Its equipment rows are written through VenueEquipment on the same
 * connection.
 */
public class Venue
{
	private int					g_Venue_seq = -1;
	private String				g_Name = "";
	private String				g_Status = "";
	private int					g_User_capacity = 0;
	private int					g_Request_before = 0;
	private String				g_Has_floor_plan = "";

	/**
	 * venue_seq under which the shared equipment (共用設備) is kept; no venue row has it.
	 */
	public static int FREE_EQUIPMENT_SEQ = 0;

	/**
	 * When no row has this seq, as for -1 or FREE_EQUIPMENT_SEQ, the seq is kept as given and the
	 * other fields keep their defaults of empty strings and zeros.
	 */
	public Venue( int venue_seq )
	{
		g_Venue_seq = venue_seq;
		String sql = "select * from venue where venue_seq=?";
		RecordList list = DBUtil.run( sql, venue_seq );
		if( !list.isEmpty() )
		{
			list.setCurrentRow( 0 );
			g_Name = list.getS( "name" );
			g_Status = list.getS( "status" );
			g_User_capacity = list.getI( "user_capacity" );
			g_Request_before = list.getI( "request_before" );
			g_Has_floor_plan = list.getS( "has_floor_plan" );
		}
	}

	public int			getVenue_seq()				{ return g_Venue_seq; }
	public String		getName()					{ return g_Name; }
	public String		getStatus()					{ return g_Status; }
	public int			getUser_capacity()			{ return g_User_capacity; }
	public int			getRequest_before()			{ return g_Request_before; }
	public String		getHas_floor_plan()			{ return g_Has_floor_plan; }

	public static int insert( String name, String status, int user_capacity, int request_before, String has_floor_plan, RecordList equipments )
	{
		String sql = "insert into venue(venue_seq,name,status,user_capacity,request_before,has_floor_plan)values(?,?,?,?,?,?)";
		DBConn conn = new DBConn();
		// The seq is drawn on the same connection before the insert because the equipment rows are
		// written under it.
		int venue_seq = DBUtil.getNextValueFor( "venue_seq", conn );
		DBUtil.run( sql, new Object[]{new Integer( venue_seq ), name, status, new Integer( user_capacity ), new Integer( request_before ), has_floor_plan}, conn );
		VenueEquipment.update( venue_seq, equipments, conn );
		// The commit follows the equipment writes, so the venue row and its equipment rows are
		// committed in one step on this connection.
		conn.commit();
		return ( conn.isSuccessful() ? venue_seq : -1 );
	}

	/**
	 * For FREE_EQUIPMENT_SEQ no venue row matches, so only the shared equipment is written.
	 */
	public static int update( int venue_seq, String name, String status, int user_capacity, int request_before, String has_floor_plan, RecordList equipments )
	{
		String sql = "update venue set name=?,status=?,user_capacity=?,request_before=?,has_floor_plan=? where venue_seq=?";
		DBConn conn = new DBConn();
		DBUtil.run( sql, new Object[]{name, status, new Integer( user_capacity ), new Integer( request_before ), has_floor_plan, new Integer( venue_seq )}, conn );
		VenueEquipment.update( venue_seq, equipments, conn );
		conn.commit();
		return ( conn.isSuccessful() ? venue_seq : -1 );
	}

	public static RecordList search( String name )
	{
		// Both sides are lowered, so the match ignores case. Constants.LIST_LIMIT is appended as
		// SQL text after the order by.
		SQLWhereClause clause = new SQLWhereClause( "where", new String[]{"lower(name) like lower(?)"}, new Object[]{Tools.pad( name )} );
		String sql = "select venue_seq,name,user_capacity,status from venue" + clause.getConds() + " order by name" + Constants.LIST_LIMIT;
		RecordList list = DBUtil.run( sql, clause.getPrepValues() );
		for( int i = 0; i < list.size(); i++ )
		{
			list.setCurrentRow( i );
			// The stored status code in each row is overwritten with SystemCode.getStatus's text
			// for it, so callers get the text and not the code.
			list.setS( "status", SystemCode.getStatus( list.getS( "status" ) ) );
		}
		return list;
	}

	/**
	 * Active venues by name, for the venue choices.
	 */
	public static RecordList getVenueNames()
	{
		String sql = "select venue_seq,name from venue where status=? order by name";
		return DBUtil.run( sql, SystemCode.STATUS__A );
	}
}
