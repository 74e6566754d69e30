/*
 * Plays the default notification sound for a limited time and stores whether ringing is enabled.
 * ring checks the ringer mode, starts a MediaPlayer, and schedules the player's stop and release
 * on the main thread after the given duration. getRingStatus and saveRingStatus use the same
 * "settings" preferences file as VibrateStatus, under their own key.
 */
package net.zenviza.push.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class RingStatus {

    private  static final String SETTINGS = "settings";
    private static final String RING = "settings_ring";

    /**
     * play ring duration
     */
    public static void ring(final Context context, int duration){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Plays only in normal ringer mode; silent and vibrate modes skip playback entirely.
        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
            final MediaPlayer player = new MediaPlayer();

            try {
                // prepare is synchronous, so start can follow at once. An IOException from
                // setDataSource or prepare releases the player without playing anything.
                player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                player.prepare();
                player.start();

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        player.stop();
                        player.release();
                    }
                };

                // Stopped from the main Looper, so the calling thread (often the main one, in a
                // receiver) neither needs its own Looper nor blocks.
                new Handler(Looper.getMainLooper()).postDelayed(task, duration);

            } catch (IOException e) {
                e.printStackTrace();
                player.release();
            }
        }
    }

    /**
     * play ring 4 seconds
     */
    public static void ring(final Context context) {
        // 4000 ms matches the default vibration in VibrateStatus, which is eight pattern entries
        // of 500 ms each, also 4000 ms in total.
        ring(context, 4000);
    }

    /**
     * Returns defaultStatus when the key has never been saved; JfbPushManager passes true.
     */
    public static boolean getRingStatus(Context context, boolean defaultStatus) {
        PrefsStore prefs = new PrefsStore(context, SETTINGS);
        return prefs.getBoolean(RING, defaultStatus);
    }

    public static void saveRingStatus(Context context, boolean ringStatus) {
        PrefsStore prefs = new PrefsStore(context, SETTINGS);
        prefs.saveBoolean(RING, ringStatus);
    }
}
