/*
 * Follows the photo flow: Home's start button with the storage permission granted or refused, the
 * editor's pick and save, and the share and album screens. The picked photo is a solid blue PNG in
 * the cache folder, fed back through the pick result. Because of that, any pure white pixel in the
 * saved bitmap can only come from the drawn text. The album test writes empty files with set
 * modification times to check the ordering.
 */
package jalrebex.textonphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jalrebex.textonphoto.appdata.activity.ImageEditActivity;
import jalrebex.textonphoto.appdata.activity.MyAlbumActivity;
import jalrebex.textonphoto.appdata.activity.ShareActivity;
import jalrebex.textonphoto.splashdata.activity.MainActivity;
import jalrebex.textonphoto.splashdata.tokendata.Glob;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Home's start button to the editor and the share screen, and the album. */
public class CreateTest extends AppTest {

    @Test
    public void startPickTypeAndSaveDrawsTheTextWritesTheFileAndOpensShare() throws Exception {
        // Granting the permission lets Home start the editor.
        startFromHome(true);
        Intent edit = nextStarted();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();

        editor.findViewById(R.id.btnPick).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // 200 by 100 pixels gives 20-pixel text, drawn with its baseline at y = 80.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File photoFile = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the pick result as the picker would, with a file URI that the content resolver
        // can open.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile)));
        ((EditText) editor.findViewById(R.id.edtText)).setText("Hello");
        editor.findViewById(R.id.btnSave).performClick();

        // The path and bitmap that save left in the static fields.
        File saved = new File(Glob._url);
        assertEquals(ImageEditActivity.albumDir(), saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertTrue(hasTextPixels(ImageEditActivity.finalbtimap));
        Activity share = Robolectric.buildActivity(ShareActivity.class, nextStarted()).setup().get();
        // The share screen shows the saved path after the "Location :" prefix.
        assertEquals("Location :" + saved.getPath(), ((TextView) share.findViewById(R.id.txt_location)).getText().toString());
    }

    @Test
    public void aRefusedPermissionOpensNothing() {
        startFromHome(false);
        // With the permission refused, no activity is started after the prompt.
        assertNull(nextStarted());
    }

    @Test
    public void saveWithoutAPhotoSavesNothing() {
        Activity editor = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals("Pick a photo first", ShadowToast.getTextOfLatestToast());
        // The album folder must not even be created when save stops early.
        assertFalse(ImageEditActivity.albumDir().exists());
        assertNull(nextStarted());
    }

    @Test
    public void albumShowsTheSavedImagesNewestFirst() throws Exception {
        File dir = ImageEditActivity.albumDir();
        dir.mkdirs();
        File older = new File(dir, "IMG_1.jpg");
        File newer = new File(dir, "IMG_2.jpg");
        older.createNewFile();
        newer.createNewFile();
        // Modification times are set explicitly, since files created in the same instant could
        // share a timestamp.
        older.setLastModified(1000000);
        newer.setLastModified(2000000);
        Activity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.gridAlbum);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, grid.getAdapter().getItem(0));
    }

    private void startFromHome(boolean allow) {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.imgStart).performClick();
        answerPermissions(allow);
    }

    private static boolean hasTextPixels(Bitmap image) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Any pure white pixel counts, since the blue background never has one.
                if (image.getPixel(x, y) == Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }
}
