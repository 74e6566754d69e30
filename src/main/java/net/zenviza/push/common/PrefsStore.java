/*
 * Thin wrapper over a private SharedPreferences file named at construction. RingStatus and
 * VibrateStatus use it to keep boolean settings under their own keys.
 */
package net.zenviza.push.common;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    public PrefsStore(Context context, String name) {
        this.context = context;
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void saveBoolean(String key, Boolean value) {
        // A new editor is taken for each save, and commit writes synchronously, so the value is
        // stored when saveBoolean returns. A null Boolean throws when it is unboxed.
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
