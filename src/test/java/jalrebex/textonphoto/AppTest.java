/*
 * Base for the Robolectric tests. Each test runs on a 360x640 dp mdpi device with HostApplication
 * and native graphics, so bitmaps and drawing behave as on a device. It provides helpers to read
 * the next started activity, cut the network, answer Dexter's permission prompt, and run the main
 * looper while background threads work.
 */
package jalrebex.textonphoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.karumi.dexter.DexterActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jalrebex.textonphoto.splashdata.tokendata.Glob;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The host the app runs on in tests and in the start: a device without Google Play services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = HostApplication.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        Glob.dialog = true; // the app's static state outlives one test's application
    }

    protected void goOffline() {
        // A null active network makes the device report that it is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Answers the permission prompt that Dexter opened, as a user does. */
    protected void answerPermissions(boolean allow) {
        // Dexter opens its own activity for the prompt; building it from the started intent stands
        // in for what the device would show.
        DexterActivity prompt = Robolectric.buildActivity(DexterActivity.class, nextStarted()).setup().get();
        nextStarted(); // the system's permission dialog
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Request code 42, with both storage permissions given the same answer, granted or denied.
        prompt.onRequestPermissionsResult(42,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{answer, answer});
        idle(0);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while other threads (requests, ads) go on. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds, after which it returns even if the
        // condition never held, and the caller's asserts then fail.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }
}
