/*
 * Vibrates the device either for a fixed time or in an on/off pattern, and stores whether
 * vibration is enabled in the same preferences file that RingStatus uses. The count-and-interval
 * form builds the pattern and passes it to the private pattern form. The ringer-mode check exists
 * only in that count form, so the milliseconds form vibrates regardless of mode.
 */
package net.zenviza.push.common;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

public class VibrateStatus {

    private  static final String SETTINGS = "settings";
    private static final String VIBRATE = "settings_vibrate";

    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * @param pattern   震动的自定义模式 new long[]{500, 500, 500, 500}
     * @param isRepeat  是否重复
     */
    private static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // With isRepeat, repeat index 1 makes the pattern loop from its second entry, the first
        // vibration, rather than from the initial delay. With -1 the pattern plays once.
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);
    }


    /**
     * @param time     震动次数
     * @param interval 震动间隔
     */
    public static void Vibrate(Context context, int time, long interval) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Runs in normal and vibrate ringer modes; only silent mode skips it.
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            // Each cycle needs a delay entry and a vibration entry, so there are 2 * time entries,
            // all equal to interval. For example, time 4 and interval 500 give eight 500 ms
            // entries, 4000 ms in total.
            long[] pattern = new long[2 * time];
            for (int i = 0; i < 2 * time; i++) {
                pattern[i] = interval;
            }
            Vibrate(context, pattern, false);
        }
    }

    public static void Vibrate(Context context) {
        Vibrate(context, 4, 500);
    }


    /**
     * Returns defaultStatus when the key has never been saved; JfbPushManager passes true.
     */
    public static boolean getVibrateStatus(Context context, boolean defaultStatus) {
        PrefsStore prefs = new PrefsStore(context, SETTINGS);
        return prefs.getBoolean(VIBRATE, defaultStatus);
    }

    public static void saveVibrateStatus(Context context, boolean vibrateStatus) {
        PrefsStore prefs = new PrefsStore(context, SETTINGS);
        prefs.saveBoolean(VIBRATE, vibrateStatus);
    }
}
