/*
 * greenDAO open helper that delegates upgrades to the DaoMaster.OpenHelper parent and then logs
 * the old and new versions through Logger.d.
 */
package kc.app.reader.utils;

import android.content.Context;

import kc.app.reader.db.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper  extends DaoMaster.OpenHelper {

    public DbOpenHelper(Context context, String databaseName) {
        super(context, databaseName);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        Logger.d("DEBUG", "DB_OLD_VERSION : " + oldVersion + ", DB_NEW_VERSION : " + newVersion);
    }
}
