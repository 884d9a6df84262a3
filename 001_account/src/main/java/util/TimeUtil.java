/*
 * Converts between Timestamp values and the display texts "dd/MM/yyyy", "HH:mm" and "yyyyMM",
 * checks such texts, and shifts dates by days or months. Each parse method first runs the matching
 * isValid check and returns null when it fails, so callers test for null rather than catch
 * exceptions. getCurrentDate and getCurrentTimestamp take the time from the database's now(),
 * while getLocalTimestamp and getCheckPoint use the JVM clock. getMonthEndDay chains adjustMonth,
 * getMonthStartDay and adjustDate.
 */
package util;

import database.DBUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * Expects "yyyy-MM-dd", so "2004-01-15" becomes 2004-01-15 00:00:00.0; Timestamp.valueOf
     * throws IllegalArgumentException for any other shape.
     */
    public static Timestamp getTimestampByInput(String date) {
        return Timestamp.valueOf(date + " 00:00:00");
    }

    /**
     * Gives "" for null so a missing date shows as an empty field; the FieldPosition only records
     * where the month falls and does not change the text.
     */
    public static String getStringByDate(Timestamp t) {
        if (t == null) {
            return "";
        }

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(t, new StringBuffer(), new FieldPosition(DateFormat.MONTH_FIELD)).toString();
    }

    public static String getStringByTime(Timestamp t) {
        if (t == null) {
            return "";
        }

        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(t, new StringBuffer(), new FieldPosition(DateFormat.MONTH_FIELD)).toString();
    }

    public static String getStringByTime12(Timestamp t) {
        if (t == null) {
            return "";
        }

        // "a" puts the locale's AM/PM marker before a 12-hour "hh:mm" clock.
        SimpleDateFormat df = new SimpleDateFormat("ahh:mm");
        return df.format(t, new StringBuffer(), new FieldPosition(DateFormat.MONTH_FIELD)).toString();
    }

    public static String getStringByDateTime(Timestamp t) {
        if (t == null) {
            return "";
        }

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return df.format(t, new StringBuffer(), new FieldPosition(DateFormat.MONTH_FIELD)).toString();
    }

    public static Timestamp getDateByString(String s) {
        if (isValidDateString(s)) {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            // Non-lenient parsing rejects days that do not exist, such as "31/02/2004", instead of
            // rolling them into the next month; the result is midnight of that day.
            df.setLenient(false);
            return new Timestamp(df.parse(s, new ParsePosition(0)).getTime());
        } else {
            return null;
        }
    }

    public static Timestamp getDateByString(String date, String time) {
        // Both parts must pass their checks before the joined "dd/MM/yyyy HH:mm" text is parsed;
        // if either fails the result is null.
        if (isValidDateString(date) && isValidTimeString(time)) {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            df.setLenient(false);
            return new Timestamp(df.parse(date + " " + time, new ParsePosition(0)).getTime());
        } else {
            return null;
        }
    }

    /**
     * A period such as "200401" yields midnight on the first day of that month.
     */
    public static Timestamp getDateByPeriod(String s) {
        if (isValidPeriodString(s)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
            df.setLenient(false);
            return new Timestamp(df.parse(s, new ParsePosition(0)).getTime());
        } else {
            return null;
        }
    }

    public static boolean isValidDateString(String s) {
        //01/01/2004
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        df.setLenient(false);

        // parse with a ParsePosition returns null on failure instead of throwing ParseException,
        // which is what lets this serve as a boolean test.
        if (df.parse(s, new ParsePosition(0)) != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidTimeString(String s) {
        //10:20
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        df.setLenient(false);

        if (df.parse(s, new ParsePosition(0)) != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidPeriodString(String s) {
        //200401
        SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
        df.setLenient(false);

        if (df.parse(s, new ParsePosition(0)) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result follows the database server's clock rather than this machine's, and the pattern's
     * literal "00:00:00" drops the time of day, e.g. 2004-01-15 13:22:05 becomes 2004-01-15
     * 00:00:00.0.
     */
    public static Timestamp getCurrentDate() {
        String sql = "select now() as d from dual";
        RecordList r = DBUtil.run(sql);

        Date d = r.getT("d", 0);
        SimpleDateFormat f =
            new SimpleDateFormat("yyyy-MM-dd 00:00:00");

        return Timestamp.valueOf(f.format(d));
    }

    public static Timestamp getCurrentTimestamp() {
        String sql = "select now() as d from dual";
        RecordList r = DBUtil.run(sql);

        Date d = r.getT("d", 0);
        // Same query but keeps milliseconds; "yyyy-MM-dd HH:mm:ss.SSS" is a form Timestamp.valueOf
        // accepts.
        SimpleDateFormat f =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        return Timestamp.valueOf(f.format(d));
    }

    /**
     * Makes no database call; Tools uses it to stamp error messages.
     */
    public static Timestamp getLocalTimestamp() {
        Date d = new Date();
        SimpleDateFormat f =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        return Timestamp.valueOf(f.format(d));
    }

    public static Timestamp adjustDate(Timestamp t, int day) {
        if (t == null) {
            return null;
        }

        // 86,400,000 is the number of milliseconds in 24 hours, so day = -2 moves back 48 hours;
        // because t1 is a long, the product is computed in long arithmetic.
        long t1 = 86400000L;
        t1 = t1 * day;
        return new Timestamp(t.getTime() + t1);
    }

    /**
     * Keeps the day and time of day while moving the month; the result is rebuilt to whole
     * seconds, so milliseconds are dropped.
     */
    public static Timestamp adjustMonth(Timestamp t, int month) {
        if (t == null) {
            return null;
        }

        Calendar c = Calendar.getInstance();
        c.setTime(t);
        int year = c.get(Calendar.YEAR);
        int cur_month = c.get(Calendar.MONTH) + 1;
        int adjusted_month = cur_month + month;
        if (adjusted_month < 1 || adjusted_month > 12) {
            // For example, March with month = -5 gives -2, which becomes October of the previous
            // year; December with month = 1 gives 13, which becomes January of the next year.
            year = year + Math.floorDiv(adjusted_month - 1, 12);
            adjusted_month = Math.floorMod(adjusted_month - 1, 12) + 1;
        }

        // the pattern holds no letters, so format() returns it as is
        SimpleDateFormat f =
            new SimpleDateFormat(
                year + "-" + padZero(adjusted_month) + "-" +
                padZero(c.get(Calendar.DAY_OF_MONTH)) + " " +
                padZero(c.get(Calendar.HOUR_OF_DAY)) + ":" +
                padZero(c.get(Calendar.MINUTE)) + ":" +
                padZero(c.get(Calendar.SECOND)));

        return Timestamp.valueOf(f.format(t));
    }

    public static Timestamp getMonthStartDay(Timestamp t) {
        if (t == null) {
            return null;
        }

        // The literal "01" and "00:00:00" in the pattern replace the day and the time, e.g.
        // 15/03/2004 10:30 becomes 2004-03-01 00:00:00.0.
        SimpleDateFormat f =
            new SimpleDateFormat("yyyy-MM-01 00:00:00");

        return Timestamp.valueOf(f.format(t));
    }

    public static Timestamp getMonthEndDay(Timestamp t) {
        if (t == null) {
            return null;
        }

        // Moves to the next month, takes its first day and steps back one day, e.g. 15/03/2004 →
        // 15/04/2004 → 01/04/2004 → 31/03/2004 00:00, so the result is midnight at the start of
        // the last day.
        return adjustDate(getMonthStartDay(adjustMonth(t, 1)), -1);
    }

    public static int getMonth(Timestamp t) {
        if (t == null) {
            return 0;
        }

        Calendar c = Calendar.getInstance();
        c.setTime(t);

        // Calendar months count from 0, so adding 1 gives 1 to 12.
        return c.get(Calendar.MONTH) + 1;
    }

    public static int getHour(Timestamp t) {
        // HOUR_OF_DAY is the 24-hour field, 0 to 23.
        return getField(t, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Timestamp t) {
        return getField(t, Calendar.MINUTE);
    }

    // 0 for null, as getMonth
    private static int getField(Timestamp t, int field) {
        if (t == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        return c.get(field);
    }

    public static String getCheckPoint() {
        SimpleDateFormat f =
            new SimpleDateFormat("HH:mm:ss.SSS");

        // Local time to the millisecond, e.g. "13:22:05.347", with no date part.
        return f.format(new Date());
    }

    public static String padZero(int s) {
        // 5 gives "05" and 12 stays "12".
        return s < 10 ? "0" + s : s + "";
    }
}
