// Stand-in for the unserved ad SDK: the binder base of a native ad bridge.
package ads.nativead.bridge;

import android.os.Binder;
import android.os.IBinder;

import ads.wrapper.ObjectWrapper;

public abstract class AbstractNativeAdBridge extends Binder implements NativeAdBridge {
    public abstract float getMediaAspectRatio();

    public abstract float getDuration();

    public abstract float getVideoCurrentTime();

    public abstract String getAdvertiser();

    @Override
    public void setOverlayView(ObjectWrapper view) {
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
