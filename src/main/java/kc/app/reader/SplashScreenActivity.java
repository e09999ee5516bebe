package kc.app.reader;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Started by MainActivity on top of itself at every launch; shows the splash and closes itself.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final int SPLASH_DELAY_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_DELAY_MILLIS);
    }
}
