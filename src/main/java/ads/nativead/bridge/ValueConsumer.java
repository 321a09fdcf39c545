/*
 * Consumer that hands its captured ClickTarget to each ClickTargetHandler it receives, through
 * setOverlayView.
 */
package ads.nativead.bridge;

public final class ValueConsumer implements Consumer {
    public final ClickTarget target;

    public ValueConsumer(ClickTarget clickTarget) {
        target = clickTarget;
    }

    @Override
    public final void accept(Object handler) {
        ((ClickTargetHandler) handler).setOverlayView(target);
    }
}
