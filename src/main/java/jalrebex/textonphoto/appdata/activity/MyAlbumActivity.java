/*
 * Shows every file in the album folder as a grid of square thumbnails, newest first, and decides
 * where the back key leads. onCreate lists the folder once, sorts the list by modification time
 * and hands it to an ArrayAdapter whose views are plain ImageViews decoded at reduced size. On
 * back, the Glob.backshare flag, set when the album is opened from the share screen, sends the
 * user home instead of to the previous screen.
 */
package jalrebex.textonphoto.appdata.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jalrebex.textonphoto.R;
import jalrebex.textonphoto.splashdata.activity.MainActivity;
import jalrebex.textonphoto.splashdata.tokendata.Glob;

/**
 * The saved images of the album folder, newest first.
 */
public class MyAlbumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);
        List<File> images = new ArrayList<>();
        File[] files = ImageEditActivity.albumDir().listFiles();
        // listFiles gives null when the folder does not exist yet, as before the first save, and
        // the grid is then simply empty.
        if (files != null) {
            images.addAll(Arrays.asList(files));
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are reversed so larger timestamps sort first: files modified at
                // 2000000 and 1000000 come out in that order.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // Three thumbnails per row, so a 360-pixel-wide screen gives 120-pixel squares.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView gridAlbum = findViewById(R.id.gridAlbum);
        // Resource id 0 is never used, because getView builds its own views instead of inflating
        // one.
        gridAlbum.setAdapter(new ArrayAdapter<File>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is already sized and cropped, so only its bitmap is replaced.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, about a sixteenth of the pixels.
                options.inSampleSize = 4;
                imageView.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath(), options));
                return imageView;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opened from the share screen, which has finished: back returns home, not to the editor.
        if (Glob.backshare) {
            // Cleared first, so a later back press from the album behaves normally.
            Glob.backshare = false;
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity and brings it
            // forward. The super call below still finishes this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
