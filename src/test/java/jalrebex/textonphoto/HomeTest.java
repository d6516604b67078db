/*
 * Robolectric tests of the app's start and home screen. The splash hands over to MainActivity
 * after exactly 5000 ms of idling, and the home screen's three ad views swap visibility with
 * connectivity. Tapping the album shows a "Please wait..." dialog that back cannot close, and
 * MyAlbumActivity starts only once that dialog goes. Every check builds its activities fresh, so
 * connectivity set by goOffline has to come before the build.
 */
package jalrebex.textonphoto;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import jalrebex.textonphoto.appdata.activity.MyAlbumActivity;
import jalrebex.textonphoto.appdata.activity.SplashActivity;
import jalrebex.textonphoto.splashdata.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

public class HomeTest extends AppTest {

    @Test
    public void splashOpensHomeAfterFiveSeconds() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).create().get();
        // Idling 4999 ms and then 1 ms pins the hand-over to exactly 5000 ms: one millisecond
        // earlier nothing has started and the splash is not finishing.
        idle(4999);
        assertNull(nextStarted());
        assertFalse(splash.isFinishing());
        idle(1);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsTheNativeAdOnlineAndTheBannerOffline() {
        assertHomeShows(View.VISIBLE, View.INVISIBLE, View.VISIBLE);
        goOffline();
        assertHomeShows(View.GONE, View.VISIBLE, View.GONE);
    }

    /**
     * The arguments are expected visibilities, in the order adsize, banner, native ad. A new
     * MainActivity is set up on each call, so the result reflects connectivity at setup time.
     */
    private void assertHomeShows(int adsize, int banner, int nativeAd) {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(adsize, home.findViewById(R.id.adsize).getVisibility());
        assertEquals(banner, home.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(nativeAd, home.findViewById(R.id.native_ad_container).getVisibility());
    }

    @Test
    public void offlineAlbumOpensAfterOneSecondOfWaiting() {
        goOffline();
        Dialog wait = tapAlbum();
        // When offline, the wait lasts exactly 1000 ms from the tap: the dialog still shows at 999
        // ms and is gone at 1000 ms.
        idle(999);
        assertTrue(wait.isShowing());
        idle(1);
        assertFalse(wait.isShowing());
        assertEquals(MyAlbumActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void onlineAlbumOpensWhenTheInterstitialFails() throws Exception {
        Dialog wait = tapAlbum();
        // Online, the wait ends when the interstitial fails rather than after a fixed delay, so
        // the test idles until the dialog closes.
        idleUntil(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
        assertEquals(MyAlbumActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private Dialog tapAlbum() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.imgAlbum).performClick();
        answerPermissions(true);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("Please wait...", ShadowView.innerText(wait.getWindow().getDecorView()).trim());
        // Back leaves the dialog showing, and nothing has started yet. Both checks run before any
        // idling, so callers still see the whole wait.
        wait.onBackPressed();
        assertTrue(wait.isShowing());
        assertNull(nextStarted());
        return wait;
    }
}
