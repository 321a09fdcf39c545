// Stand-in for the unserved ad SDK: the mapper a mediation adapter fills; a getter answers
// nothing until a subclass supplies a value.
package ads.api.mapper;

import android.os.Bundle;
import android.view.View;

import ads.api.format.nativead.NativeAdImageData;
import ads.nativead.bridge.VideoController;

import java.util.HashMap;
import java.util.List;

public class NativeAdViewDelegate {
    public interface MediaContent {
        VideoController getVideoController();
    }

    public float getMediaAspectRatio() { return 0; }
    public void setClickConfirmingView(View view) {}
    public boolean hasVideoContent() { return false; }
    public void setTrackingViews(View view, HashMap clickableViews, HashMap nonClickableViews) {}
    public boolean hasOverlayView() { return false; }
    public View getMediaView() { return null; }
    public float getDuration() { return 0; }
    public View getAdChoicesView() { return null; }
    public String getHeadline() { return null; }
    public Object getIconView() { return null; }
    public String getBody() { return null; }
    public String getCallToAction() { return null; }
    public Bundle getExtras() { return null; }
    public MediaContent getMediaContent() { return null; }
    public List<NativeAdImageData> getImages() { return null; }
    public void destroy() {}
    public Double getStarRating() { return null; }
    public NativeAdImageData getIcon() { return null; }
    public float getVideoCurrentTime() { return 0; }
    public String getPrice() { return null; }
    public String getAdvertiser() { return null; }
    public String getStore() { return null; }
    public void untrackView(View view) {}
}
