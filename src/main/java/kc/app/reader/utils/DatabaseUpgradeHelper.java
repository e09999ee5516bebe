/*
 * greenDAO open helper that upgrades the schema one version at a time. onUpgrade walks the list
 * from getMigrations, sorted by ascending version, and runs each migration whose version is
 * greater than the stored oldVersion. newVersion is not consulted. A new schema version needs its
 * own Migration added to that list.
 */
package kc.app.reader.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kc.app.reader.db.DaoMaster;
import kc.app.reader.db.HistoryDao;
import kc.app.reader.db.HistoryDetailsDao;

import org.greenrobot.greendao.database.Database;

public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {

    //Тут собираем все наши миграции, начиная со второй.
    private static class MigrationV2 implements Migration {

        @Override
        public Integer getVersion() {
            // The schema version this migration brings the database up to.
            return 2;
        }

        @Override
        public void runMigration(Database db) {
            Log.d("DBMIGRATION", "Migrating to Version 2");
            // Adds the created-at column that ComicMarker fills for History, plus one for
            // history_details. SQLite gives existing rows NULL in the new column.
            db.execSQL("ALTER TABLE history ADD COLUMN " + HistoryDao.Properties.CreatedAt.columnName + " NUMERIC");
            db.execSQL("ALTER TABLE history_details ADD COLUMN " + HistoryDetailsDao.Properties.CreatedAt.columnName + " NUMERIC");
        }
    }

    public DatabaseUpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Example: with oldVersion 1, MigrationV2 runs; with oldVersion 2 or higher, nothing runs.
        // A database two steps behind gets every missing step, in order.
        for (Migration migration : getMigrations()) {
            if (oldVersion < migration.getVersion()) {
                migration.runMigration(db);
            }
        }
    }

    /**
     * Sorting by version keeps the steps in ascending order whatever order they were added in.
     */
    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<>();
        //Добавляем в список для запуска все наши миграции с новой версией, без пропусков
        migrations.add(new MigrationV2());
        //Сортируем по версиям
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration o1, Migration o2) {
                return o1.getVersion().compareTo(o2.getVersion());
            }

        });
        return migrations;
    }

    /**
     * One schema step: the version it reaches, and the SQL that gets there.
     */
    private interface Migration {
        Integer getVersion();
        void runMigration(Database db);
    }

}
