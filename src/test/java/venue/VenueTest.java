/*
 * Checks venue saving and editing together with each venue's equipment list. It checks the
 * time-overlap test between requests and how much shared equipment is still free while other
 * requests hold it. It also checks the Excel report of the requests in a period, read back with
 * jxl from the newest .xls in the temp folder. The helpers build one-row RecordLists in which -1
 * marks a new record, and at() turns a short day-and-time string into a timestamp in March 2030.
 */
package venue;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Timestamp;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

import database.DBUtil;

import util.RecordList;

public class VenueTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
    }

    private static RecordList equipment(String name, double qty) {
        RecordList r = new RecordList(new String[]{"venue_equipment_seq", "name", "desc", "qty", "unit", "status"});
        r.addItem(new Object[]{new Integer(-1), name, "", new BigDecimal(qty), "個", "A"});
        return r;
    }

    private static RecordList requestEquipment(int venue_equipment_seq, double qty) {
        RecordList r = new RecordList(new String[]{"venue_request_equipment_seq", "venue_equipment_seq", "qty"});
        r.addItem(new Object[]{new Integer(-1), new Integer(venue_equipment_seq), new BigDecimal(qty)});
        return r;
    }

    private static Timestamp at(String time) {
        // at("1 10:00") becomes "2030-03-01 10:00:00". Only days 1 to 9 fit this pattern.
        return Timestamp.valueOf("2030-03-0" + time + ":00");
    }

    @Test
    public void venueIsSavedAndEditedWithItsEquipment() {
        int seq = Venue.insert("禮堂", "A", 200, 3, "Y", equipment("投影機", 2));
        assertEquals("禮堂", new Venue(seq).getName());
        assertEquals(200, new Venue(seq).getUser_capacity());

        RecordList items = new VenueEquipment(seq).getItems();
        // One list carries both the edited quantity and the appended item, and update saves both,
        // then returns the venue's seq.
        items.setD("qty", 5, 0);
        items.appendRecordList(equipment("咪", 4));
        assertEquals(seq, Venue.update(seq, "禮堂", "A", 180, 3, "Y", items));

        items = new VenueEquipment(seq).getItems();
        assertEquals(2, items.size());
        assertEquals(5.0, items.getD("qty", 0), 0.001);
        assertEquals("咪", items.getS("name", 1));
        assertEquals(180, new Venue(seq).getUser_capacity());
        assertTrue(Venue.getVenueNames().indexOf("venue_seq", new Integer(seq)) != -1);
    }

    @Test
    public void overlappingRequestBlocksAndHoldsSharedEquipment() {
        int venue = Venue.insert("小堂", "A", 50, 0, "N", equipment("白板", 1));
        // FREE_EQUIPMENT_SEQ is saved like a venue, and its equipment, here 10 chairs, is the
        // shared pool.
        Venue.update(Venue.FREE_EQUIPMENT_SEQ, "", "", 0, 0, "", equipment("椅子", 10));
        RecordList shared = new VenueEquipment(Venue.FREE_EQUIPMENT_SEQ).getItems();
        int chairs = shared.getI("venue_equipment_seq", shared.indexOf("name", "椅子"));
        assertTrue(VenueRequest.insert(venue, VenueRequest.STATUS__AP, -1, at("1 00:00"), at("1 10:00"), at("1 12:00"),
                1, "P1", "", 30, requestEquipment(chairs, 3)) > 0);

        // The 11:00–13:00 query overlaps the 10:00–12:00 request by one hour.
        assertEquals(1, VenueRequest.getOverlappedRequests(-1, venue, at("1 11:00"), at("1 13:00")).size());
        // back to back is no overlap
        assertEquals(0, VenueRequest.getOverlappedRequests(-1, venue, at("1 12:00"), at("1 13:00")).size());

        RecordList avail = VenueRequest.getAvailableEquipments(venue, -1, at("1 11:00"), at("1 13:00"));
        // The two rows are the venue's own whiteboard and the shared chairs.
        assertEquals(2, avail.size());
        int i = avail.indexOf("venue_equipment_seq", new Integer(chairs));
        // 10 chairs minus the 3 held by the overlapping request leaves 7.
        assertEquals(7.0, avail.getD("qty", i), 0.001);
        assertEquals("椅子(共用設備)", avail.getS("name", i));
    }

    @Test
    public void reportListsTheApprovedRequestsOfThePeriod() throws Exception {
        DBUtil.run("insert into member(member_seq,member_id,name_chi) values(901,'V901','陳大文')");
        int venue = Venue.insert("副堂", "A", 80, 0, "N", equipment("琴", 1));
        int piano = new VenueEquipment(venue).getItems().getI("venue_equipment_seq", 0);
        VenueRequest.insert(venue, VenueRequest.STATUS__AP, 901, at("2 00:00"), at("5 19:00"), at("5 21:00"), 1, "P1", "練習", 20,
                requestEquipment(piano, 1));
        // Waiting request (status WA) for the 6th, with no equipment.
        VenueRequest.insert(venue, VenueRequest.STATUS__WA, 901, at("2 00:00"), at("6 19:00"), at("6 21:00"), 1, "P1", "候批", 20,
                new RecordList());

        long start = System.currentTimeMillis();
        // The report constructor writes its .xls to the temp folder, and newestXls picks the
        // newest one written since start.
        new VenueRequestReport(at("5 00:00"), at("6 00:00"), venue);
        Sheet s = Workbook.getWorkbook(testutil.TestDB.newestXls(start)).getSheet(0);
        String text = "";
        // Cells are joined with "|", so a check on "|副堂|" matches a whole cell and not part of
        // one.
        for (int r = 0; r < s.getRows(); r++)
            for (int c = 0; c < s.getColumns(); c++)
                text += s.getCell(c, r).getContents() + "|";
        assertTrue(text, text.contains("05/03/2030|") && text.contains("|副堂|") && text.contains("|陳大文|"));
        // The equipment cell joins the name, the quantity as a decimal and the unit, so it reads
        // 琴1.0個.
        assertTrue(text, text.contains("琴1.0個") && text.contains("|練習|"));
        // the waiting request is left out
        assertFalse(text, text.contains("候批"));
    }
}
