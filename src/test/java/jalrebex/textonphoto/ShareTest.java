/*
 * Each test starts from a saved image: an empty file in the album folder, its path in Glob._url,
 * and a 20×10 bitmap in ImageEditActivity.finalbtimap. It then sets up a fresh ShareActivity. The
 * checks cover the share intents, the full-screen view, the way back home (directly or through the
 * album, using the static Glob.backshare flag) and the rating prompt. That prompt is driven by the
 * "dialog_count" preference that Glob reads and writes.
 */
package jalrebex.textonphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import jalrebex.textonphoto.appdata.activity.ImageEditActivity;
import jalrebex.textonphoto.appdata.activity.MyAlbumActivity;
import jalrebex.textonphoto.appdata.activity.ShareActivity;
import jalrebex.textonphoto.splashdata.activity.MainActivity;
import jalrebex.textonphoto.splashdata.tokendata.Glob;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share screen of a saved image, and its rating prompt. */
public class ShareTest extends AppTest {

    @Before
    public void saveAnImage() throws Exception {
        // FileProvider keeps its roots in a static cache, and each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is reached by reflection. Because the field is static, get
        // ignores its argument and null is passed.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File saved = new File(ImageEditActivity.albumDir(), "IMG_1.jpg");
        saved.getParentFile().mkdirs();
        // The file is left empty; the assertions here look only at its URI and path, not its
        // bytes.
        saved.createNewFile();
        Glob._url = saved.getPath();
        // A non-null finalbtimap lets the share icons act. withNoEditedImageTheShareIconsDoNothing
        // clears it after this setup to see them do nothing.
        ImageEditActivity.finalbtimap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void moreSharesTheFileProviderUriAndFacebookMissingSaysSo() {
        Activity share = open();
        share.findViewById(R.id.ivMore).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The URI is the provider authority, then the root name "external", then the path under
        // that root, so the album folder resolves to TextOnPhoto under that root.
        assertEquals(Uri.parse("content://jalrebex.textonphoto.provider/external/TextOnPhoto/IMG_1.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With activity checking on, starting an intent that no activity resolves fails, so the
        // Facebook share falls back to its toast.
        shadowOf(app).checkActivities(true); // a device without Facebook
        share.findViewById(R.id.ivFacebook).performClick();
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoEditedImageTheShareIconsDoNothing() {
        // Only the bitmap is missing here; the saved file and Glob._url from saveAnImage are still
        // set.
        ImageEditActivity.finalbtimap = null; // as after a process restore
        Activity share = open();
        share.findViewById(R.id.ivWhatsapp).performClick();
        share.findViewById(R.id.ivMore).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void tappingTheImageShowsItFullScreen() {
        open().findViewById(R.id.main_share_image).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertNotNull(((ImageView) full.findViewById(R.id.iv_image)).getDrawable());
    }

    @Test
    public void backReturnsToHome() {
        Activity share = open();
        // Back starts MainActivity with a new intent and finishes the share screen, rather than
        // only finishing.
        share.onBackPressed();
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    @Test
    public void albumOpensFromShareAndItsBackReturnsHome() {
        open().findViewById(R.id.icAlbum).performClick();
        answerPermissions(true);
        Intent album = nextStarted();
        assertEquals(MyAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The flag is static and outlives the activity. Opening the album from share sets it, and
        // the album's back clears it while starting MainActivity.
        assertTrue(Glob.backshare);
        Robolectric.buildActivity(MyAlbumActivity.class, album).setup().get().onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(Glob.backshare);
    }

    @Test
    public void aStoredOneShowsTheRatingDialogAndStoresTwoAndARatingOpensTheStore() {
        // Nothing is stored before opening, yet the dialog shows and the count becomes 2.
        Dialog rate = rateDialogAfterOpening();
        assertTrue(rate.isShowing());
        assertEquals(2, Glob.getPref(app, "dialog_count"));
        ((SimpleRatingBar) rate.findViewById(R.id.rate_bar)).setRating(4);
        assertEquals("market", nextStarted().getData().getScheme());
        assertFalse(rate.isShowing());
    }

    @Test
    public void aStoredFiveWrapsToOneWithoutTheDialog() {
        // The counter cycles: a stored 5 opens without the prompt and becomes 1.
        Glob.setPref(app, "dialog_count", 5);
        assertNull(rateDialogAfterOpening());
        assertEquals(1, Glob.getPref(app, "dialog_count"));
    }

    @Test
    public void theRateTextResetsTheCounterAndStopsIt() {
        Dialog rate = rateDialogAfterOpening();
        // Tapping the rate text closes the dialog and resets the count to 1, while isRated stays
        // false.
        rate.findViewById(R.id.rate).performClick();
        assertFalse(rate.isShowing());
        assertEquals(1, Glob.getPref(app, "dialog_count"));
        assertFalse(Glob.getBoolPref(app, "isRated"));
    }

    private Activity open() {
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private Dialog rateDialogAfterOpening() {
        open();
        // The prompt is delayed, and 2100 ms of idling passes that delay. getLatestDialog gives
        // null when no dialog appeared, which is what aStoredFiveWrapsToOneWithoutTheDialog
        // checks.
        idle(2100);
        return ShadowDialog.getLatestDialog();
    }
}
