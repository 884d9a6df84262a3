/*
 * Lang.set returns traditional text unchanged by default and converts it to simplified while
 * Config.lang is "SC". The finally block restores "TC" for the tests that follow.
 */
package system;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class LangTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testutil.TestDB.init();
    }

    @Test
    public void setConvertsUnderSC() {
        assertEquals("會眾資料", Lang.set("會眾資料"));
        Config.setS(Config.lang, "SC");
        try {
            assertEquals("会众资料", Lang.set("會眾資料"));
        } finally {
            Config.setS(Config.lang, "TC");
        }
    }
}
