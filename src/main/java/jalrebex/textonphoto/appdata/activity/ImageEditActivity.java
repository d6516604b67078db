/*
 * Lets the user pick a photo through an ACTION_PICK intent and decodes the chosen image into
 * photo. On save, it draws the typed text onto a mutable copy, writes the copy as a JPEG into the
 * album folder and opens ShareActivity. The pick result arrives in onActivityResult, so save only
 * works after a successful pick; otherwise it shows a toast and stops. The saved bitmap and its
 * path reach the share screen through the static finalbtimap and Glob._url, not through the
 * intent.
 */
package jalrebex.textonphoto.appdata.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jalrebex.textonphoto.R;
import jalrebex.textonphoto.splashdata.tokendata.Glob;

/**
 * Picks a photo, draws the typed text on it and saves it to the album, then opens the share
 * screen.
 */
public class ImageEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks, so only the answer to the pick intent is decoded.
     */
    private static final int PICK_IMAGE = 1;

    // The last saved image, shown by ShareActivity; Glob._url holds its file path.
    public static Bitmap finalbtimap;

    private ImageView imgPhoto;
    private EditText edtText;
    /**
     * Decoded picked image. It is null until a pick succeeds, and save never alters it because
     * save draws on a copy.
     */
    private Bitmap photo;

    // The album folder: images are saved here and MyAlbumActivity lists it.
    public static File albumDir() {
        return new File(Environment.getExternalStorageDirectory(), "TextOnPhoto");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        imgPhoto = findViewById(R.id.imgPhoto);
        edtText = findViewById(R.id.edtText);
        findViewById(R.id.btnPick).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPick:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer with no URI, leaves the previous photo in place.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream gives null for data it cannot decode, which leaves photo null so
                // save asks for a pick again.
                photo = BitmapFactory.decodeStream(in);
                in.close();
                imgPhoto.setImageBitmap(photo);
            } catch (IOException e) {
                Toast.makeText(this, "The photo could not be read", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void save() {
        if (photo == null) {
            Toast.makeText(this, "Pick a photo first", Toast.LENGTH_SHORT).show();
            return;
        }
        // The decoded bitmap may be immutable, so drawing goes onto a mutable ARGB_8888 copy, and
        // the picked photo stays unmarked for another save.
        Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text height follows the width: a 200-pixel-wide photo gives 20-pixel text. The text is
        // centred horizontally with its baseline one text height above the bottom, so y = 100 - 20
        // = 80 for a 100-pixel-high photo.
        paint.setTextSize(bitmap.getWidth() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        new Canvas(bitmap).drawText(edtText.getText().toString(), bitmap.getWidth() / 2f,
                bitmap.getHeight() - paint.getTextSize(), paint);

        File dir = albumDir();
        dir.mkdirs();
        // The millisecond timestamp in the name gives successive saves distinct files.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "The image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // A failed write has already returned above, so these fields and the share screen are only
        // updated for a file that was written.
        finalbtimap = bitmap;
        Glob._url = file.getAbsolutePath();
        startActivity(new Intent(this, ShareActivity.class));
    }
}
