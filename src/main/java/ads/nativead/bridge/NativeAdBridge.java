/*
 * Binder-style IInterface through which a native ad's text, images, media and video state are
 * read, and its views are registered or released. Views travel as ObjectWrapper values. Most
 * getters declare RemoteException, while the view setters, destroy and untrackView do not.
 */
package ads.nativead.bridge;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import ads.wrapper.ObjectWrapper;

import java.util.List;

public interface NativeAdBridge extends IInterface {
    void setClickConfirmingView(ObjectWrapper view);

    boolean hasVideoContent() throws RemoteException;

    void setTrackingViews(ObjectWrapper view, ObjectWrapper clickableViews, ObjectWrapper nonClickableViews);

    boolean hasOverlayView() throws RemoteException;

    ObjectWrapper getMediaView() throws RemoteException;

    ObjectWrapper getAdChoicesView() throws RemoteException;

    String getHeadline() throws RemoteException;

    ObjectWrapper getIconView() throws RemoteException;

    String getBody() throws RemoteException;

    AdChoicesInfo getAdChoicesInfo() throws RemoteException;

    String getCallToAction() throws RemoteException;

    Bundle getExtras() throws RemoteException;

    VideoController getVideoController() throws RemoteException;

    List getImages() throws RemoteException;

    void destroy();

    /**
     * NativeAdAdapter returns -1 here when the ad has no rating.
     */
    double getStarRating() throws RemoteException;

    NativeAdImage getIcon() throws RemoteException;

    String getPrice() throws RemoteException;

    String getStore() throws RemoteException;

    void setOverlayView(ObjectWrapper view);

    void untrackView(ObjectWrapper view);
}
