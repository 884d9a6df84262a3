/*
 * Two queries load every brought-forward balance and every period line up front. Each account then
 * takes its own group from these result sets, so the number of queries does not grow with the
 * number of accounts. Rows are written into an ExcelPrintout below a fixed header row. genPrintout
 * runs once, after the last account.
 */
package account;

import database.DBUtil;

import java.sql.Timestamp;
import java.util.ArrayList;

import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Config;
import system.Lang;

import util.Arith;
import util.ArrayUtil;
import util.RecordList;
import util.TimeUtil;

/**
 * Builds the ledger spreadsheet in the constructor: for each account (or the one given), its
 * brought-forward balance, the voucher lines of the period from ac_ledger_vw with a running
 * balance (debit minus credit), and the period totals.
 */
public class AccountActivityReport {
    public AccountActivityReport(Timestamp start_date, Timestamp end_date, int ac_seq) {
        ArrayList accounts = Account.getAllChildAccounts();
        // When an ac_seq is given, only that child account is kept. A seq that is not in the child
        // list leaves the report with only its headers.
        if (ac_seq != -1) accounts = ArrayUtil.getGroupItems(accounts, "AC_SEQ", new Integer(ac_seq));
        // the opening balance takes the year-end adjustments of the months before the period too
        RecordList bf = DBUtil.run("select ac_seq,sum(balance) as balance from (select ac_seq,debit-credit as balance from ac_ledger_vw where date<?"
                                   + " union all select acb.ac_seq,acb.adj_debit-acb.adj_credit from ac_balance acb,ac_month acm"
                                   + " where acb.ac_month_seq=acm.ac_month_seq and acm.end_date<?) bf group by ac_seq",
                                   new Object[]{start_date, start_date});
        // The upper bound is the day after end_date, compared with less-than, so every line dated
        // on end_date is included. For example, an end of 31 Mar queries date < 1 Apr.
        RecordList lines = DBUtil.run("select ac_seq,date,id,remark,debit,credit from ac_ledger_vw where date>=? and date<? order by date,id",
                                      new Object[]{start_date, TimeUtil.adjustDate(end_date, 1)});
        String cur = "(" + Config.getS(Config.currencyCode) + ")";

        ExcelPrintout p = new ExcelPrintout(ExcelFormat.PA4, new int[]{12, 14, 30, 14, 14, 14});
        p.addHeader(Config.getS(Config.companyName), Lang.set("分類帳列表"),
                    new String[]{Lang.set("時期: ") + TimeUtil.getStringByDate(start_date) + " - " + TimeUtil.getStringByDate(end_date)});
        int row = p.getRowNumAfterHeader();
        p.addCell(0, row, Lang.set("日期"), p.TL);
        p.addCell(1, row, Lang.set("傳票編號"), p.TL);
        p.addCell(2, row, Lang.set("摘要"), p.TL);
        p.addCell(3, row, Lang.set("借方") + cur, p.TR);
        p.addCell(4, row, Lang.set("貸方") + cur, p.TR);
        p.addCell(5, row, Lang.set("結餘") + cur, p.TR);

        for (int i = 0; i < accounts.size(); i++) {
            Integer seq = new Integer(ArrayUtil.getInt("AC_SEQ", i, accounts));
            RecordList items = lines.getGroupItems("ac_seq", seq);
            int k = bf.indexOf("ac_seq", seq);
            // An account with no activity before the period has no bf row, so it starts from 0.
            double balance = (k != -1) ? bf.getD("balance", k) : 0;
            // Accounts with neither a balance nor a line in the period are left out.
            if (items.isEmpty() && balance == 0) continue;

            // This skips a blank row before each account's block.
            row += 2;
            p.addCell(0, row, ArrayUtil.getString("ID", i, accounts) + " " + ArrayUtil.getString("NAME", i, accounts));
            row++;
            p.addCell(2, row, Lang.set("承上結餘"));
            p.addCell(5, row, balance);
            double ttl_debit = 0, ttl_credit = 0;
            for (int j = 0; j < items.size(); j++) {
                items.setCurrentRow(j);
                double debit = items.getD("debit");
                double credit = items.getD("credit");
                ttl_debit = Arith.add(ttl_debit, debit);
                ttl_credit = Arith.add(ttl_credit, credit);
                // The balance is carried line by line through Arith. For example, a
                // brought-forward 100, then a debit of 50, gives 150. A credit of 30 after that
                // gives 120.
                balance = Arith.sub(Arith.add(balance, debit), credit);
                row++;
                p.addCell(0, row, TimeUtil.getStringByDate(items.getT("date")));
                p.addCell(1, row, items.getS("id"));
                p.addCell(2, row, items.getS("remark"));
                // A zero side is left blank, so each line shows only its own amount. The balance
                // column is always written.
                if (debit != 0) p.addCell(3, row, debit);
                if (credit != 0) p.addCell(4, row, credit);
                p.addCell(5, row, balance);
            }
            row++;
            p.addCell(2, row, Lang.set("本期合計:"), p.AR);
            p.addCell(3, row, ttl_debit, p.BTBD);
            p.addCell(4, row, ttl_credit, p.BTBD);
            // The closing balance equals the brought-forward amount plus ttl_debit minus
            // ttl_credit.
            p.addCell(5, row, balance, p.BTBD);
        }
        p.genPrintout();
    }
}
