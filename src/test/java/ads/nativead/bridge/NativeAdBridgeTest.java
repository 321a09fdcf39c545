/*
 * Tests small bridge classes under Robolectric, building each input inline from anonymous classes
 * or lambdas. NativeAdAdapter copies the delegate's image data and passes views through
 * ObjectWrapperHelper, and BindingSetFactory is given a null set. ValueConsumer is given a
 * handler, and AudioTrackReleaser is checked against its owner's release condition. The checks use
 * assertSame wherever the very object, not an equal one, must pass through.
 */
package ads.nativead.bridge;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.View;

import ads.api.format.nativead.NativeAdImageData;
import ads.api.mapper.NativeAdViewDelegate;
import ads.wrapper.ObjectWrapperHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdBridgeTest {

    @Test
    public void adapterCopiesImagesWrapsViewsAndGivesMinusOneWithoutRating() {
        final Drawable d = new ColorDrawable(0xff00ff00);
        final View media = new View(RuntimeEnvironment.getApplication());
        final List<View> untracked = new ArrayList<>();
        NativeAdImageData image = new NativeAdImageData() {
            public Uri getUri() { return Uri.parse("http://localhost/a.png"); }
            public double getScale() { return 2.0; }
            public int getWidth() { return 30; }
            public int getHeight() { return 40; }
            public Drawable getDrawable() { return d; }
        };
        NativeAdAdapter adapter = new NativeAdAdapter(new NativeAdViewDelegate() {
            public List<NativeAdImageData> getImages() { return Collections.singletonList(image); }
            public View getMediaView() { return media; }
            public void untrackView(View view) { untracked.add(view); }
        });

        // The adapter's image is a NativeAdImageImpl whose public fields hold the values read from
        // the delegate's image, and the drawable must be the same instance.
        NativeAdImageImpl copy = (NativeAdImageImpl) adapter.getImages().get(0);
        assertEquals("http://localhost/a.png", copy.uri.toString());
        assertEquals(2.0, copy.scale, 0);
        assertEquals(30, copy.width);
        assertEquals(40, copy.height);
        assertSame(d, copy.drawable);
        // The anonymous delegate supplies no rating, and the adapter answers -1 for it.
        assertEquals(-1.0, adapter.getStarRating(), 0);
        assertNull(adapter.getIcon());
        assertNull(adapter.getAdChoicesView());
        // The media view leaves the adapter wrapped, and unwrapping must give back the delegate's
        // own View.
        assertSame(media, ObjectWrapperHelper.unwrap(adapter.getMediaView()));
        // untrackView takes a wrapped view and must hand the delegate the unwrapped one, which the
        // list records.
        adapter.untrackView(ObjectWrapperHelper.wrap(media));
        assertEquals(Collections.singletonList(media), untracked);
    }

    @Test(expected = NullPointerException.class)
    public void bindingFactoryRefusesNullSet() {
        // The supplier yields null; the NullPointerException may come from create or from get, and
        // either one passes.
        BindingSetFactory.create(() -> null).get();
    }

    @Test
    public void valueConsumerHandsTargetToHandler() {
        ClickTarget target = new ClickTarget() {};
        ClickTarget[] got = new ClickTarget[1];
        new ValueConsumer(target).accept((ClickTargetHandler) t -> got[0] = t);
        assertSame(target, got[0]);
    }

    @Test
    public void releaserOpensOwnersCondition() throws Exception {
        AudioPlayer owner = new AudioPlayer();
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STREAM);
        new AudioTrackReleaser(owner, track).run();
        // block(timeout) reads the paused Robolectric clock, so wait on another thread
        Thread waiter = new Thread(() -> AudioPlayer.getReleaseCondition(owner).block());
        // The thread is a daemon, so a waiter stuck on a condition that never opens cannot keep
        // the JVM alive after a failure.
        waiter.setDaemon(true);
        waiter.start();
        // The waiter gets two seconds of real time; if it is still alive after that, the releaser
        // never opened the condition.
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }
}
