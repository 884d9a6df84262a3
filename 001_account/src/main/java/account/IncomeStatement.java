/*
 * Builds a profit-and-loss spreadsheet for a range of accounting months, doing all of its work in
 * the constructor. It loads every account and two balance lists keyed by AC_SEQ: one brought
 * forward to before the period and one for the period. It prints the revenue ("R") accounts and
 * then the expense ("E") accounts as indented trees, with their totals, and ends with a net line.
 * The field g_Row is a row cursor shared by every print step, so the steps must run in the order
 * written.
 */
package account;

import java.math.BigDecimal;
import java.util.ArrayList;

import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Config;
import system.Lang;

import util.Arith;
import util.ArrayListCreator;
import util.ArrayListSet;
import util.ArrayUtil;
import util.TimeUtil;

public class IncomeStatement {

	private ArrayList g_Accounts = null;  // 帳戶 ArrayList
	private ExcelPrintout g_Printout = null;
	/**
	 * Rows with AC_SEQ and BALANCE columns, looked up per leaf account in printGroupAccounts and
	 * summed per type in getBalanceSum.
	 */
	private ArrayList g_Bf_balances = null;
	private ArrayList g_Period_balances = null;
	private boolean g_Show_group_total = false;
	private boolean g_Show_zero_ac = false;
	
	/**
	 * Current sheet row. It is advanced before each write and stepped back when an account row is
	 * suppressed.
	 */
	private int g_Row = 0;
	
	private final static String INDENT = "  ";
	
	/**  
	 * 列印時使用時期的收支報表.
	 * @param start_acm_seq
	 * @param end_acm_seq
	 * @param show_group_total
	 * @param show_zero_ac
	 */
	public IncomeStatement(int start_acm_seq, int end_acm_seq, boolean show_group_total, boolean show_zero_ac) {
		g_Show_group_total = show_group_total;
		g_Show_zero_ac = show_zero_ac;
		AccountMonth start_month = new AccountMonth(start_acm_seq);
		AccountMonth end_month = new AccountMonth(end_acm_seq);
		g_Accounts = Account.getAllAccounts();  		// 所有類別的帳戶
		ArrayList ac_seqs = ArrayUtil.getCol(g_Accounts, "AC_SEQ");
		// Brought-forward balances are taken up to the day before the start month begins, which
		// keeps them separate from the period column.
		g_Bf_balances = AccountBalance.getBfBalances(TimeUtil.adjustDate(start_month.getStart_date(), -1), ac_seqs);
	    g_Period_balances = AccountBalance.getPeriodBalances(start_month.getEnd_date(), end_month.getEnd_date(), ac_seqs); // 本期餘額
        // One wide column for indented account names, then three amount columns: brought forward,
        // period, cumulative.
        g_Printout = new ExcelPrintout(ExcelFormat.PA4, new int[]{90, 30, 30, 30});
       	g_Printout.addHeader(Config.getS(Config.companyName), Lang.set("損益表"), new String[]{Lang.set("時期: ") + TimeUtil.getStringByDate(start_month.getStart_date()) + " - " + TimeUtil.getStringByDate(end_month.getEnd_date())});
        g_Row = g_Printout.getRowNumAfterHeader();
        g_Printout.addCell(0, g_Row, Lang.set("帳戶"), g_Printout.TL);
        g_Printout.addCell(1, g_Row, Lang.set("承上結餘(") + Config.getS(Config.currencyCode) + ")", g_Printout.TR);
        g_Printout.addCell(2, g_Row, Lang.set("本期結餘(") + Config.getS(Config.currencyCode) + ")", g_Printout.TR);
        g_Printout.addCell(3, g_Row, Lang.set("累積結餘(") + Config.getS(Config.currencyCode) + ")", g_Printout.TR);
		// Revenue type accounts
		String r_type = "R";		
		ArrayList r_type_acs = ArrayUtil.getGroupItems(g_Accounts, "TYPE", r_type);
		printTypeAccounts(getSign(r_type), r_type_acs);
		// Type totals come straight from the balance lists, not from the printed rows, so hiding
		// zero accounts or group totals never changes them.
		double r_bf_bal = getBalanceSum(getSign(r_type), r_type_acs, g_Bf_balances);
		double r_month_bal = getBalanceSum(getSign(r_type), r_type_acs, g_Period_balances);
		double r_all_bal = Arith.add(r_bf_bal, r_month_bal);
        g_Row++;
        g_Printout.addCell(0, g_Row, Lang.set("總收入:"), g_Printout.AR);
        g_Printout.addCell(1, g_Row, r_bf_bal, g_Printout.BTBD);
        g_Printout.addCell(2, g_Row, r_month_bal, g_Printout.BTBD);
        g_Printout.addCell(3, g_Row, r_all_bal, g_Printout.BTBD);
        
		// Expense type accounts
		String e_type = "E";		
		ArrayList e_type_acs = ArrayUtil.getGroupItems(g_Accounts, "TYPE", e_type);
		printTypeAccounts(getSign(e_type), e_type_acs);
		double e_bf_bal = getBalanceSum(getSign(e_type), e_type_acs, g_Bf_balances);
		double e_month_bal = getBalanceSum(getSign(e_type), e_type_acs, g_Period_balances);
		double e_all_bal = Arith.add(e_bf_bal, e_month_bal);
        g_Row++;
        g_Printout.addCell(0, g_Row, Lang.set("總支出:"), g_Printout.AR);
        g_Printout.addCell(1, g_Row, e_bf_bal, g_Printout.BTBD);
        g_Printout.addCell(2, g_Row, e_month_bal, g_Printout.BTBD);
        g_Printout.addCell(3, g_Row, e_all_bal, g_Printout.BTBD);
        
        // Leaves one blank row before the net line.
        g_Row+=2;
        g_Printout.addCell(0, g_Row, Lang.set("總損益:"), g_Printout.AR);
        // Each net cell is revenue minus expense for that column, e.g. revenue 150 and expense 60
        // give 90.
        g_Printout.addCell(1, g_Row, Arith.sub(r_bf_bal, e_bf_bal), g_Printout.BD);
        g_Printout.addCell(2, g_Row, Arith.sub(r_month_bal, e_month_bal), g_Printout.BD);
        g_Printout.addCell(3, g_Row, Arith.sub(r_all_bal, e_all_bal), g_Printout.BD);

		// Writes the sheet only after every cell has been added. Cells added after this point
		// would not appear.
		g_Printout.genPrintout();
	}

	/**
	 * 從 Root 開始輸出每一個帳戶類別的帳戶.
	 * @param sign
	 * @param type_acs
	 */
	private void printTypeAccounts(int sign, ArrayList type_acs) {
		// Only accounts whose PARENT_AC_SEQ is -1 start the tree. Deeper levels are found by
		// printGroupAccounts itself.
		ArrayList first_level_acs = ArrayUtil.getGroupItems(type_acs, "PARENT_AC_SEQ", new Integer(-1));
		g_Row++;  // Blank line
		ArrayList self_totals = getNewEmptyTotals();  // 加總承上結餘及本期結餘用
		printGroupAccounts(0, sign, first_level_acs, self_totals); // Level 0 for root
	}
	
	/**
	 * Prints one level of the account tree depth-first. Each account's raw brought-forward and
	 * period balances are added into parent_totals, a one-row list owned by the caller, so every
	 * parent ends up with the sum of its visible children.
	 */
	private void printGroupAccounts(int level, int sign, ArrayList group_acs, ArrayList parent_totals) {
		for(int i=0; i<group_acs.size(); i++) {
			int ac_seq = ArrayUtil.getInt("AC_SEQ", i, group_acs);
			String is_parent = ArrayUtil.getString("IS_PARENT", i, group_acs);
			String id = ArrayUtil.getString("ID", i, group_acs);
			String name = ArrayUtil.getString("NAME", i, group_acs);
			String id_name = getIndent(level) + id + " " + name;
	        g_Row++;
			// The row is fixed before any recursion, so a parent lands above its children even
			// though its totals are known only after they are printed.
			int row = g_Row;
			double bf_bal = 0;
			double month_bal = 0;
			if(is_parent.equals("N")) {
				// A leaf with no balance row counts as 0 rather than failing.
				int k = ArrayUtil.indexOf("AC_SEQ", new Integer(ac_seq), g_Bf_balances);
				bf_bal = (k !=-1)? ArrayUtil.getDouble("BALANCE", k, g_Bf_balances):0;
				k = ArrayUtil.indexOf("AC_SEQ", new Integer(ac_seq), g_Period_balances);
				month_bal = (k !=-1)? ArrayUtil.getDouble("BALANCE", k, g_Period_balances):0;
			} else {  // is_parent==Y
				// Children are searched in all accounts, not just this type's list.
				ArrayList next_level_acs = ArrayUtil.getGroupItems(g_Accounts, "PARENT_AC_SEQ", new Integer(ac_seq));
				ArrayList self_totals = getNewEmptyTotals();
				printGroupAccounts(level+1, sign, next_level_acs, self_totals);  // print next_level first
				bf_bal = ArrayUtil.getDouble("BF_BAL", 0, self_totals);
				month_bal = ArrayUtil.getDouble("MONTH_BAL", 0, self_totals);
			}
			// An account that is zero in both columns gives its row back, unless zero accounts are
			// shown; skipped rows also add nothing to the parent.
			if(bf_bal==0 && month_bal==0 && !g_Show_zero_ac)  // if 不列印 no items this month && 決定不顯示 remove the row
				g_Row--;
			else {
				//　開始輸出, print 本級帳戶
				g_Printout.addCell(0, row, id_name);  // All accounts' names included
				// Parent rows show only the indented name unless group totals are wanted.
				if(is_parent.equals("N") || (g_Show_group_total)) { // Leaf level   group_total
				    // Amounts are multiplied by the type sign. A revenue leaf with 100 brought
				    // forward and 50 for the period prints -100, -50 and -150.
				    g_Printout.addCell(1, row, Arith.mul(bf_bal, sign));
				    g_Printout.addCell(2, row, Arith.mul(month_bal, sign));
				    g_Printout.addCell(3, row, Arith.mul(Arith.add(bf_bal, month_bal), sign));
				}
				//　加總, add to parent_totals
				ArrayUtil.addDouble("BF_BAL", bf_bal, 0, parent_totals);
				ArrayUtil.addDouble("MONTH_BAL", month_bal, 0, parent_totals);
			}
		}
	}

	/**
	 * 產生新的空白加總 row.
	 */
	private ArrayList getNewEmptyTotals() {
		// A fresh one-row accumulator with zero in both columns. Each tree level needs its own so
		// that sibling groups don't mix.
		ArrayListCreator creator = new ArrayListCreator(new String[]{"bf_bal", "month_bal"});		
		creator.add(new Object[]{new BigDecimal(0), new BigDecimal(0)});
		return creator.getArrayList();
	}

	/**
	 * 取出這些帳戶的 balance 加總.
	 * @param sign
	 * @param type_acs
	 * @param balances
	 */
	private double getBalanceSum(int sign, ArrayList type_acs, ArrayList balances) {
		// Keeps only the balance rows whose AC_SEQ matches an account of this type, then sums
		// BALANCE and applies the sign.
		ArrayListSet set = new ArrayListSet(type_acs, balances, new String[]{"AC_SEQ"});
		return Arith.mul(sign, ArrayUtil.getDoubleSum(set.getIntersectOfRight(), "BALANCE"));
	}

	/**
	 * 傳回正負號.
	 * @param type
	 */
	private int getSign(String type) {
    	// Revenue flips the sign, expense keeps it, and any other type gives 0, which zeroes every
    	// amount multiplied by it.
    	if(type.equals("R"))
    		return -1;
		else if(type.equals("E"))
    		return +1;
    	else
    		return 0;
	}

	
	/**
	 * 產生階層名稱左邊應縮排的空格.
	 * @param level
	 */
	private String getIndent(int level) {
		// Level 2 yields four spaces, two per level.
		StringBuffer b = new StringBuffer();
		for(int i=0; i<level; i++)
			b.append(INDENT);
		return b.toString();
	}
}
