package kc.app.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * The default reader: ReaderActivity with its pages stacked vertically. Its rotate button stores
 * the horizontal choice and opens ReaderActivity.
 */
public class ReaderVerticalActivity extends ReaderActivity {

    @Override
    protected int layout() {
        return R.layout.activity_reader_vertical;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.putBoolean("scroll_horizontal", true);
                Intent intent = new Intent(ReaderVerticalActivity.this, ReaderActivity.class);
                finish();
                startActivity(intent);
            }
        });
    }
}
