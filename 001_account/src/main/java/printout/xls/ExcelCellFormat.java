package printout.xls;

/**
 * A cell format of the Excel reports: a cell type and ExcelFormat flags. A number cell is written as
 * a number whatever the type says.
 */
public class ExcelCellFormat {
    public static final int STRING = 0;
    public static final int INT = 1;
    public static final int DOUBLE = 2;

    int flags;

    public ExcelCellFormat(int type, int flags) {
        this.flags = flags;
    }
}
