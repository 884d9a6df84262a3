/*
 * Stores venue booking requests in venue_request and answers the lookups the booking screens need.
 * An instance holds one row, either read by key through load or filled by newFromActivity, and
 * resetForCopy clears its identity so the values can be saved again as a new row. The static
 * insert and update write the request row, then pass the equipment list to
 * VenueRequestEquipment.update on the same DBConn, so both commit together. search,
 * getOverlappedRequests and getAvailableEquipments return RecordList rows for listing, clash
 * checks and equipment picking; the last two ignore cancelled and rejected requests.
 */
package venue;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;

import system.Config;
import system.Constants;
import system.Lang;
import system.SystemCode;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class VenueRequest
{
	private int					g_Venue_request_seq = -1;
	private int					g_Venue_seq = -1;
	private String				g_Status = "";
	private int					g_Member_seq = -1;
	private Timestamp	        g_Entry_date = null;
	private int					g_Approve_user_seq = -1;
	private String				g_Approve_name = "";
	private Timestamp	        g_Approve_date = null;
	private Timestamp	        g_Start_time = null;
	private Timestamp	        g_End_time = null;
	private int					g_Member_group_seq = -1;
	private String				g_Purpose = "";			/* master_code code */
	private String				g_Remark = "";
	private int					g_User_num = 0;
	private String				g_Email_status = "";	// NA/SENT/TBS

	/**
	 * Status codes stored in venue_request.status; STATUS_MAP pairs each code with the label used
	 * by search and by the list dialog's filter.
	 */
	public static String STATUS__WA = "WA";
	public static String STATUS__AP = "AP";
	public static String STATUS__CL = "CL";
	public static String STATUS__RJ = "RJ";
	public static Object[] STATUS_MAP =
	{
		new String[]{ STATUS__WA,	Lang.set( "待批核" ) },
		new String[]{ STATUS__AP,	Lang.set( "已批核" )	},
		new String[]{ STATUS__CL,	Lang.set( "已取消" )	},
		new String[]{ STATUS__RJ,	Lang.set( "不批准" ) },
	};

	public static String EMAIL_STATUS__NA = "NA";
	public static String EMAIL_STATUS__TBS = "TBS";
	public static String EMAIL_STATUS__SENT = "SENT";
	public static Object[] EMAIL_STATUS_MAP =
	{
		new String[]{ EMAIL_STATUS__NA,		Lang.set( "無" ) },
		new String[]{ EMAIL_STATUS__TBS,	Lang.set( "待發送" )	},
		new String[]{ EMAIL_STATUS__SENT,	Lang.set( "已發送" )	},
	};

	public VenueRequest()
	{
	}

	/**
	 * Loads the row with this key; if no row exists, every field keeps its default, such as -1 or
	 * the empty string.
	 */
	public VenueRequest( int venue_request_seq )
	{
		g_Venue_request_seq = venue_request_seq;
		load( null );
	}

	public int			getVenue_request_seq()		{ return g_Venue_request_seq; }
	public int			getVenue_seq()				{ return g_Venue_seq; }
	public String		getStatus()					{ return g_Status; }
	public int			getMember_seq()				{ return g_Member_seq; }
	public Timestamp	getEntry_date()				{ return g_Entry_date; }
	public Timestamp	getStart_time()				{ return g_Start_time; }
	public Timestamp	getEnd_time()				{ return g_End_time; }
	public int			getMember_group_seq()		{ return g_Member_group_seq; }
	public String		getPurpose()				{ return g_Purpose; }
	public String		getRemark()					{ return g_Remark; }
	public int			getUser_num()				{ return g_User_num; }
	public String		getEmail_status()			{ return g_Email_status; }

	/**
	 * Clears only the key, entry date and status, so venue, times, group, purpose, remark and head
	 * count carry over into a new request.
	 */
	public void resetForCopy()
	{
		g_Venue_request_seq = -1;
		g_Entry_date = null;
		g_Status = "";
	}

	/**
	 * Fills only the booking fields; status, purpose, remark and email status keep their defaults.
	 */
	public void newFromActivity( int venue_seq, int member_seq, Timestamp start_time, Timestamp end_time, int member_group_seq, int user_num )
	{
		g_Venue_seq = venue_seq;
		g_Member_seq = member_seq;
		g_Start_time = start_time;
		g_End_time = end_time;
		g_Member_group_seq = member_group_seq;
		g_User_num = user_num;
	}

	private void load( DBConn conn )
	{
		String sql = "select * from venue_request where venue_request_seq=?";
		RecordList	list = DBUtil.run( sql, g_Venue_request_seq, conn );
		if( !list.isEmpty() )
		{
			list.setCurrentRow( 0 );
			g_Venue_seq = list.getI( "venue_seq" );
			g_Status = list.getS( "status" );
			g_Member_seq = list.getI( "member_seq" );
			g_Entry_date = list.getT( "entry_date" );
			g_Start_time = list.getT( "start_time" );
			g_End_time = list.getT( "end_time" );
			g_Member_group_seq = list.getI( "member_group_seq" );
			g_Purpose = list.getS( "purpose" );
			g_Remark = list.getS( "remark" );
			g_User_num = list.getI( "user_num" );
			g_Email_status = list.getS( "email_status" );
		}
	}

	/**
	 * Writes a new request and its equipment rows in one transaction and returns the new key, or
	 * -1 when the connection reports failure after commit.
	 */
	public static int insert( int venue_seq, String status, int member_seq, Timestamp entry_date,
		Timestamp start_time, Timestamp end_time, int member_group_seq, String purpose, String remark,
		int user_num, RecordList request_equipment )
	{
		String sql = "insert into venue_request(" +
		" venue_request_seq,venue_seq,status,member_seq,entry_date,start_time,end_time," +
		"member_group_seq,purpose,remark,user_num,email_status" +
		")values(?,?,?,?,?,?,?,?,?,?,?" + ",?)";

		DBConn	conn = new DBConn();

		// The key is taken first because the equipment rows written below need it as their parent.
		int venue_request_seq = DBUtil.getNextValueFor( "venue_request_seq", conn );
		String email_status = EMAIL_STATUS__NA;
		// Only a request saved directly as approved is queued for mail; for example, WA with email
		// enabled still stores NA.
		if( status.equals( STATUS__AP ) && Config.getS( Config.enableEmail ).equals( SystemCode.YN__Y ) )
		{
			email_status = EMAIL_STATUS__TBS;
		}
		DBUtil.run( sql, new Object[]{new Integer( venue_request_seq ), new Integer( venue_seq ), status, new Integer( member_seq ),
			entry_date, start_time, end_time,
			new Integer( member_group_seq ), purpose, remark, new Integer( user_num ), email_status}, conn );
		VenueRequestEquipment.update( venue_request_seq, request_equipment, conn );
		conn.commit();
		return ( conn.isSuccessful() ? venue_request_seq : -1 );
	}

	/**
	 * Overwrites every column of an existing request, including email_status, syncs its equipment
	 * rows, and returns the key or -1 on failure.
	 */
	public static int update( int venue_request_seq, int venue_seq, String status, int member_seq, Timestamp entry_date,
		Timestamp start_time, Timestamp end_time, int member_group_seq, String purpose, String remark, int user_num,
		RecordList request_equipment )
	{
		String sql = "update venue_request set venue_seq=?,status=?,member_seq=?,entry_date=?,start_time=?,end_time=?," +
		"member_group_seq=?,purpose=?,remark=?,user_num=?,email_status=? where venue_request_seq=?";


		// Approved, rejected and cancelled all queue a mail here, so each save in one of those
		// states with email enabled stores TBS again, even over SENT.
		String email_status = EMAIL_STATUS__NA;
		if( ( status.equals( STATUS__AP ) || status.equals( STATUS__RJ ) || status.equals( STATUS__CL ) )
		&& Config.getS( Config.enableEmail ).equals( SystemCode.YN__Y ) )
		{
			email_status = EMAIL_STATUS__TBS;
		}

		DBConn	conn = new DBConn();
		DBUtil.run( sql, new Object[]{new Integer( venue_seq ),	status,
			new Integer( member_seq ), entry_date, start_time, end_time,
			new Integer( member_group_seq ), purpose, remark, new Integer( user_num ), email_status, new Integer( venue_request_seq )}, conn );
		VenueRequestEquipment.update( venue_request_seq, request_equipment, conn );
		conn.commit();
		return ( conn.isSuccessful() ? venue_request_seq : -1 );
	}

	// the web tool's cancel of a member's request
	public static void cancel( int venue_request_seq )
	{
		// Changes only the status; email_status and equipment rows are left as they are.
		DBUtil.run( "update venue_request set status=? where venue_request_seq=?", new Object[]{STATUS__CL, new Integer( venue_request_seq )} );
	}

	/**
	 * Joins requests to venue, group, member and purpose names, newest start first, capped by
	 * Constants.LIST_LIMIT; the SQLWhereClause conditions are appended after the joins.
	 */
	public static RecordList search( int venue_seq, String status, Timestamp start_date, Timestamp end_date )
	{
		SQLWhereClause clause = new SQLWhereClause( "and",
		new String[]
		{
			"vr.venue_seq=?",
			"vr.status=?",
			"vr.start_time>=?",
			"vr.end_time<?",
		},
		new Object[]
		{
			new Integer( venue_seq ),
			status,
			start_date,
			TimeUtil.adjustDate( end_date, +1 ),
		} );

		// start_time is selected twice: as date it keeps the timestamp, while start_time and
		// end_time are turned into time strings below.
		String sql = "select vr.venue_request_seq,vr.start_time as date,vr.start_time,vr.end_time,vr.user_num,vn.name as venue_name,mg.name as member_group_name," +
        "mc.name as purpose,mm.name_chi as member_name,vr.status from venue_request vr,venue vn,member mm,member_group mg,master_code mc " +
		"where vr.venue_seq=vn.venue_seq and vr.member_group_seq=mg.member_group_seq and vr.member_seq=mm.member_seq and" +
		" vr.purpose=mc.code" + clause.getConds() +
		" order by vr.start_time desc,vn.name" +
		Constants.LIST_LIMIT;
		RecordList list = DBUtil.run( sql, clause.getPrepValues() );

		// Rows are rewritten in place, so callers get the STATUS_MAP label in status, not the
		// code.
		for( int i = 0; i < list.size(); i++ )
		{
			list.setCurrentRow( i );
			list.setS( "status", Tools.getStatusName( STATUS_MAP, list.getS( "status" ) ) );
			list.setS( "start_time", TimeUtil.getStringByTime( list.getT( "start_time" ) ) );
			list.setS( "end_time", TimeUtil.getStringByTime( list.getT( "end_time" ) ) );
		}
		return list;
	}

	// other active requests of the venue whose time overlaps the given range
	public static RecordList getOverlappedRequests( int venue_request_seq, int venue_seq, Timestamp start_time, Timestamp end_time )
	{
		// Ranges clash when the other start lies in [start,end), its end lies in (start,end], or
		// it spans the whole range. Example for 10:00–12:00: 11:00–13:00 matches the first test,
		// while 09:00–10:00 matches none, so back-to-back bookings pass. Excluding the request's
		// own key keeps an edit from clashing with itself.
		String sql = "select mc.name as purpose,vnr.start_time as start_time,vnr.end_time as end_time from venue_request vnr,master_code mc" +
			" where vnr.venue_request_seq<>?" +
			" and vnr.venue_seq=?" +
			" and vnr.PURPOSE=mc.code" +
			" and vnr.status<>'" + STATUS__CL + "'" +
			" and vnr.status<>'" + STATUS__RJ + "'" +
			" and(" +
			"  (?<=vnr.start_time and vnr.start_time<?)" +
			"  or" +
			"  (?<vnr.end_time and vnr.end_time<=?)" +
			"  or" +
			"  (vnr.start_time<=? and ?<=vnr.end_time)" +
			" )";


		return DBUtil.run( sql, new Object[]
		{
			new Integer( venue_request_seq ), new Integer( venue_seq ),
			start_time, end_time, start_time, end_time, start_time, end_time
		} );
	}

	/**
	 * Returns the venue's own active equipment plus shared equipment, whose venue_seq equals
	 * Venue.FREE_EQUIPMENT_SEQ, with qty reduced by what other overlapping, non-cancelled,
	 * non-rejected requests hold.
	 */
	public static RecordList getAvailableEquipments( int venue_seq, int venue_request_seq, Timestamp start_time, Timestamp end_time )
	{
		// The used subquery sums only shared items, so own items show full qty through coalesce to
		// 0. Example: a shared item with qty 10 and overlapping holds of 3 and 4 shows 3.
		String sql = "select venue_equipment_seq,venue_seq,name,desc,qty-coalesce(used.qty,0) as qty,unit from venue_equipment vne left join " +
			"(select\t vnre.venue_equipment_seq" +
			"\t,sum(vnre.qty) as qty" +
			"\t from" +
			"\t venue_request vnr" +
			"\t,venue_request_equipment vnre" +
			"\t,venue_equipment vne" +
			"\t where   vnr.venue_request_seq<>?" +
			"\t and vnre.venue_equipment_seq=vne.venue_equipment_seq" +
			"\t and vne.venue_seq=" + Venue.FREE_EQUIPMENT_SEQ +
			"\t and vnr.venue_request_seq=vnre.venue_request_seq" +
			"   and vnr.status<>'" + STATUS__CL + "'" +
			"   and vnr.status<>'" + STATUS__RJ + "'" +
			"   and(" +
			"    (?<=vnr.start_time and vnr.start_time<?)" +
			"    or" +
			"    (?<vnr.end_time and vnr.end_time<=?)" +
			"    or" +
			"    (vnr.start_time<=? and ?<=vnr.end_time)" +
			"   )" +
			" group by vnre.venue_equipment_seq" +
			" ) as used on vne.venue_equipment_seq=used.venue_equipment_seq" +
			" where" +
			" (vne.venue_seq=? or vne.venue_seq=" + Venue.FREE_EQUIPMENT_SEQ + ")" +
			" and vne.status='" + SystemCode.STATUS__A + "'" +
			" order by vne.venue_seq,vne.desc,vne.name";
		// Binds the excluded key first, then three start/end pairs for the overlap tests, then the
		// venue for the outer filter.
		RecordList list = DBUtil.run( sql, new Object[]{venue_request_seq, start_time, end_time, start_time, end_time, start_time, end_time, new Integer( venue_seq )} );
		for( int i = 0; i < list.size(); i++ )
		{
			list.setCurrentRow( i );
			// Shared items get a suffix on their name so they can be told apart from the venue's
			// own.
			if( list.getI( VenueEquipment.VENUE_SEQ ) == Venue.FREE_EQUIPMENT_SEQ )
			{
				list.setS( VenueEquipment.NAME, list.getS( VenueEquipment.NAME ) + Lang.set( "(共用設備)" ) );
			}
		}
		return list;
	}

}
