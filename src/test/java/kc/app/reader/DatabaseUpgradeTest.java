/*
 * Opens a database written with the version-1 schema through DatabaseUpgradeHelper and checks that
 * the old HISTORY and HISTORY_DETAILS rows survive and that new rows can store a created-at date.
 * The old file is built by hand with raw SQLite, marked as version 1 and closed before the helper
 * reopens it through the generated DAOs.
 */
package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import kc.app.reader.db.DaoMaster;
import kc.app.reader.db.DaoSession;
import kc.app.reader.db.History;
import kc.app.reader.db.HistoryDetails;
import kc.app.reader.utils.DatabaseUpgradeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void versionOneDatabaseGainsCreatedAtAndKeepsItsRows() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("v1.db"), null);
        // Both tables get the same version-1 columns, with no created-at column, and one row each.
        for (String table : new String[]{"HISTORY", "HISTORY_DETAILS"}) {
            old.execSQL("CREATE TABLE \"" + table + "\" (\"_id\" INTEGER PRIMARY KEY, \"THUMBNAIL\" TEXT, \"COMIC_ID\" TEXT,"
                    + " \"COMIC_TITLE\" TEXT, \"CHAPTER_ID\" TEXT, \"CHAPTER_TITLE\" TEXT);");
            ContentValues row = new ContentValues();
            row.put("COMIC_ID", "golden-river");
            row.put("COMIC_TITLE", "Golden River");
            row.put("CHAPTER_TITLE", "Chapter 1");
            old.insert(table, null, row);
        }
        // Recording version 1 makes the helper see an older schema when it opens the file.
        old.setVersion(1);
        old.close();

        DatabaseUpgradeHelper helper = new DatabaseUpgradeHelper(app, "v1.db");
        // getWritableDb is the first open through the helper, so the upgrade runs here, before the
        // DAO inserts that write the created-at value.
        DaoSession session = new DaoMaster(helper.getWritableDb()).newSession();
        session.getHistoryDao().insert(new History(null, "", "echo-of-stars", "Echo of Stars", "", "Chapter 3", new Date(5000)));
        session.getHistoryDetailsDao().insert(new HistoryDetails(null, "", "echo-of-stars", "Echo of Stars", "", "Chapter 3", new Date(5000)));
        // Empties the session's entity cache, so loadAll reads every row back from SQLite.
        session.clear();
        List<History> history = session.getHistoryDao().loadAll();
        List<HistoryDetails> details = session.getHistoryDetailsDao().loadAll();
        assertEquals(2, history.size());
        assertEquals(2, details.size());
        assertEquals("Golden River", history.get(0).getComicTitle());
        assertEquals("Chapter 1", details.get(0).getChapterTitle());
        // The row carried over from version 1 has no created-at value, while the new row at index
        // 1 reads back the 5000 ms date it was written with.
        assertNull(history.get(0).getCreatedAt());
        assertEquals(new Date(5000), history.get(1).getCreatedAt());
        assertEquals(new Date(5000), details.get(1).getCreatedAt());
        helper.close();
    }
}
