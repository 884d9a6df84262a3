package printout.xls;

import java.sql.Timestamp;
import java.util.TimeZone;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;

import util.TimeUtil;

public class ExcelUtil {
    /**
     * The date of a date cell, or of a text cell holding a dd/MM/yyyy date; null for anything else,
     * an empty cell included.
     */
    public static Timestamp getCellDate(Cell cell) {
        if (cell.getType() == CellType.DATE) {
            // jxl gives the date at midnight GMT: move it to midnight of the local time zone.
            long t = ((DateCell) cell).getDate().getTime();
            return new Timestamp(t - TimeZone.getDefault().getOffset(t));
        }
        return TimeUtil.getDateByString(cell.getContents());
    }
}
