/*
 * Saves favorites, history and history details from the greenDAO session to one JSON file in a
 * backups folder under external storage, and restores them from it. safeDoBackup and safeDoRestore
 * run the work only when write permission is already granted; otherwise they only request it, and
 * the user must trigger the action again. Both do* methods run on the calling thread behind a
 * spinner dialog. Every failure is caught and reported with a toast.
 */
package kc.app.reader.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.List;

import kc.app.reader.Komikcast;
import kc.app.reader.db.DaoSession;
import kc.app.reader.db.Favorite;
import kc.app.reader.db.History;
import kc.app.reader.db.HistoryDetails;
import kc.app.reader.models.Backup;

public class BackupRestoreHelper {

    /**
     * The activity's permission result handler gets this code back to tell this request apart from
     * others.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;

    private static String CONFIG_FILE_NAME = "config.json";

    /**
     * Only the write permission is checked, but both write and read are requested together.
     */
    public static void safeDoBackup(Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!(permissionCheck == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(activity, "Please grant App to Write / Read External Storage first", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);

        } else {
            doBackup(activity);
        }
    }

    public static void safeDoRestore(Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!(permissionCheck == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(activity, "Please grant App to Write / Read External Storage first", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);

        } else {
            doRestore(activity);
        }
    }

    /**
     * Takes any Context despite the parameter name. Its application context must be Komikcast for
     * the DAO session lookup.
     */
    public static void doBackup(Context activity) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setCancelable(true);
        pd.setMessage("Backing Up...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();

        DaoSession daoSession = ((Komikcast) activity.getApplicationContext()).getDaoSession();

        // Each list holds every row of its table, with no filter.
        List<Favorite> favorites = daoSession.getFavoriteDao().queryBuilder().list();
        List<History> histories = daoSession.getHistoryDao().queryBuilder().list();
        List<HistoryDetails> historyDetails = daoSession.getHistoryDetailsDao().queryBuilder().list();

        Backup backup = new Backup();
        backup.setFavorite(favorites);
        backup.setHistory(histories);
        backup.setHistoryDetails(historyDetails);
        // Serialized with Gson's default field naming, so restore must parse with the same Backup
        // class.
        String json = new Gson().toJson(backup);
        String basePath = "";


        try {
            File path = Environment.getExternalStorageDirectory();
            // mkdirs does nothing when the folder already exists. Its result is not checked; a
            // failure shows up as an exception when the file is created.
            basePath = path.getAbsolutePath() + "/Komikcast/backups";
            File dirs = new File(basePath);
            dirs.mkdirs();

            File outputFile = new File(dirs, CONFIG_FILE_NAME);
            try {
                // An existing file is deleted and recreated so that the write starts from an empty
                // file.
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                } else {
                    outputFile.delete();
                    outputFile.createNewFile();
                }

                FileOutputStream fOut = new FileOutputStream(outputFile);
                // No charset is given, so the platform default is used. On Android that is UTF-8,
                // which doRestore reads back.
                OutputStreamWriter myOutWriter =
                        new OutputStreamWriter(fOut);
                myOutWriter.write(json);

                myOutWriter.close();

                fOut.flush();
                fOut.close();
                pd.dismiss();
                Toast.makeText(activity, "Backed up, Please keep your 'Komikcast' Folder as your Backup", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                pd.dismiss();
                Toast.makeText(activity, "There's a Problem while Backing up Config", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            pd.dismiss();
            Toast.makeText(activity, "There's a Problem while Backing up Config", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Reads the backup file, parses it into Backup and replaces table contents. A missing file
     * throws FileNotFoundException, which the inner catch turns into the error toast.
     */
    public static void doRestore(Context activity) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setCancelable(true);
        pd.setMessage("Restoring...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        try {
            String content = "";

            File path = Environment.getExternalStorageDirectory();
            String basePath = path.getAbsolutePath() + "/Komikcast/backups";
            File dirs = new File(basePath);
            // Creating the folder here only ensures the path exists; the file itself is never
            // created on restore.
            dirs.mkdirs();

            File outputFile = new File(dirs, CONFIG_FILE_NAME);
            try {

                InputStream inputStream = new FileInputStream(outputFile);
                // The file is UTF-8, as doBackup writes it.
                Reader reader = new InputStreamReader(inputStream, "UTF-8");

                // Appends one char per char read, until read returns -1 at end of file.
                int c = reader.read();
                while (c != -1) {
                    content += (char) c;
                    c = reader.read();
                }
                reader.close();

                // An empty file makes Gson return null, so the next getter call throws and the
                // inner catch reports the error.
                Backup backup = new Gson().fromJson(
                        content,
                        Backup.class);

                DaoSession daoSession = ((Komikcast) activity.getApplicationContext()).getDaoSession();

                // A table is replaced only when its list is present in the JSON. A missing key
                // leaves that table untouched, while an empty list clears it.
                if (backup.getFavorite() != null) {
                    daoSession.getFavoriteDao().deleteAll();
                    for (int i = 0; i < backup.getFavorite().size(); i++) {
                        daoSession.getFavoriteDao().insert(backup.getFavorite().get(i));
                    }
                }

                if (backup.getHistory() != null) {
                    daoSession.getHistoryDao().deleteAll();
                    for (int i = 0; i < backup.getHistory().size(); i++) {
                        daoSession.getHistoryDao().insert(backup.getHistory().get(i));
                    }

                }
                if (backup.getHistoryDetails() != null) {
                    daoSession.getHistoryDetailsDao().deleteAll();
                    for (int i = 0; i < backup.getHistoryDetails().size(); i++) {
                        daoSession.getHistoryDetailsDao().insert(backup.getHistoryDetails().get(i));
                    }

                }
                pd.dismiss();

                Toast.makeText(activity, "Restore Done", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                pd.dismiss();
                Toast.makeText(activity, "There's a Problem while Backing up Config, Check is Backup file is Exist", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            pd.dismiss();
            Toast.makeText(activity, "There's a Problem while Backing up Config, Check is Backup file is Exist", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
