/*
 * Does double arithmetic through BigDecimal, and formats amounts with two decimals and thousands
 * separators, e.g. 1234.5 as 1,234.50.
 */
package util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Money arithmetic done in decimal, so 0.1 + 0.2 gives 0.3.
 */
public class Arith {
    public static double add(double v1, double v2) {
        // Double.toString gives the shortest decimal text, so 0.1 enters as exactly 0.1 and not as
        // its binary approximation.
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static String formatAmount(double v) {
        return new DecimalFormat("#,##0.00").format(v);
    }
}
