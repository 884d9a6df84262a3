package ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A panel that places components on a sequence of grids ("tables"), one below the other.
 * addTable starts a grid below the previous one; addCell puts a component in a cell of the
 * current grid at a pixel offset (x,y) inside the cell; -1 is no offset. x = EXT_ALIGN aligns
 * the component to the right edge of the cell and y = 0 centres it vertically in the row. A width
 * of 0 in addTable takes the remaining width.
 */
public class TableLayout extends JPanel {
    public static final int NONE = 0, MID = 0, CENTER_ALIGN = 0, LEFT_ALIGN = 1, NOAPPEND = 1,
            COL_SIZE_FIXED = 1, MID_ALIGN = 20, EXT_ALIGN = -2, COL_SIZE_REMAIN = -1,
            USE_PREFERRED_SIZE = -1, NOTSET = -1, PARENT_WIDTH = 0, COL_SIZE_AUTO = 0,
            COL_REMAIN = 0, COL_SPACER = 0;

    private int gWidth, gLeft, gY;
    private int[] gColX, gColW, gRowY, gRowH;

    /**
     * Becomes the content of the dialog, which is sized to w x h and centred on its owner.
     */
    public TableLayout(DataDialog owner, int w, int h, int left, int top) {
        this(w, h, left, top);
        owner.setContentPane(this);
        owner.pack();
        owner.setLocationRelativeTo(owner.getOwner());
    }

    public TableLayout(int w, int h, int left, int top) {
        super(null);
        gWidth = w;
        gLeft = left;
        gY = top;
        setSize(w, h);
        setPreferredSize(new Dimension(w, h));
    }

    public void addTable(int[] colWidths, int[] rowHeights) {
        int sum = 0, zeros = 0;
        for (int i = 0; i < colWidths.length; i++) {
            sum += colWidths[i];
            if (colWidths[i] == 0) zeros++;
        }
        gColX = new int[colWidths.length];
        gColW = new int[colWidths.length];
        int x = gLeft;
        for (int i = 0; i < colWidths.length; i++) {
            gColX[i] = x;
            gColW[i] = colWidths[i] != 0 ? colWidths[i] : (gWidth - 2 * gLeft - sum) / zeros;
            x += gColW[i];
        }
        gRowY = new int[rowHeights.length];
        gRowH = rowHeights;
        for (int i = 0; i < rowHeights.length; i++) {
            gRowY[i] = gY;
            gY += rowHeights[i];
        }
    }

    public void addYSpace(int px) {
        gY += px;
    }

    /** The component keeps a size set beforehand, else takes its preferred size. */
    public void addCell(Component c, int col, int row, int x, int y) {
        Dimension d = c.getWidth() > 0 ? c.getSize() : c.getPreferredSize();
        int cx = x == EXT_ALIGN ? gColX[col] + gColW[col] - d.width : gColX[col] + Math.max(x, 0);
        int cy = gRowY[row] + (y < 0 ? 0 : y > 0 ? y : Math.max(0, (gRowH[row] - d.height) / 2));
        c.setBounds(cx, cy, d.width, d.height);
        add(c);
    }

    /** A width or height of -1 keeps the preferred one. */
    public void addCell(Component c, int col, int row, int x, int y, int w, int h) {
        Dimension p = c.getPreferredSize();
        c.setSize(w < 0 ? p.width : w, h < 0 ? p.height : h);
        addCell(c, col, row, x, y);
    }
}
