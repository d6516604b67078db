/*
 * Holds the colours and caption that SimpleArcDialog and SimpleArcLoader read through the
 * package-private fields. The defaults give one grey segment and an empty caption. The context
 * passed to the constructor is not kept.
 */
package jalrebex.textonphoto.splashdata.fbloader;

import android.content.Context;
import android.graphics.Color;

/**
 * What a SimpleArcDialog shows: the arc's colours and the text under it.
 */
public class ArcConfiguration {

    int[] colors = {Color.GRAY};
    String text = "";

    public ArcConfiguration(Context context) {
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    // COMPLETE_ARC, the only style, is what SimpleArcLoader draws, so there is nothing to keep.
    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
    }

    public void setText(String text) {
        this.text = text;
    }
}
