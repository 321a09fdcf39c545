// Stand-in for the unserved ad SDK: the bridge-side copy of an ad image.
package ads.nativead.bridge;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class NativeAdImageImpl implements NativeAdImage {
    public final Uri uri;
    public final double scale;
    public final int width;
    public final int height;
    public final Drawable drawable;

    public NativeAdImageImpl(Uri uri, double scale, int width, int height, Drawable drawable) {
        this.uri = uri;
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.drawable = drawable;
    }
}
