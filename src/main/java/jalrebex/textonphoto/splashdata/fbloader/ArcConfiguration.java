package jalrebex.textonphoto.splashdata.fbloader;

import android.content.Context;
import android.graphics.Color;

/**
 * What a SimpleArcDialog shows: the arc's colours and style, and the text under it.
 */
public class ArcConfiguration {

    int[] colors = {Color.GRAY};
    SimpleArcLoader.STYLE style = SimpleArcLoader.STYLE.COMPLETE_ARC;
    String text = "";

    public ArcConfiguration(Context context) {
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }
}
