/*
 * Shows a single screen with one button that flips the system bars and the action bar in and out
 * of sticky immersive mode.
 */
package kc.app.reader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ReaderImmersiveVerticalActivity extends AppCompatActivity {

    Button switches;
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reader_immersive_vertical);

        switches = findViewById(R.id.button2);
        switches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchUIBar();
            }
        });
    }


    /**
     * Each call XORs the same three flags, so two presses restore the original visibility. The
     * action bar is shown or hidden based on its own current state.
     */
    private void switchUIBar() {
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Sticky immersive: the bars reappear briefly on a swipe and then hide again.
        flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(flags);
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

}
