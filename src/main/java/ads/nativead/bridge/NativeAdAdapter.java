/*
 * Adapts a NativeAdViewDelegate to the native ad bridge contract through AbstractNativeAdBridge.
 * Views cross the boundary as ObjectWrapper values. Incoming wrappers are unwrapped and cast to
 * View or HashMap before they reach the delegate. Outgoing views are wrapped, except that a null
 * view comes back as plain null. Images from the delegate are rebuilt as NativeAdImageImpl values,
 * and most other calls forward to the delegate unchanged.
 */
package ads.nativead.bridge;

import android.os.Bundle;
import android.view.View;

import ads.api.format.nativead.NativeAdImageData;
import ads.api.mapper.NativeAdViewDelegate;
import ads.wrapper.ObjectWrapper;
import ads.wrapper.ObjectWrapperHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NativeAdAdapter extends AbstractNativeAdBridge {
    /**
     * Delegate that receives every forwarded call; it is set once in the constructor.
     */
    public final NativeAdViewDelegate view;

    public NativeAdAdapter(NativeAdViewDelegate nativeAdViewDelegate) {
        view = nativeAdViewDelegate;
    }

    @Override
    public final float getMediaAspectRatio() {
        return view.getMediaAspectRatio();
    }

    @Override
    public final void setClickConfirmingView(ObjectWrapper objectWrapper) {
        // The wrapper must hold a View, or the cast throws ClassCastException.
        view.setClickConfirmingView((View) ObjectWrapperHelper.unwrap(objectWrapper));
    }

    @Override
    public final boolean hasVideoContent() {
        return view.hasVideoContent();
    }

    @Override
    public final void setTrackingViews(ObjectWrapper viewWrapper, ObjectWrapper clickableViewsWrapper, ObjectWrapper nonClickableViewsWrapper) {
        // This local shadows the field, so the delegate is reached through this.view on the call
        // below.
        View view = (View) ObjectWrapperHelper.unwrap(viewWrapper);
        HashMap clickableViews = (HashMap) ObjectWrapperHelper.unwrap(clickableViewsWrapper);
        HashMap nonClickableViews = (HashMap) ObjectWrapperHelper.unwrap(nonClickableViewsWrapper);
        this.view.setTrackingViews(view, clickableViews, nonClickableViews);
    }

    @Override
    public final boolean hasOverlayView() {
        return this.view.hasOverlayView();
    }

    @Override
    public final ObjectWrapper getMediaView() {
        View mediaView = this.view.getMediaView();
        // A missing media view yields null rather than a wrapper around null; the ad choices and
        // icon views follow the same rule.
        if (mediaView == null) {
            return null;
        }
        return ObjectWrapperHelper.wrap(mediaView);
    }

    @Override
    public final float getDuration() {
        return this.view.getDuration();
    }

    @Override
    public final ObjectWrapper getAdChoicesView() {
        View adChoicesView = this.view.getAdChoicesView();
        if (adChoicesView == null) {
            return null;
        }
        return ObjectWrapperHelper.wrap(adChoicesView);
    }

    @Override
    public final String getHeadline() {
        return this.view.getHeadline();
    }

    @Override
    public final ObjectWrapper getIconView() {
        Object iconView = this.view.getIconView();
        if (iconView == null) {
            return null;
        }
        return ObjectWrapperHelper.wrap(iconView);
    }

    @Override
    public final String getBody() {
        return this.view.getBody();
    }

    @Override
    public final AdChoicesInfo getAdChoicesInfo() {
        // Always null, since this adapter supplies no AdChoices info.
        return null;
    }

    @Override
    public final String getCallToAction() {
        return this.view.getCallToAction();
    }

    @Override
    public final Bundle getExtras() {
        return this.view.getExtras();
    }

    @Override
    public final VideoController getVideoController() {
        // Media content is optional; without it there is no video controller and null is returned.
        if (this.view.getMediaContent() != null) {
            return this.view.getMediaContent().getVideoController();
        }
        return null;
    }

    @Override
    public final List getImages() {
        List<NativeAdImageData> images = this.view.getImages();
        // The list is returned empty, never null, when the delegate has no images.
        ArrayList imageCopies = new ArrayList();
        if (images != null) {
            for (NativeAdImageData nativeAdImageData : images) {
                // Each image is rebuilt from its uri, scale, width, height and drawable, so
                // callers get NativeAdImageImpl objects and not the delegate's own.
                imageCopies.add(new NativeAdImageImpl(nativeAdImageData.getUri(), nativeAdImageData.getScale(), nativeAdImageData.getWidth(), nativeAdImageData.getHeight(), nativeAdImageData.getDrawable()));
            }
        }
        return imageCopies;
    }

    @Override
    public final void destroy() {
        this.view.destroy();
    }

    @Override
    public final double getStarRating() {
        // The delegate gives a boxed rating: a rating of 4.5 is returned as 4.5, and null falls
        // through to the sentinel below.
        if (this.view.getStarRating() != null) {
            return this.view.getStarRating();
        }
        // -1 means no rating is available.
        return -1.0d;
    }

    @Override
    public final NativeAdImage getIcon() {
        NativeAdImageData icon = this.view.getIcon();
        if (icon != null) {
            // Built the same way as each entry of getImages; a missing icon gives null.
            return new NativeAdImageImpl(icon.getUri(), icon.getScale(), icon.getWidth(), icon.getHeight(), icon.getDrawable());
        }
        return null;
    }

    @Override
    public final float getVideoCurrentTime() {
        return this.view.getVideoCurrentTime();
    }

    @Override
    public final String getPrice() {
        return this.view.getPrice();
    }

    @Override
    public final String getAdvertiser() {
        return this.view.getAdvertiser();
    }

    @Override
    public final String getStore() {
        return this.view.getStore();
    }

    @Override
    public final void untrackView(ObjectWrapper objectWrapper) {
        // The wrapper must hold a View, as in setClickConfirmingView.
        this.view.untrackView((View) ObjectWrapperHelper.unwrap(objectWrapper));
    }
}
