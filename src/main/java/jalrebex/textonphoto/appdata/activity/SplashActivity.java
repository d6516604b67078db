/*
 * Shows a full-screen splash layout, registers a test device with the ads library, and after a
 * delay posted through one Handler moves on to MainActivity, with onDestroy removing anything
 * still pending on that handler.
 */
package jalrebex.textonphoto.appdata.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.AdSettings;

import jalrebex.textonphoto.R;
import jalrebex.textonphoto.splashdata.activity.MainActivity;

public class SplashActivity extends AppCompatActivity {

    /**
     * Kept as a field so that onDestroy can reach the same handler that goNext posts to.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; requesting it afterwards
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        goNext();
        // Adds the device id from string resources as a test device in the ads library's settings;
        // goNext only posts its runnable, so running this after it does not delay the timer.
        AdSettings.addTestDevice(getResources().getString(R.string.device_id));
    }

    private void goNext() {
        // Opens MainActivity after 5 seconds. Calling finish keeps the splash out of the back
        // stack. Closing the splash sooner, with Back, cancels it in onDestroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
