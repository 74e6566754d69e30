/*
 * Push message read from JSON by objectFromData and written back as JSON by toString, both through
 * a fresh Gson. Style nests the notification flags. Fields missing from the JSON stay null, or 0
 * in Style.
 */
package net.zenviza.push;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * 推送通知实体, parsed from the pass-through message's JSON. Gson reads the custom map's numbers as
 * Doubles, so a "type" of 2 comes back as 2.0.
 */
public class JfbMessage implements Serializable {
    private String title;
    private String content;
    private String action;
    private Style style;
    /**
     * Null when the JSON has no customMap key.
     */
    private Map<String, Object> customMap;

    public static JfbMessage objectFromData(String json) {
        // Gson fills the private fields directly, so this class needs no setters.
        return new Gson().fromJson(json, JfbMessage.class);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAction() {
        return action;
    }

    public Style getStyle() {
        return style;
    }

    public Map<String, Object> getCustomMap() {
        return customMap;
    }

    @Override
    public String toString() {
        // Serializes every field, including customMap and the nested style.
        return new Gson().toJson(this);
    }

    /**
     * 通知样式, each value 1 for on.
     */
    public static class Style implements Serializable {
        /**
         * Ints rather than booleans, so a missing key reads as 0, meaning off.
         */
        private int clearable;
        private int notifyId;
        private int vibrate;
        private int sound;

        public int getClearable() {
            return clearable;
        }

        public int getNotifyId() {
            return notifyId;
        }

        public int getVibrate() {
            return vibrate;
        }

        public int getSound() {
            return sound;
        }
    }
}
