/*
 * Flushes and releases an AudioTrack on its own thread, then opens the owner's release condition
 * so anything blocked on it can continue.
 */
package ads.nativead.bridge;

import android.media.AudioTrack;

public final class AudioTrackReleaser extends Thread {
    public final AudioPlayer owner;
    public final AudioTrack track;

    public AudioTrackReleaser(AudioPlayer audioPlayer, AudioTrack audioTrack) {
        owner = audioPlayer;
        track = audioTrack;
    }

    @Override
    public final void run() {
        try {
            // Flushing comes first because a released track can no longer be used.
            track.flush();
            track.release();
        } finally {
            // Always signal the owner, even if flushing or releasing fails.
            AudioPlayer.getReleaseCondition(owner).open();
        }
    }
}
