/*
 * Keeps per-month account totals in the ac_balance table, one row per month sequence and account.
 * update rebuilds a month by deleting its rows and re-inserting ledger sums with zero adjustments,
 * so updateAdjust or unadjust must run after it or their values are lost. The report queries sum
 * these rows across months by joining ac_month and ac_master. An instance built from a month
 * sequence loads one row of that month into its fields.
 */
package account;

import database.DBConn;
import database.DBUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import util.ArrayUtil;
import util.TimeUtil;

public class AccountBalance {

	/**
	 * All fields start at -1 and keep it with the no-argument constructor or when load finds no
	 * row, so -1 marks missing data.
	 */
	private int     g_Ac_month_seq=-1   ;
	private int     g_Ac_seq      =-1   ;
	private double  g_Debit       =-1   ;
	private double  g_Credit      =-1   ;
	private double  g_Adj_debit   =-1   ;//調整借方金額(+)
	private double  g_Adj_credit  =-1   ;//調整貸方金額(-)

	//Constructor
	public AccountBalance(){
	}
	public AccountBalance(int ac_month_seq){
		g_Ac_month_seq      =ac_month_seq;
		load();
	}

	//Get methods
	public int     getAc_month_seq()    { return g_Ac_month_seq;}
	public int     getAc_seq()          { return g_Ac_seq      ;}
	public double  getDebit()           { return g_Debit       ;}
	public double  getCredit()          { return g_Credit      ;}
	public double  getAdj_debit()       { return g_Adj_debit   ;}
	public double  getAdj_credit()      { return g_Adj_credit  ;}

	//DB methods
	private void load(){
		String sql;
		ArrayList v;

		sql="select AC_SEQ,DEBIT,CREDIT,ADJ_DEBIT,ADJ_CREDIT from ac_balance where AC_MONTH_SEQ=?";
		v=DBUtil.select(new String[]{"AC_SEQ","DEBIT","CREDIT","ADJ_DEBIT","ADJ_CREDIT"},
						new int   []{Types.INTEGER,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE},
						new Object[]{new Integer(g_Ac_month_seq)},new int[]{Types.INTEGER},sql);
		// The query can match several accounts of the month; only the first returned row (index 0)
		// is copied into the fields.
		if(!v.isEmpty()){
			g_Ac_seq      =ArrayUtil.getInt("AC_SEQ",0,v);
			g_Debit       =ArrayUtil.getDouble("DEBIT",0,v);
			g_Credit      =ArrayUtil.getDouble("CREDIT",0,v);
			g_Adj_debit   =ArrayUtil.getDouble("ADJ_DEBIT",0,v);
			g_Adj_credit  =ArrayUtil.getDouble("ADJ_CREDIT",0,v);
		}
	}
	private static void insert(int ac_month_seq,int ac_seq,double debit,double credit,double adj_debit,double adj_credit,DBConn conn){
		String sql;

		sql = "insert into ac_balance( AC_MONTH_SEQ,AC_SEQ,DEBIT,CREDIT,ADJ_DEBIT,ADJ_CREDIT)values(?,?,?,?,?,?)";
		DBUtil.run(sql,new Object[]{new Integer(ac_month_seq),new Integer(ac_seq),new BigDecimal(debit),new BigDecimal(credit),new BigDecimal(adj_debit),new BigDecimal(adj_credit)},conn);
	}

	public static void updateAdjust(int ac_month_seq,int ac_seq,double adj_debit,double adj_credit,DBConn conn){
		String sql;

		sql = "update ac_balance set ADJ_DEBIT=?,ADJ_CREDIT=? where AC_MONTH_SEQ=? and AC_SEQ=?";
		DBUtil.update(new Object[]{new BigDecimal(adj_debit),new BigDecimal(adj_credit),new Integer(ac_month_seq),new Integer(ac_seq)},
					  new int[]   {Types.DOUBLE             ,Types.DOUBLE             ,Types.INTEGER            ,Types.INTEGER         },
					  sql,conn);
	}
	public static void unadjust(int ac_month_seq,DBConn conn){
		String sql;

		sql = "update ac_balance set adj_debit=0,adj_credit=0 where ac_month_seq=?";
		DBUtil.update(new Object[]{new Integer(ac_month_seq)},new int[]{Types.INTEGER},sql,conn);
	}
	public static void update(int ac_month_seq,Timestamp start_date,Timestamp end_date,DBConn conn){
		ArrayList v;

		// Deleting first keeps a rerun from duplicating rows; each account from getItems then gets
		// a fresh row with adjustments reset to 0.
		delete(ac_month_seq,conn);

		v=getItems(start_date,end_date,conn);
		for(int i=0;i<v.size();i++){
			insert(ac_month_seq,ArrayUtil.getInt("AC_SEQ",i,v),ArrayUtil.getDouble("DEBIT",i,v),ArrayUtil.getDouble("CREDIT",i,v),0,0,conn);
		}
	}

	private static void delete(int ac_month_seq,DBConn conn){
		String sql;

		sql = "delete from ac_balance where AC_MONTH_SEQ=?";
		DBUtil.update(new Object[]{new Integer(ac_month_seq)},new int[]{Types.INTEGER},sql,conn);
	}
	private static ArrayList getItems(Timestamp start_date,Timestamp end_date,DBConn conn){
		String sql;

		// IS_PARENT='N' sits in the LEFT JOIN condition, not a WHERE clause, so every ac_master
		// row is returned and parent accounts or accounts without ledger entries get DEBIT and
		// CREDIT of 0 through coalesce.
		sql = "select am.AC_SEQ as AC_SEQ"+
			  ",coalesce(alv.DEBIT,0) as DEBIT"+
			  ",coalesce(alv.CREDIT,0) as CREDIT"+
			  " from "+
			  " ac_master am left join "+
			  "(select  AC_SEQ "+
			  ",sum(DEBIT) as DEBIT "+
			  ",sum(CREDIT) as CREDIT "+
			  " from ac_ledger_vw "+
			  " where DATE>=? and DATE<? "+
			  " group by AC_SEQ ) alv on am.AC_SEQ=alv.AC_SEQ and am.IS_PARENT='N'";

		// The upper comparison is strict (DATE<?) and is made against
		// TimeUtil.adjustDate(end_date,1) rather than end_date itself.
		return DBUtil.select(new String[]{"AC_SEQ","DEBIT","CREDIT"},new int[]{Types.INTEGER,Types.DOUBLE,Types.DOUBLE},new Object[]{start_date,TimeUtil.adjustDate(end_date,1)},new int[]{Types.TIMESTAMP,Types.TIMESTAMP},sql,conn);
	}

	/**
	 * Sums stored debit and credit, without adjustments, of non-parent 'E' and 'R' accounts over
	 * months whose start_date lies between the two bounds, both inclusive.
	 */
	public static ArrayList getProfitAndLossBalances(Timestamp start_date1,Timestamp start_date2,DBConn conn){
		String sql;

		sql = "select  ab.ac_seq as ac_seq"+
			  ",sum(ab.debit) as debit"+
			  ",sum(ab.credit) as credit"+
			  " from ac_balance ab,ac_month ap,ac_master am"+
			  " where ap.ac_month_seq=ab.ac_month_seq"+
			  " and ab.ac_seq=am.ac_seq"+
			  " and am.type in ('E','R')"+//損益
			  " and am.is_parent='N'"+//非總帳類(餘額無意義)
			  " and ap.start_date>=?"+
			  " and ap.start_date<=?"+
			  " group by ab.ac_seq";
		return DBUtil.select(new String[]{"AC_SEQ","DEBIT","CREDIT"},new int[]{Types.INTEGER,Types.DOUBLE,Types.DOUBLE},new Object[]{start_date1,start_date2},new int[]{Types.TIMESTAMP,Types.TIMESTAMP},sql,conn);
	}
	public static ArrayList getBfBalances(Timestamp end_date,ArrayList ac_seqs){
		String sql;

		// Each account's brought-forward balance is debit+adj_debit-credit-adj_credit summed over
		// months ending on or before end_date; e.g. 100+10-30-5 gives 75.
		sql = "select acb.ac_seq as ac_seq,sum(acb.debit+acb.adj_debit-acb.credit-acb.adj_credit) as balance from ac_balance acb,ac_month acm where acb.ac_month_seq=acm.ac_month_seq and acm.end_date<=? and acb.ac_seq in"+DBUtil.getSQLInValues(ac_seqs)+" group by acb.ac_seq";
		return DBUtil.select(new String[]{"AC_SEQ","BALANCE"},new int[]{Types.INTEGER,Types.DOUBLE},new Object[]{end_date},new int[]{Types.TIMESTAMP},sql);
	}
	public static ArrayList getPeriodBalances(Timestamp start_end_date,Timestamp end_end_date,ArrayList ac_seqs){
		String sql;

		// Ignores adjustments and counts only months whose end_date lies between the bounds
		// inclusive; grouping also by am.id allows ordering by account id.
		sql = "select acb.ac_seq,sum(acb.debit-acb.credit) as balance from ac_balance acb,ac_month acm,ac_master am where acb.ac_seq=am.ac_seq and acb.ac_month_seq=acm.ac_month_seq and acm.end_date>=? and acm.end_date<=? and acb.ac_seq in"+DBUtil.getSQLInValues(ac_seqs)+" group by acb.ac_seq,am.id"+" order by am.id";
		return DBUtil.run(sql,new Object[]{start_end_date,end_end_date});
	}
}
