/*
 * Builds a workbook in memory with one date-formatted number cell and two text cells, then reads
 * it back. It checks that ExcelUtil.getCellDate gives the same Date as TimeUtil.getDateByString
 * for the date cell and for dd/MM/yyyy text, and null for yyyy-MM-dd text. The default time zone
 * is moved west of GMT so that a wrong zone in the date-cell reading shows up, and the finally
 * block puts the old zone back for later tests.
 */
package printout.xls;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.TimeZone;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.DateFormats;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;

import util.TimeUtil;

public class ExcelUtilTest {
    @Test
    public void getCellDateReadsDateCellsAndDateTextOnly() throws Exception {
        TimeZone tz = TimeZone.getDefault();
        // west of GMT, a date cell read as GMT midnight falls on the day before
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WritableWorkbook w = Workbook.createWorkbook(out);
            WritableSheet ws = w.createSheet("s", 0);
            // a date typed in Excel: day number 43845 (15/01/2020) in a date format
            ws.addCell(new jxl.write.Number(1, 0, 43845, new WritableCellFormat(DateFormats.FORMAT2)));
            ws.addCell(new Label(2, 0, "15/01/2020"));
            ws.addCell(new Label(3, 0, "2020-01-15"));
            // The bytes in out are read back only after write and close have finished the file.
            w.write();
            w.close();
            Sheet s = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);

            assertEquals(TimeUtil.getDateByString("15/01/2020"), ExcelUtil.getCellDate(s.getCell(1, 0)));
            assertEquals(TimeUtil.getDateByString("15/01/2020"), ExcelUtil.getCellDate(s.getCell(2, 0)));
            // Text in yyyy-MM-dd form is refused and gives null, not a date.
            assertNull(ExcelUtil.getCellDate(s.getCell(3, 0)));
        } finally {
            TimeZone.setDefault(tz);
        }
    }
}
