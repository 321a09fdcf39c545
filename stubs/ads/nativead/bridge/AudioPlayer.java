// Stand-in for the unserved ad SDK: the player whose track is released on a thread.
package ads.nativead.bridge;

import android.os.ConditionVariable;

public class AudioPlayer {
    private final ConditionVariable releaseCondition = new ConditionVariable();

    public static ConditionVariable getReleaseCondition(AudioPlayer player) {
        return player.releaseCondition;
    }
}
