/*
 * Builds the dialog's content in code when setConfiguration is called: a vertical layout with the
 * loader on top and the caption below. Until that call the dialog has no content view.
 */
package jalrebex.textonphoto.splashdata.fbloader;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog showing a SimpleArcLoader above the configured text.
 */
public class SimpleArcDialog extends Dialog {

    public SimpleArcDialog(Context context) {
        super(context);
        // requestWindowFeature must come before any content is set, which is why it sits in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        // 24 density-independent pixels, which is 24 pixels at mdpi and 72 at a density of 3.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new SimpleArcLoader(getContext(), configuration));
        TextView text = new TextView(getContext());
        text.setText(configuration.text);
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
