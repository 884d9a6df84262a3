package testutil;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Gives the test JVM a fresh copy of the shipped database (001_account/db/acts.script) and a config
 * file pointing at it. system.Constants reads MainFrame.CONFIG once, so only the first call works.
 */
public class TestDB {
    private static boolean done = false;
    public static final int UPDATE_PORT = 18089;

    public static synchronized void init() throws Exception {
        if (done) return;
        Path dir = Files.createTempDirectory("acts-test");
        Files.copy(Paths.get("001_account/db/acts.script"), dir.resolve("acts.script"));
        Path config = dir.resolve("config.txt");
        FileWriter w = new FileWriter(config.toFile());
        w.write("db_type=local\ndb_path=" + dir.toString().replace('\\', '/') + "\nerr_msg_out=stdout\nlogin_id=\npassword=\n"
            + "update_url=http://localhost:" + UPDATE_PORT + "/version.txt\n");
        w.close();
        mainapp.MainFrame.CONFIG = config.toString();
        done = true;
    }

    /** The newest .xls written to the temp folder since start (the reports write theirs there). */
    public static File newestXls(long start) {
        File xls = null;
        for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles())
            if (f.getName().endsWith(".xls") && f.lastModified() >= start - 1000
                    && (xls == null || f.lastModified() > xls.lastModified()))
                xls = f;
        return xls;
    }
}
