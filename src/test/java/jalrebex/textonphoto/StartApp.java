/*
 * Runs as a JUnit test. Each screen is set up from the intent that the previous step started,
 * taken from nextStarted, so the steps must run in this order. Before each picture it idles until
 * the screen is ready. show then draws the decor view, with the wait dialog laid over it for the
 * album-wait picture, into a PNG under target/screens.
 */
package jalrebex.textonphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import jalrebex.textonphoto.appdata.activity.MyAlbumActivity;
import jalrebex.textonphoto.appdata.activity.SplashActivity;
import jalrebex.textonphoto.splashdata.activity.MainActivity;
import jalrebex.textonphoto.splashdata.activity.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (README's start command, not part of the tests): launches
 * SplashActivity as the launcher does, lets the splash pass, opens MainActivity from the intent
 * that the splash started, then the More screen and the album, and writes a picture of each screen.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // This is the same launcher intent that a real launch delivers, so SplashActivity receives
        // it as a launch from the device's home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show(splash, null, "1-splash");
        // 5000 ms is the splash delay that HomeTest pins, so nextStarted then holds MainActivity's
        // intent.
        idle(5000);

        Activity home = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // The picture waits until the More Apps grid has exactly five rows, each with an icon
        // drawable.
        idleUntil(() -> iconsShown(home, R.id.grid_More_Apps));
        show(home, null, "2-home");

        home.findViewById(R.id.overflow).performClick();
        Activity more = Robolectric.buildActivity(MoreActivity.class, nextStarted()).setup().get();
        idleUntil(() -> iconsShown(more, R.id.gridApps));
        show(more, null, "3-more");

        // The album is tapped on home, not on the More screen, which is only pictured.
        home.findViewById(R.id.imgAlbum).performClick();
        answerPermissions(true);
        Dialog wait = ShadowDialog.getLatestDialog();
        idle(100);
        show(home, wait.getWindow().getDecorView(), "4-album-wait");
        idleUntil(() -> !wait.isShowing());
        show(Robolectric.buildActivity(MyAlbumActivity.class, nextStarted()).setup().get(), null, "5-album");
    }

    /**
     * Returns true only for exactly five rows that all have an imgIcon drawable. An empty list
     * skips the loop and fails the count.
     */
    private static boolean iconsShown(Activity activity, int listId) {
        ViewGroup list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.imgIcon)).getDrawable() == null) {
                return false;
            }
        }
        return list.getChildCount() == 5;
    }

    /** Writes a picture of the screen, with a dialog's view drawn over it, and prints where. */
    private static void show(Activity activity, View overlay, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() provides. A zero size
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (overlay != null) {
            // The overlay is centred: a 480×800 screen with a 300×200 dialog shifts the canvas by
            // (90, 300) before drawing.
            canvas.translate((screen.getWidth() - overlay.getWidth()) / 2f, (screen.getHeight() - overlay.getHeight()) / 2f);
            overlay.draw(canvas);
        }
        // The path is relative to the working directory.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + file.getAbsolutePath());
    }
}
