package printout.xls;

/**
 * Paper and cell-format flags of the Excel reports. The format flags are distinct bits, so callers
 * combine them with "+" (e.g. BT+BD).
 */
public class ExcelFormat {
    // paper
    public static final int PA4 = 0;    // A4 portrait
    public static final int PA4R = 1;   // A4 landscape

    // cell format flags
    public static final int FS15 = 1;   // font size 15
    public static final int AC = 2;     // align centre
    public static final int AR = 4;     // align right
    public static final int BT = 8;     // border top
    public static final int BB = 16;    // border bottom
    public static final int BD = 32;    // bold
    public static final int WF = 64;    // wrap text
    public static final int FCR = 128;  // font colour red
}
