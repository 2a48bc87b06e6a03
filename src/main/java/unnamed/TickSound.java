package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.prinotix.pomodoro.R;

/**
 * The looping raw/ticking sound of a running countdown. It plays only while the preference
 * "pref_key_tick_sound" is on (off by default, as on the settings page).
 */
public class TickSound {
    private static final String PREF_KEY_TICK_SOUND = "pref_key_tick_sound";

    private final Context context;
    private MediaPlayer player;

    public TickSound(Context context) {
        this.context = context;
    }

    private boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_TICK_SOUND, false);
    }

    public void play() {
        if (!isEnabled()) {
            return;
        }
        if (player == null) {
            player = MediaPlayer.create(context, R.raw.ticking);
            if (player == null) {
                DebugLog.info("TickSound play: the sound cannot be loaded");
                return;
            }
            player.setLooping(true);
        }
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Goes on after pause, making the player if there is none; with the preference off it stays silent. */
    public void resume() {
        play();
    }

    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    public void release() {
        stop();
    }
}
