/*
 * Collects form values, each with a name and a comma-separated list of rule codes, then on isValid
 * checks them all and shows every failure in one dialog. Messages built by check accumulate in
 * g_ErrMsg, and nothing clears it, so a second isValid call on the same instance reports the
 * earlier messages again.
 */
package util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class Validation {
    /**
     * Each entry is a String[] {value, name, codes}; numbers and booleans are stored as
     * String.valueOf text, so true becomes "true" for the RT rule.
     */
    private Vector g_Data = null;
    private StringBuffer g_ErrMsg = new StringBuffer("");

    public Validation() {
        this.g_Data = new Vector();
    }

    public void add(String value, String name, String validator) {
        String[] term = {value, name, validator};

        g_Data.add(term);
    }

    public void add(int value, String name, String validator) {
        add(String.valueOf(value), name, validator);
    }

    public void add(double value, String name, String validator) {
        add(String.valueOf(value), name, validator);
    }

    public void add(boolean value, String name, String validator) {
        add(String.valueOf(value), name, validator);
    }

    public boolean isValid() {
        int data_size = g_Data.size();

        for(int i = 0;i < data_size;i++) {
            String[] term = (String[])g_Data.get(i);

            if (term.length == 3) {
                check(term[0], term[1], term[2]);
            }
        }

        if (g_ErrMsg.length() != 0) {
            // The dialog has one line per failed rule.
            JOptionPane.showMessageDialog(null, g_ErrMsg.toString(), "資料輸入錯誤", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            return true;
        }
    }

    public void check(String value, String name, String validator) {
        // The surrounding commas make each code match whole, so "R,RT" finds ",R," and ",RT," but
        // "RT" alone does not trigger R.
        validator = "," + validator + ",";

        if ((validator.indexOf(",R,") != -1) && (value.equals(""))) {
            g_ErrMsg.append("請輸入" + name + "\n");
            return;
        }
        if ((validator.indexOf(",D,") != -1) &&
                   !TimeUtil.isValidDateString(value) &&
                   !value.equals("")) {
            g_ErrMsg.append(name + "不是一個正確日期或不是\"日/月/年\"格式" + "\n");
            return;
        }
        if ((validator.indexOf(",T,") != -1) &&
                   !TimeUtil.isValidTimeString(value) &&
                   !value.equals("")) {
            g_ErrMsg.append(name + "不是一個正確時間或不是\"時:分\"格式" + "\n");
            return;
        }
        if ((validator.indexOf(",I,") != -1) &&
                   !value.equals("")) {
            try {
                Integer.parseInt(value);
            } catch (NumberFormatException e) {
                g_ErrMsg.append(name + "不是一個正確的整數" + "\n");
                return;
            }
        }
        if ((validator.indexOf(",F,") != -1) &&
                   !value.equals("")) {
            try {
                Double.parseDouble(value);
            } catch (NumberFormatException e) {
                g_ErrMsg.append(name + "不是一個正確的點數" + "\n");
                return;
            }
        }
        // RT ends the check whatever its outcome, so the later rules such as GTZ or EMAIL never
        // run for that field; the field's name itself is the message.
        if (validator.indexOf(",RT,") != -1) {
            if (!value.equals("true")) {
                g_ErrMsg.append(name + "\n");
            }

            return;
        }
        if ((validator.indexOf(",GTZ,") != -1) && !value.equals("")) {
            try {
                double tmp = Double.parseDouble(value);
                if (tmp <= 0) {
                    g_ErrMsg.append(name + "必須大於零" + "\n");
                }
            } catch (NumberFormatException e) {
                return;
            }
        }
        if ((validator.indexOf(",GEZ,") != -1) && !value.equals("")) {
            try {
                double tmp = Double.parseDouble(value);
                if (tmp < 0) {
                    g_ErrMsg.append(name + "不可少於零" + "\n");
                }
            } catch (NumberFormatException e) {
                return;
            }
        }
        if ((validator.indexOf(",CBNVIR,") != -1) && !value.equals("")) {
            try {
                int tmp = Integer.parseInt(value);
                // A zero or negative integer gets the same "please enter" message as R.
                if (tmp <= 0) {
                    g_ErrMsg.append("請輸入" + name + "\n");
                }
            } catch (NumberFormatException e) {
                return;
            }
        }
        if ((validator.indexOf(",EMAIL,") != -1) &&
                   !value.equals("")) {
            Pattern p = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@" +
                                        "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            Matcher m = p.matcher(value);

            if (!m.matches()) {
                g_ErrMsg.append(name + "的電郵地址格式不正確\n");
            }
        }
        if ((validator.indexOf(",EQ,") != -1) && !value.equals("")) {
            try {
                double tmp = Double.parseDouble(value);
                // Any nonzero number, e.g. -0.5, adds the message.
                if (tmp != 0) {
                    g_ErrMsg.append(name + "必須相同" + "\n");
                }
            } catch (NumberFormatException e) {
                return;
            }
        }
    }
}
