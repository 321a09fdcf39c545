// Stand-in for the unserved ad SDK: an image of a native ad.
package ads.api.format.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface NativeAdImageData {
    Uri getUri();

    double getScale();

    int getWidth();

    int getHeight();

    Drawable getDrawable();
}
