/*
 * Builds a PDF of member cards from a range of member ids or a list of member sequence numbers,
 * with up to four cards per A4 page, the front in the left column and the back in the right. The
 * constructor fetches the member rows and loads layout settings from a properties file, converting
 * most lengths from inches to PDF points by multiplying by 72. genFile then reads those fields to
 * draw each page. Backgrounds, the Chinese name and the photo are placed at absolute positions,
 * while the English name, a Code 39 barcode and the member id sit in nested tables of fixed-height
 * cells. After writing the file it asks the Windows shell to open it.
 */
package member;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.Barcode39;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import system.Config;
import system.Constants;
import system.SystemCode;

import util.ArrayUtil;
import util.Tools;

public class MemberCardPrintout {
	// Printing Area
    private float g_Page_hMargin        = 0;
    private float g_Page_vMargin        = 0;
    /**
     * Card size and the gap between card rows, in points; each card side fills one table column of
     * this width.
     */
    private float g_Card_width          = 0;
    private float g_Card_height         = 0;
    private float g_Card_gap_height     = 0;
    private String g_Card_front_bg_path = "";
    private String g_Card_back_bg_path  = "";

    // Front cell info
    private float g_Front_empty_cell_height        = 0;
    private float g_Front_name_chi_cell_height     = 0;
    private float g_Front_name_eng_cell_height     = 0;
    private float g_Front_barcode_cell_height      = 0;
    private float g_Front_member_id_cell_height    = 0;
    /**
     * Offsets in points from a card's lower-left corner; the Chinese name is centred on the first
     * pair.
     */
    private float g_Front_name_chi_in_card_hAlign  = 0;
    private float g_Front_name_chi_in_card_vAlign  = 0;
    private float g_Front_name_eng_in_card_hAlign  = 0;
    private float g_Front_name_eng_in_card_vAlign  = 0;
    /**
     * Spacing values are passed to setCharacterSpacing without the 72 scaling applied to lengths.
     */
    private float g_Front_name_chi_char_spacing    = 0;
    private float g_Front_name_eng_word_spacing    = 0;
    private float g_Front_name_eng_padding         = 0;
    private float g_Front_barcode_left_padding     = 0;
    private float g_Front_barcode_right_padding    = 0;
    private float g_Front_member_id_left_padding   = 0;
    private float g_Front_member_id_right_padding  = 0;
    /**
     * Font sizes are in points and are not multiplied by 72.
     */
    private float g_Front_name_chi_font_size       = 0;
    private float g_Front_name_eng_font_size       = 0;
    private float g_Front_member_id_font_size      = 0;

    // Back cell info
    private float g_Back_empty_cell_height = 0;
    private float g_Back_text_cell_height  = 0;
    private float g_Back_text_left_padding = 0;
    private float g_Back_text_right_padding = 0;
    private float g_Back_text_font_size = 0;

    // Barcode
    private float g_Barcode_width = 0;
    /**
     * These settings and the width above are passed unscaled to Barcode39 setX, setN and
     * setBarHeight.
     */
    private float g_Barcode_multiplier = 0;
    private float g_Barcode_height = 0;

    // Photo
    private float g_Photo_width = 0;
    private float g_Photo_height = 0;
    /**
     * Photo offset from the card's lower-left corner in points; the photo is stretched to exactly
     * the width and height above.
     */
    private float g_Photo_in_card_hAlign = 0;
    private float g_Photo_in_card_vAlign = 0;

    // Testing
    private boolean g_Use_card_border    = false;
    /**
     * The constructor always reassigns these from Y flags in the config, so a missing key ends up
     * false despite the true defaults here.
     */
    private boolean g_Use_test_border    = false;
    private boolean g_Use_front_card_bg  = true;
    private boolean g_Use_back_card_bg   = true;

    // Print Data
    private ArrayList g_Member_info  = null;
    private Properties g_Config      = null;
    private String g_Output_file     = "";

	/**
	 * Everything genFile needs is computed here. If the config file cannot be read, the error is
	 * logged and the empty Properties make every setting fall back to 0, an empty string or false.
	 */
	public MemberCardPrintout(String start_member_id, String end_member_id, ArrayList member_seqs) {
		// The member list is queried once here; genFile works from this snapshot.
		g_Member_info = Member.getMemberCardInfo(start_member_id, end_member_id, member_seqs, "");

		// The PDF goes to the system temp directory, named by the current time in milliseconds.
		g_Output_file = new java.io.File(System.getProperty("java.io.tmpdir"), System.currentTimeMillis() + ".pdf").getPath();
		g_Config = new Properties();
		try {
			FileInputStream in = new FileInputStream(Constants.MEMBER_CARD_CONFIG);
			g_Config.load(in);
			in.close();
		} catch (IOException ex) {
			Tools.writeError(ex.getMessage());
		}

		// Multiplying by 72 turns inches into PDF points, e.g. a card_width of 3.375 gives 243
		// points.
		g_Page_hMargin   = getFloatFromConfig("page_hMargin") * 72;
        g_Page_vMargin   = getFloatFromConfig("page_vMargin") * 72;
        g_Card_width     = getFloatFromConfig("card_width") * 72;
        g_Card_height    = getFloatFromConfig("card_height") * 72;
        g_Card_gap_height = getFloatFromConfig("card_gap_height") * 72;
        // Image paths are relative to Constants.IMG_PATH; a missing key leaves just that folder as
        // the path.
        g_Card_front_bg_path = Constants.IMG_PATH+getStringFromConfig("card_front_bg_path");
        g_Card_back_bg_path = Constants.IMG_PATH+getStringFromConfig("card_back_bg_path");

        g_Front_empty_cell_height       = getFloatFromConfig("front_empty_cell_height")  * 72;
        g_Front_name_chi_cell_height    = getFloatFromConfig("front_name_chi_cell_height") * 72;
        g_Front_name_eng_cell_height    = getFloatFromConfig("front_name_eng_cell_height") * 72;
        g_Front_barcode_cell_height     = getFloatFromConfig("front_barcode_cell_height") * 72;
        g_Front_member_id_cell_height   = getFloatFromConfig("front_member_id_cell_height") * 72;
        g_Front_name_chi_in_card_hAlign = getFloatFromConfig("front_name_chi_in_card_hAlign") * 72;
        g_Front_name_chi_in_card_vAlign = getFloatFromConfig("front_name_chi_in_card_vAlign") * 72;
        g_Front_name_eng_in_card_hAlign = getFloatFromConfig("front_name_eng_in_card_hAlign") * 72;
        g_Front_name_eng_in_card_vAlign = getFloatFromConfig("front_name_eng_in_card_vAlign") * 72;
        g_Front_name_chi_char_spacing   = getFloatFromConfig("front_name_chi_char_spacing");
        g_Front_name_eng_word_spacing   = getFloatFromConfig("front_name_chi_char_spacing");
        g_Front_name_eng_padding        = getFloatFromConfig("front_name_eng_padding") * 72;
        g_Front_barcode_left_padding    = getFloatFromConfig("front_barcode_left_padding") * 72;
        g_Front_barcode_right_padding   = getFloatFromConfig("front_barcode_right_padding") * 72;
        g_Front_member_id_left_padding  = getFloatFromConfig("front_member_id_left_padding") * 72;
        g_Front_member_id_right_padding = getFloatFromConfig("front_member_id_right_padding") * 72;
        g_Front_name_chi_font_size      = getFloatFromConfig("front_name_chi_font_size");
        g_Front_name_eng_font_size      = getFloatFromConfig("front_name_eng_font_size");
        g_Front_member_id_font_size     = getFloatFromConfig("front_member_id_font_size");

        g_Back_empty_cell_height  = getFloatFromConfig("back_empty_cell_height") * 72;
        g_Back_text_cell_height   = getFloatFromConfig("back_text_cell_height") * 72;
        g_Back_text_left_padding  = getFloatFromConfig("back_text_left_padding") * 72;
        g_Back_text_right_padding = getFloatFromConfig("back_text_right_padding") * 72;
        g_Back_text_font_size     = getFloatFromConfig("back_text_font_size") * 72;

        g_Barcode_width = getFloatFromConfig("barcode_width");
        g_Barcode_multiplier = getFloatFromConfig("barcode_multiplier");
        g_Barcode_height = getFloatFromConfig("barcode_height");

        g_Photo_width = getFloatFromConfig("photo_width") * 72;
        g_Photo_height = getFloatFromConfig("photo_height") * 72;
        g_Photo_in_card_hAlign = getFloatFromConfig("photo_in_card_hAlign") * 72;
        g_Photo_in_card_vAlign = getFloatFromConfig("photo_in_card_vAlign") * 72;

        g_Use_card_border   = getBooleanFromConfig("use_card_border");
        g_Use_test_border   = getBooleanFromConfig("use_test_border");
        g_Use_front_card_bg = getBooleanFromConfig("use_front_card_bg");
        g_Use_back_card_bg  = getBooleanFromConfig("use_back_card_bg");
	}

    /**
     * Returns 0 for a missing key; a non-numeric value makes Float.valueOf throw
     * NumberFormatException, which propagates out of the constructor.
     */
    private float getFloatFromConfig(String param) {
        float value = 0;
        String prop_value = g_Config.getProperty(param);
        if (prop_value != null) value = Float.valueOf(prop_value).floatValue();
        return value;

    }

	/**
	 * Returns an empty string for a missing key.
	 */
	private String getStringFromConfig(String param) {
        String value = "";
        String prop_value = g_Config.getProperty(param);
        if (prop_value != null) value = prop_value;
        return value;
    }

	/**
	 * Only the exact string Y gives true; y, yes, true or a missing key all give false.
	 */
	private boolean getBooleanFromConfig(String param) {
        boolean value = false;
        String prop_value = g_Config.getProperty(param);
        if (prop_value != null && prop_value.equals("Y")) value = true;
        return value;
    }

	/**
	 * Returns false without creating a file when there are no members, and false after logging a
	 * DocumentException or IOException. Otherwise it returns true, even if opening the file fails.
	 */
	public boolean genFile() {
		// Also fixes the four vertical slots used for the absolute positions below.
		final int card_per_page = 4;
		if (g_Member_info.size() == 0) return false;

		// Document
		Document document = new Document(PageSize.A4, g_Page_hMargin, g_Page_hMargin, g_Page_vMargin, g_Page_vMargin);
		try {
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(g_Output_file));
			document.open();
			PdfContentByte cb = writer.getDirectContent();

			String fontFile = "";
	        // Picks an embedded CJK font file by the configured language: bsmi for Traditional
	        // Chinese, gbsn for anything else.
	        if (Config.getS(Config.lang).equals(SystemCode.LANG__TC)) {
			   	// Traditional Chinese
	        	fontFile = "bsmi00lp.ttf";
			}
			else {
			   	// Simplified Chinese
				fontFile = "gbsn00lp.ttf";
	        }
			// IDENTITY_H with embedding lets the Chinese name use any glyph the font holds;
			// English text uses the built-in Helvetica, which is not embedded.
			BaseFont bf = BaseFont.createFont(Constants.FONT_PATH+fontFile, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
			BaseFont bf_eng = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);

			Image card_front_bg = null, card_back_bg = null;
			// Each background image is loaded and scaled once, then reused for every card with
			// only its absolute position changed.
			if (g_Use_front_card_bg) {
				card_front_bg = Image.getInstance(g_Card_front_bg_path);
				card_front_bg.scaleToFit(g_Card_width, g_Card_height);
			}
			if (g_Use_back_card_bg) {
				card_back_bg = Image.getInstance(g_Card_back_bg_path);
				card_back_bg.scaleToFit(g_Card_width, g_Card_height);
			}

			// With test borders on, each cell shows only its top edge, so row boundaries can be
			// checked against the backgrounds.
			int border_size = PdfPCell.NO_BORDER;
			if (g_Use_test_border) border_size = PdfPCell.TOP;

			// j advances at the end of each pass by the number of cards drawn, not in the loop
			// header; e.g. 10 members give pages of 4, 4 and 2.
			for (int j = 0, ttl_card = g_Member_info.size(); j < ttl_card; ) {
				document.newPage();

				int cards_this_page = Math.min(card_per_page, ttl_card - j);

				// ############################################
				// ############## Page Table ##################
				// ############################################

				PdfPTable page_table = new PdfPTable(2);
				// Two columns of card width, front then back; locked width makes this total width
				// win over the 100 percent setting.
				page_table.setTotalWidth(new float[]{g_Card_width, g_Card_width});
				page_table.setWidthPercentage(100);
				page_table.setLockedWidth(true);
				page_table.getDefaultCell().setPadding(0);
				// With card borders on, the default cell border is kept, so the nested card tables
				// get it; otherwise they follow border_size.
				if (!g_Use_card_border) page_table.getDefaultCell().setBorder(border_size);

				// One gap cell instance is added twice per row, filling both columns between card
				// rows.
				PdfPCell card_gap_cell = new PdfPCell();
				card_gap_cell.setFixedHeight(g_Card_gap_height);
				card_gap_cell.setBorder(border_size);

				int i;
				for (i = 0; i < cards_this_page; i++) {
					// Row j+i of the member list.
					int    member_seq = ArrayUtil.getInt("MEMBER_SEQ", j+i, g_Member_info);
					String member_id  = ArrayUtil.getString("MEMBER_ID", j+i, g_Member_info);
					String name_eng   = ArrayUtil.getString("NAME_ENG", j+i, g_Member_info);
					String name_chi   = ArrayUtil.getString("NAME_CHI", j+i, g_Member_info);

					// ######################################################
					// ################### Card Bg ########################
					// ######################################################

					// Rect Position
					float front_bg_xpos = g_Page_hMargin;
					// Absolute y counts up from the page bottom, so card i sits in slot
					// card_per_page-(i+1). E.g. with card height 150, gap 20 and bottom margin 36,
					// card 0 goes at 3*170+36 = 546 and card 3 at 36.
					float front_bg_ypos = (card_per_page-(i+1)) * (g_Card_height+g_Card_gap_height) + g_Page_vMargin;
					if (g_Use_front_card_bg) {
						card_front_bg.setAbsolutePosition(front_bg_xpos, front_bg_ypos);
						document.add(card_front_bg);
					}

					// The back sits in the right column, one card width right of the front.
					float back_bg_xpos = g_Page_hMargin + g_Card_width;
					float back_bg_ypos = front_bg_ypos;
					if (g_Use_back_card_bg) {
						card_back_bg.setAbsolutePosition(back_bg_xpos, back_bg_ypos);
						document.add(card_back_bg);
					}

					// ######################################################
					// ################## [Front] Chinese ###################
					// ######################################################

					float name_chi_xpos = front_bg_xpos + g_Front_name_chi_in_card_hAlign;
					// The Chinese name is drawn straight onto the page content with the CJK font,
					// centred on these offsets; name_cell below stays empty.
					float name_chi_ypos = front_bg_ypos + g_Front_name_chi_in_card_vAlign;
					cb.beginText();
					cb.setFontAndSize(bf, g_Front_name_chi_font_size);
					cb.setCharacterSpacing(g_Front_name_chi_char_spacing);
					cb.showTextAligned(Element.ALIGN_CENTER, name_chi, name_chi_xpos, name_chi_ypos, 0);
					// Character spacing is reset so it does not carry into later text on the same
					// content byte.
					cb.setCharacterSpacing(0);
					cb.moveTextWithLeading(72, 0);
					cb.endText();

					// ######################################################
					// ####################### Photo ########################
					// ######################################################

					boolean show_photo = false;
					// The photo file is named by member sequence number; a missing file or a
					// SecurityException simply leaves the photo out.
					String photo_location = Constants.MEMBER_PHOTO_PATH+member_seq+Constants.MEMBER_PHOTO_EXTENSION;
					try {
						File f = new File(photo_location);
						if (f.exists()) show_photo = true;
					} catch(SecurityException ex) {
						Tools.writeError(ex.toString());
					}

					if (show_photo) {
						Image photo = Image.getInstance(photo_location);
						// scaleAbsolute stretches to the configured size without keeping the
						// aspect ratio.
						photo.scaleAbsolute(g_Photo_width, g_Photo_height);
						float photo_xpos = front_bg_xpos + g_Photo_in_card_hAlign;
						float photo_ypos = front_bg_ypos + g_Photo_in_card_vAlign;
						photo.setAbsolutePosition(photo_xpos, photo_ypos);
						document.add(photo);
					}

					// ######################################################
					// #################### Front Table #####################
					// ######################################################

					PdfPTable card_front_table = new PdfPTable(1);
					// A single column of stacked fixed-height cells: spacer, empty name slot,
					// English name, barcode and member id.
					card_front_table.setTotalWidth(new float[]{g_Card_width});
					card_front_table.setLockedWidth(true);

					PdfPCell front_empty = new PdfPCell();
					front_empty.setFixedHeight(g_Front_empty_cell_height);
					front_empty.setBorder(border_size);

					// The empty phrase keeps this row as room for the Chinese name drawn above.
					PdfPCell name_cell = new PdfPCell(new Phrase(""));
					name_cell.setPadding(0);
					name_cell.setFixedHeight(g_Front_name_chi_cell_height);
					name_cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					name_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					name_cell.setBorder(border_size);

					PdfPCell name_eng_cell = new PdfPCell(new Phrase(name_eng, new Font(bf_eng, g_Front_name_eng_font_size)));
					name_eng_cell.setPadding(0);
					name_eng_cell.setFixedHeight(g_Front_name_eng_cell_height);
					name_eng_cell.setVerticalAlignment(Element.ALIGN_TOP);
					name_eng_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					name_eng_cell.setPaddingRight(g_Front_name_eng_padding);
					name_eng_cell.setPaddingLeft(g_Front_name_eng_padding);
					name_eng_cell.setBorder(border_size);

					// Size 0 and a null font suppress the barcode's human-readable text; the id is
					// printed in the following cell instead.
					Barcode39 code = new Barcode39();
					code.setCode(member_id);
					code.setX(g_Barcode_width);
					code.setN(g_Barcode_multiplier);
					code.setBarHeight(g_Barcode_height);
					code.setSize(0f);
					code.setFont(null);

					// Renders the barcode as an image on this page's content byte so it can be
					// placed in a cell.
					PdfPCell code_image = new PdfPCell(code.createImageWithBarcode(cb, null, null));
					code_image.setFixedHeight(g_Front_barcode_cell_height);
					code_image.setPadding(0);
					code_image.setVerticalAlignment(Element.ALIGN_BOTTOM);
					code_image.setPaddingRight(g_Front_barcode_right_padding);
					code_image.setHorizontalAlignment(Element.ALIGN_CENTER);
					code_image.setBorder(border_size);

			        String print_member_id = "";
			        if (!member_id.equals("")) print_member_id = member_id;

			        PdfPCell code_text = new PdfPCell(new Phrase(print_member_id,
					        FontFactory.getFont(FontFactory.HELVETICA, g_Front_member_id_font_size)));
			        code_text.setFixedHeight(g_Front_member_id_cell_height);
			        code_text.setVerticalAlignment(Element.ALIGN_TOP);
			        code_text.setPadding(0);
			        code_text.setPaddingRight(g_Front_member_id_right_padding);
			        code_text.setHorizontalAlignment(Element.ALIGN_CENTER);
			        code_text.setBorder(border_size);

					card_front_table.addCell(front_empty);
					card_front_table.addCell(name_cell);
					card_front_table.addCell(name_eng_cell);
					card_front_table.addCell(code_image);
					card_front_table.addCell(code_text);

					// ############################################
					// ############## Back Table ##################
					// ############################################

					PdfPTable card_back_table = new PdfPTable(1);
					// Mirrors the front with a spacer and a text row, but the phrase is empty, so
					// the back shows only its background.
					card_back_table.setTotalWidth(new float[]{g_Card_width});
					card_back_table.setLockedWidth(true);

					PdfPCell back_empty = new PdfPCell();
					back_empty.setFixedHeight(g_Back_empty_cell_height);
					back_empty.setBorder(border_size);

					PdfPCell back_text = new PdfPCell(new Phrase("", new Font(bf, g_Back_text_font_size)));
					back_text.setFixedHeight(g_Back_text_cell_height);
					back_text.setVerticalAlignment(Element.ALIGN_MIDDLE);
					back_text.setPadding(g_Back_text_left_padding);
					back_text.setBorder(border_size);

					card_back_table.addCell(back_empty);
					card_back_table.addCell(back_text);

					// ############################################
					// ############ Table to Page-Table ############
					// ############################################

					page_table.addCell(card_front_table);
					page_table.addCell(card_back_table);
					// There is no gap row after the last slot of a full page; on a short page a
					// gap follows every card drawn.
					if (i != card_per_page - 1) {
						page_table.addCell(card_gap_cell);
						page_table.addCell(card_gap_cell);
					}
				}

				// Here i equals cards_this_page, so j moves to the first unprinted member.
				j += i;
				// The table flows from the top margin after the page's absolute images have been
				// added.
				document.add(page_table);

			}
		} catch (DocumentException de) {
			Tools.writeError(de.getMessage());
			return false;
		} catch (IOException ioe) {
			Tools.writeError(ioe.getMessage());
			return false;
		}
		// Reached only on success; both error paths return before the document is closed.
		document.close();

		try {
	        // On Windows, cmd /c with the quoted path opens the PDF in its associated viewer; any
	        // failure here or in the two-second sleep is only logged.
	        Runtime.getRuntime().exec("cmd.exe /c \"" + g_Output_file + "\"");
	        Thread.sleep(2000);
	    } catch (Exception e) {
            Tools.writeError(e);
	    }
		
		return true;
	}
}
