/*
 * Sets the main layout and places a Homefragment in its container. The fragment is added only on a
 * fresh start, because after recreation the fragment manager restores the existing one and adding
 * again would stack a duplicate.
 */
package jalrebex.textonphoto.splashdata.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import jalrebex.textonphoto.R;
import jalrebex.textonphoto.splashdata.fragment.Homefragment;

/**
 * Hosts the home screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new Homefragment())
                    .commit();
        }
    }
}
