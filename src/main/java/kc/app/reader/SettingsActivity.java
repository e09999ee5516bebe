/*
 * Shows the settings screen, whose layout declares SettingsFragment, and wires its controls. The
 * notifications switch starts from the stored "disable_notifications" value (false when never set)
 * and writes every change straight back. The backup and restore buttons hand the activity to
 * BackupRestoreHelper, which does the work.
 */
package kc.app.reader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pixplicity.easyprefs.library.Prefs;

import kc.app.reader.utils.BackupRestoreHelper;

/**
 * Hosts SettingsFragment (declared in the layout) and wires its views: the "disable
 * notifications" switch that NotificationDecisions reads, and backup / restore of favourites and
 * history.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Switch disableNotifications = findViewById(R.id.switch_disable_notifications);
        // Reading the stored value before the listener is attached means setting the initial state
        // writes nothing back.
        disableNotifications.setChecked(Prefs.getBoolean("disable_notifications", false));
        disableNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored on every toggle, with no save step, so the value holds as soon as the
                // switch moves.
                Prefs.putBoolean("disable_notifications", isChecked);
            }
        });

        findViewById(R.id.backup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed as the context the helper works with.
                BackupRestoreHelper.safeDoBackup(SettingsActivity.this);
            }
        });
        findViewById(R.id.restore_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackupRestoreHelper.safeDoRestore(SettingsActivity.this);
            }
        });
    }
}
