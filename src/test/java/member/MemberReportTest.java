package member;

import static org.junit.Assert.*;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

public class MemberReportTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
    }

    @Test
    public void templateIsWrittenAndReadsBackThroughCheckImport() throws Exception {
        long start = System.currentTimeMillis();
        new MemberReport();

        // the newest .xls written to the temp folder since the start
        File xls = null;
        for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles())
            if (f.getName().endsWith(".xls") && f.lastModified() >= start - 1000
                    && (xls == null || f.lastModified() > xls.lastModified()))
                xls = f;
        assertNotNull(xls);

        Sheet s = Workbook.getWorkbook(xls).getSheet(0);
        assertEquals(1, s.getRows());
        assertEquals("會眾編號", s.getCell(0, 0).getContents());
        assertEquals("終止日期", s.getCell(20, 0).getContents());
        assertEquals("", Member.checkImport(xls));
    }
}
