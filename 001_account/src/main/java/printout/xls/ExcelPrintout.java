/*
 * Writes a one-sheet .xls file with jxl. The constructor creates the workbook in the temp folder
 * and sets A4 paper and the column widths. Callers then add header rows and cells, and
 * genPrintout() must come last, since it writes and closes the workbook and then opens the file.
 * Header rows advance gRowAfterHeader so body rows can start below them. Each jxl cell format is
 * built from ExcelFormat bit flags and a number format, and cached so that equal looks share one
 * format.
 */
package printout.xls;

import java.io.File;
import java.util.HashMap;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.PageOrientation;
import jxl.format.PaperSize;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import system.Lang;

import util.Tools;

/**
 * An Excel (.xls) report on one sheet. Cells are placed by column and row; genPrintout() writes the
 * file to the temp folder and opens it.
 */
public class ExcelPrintout {
    /**
     * Shared presets for callers: TL and TR are bold headings with a bottom border, left and right
     * aligned; BTBD is a bold total with a top border.
     */
    public ExcelCellFormat TL = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.BD + ExcelFormat.BB);
    public ExcelCellFormat TR = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.BD + ExcelFormat.BB + ExcelFormat.AR);
    public ExcelCellFormat AR = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.AR);
    public ExcelCellFormat BTBD = new ExcelCellFormat(ExcelCellFormat.DOUBLE, ExcelFormat.BT + ExcelFormat.BD);
    public ExcelCellFormat BD = new ExcelCellFormat(ExcelCellFormat.DOUBLE, ExcelFormat.BD);
    public ExcelCellFormat FORMAT_STRING = new ExcelCellFormat(ExcelCellFormat.STRING, 0);
    private ExcelCellFormat gTitle = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.FS15 + ExcelFormat.BD);

    /**
     * Named by the millisecond clock, so each report gets its own file in the temp folder.
     */
    private File gOutputFile = new File(System.getProperty("java.io.tmpdir"), System.currentTimeMillis() + ".xls");
    private WritableWorkbook gWorkbook;
    private WritableSheet gSheet;
    /**
     * The next free row below the header lines, advanced by each addHeader row.
     */
    private int gRowAfterHeader = 0;
    private boolean gReportEnd = true;
    // jxl cell formats made so far, by flags and number format (a workbook holds a limited number)
    private HashMap gFormats = new HashMap();

    /**
     * @param paper ExcelFormat.PA4 or PA4R
     * @param col_widths width of each column in millimetres
     */
    public ExcelPrintout(int paper, int[] col_widths) {
        try {
            gWorkbook = Workbook.createWorkbook(gOutputFile);
        } catch (Exception e) {
            Tools.writeError(e);
        }
        gSheet = gWorkbook.createSheet("Sheet1", 0);
        gSheet.getSettings().setPaperSize(PaperSize.A4);
        if (paper == ExcelFormat.PA4R)
            gSheet.getSettings().setOrientation(PageOrientation.LANDSCAPE);
        // A character of the default font is about 2 mm wide.
        for (int i = 0; i < col_widths.length; i++)
            gSheet.setColumnView(i, col_widths[i] / 2);
    }

    public void addHeader(String company, String title, String[] subtitles) {
        // The company takes the first free row and the title the next; with two subtitles, rows 0
        // to 3 are used and gRowAfterHeader ends at 4.
        addCell(0, gRowAfterHeader++, company, gTitle);
        addHeader(title, subtitles);
    }

    public void addHeader(String title, String[] subtitles) {
        addCell(0, gRowAfterHeader++, title, gTitle);
        for (int i = 0; i < subtitles.length; i++)
            addCell(0, gRowAfterHeader++, subtitles[i]);
    }

    /** The first row after the header, 0 when there is none. */
    public int getRowNumAfterHeader() {
        return gRowAfterHeader;
    }

    /** Whether genPrintout() adds an end-of-report line below the last row (default true). */
    public void setReportEnd(boolean report_end) {
        gReportEnd = report_end;
    }

    public void addCell(int col, int row, String value) {
        addCell(col, row, value, FORMAT_STRING);
    }

    public void addCell(int col, int row, String value, ExcelCellFormat cf) {
        // Text cells use a null number format, so their cache key is flags/null, which is kept
        // apart from numeric formats with the same flags.
        add(new Label(col, row, value, getFormat(cf.flags, null)));
    }

    public void addCell(int col, int row, double value) {
        addCell(col, row, value, FORMAT_STRING);
    }

    public void addCell(int col, int row, double value, ExcelCellFormat cf) {
        // Doubles show two decimals with thousands separators, e.g. 1234.5 as 1,234.50.
        add(new jxl.write.Number(col, row, value, getFormat(cf.flags, "#,##0.00")));
    }

    public void addCell(int col, int row, int value) {
        addCell(col, row, value, FORMAT_STRING);
    }

    public void addCell(int col, int row, int value, ExcelCellFormat cf) {
        // Ints show as whole numbers, with no separators or decimals.
        add(new jxl.write.Number(col, row, value, getFormat(cf.flags, "0")));
    }

    /** A text cell merged over cols columns and rows rows. */
    public void addCell(int col, int row, int cols, int rows, String value, ExcelCellFormat cf) {
        addCell(col, row, value, cf);
        try {
            // The last column and row are inclusive, so col 1, row 3, cols 2, rows 1 merges cells
            // (1,3) to (2,3).
            gSheet.mergeCells(col, row, col + cols - 1, row + rows - 1);
        } catch (WriteException e) {
            Tools.writeError(e);
        }
    }

    /** A page break before the row. */
    public void addPageBreak(int row) {
        gSheet.addRowPageBreak(row);
    }

    public void genPrintout() {
        if (gReportEnd)
            addCell(0, gSheet.getRows() + 1, Lang.set("*** 報表結束 ***"));
        try {
            // The workbook must be written before it is closed for the cells to reach the file.
            gWorkbook.write();
            gWorkbook.close();
        } catch (Exception e) {
            Tools.writeError(e);
        }
        try {
            // opens the file in the application associated with .xls, as the PDF printouts do
            Runtime.getRuntime().exec("cmd.exe /c \"" + gOutputFile + "\"");
            // Waits two seconds after starting the associated program before returning.
            Thread.sleep(2000);
        } catch (Exception e) {
            Tools.writeError(e);
        }
    }

    private void add(WritableCell cell) {
        try {
            gSheet.addCell(cell);
        } catch (WriteException e) {
            Tools.writeError(e);
        }
    }

    private WritableCellFormat getFormat(int flags, String number_format) {
        // Flags 40 (BT+BD) with "#,##0.00" give the key "40/#,##0.00".
        String key = flags + "/" + number_format;
        WritableCellFormat f = (WritableCellFormat) gFormats.get(key);
        if (f != null)
            return f;
        // Only size 15 or 10 and bold or normal are chosen from the flags; the font is always
        // Arial.
        WritableFont font = new WritableFont(WritableFont.ARIAL, (flags & ExcelFormat.FS15) != 0 ? 15 : 10,
                (flags & ExcelFormat.BD) != 0 ? WritableFont.BOLD : WritableFont.NO_BOLD);
        try {
            if ((flags & ExcelFormat.FCR) != 0)
                font.setColour(Colour.RED);
            f = number_format == null ? new WritableCellFormat(font) : new WritableCellFormat(font, new NumberFormat(number_format));
            // If both AC and AR are set, the later call wins and the cell is right aligned.
            if ((flags & ExcelFormat.AC) != 0)
                f.setAlignment(Alignment.CENTRE);
            if ((flags & ExcelFormat.AR) != 0)
                f.setAlignment(Alignment.RIGHT);
            if ((flags & ExcelFormat.BT) != 0)
                f.setBorder(Border.TOP, BorderLineStyle.THIN);
            if ((flags & ExcelFormat.BB) != 0)
                f.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
            // Wrap is set explicitly either way, so an unwrapped format is not left to the
            // default.
            f.setWrap((flags & ExcelFormat.WF) != 0);
        } catch (WriteException e) {
            Tools.writeError(e);
        }
        gFormats.put(key, f);
        return f;
    }
}
