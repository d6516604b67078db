/*
 * Shows, in a four-column grid, the app list held in Homefragment's static lists, and opens the
 * privacy or more-apps link with ACTION_VIEW. Nothing is fetched here: the grid shows whatever the
 * three lists hold when the screen is created.
 */
package jalrebex.textonphoto.splashdata.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import jalrebex.textonphoto.R;
import jalrebex.textonphoto.splashdata.adapter.AppList_Adapter_main;
import jalrebex.textonphoto.splashdata.fragment.Homefragment;
import jalrebex.textonphoto.splashdata.tokendata.Glob;

/**
 * The apps cached by the home screen in a grid, and the privacy policy and more-apps links.
 */
public class MoreActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        RecyclerView gridApps = findViewById(R.id.gridApps);
        gridApps.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter reads all three lists by the same index, so they must keep the same length
        // and order.
        gridApps.setAdapter(new AppList_Adapter_main(this, Homefragment.listUrl, Homefragment.listIcon, Homefragment.listName));
        findViewById(R.id.txtPrivacy).setOnClickListener(this);
        findViewById(R.id.txtMoreApps).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two text views use this listener, so any id other than txtPrivacy means the
        // more-apps link.
        String link = v.getId() == R.id.txtPrivacy ? Glob.Privacy_link : Glob.Acc_link;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
