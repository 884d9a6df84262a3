/*
 * Builds a balance-sheet spreadsheet for a range of accounting months, doing all the work in the
 * constructor. It loads every account together with its brought-forward and period balances. It
 * then adds a virtual capital account holding the combined revenue and expense balances, so profit
 * or loss appears under capital. Next it writes the header and column titles, prints the asset,
 * capital and liability account trees with a total row after each, and finally a combined
 * capital-and-liabilities row before generating the file. The account list, the two balance lists
 * and the row cursor g_Row are shared by every private method, so their call order matters.
 */
package account;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Config;
import system.Lang;

import util.Arith;
import util.ArrayListCreator;
import util.ArrayListSet;
import util.ArrayUtil;
import util.TimeUtil;

public class BalanceSheet {
    /**
     * Every account row (AC_SEQ, TYPE, PARENT_AC_SEQ, IS_PARENT, ID, NAME), plus the virtual
     * profit-and-loss account appended by addProfitAndLossAccount.
     */
    private ArrayList g_Accounts = null;
    
    private ExcelPrintout g_Printout = null;

    /**
     * One BALANCE row per account (matched by AC_SEQ) as of the day before the start month;
     * accounts with no row count as zero.
     */
    private ArrayList g_Bf_balances = null;
    
    /**
     * One BALANCE row per account for the reporting period, looked up by AC_SEQ in the same way as
     * the brought-forward list.
     */
    private ArrayList g_Period_balances = null;

    /**
     * Row cursor shared by all printing methods; each method advances it before writing, so it
     * always points at the last used row.
     */
    private int g_Row = 0;
    
    
    /**
     * When false, parent accounts show only their name; their totals still feed the section sums.
     */
    private boolean g_Show_group_total = false;

    /**
     * When false, accounts whose brought-forward and period balances are both zero are left out.
     */
    private boolean g_Show_zero_ac = false;

    private static final String INDENT = "  ";
    
    public BalanceSheet(int start_acm_seq, int end_acm_seq, boolean show_group_total, boolean show_zero_ac) {
        
        g_Show_group_total = show_group_total;
        g_Show_zero_ac = show_zero_ac;
        
        AccountMonth start_month = new AccountMonth(start_acm_seq);
        AccountMonth end_month = new AccountMonth(end_acm_seq);
        
        g_Accounts = Account.getAllAccounts();
        ArrayList ac_seqs = ArrayUtil.getCol(g_Accounts, "AC_SEQ");

        // Brought-forward balances are taken as of the day before the start month's first day.
        g_Bf_balances = AccountBalance.getBfBalances(
                        TimeUtil.adjustDate(start_month.getStart_date(), -1), ac_seqs);
        g_Period_balances = AccountBalance.getPeriodBalances(
                        start_month.getEnd_date(), end_month.getEnd_date(), ac_seqs);
        
        // Must run after both balance lists are loaded, because it appends to them, and before the
        // capital section is printed, so the virtual account is in it.
        addProfitAndLossAccount();
                
        // Four columns: account name, brought forward, period, cumulative.
        g_Printout = new ExcelPrintout(ExcelFormat.PA4, new int[] {90, 30, 30, 30});
        g_Printout.addHeader(Config.getS(Config.companyName), Lang.set("資產負債表"),
                        new String[] { Lang.set("時期: ") + 
                                     TimeUtil.getStringByDate(start_month.getStart_date()) + " - " + 
                                     TimeUtil.getStringByDate(end_month.getEnd_date()) });
        
        g_Row = g_Printout.getRowNumAfterHeader();
        g_Printout.addCell(0, g_Row, Lang.set("帳戶"), g_Printout.TL);
        g_Printout.addCell(1, g_Row, Lang.set("承上結餘(") + Config.getS(Config.currencyCode) + ")", g_Printout.TR);
        g_Printout.addCell(2, g_Row, Lang.set("本期結餘(") + Config.getS(Config.currencyCode) + ")", g_Printout.TR);
        g_Printout.addCell(3, g_Row, Lang.set("累積結餘(") + Config.getS(Config.currencyCode) + ")", g_Printout.TR);
        
        String a_type = "A";
        ArrayList a_type_acs = ArrayUtil.getGroupItems(g_Accounts, "TYPE", a_type);
        printTypeAccounts(getSign(a_type), a_type_acs);
        
        
        // Section totals are summed directly from the balance lists by type rather than from the
        // printed tree; getSign makes them match the displayed signs.
        double a_bf_bal = getBalanceSum(getSign(a_type), a_type_acs, g_Bf_balances);
        double a_month_bal = getBalanceSum(getSign(a_type), a_type_acs, g_Period_balances);
        // Cumulative is brought forward plus period, e.g. 1000 + 250 gives 1250.
        double a_all_bal = Arith.add(a_bf_bal, a_month_bal);
        
        g_Row++;
        g_Printout.addCell(0, g_Row, Lang.set("總資產:"), g_Printout.AR);
        g_Printout.addCell(1, g_Row, a_bf_bal, g_Printout.BTBD);
        g_Printout.addCell(2, g_Row, a_month_bal, g_Printout.BTBD);
        g_Printout.addCell(3, g_Row, a_all_bal, g_Printout.BTBD);
        
        String c_type = "C";
        ArrayList c_type_acs = ArrayUtil.getGroupItems(g_Accounts, "TYPE", c_type);
        printTypeAccounts(getSign(c_type), c_type_acs);
        
        double c_bf_bal = getBalanceSum(getSign(c_type), c_type_acs, g_Bf_balances);
        double c_month_bal = getBalanceSum(getSign(c_type), c_type_acs, g_Period_balances);
        double c_all_bal = Arith.add(c_bf_bal, c_month_bal);
        
        g_Row++;
        g_Printout.addCell(0, g_Row, Lang.set("總資本:"), g_Printout.AR);
        g_Printout.addCell(1, g_Row, c_bf_bal, g_Printout.BTBD);
        g_Printout.addCell(2, g_Row, c_month_bal, g_Printout.BTBD);
        g_Printout.addCell(3, g_Row, c_all_bal, g_Printout.BTBD);
        
        String l_type = "L";
        ArrayList l_type_acs = ArrayUtil.getGroupItems(g_Accounts, "TYPE", l_type);
        printTypeAccounts(getSign(l_type), l_type_acs);
        
        double l_bf_bal = getBalanceSum(getSign(l_type), l_type_acs, g_Bf_balances);
        double l_month_bal = getBalanceSum(getSign(l_type), l_type_acs, g_Period_balances);
        double l_all_bal = Arith.add(l_bf_bal, l_month_bal);
        
        g_Row++;
        g_Printout.addCell(0, g_Row, Lang.set("總負債:"), g_Printout.AR);
        g_Printout.addCell(1, g_Row, l_bf_bal, g_Printout.BTBD);
        g_Printout.addCell(2, g_Row, l_month_bal, g_Printout.BTBD);
        g_Printout.addCell(3, g_Row, l_all_bal, g_Printout.BTBD);
        
        // Skipping two rows leaves a blank line before the combined row.
        g_Row += 2;
        g_Printout.addCell(0, g_Row, Lang.set("總資本及負債:"), g_Printout.AR);
        g_Printout.addCell(1, g_Row, 
                        Arith.add(c_bf_bal, l_bf_bal), g_Printout.BD);
        g_Printout.addCell(2, g_Row,
                        Arith.add(c_month_bal, l_month_bal), g_Printout.BD);
        g_Printout.addCell(3, g_Row, Arith.add(c_all_bal, l_all_bal), g_Printout.BD);
    
        g_Printout.genPrintout();
    }

    /**
     * Prints one account type as a tree, starting from the accounts that have no parent
     * (PARENT_AC_SEQ of -1).
     */
    private void printTypeAccounts(int sign, ArrayList type_acs) {
        
        ArrayList first_level_acs = ArrayUtil.getGroupItems(type_acs, "PARENT_AC_SEQ", new Integer(-1));
        
        // Leaves a blank row before the section.
        g_Row++;
        // The top-level totals are collected but not used; the section totals come from
        // getBalanceSum.
        ArrayList self_totals = getNewEmptyTotals();
        printGroupAccounts(0, sign, first_level_acs, self_totals);

    }
    
    /**
     * Writes each account of one group at the given depth and adds its unsigned balances to
     * parent_totals. For a parent account, the method recurses into its children first, so the
     * parent's figures are the sum of its subtree.
     */
    private void printGroupAccounts(int level, int sign, ArrayList group_acs, ArrayList parent_totals) {
        for(int i = 0; i < group_acs.size(); i++) {
            int ac_seq = ArrayUtil.getInt("AC_SEQ", i, group_acs);
            String is_parent = ArrayUtil.getString("IS_PARENT", i, group_acs);
            String id = ArrayUtil.getString("ID", i, group_acs);
            String name = ArrayUtil.getString("NAME", i, group_acs);
            
            // Each level adds two spaces, so a level-2 account gets four; an empty ID shows the
            // name only.
            String id_name = getIndent(level) + 
                            ((id.equals(""))?name:(id + " " + name));
            
            // Reserves this account's row before any children are printed, so the parent appears
            // above its subtree.
            g_Row++;
            int row = g_Row;
            double bf_bal = 0;
            double month_bal = 0;
            
            // Leaf accounts read their own balances; an account with no balance row counts as
            // zero.
            if(is_parent.equals("N")) {
                int k = ArrayUtil.indexOf("AC_SEQ", new Integer(ac_seq), g_Bf_balances);
                bf_bal = (k != -1)?ArrayUtil.getDouble("BALANCE", k, g_Bf_balances):0;
                
                k = ArrayUtil.indexOf("AC_SEQ", new Integer(ac_seq), g_Period_balances);
                month_bal = (k != -1)?ArrayUtil.getDouble("BALANCE", k, g_Period_balances):0;
                
            } else {
                // Children are taken from the full account list by parent sequence and summed into
                // a fresh totals row.
                ArrayList next_level_acs = ArrayUtil.getGroupItems(g_Accounts, "PARENT_AC_SEQ", new Integer(ac_seq));
                ArrayList self_totals = getNewEmptyTotals();
                printGroupAccounts(level + 1, sign, next_level_acs, self_totals);
                bf_bal = ArrayUtil.getDouble("BF_BAL", 0, self_totals);
                month_bal = ArrayUtil.getDouble("MONTH_BAL", 0, self_totals);
            }
            
            if(bf_bal != 0 || month_bal != 0 || g_Show_zero_ac) {
                g_Printout.addCell(0, row, id_name);
            } else {
                // Releasing the reserved row lets the next account reuse it.
                g_Row--;
                continue;
            }
            
            if(is_parent.equals("N") || g_Show_group_total) {
                // Only the displayed value is signed, e.g. a liability with a stored balance of
                // -500 and sign -1 shows 500.
                g_Printout.addCell(1, row, Arith.mul(bf_bal, sign));
                g_Printout.addCell(2, row, Arith.mul(month_bal, sign));
                g_Printout.addCell(3, row, Arith.mul(Arith.add(bf_bal, month_bal), sign));
            }
            
            // Parents receive raw, unsigned sums; each level applies the sign only when
            // displaying.
            ArrayUtil.addDouble("BF_BAL", bf_bal, 0, parent_totals);
            ArrayUtil.addDouble("MONTH_BAL", month_bal, 0, parent_totals);
        }
    }
    
    /**
     * A single-row list with both totals at zero, used as the accumulator for one group.
     */
    private ArrayList getNewEmptyTotals() {
        ArrayListCreator creator = new ArrayListCreator(new String[] {"bf_bal", "month_bal"});
        creator.add(new Object[] {new BigDecimal(0), new BigDecimal(0)});
        return creator.getArrayList();
    }
    
    /**
     * Sums BALANCE over the balance rows whose AC_SEQ belongs to the given accounts, then
     * multiplies the sum by sign.
     */
    private double getBalanceSum(int sign, ArrayList type_acs, ArrayList balances) {
        ArrayListSet set = new ArrayListSet(type_acs, balances, new String[] {"AC_SEQ"});
        
        return Arith.mul(sign, 
                         ArrayUtil.getDoubleSum(set.getIntersectOfRight(), "BALANCE"));
    }
    
    /**
     * Capital and liabilities flip the stored sign, assets keep it, and any other type gives 0.
     */
    private int getSign(String type) {
        if(type.equals("C") || type.equals("L")) {
            return -1;
        } else if(type.equals("A")) {
            return 1;
        } else {
            return 0;
        }
    }
    
    // Adds a virtual capital account holding the revenue and expense totals
    private void addProfitAndLossAccount() {
        // The virtual account uses sequence 0 and is a top-level leaf of type C, so the capital
        // section prints it and includes it in its totals.
        HashMap map = new HashMap();
        map.put("ac_seq", new Integer(0));
        map.put("id", "");
        map.put("name", Lang.set("本期損益"));
        map.put("type", "C");
        map.put("is_parent", "N");
        map.put("parent_ac_seq", new Integer(-1));
        g_Accounts.add(map);
        
        String r_type = "R";
        ArrayList r_type_acs = ArrayUtil.getGroupItems(g_Accounts, "TYPE", r_type);
        // A sign of 1 keeps revenue and expense raw, so their sum is stored in the same sign
        // convention as other balances.
        double r_bf_balance = getBalanceSum(1, r_type_acs, g_Bf_balances);
        double r_month_balance = getBalanceSum(1, r_type_acs, g_Period_balances);

        String e_type = "E";
        ArrayList e_type_acs = ArrayUtil.getGroupItems(g_Accounts, "TYPE", e_type);
        double e_bf_balance = getBalanceSum(1, e_type_acs, g_Bf_balances);
        double e_month_balance = getBalanceSum(1, e_type_acs, g_Period_balances);
        
        map = new HashMap();
        map.put("ac_seq", new Integer(0));
        map.put("balance", new BigDecimal(Arith.add(r_month_balance, e_month_balance)));
        g_Period_balances.add(map);

        map = new HashMap();
        map.put("ac_seq", new Integer(0));
        map.put("balance", new BigDecimal(Arith.add(r_bf_balance, e_bf_balance)));
        // Adding sequence 0 to both lists lets printGroupAccounts and getBalanceSum find the
        // virtual account like any other.
        g_Bf_balances.add(map);
    }

    /**
     * Returns INDENT repeated level times; level 0 gives an empty string.
     */
    private String getIndent(int level) {
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < level; i++) buf.append(INDENT);
        return buf.toString();
    }
}
