/*
 * Builds and writes a trial-balance spreadsheet over a span of account months, all from within the
 * constructor. It loads every account, fetches brought-forward balances and period balances, then
 * walks the account tree from the top level down, printing one row per account. printGroupAccounts
 * recurses through parent accounts and hands each level a one-row totals list that its children
 * add into. Leaf accounts also feed four report-wide debit and credit fields, which supply the
 * closing total row, and g_Row is the shared cursor for the next sheet row.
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
import util.ArrayUtil;
import util.TimeUtil;

public class TrialBalance {
    private ArrayList g_Accounts = null;
    private ExcelPrintout g_Printout = null;
    private ArrayList g_Bf_balances = null;
    private ArrayList g_Period_balances = null;
    /**
     * Row cursor shared by the constructor and the recursion; each account advances it first and
     * gives the row back if the account is skipped.
     */
    private int g_Row = 0;
    private boolean g_Show_group_total = false;
    private boolean g_Show_zero_ac = false;
    /**
     * Report-wide totals, fed only by leaf accounts so that parent subtotals are never counted
     * twice.
     */
    private double g_Ttl_bf_debit = 0;
    private double g_Ttl_bf_credit = 0;
    private double g_Ttl_month_debit = 0;
    private double g_Ttl_month_credit = 0;
    private static final String INDENT = "  ";

    public TrialBalance(int start_acm_seq, int end_acm_seq, boolean show_group_total, boolean show_zero_ac) {
        g_Show_group_total = show_group_total;
        g_Show_zero_ac = show_zero_ac;
        AccountMonth start_month = new AccountMonth(start_acm_seq);
        AccountMonth end_month = new AccountMonth(end_acm_seq);

        // Get Accounts
        g_Accounts = Account.getAllAccounts();

        // Get trial balance data
        ArrayList ac_seqs = ArrayUtil.getCol(g_Accounts,"AC_SEQ");
        // Brought-forward balances are taken as of the day before the start month begins, so
        // nothing dated inside the start month is included in them.
        g_Bf_balances = AccountBalance.getBfBalances(TimeUtil.adjustDate(start_month.getStart_date(),-1),ac_seqs);
        // The period runs from the start month's end date to the end month's end date; the
        // header's account count is the number of rows returned here.
        g_Period_balances = AccountBalance.getPeriodBalances(start_month.getEnd_date(), end_month.getEnd_date(),ac_seqs);

        // Create Excel objects
        g_Printout = new ExcelPrintout(ExcelFormat.PA4, new int[]{42,24,24,22,22,24,24});
        g_Printout.addHeader(Config.getS(Config.companyName),
                           Lang.set("試算表"),
                           new String[]{Lang.set("時期: ")+TimeUtil.getStringByDate(start_month.getStart_date())+" - "+TimeUtil.getStringByDate(end_month.getEnd_date()),
                                        Lang.set("帳戶總數: ")+ g_Period_balances.size()});

        // Print Header
        g_Row = g_Printout.getRowNumAfterHeader();
        g_Printout.addCell(0, g_Row, Lang.set("帳戶"), g_Printout.TL);
        g_Printout.addCell(1, g_Row, Lang.set("承上借方(")+Config.getS(Config.currencyCode)+")", g_Printout.TR);
        g_Printout.addCell(2, g_Row, Lang.set("承上貸方(")+Config.getS(Config.currencyCode)+")", g_Printout.TR);
        g_Printout.addCell(3, g_Row, Lang.set("本期借方(")+Config.getS(Config.currencyCode)+")", g_Printout.TR);
        g_Printout.addCell(4, g_Row, Lang.set("本期貸方(")+Config.getS(Config.currencyCode)+")", g_Printout.TR);
        g_Printout.addCell(5, g_Row, Lang.set("累積借方(")+Config.getS(Config.currencyCode)+")", g_Printout.TR);
        g_Printout.addCell(6, g_Row, Lang.set("累積貸方(")+Config.getS(Config.currencyCode)+")", g_Printout.TR);

        // Print Type-level Accounts
        printTypeAccounts(g_Accounts);

        // Print Totals
        double ttl_all_debit = Arith.add(g_Ttl_bf_debit, g_Ttl_month_debit);
        // Cumulative totals are brought-forward plus period on each side, the same sum each
        // account row shows in columns 5 and 6.
        double ttl_all_credit = Arith.add(g_Ttl_bf_credit, g_Ttl_month_credit);
        g_Row++;
        g_Printout.addCell(0, g_Row, Lang.set("總額(")+Config.getS(Config.currencyCode)+")", g_Printout.AR);
        g_Printout.addCell(1, g_Row, g_Ttl_bf_debit, g_Printout.BTBD);
        g_Printout.addCell(2, g_Row, g_Ttl_bf_credit, g_Printout.BTBD);
        g_Printout.addCell(3, g_Row, g_Ttl_month_debit, g_Printout.BTBD);
        g_Printout.addCell(4, g_Row, g_Ttl_month_credit, g_Printout.BTBD);
        g_Printout.addCell(5, g_Row, ttl_all_debit, g_Printout.BTBD);
        g_Printout.addCell(6, g_Row, ttl_all_credit, g_Printout.BTBD);

        // The file is produced only after every cell, including the totals row, has been added.
        g_Printout.genPrintout();
    }
    /**
     * Accounts whose PARENT_AC_SEQ is -1 form the top level. Their totals list is thrown away
     * because the grand totals come from the g_Ttl fields, and the g_Row++ leaves one blank row
     * under the headings.
     */
    private void printTypeAccounts(ArrayList type_acs){
        // Print first-level Accounts
        ArrayList first_level_acs = ArrayUtil.getGroupItems(type_acs,"PARENT_AC_SEQ",new Integer(-1));
        g_Row++;
        // Add an empty parent total
        ArrayList self_totals = getNewEmptyTotals();
        printGroupAccounts(0, first_level_acs, self_totals);

    }
    /**
     * Prints one level of accounts, indented by level, and recurses into parent accounts; each
     * printed account adds its amounts into parent_totals for the level above.
     */
    private void printGroupAccounts(int level, ArrayList group_acs, ArrayList parent_totals){
        for(int i=0; i<group_acs.size(); i++){
            int ac_seq = ArrayUtil.getInt("AC_SEQ",i,group_acs);
            String is_parent = ArrayUtil.getString("IS_PARENT",i,group_acs);
            String id = ArrayUtil.getString("ID",i,group_acs);
            String name = ArrayUtil.getString("NAME",i,group_acs);
            String id_name = getIndent(level) + id +" "+name;
            boolean is_debit = isDebit(ArrayUtil.getString("TYPE",i,group_acs));
            g_Row++;
            // The row number is kept because recursing into children moves g_Row past this row
            // before its own cells are written.
            int row = g_Row;

            int k;
            double bf_bal = 0;
            double month_bal = 0;
            double all_bal = 0;

            // For a leaf account, balances are looked up by AC_SEQ, and an account missing from a
            // result list counts as zero.
            if(is_parent.equals("N")){
                k = ArrayUtil.indexOf("AC_SEQ", new Integer(ac_seq), g_Bf_balances);
                bf_bal = k!=-1? ArrayUtil.getDouble("BALANCE",k,g_Bf_balances) : 0;
                k = ArrayUtil.indexOf("AC_SEQ", new Integer(ac_seq), g_Period_balances);
                month_bal = k!=-1? ArrayUtil.getDouble("BALANCE",k,g_Period_balances) : 0;
                all_bal = Arith.add(bf_bal, month_bal);

                if(is_debit){
                    g_Ttl_bf_debit = Arith.add(g_Ttl_bf_debit,bf_bal);
                    g_Ttl_month_debit = Arith.add(g_Ttl_month_debit,month_bal);
                }else{
                    g_Ttl_bf_credit = Arith.sub(g_Ttl_bf_credit,bf_bal);
                    g_Ttl_month_credit = Arith.sub(g_Ttl_month_credit,month_bal);
                }
            }else{
                // For a parent account, children are drawn from all accounts by PARENT_AC_SEQ and
                // printed one level deeper under this row, and their summed totals become this
                // row's amounts.
                ArrayList next_level_acs = ArrayUtil.getGroupItems(g_Accounts,"PARENT_AC_SEQ",new Integer(ac_seq));
                // Add an empty parent total
                ArrayList self_totals = getNewEmptyTotals();
                printGroupAccounts(level+1, next_level_acs, self_totals);
                
                bf_bal = ArrayUtil.getDouble("BF_BAL",0,self_totals);
                month_bal = ArrayUtil.getDouble("MONTH_BAL",0,self_totals);
                all_bal = Arith.add(bf_bal, month_bal);
            }
            
            // Skip accounts without balances unless zero accounts are shown
            if(bf_bal==0 && month_bal==0 && !g_Show_zero_ac){
                // Hands the reserved row back so that the next account reuses it; a skipped
                // account also adds nothing to its parent's totals.
                g_Row--;
            }else{
                g_Printout.addCell(0, row, id_name);
                
                // Parent rows always show their label but show amounts only when group totals are
                // on. Debit types fill columns 1, 3 and 5, other types fill 2, 4 and 6 with the
                // sign flipped, and zero amounts stay blank.
                if(is_parent.equals("N") || g_Show_group_total){
                    if(is_debit && bf_bal!=0){ g_Printout.addCell(1, row, bf_bal); }
                    if(!is_debit && bf_bal!=0){ g_Printout.addCell(2, row, Arith.mul(-1,bf_bal)); }
                    if(is_debit && month_bal!=0){ g_Printout.addCell(3, row, month_bal); }
                    if(!is_debit && month_bal!=0){ g_Printout.addCell(4, row, Arith.mul(-1,month_bal)); }
                    if(is_debit && all_bal!=0){ g_Printout.addCell(5, row, all_bal); }
                    if(!is_debit && all_bal!=0){ g_Printout.addCell(6, row, Arith.mul(-1,all_bal)); }
                }

                // Add sub-total to parent
                ArrayUtil.addDouble("BF_BAL", bf_bal, 0, parent_totals);
                ArrayUtil.addDouble("MONTH_BAL", month_bal, 0, parent_totals);
            }
        }
    }
    /**
     * Returns a one-row list with both balances at zero; addDouble accumulates the children's
     * amounts into row 0.
     */
    private ArrayList getNewEmptyTotals(){
        ArrayListCreator creator = new ArrayListCreator(new String[]{"bf_bal","month_bal"});
        creator.add(new Object[]{new BigDecimal(0),new BigDecimal(0)});
        return creator.getArrayList();
    }
    /**
     * Types A and E are debit-side; any other type string is treated as credit-side.
     */
    private boolean isDebit(String type){
        if(type.equals("A") || type.equals("E")){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Adds two spaces per level, so level 2 puts four spaces before the account ID.
     */
    private String getIndent(int level){
        StringBuffer b = new StringBuffer();
        for(int i=0; i<level; i++){
            b.append(INDENT);
        }
        return b.toString();
    }
}
