/*
 * Reports errors to the console, an error.txt file or a dialog, as chosen by
 * Constants.ERR_MSG_OUT, and builds and checks IDs from a bracketed format. A format such as
 * "INV[yyyy][#4]" is checked by validateIdFormat or validateMemberIdFormat and expanded by
 * formatID. formatID fills date tokens from TimeUtil.getCurrentDate and fills number tokens from a
 * database sequence or from the highest stored ID, padding them with genIDs. Smaller helpers build
 * LIKE patterns, copy files, compute check digits, look up code names, hash with MD5 and scale
 * images.
 */
package util;

import database.DBUtil;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;

import system.Constants;

public class Tools {
    public static void writeException(String err_msg) {
        // Wrapping the text in an Exception sends it through the stack-trace path, so the log
        // shows where the call came from.
        writeError(new Exception(err_msg));
    }

    public static void writeError(String err_msg) {
        String out_msg =
            "[" + TimeUtil.getLocalTimestamp().toString() + "] " +
            err_msg +
            System.getProperty("line.separator");

        // ERR_MSG_OUT is searched for substrings, so a value containing "stdout", "file" and
        // "popup" enables all three outputs; the console line carries no timestamp, unlike the
        // file line.
        if (Constants.ERR_MSG_OUT.indexOf("stdout") >= 0) {
            System.out.println(err_msg);
        }

        if (Constants.ERR_MSG_OUT.indexOf("file") >= 0) {
            try {
                FileWriter f = new FileWriter("error.txt", true);
                f.write(out_msg);
                f.close();
            } catch (IOException e) {
                // A failed write goes to the Exception overload; when that overload also fails to
                // write the file, it shows a dialog and does not call back into this method.
                writeError(e);
            }
        }

        if (Constants.ERR_MSG_OUT.indexOf("popup") >= 0) {
            WinUtil.showMessage(null, err_msg);
        }
    }

    public static void writeError(Exception e) {
        if (Constants.ERR_MSG_OUT.indexOf("stdout") >= 0) {
            System.out.print(
                "[" + TimeUtil.getLocalTimestamp().toString() + "] ");
            e.printStackTrace();
        }

        if (Constants.ERR_MSG_OUT.indexOf("file") >= 0) {
            try {
                FileWriter f = new FileWriter("error.txt", true);
                f.write("[" + TimeUtil.getLocalTimestamp().toString() + "] ");
                e.printStackTrace(new PrintWriter(f));
                f.close();
            } catch (IOException e1) {
                // This dialog appears whenever error.txt cannot be written, even without "popup"
                // configured, and shows the original exception e rather than e1.
                WinUtil.showMessage(null, "Unable to write error.txt: " + e.toString());
            }
        }

        if (Constants.ERR_MSG_OUT.indexOf("popup") >= 0) {
            WinUtil.showMessage(null, e.toString());
        }
    }

    /**
     * Turns "abc" into "%abc%" for a SQL LIKE contains-match; null or "" gives "".
     */
    public static String pad(String input) {
        if (input != null && !input.equals("")) {
            return  "%" + input + "%";
        } else {
            return "";
        }
    }

    public static void copyFile(String in_path, String out_path) {
        try {
            FileChannel srcChannel = new FileInputStream(in_path).getChannel();
            FileChannel destChannel = new FileOutputStream(out_path).getChannel();
            // FileOutputStream creates or truncates out_path before the bytes are transferred from
            // position 0; any failure is logged by writeError and not rethrown.
            srcChannel.transferTo(0, srcChannel.size(), destChannel);
            srcChannel.close();
            destChannel.close();
        } catch (Exception e) {
            writeError(e);
        }
    }

    /**
     * Checks only the bracketed tokens: each must be yyyy, yy, MM, or "#" followed by an integer
     * such as "[#4]". "[]" and "[#]" fail, and literal text is not examined. A "[" with no closing
     * "]" ends the scan with true.
     */
    public static boolean validateIdFormat(String formatStr) {
        int idx1 = formatStr.indexOf("[");
        if (idx1 == -1) {
            return true;
        }

        int idx2 = -1;
        while (idx1 != -1) {
            idx2 = formatStr.indexOf("]", idx1);
            if (idx2 == -1) {
                break;
            }

            String format = formatStr.substring(idx1 + 1, idx2);
            if (format.equals("")) {
                return false;
            } else if (format.substring(0,1).equals("#")) {
                try {
                    Integer.parseInt(format.substring(1, format.length()));
                } catch (NumberFormatException e) {
                    return false;
                }
            } else if (!format.equals("yyyy") && !format.equals("yy") &&
                       !format.equals("MM")) {
                return false;
            }

            idx1 = formatStr.indexOf("[", idx2);
        }

        return true;
    }

    /**
     * Adds the member ID rules: literal characters must be ASCII letters or digits, and the total
     * width must be at most 10.
     */
    public static boolean validateMemberIdFormat(String formatStr) {
        if (!validateIdFormat(formatStr)) {
            return false;
        }

        // 0 to 9
        // A to Z (Upper)
        // a to z (Lower)
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        int len = 0;
        int idx1 = -1;
        int idx2 = -1;
        String format = "";
        for (int i = 0;i < formatStr.length();i++) {
            char c = formatStr.charAt(i);

            if (c == '[') {
                idx1 = i;
                idx2 = formatStr.indexOf("]", idx1);
                // An unclosed "[" passes validateIdFormat but cannot be counted here.
                if (idx2 == -1) {
                    return false;
                }
                format = formatStr.substring(idx1 + 1, idx2);

                if (format.substring(0,1).equals("#")) {
                    // A number token counts its declared width and a date token its pattern
                    // length, e.g. "M[yy][#5]" totals 1 + 2 + 5 = 8.
                    len += Integer.parseInt(format.substring(1, format.length()));
                } else {
                    len += format.length();
                }

                i = idx2;
            } else if (chars.indexOf(c) != -1) {
                len++;
            } else {
                return false;
            }
        }

        if (len <= 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts only ASCII letters and digits, at most 10 of them, the same limit genCheckDigit has;
     * an empty string passes.
     */
    public static boolean validateMemberIdForCheckDigit(String s) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        int len = 0;
        for (int i = 0;i < s.length();i++) {
            char c = s.charAt(i);

            if (chars.indexOf(c) != -1) {
                len++;
            } else {
                return false;
            }
        }

        if (len <= 10) {
            return true;
        } else {
            return false;
        }
    }

    public static String getNextID(String formatStr, String table, String column) {
        return formatID(formatStr, table, column, 1);
    }

    /**
     * Replaces each bracketed token in order and keeps the literal text around them; a format
     * without "[" is returned unchanged. With inc 1, "INV[yyyy][#4]" in 2004 gives "INV20040013"
     * when the highest stored match is "INV20040012", and "INV20040001" when there is no stored
     * match, since num then stays 0.
     */
    public static String formatID(String formatStr, String table, String column, int inc) {
        String outputstr = "";
        Timestamp today = TimeUtil.getCurrentDate();

        int idx1 = formatStr.indexOf("[");
        if (idx1 == -1) {
            return formatStr;
        }

        outputstr = formatStr.substring(0, idx1);

        int idx2 = -1;
        while (idx1 != -1) {
            idx2 = formatStr.indexOf("]", idx1);
            if (idx2 == -1) {
                break;
            }

            String format = formatStr.substring(idx1 + 1, idx2);
            String converted = "";
            if (format.equals("yyyy") || format.equals("yy") ||
                format.equals("MM")) {
                SimpleDateFormat df = new SimpleDateFormat(format);

                converted = df.format(today, new StringBuffer(),
                                      new FieldPosition(DateFormat.MONTH_FIELD)).toString();
            } else if (format.substring(0,1).equals("#")) {
                int num = 0;
                int num_length = Integer.parseInt(format.substring(1, format.length()));

                if (table.equals("member_id_seq")) {
                    num = DBUtil.getNextValueFor("member_id_seq", null);
                    // Zeroing inc makes the sequence value itself the number, with nothing added.
                    inc = 0;
                } else {
                    // The LIKE pattern and the digit extraction below both use outputstr, the text
                    // built before this token; zero padding keeps the text maximum equal to the
                    // numeric maximum while the numbers fit the width.
                    String sql = "select max(" + column + ") as nx from " + table + " where " + column + " like ?";
                    // Not pad(), which gives "" for a format that starts with the number token,
                    // and "" would match no row.
                    RecordList r = DBUtil.run(sql, new Object[] {"%" + outputstr + "%"});
                    
                    String nx = r.getS("nx", 0);
                    if (!nx.equals("")) {
                        int num_start_pos = nx.indexOf(outputstr) + outputstr.length();
                        // Reads exactly num_length digits that start right after the first
                        // occurrence of that prefix.
                        num = Integer.parseInt(nx.substring(num_start_pos, num_start_pos + num_length));
                    }
                }

                converted = genIDs("", num_length, num + inc);
            }

            outputstr = outputstr + converted;

            idx1 = formatStr.indexOf("[", idx2);
            // Appends the literal text after this "]" up to the next "[" or to the end.
            outputstr = outputstr + formatStr.substring(idx2 + 1, idx1!=-1?idx1:formatStr.length());
        }

        return outputstr;
    }

    /**
     * Weights run from length+1 down to 2, getNumericValue counts letters as 10 to 35, and the
     * digit is 11 minus the sum mod 11. For "123": 4·1 + 3·2 + 2·3 = 16, 16 % 11 = 5, 11 − 5 = 6,
     * so "6". Remainder 0 gives "A", remainder 1 gives "0", and input over 10 characters gives "".
     */
    public static String genCheckDigit(String s) {
        if (s.length() > 10) {
            return "";
        }

        int sum = 0;
        int mul = s.length() + 1;
        for (int i = 0;i < s.length();i++) {
            sum += (mul - i) * Character.getNumericValue(s.charAt(i));
        }

        int cd = 11 - (sum % 11);
        if (cd == 10) {
            return "0";
        } else if (cd == 11) {
            return "A";
        } else {
            return cd + "";
        }
    }

    public static String genIDs(String prefix, int digit_length, int seq) {
        String seq_str = String.valueOf(seq);
        String zero = "";
        // Pads with zeros but never truncates: width 4 and seq 13 give "0013", width 2 and seq 123
        // give "123".
        for (int i = 0;i < digit_length - seq_str.length();i ++ ) {
            zero += "0";
        }

        return prefix + zero + seq_str;
    }

    /**
     * Each entry is a String[] with the code at index 0 and the name at index 1; the first match
     * wins, and an unknown code gives "".
     */
    public static String getStatusName(Object[] map, String code) {
        for (int i = 0;i < map.length;i ++ ) {
            if (((String[])map[i])[0].equals(code)) {
                return ((String[])map[i])[1];
            }
        }

        return "";
    }

    public static String[] getStatusItem(Object[] map, String code) {
        for (int i = 0;i < map.length;i ++ ) {
            if (((String[])map[i])[0].equals(code)) {
                return (String[])map[i];
            }
        }

        return new String[0];
    }

    /**
     * Returns 32 lowercase hex digits of the bytes in the platform default charset, or "" if no
     * MD5 provider exists.
     */
    public static String md5(String s) {
    	StringBuffer hexString = new StringBuffer();
    	try {
    		MessageDigest md = MessageDigest.getInstance("MD5");
    		md.update(s.getBytes());
    		byte[] b = md.digest();

    		for (int i=0;i < b.length;i++) {
    			// Masking with 0xFF turns a negative byte into 0 to 255, and the zero pad keeps
    			// every byte at two digits.
    			String tmp = Integer.toHexString(0xFF & b[i]);
    			if (tmp.length() < 2) {
    				tmp = "0" + tmp;
    			}
    			hexString.append(tmp);
    		}
    	} catch (NoSuchAlgorithmException e) {
    		
    	}
    	
    	return hexString.toString();
    }

    public static ImageIcon getScaledImage(String image_path,
                                           int width, int height) {
    	ImageIcon icon = new ImageIcon(image_path);            	    
    	return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_DEFAULT));
    }
    
}
