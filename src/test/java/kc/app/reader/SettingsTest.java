/*
 * Walks the settings screen: reaching it from both the toolbar menu and the drawer, the
 * notification switch, and a backup of favourites and history to config.json on external storage
 * followed by a restore. Backup writes only after both storage permissions are granted. Restore
 * replaces the database contents with those in the file, and shows an error toast once the file is
 * gone.
 */
package kc.app.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.Switch;

import java.io.File;
import java.util.Date;

import kc.app.reader.db.DaoSession;
import kc.app.reader.db.Favorite;
import kc.app.reader.db.History;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the app-wide started-activity queue, skipping intents such as the splash, until a
     * SettingsActivity intent or null comes up; each call consumes every intent it reads.
     */
    private Intent nextSettingsIntent() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null
                && !i.getComponent().getClassName().equals(SettingsActivity.class.getName())) ;
        return i;
    }

    @Test
    public void settingsOpenFromDrawerAndToolbarAndBackUpAndRestore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // This is the toolbar route; the drawer route below queues a second intent, and that one
        // is used to build the screen.
        assertTrue(nextSettingsIntent() != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawerSettings, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextSettingsIntent()).setup().get();

        Switch disable = settings.findViewById(R.id.switch_disable_notifications);
        assertFalse(disable.isChecked());
        disable.performClick();
        // The switch stores its state in the default shared preferences under
        // "disable_notifications".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("disable_notifications", false));

        DaoSession db = ((Komikcast) app).getDaoSession();
        Favorite fav = new Favorite(null, "", "frost-knight", "Frost Knight", "", "");
        db.getFavoriteDao().insert(fav);
        // The chapter title carries non-ASCII characters, so the restore check also shows that the
        // file keeps its encoding across the round trip.
        db.getHistoryDao().insert(new History(null, "", "golden-river", "Golden River", "golden-river-chapter-2", "Chapter 2 \u00e9t\u00e9", new Date()));
        File backup = new File(Environment.getExternalStorageDirectory(), "Komikcast/backups/config.json");

        settings.findViewById(R.id.backup_button).performClick();
        // Without permissions, the click only requests write and then read storage, and no file is
        // created.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        assertFalse(backup.exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.findViewById(R.id.backup_button).performClick();
        assertTrue(backup.exists());

        // The database is changed after the backup: history is emptied, Frost Knight is removed
        // and Dream Garden is added, so a correct restore must undo all three.
        db.getHistoryDao().deleteAll();
        db.getFavoriteDao().delete(fav);
        db.getFavoriteDao().insert(new Favorite(null, "", "dream-garden", "Dream Garden", "", ""));
        // Clears the DAO session's cached entities so the loads below read rows from the database.
        db.clear();
        settings.findViewById(R.id.restore_button).performClick();
        assertEquals("Restore Done", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getFavoriteDao().loadAll().size());
        assertEquals("Frost Knight", db.getFavoriteDao().loadAll().get(0).getComicTitle());
        assertEquals("Chapter 2 \u00e9t\u00e9", db.getHistoryDao().loadAll().get(0).getChapterTitle());

        // With the backup deleted, restore reports a problem toast instead.
        assertTrue(backup.delete());
        settings.findViewById(R.id.restore_button).performClick();
        assertEquals("There's a Problem while Backing up Config, Check is Backup file is Exist", ShadowToast.getTextOfLatestToast());
    }
}
