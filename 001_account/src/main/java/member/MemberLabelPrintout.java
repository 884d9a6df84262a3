/*
 * Builds a PDF sheet of member labels on A4 and asks the Windows shell to open it. The constructor
 * fetches the label rows and parses the grid and copy counts. It also reads the margins, the
 * number of leading blank cells and a test-border flag from the label config file. genFile runs
 * the row list through addEmptyCell, dupCopy, padFullPage and, for column-wise order,
 * swapVertical. It then lays out each row as a nested one-column table inside one grid cell of a
 * page-wide table.
 */
package member;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.Barcode39;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import system.Config;
import system.Constants;
import system.SystemCode;

import util.ArrayListCreator;
import util.ArrayUtil;
import util.Tools;

public class MemberLabelPrintout {

	// A4 = ((8.268)x(11.693)) inch
	// A4 = (21.0 x 29.7) cm
	// Convert from mm to pt
	private float g_MM2PT = 2.8346F;

	// Width of A4 in mm
	private float g_A4_width = 210.0F;

	// Height of A4 in mm
	private float g_A4_height = 297.0F;

	/**
	 * Label rows as HashMaps, one per grid cell once genFile has expanded it; genFile reassigns it
	 * when copies or column order produce a new list.
	 */
	private ArrayList g_Member_info = null;

	/**
	 * Stays empty when the config file cannot be loaded, so every lookup then falls back to its
	 * default.
	 */
	private Properties g_Config = null;

	/**
	 * PDF path in the system temp directory, named by the construction time in milliseconds.
	 */
	private String g_Output_file = "";

	// Set number of columns
	private int g_Cellx;

	/**
	 * Rows of labels per page; together with the margins it fixes each cell's height.
	 */
	private int g_Celly;

	/**
	 * Times each label is repeated in sequence; 1 or less leaves the list unchanged.
	 */
	private int g_Copy;

	private boolean gShowBorder;

	/**
	 * False makes genFile reorder each page so labels run down columns instead of across rows.
	 */
	private boolean gShowHorizontal;

	private boolean gShowNameEng;

	private boolean gShowBarcode;

	// Number of empty cells placed before the first label
	private int g_EmptyCell;

	// Using test border or not
	private boolean g_Use_test_border;

	// Top and bottom margin in mm
	private float g_Margin_top;

	private float g_Margin_bottom;

	/**
	 * parseInt throws NumberFormatException on non-numeric cellx, celly or copy, so these must
	 * already be checked numbers.
	 */
	public MemberLabelPrintout(String start_member_id, String end_member_id,
			ArrayList member_seqs, String cellx, String celly, String copy,
			String sorting, boolean showHorizontal, boolean showBorder,
			boolean showNameEng, boolean showBarcode) {
		// Generate Member Card Info
		this.g_Member_info = Member.getMemberCardInfo(start_member_id,
				end_member_id, member_seqs, sorting);

		// Generate the output file path in System Temp Path
		this.g_Output_file = new java.io.File(System.getProperty("java.io.tmpdir"),
				String.valueOf(System.currentTimeMillis()) + ".pdf").getPath();

		this.g_Cellx = Integer.parseInt(cellx);

		this.g_Celly = Integer.parseInt(celly);

		this.g_Copy = Integer.parseInt(copy);

		this.gShowHorizontal = showHorizontal;

		this.gShowBorder = showBorder;

		this.gShowNameEng = showNameEng;

		this.gShowBarcode = showBarcode;

		// Load config file
		this.g_Config = new Properties();

		// A missing or unreadable config only logs the message; the four settings below then read
		// as 0 or false.
		try {
			FileInputStream in = new FileInputStream(
					Constants.MEMBER_LABEL_CONFIG);
			g_Config.load(in);
			in.close();
		} catch (IOException e) {
			util.Tools.writeError(e.getMessage());
		}

		g_EmptyCell = getIntFromConfig("empty_cell");

		g_Use_test_border = getBooleanFromConfig("use_test_border");

		g_Margin_top = getFloatFromConfig("margin_top");

		g_Margin_bottom = getFloatFromConfig("margin_bottom");

	}

	/**
	 * A missing key gives 0; a present but non-numeric value throws NumberFormatException.
	 */
	private int getIntFromConfig(String param) {
		String value = g_Config.getProperty(param);

		if (value != null) {
			return Integer.valueOf(value).intValue();
		}

		return 0;
	}

	private float getFloatFromConfig(String param) {
		String value = g_Config.getProperty(param);

		if (value != null) {
			return Float.valueOf(value).floatValue();
		}

		return 0F;
	}

	private String getStringFromConfig(String param) {
		String value = g_Config.getProperty(param);

		if (value != null) {
			return value;
		}

		return "";
	}

	/**
	 * Only the exact string Y counts as true; y, yes or a missing key give false.
	 */
	private boolean getBooleanFromConfig(String param) {
		String value = g_Config.getProperty(param);

		if (value != null && value.equals("Y")) {
			return true;
		}

		return false;
	}

	public boolean genFile() {

		int border_size = 0;
		int test_border_size = 0;

		if (g_Use_test_border) {
			test_border_size = 1;
		}

		if (gShowBorder) {
			border_size = 1;
		}

		// Order matters: copies are made after the blank leading cells are inserted, padding is
		// computed from the final count, and swapVertical relies on that padding to see only whole
		// pages.
		addEmptyCell(g_Member_info, g_EmptyCell);

		g_Member_info = dupCopy(g_Member_info, g_Copy);

		padFullPage(g_Member_info, g_Cellx, g_Celly);

		if (!gShowHorizontal) {
			g_Member_info = swapVertical(g_Member_info, g_Cellx, g_Celly);
		}

		// An empty list with no leading blanks stays empty after padding, because 0 % n is 0, so
		// no PDF is written and false is returned.
		if (g_Member_info.size() == 0) {
			return false;
		}

		// Left and right margins are 0 so the page table spans the full 210 mm; top and bottom
		// come from the config in mm and are converted to points.
		Document document = new Document(PageSize.A4, 0F, 0F, this.g_Margin_top
				* this.g_MM2PT, this.g_Margin_bottom * this.g_MM2PT);

		try {
			PdfWriter writer = PdfWriter.getInstance(document,
					new FileOutputStream(g_Output_file));

			document.open();

			PdfContentByte cb = writer.getDirectContent();

			// The font file is switched when the configured language equals the TC code; it is
			// embedded with Identity-H encoding so Chinese names render.
			String fontFile = "gbsn00lp.ttf";

			if (Config.getS(Config.lang).equals(SystemCode.LANG__TC)) {
				fontFile = "bsmi00lp.ttf";
			}

			BaseFont bf = BaseFont.createFont(Constants.FONT_PATH + fontFile,
					BaseFont.IDENTITY_H, BaseFont.EMBEDDED);

			BaseFont bf_eng = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);

			// Cells fill this table row by row and break onto new pages because each has a fixed
			// height; padding to whole pages keeps every row complete.
			PdfPTable page_table = new PdfPTable(this.g_Cellx);
			page_table.setTotalWidth(this.g_A4_width * this.g_MM2PT);
			page_table.setWidthPercentage(100F);
			page_table.setLockedWidth(true);
			page_table.getDefaultCell().setPadding(0F);

			// Added Table to Relative Cell
			for (int i = 0; i < g_Member_info.size(); i++) {
				// Load Data
				String member_id = ArrayUtil.getString("MEMBER_ID", i,
						g_Member_info);

				String name_eng = ArrayUtil.getString("NAME_ENG", i,
						g_Member_info);

				String name_chi = ArrayUtil.getString("NAME_CHI", i,
						g_Member_info);

				// Table to hold cell
				// Has up to 4 cells
				// 1: Name Chi
				// 2: Name Eng (optional)
				// 3: Barcode (optional)
				// 4: Text (Member ID) (optional)

				PdfPTable cell_table = new PdfPTable(1);
				// Each label gets an even share of the page width, e.g. 3 columns give 210 / 3 =
				// 70 mm, about 198.4 pt.
				cell_table.setTotalWidth(this.g_A4_width / this.g_Cellx
						* this.g_MM2PT);
				cell_table.setWidthPercentage(100F);
				cell_table.setLockedWidth(true);
				cell_table.getDefaultCell().setPadding(0F);
				cell_table.getDefaultCell().setBorderWidth(test_border_size);

				// Holds Name Chi
				PdfPCell name_chi_cell = new PdfPCell(new Phrase(name_chi,
						new Font(bf, 17F)));

				// The fixed heights 8 + 4.5 + 6.9 + 6 = 25.4 mm must fit inside the page cell height.
				name_chi_cell.setFixedHeight(8.0F * this.g_MM2PT);
				name_chi_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				name_chi_cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				name_chi_cell.setBorderWidth(test_border_size);

				// Holds Name Eng
				PdfPCell name_eng_cell = new PdfPCell(new Phrase(name_eng,
						new Font(bf_eng, 8F)));

				name_eng_cell.setFixedHeight(4.5F * this.g_MM2PT);
				name_eng_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				name_eng_cell.setBorderWidth(test_border_size);

				// Holds Barcode
				Barcode39 code = new Barcode39();
				code.setCode(member_id);
				code.setX(0.8F);
				code.setN(2F);
				code.setBarHeight(18F);
				// With size 0 and no font the barcode draws no text of its own; the member ID is
				// shown in a separate cell below it.
				code.setSize(0F);
				code.setFont(null);

				// Empty cells get a white (invisible) barcode
				Color bar_color = null;

				// Placeholder rows still produce Code 39 start and stop bars, so they are drawn in
				// white to stay invisible.
				if (member_id.equals("")) {
					bar_color = Color.white;
				}

				PdfPCell barcode_cell = new PdfPCell(code.createImageWithBarcode(
						cb, bar_color, null));
				barcode_cell.setFixedHeight(6.9F * this.g_MM2PT);
				barcode_cell.setPadding(0F);
				barcode_cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				barcode_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				barcode_cell.setBorderWidth(test_border_size);

				// Holds Member ID
				PdfPCell member_id_cell = new PdfPCell(new Phrase(member_id,
						FontFactory.getFont(FontFactory.HELVETICA, 9F)));

				member_id_cell.setFixedHeight(6F * this.g_MM2PT);
				member_id_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				member_id_cell.setPadding(0F);
				member_id_cell.setVerticalAlignment(Element.ALIGN_TOP);
				member_id_cell.setBorderWidth(test_border_size);

				// The Chinese name is always added; the English name, and the barcode with its ID
				// line, are added only when their options are on.
				cell_table.addCell(name_chi_cell);

				if (this.gShowNameEng) {
					cell_table.addCell(name_eng_cell);

				}

				if (this.gShowBarcode) {
					cell_table.addCell(barcode_cell);
					cell_table.addCell(member_id_cell);
				}

				// Set cell with table
				PdfPCell page_cell = new PdfPCell(cell_table);
				// Printable height divided by rows, e.g. margins of 10 mm each with 8 rows give
				// (297 - 20) / 8 = 34.625 mm, about 98.1 pt.
				float page_cell_height = (g_A4_height - this.g_Margin_top - this.g_Margin_bottom)
						/ this.g_Celly;

				page_cell.setFixedHeight(page_cell_height * this.g_MM2PT);
				page_cell.setBorderWidth(border_size);
				page_cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

				// Added Cell to table
				page_table.addCell(page_cell);
			}
			document.add(page_table);
		} catch (DocumentException documentEx) {
			util.Tools.writeError(documentEx.getMessage());
			return false;
		} catch (IOException ioEx) {
			util.Tools.writeError(ioEx.getMessage());
			return false;
		}

		document.close();
		try {
			// Asks cmd.exe to open the file with its associated viewer and pauses two seconds; any
			// failure is only logged, and genFile still returns true.
			Runtime.getRuntime().exec(
					"cmd.exe /c \"" + g_Output_file + "\"");
			Thread.sleep(2000);
		} catch (Exception e) {
			util.Tools.writeError(e);
		}

		return true;
	}

	/**
	 * Inserts empty_cell blank placeholders at the front of the list in place, so printing starts
	 * that many cells into the first page.
	 */
	private static void addEmptyCell(ArrayList member_info, int empty_cell) {
		if (empty_cell == 0) {
			return;
		}

		ArrayListCreator ac = new ArrayListCreator(new String[] {
				"member_seq", "member_id", "name_chi", "name_eng" });

		for (int i = 0; i < empty_cell; i++) {
			ac.add(new Object[] { new Integer(-1), "", "", "" });
		}

		member_info.addAll(0, ac.getArrayList());

		return;
	}

	/**
	 * Returns a new list in which each row appears copy times in a row, e.g. A, B with copy 2
	 * become A, A, B, B; the same HashMap object is added each time.
	 */
	private static ArrayList dupCopy(ArrayList member_info, int copy) {
		if (copy <= 1) {
			return member_info;
		}

		ArrayList v = new ArrayList();

		int member_size = member_info.size();

		for (int i = 0; i < member_size; i++) {
			HashMap h = (HashMap) member_info.get(i);

			for (int j = 0; j < copy; j++) {
				v.add(h);
			}
		}

		return v;
	}

	// Appends empty cells so that the last page is completely filled
	private static void padFullPage(ArrayList member_info, int cellx, int celly) {
		int cell_per_page = cellx * celly;

		// E.g. 3 x 8 = 24 cells per page and 30 rows give 24 - 30 % 24 = 18 to add; an exact
		// multiple gives 24, meaning nothing to add.
		int remain_cell = cell_per_page - member_info.size() % cell_per_page;

		if (remain_cell == cell_per_page) {
			return;
		}

		ArrayListCreator ac = new ArrayListCreator(new String[] {
				"member_seq", "member_id", "name_chi", "name_eng" });

		for (int i = 0; i < remain_cell; i++) {
			ac.add(new Object[] { new Integer(-1), "", "", "" });
		}

		member_info.addAll(ac.getArrayList());

		return;
	}

	// Reorders the labels of each page so that they fill column by column
	private static ArrayList swapVertical(ArrayList member_info, int cellx,
			int celly) {
		// Works on a clone because positions are overwritten while the original order is still
		// being read.
		ArrayList v = (ArrayList) member_info.clone();

		int cell_per_page = cellx * celly;

		// padFullPage has already made the size a multiple of cell_per_page, so this division
		// leaves no remainder.
		int total_page = member_info.size() / cell_per_page;

		for (int j = 0; j < total_page; j++) {
			for (int i = 0; i < cell_per_page; i++) {
				HashMap h = (HashMap) member_info.get(j * cell_per_page + i);
				// Reading-order index i goes to row i % celly, column i / celly; e.g. with 3
				// columns and 2 rows, i = 0..5 land at 0, 3, 1, 4, 2, 5, filling each column
				// first.
				int vertical_pos = j * cell_per_page + (cellx
						* (i % celly) + i / celly);
				v.set(vertical_pos, h);
			}
		}

		return v;
	}

}
