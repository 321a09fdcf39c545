// Stand-in for the unserved ad SDK.
package ads.nativead.bridge;

public interface ClickTargetHandler {
    void setOverlayView(ClickTarget target);
}
